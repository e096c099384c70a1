/*
 * Orders folders newest first by comparing their modification times.
 */
package com.evtelor.common;

import com.evtelor.entity.Folder;

import java.util.Comparator;

/**
 * Newest folder (by modification time) first.
 */
public class FolderSortByTime implements Comparator<Folder.DataEntityFolder> {
	@Override
	public int compare(Folder.DataEntityFolder lhs, Folder.DataEntityFolder rhs) {
		long l = lhs.getDate_modified();
		long r = rhs.getDate_modified();
		// Comparing instead of subtracting keeps large time gaps from overflowing an int result.
		return l < r ? 1 : (l == r ? 0 : -1);
	}
}
