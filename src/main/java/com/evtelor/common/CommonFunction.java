/*
 * Static helpers that build and show the app's alert dialogs, progress dialogs, toasts and login
 * prompts. Most ShowDialogWithFinishAndAction overloads only fill in defaults: empty button text
 * becomes "确定", cancelable becomes true and the light theme is off. They all end in the
 * eight-argument version, which builds the dialog. Several helpers first check whether the context
 * is a finishing Activity and return null in that case, so callers must handle a null dialog. Some
 * helpers show the dialog at once, while ShowCustomDialog and ShowCustomDialogAlert only create
 * it.
 */
package com.evtelor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelor.R;
import com.evtelor.activity.LoginActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.view.DialogNetTips;

public class CommonFunction {
	/**
	 * 显示带有进度条的对话框
	 * 
	 * @param context
	 *            context对象
	 * @param title
	 *            对话框的标题
	 * @param message
	 *            对话框显示的信息
	 * @param cancelable
	 *            是否可取消
	 */
	public static ProgressDialog ShowProgress(Context context, CharSequence title,
			CharSequence message, boolean cancelable) {
		// setIndeterminate(false) lets the caller push progress values; the dialog is shown at
		// once and the caller must dismiss it.
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
		return mProgressDialog;

	}

	/**
	 * Only creates the dialog; the caller must call show().
	 */
	public static Dialog ShowCustomDialog(Context context, View rl) {
		return new AlertDialog.Builder(context).setCustomTitle(null)
				.setView(rl).create();
	}

