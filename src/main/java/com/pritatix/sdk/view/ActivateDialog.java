/*
 * Shows a dialog where the user types an activation code, sends it with the current user's
 * identity to the server, and on success saves that user for automatic login and runs login again.
 * showActivatePage builds a CustomScaleDialog whose view callback wires the submit and close
 * buttons in initActivatePageViewAction. Submit calls doSdkActivate, which builds a request bean
 * and runs ActivateTask in the background. The task's result handler runs on the UI thread, shows
 * a toast, and reports an event for official channels. The close handler reads mUserBean directly,
 * so it relies on setUserBean or an earlier submit having set it.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivateDialog
{
    /**
     * 配置文件名称
     */
    private static final String   CONFIG_FILE_NAME =  "pritatix";
    /**
     *  默认用户
     */
    private static final String   AUTO_LOGIN_USER = "defaultUser" ;
    
    /**
     * The field is static, so one task reference is shared by all instances; each submit replaces
     * it with a new task.
     */
    private static ActivateTask   activateTask ;
    /**
     * This is the user being activated. handleResult writes the timestamp and token into this same
     * object before saving it.
     */
    private UserBean    mUserBean;
    private  String     sid ;
    private Activity       mActivity;
    private CustomScaleDialog mDialog;
    private IPritaTixCallback   mCallback;
    /**
     * Read once in the constructor; it decides whether handleResult reports an event.
     */
    private String             mChannelNo ;

    public ActivateDialog(Activity activity, IPritaTixCallback callback)
    {
        mActivity = activity;
        mCallback = callback;
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        //备用接口
        String activateApi = SdkConfigManager.getInstanse().getUrlApi("activate");
        // The default path is registered only when the config has none, so a configured path wins.
        // doSdkActivate appends this path to the kernel URL.
        if(activateApi == null)
        {
            SdkConfigManager.getInstanse().setUrlApi("activate","/terrace/game_service/activateGame.do");
        }
    }
    
    /**
     * 保存自动登录用户
     * @param activity 上下文
     * @param user 用户
     */
    private void saveLoginUser(Activity activity, UserBean user)
    {
        // Fields are put into JSON and the JSON is encrypted with DesUtil. If anything throws,
        // userJson stays null and nothing is written, so the previously saved user remains.
        String userJson = null;
        try 
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("username", user.getUsername());
            jsonObj.put("userpwd", user.getUserpwd());
            jsonObj.put("timestamp", user.getTimestamp());
            jsonObj.put("token", user.getToken());
            jsonObj.put("sid", user.getSid());
            userJson = DesUtil.encrypt(jsonObj.toString());
        }
        catch (Exception e)
        {
        }
        if (!TextUtils.isEmpty(userJson))
        {
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER, userJson);
        }
    }
    
    /**
     * 限制输入空格
     * @param editText 输入框
     */
    private void setEditTextInputSpace(EditText editText)
    {
        // If the inserted chunk contains spaces or newlines, the filter returns it stripped;
        // returning null accepts the input unchanged. Example: pasting "ab c\n" inserts "abc".
        // setFilters replaces any filters the field already had.
        InputFilter inputFilter = new InputFilter()
            {
                @Override
                public CharSequence filter(CharSequence source, int start,
                        int end, Spanned dest, int dstart, int dend)
                {
                    String text = source.subSequence(start, end).toString();
                    if (text.contains(" ") || text.contains("\n"))
                    {
                        return text.replace(" ", "").replace("\n", "");
                    }
                    return null;
                }
        
            };
            editText.setFilters(new InputFilter[] { inputFilter });
    }
    
    /**
     * 隐藏界面
     */
    public void dismiss()
    {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
        // activity's state is saved.
        if(mDialog != null)
            mDialog.dismissAllowingStateLoss();
    }

    public void doSdkActivate(String activate)
    {
        if(mUserBean == null)
            mUserBean = new UserBean();
        // Falls back to the user id when sid is empty; the chosen value goes into both the cookie
        // and the request's sid.
        sid = mUserBean.getSid();
        if (StringUtil.isEmpty(sid))
        {
            sid = mUserBean.getUserId();
        }
        String cookie = CookieUtil.encryptMobileCookie(sid,
                BaseConstantUtil.G_1);
        
        // A separate bean carries only the request fields; requestActivation posts its toString()
        // as the JSON body.
        UserBean userbean = new UserBean();
        userbean.setCookie(cookie);
        userbean.setKey(activate);
        userbean.setUsername(mUserBean.getUsername());
        userbean.setSid(sid);
        userbean.setGame(mUserBean.getGame());
        userbean.setChannelNo(mUserBean.getChannelNo());
        String kernelUrl = SdkConfigManager.getInstanse().getKernelUrl();
        // Example: kernel URL plus the default path gives the full address ending in
        // "/terrace/game_service/activateGame.do".
        userbean.setUrl(kernelUrl + SdkConfigManager.getInstanse().getUrlApi("activate"));
        activateTask = new ActivateTask();
        activateTask.execute(userbean);

    } 
    
    /**
    * 先初始化激活的各种操作
    * @param contentView
    * @param screenOrientation
    */
    public void initActivatePageViewAction(View contentView , int screenOrientation)
    {
        int activateEditId = ResUtil.getResId(mActivity, "id", ResId.id.lt_activate_edit);
        int submitId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_submit);
        int closeId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_close);
        final EditText editText = contentView.findViewById(activateEditId);
        setEditTextInputSpace(editText);
        TextView submitTextView = contentView.findViewById(submitId);
        ImageView closeImageView = contentView.findViewById(closeId);
        
        submitTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {          
            @Override
            public void onClick(View v)
            {
                String activate = editText.getText().toString();
                // Empty input shows a toast and sends no request.
                if(StringUtil.isEmpty(activate))
                {
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_input_activate_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                doSdkActivate(activate);
            }
        }));
           
        closeImageView.setOnClickListener(new ClickProxy(new View.OnClickListener() {    
            @Override
            public void onClick(View v)
            {
                if (mDialog != null)
                {
                	mDialog.dismissAllowingStateLoss();
                }
                // The dialog is dismissed, then the bean is marked with status "2" and passed
                // serialized to loginNotify.
                mUserBean.setStatus("2");
                PritatixSDK.getInstance().loginNotify(mUserBean.objToStr());

            }
        }));
           
    }

    /**
     * @param userBean the userBean to set
     */
    public void setUserBean(UserBean userBean)
    {
        this.mUserBean = userBean;
    }

    

    /**
     * 显示激活码输入(供外部调用显示激活界面使用)
     */
    public void showActivatePage()
    {
    	// Dismissing the earlier dialog keeps only one activation dialog on screen.
    	if (mDialog != null)
    	{
    		mDialog.dismissAllowingStateLoss();
    	}
    	mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
    	mDialog.setLayoutRatio(-1.0f, -1.0f, -1.0f, -1.0f);
    	mDialog.setContentView(ResId.layout.lt_activate_dialog, false);
    	mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener()
		{
			@Override
			public void setViewAction(View contentView, int screenOrientation)
			{
				initActivatePageViewAction(contentView, screenOrientation);
			}
		});
    	// Not cancelable, so back or outside taps leave it open; it closes through the close
    	// button or a successful activation.
    	mDialog.setCancelable(false);
    	FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();    	
    	transaction.add(mDialog, "activateDialog");
    	// The dialog is added as a fragment, and commitAllowingStateLoss lets this run even after
    	// the activity has saved its state.
    	transaction.commitAllowingStateLoss();
    }
    
    /**
     * 激活异步任务
     *
     */
    private class ActivateTask extends AsyncTask<UserBean, Void, HttpReturnBean>
    {    
        @Override
        protected HttpReturnBean doInBackground(UserBean... users)
        {  
            // Runs off the UI thread; only the first bean passed to execute is used.
            return requestActivation(users);
        }
        
        @Override
        protected void onPostExecute(HttpReturnBean result)
        {
            // onPostExecute runs on the UI thread, so the toasts and dialog calls in handleResult
            // are allowed.
            handleResult(result);
        }
        
        /**
         * 发送激活请求
         * @param users
         * @return
         */
        protected HttpReturnBean requestActivation(UserBean... users)
        {
            return   HttpUtils.httpPostJson(HttpReturnBean.class, users[0].getUrl(),
                    users[0].toString());
        }
      
        /**
         * 处理激活请求结果
         * @param result
         */
        protected void handleResult(HttpReturnBean result)
        {
            // A null result is treated as a network failure, and no event is reported for it.
            if (result == null)
            {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> eventReportDataMap = new HashMap<String, Object>();
            if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus()))
            {
                // On success the timestamp is set in milliseconds and the token is taken from the
                // response cookie. The user is saved, then login runs again with the same callback
                // before the dialog is dismissed.
                mUserBean.setTimestamp(String.valueOf(new Date().getTime()));
                mUserBean.setToken(result.getCookie());
                saveLoginUser(mActivity, mUserBean);
                Toast.makeText(mActivity,"\u6fc0\u6d3b\u6210\u529f", Toast.LENGTH_SHORT).show();
                PritatixSDK.getInstance().login(mCallback);
                dismiss();               
                eventReportDataMap.put("if_sucess", true);

            }
            else
            {
            	// On failure the server message is shown and also recorded as false_reason.
            	Toast.makeText(mActivity,result.getMessage(), Toast.LENGTH_SHORT).show();
            	eventReportDataMap.put("if_sucess", false);
            	eventReportDataMap.put("false_reason", result.getMessage());
            }
            // The event map is serialized with Gson only for official channels.
            if(BaseUtil.isOfficial(mChannelNo))
            {
				PlugManager.getInstance().eventReport("ShushuLog", "token_activate",
						new Gson().toJson(eventReportDataMap));
            }
        }
    } 
}
