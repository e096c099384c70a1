/*
 * Builds the app's network-tip and update dialogs; each constructor picks a layout and wires its
 * own buttons. The update flow runs through a chain of instances. A prompt built from an Updata,
 * forced when isForcedUpdate is 1, leads either to a confirmation prompt or straight to the
 * download-progress dialog, depending on a NetUtils.getType check. The download-progress dialog
 * starts a DownloadTask2 that receives the dialog. In forced mode, cancelling or pressing back
 * twice cancels a running task and exits the application, and back and home never simply close
 * these dialogs. The BaseActivity-only constructor instead routes its buttons through onClick.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.DownloadTask2;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.entity.Updata;

import java.util.Timer;
import java.util.TimerTask;

public class DialogNetTips extends Dialog implements View.OnClickListener {

	public TextView yes;

	public TextView cancle;

	private Context mcontext;

	public TextView textView;
	
	public TextView tx;

	/**
	 * True for two seconds after a first back press in forced mode; a second back press inside
	 * that window exits.
	 */
	boolean isExit = false;

	public View no_need;

	/**
	 * Forced-update flag: when true, cancel and back lead to exiting the application instead of
	 * only closing the dialog.
	 */
	boolean ifBiXu = false;

	private BaseActivity act;

	public Updata updt ;

	/**
	 * Selects the layout in the constructors that take a type. Only DownLoad and other have
	 * branches there, so any other value leaves the dialog without a content view or listeners.
	 */
	public enum DGTYPE {
		DownLoad, other ,mobile
	}

	/**
	 * These plain constructors only set a layout and look up views. yes and cancle get no
	 * listeners here, so taps do nothing until a caller sets listeners on these public fields.
	 */
	public DialogNetTips(Context mcontext, int rc) {
		super(mcontext, R.style.netdg);
		this.mcontext = mcontext;
		setContentView(R.layout.dlg_nettips);
		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);
		setCanceledOnTouchOutside(false);
	}

	public DialogNetTips(Context mcontext, String text) {
		super(mcontext, R.style.netdg);
		this.mcontext = mcontext;
		setContentView(R.layout.dlg_iflogin);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);
		setCanceledOnTouchOutside(false);
	}

	public DialogNetTips(Context mcontext, String text, boolean iftrue) {
		super(mcontext, R.style.netdg);
		this.mcontext = mcontext;
		setContentView(R.layout.dlg_nettips);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(text);
		if (iftrue) {
			findViewById(R.id.img).setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.img).setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
		yes = (TextView) findViewById(R.id.send);

		cancle = (TextView) findViewById(R.id.cancle);
		setCanceledOnTouchOutside(false);
	}

	public DialogNetTips(Context mcontext, boolean iftrue) {
		super(mcontext, R.style.netdg);
		this.mcontext = mcontext;
		setContentView(R.layout.dlg_nettips);
		textView = (TextView) findViewById(R.id.text);
		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Only this constructor registers the dialog itself as the click listener, so the onClick
	 * below applies just to dialogs built here.
	 */
	public DialogNetTips(BaseActivity mcontext) {
		super(mcontext, R.style.netdg);
		act = mcontext;
		setContentView(R.layout.dlg_nettips);
		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);
		yes.setOnClickListener(this);
		cancle.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	public DialogNetTips(BaseActivity mcontext, Updata update) {
		super(mcontext, R.style.netdg);
		updt = update;
		// isForcedUpdate equal to 1 means forced; any other value, including 0, means optional.
		ifBiXu = update.isForcedUpdate == 1 ? true : false;
		L.i("必须升级" + ifBiXu);
		act = mcontext;
		setContentView(R.layout.dlg_nettips);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(mcontext.getResources().getString(R.string.updatetips));
		textView.setVisibility(View.VISIBLE);
		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				dismiss();

				// Skips any network check and opens the download-progress dialog straight away,
				// carrying the forced flag along.
				new DialogNetTips(act, update, ifBiXu).show();
			}

		});

		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Cancelling an optional update only closes the dialog. A forced one cancels any
				// running download, finishes the activity and exits the application.
				if (ifBiXu) {
					if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
						task.cancel(true);
					act.finish();
					MyApplication.getInstance().exit();
				}
			};
		});
		setCanceledOnTouchOutside(false);
	}

	// 可以让其选择移动网络继续的dialog
	public DialogNetTips(final BaseActivity mcontext, final Updata update,
			final String str) {
		super(mcontext, R.style.netdg);
		updt = update;
		ifBiXu = update.isForcedUpdate == 1 ? true : false;
		L.i("必须升级" + ifBiXu);
		act = mcontext;
		setContentView(R.layout.dlg_nettips);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(mcontext.getResources().getString(R.string.updatetips));
		textView.setVisibility(View.VISIBLE);
		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Hands off to MobileDialogTips with the version number, the forced flag and this
				// dialog, instead of starting the download here.
				new MobileDialogTips(mcontext, update.versionNum, ifBiXu,
						DialogNetTips.this).show();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (ifBiXu) {
					if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
						task.cancel(true);
					act.finish();
					MyApplication.getInstance().exit();
				}
			}
		});
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Progress views from dlg_update_task, set by the download constructor. updatenow and left are
	 * also set by the branch for the other type, and all of them stay null in the remaining
	 * constructors.
	 */
	public TextView updatenow;

	public ProgressBar left;

	public DownloadTask2 task;
	
	public TextView update_tv;
	
	public View left_view;

	/**
	 * Building this dialog starts a DownloadTask2 for update.versionNum at once, so each new
	 * instance starts its own download.
	 */
	public DialogNetTips(BaseActivity mcontext, Updata update,boolean ifBiXu) {
		super(mcontext, R.style.netdg);
		updt = update;
		act = mcontext;
		setContentView(R.layout.dlg_update_task);
		this.ifBiXu = ifBiXu;
		updatenow = (TextView) findViewById(R.id.updatenow);
		left = (ProgressBar) findViewById(R.id.left);
		update_tv = (TextView) findViewById(R.id.update_tv);
		left_view = findViewById(R.id.left_view);
		
		TextView version_tv = (TextView) findViewById(R.id.version_tv);
		version_tv.setText("3D有哇 " + update.versionNum);
		TextView update_background = (TextView) findViewById(R.id.update_background);

		update_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// A forced update hides the run-in-background button and its divider, so the download
		// cannot be sent to the background.
		if(ifBiXu){
			update_background.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}else{
			update_background.setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		}
		
		task = new DownloadTask2(act,update.versionNum,ifBiXu,this);
		task.execute();
	}

	// 可以让其选择移动网络继续的dialog
	public DialogNetTips(BaseActivity mcontext,final DGTYPE type, Updata update) {
		super(mcontext, R.style.netdg);
		updt = update;
		ifBiXu = update.isForcedUpdate == 1 ? true : false;
		L.i("必须升级" + ifBiXu);
		if (type == DGTYPE.DownLoad) {
			act = mcontext;
			setContentView(R.layout.dlg_nettips);
			textView = (TextView) findViewById(R.id.text);
			textView.setText(mcontext.getResources().getString(
					R.string.updatetips));
			textView.setVisibility(View.VISIBLE);
			yes = (TextView) findViewById(R.id.send);
			cancle = (TextView) findViewById(R.id.cancle);
			yes.setText("立即更新");

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// When NetUtils.getType returns 0, a confirmation dialog comes before the
					// download; any other value goes straight to the download-progress dialog.
					if (NetUtils.getType(act) == 0) {
						new DialogNetTips(act, type, update, "当前处于移动网络\n是否继续", DialogNetTips.this)
								.show();
					} else {
						dismiss();

						new DialogNetTips(act, update, ifBiXu).show();
					}
				}

			});

			cancle.setText("退出程序");
			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (ifBiXu) {
						if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
							task.cancel(true);
						act.finish();
						MyApplication.getInstance().exit();
					}
				}
			});
			setCanceledOnTouchOutside(false);
		} else if (type == DGTYPE.other) {
			act = mcontext;
			setContentView(R.layout.dlg_nettips_other);
			textView = (TextView) findViewById(R.id.text);
			tx = (TextView) findViewById(R.id.tx);
			Log.e("way", update.updateDesc);
			// CRLF line breaks in the update description become plain newlines before display.
			final String str = update.updateDesc.replace("\r\n", "\n");
			Log.e("way", str);
			textView.setText(str);
			textView.setVisibility(View.VISIBLE);
			updatenow = (TextView) findViewById(R.id.updatenow);
			later = (TextView) findViewById(R.id.later);
			now = (TextView) findViewById(R.id.now);
			no_need = findViewById(R.id.no_need);
			left = (ProgressBar) findViewById(R.id.left);
			updatenow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetUtils.getType(act) == 0) {
						dismiss();

						new DialogNetTips(act, DGTYPE.DownLoad, update,
								"您正在使用移动网络，是否继续？",
								DialogNetTips.this).show();

					} else {
						if (!ifBiXu) {
						}
						dismiss();

						new DialogNetTips(act, update, ifBiXu).show();
					}
				}

			});

			// Behaves exactly like updatenow, so either button can start the update.
			now.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetUtils.getType(act) == 0) {
						dismiss();

						new DialogNetTips(act, DGTYPE.DownLoad, update,
								"您正在使用移动网络，是否继续？",
								DialogNetTips.this).show();

					} else {
						if (!ifBiXu) {
						}
						dismiss();

						new DialogNetTips(act, update, ifBiXu).show();
					}
				}
			});

			later.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// For an optional update, updatenow is hidden and no_need is shown; a forced update
			// keeps updatenow visible.
			if (!ifBiXu) {
				updatenow.setVisibility(View.GONE);
				no_need.setVisibility(View.VISIBLE);
			}
			setCanceledOnTouchOutside(false);
		}
	}

	public TextView now;

	public TextView later;

	/**
	 * Confirmation dialog reached from the type-0 network check. It builds only the DownLoad type
	 * and shows the given tips text.
	 */
	public DialogNetTips(BaseActivity mcontext,final DGTYPE type, Updata update,
			final String tips, final DialogNetTips th) {
		super(mcontext, R.style.netdg);
		updt = update;
		ifBiXu = update.isForcedUpdate == 1 ? true : false;
		L.i("必须升级" + ifBiXu);
		if (type == DGTYPE.DownLoad) {
			act = mcontext;
			setContentView(R.layout.dlg_nettips);
			textView = (TextView) findViewById(R.id.text);
			textView.setText(tips);
			textView.setVisibility(View.VISIBLE);
			yes = (TextView) findViewById(R.id.send);
			cancle = (TextView) findViewById(R.id.cancle);

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// Agreeing opens the download-progress dialog with this instance's forced
					// flag.
					new DialogNetTips(act, update, ifBiXu).show();
					if (ifBiXu) {
					}
				}

			});

			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (ifBiXu) {
						if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
							task.cancel(true);
						act.finish();
						MyApplication.getInstance().exit();
					}
				}
			});
			setCanceledOnTouchOutside(false);
		}
	}

	public interface ComentSend {
		public void sendCommant(String ip);
	}

	@Override
	public void onClick(View v) {
		// Reached only for dialogs built by the BaseActivity-only constructor; cancle ends the
		// whole process with System.exit(0).
		if (v == cancle) {
			dismiss();
			System.exit(0);
		} else if (v == yes) {
			// yes records that the user agreed to continue and calls act.update(). It calls
			// act.firstRequest() only when MyApplication.titlelst is null or empty, and it does
			// not dismiss the dialog.
			MyApplication.ifAgreeMobileGoOn = true;
			act.update();
			if (MyApplication.titlelst == null
					|| MyApplication.titlelst.size() <= 0) {
				act.firstRequest();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In forced mode a back press first goes through exitBy2Click. Either way, back and home
		// are consumed, so no key closes the dialog.
		if (ifBiXu) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitBy2Click();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitBy2Click() {
		// The first press arms a two-second window. For example, a second press 1.5 s later exits,
		// while one 2.5 s later only re-arms the window because the Timer has cleared isExit.
		if (!isExit) {
			isExit = true;
			Toast.makeText(act, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// A download that is still running is cancelled before the dialog closes and the
			// application exits.
			if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
				task.cancel(true);
			dismiss();
			MyApplication.getInstance().exit();
		}
	}
}
