/*
 * Resolves a content id to a playable video source and hands it to the host activity's player.
 * playVR first looks for a downloaded copy. If there is none, it fetches encrypted content details
 * and routes on where the play and download URLs point: requestVideoAddress for the TIANYIADDRESS
 * host, requestOutNetVideoAddress for external sites, or startPlayNetVideo directly. Each path
 * fills the shared record and detail fields before startPlayNetVideo or play360 read record's
 * path. cancelPlay sets a flag that mutes later error messages and stops startPlayNetVideo from
 * starting playback.
 */
package com.evtelor.vr_view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zaltatia.playercontroller.StereoPlayerController;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.evtelor.common.L;
import com.evtelor.common.Utils;
import com.evtelor.db.PlayRecord;
import com.evtelor.entity.VideoDetails;
import com.evtelor.entity.VideoUrl;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.video_download.VideoDownloadManager;
import com.norsaren.utils.EncryptUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class VRRequest {
	private static final String TIANYIADDRESS = "http://oapi.evideocloud.com";
	/**
	 * Holds the path, name, picture and mode of the video being resolved; startPlayNetVideo and
	 * play360 read its path, so every route must set record.path before calling them.
	 */
	PlayRecord record = new PlayRecord();
	/**
	 * Parsed content details, set in playVR's response handler and read by both address requests
	 * and the redirect-resolving thread.
	 */
	VideoDetails detail;
	public String playURL;
	public String downLoadURl;
	public String fdownLoadURl;
	public boolean canplay = false;
	public boolean candown = false;
	/**
	 * Index into detail.newUrlList that picks which source's first play URL is used; it is public
	 * and no method here changes it.
	 */
	public int lastSelect = 0;
	/**
	 * The value "360" sends startPlayNetVideo to the panoramic player instead of the host
	 * activity's players.
	 */
	private String is3D = "";
	private boolean use_gprs = false;
	/**
	 * Set by cancelPlay; checked by startPlayNetVideo, showConnError and showErrorStr.
	 */
	private boolean cancel = false;
	private int cont_id;
	private Activity mCtx;
	private String cont_title;
	/**
	 * Parallel arrays: netVideoFile holds each "file" entry from the parser response, and
	 * netVideoUrl holds the Location header resolved for the same index.
	 */
	private String[] netVideoFile;
	private String redirecturl;
	private String[] netVideoUrl;

	public VRRequest(Activity context) {
		mCtx = context;

	}

	/**
	 * Stores the arguments in fields so the asynchronous callbacks can reach them after this
	 * method returns.
	 */
	public void playVR(int cont_id, String cont_title, String is3D,
			boolean use_gprs) {
		this.cont_id = cont_id;
		this.cont_title = cont_title;
		this.is3D = is3D;
		this.use_gprs = use_gprs;

		// A downloaded copy skips the network entirely and always goes to play360 with play_local
		// true, whatever is3D is, so no signature is appended.
		String playURLLocal = VideoDownloadManager.getPathById(cont_id, mCtx);
		if (!TextUtils.isEmpty(playURLLocal)) {
			playURL = playURLLocal;
			record.path = playURLLocal;
			play360(cont_title, true);
		} else {
			StringBuilder params = new StringBuilder();
			params.append("&cont_id=").append(cont_id).append("&username=")
					.append(MyApplication.getUserName(mCtx));
			params.append("&type=")
					.append(2);

			// The response's "data" field is encrypted; parseNetworkResponse decrypts it into the
			// JSON text that onResponse parses.
			String action = OkHttpUtils.getActionGetWithUserName(mCtx,
					"cms/clientI!getVCondition.do", params.toString(),
					MyApplication.getUserName(mCtx));
			OkHttpUtils.get().url(action).build()
					.execute(new Callback<String>() {

						@Override
						public String parseNetworkResponse(Response response,
								int id) throws Exception {
							String res = response.body().string();
							String s = null;
							if (!TextUtils.isEmpty(res)) {
								JSONObject re;
								re = new JSONObject();
								re = JSONObject.parseObject(res);
								s = EncryptUtils.getInstance()
										.decryptUrlParam2(re.getString("data"));
							} else {
								// An empty body returns null, which onResponse also treats as a
								// connection error.
								showConnError();
							}

							return s;
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							showConnError();
						}

						@Override
						public void onResponse(String response, int id) {
							if (response == null) {
								showConnError();
							} else {
								try {
									String json = response;

									L.i("视频详情内容为="
											+ (TextUtils.isEmpty(json) ? ""
													: json));

									// getVideoDetail returning null means the JSON could not be
									// turned into details.
									detail = VideoDetails.getVideoDetail(json);
									if (detail == null) {
										showConnError();
									} else {
										record.iflocal = 1;
										// A name already on the record is kept; the title only
										// fills an empty one.
										if (TextUtils.isEmpty(record.name)) {
											record.name = cont_title;
										}
										record.picurl = detail.big_pic;
										// An if3d value of "y", in any case, gives videomode 1;
										// anything else gives 0.
										record.videomode = detail.if3d
												.equalsIgnoreCase("y") ? 1 : 0;

										L.i("detail是否为空"
												+ (detail == null ? true : false));
										if (detail != null) {
											canplay = detail.play_role_is;
											candown = detail.down_role_is;

											// The local download is checked again here, and a
											// local path wins over the server's source list.
											String playURLLocal = VideoDownloadManager
													.getPathById(cont_id, mCtx);
											if (!TextUtils
													.isEmpty(playURLLocal)) {
												playURL = playURLLocal;
											} else {
												if (detail.newUrlList != null
														&& detail.newUrlList
																.size() > 0) {
													playURL = detail.newUrlList
															.get(lastSelect).play_url_List
															.get(0);
												}
											}
											if (detail.down_url_List != null
													&& detail.down_url_List
															.size() > 0) {
												// Only the first download URL is considered.
												fdownLoadURl = detail.down_url_List
														.get(0);
											}
											if (TextUtils.isEmpty(fdownLoadURl)
													&& TextUtils
															.isEmpty(playURLLocal)) {
											}

											// Reset before routing; only the external-site branch
											// sets it to true.
											StereoPlayerController.out_video = false;

											L.e("playURL="
													+ (TextUtils
															.isEmpty(playURL) ? ""
															: playURL));
											// Branch 1: play and download URLs are equal and on
											// the TIANYIADDRESS host, so the real address must be
											// fetched from the play URL.
											if (!TextUtils.isEmpty(fdownLoadURl)
													&& !TextUtils
															.isEmpty(playURL)
													&& playURL
															.equalsIgnoreCase(fdownLoadURl)
													&& playURL
															.contains(TIANYIADDRESS)) {
												L.e("下载地址和播放地址都是天翼的地址一致");
												requestVideoAddress(true);
											} else if (!TextUtils
													.isEmpty(playURL)
													&& (playURL
															.contains(".bilibili")
															|| playURL
																	.contains(".acfun") || playURL
																.contains(".youku"))) {
												// Branch 2: the play URL is on one of three external
												// video sites and is resolved through the parser
												// service instead.
												L.e("外链");
												StereoPlayerController.out_video = true;
												requestOutNetVideoAddress(playURL);
												// downLoadURl ends up empty when it was empty, when
												// fdownLoadURl is empty, or when it points at an
												// external site.
												if (TextUtils
														.isEmpty(downLoadURl)) {
													downLoadURl = "";}
												if (TextUtils
														.isEmpty(fdownLoadURl)) {
													downLoadURl = "";
												} else if (downLoadURl
														.contains(".bilibili")
														|| downLoadURl
																.contains(".acfun")
														|| downLoadURl
																.contains(".youku")) {
													downLoadURl = "";
												} else if (downLoadURl
														.contains(TIANYIADDRESS)) {	}
											} else if (!TextUtils.isEmpty(fdownLoadURl) && !TextUtils.isEmpty(playURL)
													&& !playURL.equalsIgnoreCase(fdownLoadURl)
													&& playURL.contains(TIANYIADDRESS)
													&& fdownLoadURl.contains(TIANYIADDRESS)) {
												// Branch 3: both URLs are on the TIANYIADDRESS host
												// but differ; the play URL is still resolved through
												// requestVideoAddress.
												L.e("下载地址是天翼的播放地址是天翼的两个地址不一致");
												requestVideoAddress(false);
											} else if ((TextUtils.isEmpty(fdownLoadURl) || !fdownLoadURl.contains(TIANYIADDRESS))
													&& !TextUtils.isEmpty(playURL) && playURL.contains(TIANYIADDRESS)) {
												// Branch 4: only the play URL is on the
												// TIANYIADDRESS host, so it needs resolving; the
												// download URL plays no part.
												L.e("下载地址不是天翼的和播放地址天翼的");
											  requestVideoAddress(false); 
											} else if ((TextUtils.isEmpty(playURL) || !playURL.contains(TIANYIADDRESS))
													&& !TextUtils.isEmpty(fdownLoadURl) && fdownLoadURl.contains(TIANYIADDRESS)) {
												// Branch 5: the play URL is not on the TIANYIADDRESS
												// host, so it is played as it stands.
												L.e("下载地址是天翼的和播放地址不是天翼的");
												if (!TextUtils.isEmpty(playURL)) {
														record.path = playURL;
														startPlayNetVideo(
																cont_id,
																cont_title);}
											}else{
												// Fallback for any remaining case, such as neither
												// URL being on the TIANYIADDRESS host: the raw play
												// URL is played when present.
												if (!TextUtils.isEmpty(playURL)) {
														record.path = playURL;
														startPlayNetVideo(
																cont_id,
																cont_title);}
												if (!TextUtils
														.isEmpty(fdownLoadURl)
														&& (mCtx instanceof VRSecordActivity)) {}
											} 
										} else {
											showConnError();
										}
									}
								} catch (Exception e) {
									showConnError();
								}
							}
						}

					});
		}
	}

	/**
	 * Requests the selected source's first play URL, parses the JSON reply into a VideoUrl and
	 * stores its vurl as both record.playhd and record.path before starting playback.
	 */
	private void requestVideoAddress(final boolean downLoad) {

		if (detail == null) {
			showConnError();
		} else {
			if (detail.newUrlList != null && detail.newUrlList.size() > 0) {

				String action = detail.newUrlList.get(lastSelect).play_url_List
						.get(0);
				L.i(action);
				OkHttpUtils.get().url(action).build()
						.execute(new Callback<Integer>() {
							@Override
							public Integer parseNetworkResponse(
									Response response, int id) throws Exception {
								Integer integer = null;
								String res = response.body().string();
								if (!TextUtils.isEmpty(res)) {
									L.e("视频实际地址数据是：" + response.toString());
									org.json.JSONObject jo = new org.json.JSONObject(
											res);
									VideoUrl videoUrl = VideoUrl.getUrl(jo);
									if (videoUrl == null) {
										showConnError();
									} else {
										if (!TextUtils.isEmpty(videoUrl.vurl)) {
											videoUrl.vurl = videoUrl.vurl
													.replaceFirst("play",
															"vod01");
										}
										record.playhd = videoUrl.vurl;
										record.path = videoUrl.vurl;
										L.i("record.playhd=" + record.playhd
												+ "record.path=" + record.path);
										L.e("实际播放地址为" + record.playhd);
										// A non-null value tells onResponse to start playback; an
										// empty body returns null, so nothing starts and no error
										// is shown.
										integer = 1;
									}
								}
								return integer;
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								showConnError();
							}

							@Override
							public void onResponse(Integer response, int id) {
								if (response != null) {
									startPlayNetVideo(cont_id, cont_title);
								}
							}
						});
			} else {
				showConnError();
			}
		}

	}

	/**
	 *
	 * 开始播放网络视频
	 */
	public void startPlayNetVideo(int cont_id, String cont_title) {
		// Once cancelPlay has been called, nothing is played or reported.
		if (!cancel) {
			if (record == null || TextUtils.isEmpty(record.getPath())) {
				showConnError();
			} else {
				L.e("record.getPath()" + record.getPath() + "record.file_name"
						+ cont_title + "canplay=" + canplay);
				// A logged-in user can always play, whatever the details' play permission said.
				if (MyApplication.selfInfo.ifLogin) {
					canplay = true;
				}
				if (!canplay) {
					showErrorStr("请您登录后播放。");
				} else {
					// The play count is sent before dispatching, and regardless of whether a
					// player is actually started.
					sendPlayTimes(cont_id);
					if (!is3D.equals("360")) {
						// Paths with an http or https scheme go to the activity's network player;
						// anything else is treated as a file path and played only if the file
						// exists.
						if (record.getPath().contains("http://")
								|| record.getPath().contains("https://")) {
							if (mCtx instanceof BaseActivity) {
								((BaseActivity) mCtx).playNetVideo(
										record.getPath(),cont_title,record.picurl);
							}
						} else {
							File file = new File(record.getPath());
							if (file.exists()) {
								((BaseActivity) mCtx).playLocalVideo(
										record.getPath(), cont_title, is3D);
							}
						}
					} else {
						// For 360 content a path counts as local only when it has no http/https
						// scheme and the file exists; otherwise play360 signs it as a remote URL.
						boolean play_local = false;
						if (record.getPath().contains("http://")
								|| record.getPath().contains("https://")) {
							play_local = false;
						} else {
							File file = new File(record.getPath());
							if (file.exists()) {
								play_local = true;
							}
						}
						play360(cont_title, play_local);
					}
				}
			}
		}
	}

	private void play360(String cont_title, boolean play_local) {
		String videourl = record.getPath();
		// The length checks guard the substring below; short or empty paths are passed on
		// unsigned.
		if (!play_local && !TextUtils.isEmpty(videourl) && videourl.length() > 8
				&& videourl.length() > videourl.indexOf("/") + 1) {
			int pathStart = videourl
					.indexOf("/", videourl.indexOf("/") + 2);
			String uri = videourl.substring(pathStart);
			L.e("防盗链uri=" + uri);
			String wsTime = Utils.getTime();
			L.e("防盗链wstime=" + wsTime);
			String wsSecret = Utils.getVideoMD5(uri, wsTime);
			L.e("防盗链wsSecret=" + wsSecret);
			// The signature and time are appended as query parameters, so a URL that already has a
			// query string gets a second "?".
			videourl += "?wsSecret=" + wsSecret + "&wsTime=" + wsTime;
			L.e("防盗链videourl=" + videourl);
		}
		Intent intent = new Intent(mCtx, CardBoardMainActivity.class);

		intent.putExtra("path", videourl);
		intent.putExtra("name", cont_title);
		intent.putExtra("use_gprs", use_gprs);
		intent.putExtra("pic", record.picurl);
		intent.putExtra("play_local", play_local);
		intent.putExtra("is_in_vr", true);
		// VRSecordActivity is started for a result with REQUEST_360_PLAY_CODE; any other activity
		// starts the player without expecting a result.
		if (mCtx instanceof VRSecordActivity) {
			((VRSecordActivity)mCtx).startActivityForResult(
					intent, VRSecordActivity.REQUEST_360_PLAY_CODE);
		} else {
			mCtx.startActivity(intent);
		}
	}

	/**
	 *
	 * 发送播放次数
	 */
	public void sendPlayTimes(int cont_id) {
		// Reports one play of cont_id; the decrypted reply is discarded and parseNetworkResponse
		// returns null, so onResponse never logs anything.
		StringBuilder params = new StringBuilder();
		params.append("&cont_id=").append(cont_id).append("&type=1")
				.append("&platType=2");
		String actionWithUserName = OkHttpUtils.getActionGetWithUserName(mCtx,
				"cms/clientI!saveVCount.do", params.toString(),
				MyApplication.getUserNameIfLogin(mCtx));
		OkHttpUtils.get().url(actionWithUserName).build()
				.execute(new Callback<String>() {
					@Override
					public String parseNetworkResponse(Response response,
							int id) throws Exception {
						String res = response.body().string();
						if (!TextUtils.isEmpty(res)) {
							JSONObject re;
							re = new JSONObject();
							re = JSONObject.parseObject(res);
							EncryptUtils.getInstance()
									.decryptUrlParam2(re.getString("data"));
						}
						return null;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						L.e("call=" + call.toString() + "id=" + id + "e="
								+ e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						if (response != null) {
							L.e("response=" + response.toString() + "id=" + id);
						}
					}
				});
	}

	/**
	 *
	 *
	 * 网络错误
	 */
	public void showConnError() {
		// Only a VRSecordActivity host shows the toast and hides its loading dialog; other hosts
		// get no message, and any exception is only logged.
		try {
			if (!cancel) {
				if (mCtx != null) {
					if (mCtx instanceof VRSecordActivity) {
						((VRSecordActivity) mCtx).showVRToast("获取视频失败");
						((VRSecordActivity) mCtx).showLoadingDlg(false);
					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}

	}

	/**
	 *
	 * 显示提示
	 */
	public void showErrorStr(String str) {
		// Same rules as showConnError, but shows the given text and does not catch exceptions.
		if (!cancel) {
			if (mCtx != null) {
				if (mCtx instanceof VRSecordActivity) {
					((VRSecordActivity) mCtx).showVRToast(str);
					((VRSecordActivity) mCtx).showLoadingDlg(false);
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Network requests already sent are not stopped; only the checks on the flag change what
	 * happens when they finish.
	 */
	public void cancelPlay() {
		cancel = true;
	}

	/**
	 * Sends an external-site page URL to a parser service, collects the returned video file URLs
	 * and either plays a direct ".mp4" link or resolves redirects for every file.
	 */
	private void requestOutNetVideoAddress(final String url) {
		L.e("外链=数据");
		if (detail == null) {
			showConnError();
		} else {
			if (detail.newUrlList != null && detail.newUrlList.size() > 0) {

				String action = "http://app.videoparser.example/video/?url=" + url;
				L.e("外链=" + action);
				OkHttpUtils.get().url(action).build()
						.execute(new Callback<String>() {
							@Override
							public String parseNetworkResponse(
									Response response, int id) throws Exception {
								final String res = response.body().string();
								L.e("外链" + res);
								if (!TextUtils.isEmpty(res)) {
									// The JSON is parsed on the UI thread, where netVideoFile and
									// redirecturl are written.
									mCtx.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {

												org.json.JSONObject jo = new org.json.JSONObject(
														res);
												if (jo == null
														|| TextUtils
																.isEmpty(jo
																		.toString())) {
													showConnError();
												} else {
													JSONArray ja = jo
															.getJSONArray("video");
													if (ja == null
															|| ja.length() == 0) {
														showConnError();
													} else {
														org.json.JSONObject jb = ja
																.getJSONObject(0);

														if (jb == null
																|| jb.isNull("file")) {
															showConnError();
														} else {
															// Every entry's "file" is collected, while
															// redirecturl takes only the first one.
															netVideoFile = new String[ja
																	.length()];

															for (int i = 0; i < ja
																	.length(); i++) {
																netVideoFile[i] = ja
																		.getJSONObject(
																				i)
																		.getString(
																				"file");
															}
															redirecturl = jb
																	.getString("file");
														}
													}
												}
											} catch (Exception e) {
												showConnError();
											}
										}
									});
								}
								return null;
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								showConnError();
							}

							@Override
							public void onResponse(String response, int id) {
								if (TextUtils.isEmpty(redirecturl)) {
									showConnError();
								} else {
									// A URL containing ".mp4" is played directly through
									// startPlayNetVideo; any other needs its redirect target
									// looked up first.
									if (redirecturl.contains(".mp4")) {
										record.playhd = redirecturl;
										record.path = redirecturl;
										L.e("record.playhd=" + record.playhd
												+ "record.path=" + record.path);
										startPlayNetVideo(cont_id, cont_title);
										L.e("实际播放地址为" + record.playhd
												+ "下载地址为=" + downLoadURl);
									} else {
										// The redirect lookups run on a separate thread because
										// Android forbids network I/O on the main thread.
										new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													netVideoUrl = new String[netVideoFile.length];

													for (int i = 0; i < netVideoFile.length; i++) {
														System.out
																.println("访问地址:"
																		+ netVideoFile[i]);
														URL serverUrl = new URL(
																netVideoFile[i]);
														HttpURLConnection conn = (HttpURLConnection) serverUrl
																.openConnection();
														conn.setRequestMethod("GET");
														// 不自动处理转向
														conn.setInstanceFollowRedirects(false);
														conn.addRequestProperty(
																"Accept-Charset",
																"UTF-8;");
														conn.addRequestProperty(
																"User-Agent",
																"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
														conn.addRequestProperty(
																"Referer",
																"http://zuidaima.com/");
														conn.connect();
														// The redirect target comes from the Location
														// header; a response without one stores null for
														// that index.
														String location = conn
																.getHeaderField("Location");
														conn.disconnect();
														netVideoUrl[i] = location;
														L.e("跳转地址:"
																+ location);
													}
													if (netVideoUrl != null
															&& netVideoUrl.length > 0) {
														// Only the first resolved URL is checked before the
														// whole array is passed to playNetVideoIf360s on the
														// UI thread.
														if (!TextUtils
																.isEmpty(netVideoUrl[0])) {
															mCtx.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	if (mCtx instanceof BaseActivity) {
																		((BaseActivity) mCtx).playNetVideoIf360s(netVideoUrl,cont_title,detail.big_pic,detail.if3d);
																	}
																}
															});
														}
													}
												} catch (Exception e) {
													// Any failure while resolving is reported on the UI
													// thread, since showConnError touches the activity's
													// views.
													mCtx.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															showConnError();
														}
													});
												}
											}
										}).start();
									}
								}
							}
						});
			} else {
				showConnError();
			}
		}

	}
}
