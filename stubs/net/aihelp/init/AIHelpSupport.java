/* Stand-in for AIHelp's AIHelpSupport (net.aihelp.init): init, updateUserInfo, showAllFAQSections. There is
   no AIHelp server here: each call is logged and kept in `recorded`, and the FAQ screen is a plain dialog on
   the activity given to init, naming the user and the chat settings. Calls before init are ignored. */
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";
    /** What the SDK was given, one line a call, oldest first. */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    private static Activity sActivity;
    private static UserConfig sUser;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        sActivity = activity;
        record("init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
    }

    public static void updateUserInfo(UserConfig userConfig) {
        sUser = userConfig;
        record("updateUserInfo " + userConfig);
    }

    public static void showAllFAQSections(FaqConfig faqConfig) {
        if (sActivity == null) {
            record("showAllFAQSections ignored: not initialised");
            return;
        }
        record("showAllFAQSections " + faqConfig + " " + sUser);
        new AlertDialog.Builder(sActivity)
                .setTitle("AIHelp FAQ")
                .setMessage((sUser == null ? "" : sUser.userName + "\n") + faqConfig)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void record(String line) {
        Log.i(TAG, line);
        recorded.add(line);
    }
}
