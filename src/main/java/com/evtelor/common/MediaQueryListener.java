package com.evtelor.common;

import com.evtelor.db.MainListItem;
import com.evtelor.db.PlayRecord;
import com.evtelor.entity.Folder;

import java.util.ArrayList;

/**
 * Results of the MediaScanner queries, delivered on the thread that started the query.
 */
public interface MediaQueryListener {
	void onMainListQueryComplete(ArrayList<MainListItem> list, boolean isManualQuery);

	void onFolderQueryComplete(ArrayList<Folder.DataEntityFolder> list, boolean isManualQuery);

	void onFileListQueryComplete(ArrayList<MainListItem> list, boolean isManualQuery);

	void onHistoryVideoQueryComplete(ArrayList<PlayRecord> list, boolean isManualQuery);
}
