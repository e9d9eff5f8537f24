package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.e;
import com.facebook.g;
import com.facebook.i;
import com.facebook.share.b.d;
import com.facebook.share.b.f;
import com.facebook.share.b.h;
import com.facebook.share.b.v;
import com.facebook.share.b.w;
import com.facebook.share.b.y;
import com.facebook.share.b.z;
import com.facebook.share.c.a_2;
import com.facebook.share.c.b_2;
import com.facebook.share.c.c;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 社交融合 - Facebook
 */

public class FacebookSocial extends SocialPlug implements PlugManager.IActivityActionListener {

    private e mCallbackManager;

    private Context mActivity;

    private c mShareDialog;

    private b_2 mRequestDialog;

    private a_2 mInviteDialog;

    private Callable<String> mShareCallable;

    private Callable<String> mRequestCallable;

    private Callable<String> mInviteCallable;

    @Override
    public void init(Context context) {
        // One callback manager is shared by the share, request and invite dialogs. Their listeners
        // fire only when onActivityResult forwards results into it.
        mCallbackManager = e.a_2.a();

        // The context must be an Activity, or the cast throws ClassCastException before any dialog
        // is built.
        Activity loginActivity = (Activity) context;

        mShareDialog = new c(loginActivity);
        // Cancel and error both report status "2" with a message. Success reports status "1" with
        // no message. The same pattern holds for the request and invite listeners.
        mShareDialog.a(mCallbackManager, new g<com.facebook.share.a_2.a_3>() {
            @Override
            public void a() {
                // The callable is read when the result arrives, so it goes to whichever callback
                // the latest share call stored. With no callback stored, the result is dropped.
                if (mShareCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Cancel Share");
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mShareCallable.call(msg);
                }
            }

            @Override
            public void a(i error) {
                if (mShareCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Share Fail: " + error.getMessage());
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mShareCallable.call(msg);
                }
            }

            @Override
            public void a(com.facebook.share.a_2.a_3 result) {
                if (mShareCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("1");

                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mShareCallable.call(msg);
                }
            }
        });

        mRequestDialog = new b_2(loginActivity);
        mRequestDialog.a(mCallbackManager, new g<b_2.b_3>() {
            @Override
            public void a() {
                if (mRequestCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Cancel Request");
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mRequestCallable.call(msg);
                }
            }

            @Override
            public void a(i error) {
                if (mRequestCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Request Fail: " + error.getMessage());
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mRequestCallable.call(msg);
                }
            }

            @Override
            public void a(b_2.b_3 result) {
                if (mRequestCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("1");

                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mRequestCallable.call(msg);
                }
            }
        });

        mInviteDialog = new a_2(loginActivity);
        mInviteDialog.a(mCallbackManager, new g<a_2.b_2>() {
            @Override
            public void a() {
                if (mInviteCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Cancel Invite");
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mInviteCallable.call(msg);
                }
            }

            @Override
            public void a(i error) {
                if (mInviteCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Invite Fail: " + error.getMessage());
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mInviteCallable.call(msg);
                }
            }

            @Override
            public void a(a_2.b_2 result) {
                if (mInviteCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("1");

                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mInviteCallable.call(msg);
                }
            }
        });

        // This registration is what routes activity results to onActivityResult.
        PlugManager.getInstance().registerActivityActionListener(this);

        // The Toasts in invite and share use this field, so init must have run first.
        mActivity = context;
    }

    @Override
    @Deprecated
    public void invite(String jsonParams, Callable<String> callback) {
        // The callback is stored before parsing. If parsing fails, only a Toast is shown and the
        // callback is never called.
        mInviteCallable = callback;
        SocialPlug.InviteBean inviteBean = parseInviteBean(jsonParams);
        if (inviteBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // When this check is false, nothing is shown and the callback is never called.
        if (a_2.e()) {
            com.facebook.share.b.a_2 linkContent = new com.facebook.share.b.a_2.a_3()
                    .a(inviteBean.getAppLinkUrl())
                    .b(inviteBean.getPreviewImageUrl())
                    .a();

            mInviteDialog.a(linkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes into the shared callback manager. Without this call, none of
        // the listeners registered in init would ever run.
        mCallbackManager.a(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returns false and leaves the intent untouched. The other lifecycle hooks here do
        // nothing.
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void request(String jsonParams, Callable<String> callback) {
        mRequestCallable = callback;

        // The raw jsonParams string goes into the builder as is, without parsing.
        d gameRequestContent = new d.b_2()
                .a(jsonParams)
                .a();
        mRequestDialog.a(gameRequestContent);
    }

    @Override
    public void share(String jsonParams, Callable<String> callback) {
        mShareCallable = callback;
        SocialPlug.ShareBean shareBean = parseShareBean(jsonParams);
        if (shareBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // Only "link", "photo" and "video" open the dialog. "medium" does nothing. Any other type
        // shows a Toast. In these cases, and when a dialog is unavailable, the callback is not
        // called.
        String shareType = shareBean.getType();
        w.a_2 shareSDKBuilder = null;
        z.a_2 builder = null;
        f content;

        if ("link".equals(shareType)) {
            // 分享链接
            if (c.a(h.class)) {
                content = new h.a_2()
                        .a(Uri.parse(shareBean.getLinkUrl()))
                        .a();
                mShareDialog.a(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
            }
        } else if ("photo".equals(shareType)) {
            // 分享图片，可为网络地址或本地文件路径
            if (c.a(w.class)) {
                v photo;

                String photoUri = shareBean.getPhotoUri();
                // A leading "/" means an absolute local file, which is decoded into a Bitmap.
                // Anything else is parsed as a Uri.
                if (photoUri.startsWith("/")) {
                    // 本地文件
                    Bitmap shareBitmap = BitmapFactory.decodeFile(photoUri);
                    photo = new v.a_2()
                            .a(shareBitmap)
                            .c();
                } else {
                    Uri imageUri = Uri.parse(shareBean.getPhotoUri());
                    photo = new v.a_2()
                            .a(imageUri)
                            .c();
                }

                shareSDKBuilder = new w.a_2()
                        .a(photo);

                content = shareSDKBuilder.a();
                mShareDialog.a(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
            }
        } else if ("video".equals(shareType)) {
            // 分享视频
            if (c.a(z.class)) {
                Uri videoUri = Uri.parse(shareBean.getVideoUri());
                y video = new y.a_2()
                        .a(videoUri)
                        .a();
                builder = new z.a_2()
                        .a(video);

                content = builder.a();
                mShareDialog.a(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
            }
        } else if ("medium".equals(shareType)) {
            // 暂不支持medium类型
        } else {
            Toast.makeText(mActivity, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
        }
    }
}
