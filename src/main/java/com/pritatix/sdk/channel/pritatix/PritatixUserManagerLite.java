/*
 * Holds the SDK's account state in one lazily created singleton. A guest username and password are
 * cached in fields and mirrored in two DesUtil-encrypted copies: one in the files directory and
 * one through FileUtil's Pritatix file helpers. loadGuestUser reads whichever copy decrypts and
 * rewrites any copy that is missing or unreadable, while saveGuestUser writes both. saveNewUser
 * fills a shared in-memory login bean, stamps it with a check string that isUserLogin recomputes,
 * and stores an encrypted auto-login record in preferences, which getAutoLoginUser reads until
 * userLogout removes it. Saved-account history comes from DbUtil, with the guest name filtered
 * out.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PritatixUserManagerLite {
    private static final String CONFIG_FILE_NAME = "pritatix";     //偏好设置文件
    //-------------游客信息-------------
    private static final String GUEST_STORE_FILE = "pritatix.data";  //游客信息存储文件名称
    private static final String PRITATIX_FILE_NAME = "data-game.txt";
    /**
     * Per-game name for the second guest copy: with game "abc", "data-game.txt" becomes
     * "data-abc.txt".
     */
    private String mGuestStoreFile = PRITATIX_FILE_NAME.replace("game", SdkConfigManager.getInstanse().getGame());
    /**
     * Key for both guest copies, built from G_1, the device model and the serial, so a change in
     * model or serial gives a different key for decrypting previously written data.
     */
    private String mDeviceKey = BaseConstantUtil.G_1 + PhoneUtil.getDeviceMODEL() + PhoneUtil.getSerialno();
    private String mGuestName;
    private String mGuestPwd;

    private static final String PRIVACY_RECORD_FILE = "privacyPolicyData_20200728.txt";
    //-------------用户信息-------------
    private UserBean mUserBean;

    private static class SingletonHolder {
        private static final PritatixUserManagerLite instance = new PritatixUserManagerLite();
    }

    private PritatixUserManagerLite() {
        // Fills mGuestName and mGuestPwd from storage on the first getInstance call; with a null
        // activity no device info is gathered.
        loadGuestUser(null);
    }

    public static PritatixUserManagerLite getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 创建注册信息
     */
    public UserBean createRegisterInfo(Activity activity) {
        UserBean userBean = new UserBean();
        // getDeviceId can throw, for example without phone-state permission; the exception is
        // swallowed and the IMEI is left unset.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            userBean.setImei(tm.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        userBean.setPhoneModel(android.os.Build.MODEL); // 手机型号
        userBean.setOs("1");
        String serialno = PhoneUtil.getUniqueSerial(activity);
        userBean.setSerial(serialno);

        return userBean;
    }

    /**
     * 按用户名删除保存的账号
     */
    public void deleteByUsername(Activity activity, String username) {
        DbUtil.defaultDB().deleteByUsername(activity, username);
    }

    /**
     * 删除游客账号
     */
    public void deleteGuestUser() {
        // Removes both guest copies and clears the cache, so a later getGuestUserName reloads from
        // storage and returns whatever, if anything, is still readable.
        String filesDir = PritatixSDK.getEnv("FilesDir");
        FileUtil.deleteFile(filesDir, GUEST_STORE_FILE);
        FileUtil.deletePritatixFile(mGuestStoreFile);
        mGuestName = null;
        mGuestPwd = null;
    }

    public UserBean getAutoLoginUser(Activity activity) {
        // Reads the record written by saveNewUser; a missing or empty preference returns null
        // without decrypting.
        String autoUser = PreferencesUtil.getPreferences(activity, CONFIG_FILE_NAME, "AUTO_USER");
        if (!TextUtils.isEmpty(autoUser)) {
            try {
                autoUser = DesUtil.decrypt(autoUser, BaseConstantUtil.G_1);
                JSONObject jsonObject = new JSONObject(autoUser);
                UserBean userBean = new UserBean();
                userBean.setUsername(jsonObject.optString("username"));
                // saveNewUser never stores userpwd, so optString yields "" here; channelType
                // likewise falls back to 0 if absent.
                userBean.setUserpwd(jsonObject.optString("userpwd"));
                userBean.setTimestamp(jsonObject.optString("timestamp"));
                userBean.setToken(jsonObject.optString("token"));
                userBean.setSid(jsonObject.optString("sid"));
                userBean.setPrivacyEndDate(jsonObject.optString("privacyEndDate"));
                userBean.setNickName(jsonObject.optString("nickName"));
                userBean.setChannelType(jsonObject.optInt("channelType"));
                return userBean;
            } catch (Exception e) {
                // Any decrypt or JSON failure is treated as having no auto-login user.
                return null;
            }
        }
        return null;
    }

    /**
     * 获取游客用户名
     */
    public String getGuestUserName() {
        // Cached value wins; only an empty cache triggers a reload from the guest files.
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        }
        loadGuestUser(null);
        return mGuestName;
    }

    public UserBean getLoginUser() {
        // Returns the live shared bean, not a copy; it is null before the first saveNewUser and
        // after userLogout.
        return mUserBean;
    }

    public String getPassword(Activity activity, String username) {
        // Uses DesUtil's single-argument decrypt, unlike the keyed calls used for guest and
        // auto-login data.
        return DesUtil.decrypt(DbUtil.defaultDB().queryByUsername(activity, username).getUserpwd());
    }

    /**
     * 获取SD卡可以存储空间MB
     */
    public long getSDFreeSize() {
        long blockSize;
        long freeBlock;
        // Starts at 1 so that if the StatFs query throws, saveGuestUser's under-0.1 check does not
        // block saving.
        Long sdSize = 1l;
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = sf.getBlockSizeLong();
                freeBlock = sf.getFreeBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                freeBlock = sf.getFreeBlocks();
            }
            // Integer division gives whole megabytes: 524288 free bytes becomes 0, which
            // saveGuestUser treats as no space.
            sdSize = freeBlock * blockSize / 1024 / 1024;//获取sd卡可用存储空间(mb)
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdSize;
    }

    /**
     * 获取历史用户
     */
    public String[] getUserHistory(Activity activity) {
        List<UserBean> userBeanList = DbUtil.defaultDB().getSavedAccount(activity);
        // Returns null, not an empty array, when the database yields no list.
        String[] ids = null;
        if (userBeanList != null) {
            // The guest account is hidden from the history only when a guest name is already
            // cached.
            if (mGuestName != null) {
                for (int i = 0; i < userBeanList.size(); i++) {
                    UserBean userBean = userBeanList.get(i);
                    if (mGuestName.equals(userBean.getUsername())) {
                        userBeanList.remove(i);
                    }
                }
            }
            ids = new String[userBeanList.size()];
            for (int i = 0; i < userBeanList.size(); i++) {
                ids[i] = userBeanList.get(i).getUsername();
            }
        }
        return ids;
    }

    public List<String> getUserHistoryList(Activity activity) {
        // Same source as getUserHistory, but returns an empty list rather than null and filters
        // the guest name with a per-item check.
        List<UserBean> userBeanList = DbUtil.defaultDB().getSavedAccount(activity);
        List<String> accountList = new ArrayList<>();
        if (userBeanList != null) {
            for (int i = 0; i < userBeanList.size(); i++) {
                UserBean userBean = userBeanList.get(i);
                if (mGuestName == null || !mGuestName.equals(userBean.getUsername()))
                    accountList.add(userBean.getUsername());
            }
        }
        return accountList;
    }

    /**
     * 是否游客用户
     */
    public boolean isGuestUser(String username) {
        // Compares against getGuestUserName, which may reload from files; a null username throws
        // NullPointerException.
        if (username.equals(getGuestUserName())) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经登录
     */
    public boolean isUserLogin() {
        if (mUserBean != null) {
            if (!TextUtils.isEmpty(mUserBean.getUsername()) && !TextUtils.isEmpty(mUserBean.getSid())
                    && !TextUtils.isEmpty(mUserBean.getCheckStr())) {
                // Recomputes the check string from the current username and sid; it matches only
                // if neither changed since saveNewUser stamped it.
                String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(),
                        mUserBean.getSid(), BaseConstantUtil.G_1);
                if (mUserBean.getCheckStr().equals(checkStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载游客用户信息
     */
    public UserBean loadGuestUser(Activity activity) {
        String filesDir = PritatixSDK.getEnv("FilesDir");
        try {
            // 文件状态 0:未检查 1:有效 2:需要重新写入
            int localState = 0;
            int externalState = 0;
            String data = null;
            // Storage is read only when the cache is incomplete; otherwise both states stay 0 and
            // both copies are checked below.
            if (TextUtils.isEmpty(mGuestName) || TextUtils.isEmpty(mGuestPwd)) {
                data = FileUtil.loadData(filesDir, GUEST_STORE_FILE);
                // An empty file is not decrypted; json stays empty and the file-dir copy counts as
                // invalid.
                String json = TextUtils.isEmpty(data) ? data : DesUtil.decrypt(data, mDeviceKey);
                if (TextUtils.isEmpty(json)) {
                    FileUtil.deleteFile(filesDir, GUEST_STORE_FILE);
                    localState = 2;
                    // Fallback: the file-dir copy is unusable, so it is marked for rewrite and the
                    // second copy is tried.
                    data = FileUtil.loadPritatixData(mGuestStoreFile);
                    if (!TextUtils.isEmpty(data)) {
                        json = DesUtil.decrypt(data, mDeviceKey);
                        if (TextUtils.isEmpty(json)) {
                            FileUtil.deletePritatixFile(mGuestStoreFile);
                            // Dropping the unreadable ciphertext forces a fresh encryption from
                            // the fields before anything is rewritten.
                            data = null;
                            externalState = 2;
                        } else {
                            externalState = 1;
                        }
                    } else {
                        // Neither copy has content, so json stays empty and no guest is found
                        // unless the cache already held one.
                        json = data;
                    }
                } else {
                    localState = 1;
                }
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    mGuestName = jsonObject.optString("username");
                    mGuestPwd = jsonObject.optString("userpwd");
                }
            }
            if (!TextUtils.isEmpty(mGuestName) && !TextUtils.isEmpty(mGuestPwd)) {
                UserBean userBean = null;
                if (activity != null) {
                    // With an activity the bean also carries device details, ready for
                    // registration.
                    userBean = createRegisterInfo(activity);
                } else {
                    userBean = new UserBean();
                }
                userBean.setUsername(mGuestName);
                userBean.setUserpwd(mGuestPwd);
                userBean.setIsFast("1");
                // Reached when the file-dir copy was not examined above, for example because the
                // cache was already full.
                if (localState == 0) {
                    String tempData = FileUtil.loadData(filesDir, GUEST_STORE_FILE);
                    tempData = TextUtils.isEmpty(tempData) ? tempData : DesUtil.decrypt(tempData, mDeviceKey);
                    localState = TextUtils.isEmpty(tempData) ? 2 : 1;
                }
                if (externalState == 0) {
                    String tempData = FileUtil.loadPritatixData(mGuestStoreFile);
                    tempData = TextUtils.isEmpty(tempData) ? tempData : DesUtil.decrypt(tempData, mDeviceKey);
                    externalState = TextUtils.isEmpty(tempData) ? 2 : 1;
                }
                // Repairs only the bad copies. For example, if the file-dir copy is missing and
                // the second copy is valid, local is 2, external is 1, and the second copy's
                // ciphertext in data is written to the files directory.
                if (localState == 2 || externalState == 2) {
                    // data already holds valid ciphertext when one copy decrypted; otherwise it is
                    // rebuilt from the cached name and password.
                    if (TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("username", mGuestName);
                        jsonObject.put("userpwd", mGuestPwd);
                        data = DesUtil.encrypt(jsonObject.toString(), mDeviceKey);
                    }
                    if (localState == 2) {
                        FileUtil.saveData(data, filesDir, GUEST_STORE_FILE);
                    }
                    if (externalState == 2) {
                        FileUtil.savePritatixData(data, mGuestStoreFile);
                    }
                }
                return userBean;
            }
        } catch (Exception e) {
            // Errors are only logged; the method then returns null, as when no guest exists.
            Log.e(ConstantUtil.TAG, e.toString());
        }
        return null;
    }

    /**
     * 按用户名查询保存的账号
     */
    public UserBean loadUser(Activity activity, String username) {
        return DbUtil.defaultDB().queryByUsername(activity, username);
    }

    public void saveGuestUser(final Activity activity, UserBean userBean) {
        // The cache is updated before the space check, so the guest stays usable in memory for
        // this session even if nothing is written.
        mGuestName = userBean.getUsername();
        mGuestPwd = userBean.getUserpwd();
        // getSDFreeSize is whole megabytes, so this is true only when it returns 0 or less.
        if (getSDFreeSize() < 0.1) {
            // Toast must be shown on the UI thread, because this method may be called from
            // elsewhere.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, ResUtil.getString(activity, "lt_no_space_msg"), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userBean.getUsername());
            jsonObject.put("userpwd", userBean.getUserpwd());
            String data = DesUtil.encrypt(jsonObject.toString(), mDeviceKey);
            String filesDir = PritatixSDK.getEnv("FilesDir");
            FileUtil.saveData(data, filesDir, GUEST_STORE_FILE);
            // Both copies receive the same ciphertext, so either can later restore the other in
            // loadGuestUser.
            FileUtil.savePritatixData(data, mGuestStoreFile);
        } catch (Exception e) {
            Log.e(ConstantUtil.TAG, e.toString());
        }
    }

    /**
     * 保存用户信息
     */
    public void savePritatixUser(Activity activity, UserBean userBean) {
        // Database persistence for account history, separate from the auto-login preference that
        // saveNewUser writes.
        DbUtil.defaultDB().newUserLogin(activity, userBean);
    }

    public void saveNewUser(Activity activity, UserBean userBean) {
        // The singleton bean is reused, so fields not copied below (such as the password) keep
        // their earlier values.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setTimestamp(userBean.getTimestamp());
        mUserBean.setToken(userBean.getToken());
        mUserBean.setUsername(userBean.getUsername());
        mUserBean.setSid(userBean.getSid());
        mUserBean.setIsFast(userBean.getIsFast());
        mUserBean.setStatus(userBean.getStatus());
        mUserBean.setMessage(userBean.getMessage());
        mUserBean.setBind(userBean.getBind());
        mUserBean.setPrivacyEndDate(userBean.getPrivacyEndDate());
        mUserBean.setNickName(userBean.getNickName());
        mUserBean.setChannelType(userBean.getChannelType());

        // Stamped after username and sid are set; isUserLogin checks against this value.
        String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(),
                mUserBean.getSid(), BaseConstantUtil.G_1);
        mUserBean.setCheckStr(checkStr);
        // 保存登录信息,之后自动登录需要用到
        String autoUser = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userBean.getUsername());
            jsonObject.put("timestamp", userBean.getTimestamp());
            jsonObject.put("token", userBean.getToken());
            jsonObject.put("sid", userBean.getSid());
            String privacyEndDate = userBean.getPrivacyEndDate();
            // A null date is stored as "", so the key is still written and getAutoLoginUser reads
            // it back as "".
            jsonObject.put("privacyEndDate", privacyEndDate == null ? "" : privacyEndDate);
            jsonObject.put("nickName", userBean.getNickName());
            jsonObject.put("channelType", userBean.getChannelType());
            autoUser = DesUtil.encrypt(jsonObject.toString(), BaseConstantUtil.G_1);
        } catch (Exception e) {
        }
        // If building or encrypting fails, autoUser stays null and the previous preference value
        // is kept.
        if (!TextUtils.isEmpty(autoUser)) {
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, "AUTO_USER", autoUser);
        }
    }

    public void updateBindStatus(int channelType) {
        // The first binding sets both bind and channelType; for example, binding 2 then 5 gives
        // bind "2,5" with channelType still 2.
        if (TextUtils.isEmpty(mUserBean.getBind())) {
            mUserBean.setBind(String.valueOf(channelType));
            mUserBean.setChannelType(channelType);
        } else {
            mUserBean.setBind(mUserBean.getBind().concat("," + channelType));
        }
    }

    /**
     * 更新账号信息
     */
    public void updateUserAccount(Activity activity, UserBean userBean) {
        // Same path as saveNewUser, so the check string and the auto-login record are refreshed
        // too.
        saveNewUser(activity, userBean);
    }

    public void userLogout(Activity activity) {
        // Clears only the login state; guest files and database history are kept, and isUserLogin
        // returns false afterwards.
        PreferencesUtil.deletePreferences(activity, CONFIG_FILE_NAME, "AUTO_USER");
        mUserBean = null;
    }
}
