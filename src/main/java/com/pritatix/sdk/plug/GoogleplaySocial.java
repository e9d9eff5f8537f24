/*
 * Connects a social plug-in to Google Play Games sign-in, achievements, leaderboards and Google+
 * link sharing, all driven from one host Activity. init stores the Activity, builds a games
 * sign-in client and registers for activity results. Each games call runs at once when the clients
 * exist and an account is signed in. Otherwise it parks the work in a single pending callable and
 * starts sign-in. Silent or interactive sign-in then builds the clients and runs that callable
 * once, and share outcomes come back through onActivityResult as JSON status beans.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

public class GoogleplaySocial extends SocialPlug implements PlugManager.IActivityActionListener {
    /**
     * Receives the JSON result of the latest share. It is replaced on each share call and not
     * cleared after it fires.
     */
    private Callable<String> mShareCallable;
    /**
     * Request code that onActivityResult uses to tell a share result apart from a sign-in result.
     */
    private final int SHARE_REQUEST_CODE = 1651;
    private Activity mActivity;
    
    /**
     * These two clients are non-null only after a sign-in succeeds, and a failed sign-in resets
     * them to null.
     */
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Single slot for the games action waiting on sign-in. A newer request overwrites an older one
     * still waiting, and a failed sign-in leaves it in place.
     */
    private Callable<String> mConnectCallable;

    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    // The request code used to launch the sign-in intent.
    private static final int RC_SIGN_IN = 9001;

    /**
     * True when Google Sign-In has any cached account, even if the games clients have not been
     * built yet in this session.
     */
    private boolean isSignedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        return account != null;
    }

    /**
     * Builds both games clients from the signed-in account. Every games method checks for these
     * non-null clients before it acts directly.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        mAchievementsClient = Games.getAchievementsClient(mActivity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, googleSignInAccount);
    }

    private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    /**
     * Completion arrives on mActivity. On success the pending action runs once and is cleared so
     * it cannot repeat on a later sign-in.
     */
    private void signInSilently() {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            onConnected(task.getResult());
                            if (mConnectCallable != null) {
                                mConnectCallable.call(null);
                                mConnectCallable = null;
                            }
                        } else {
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * With a cached account, a silent sign-in is enough to rebuild the clients. Without one, the
     * interactive sign-in screen opens and its result returns under RC_SIGN_IN.
     */
    private void startSignIn() {
        if (isSignedIn()) {
            signInSilently();
        } else {
            mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    public void init(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException. Every later
        // intent is launched from this Activity.
        this.mActivity = (Activity) context;

        mGoogleSignInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // Registration routes the host's activity results into onActivityResult. Without it,
        // neither share nor interactive sign-in results would be seen.
        PlugManager.getInstance().registerActivityActionListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==SHARE_REQUEST_CODE){
            BaseBean bean = new BaseBean();
            // Status "1" means the share screen returned RESULT_OK. Any other result, cancel
            // included, gives status "2" with "Share Fail".
            if (resultCode == Activity.RESULT_OK) {
                bean.setStatus("1");
            } else {
                bean.setStatus("2");
                bean.setMessage("Share Fail");
            }
            if (mShareCallable != null) {
                String returnStr = ObjectUtil.getObjectToJsonString(bean);
                mShareCallable.call(returnStr);
            }
        } else if (requestCode == RC_SIGN_IN) {
            // A cancelled interactive sign-in falls through with no change, so the clients and any
            // pending action stay as they were.
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when the intent holds no account. The catch
                    // then clears both clients instead of running the pending action.
                    onConnected(task.getResult(ApiException.class));
                    if (mConnectCallable != null) {
                        mConnectCallable.call(null);
                        mConnectCallable = null;
                    }
                } catch (Exception e) {
                    onDisconnected();
                }
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void share(String jsonStr, Callable<String> callable) {
        // The callback is stored before parsing. On bad input only a toast is shown and this
        // callback is never called.
        this.mShareCallable = callable;
        ShareBean shareBean = parseShareBean(jsonStr);
        if(shareBean==null){
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }
        
        // The text comes from the bean's description and the content link from its linkUrl. The
        // intent returns under SHARE_REQUEST_CODE.
        Intent shareIntent = new PlusShare.Builder(mActivity)
                .setType("text/plain")
                .setText(shareBean.getDescription())
                .setContentUrl(Uri.parse(shareBean.getLinkUrl()))
                .getIntent();
        try {
            mActivity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (Exception e) {
            // If no activity can take the intent, the same "2"/"Share Fail" JSON is sent at once,
            // so the caller still gets one reply.
            BaseBean bean = new BaseBean();
            bean.setStatus("2");
            bean.setMessage("Share Fail");
            if(mShareCallable!=null){
                String returnStr = ObjectUtil.getObjectToJsonString(bean);
                mShareCallable.call(returnStr);
            }
        }
    }

    @Override
    public void showAchievements(Activity activity) {
        // The activity parameter is not used. The UI opens from mActivity, and the
        // RC_ACHIEVEMENT_UI result is not handled in onActivityResult.
        if (mAchievementsClient != null && isSignedIn()) {
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                }
            });
        } else {
            // Runs only after a successful sign-in has built mAchievementsClient. For example, a
            // first call with no account queues this, opens sign-in, and shows achievements when
            // RESULT_OK comes back.
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String result) {
                    mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }

                    });
                }
            };
            startSignIn();
        }
    }

    @Override
    public void showLeaderboards(Activity activity) {
        // Works like showAchievements, but for the list of all leaderboards under
        // RC_LEADERBOARD_UI.
        if (mLeaderboardsClient != null && isSignedIn()) {
            mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                }
            });
        } else {
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String result) {
                    mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
                }
            };
            startSignIn();
        }
    }

    @Override
    public void submitScore(final String leaderboardId, final long score) {
        // The score is sent at once when possible. Otherwise leaderboardId and score are captured
        // as finals and sent after sign-in.
        if (mLeaderboardsClient != null && isSignedIn()) {
            mLeaderboardsClient.submitScore(leaderboardId, score);
        } else {
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String result) {
                    mLeaderboardsClient.submitScore(leaderboardId, score);
                }
            };
            startSignIn();
        }
    }

    @Override
    public void unlockAchievement(final String achievementId, final int steps) {
        if (mAchievementsClient != null && isSignedIn()) {
            // A positive steps value adds that many steps to an incremental achievement, so steps
            // = 3 calls increment(id, 3). Zero or a negative value unlocks the achievement
            // outright.
            if (steps > 0) {
                mAchievementsClient.increment(achievementId, steps);
            } else {
                mAchievementsClient.unlock(achievementId);
            }
        } else {
            // The same choice is captured for after sign-in, replacing any action still waiting in
            // mConnectCallable.
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String result) {
                    if (steps > 0) {
                        mAchievementsClient.increment(achievementId, steps);
                    } else {
                        mAchievementsClient.unlock(achievementId);
                    }
                }
            };
            startSignIn();
        }
    }

}
