/*
 * Shows the logged-in user's profile from the shared MyApplication.selfInfo and lets the user edit
 * nickname, sex, birthday, introduction and avatar. Each text field opens an edit dialog, and the
 * dialog's save callback routes into changeInfo with a type code. changeInfo posts encrypted form
 * fields and, on success, writes the new value back into selfInfo and the label. The avatar goes
 * from a camera-or-gallery popup to a square crop intent, then to a background upload whose result
 * reaches the main thread through uploadhandler.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.FileUpload1;
import com.evtelor.common.FileUtil1;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.PreferenceUtils;
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.builder.PostFormBuilder;
import com.evtelor.okhttp.request.FormText;
import com.evtelor.view.BirthdayChangeDialog;
import com.evtelor.view.CircleImageView;
import com.evtelor.view.DialogSelectPicPopup;
import com.evtelor.view.IntroductionChangeDialog;
import com.evtelor.view.NickNameChangeDialog;
import com.evtelor.view.SexChangeDialog;
import com.norsaren.utils.EncryptUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人信息页面
 * 
 */
public class SelfInfoActivity extends BaseActivity implements
		 View.OnClickListener,
		 NickNameChangeDialog.Callsave,
		 SexChangeDialog.CallsaveSex,
		 BirthdayChangeDialog.CallsaveBirth,
		 IntroductionChangeDialog.Callsave{

	/**
	 * Request codes route results in onActivityResult: pick and take both lead to the crop step,
	 * and only the crop result leads to upload.
	 */
	private static final int REQUESTCODE_PICK = 0; // 相册选图标记
	private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记

	/**
	 * The camera writes to this name at the external storage root, and the REQUESTCODE_TAKE branch
	 * rebuilds the same path to read it back, so both uses must agree.
	 */
	private static final String IMAGE_FILE_NAME = "myselftpic.jpg";
	private ImageView back;
	private CircleImageView selfpic;
	private TextView name2,sex2,birthday2;
	private TextView introduction_tv;
	private String urlpath;
	private String imgUrl = "";
	private String resultStr = "";
	/**
	 * The dialogs are kept as fields so that changeInfo's callbacks can show a toast on, or
	 * dismiss, the dialog that started the request; each one is created in onClick before its save
	 * callback can fire.
	 */
	private NickNameChangeDialog nickdg;
	private BirthdayChangeDialog birthdayDg;
	private IntroductionChangeDialog introductionDg;
	private SexChangeDialog sexdg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info2);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.sexview).setOnClickListener(this);
		findViewById(R.id.nameview).setOnClickListener(this);
		findViewById(R.id.birthdayview).setOnClickListener(this);
		selfpic=(CircleImageView)findViewById(R.id.selfpic);
		selfpic.setOnClickListener(this);
		findViewById(R.id.selfpicview).setOnClickListener(this);
		birthday2=(TextView)findViewById(R.id.birthday2);
		sex2=(TextView)findViewById(R.id.sex2);
		name2=(TextView)findViewById(R.id.name2);
		introduction_tv=(TextView)findViewById(R.id.introduction_tv);
		introduction_tv.setOnClickListener(this);
	}
	
	/**
	 * Reloading on every resume shows values changed while this screen was in the background,
	 * including on return from the picker and crop activities.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	@SuppressWarnings("static-access")
	private void initView(){
		// When not logged in, every view keeps whatever text or image it already has.
		if (MyApplication.selfInfo.ifLogin) {
			// The placeholder is set first so that a null headUrl or a failed load still leaves an
			// image; an https address is rewritten to http before loading.
			selfpic.setImageResource(R.drawable.mine_inf_pic_defaulte);
			if (MyApplication.selfInfo.headUrl != null) {
				ImageLoader.getInstance().displayImage(MyApplication.selfInfo.headUrl.replace("https://", "http://"), selfpic, MyApplication.getSelfoption());
			}
			name2.setText(MyApplication.selfInfo.nickname);
			String sex = "未知";
			if (MyApplication.selfInfo.sex == 1) {
				sex = "男";
			} else if (MyApplication.selfInfo.sex == 2) {
				sex = "女";
			}
			sex2.setText(sex);
			birthday2.setText(MyApplication.selfInfo.birthday);
			String introduction = MyApplication.selfInfo.introduction;
			// An empty introduction or the literal text "null" is skipped, leaving the view's
			// current text unchanged.
			if(TextUtils.isEmpty(introduction) == false && introduction.trim().equals("null") == false){
				introduction_tv.setText(MyApplication.selfInfo.introduction);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.selfpic:
		case R.id.selfpicview:
			// Each editable row returns early on a rapid repeat tap or when TestNet reports false,
			// so no dialog opens in either case.
			if(CommonUtils.isFastDoubleClick())
				return;
			if(!TestNet())
				return;
			dlg = new DialogSelectPicPopup(this, itemsOnClick);
			dlg.showAtLocation((View) this
					.findViewById(R.id.root), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.nameview:
		case R.id.nameedit:
			if(CommonUtils.isFastDoubleClick())
				return;
			if(!TestNet())
				return;
			// The dialog is seeded with the currently displayed value, trimmed.
			nickdg = new NickNameChangeDialog(this, this,name2.getText().toString().trim());
			nickdg.show();
			break;
		case R.id.sexview:
		case R.id.sexedit:
			if(CommonUtils.isFastDoubleClick())
				return;
			if(!TestNet())
				return;
			sexdg = new SexChangeDialog(this, this,MyApplication.selfInfo.sex);
			sexdg.show();
			break;
		case R.id.birthdayview:
		case R.id.birthdayedit:
			if(CommonUtils.isFastDoubleClick())
				return;
			if(!TestNet())
				return;
			birthdayDg = new BirthdayChangeDialog(this,this,MyApplication.selfInfo.birthday);
			birthdayDg.show();
			break;
		case R.id.introduction_tv:
			if(CommonUtils.isFastDoubleClick())
				return;
			if(!TestNet())
				return;
			introductionDg = new IntroductionChangeDialog(this,this,introduction_tv.getText().toString().trim());
			introductionDg.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Assigned in onClick before the popup is shown; itemsOnClick dismisses it on every item
	 * click.
	 */
	DialogSelectPicPopup dlg;
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismissed before the double-click check, so the popup closes even when the click
			// itself is ignored.
			dlg.dismiss();
			if(CommonUtils.isFastDoubleClick()){
				return;
			}
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 存储照片文件
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
				startActivityForResult(intentFromCapture,
						REQUESTCODE_TAKE);

				break;
			case R.id.btn_pick_photo:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				// 如果限制上传到服务器的图片类型时可以直接写如：/image/jpeg 、 /image/png等的类型
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				// On cancel, data is null and data.getData() throws; the exception is caught here.
				// resultCode is not checked in this branch.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用户点击取消操作
			}
			break;

		case REQUESTCODE_TAKE:// 调用相机拍照
			if (resultCode == RESULT_OK) {
				File temp = new File(
						Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;

		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			// A cancelled crop gives null data, and nothing further happens.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 300 by 300 with return-data set, so the bitmap comes back
		// in the "data" extra that setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// With no extras, neither a save nor an upload happens.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The bitmap is saved to a file for the upload, while the in-memory bitmap is kept for
			// display once the upload succeeds.
			String path=FileUtil1.saveUserImgFile(SelfInfoActivity.this, photo);
			File file2=new File(path);
			// The network check happens before the thread starts; on failure only a toast is
			// shown.
			if(!netIf()){
				showMeToast("网络连接失败！");
			}else{
				UplodImg(file2, photo);
			}
		}
	}

	/**
	 * uploadForm is called synchronously and returns an int, so it runs on a new thread. Any UI
	 * work goes back through runOnUiThread or uploadhandler. The mobile field comes from the
	 * stored "username" preference, not from selfInfo.
	 */
	private void UplodImg(final File file,final Bitmap photo) {
		new Thread(new Runnable() {

			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", MyApplication.selfInfo.username);
				String mobile=SharedPreferencesUtils.getPrefString(SelfInfoActivity.this,
						"username", "");
				params.put("mobile",mobile);
				String url=OkHttpUtils.getActionPost(SelfInfoActivity.this, "cms/clientI!updateUser.do");
				int res;
				try {
					res = FileUpload1.uploadForm(params, "file", file, null, url);
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showMeToast("头像上传失败！");
						}
					});
					return;
				}
				L.i("图片上传结果为" + res);
				Message ms=new Message();
				ms.arg1=res;
				ms.obj=photo;
				// A result of 1 while still logged in stores FileUpload1.picurl as the new headUrl
				// and sends arg1=1 with the bitmap. A result of 1 after logout sends nothing.
				if(res==1&&MyApplication.selfInfo.ifLogin){
					MyApplication.selfInfo.headUrl=FileUpload1.picurl;
					uploadhandler.sendMessage(ms);
				}
				// Any other code sends an empty message with what=2 and arg1=0, which the handler
				// turns into a failure toast.
				if(res!=1){
					uploadhandler.sendEmptyMessage(2);;
				}
			}
		}).start();
	}

	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the activity.
	 * For arg1==1 it clears the temp image folder, shows the bitmap, then deletes the user
	 * folder's images except the one named by the "UserImg" preference.
	 */
	Handler uploadhandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==1){
				Bitmap photo=(Bitmap) msg.obj;
				FileUtil1.deleteAllImgFile(SelfInfoActivity.this, FileUtil1.getUserimgTempFolder());
				selfpic.setImageBitmap(photo);
				String userImageName=PreferenceUtils.getPrefString(SelfInfoActivity.this,
						"UserImg", "");
				FileUtil1.deleteOtherImgFile(SelfInfoActivity.this, FileUtil1.getUserimgFolder(), userImageName);
			}else if(msg.what==2){
				showMeToast("头像上传失败！");
			}
		}
	};
	/**
	 * Type codes: 1 is nickname, 2 is birthday, 3 is sex, 4 is introduction. With no network, the
	 * matching dialog shows the no-network text and nothing is sent. Otherwise the base form
	 * fields, one encrypted field for the type and the encrypted username are posted to the same
	 * endpoint the avatar upload uses.
	 */
	public void changeInfo(final int type,final String value){
		if(NetUtils.getType(this)==-1){
			if(type==1){
				nickdg.showToast(getResources().getString(R.string.netno), true);
			}else if(type==2){
				birthdayDg.showToast(getResources().getString(R.string.netno), true);
			}else if(type==3){
				sexdg.showToast(getResources().getString(R.string.netno), true);
			}else if(type==4){
				introductionDg.showToast(getResources().getString(R.string.netno), true);
			}
		}else{
			List<FormText> lst=OkHttpUtils.getFormText(this);
			if(type==1){
				FormText fNick=new FormText("nickname",EncryptUtils.getInstance().encryptUrlParam1(value));
				lst.add(fNick);
			}else if(type==3){
				// The value is parsed to an int and back to a string, so "2" is sent as "2";
				// non-numeric content throws here before any request is built.
				int sexkey=Integer.valueOf(value);
				FormText fSex=new FormText("sex",EncryptUtils.getInstance().encryptUrlParam1(String.valueOf(sexkey)));
				lst.add(fSex);
			}else if(type==2){
				L.i("生日是"+value);
				FormText fBirthday=new FormText("birthday",EncryptUtils.getInstance().encryptUrlParam1(value));
				lst.add(fBirthday);
			}else if(type==4){
				FormText introduction=new FormText("introduction",EncryptUtils.getInstance().encryptUrlParam1(value));
				lst.add(introduction);
			}
			FormText fUSerName=new FormText("username",EncryptUtils.getInstance().encryptUrlParam1(MyApplication.selfInfo.username));
			lst.add(fUSerName);
			PostFormBuilder postBuilder = OkHttpUtils.post();
			// Copies every FormText into the builder in list order.
			for(int i=0;i<lst.size();i++){
				postBuilder.addParams(lst.get(i).getName(), lst.get(i).getValue());
			}
			postBuilder.url(OkHttpUtils.getActionPost(this, "cms/clientI!updateUser.do"))
			.build()
			.execute(new com.evtelor.okhttp.callback.Callback() {
				
				@Override
				public Object parseNetworkResponse(Response response, int arg1)
						throws Exception {
					// The body is JSON whose "data" field decrypts to a second JSON string, and
					// its int "msg" is the result. An empty body returns null, which onResponse
					// ignores, leaving the dialog open.
					String res = response.body().string();
					Integer integer = null;
					if (!TextUtils.isEmpty(res)) {
						JSONObject re = new JSONObject();
						re = JSONObject.parseObject(res);
						String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
						org.json.JSONObject re2 = new org.json.JSONObject(json);
						integer = re2.getInt("msg");
					}
					return integer;
				}
				
				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					// Only the dialog matching the type is dismissed, followed by a failure toast.
					if(type==2){
						birthdayDg.dismiss();
					}
					if(type==3){
						sexdg.dismiss();
					}
					if(type==1){
						nickdg.dismiss();
					}
					if(type==4){
						introductionDg.dismiss();
					}
					showMeToast("个人资料修改失败，请再次尝试");
				}
				
				@Override
				public void onResponse(Object arg0, int arg1) {
					try {
						if (null != arg0) {
							int flag = (int) arg0;
							// Only flag 1 dismisses the dialog and commits the value to selfInfo
							// and the label; any other flag leaves the dialog open with a failure
							// toast.
							if (1 == flag) {
								if(type==1){
									nickdg.dismiss();
									MyApplication.selfInfo.nickname=value;
									name2.setText(MyApplication.selfInfo.nickname);
								}else if(type==3){
									sexdg.dismiss();
									// Uses the same sex-code-to-label mapping as initView: 1 and 2
									// pick the two labels, and anything else keeps the default.
									MyApplication.selfInfo.sex=Integer.valueOf(value);
									String sex = "未知";
									if (MyApplication.selfInfo.sex == 1) {
										sex = "男";
									} else if (MyApplication.selfInfo.sex == 2) {
										sex = "女";
									}
									sex2.setText(sex);
								}else if(type==2){
									birthdayDg.dismiss();
									MyApplication.selfInfo.birthday=value;
									birthday2.setText(value);
								}else if(type==4){
									introductionDg.dismiss();
									MyApplication.selfInfo.introduction=value;
									introduction_tv.setText(MyApplication.selfInfo.introduction);
								}
								showMeToast("个人资料修改成功");
							} else {
								showMeToast("个人资料修改失败，请再次尝试");
							}
						}
					} catch (Exception e) {
						// Any exception thrown while applying the result, including a failed cast,
						// ends in this generic toast.
						showMeToast("网络错误");
					}
				}
			});
		}
	}

	/**
	 * The dialog callbacks map to type codes here; note that sex is 3 and birthday is 2.
	 */
	@Override
	public void save(String content) {
		changeInfo(1,content);
	}

	@Override
	public void saveSex(String content) {
		changeInfo(3,content);
	}

	@Override
	public void saveBirth(String content) {
		changeInfo(2,content);
	}

	@Override
	public void saveIntroduction(String content) {
		changeInfo(4, content);
	}
}
