/*
 * A base Fragment that the app's screens build on, tied to a host that must be a BaseActivity. It
 * reports page start and end to Umeng analytics on resume and pause. It also provides helpers for
 * checking the network, showing a retry dialog for network errors, opening MoreActivity and
 * reading the app version. offset and pageSize hold paging state that subclasses use for list
 * requests.
 */
package com.evtelor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evtelor.activity.MoreActivity;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.view.DialogNetTips;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
    public static final int OFFSETSTART =1;
	/**
	 * Static, so a change here applies to every fragment.
	 */
	public static int pageSize =5;
	public BaseActivity act;
	public int offset =OFFSETSTART;
	public Handler handler;
	public DialogNetTips  errorNetDialog;
	protected JSONObject requestData = new JSONObject();
	public static final String PAGEINDEX="pageIndex";
	public static final String PAGESIZE="pageSize";
	public static final String NAME="name";
	public static final String TIME="time";
	@Override
	public void onPause() {
		super.onPause();
		//  友盟统计可以获取到fragment
	      MobclickAgent.onPageEnd(getClass().getName());
		
	}
	@Override
	public void onResume() {
		super.onResume();
		//  友盟统计可以获取到fragment
		MobclickAgent.onPageStart((getClass().getName()));
	}

	/**
	 * When NetUtils reports type -1, it tells the host to handle the missing network by sending
	 * message 1000 to the host's nethandler, and returns false.
	 */
	public boolean TestNet() {
		boolean goodNetWork = true;
		// -1: no network available
		if (NetUtils.getType(act) == -1) {
			act.nethandler.sendEmptyMessage(1000);
			goodNetWork = false;
		}
		return goodNetWork;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseActivity; act stays
		// null until the fragment is attached.
		act=(BaseActivity) activity;
	}

	public void showNetErrorDialog(
			final android.view.View.OnClickListener listener) {
		// Any dialog already open is dismissed first so that only one is ever shown. Nothing new
		// is shown if the activity is gone, because a dialog needs a live window.
		if (errorNetDialog != null) {
			errorNetDialog.dismiss();
		}
		if (act == null || act.isFinishing()|| act.isDestroyed()) {
			return;
		}
		errorNetDialog = new DialogNetTips(act, "请检查当前网络是否异常", false);
		errorNetDialog.yes.setText("重试");
		// The retry button closes the dialog and then runs the caller's listener, which does the
		// actual retry. The cancel button only closes the dialog.
		errorNetDialog.yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (errorNetDialog != null) {
					errorNetDialog.dismiss();
				}
				listener.onClick(v);
			}
		});
		errorNetDialog.cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (errorNetDialog != null) {
					errorNetDialog.dismiss();
				}
			}

		});
		errorNetDialog.show();
	}
	/**
	 * The content id is sent under the key "col_id". This overload also passes a starting offset
	 * for MoreActivity's paging.
	 */
	public void gotoMore(int cont_id,String cont_title,int offset) {
		Intent more = new Intent(act, MoreActivity.class);
		more.putExtra("cont_title", cont_title);
		more.putExtra("col_id", cont_id);
		more.putExtra("offset", offset);
		startActivity(more);
	}
	public void gotoMore(int cont_id,String cont_title) {
		Intent more = new Intent(act, MoreActivity.class);
		more.putExtra("cont_title", cont_title);
		more.putExtra("col_id", cont_id);
		startActivity(more);
	}
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersionName(Context context) {
		// Returns null when the package cannot be found.
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;// 版本信息
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			L.i("simon", "获取版本号");
		}

		return versionName;
	}


}