	/**
	 * Like ShowCustomDialog, but the view is set on the created dialog rather than on the builder,
	 * and the dialog is not shown.
	 */
	public static Dialog ShowCustomDialogAlert(Context context, View rl) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(rl);
		return dialog;
	}

	/**
	 * 显示带有确认按钮的对话框
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            对话框显示的信息的资源id
	 */
	public static Dialog ShowDialog(Context context, int Message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Message is a string resource id, not text. Unlike the String overloads, this path has no
		// finishing-Activity check.
		dialog.setMessage(Message);
		// A null listener still closes the dialog, because AlertDialog dismisses itself after any
		// button click.
		dialog.setPositiveButton("确定", null);
		AlertDialog temp = dialog.create();
		temp.show();
		return temp;
	}

	/**
	 * 显示带有确认按钮的对话框
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            对话框显示的信息
	 */
	public static Dialog ShowDialog(Context context, String Message) {
		// Passes a null title, which TextUtils.isEmpty treats as empty, so the dialog shows no
		// title.
		return ShowDialog(context, null, Message);
	}

	/**
	 * Returns false for any non-Activity context, so dialogs are still built for such contexts.
	 */
	private static boolean checkActIsFinishing(Context context) {
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			if (act.isFinishing()) {
				return true;
			}

		}

		return false;

	}

	/**
	 * 显示带有确认按钮的对话框
	 * 
	 * @param context
	 *            context对象
	 * @param title
	 *            对话框的标题
	 * @param Message
	 *            对话框显示的信息
	 */
	public static Dialog ShowDialog(Context context, String title, String Message) {
		AlertDialog temp = null;
		// Showing a dialog on a finishing Activity is skipped, and null is returned instead.
		if (checkActIsFinishing(context)) {
			return temp;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setMessage(Message);
		dialog.setPositiveButton("确定", null);
		temp = dialog.create();
		temp.show();
		return temp;
	}

	public static Dialog ShowDialog(Context context, View rl) {
		Dialog dialog = new AlertDialog.Builder(context).create();
		try {
			// show() runs before setContentView because AlertDialog installs its own layout when
			// it is first created; setting rl afterwards replaces that layout. Any exception here
			// is swallowed, and the dialog is returned anyway.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(rl);
		} catch (Exception e) {

		}

		return dialog;
	}

	/**
	 * 显示点击关闭当前Activity 对话框
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            对话框显示的信息
	 */
	public static AlertDialog ShowDialogWithFinish(final Context context,
			int Message) {

		// Not cancelable, so the only way out is the button, and that finishes the Activity.
		AlertDialog temp = new AlertDialog.Builder(context).setCustomTitle(null)
				.setMessage(Message).setPositiveButton(R.string.ensure,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								((Activity) context).finish();
							}
						}).setCancelable(false).create();
		temp.show();
		return temp;
	}

	/**
	 * 显示点击关闭当前Activity 对话框
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            对话框显示的信息
	 */
	public static AlertDialog ShowDialogWithFinish(final Context context,
			String Message) {

		// Unlike the int overload, this one keeps the default cancelable setting, so Back closes
		// the dialog without finishing the Activity.
		AlertDialog temp = new AlertDialog.Builder(context).setCustomTitle(null)
				.setMessage(Message).setPositiveButton(R.string.ensure,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								((Activity) context).finish();
							}
						}).create();
		temp.show();
		return temp;
	}

	/**
	 * 显示带有确认按钮的对话框，按钮文本为默认文本
	 * 
	 * @param context
	 *            context
	 */
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, View.OnClickListener onclick) {
		// A null btnText becomes "确定" further down the chain.
		return ShowDialogWithFinishAndAction(context, Message, onclick, null);
	}

	/**
	 * 显示对话框供使用者进行选择，使用者的选择操作由返回的类对话框对象对外提供
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            信息提示
	 * @param onclick
	 *            确认按钮执行的click点击事件
	 * @param btnText
	 *            键盘上面按键的本文
	 * @return 返回的类对话框对象
	 */
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, View.OnClickListener onclick, CharSequence btnText) {
		return ShowDialogWithFinishAndAction(context, Message, onclick,btnText,true);
		
	}
	
	
	/**
	 * 显示对话框供使用者进行选择，使用者的选择操作由返回的类对话框对象对外提供
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            信息提示
	 * @param onclick
	 *            确认按钮执行的click点击事件
	 * @param btnText
	 *            键盘上面按键的本文
	 * @return 返回的类对话框对象
	 */
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, View.OnClickListener onclick, CharSequence btnText,boolean isCancelable) {
		// Both null and "" are replaced with the default text.
		if (TextUtils.isEmpty(btnText)) {
			btnText = "确定";
		}
		// A null right text and null right listener give a dialog with a single button.
		return ShowDialogWithFinishAndAction(context, Message, btnText, onclick,
				null, null,isCancelable);
		
	}
	
	
	/**
	 * 显示对话框供使用者进行选择，使用者的选择操作由返回的类对话框对象对外提供
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            信息提示
	 * @param onclick
	 *            确认按钮执行的click点击事件
	 * @param btnText
	 *            键盘上面按键的本文
	 * @return 返回的类对话框对象
	 */
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, View.OnClickListener onclick, CharSequence btnText,boolean isCancelable,boolean useHoloLightTheme) {
		if (TextUtils.isEmpty(btnText)) {
			btnText = "确定";
		}
		// Same as above, but the light-theme choice is passed through.
		return ShowDialogWithFinishAndAction(context, Message, btnText, onclick,
				null, null,isCancelable,useHoloLightTheme);
		
	}

	/**
	 * 显示对话框供使用者进行选择，使用者的选择操作由返回的类对话框对象对外提供
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            信息提示
	 * @param onclickLeft
	 *            左按钮执行的click点击事件
	 * @param btnTextLeft
	 *            左键盘上面按键的本文
	 * @param onclickRight
	 *            右按钮执行的click点击事件
	 * @param btnTextRight
	 *            右键盘上面按键的本文
	 * @return 返回的类对话框对象
	 */
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, CharSequence btnTextLeft,
			View.OnClickListener onclickLeft, CharSequence btnTextRight,
			View.OnClickListener onclickRight) {
		// Defaults to cancelable.
		return ShowDialogWithFinishAndAction(context, Message, btnTextLeft,
				onclickLeft, btnTextRight, onclickRight,true);
	}
	

	/**
	 * 显示对话框供使用者进行选择，使用者的选择操作由返回的类对话框对象对外提供
	 * 
	 * @param context
	 *            context对象
	 * @param Message
	 *            信息提示
	 * @param onclickLeft
	 *            左按钮执行的click点击事件
	 * @param btnTextLeft
	 *            左键盘上面按键的本文
	 * @param onclickRight
	 *            右按钮执行的click点击事件
	 * @param btnTextRight
	 *            右键盘上面按键的本文
	 * @return 返回的类对话框对象
	 */
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, CharSequence btnTextLeft,
			View.OnClickListener onclickLeft, CharSequence btnTextRight,
			View.OnClickListener onclickRight,boolean isCancelable) {
		
		// Defaults to the builder's standard theme.
		return ShowDialogWithFinishAndAction(context, Message, btnTextLeft, onclickLeft, btnTextRight, onclickRight, isCancelable,false);
	}
	public static Dialog ShowDialogWithFinishAndAction(Context context,
			CharSequence Message, CharSequence btnTextLeft,
			final View.OnClickListener onclickLeft, CharSequence btnTextRight,
			final View.OnClickListener onclickRight,boolean isCancelable,boolean useHoloLightTheme) {

		AlertDialog temp = null;
		// Returns null when the Activity is finishing; callers must check for this.
		if (checkActIsFinishing(context)) {
			return temp;
		}
		AlertDialog.Builder builder;
		if(useHoloLightTheme){
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}else{
			builder = new AlertDialog.Builder(context);
		}
		
		builder.setMessage(Message);
		builder.setCancelable(isCancelable);
		// The left text and listener go on the positive button. The View listener is called with a
		// null View, so it must not rely on its argument. The dialog still closes after the click.
		builder.setPositiveButton(btnTextLeft,
				onclickLeft == null ? new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				} : new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onclickLeft.onClick(null);
					}
				});
		// The negative button is added only when its text is non-empty. With a null listener it
		// just closes the dialog.
		if (!TextUtils.isEmpty(btnTextRight)) {
			builder.setNegativeButton(btnTextRight,
					onclickRight == null ? null
							: new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onclickRight.onClick(null);
								}
							});
		}

		temp = builder.create();
		temp.show();
		// getButton only returns a button once show() has built the dialog's views, so this line
		// must come after show().
		temp.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
		return temp;
	}

	public static void ShowToast(Context context, String Message) {
		// Shows a short toast with the given text.
		Toast toast = Toast.makeText(context, Message, Toast.LENGTH_SHORT);
		toast.show();

	}

	public static void ShowTipsLogin(final BaseActivity act) {
		// yes opens LoginActivity and finishes the current Activity, while cancle only dismisses
		// the prompt.
		final DialogNetTips netTips = new DialogNetTips(act, "尚未登录，是否要登录！");
		netTips.yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netTips.dismiss();
				Intent intent = new Intent(act, LoginActivity.class);
				act.startActivity(intent);
				act.finish();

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

	public static void ShowTipsLogin(final BaseActivity act, String msg) {
		// Same flow as the overload above, with a caller-supplied message.
		final DialogNetTips netTips = new DialogNetTips(act, msg);
		netTips.yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netTips.dismiss();
				Intent intent = new Intent(act, LoginActivity.class);
				act.startActivity(intent);
				act.finish();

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

	public static void ShowToast(Context context, int Message) {
		// Message is a string resource id.
		Toast toast = Toast.makeText(context, Message, Toast.LENGTH_SHORT);
		toast.show();

	}

	public static void ShowToast(Context context, View rl) {
		// The text toast is created only as a shell; setView then replaces its content with rl.
		Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
		toast.setView(rl);
		toast.show();
	}
	public static void ShowMyToast(Context context, String message) {
		// The application context is used, so the toast does not keep a reference to the calling
		// Activity.
		Toast toast = new Toast(context.getApplicationContext());
		LayoutInflater inflater = 
			      (LayoutInflater)   context.getApplicationContext().
			      getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=inflater.inflate(R.layout.mytoast, null);
		// The mytoast layout must contain a TextView with id message, or tv is null and setText
		// throws.
		TextView tv=(TextView) v.findViewById(R.id.message);
		tv.setText(message);
		toast.setView(v);
	
		toast.show();
	}
}
