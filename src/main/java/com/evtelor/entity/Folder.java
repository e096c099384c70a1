/*
 * Holds folder groups of MainListItem entries, each with its folder name, modification time and
 * two per-item selection maps.
 */
package com.evtelor.entity;

import com.evtelor.db.MainListItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Folder {
	private ArrayList<DataEntityFolder> data;

	public void setData(ArrayList<DataEntityFolder> data) {
		this.data = data;
	}

	public ArrayList<DataEntityFolder> getData() {
		return data;
	}

	public static class DataEntityFolder {
		private String folder;
		private long date_modified;
		private ArrayList<MainListItem> data;
		/**
		 * Keyed by the item objects, so lookups depend on MainListItem's own equals and hashCode;
		 * both maps start empty.
		 */
		public HashMap<MainListItem, Boolean> mSelectedMap = new HashMap<MainListItem, Boolean>();// 选中的,勾选
		public HashMap<MainListItem, Boolean> mOriginalSelectedMap = new HashMap<MainListItem, Boolean>();

		public void setFolder(String folder) {
			this.folder = folder;
		}

		public void setDate_modified(long date_modified) {
			this.date_modified = date_modified;
		}

		/**
		 * Stores the list reference given, not a copy.
		 */
		public void setData(ArrayList<MainListItem> data) {
			this.data = data;
		}

		public String getFolder() {
			return folder;
		}

		public long getDate_modified() {
			return date_modified;
		}

		public ArrayList<MainListItem> getData() {
			return data;
		}
	}
}
