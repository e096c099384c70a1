/*
 * Settings screen whose five toggles mirror boolean preferences stored through SetUtils, read once
 * at creation and written back on every change. The profile row opens SelfInfoActivity when logged
 * in and otherwise offers to open LoginActivity. The logout row clears the shared login flag. The
 * storage toggle is kept off, both on screen and in storage, whenever hasSDCard reports no card.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.SDCard4AndroidM;
import com.evtelor.common.SetUtils;
import com.evtelor.notification.UmengPushUtils;
import com.evtelor.view.DialogNetTips;
import com.zcw.togglebutton.ToggleButton;

/**
 * 设置页面
 * 
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each toggle is bound to one preference key: set_continue, set_gprs, set_earphone, set_notify
	 * and set_path.
	 */
	private ToggleButton continue_tbtn, gprs_tbtn, earphone_tbtn,
			notification_tbtn, sdcard_tbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
		initToggleButton();
	}

	private void initView() {
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.logout_tv).setOnClickListener(this);
		findViewById(R.id.personal_rl).setOnClickListener(this);
		findViewById(R.id.account_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_img:
			finish();
			break;
		case R.id.personal_rl:
			// Opens the profile screen with request code 10010.
			if (MyApplication.selfInfo.ifLogin == true) {
				Intent intent=new Intent();
				intent.setClass(SetActivity.this, SelfInfoActivity.class);
				startActivityForResult(intent,10010);
			}else{
				// The yes button dismisses the dialog and opens LoginActivity; cancel only
				// dismisses it.
				final DialogNetTips netTips=new DialogNetTips(this,"尚未登录，是否要登录！");
				netTips.yes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						netTips.dismiss();
						Intent intent = new Intent(SetActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				});
				netTips.cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						netTips.dismiss();
					}
				});
				netTips.show();
			}
			break;
		case R.id.logout_tv:
			// Logging out only acts when logged in, so repeated taps do nothing. The shared flag
			// is cleared before setLogOut is called.
			if (MyApplication.selfInfo.ifLogin == true) {
				MyApplication.selfInfo.ifLogin=false;
				MyApplication.setLogOut(this, false);
				showMeToast("您已退出登录");
			}
			break;
		default:
			break;
		}
	}

	private void initToggleButton() {
		continue_tbtn = (ToggleButton) findViewById(R.id.continue_tbtn);
		gprs_tbtn = (ToggleButton) findViewById(R.id.gprs_tbtn);
		earphone_tbtn = (ToggleButton) findViewById(R.id.earphone_tbtn);
		notification_tbtn = (ToggleButton) findViewById(R.id.notification_tbtn);
		sdcard_tbtn = (ToggleButton) findViewById(R.id.sdcard_tbtn);

		// Initial toggle states are set before any listener is registered below.
		if (SetUtils.getBooleanSet(this, "set_continue")) {
			continue_tbtn.setToggleOn(false);
		} else {
			continue_tbtn.setToggleOff(false);
		}

		if (SetUtils.getBooleanSet(this, "set_gprs")) {
			gprs_tbtn.setToggleOn(false);
		} else {
			gprs_tbtn.setToggleOff(false);
		}

		if (SetUtils.getBooleanSet(this, "set_earphone")) {
			earphone_tbtn.setToggleOn(false);
		} else {
			earphone_tbtn.setToggleOff(false);
		}

		if (SetUtils.getBooleanSet(this, "set_notify")) {
			notification_tbtn.setToggleOn(false);
		} else {
			notification_tbtn.setToggleOff(false);
		}

		if (SetUtils.getBooleanSet(this, "set_path")) {
			// A stored true with no card present is reset to false in storage and shown off, so
			// the screen and the stored value agree.
			if (hasSDCard()) {
				sdcard_tbtn.setToggleOn(false);
			} else {
				SetUtils.SetBooleanSet(this, "set_path", false);
				sdcard_tbtn.setToggleOff(false);
			}

		} else {
			sdcard_tbtn.setToggleOff(false);
		}

		continue_tbtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean paramBoolean) {
				SetUtils.SetBooleanSet(SetActivity.this, "set_continue",
						paramBoolean);
			}
		});

		gprs_tbtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean paramBoolean) {
				SetUtils.SetBooleanSet(SetActivity.this, "set_gprs",
						paramBoolean);
			}
		});

		earphone_tbtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean paramBoolean) {
				SetUtils.SetBooleanSet(SetActivity.this, "set_earphone",
						paramBoolean);
			}
		});

		notification_tbtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean paramBoolean) {
				SetUtils.SetBooleanSet(SetActivity.this, "set_notify",
						paramBoolean);
				// Besides storing the choice, the notification toggle also passes it to
				// UmengPushUtils.
				UmengPushUtils.SetNotificationEnable(SetActivity.this,
						paramBoolean);
			}
		});

		sdcard_tbtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean paramBoolean) {
				// Turning the storage toggle on without a card forces it back off, stores false
				// and shows a toast; with a card present, the new value is stored as is.
				if (hasSDCard()) {
					SetUtils.SetBooleanSet(SetActivity.this, "set_path",
							paramBoolean);
				} else {
					sdcard_tbtn.setToggleOff();
					SetUtils.SetBooleanSet(SetActivity.this, "set_path",
							false);
					showMyToast("请先插入SD卡");
				}

			}
		});
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return 存在:true 不存在:false
	 */
	private boolean hasSDCard() {

		// Delegates the card check to SDCard4AndroidM with this activity as the context.
		return SDCard4AndroidM.hasSDCard(SetActivity.this);
	}

}
