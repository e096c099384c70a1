/*
 * Shows a video's details in a dialog that slides up from the bottom. The constructor inflates the
 * layout, looks up each view and fills the views once from the given VideoDetails. Nothing is
 * refreshed afterwards, so changed details need a new dialog. The close image dismisses the
 * dialog.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.common.L;
import com.evtelor.common.TextValidate;
import com.evtelor.entity.VideoDetails;

public class VideoDetailIntroduceDialog extends Dialog {
	private TextView detail_tv;
	private ImageView introduce_close_img;
	private VideoDetails detail;
	private TextView title_tv;
	private TextView actorvalue, directorvalue, regionvalue, showvalue,
			timevalue, labelvalue, summary;
	private ImageView expand;
	private View directorcontainer, actorcontainer;

	public VideoDetailIntroduceDialog(Context context, final VideoDetails detail) {
		super(context, R.style.bottomdlg);
		setContentView(R.layout.dlg_video_detail_introduce);
		this.detail = detail;
		detail_tv = (TextView) findViewById(R.id.detail_tv);
		introduce_close_img = (ImageView) findViewById(R.id.introduce_close_img);
		this.detail = detail;
		title_tv = (TextView) findViewById(R.id.title_tv);
		labelvalue = (TextView) findViewById(R.id.labelvalue);
		directorcontainer = findViewById(R.id.directorcontainer);
		actorcontainer = findViewById(R.id.actorcontainer);
		regionvalue = (TextView) findViewById(R.id.regionvalue);
		showvalue = (TextView) findViewById(R.id.showvalue);
		timevalue = (TextView) findViewById(R.id.timevalue);
		summary = (TextView) findViewById(R.id.summary);
		expand = (ImageView) findViewById(R.id.expand);
		directorvalue = (TextView) findViewById(R.id.directorvalue);
		actorvalue = (TextView) findViewById(R.id.actorvalue);
		// 填信息
		directorvalue.setText(TextValidate.trimDot(detail.director));
		actorvalue.setText(TextValidate.trimDot(detail.actor));
		labelvalue.setText(TextValidate.trimDot(detail.tags));
		L.i("模板" + detail.tempName);
		// Director and actor rows are shown when tempName is empty or contains 电影 or 动漫; any other
		// non-empty tempName hides both rows.
		if (TextUtils.isEmpty(detail.tempName)) {
			directorcontainer.setVisibility(View.VISIBLE);
			actorcontainer.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(detail.tempName)
				&& (detail.tempName.contains("电影") || detail.tempName
						.contains("动漫"))) {
			directorcontainer.setVisibility(View.VISIBLE);
			actorcontainer.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(detail.tempName)
				&& !detail.tempName.contains("电影")
				&& !detail.tempName.contains("动漫")) {
			directorcontainer.setVisibility(View.GONE);
			actorcontainer.setVisibility(View.GONE);
		}

		regionvalue.setText(TextValidate.trimDot(detail.region));
		showvalue.setText(detail.show);

		// For video_type 3 the duration units drop one step. 分钟 becomes 秒 first, then 小时 becomes
		// 分钟, so 1小时20分钟 gives 1分钟20秒. Doing the two replaces in the other order would turn hours
		// into seconds.
		if (3 != detail.video_type) {
			timevalue.setText(detail.timelong);
		} else {
			timevalue.setText(detail.timelong.replace("分钟", "秒").replace(
					"小时", "分钟"));
		}
		// The title always carries a 名称： label in front of cont_title.
		title_tv.setText("名称：" + detail.cont_title);

		// A summary that is the literal text null, even with spaces around it, counts as missing,
		// and detail_tv then keeps the text from the layout.
		if (detail.summary != null && !detail.summary.trim().equals("null")) {
			detail_tv.setText(detail.summary);
		}

		introduce_close_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dismiss();
			}
		});
		// 以下为dialog从底部弹出的动画效果
		getWindow().setWindowAnimations(R.style.AnimBottom);
	}
}
