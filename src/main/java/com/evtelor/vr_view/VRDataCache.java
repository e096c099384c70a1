package com.evtelor.vr_view;

import android.content.Context;

import com.evtelor.common.L;
import com.evtelor.entity.TitleFirst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the VR column list (at most 5 columns, see VRDataSerializable) in a file of the app's
 * files dir, so VRMainActivity can show the last columns when the server can't be reached.
 */
public class VRDataCache {
	private static final String FILE_NAME = "vr_data_cache";
	private File file;

	public VRDataCache(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * An empty or null list is not saved, so a screen that has no columns yet keeps the last ones.
	 */
	public void saveData(ArrayList<TitleFirst> data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		VRDataSerializable serializable = new VRDataSerializable();
		serializable.setData(data);
		synchronized (VRDataCache.class) {
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(new FileOutputStream(file));
				out.writeObject(serializable);
			} catch (Exception e) {
				L.e("VRDataCache", "save: " + e);
			} finally {
				try {
					if (out != null) out.close();
				} catch (Exception e) {
					L.e("VRDataCache", "close: " + e);
				}
			}
		}
	}

	/**
	 * Returns null when nothing was saved or the file can't be read.
	 */
	public ArrayList<TitleFirst> getData() {
		synchronized (VRDataCache.class) {
			if (!file.exists()) {
				return null;
			}
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				return ((VRDataSerializable) in.readObject()).getData();
			} catch (Exception e) {
				L.e("VRDataCache", "read: " + e);
				return null;
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception e) {
					L.e("VRDataCache", "close: " + e);
				}
			}
		}
	}
}
