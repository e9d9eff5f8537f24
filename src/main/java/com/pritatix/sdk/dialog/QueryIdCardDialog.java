/*
 * Shows a real-name and ID card form in a scaled dialog, checks the input, posts it with an MD5
 * signature and reports the outcome to the caller as a JSON string. showIdCardDialog stores the
 * callback and adds the dialog fragment, whose view listener calls initViewAction to wire the
 * submit and close buttons. Submit leads to doQuery, which closes the dialog once a reply arrives
 * and maps it to status "1" with birthday and age, or to status "0" with a message. Closing the
 * form also reports status "0".
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryIdCardDialog {
    //AES加密的请求接口地址
    private static final String QUERY_IDCARD_URL = "Tw+IUb/kXHe0UOUPhQ2YuxGJSqKomu4h2ug0/P3v4CLTK8h+LTJcmDiesh7GqNGr8oM9uiD+xJiyisuA9s6qSw==";
    //签名的key
    public static final String KEY = "YOUR_SIGN_KEY";
    private Activity mActivity;
    private Callable mCallable;
    private EditText real_name;
    private EditText id_card;
    private CustomScaleDialog mDialog;
    /**
     * Read once from properties; initViewAction picks the title logo by whether this value is
     * numeric.
     */
    private String mGame;


    public QueryIdCardDialog(Activity activity) {
        this.mActivity = activity;
        this.mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

    }

    /**
     * 请求查询身份证信息
     */
    private void doQuery(String realName, String idCard) {
        Map<String, String> params = new HashMap<>();
        params.put("realName", realName);
        params.put("idCard", idCard);
        //获取系统时间
        String date = DateUtil.getDateStrCompact(new Date());
        //签名格式md5(身份证号码+姓名+时间+key),32位小写
        String sign = MD5Util.getMd5(idCard + realName + date + KEY).toLowerCase();
        params.put("sign", sign);

        // The body is sent as form fields in the order idCard, realName, sign.
        String data = "idCard=" + idCard + "&realName=" + realName + "&sign=" + sign;
        // The progress tip stays up until the response callback dismisses it.
        ProgressUtil.showTip(mActivity, "");
        HttpUtils.asyncPost(AesUtil.decrypt(QUERY_IDCARD_URL), data, new Callable() {
            public void handleResult(String result) {
                // Both the progress tip and the form close on any reply, including an empty one,
                // before the result is interpreted.
                ProgressUtil.dismiss();
                dismiss();

                String value;
                String key;
                Map<String, String> callbackMap = new HashMap<>();
                // An empty reply yields status 0 with a server-error message, or no callback at
                // all when none was given.
                if (TextUtils.isEmpty(result)) {
                    if (mCallable == null) {
                        return;
                    }
                    callbackMap.put("status", "0");
                    callbackMap.put("message", "服务器异常，请重试~");
                    mCallable.call(JsonUtil.getInstance().toJson(callbackMap));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's "0" means success and is reported as status "1"; its data field
                    // is a string holding JSON that is parsed a second time. For example, status
                    // "0" with data containing birthday and age gives status 1 plus those two
                    // fields.
                    if ("0".equalsIgnoreCase(jsonObject.getString("status"))) {
                        jsonObject = new JSONObject(jsonObject.getString("data"));
                        callbackMap.put("status", "1");
                        key = "birthday";
                        value = jsonObject.getString("birthday");
                        callbackMap.put(key, value);
                        // age is only staged in key and value here; the shared put after the
                        // branch stores it, just as it stores the failure message.
                        key = "age";
                        value = jsonObject.getString("age");
                    } else {
                        value = jsonObject.getString("message");
                        callbackMap.put("status", "0");
                        key = "message";
                    }
                    callbackMap.put(key, value);
                    if (mCallable != null) {
                        mCallable.call(JsonUtil.getInstance().toJson(callbackMap));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackMap.put("status", "0");
                    callbackMap.put("message", e.getMessage());
                    if (mCallable == null) {
                        return;
                    }
                    mCallable.call(JsonUtil.getInstance().toJson(callbackMap));
                }
            }

            @Override
            public void call(Object callbackMsg) {
                // The HTTP layer delivers the response through call; it is cast to String and
                // handled above.
                handleResult((String) callbackMsg);
            }
        });
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    public void initViewAction(View view, int screenOrientation) {
        real_name = view.findViewById(ResUtil.getResId(mActivity, "id", "real_name_content"));
        id_card = view.findViewById(ResUtil.getResId(mActivity, "id", "id_card_content"));
        Button btnSubmit = view.findViewById(ResUtil.getResId(mActivity, "id", "btn_submit"));
        ImageView img_close = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_dialog_close"));
        ImageView title_img = view.findViewById(ResUtil.getResId(mActivity, "id", "title_img"));
        // A failed logo lookup is printed and ignored, so the form still gets its button
        // listeners.
        try {
            if (PreCheck.isNum(mGame)) {
                title_img.setImageResource(ResUtil.getMipmapId(mActivity, "logo_mini"));
            } else {
                title_img.setImageResource(ResUtil.getMipmapId(mActivity, "lt_ic_ltlogo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = real_name.getText().toString().trim();
                String idCard = id_card.getText().toString().trim();
                // The name must be non-blank and the ID number must pass PreCheck.isIdCard before
                // any request; each failure shows a toast and leaves the form open.
                if (PreCheck.isAnyBlank(realName)) {
                    Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else if (!PreCheck.isIdCard(idCard)) {
                    Toast.makeText(mActivity, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                } else {
                    doQuery(realName, idCard);
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reports status 0 before dismissing, but only when a callback exists.
                if (mCallable != null) {
                    Map<String, String> callbackMap = new HashMap<>();
                    callbackMap.put("status", "0");
                    callbackMap.put("message", "取消操作");
                    mCallable.call(JsonUtil.getInstance().toJson(callbackMap));
                }
                dismiss();
            }
        });
    }

    public void showIdCardDialog(Callable callable) {
        // A dialog left from an earlier call on this instance is dismissed before the new one
        // replaces it.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        this.mCallable = callable;

        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setContentView("lt_query_idcard_dialog", true);
        mDialog.setCancelable(false);

        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                initViewAction(view, screenOrientation);
            }
        });

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mDialog, "queryIdCardDialog");
        // State loss is allowed so the fragment can still be added after the activity has saved
        // its state.
        ft.commitAllowingStateLoss();
    }
}
