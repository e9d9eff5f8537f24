/*
 * Connects the AIHelp customer-support library to the SDK's plugin system. init reads keys from
 * the "aihelp" plug config, starts AIHelpSupport, loads game names and picks a platform label. It
 * also registers for login events. onLogin and onLogout maintain a display user name and id that
 * start() sends to AIHelp before opening all FAQ sections with a bot conversation entry.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

public class Aihelp extends ToolPlug implements IOnLoginListener {
    /**
     * Both start empty; a blank mUserName is what start() treats as not logged in.
     */
    private String mUserId = "";
    private String mUserName = "";
    private String mGameName;
    private String mGame;
    private String mPlatformName;

    /**
     * Suffixes appended to the display name: GUEST for a guest login, NO_LOGIN when no one is
     * logged in.
     */
    private static final String GUEST = "-游客";
    private static final String NO_LOGIN = "-guest";

    // 设置用户信息
    private void setUserInfo(String userInfo) {
        // Builds the name as platform-game, then the GUEST suffix if isGuest is "1", then "-" and
        // the user id. For example, platform "P", game "G", userId "42" and a guest flag give
        // "P-G" + GUEST + "-42". mPlatformName and mGameName come from init, so they are only
        // filled if init has already run.
        try {
            JSONObject userJson = new JSONObject(userInfo);
            mUserId = userJson.getString("userId");
            mUserName = mPlatformName + "-" + mGameName;
            if ("1".equals(userJson.getString("isGuest")) ) {
                mUserName = mUserName + GUEST;
            }
            mUserName = mUserName + "-" + mUserId;
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据解析失败");
        }
    }

    @Override
    public void init(Context context) {
        Map<String, Object> inAihelp = SdkConfigManager.getInstanse().getPlugConfig("aihelp");

        // 获取配置appKey
        String appKey = String.valueOf(inAihelp.get("appKey"));
        // 获取配置appId、domain
        String appId = String.valueOf(inAihelp.get("appId"));
        String domain = String.valueOf(inAihelp.get("domain")) ;
        // 客服初始化
        try {
            // The cast is inside the try, so a non-Activity context is caught and logged, and the
            // rest of init still runs.
            AIHelpSupport.init((Activity) context, appKey, domain, appId);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AIHelp elva Initialization Done!");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        PlugManager.getInstance().registerLoginListener(this);
        // 根据平台和渠道号确定平台名称
        mPlatformName = ResUtil.getString(context, "jys".equals(SdkConfigManager.getInstanse().getPlatform()) ?
                "lt_platform_jys": "310001".equals(SdkConfigManager.getInstanse().getChannelNo()) ?
                "lt_platform_ltoversea" : "lt_platform_pritatix");
    }

    @Override
    public void onLogin(String userInfo) {
        setUserInfo(userInfo);
    }

    @Override
    public void onLogout(String msg) {
        // Clearing the name makes the next start() fall back to the not-logged-in default.
        mUserName = "";
        mUserId = "";
    }


    @Override
    public void start(Context context, Callable callable, String showWebPage) {
        FaqConfig.Builder builder = new FaqConfig.Builder();
        // 设置对话入口的显示时机
        builder.setShowConversationMoment(ShowConversationMoment.ALWAYS);

        ConversationConfig.Builder converBuilder = new ConversationConfig.Builder();
        converBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
        converBuilder.setStoryNode("帳號問題");
        builder.setConversationConfig(converBuilder.build());

        // 未登录时使用默认用户名
        if (PreCheck.isAnyBlank(mUserName)) {
            // The default is written into the field, so it stays in use until the next login
            // replaces it; mUserId stays empty meanwhile.
            mUserName = mPlatformName + "-" + mGameName + NO_LOGIN;
        }

        AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                .setUserId(mUserId)
                .setUserName(mUserName)
                .build());

        // 显示全部FAQ分类
        AIHelpSupport.showAllFAQSections(builder.build());
    }
}
