/*
 * Shares text, a link or a local photo to another app through an ACTION_SEND intent, once a
 * storage permission request is granted and only when Line or Instagram is installed. init
 * registers the plug with PlugManager and keeps the context. share depends on init, since it casts
 * that context to Activity and starts intents from it. Each share attempt ends by passing one JSON
 * object with a status code and a message to the stored callable. The lifecycle hooks do nothing.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LineinsSocial extends SocialPlug implements PlugManager.IActivityActionListener {

	/**
	 * Typed as Context, but share casts it to Activity, so init must be given an Activity.
	 */
	private Context mActivity;
	/**
	 * Replaced on every share call; the permission callback reads this field rather than the share
	 * argument, so results go to the callable stored by the latest share call.
	 */
	private Callable<String> mShareCallable;

	/**
	 * 将 图片路径的文件转成Uri
	 */
	public static Uri getImageContentUri(Context context, String imagePath) {
		File imageFile;
		try {
			imageFile = new File(imagePath);
			// A missing path or a directory yields null, which share reports as status 5.
			if (imageFile.exists() && imageFile.isFile()) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					return FileProvider.getUriForFile(context,
						context.getPackageName() + ".lineins.fileprovider",
							imageFile);
				} else {
					return Uri.fromFile(imageFile);
				}
			} else {
				// 文件不存在 则返回null
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void init(Context activity) {
		PlugManager.getInstance().registerActivityActionListener(this);
		this.mActivity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	@Override
	public void share(final String shareData, Callable<String> callable) {
		this.mShareCallable = callable;
		// 动态获取权限
		PermissionUtil.requestPermission((Activity) mActivity,
			PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE,
			ResUtil.getString(mActivity, "lt_request_permission_msg"),
			new PermissionUtil.PermissionGrant() {
				@Override
				public void onPermissionGranted(int requestCode) {
					// Status codes sent to the callable: 1 intent started, 2 neither app
					// installed, 3 share data missing or of another type, 4 exception thrown, 5
					// photo file not found.
					Map<String, String> resultMap = new HashMap<String, String>();
					try {
						// This check only decides whether to try; the intent names no package, so
						// the system, not this code, chooses the receiving app.
						if (ApkUtil.hasInstallApp(mActivity,
							"jp.naver.line.android")
							|| ApkUtil.hasInstallApp(mActivity,
							"com.instagram.android")) {
							ShareBean sBean = parseShareBean(shareData);
							// Only text, link and photo shares can be sent.
							if (sBean == null || !Arrays.asList("text", "link", "photo").contains(sBean.getType())) {
								Toast.makeText(
									mActivity,
									ResUtil
										.getString(mActivity, "lt_data_format_msg"),
									Toast.LENGTH_LONG).show();
								resultMap.put("status", "3");
								resultMap.put("message", "参数解析异常");
								mShareCallable.call(JsonUtil.getInstance()
									.toJson(resultMap));
								return;
							}

							Intent intent = new Intent(Intent.ACTION_SEND);
							String type = sBean.getType();
							if ("text".equals(type)) {
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT,
									sBean.getDescription());
								mActivity.startActivity(intent);
							} else if ("link".equals(type)) {
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT,
									sBean.getLinkUrl());
								mActivity.startActivity(intent);
							} else if ("photo".equals(type)) {
								intent.setType("image/*");
								Uri uri = getImageContentUri(mActivity,
									sBean.getPhotoUri());
								if (uri == null) {
									resultMap.put("status", "5");
									resultMap.put("message", "图片解析失败");
									Toast.makeText(mActivity,
										"photo is not exists",
										Toast.LENGTH_LONG).show();

									mShareCallable.call(JsonUtil.getInstance()
										.toJson(resultMap));
									return;
								}

								BaseUtil.logDebugMsg("com.pritatix.sdk.oversea", "分享图片地址为：" + uri.toString());

								intent.putExtra(Intent.EXTRA_STREAM, uri);
								if (uri.toString().startsWith("content")) {
									// 授予URI读取权限
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								mActivity.startActivity(intent);
							}
							// Status 1 is sent right after startActivity returns, so it means the
							// intent was started, not that the other app finished sharing.
							resultMap.put("status", "1");
							resultMap.put("message", "分享成功");
							mShareCallable.call(JsonUtil.getInstance()
								.toJson(resultMap));
							return;
						} else {
							Toast.makeText(
								mActivity,
								ResUtil.getString(mActivity,
									"lt_no_line_ins_app"), Toast.LENGTH_LONG)
								.show();
							resultMap.put("status", "2");
							resultMap.put("message", "未安装Line或者ins");
							mShareCallable.call(JsonUtil.getInstance()
								.toJson(resultMap));
						}
					} catch (Exception e) {
						// Any exception in the branch above, including an
						// ActivityNotFoundException from startActivity, is reported as status 4
						// with its message.
						resultMap.put("status", "4");
						resultMap.put("message", "分享异常：" + e.getMessage());
						mShareCallable.call(JsonUtil.getInstance()
							.toJson(resultMap));
						e.printStackTrace();
					}
				}
			}, 1);
	}

}
