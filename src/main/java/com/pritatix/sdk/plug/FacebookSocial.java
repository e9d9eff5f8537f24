/*
 * Bridges the SDK's social calls to the Facebook share, game request and app invite dialogs. init
 * must run first with an Activity: it creates one CallbackManager, builds the three dialogs on
 * that Activity with result callbacks, and registers this plug with PlugManager as an activity
 * action listener. share, request and invite each store the caller's Callable and show a dialog.
 * When the dialog finishes, the matching callback turns the outcome into BaseBean JSON, with
 * status "1" for success or "2" for cancel or error, and passes it to the stored Callable. Each
 * kind keeps only its latest Callable, so a newer call replaces the earlier listener.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 社交融合 - Facebook
 */

public class FacebookSocial extends SocialPlug implements PlugManager.IActivityActionListener {

    /**
     * Shared by all three dialogs; their results reach the FacebookCallbacks only when
     * onActivityResult feeds activity results into it.
     */
    private CallbackManager mCallbackManager;

    /**
     * Plain Context used for toasts and resource strings in the public methods; it stays null
     * until the end of init.
     */
    private Context mActivity;

    private ShareDialog mShareDialog;

    private GameRequestDialog mRequestDialog;

    private AppInviteDialog mInviteDialog;

    /**
     * Holds the latest share listener; the callbacks read these fields when a dialog finishes, not
     * when it is shown.
     */
    private Callable<String> mShareCallable;

    private Callable<String> mRequestCallable;

    private Callable<String> mInviteCallable;

    @Override
    public void init(Context context) {
        // Created before the dialogs because each registerCallback below needs it.
        mCallbackManager = CallbackManager.Factory.create();

        // The dialogs are built on an Activity, so a Context that is not an Activity fails this
        // cast with a ClassCastException.
        Activity loginActivity = (Activity) context;

        mShareDialog = new ShareDialog(loginActivity);
        // Reports go out only if a share Callable is set; with a null one every outcome is
        // dropped.
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                if (mShareCallable != null) {
                    // Cancel and error both use status "2" and differ only by message, so callers
                    // must read the message to tell them apart.
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Cancel Share");
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mShareCallable.call(msg);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mShareCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    // A null error message is rendered by string concatenation as the text "null".
                    callbackBean.setMessage("Share Fail: " + error.getMessage());
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mShareCallable.call(msg);
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                if (mShareCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    // Success sets only the status; the message stays unset and the Sharer result
                    // is not forwarded.
                    callbackBean.setStatus("1");

                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mShareCallable.call(msg);
                }
            }
        });

        mRequestDialog = new GameRequestDialog(loginActivity);
        // Same status scheme as sharing, reported to the request Callable.
        mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onCancel() {
                if (mRequestCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Cancel Request");
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mRequestCallable.call(msg);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mRequestCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Request Fail: " + error.getMessage());
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mRequestCallable.call(msg);
                }
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (mRequestCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("1");

                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mRequestCallable.call(msg);
                }
            }
        });

        // Same status scheme again, reported to the invite Callable.
        mInviteDialog = new AppInviteDialog(loginActivity);
        mInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onCancel() {
                if (mInviteCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Cancel Invite");
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mInviteCallable.call(msg);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mInviteCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("2");
                    callbackBean.setMessage("Invite Fail: " + error.getMessage());
                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mInviteCallable.call(msg);
                }
            }

            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                if (mInviteCallable != null) {
                    BaseBean callbackBean = new BaseBean();
                    callbackBean.setStatus("1");

                    String msg = ObjectUtil.getObjectToJsonString(callbackBean);
                    mInviteCallable.call(msg);
                }
            }
        });

        // Registers this plug as an IActivityActionListener; its onActivityResult below forwards
        // results into the CallbackManager.
        PlugManager.getInstance().registerActivityActionListener(this);

        mActivity = context;
    }

    @Override
    @Deprecated
    public void invite(String jsonParams, Callable<String> callback) {
        // Stored before validation, so even malformed input replaces the previous invite listener,
        // and the toast path never calls it.
        mInviteCallable = callback;
        SocialPlug.InviteBean inviteBean = parseInviteBean(jsonParams);
        if (inviteBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // When the invite dialog cannot be shown, nothing happens: there is no toast and the
        // stored Callable is never called.
        if (AppInviteDialog.canShow()) {
            AppInviteContent linkContent = new AppInviteContent.Builder()
                    .setApplinkUrl(inviteBean.getAppLinkUrl())
                    .setPreviewImageUrl(inviteBean.getPreviewImageUrl())
                    .build();

            mInviteDialog.show(linkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the CallbackManager, which hands those from the registered
        // dialogs to their FacebookCallbacks; without this no share, request or invite result is
        // reported.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The remaining lifecycle hooks do nothing; this plug acts only on activity results.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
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

        // The raw jsonParams string is used verbatim as the request message; unlike share and
        // invite it is not parsed.
        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setMessage(jsonParams)
                .build();
        mRequestDialog.show(gameRequestContent);
    }

    @Override
    public void share(String jsonParams, Callable<String> callback) {
        // Stored before parsing, so a bad payload still replaces the previous share listener
        // without calling it.
        mShareCallable = callback;
        SocialPlug.ShareBean shareBean = parseShareBean(jsonParams);
        if (shareBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        String shareType = shareBean.getType();
        SharePhotoContent.Builder shareSDKBuilder = null;
        ShareVideoContent.Builder builder = null;
        ShareContent content;

        // Each supported type first checks ShareDialog.canShow for its content class; if that
        // fails, a toast is shown and no callback fires.
        if ("link".equals(shareType)) {
            // 分享链接
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareBean.getLinkUrl()))
                        .build();
                mShareDialog.show(content);
            } else {
                // The resource text holds the placeholder "XXX", replaced here by "Facebook".
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
            }
        } else if ("photo".equals(shareType)) {
            // 分享图片，可为网络地址或本地文件路径
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo;

                String photoUri = shareBean.getPhotoUri();
                // A leading slash marks an absolute local path, decoded into a Bitmap; anything
                // else, such as an http URL, is passed as an image URL for Facebook to load.
                if (photoUri.startsWith("/")) {
                    // 本地文件
                    Bitmap shareBitmap = BitmapFactory.decodeFile(photoUri);
                    photo = new SharePhoto.Builder()
                            .setBitmap(shareBitmap)
                            .build();
                } else {
                    Uri imageUri = Uri.parse(shareBean.getPhotoUri());
                    photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();
                }

                shareSDKBuilder = new SharePhotoContent.Builder()
                        .addPhoto(photo);

                content = shareSDKBuilder.build();
                mShareDialog.show(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
            }
        } else if ("video".equals(shareType)) {
            // 分享视频
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                // The parsed URI is set as the video's local URL; unlike photos, there is no
                // separate branch for web addresses.
                Uri videoUri = Uri.parse(shareBean.getVideoUri());
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoUri)
                        .build();
                builder = new ShareVideoContent.Builder()
                        .setVideo(video);

                content = builder.build();
                mShareDialog.show(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
            }
        } else if ("medium".equals(shareType)) {
            // 暂不支持medium类型
        } else {
            // Unknown types get this invalid-way toast, while "medium" falls through silently; in
            // both cases no dialog opens and the Callable is never called.
            Toast.makeText(mActivity, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
        }
    }
}
