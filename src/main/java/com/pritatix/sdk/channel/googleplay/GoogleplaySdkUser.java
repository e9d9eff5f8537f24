/*
 * Connects the shared channel SDK base to Google Sign-In for login and to Google Play Billing,
 * through a BillingManager, for in-app payments. init sets the channel constants and server URLs,
 * builds the sign-in client and creates the billing manager, so it must run before any other call
 * here. Login starts the sign-in activity, and onActivityResult passes the result to
 * handleSignInResult, which either starts a bind check or sends the ID token to the server for
 * verification. Payment asks the base class to generate an order, and doChannelPay starts the Play
 * purchase flow with the order number as payload. The billing listener then signs each purchase,
 * notifies the server and consumes it. State shared across these steps is held in base-class
 * fields: mLoginUser, mAction and mIPritaTixCallback.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleplaySdkUser extends ChannelSdkBase {

  /**
   * Rebuilt by initBillingService both in init and on every changeContext, so it is always bound
   * to the activity that was current at that time.
   */
  private BillingManager billingManager;
  /**
   * Keeps the constructor's activity for SharedPreferences access; nothing in this class reassigns
   * it later.
   */
  private Context mCtx;

  public GoogleplaySdkUser(Activity activity, String channelName) {
    super(activity, channelName);
    mCtx = activity;
  }

  /**
   * Built in init and then connected in onStart and disconnected in onStop; doSdkLogin and
   * doSdkLogout also dereference it, so init has to come first.
   */
  private GoogleApiClient mGoogleApiClient;

  private static final String LOGIN_VERIFY_API = "googleplayLoginVerify";

  @Override
  public void init(final Callable<Boolean> callback) {
    // The channel type 1 set here is stamped on the login UserBean and on every bundle this class
    // builds.
    mResponseType = 1;
    mPayNotifyType = 1;
    mChannelType = 1;
    // A configured URL is used only when it is non-null; an empty configured value still falls
    // through to the default below.
    if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
      mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
    }
    if (TextUtils.isEmpty(mLoginVerifyUrl)) {
      mLoginVerifyUrl = "/login/phoneLoginVerify/googleplayVerifySession.do";
    }
    // An already-set notify URL is kept, and only an empty one gets the default path.
    if (TextUtils.isEmpty(mPayNotifyUrl)) {
      mPayNotifyUrl = "/pay/googleplayNotifyBack.do";
    }

    // Requesting an ID token with the client ID from resources makes the signed-in account carry
    // the token that handleSignInResult sends to the server as "token".
    String signInClientId = ResUtil.getString(mActivity, "google_sign_client_id");
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(signInClientId)
        .requestEmail()
        .build();
    mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
    initBillingService();
  }

  /**
   * Static, so setLoginType changes the fast-login flag for every instance at once.
   */
  static private boolean isFast = true;

  public static void setLoginType(boolean fastLogin) {
    isFast = fastLogin;
  }

  @Override
  public boolean isFastLogin() {
    return isFast;
  }

  /**
   * Must match the check in onActivityResult; results with any other request code go only to the
   * base class.
   */
  private static int RC_SIGN_IN = 2;

  @Override
  public void doSdkLogin(IPritaTixCallback callback) {
    if (callback != null)
      mIPritaTixCallback = callback;
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    // The waiting tip is shown after the sign-in activity starts and is dismissed in
    // onActivityResult once the result comes back.
    ProgressUtil.showTip(mActivity, ResUtil.getString(mActivity, "lt_wait_login_msg"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_SIGN_IN) {
      // Dismissed before the result is parsed, so the tip closes on failure and cancellation as
      // well.
      ProgressUtil.dismiss();
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  private void handleSignInResult(GoogleSignInResult result) {
    // A null or unsuccessful result reports login failure with code -1. A successful result with a
    // null account fires no callback at all.
    if (result != null && result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();
      if (acct != null) {
        String cid = acct.getId();
        String token = acct.getIdToken();
        // mLoginUser is filled in before either branch, so the bind path has the user even though
        // the server has not verified it.
        mLoginUser = new UserBean();
        mLoginUser.setCid(cid);
        mLoginUser.setToken(token);
        mLoginUser.setChannelType(mChannelType);
        mLoginUser.setNickName(acct.getDisplayName());
        // The bind path skips token verification and instead posts message 10 carrying the cid and
        // channel type to the base handler.
        if (mAction == BIND_ACTION) {
          Message msg = obtainMessage();
          Bundle bundle = new Bundle();
          bundle.putString("action", "checkBind");
          bundle.putString("cid", cid);
          bundle.putInt("channelType", mChannelType);
          msg.what = 10;
          msg.setData(bundle);
          msg.sendToTarget();
        } else {
          // The login path adds the ID token and area to the base verify parameters; the anonymous
          // callback turns the server response into the bundle.
          Map<String, Object> params = getVerifyParams();
          params.put("token", token);
          params.put("area", PhoneUtil.mArea);
          loginVerify(loginFormat(params), new IChannelLoginData() {
            @Override
            public Bundle onLoginVerify(Map<String, String> data) {
              Bundle bundle = new Bundle();
              bundle.putString("username", data.get("username"));
              // A non-empty "cookie" from the server overwrites "token" in the response map before
              // the bundle is built.
              if (!TextUtils.isEmpty(data.get("cookie"))) {
                data.put("token", data.get("cookie"));
              }
              bundle.putString("sid", data.get("sid"));
              bundle.putString("bind", data.get("bind"));
              bundle.putInt("channelType", mChannelType);
              return bundle;
            }
          });
        }
      }
    } else {
      loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
    }
  }

  @Override
  public void doSdkSwitchAccount(IPritaTixCallback callback) {
    // doSdkLogout finishes asynchronously, so the sign-in activity here is started before the
    // sign-out result arrives.
    doSdkLogout(callback);
    mAction = LOGIN_ACTION;
    doSdkLogin(callback);
  }

  @Override
  public void doSdkBindAccount(IPritaTixCallback callback) {
    // Setting BIND_ACTION before login is what routes handleSignInResult to the bind-check message
    // instead of verification.
    doSdkLogout(callback);
    mAction = BIND_ACTION;
    doSdkLogin(callback);
  }

  @Override
  public void onStart() {
    super.onStart();
    mGoogleApiClient.connect();
  }

  @Override
  public void onStop() {
    super.onStop();
    if (mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }
  }

  @Override
  public void doSdkLogout(IPritaTixCallback callback) {
    if (callback != null)
      mIPritaTixCallback = callback;
    // The listener removes itself in both callbacks, so each logout call reacts to one connection
    // event only.
    mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
      @Override
      public void onConnected(Bundle bundle) {

        mGoogleApiClient.unregisterConnectionCallbacks(this);
        if (mGoogleApiClient.isConnected()) {
          Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
              // The login user is cleared only after sign-out reports back, which is asynchronous;
              // the client is disconnected only then, as disconnecting cancels the pending sign-out.
              mLoginUser = null;
              mGoogleApiClient.disconnect();
            }
          });
        }
      }

      @Override
      public void onConnectionSuspended(int i) {
        // If the connection is suspended, the listener is removed without signing out, and
        // mLoginUser stays set.
        mGoogleApiClient.unregisterConnectionCallbacks(this);
      }
    });
    mGoogleApiClient.connect();
  }

  /**
   * 游戏登录通过之后，要主动检测google play内购商品是否购买未兑付
   */
  @Override
  public void onLoginSuccess(Bundle data) {
    //检测未完成订单
    billingManager.checkOutAppPurchase();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (billingManager != null) {
      billingManager.onDestroy();
    }
  }

  @Override
  public void changeContext(Activity activity) {
    super.changeContext(activity);
    // Rebuilds the billing manager so purchase flows use the new activity.
    initBillingService();
  }

  private void initBillingService() {
    //初始化内购
    billingManager = new BillingManager(mActivity, new BillingManager.BillingUpdatesListener() {


      /**
       * Call when the purchase updates
       *
       * @param result           The result of the purchase
       * @param purchases        The purchases
       * @param developerPayload 订单号
       */
      @Override
      public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases, final String developerPayload) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "pay success. developerPayload=" + developerPayload);
        // A result code other than OK skips purchase handling and is reported as a payment failure
        // in the else branch.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          BaseUtil.logErrorMsg(ConstantUtil.TAG, "============onPurchasesUpdated: " + result.getResponseCode());
          try {

            // An OK result with no purchase list falls back to checking for outstanding purchases.
            if (purchases == null) {
              billingManager.checkOutAppPurchase();
            } else {
              for (Purchase purchase : purchases) {

                // A reward purchase is saved and passed to the game. Returning true leaves the
                // whole callback, so any later purchases in the list are neither notified nor
                // consumed here.
                if (onPurchasesOutApp(purchase)) return;

                //校验签名
                String sign = purchase.getSignature();
                String purchaseData = purchase.getOriginalJson();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                  // Token is the lowercase MD5 of order number, signature and a fixed constant,
                  // tying this order to this signature.
                  String token = MD5Util.getMD5(developerPayload + sign + BaseConstantUtil.G_1).toLowerCase();
                  // The signature is URL-encoded so that characters such as +, / and = survive as
                  // a form value. purchaseData is inserted raw in both strings below.
                  String encodedSign = URLEncoder.encode(sign, "UTF-8");

                  // purchaseData is already JSON, so it is embedded unquoted; only the signature
                  // is written as a JSON string.
                  String encode = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseData, encodedSign);
                  String notifyParams = "data=" + purchaseData + "&sign=" + encodedSign + "&developerPayload=" + developerPayload + "&token=" + token;

                  payNotify2Server(notifyParams, encode, 5, null);
                } else {
                  payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":" + purchase.getPurchaseState());
                }
                // Each purchase in the loop is consumed, whether or not it is in the PURCHASED
                // state.
                billingManager.consumeAsync(purchase.getPurchaseToken());
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            // An exception stops the loop, so the purchase that threw and any later ones are not
            // consumed here.
            payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":" + e.getMessage());
          }
        } else {

          String msg = ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":" + result.getResponseCode();

          int responseCode = result.getResponseCode();

          // An already-owned item triggers consumption of all in-app purchases, but this attempt
          // is still reported as a failure.
          if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {//已拥有商品，尝试消耗商品
            billingManager.consumeAllPurchases("inapp");
          }

          Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
          payFailNotify(msg);
        }
      }

      /**
       * 积分商品是否存在
       */
      @Override
      public boolean onPurchasesOutApp(Purchase purchase) {
        if (purchase != null) {
          try {
            String originalJson = purchase.getOriginalJson();
            Gson gson = new Gson();
            Map dataMap = gson.fromJson(originalJson, Map.class);
            if (dataMap != null && dataMap.size() > 0) {
              String productId = (String) dataMap.get("productId");
              // A product ID without a dot is never a reward item.
              if (!productId.contains(".")) return false;
              // The key is the suffix starting at the last dot. Example: "com.game.gem.rew" gives
              // ".rew", so reward is 1; "abc." gives ".", whose length is 1, so the method returns
              // false.
              String key = productId.substring(productId.lastIndexOf("."));
              if (key == null || key.length() < 2) {
                return false;
              }
              int reward = key.equals(".rew") ? 1 : 0;
              if (reward == 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "=========================>>>检测到有积分商品： " + purchase.getOriginalJson());
                // The whole Purchase is stored as JSON under "google_outapp_order_" plus the
                // product ID; outAppPayNotify2Server reads entries with that same prefix.
                SharedPreferencesUtil.put(mCtx, "google_outapp_order_" + productId, gson.toJson(purchase));
                outAppPayNotifyGame(productId);
                return true;
              }
            }
          } catch (Exception e) {
            // A parse error is swallowed, and the purchase is then handled as a normal one.
            e.printStackTrace();
          }
        }
        return false;
      }

      @Override
      public void onBillingClientSetupFinished() {

      }

      @Override
      public void onConsumeFinished(String token, int result) {

      }
    });
  }

  @Override
  public void doSdkPay(final String json, IPritaTixCallback callback) {
    mIPritaTixCallback = callback;
    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用sdk的pay接口");
    final Map data = getPayForeignParams(json);
    // When no pay parameters can be built, failure is reported and no order is requested.
    if (data == null) {
      payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
      return;
    }
    // String.valueOf turns a missing entry into the text "null" rather than a null value.
    final String productId = String.valueOf(data.get("productId"));
    final String userId = String.valueOf(data.get("sid"));
    generateOrder(payFormat(data), new IChannelPayData() {
      @Override
      public Bundle onGenerateOrder(Map<String, String> orderData) {
        String status = orderData.get("status");
        //兼容不为空判断报错。
        if (!PreCheck.isAnyBlank(status) && status.equals("10003")) {
          OverseaShowTipDialogManager.getInstanse().showBanRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
              PritatixSDK.getInstance().helper("1", "", "", null);
              return false;
            }
            @Override
            public boolean right() {
              return false;
            }
          });
          return null;
        } else {
          Bundle bundle = new Bundle();
          bundle.putString("productId", productId);
          bundle.putString("userId", userId);
          bundle.putString("isOutAppPay", (String) data.get("isOutAppPay"));
          return bundle;
        }
      }
    });
  }

  /**
   * This overload has neither the ban-status check nor the isOutAppPay entry.
   */
  @Override
  public void doSdkPay(final Map data) {
    final String productId = String.valueOf(data.get("productId"));
    final String userId = String.valueOf(data.get("sid"));
    generateOrder(payFormat(data), new IChannelPayData() {
      @Override
      public Bundle onGenerateOrder(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("userId", userId);
        return bundle;
      }
    });
  }

  /**
   * 渠道支付额外参数
   */
  @Override
  public void doChannelPay(Bundle bundle) {
    try {
      // pritatixNo is passed to the purchase flow as the payload argument.
      String developerPayload = bundle.getString("pritatixNo");
      String productId = bundle.getString("productId");
      String userId = bundle.getString("userId");

      // Any exception here, including one caused by a missing bundle value, shows a toast and
      // reports payment failure.
      billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.INAPP, userId, developerPayload);
    } catch (Exception e) {
      Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_pay_error_msg") + "-" + e.getMessage(), Toast.LENGTH_SHORT).show();
      payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
      e.printStackTrace();
    }
  }

  @Override
  public void doSdkQuit(IPritaTixCallback callback) {
    mIPritaTixCallback = callback;
    // Quit is handed to the base handler as message 8.
    Message msg = obtainMessage();
    msg.what = 8;
    msg.sendToTarget();
  }

  @Override
  public void outAppPayNotify2Server(String key, String orderId) {
    try {
      Gson gson = new Gson();
      // With no stored entry the empty default makes Gson return null; the dereference below then
      // throws, and the catch reports payment failure.
      String data = (String) SharedPreferencesUtil.get(mCtx, "google_outapp_order_" + key, "");
      Purchase purchase = gson.fromJson(data, Purchase.class);
      String sign = purchase.getSignature();
      String purchaseData = purchase.getOriginalJson();
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        // Built the same way as in onPurchasesUpdated, except that the server order ID takes the
        // place of the purchase payload.
        String token = MD5Util.getMD5(orderId + sign + BaseConstantUtil.G_1).toLowerCase();
        String encodedSign = URLEncoder.encode(sign, "UTF-8");

        String encode = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseData, encodedSign);
        String result = "data=" + purchaseData + "&sign=" + encodedSign + "&developerPayload=" + orderId + "&token=" + token;

        payNotify2Server(result, encode, 5, null);
      } else {
        payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":" + purchase.getPurchaseState());
      }
      billingManager.consumeAsync(purchase.getPurchaseToken());
    } catch (Exception e) {
      e.printStackTrace();
      payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":" + e.getMessage());
    }
  }

  @Override
  public void getChannelExtInfo(String productInfo, final Callable<String> callback) {
    try {
      // Expects input shaped like {"productInfo":["id1","id2"]}; optString converts each element
      // to a string.
      JSONObject jsonObject = new JSONObject(productInfo);
      JSONArray productInfoArray = jsonObject.getJSONArray("productInfo");
      List<String> skuList = new ArrayList<>();
      for (int i = 0; i < productInfoArray.length(); i++) {
        skuList.add(productInfoArray.optString(i));
      }
      billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
          // Any result code other than OK answers "fail", and no details are returned.
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (callback != null) {
              callback.call("fail");
            }
            return;
          }

          // Joins each SKU's original JSON with commas and then drops the trailing comma. Two SKUs
          // a and b give {"productInfo":[a,b]}; an empty list leaves "[" unchanged and gives "[]".
          StringBuilder sb = new StringBuilder("[");
          for (SkuDetails skuDetails : skuDetailsList) {
            sb.append(skuDetails.getOriginalJson());
            sb.append(",");
          }
          if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
          }
          sb.append("]");
          String jsonResult = String.format("{\"%s\":%s}", "productInfo", sb.toString());
          if (callback != null) {
            callback.call(jsonResult);
          }
        }
      });


    } catch (Exception e) {
      // JSON parse errors answer "fail" without starting a query.
      e.printStackTrace();
      if (callback != null) {
        callback.call("fail");
      }
    }
  }
}
