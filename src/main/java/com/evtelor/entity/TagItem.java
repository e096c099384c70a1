/*
 * Plain holder pairing a tag's text and index with its TextView.
 */
package com.evtelor.entity;

import android.widget.TextView;

public class TagItem{
	 public String tagText;
	 public int idx;
     public boolean tagCustomEdit;
     public TextView mView;
}
