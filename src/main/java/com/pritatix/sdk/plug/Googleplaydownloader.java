/*
 * Checks for, downloads and verifies the app's expansion (OBB) files, and reports each step to the
 * caller's Callable as a small JSON status string. start first checks whether the configured files
 * exist at their expected sizes. If they don't, it may ask the user, then starts the downloader
 * service, whose progress and state callbacks come back through IDownloaderClient. When the
 * service reports completion, or when files exist but no earlier verification was recorded,
 * validateXAPKZipFiles re-checks sizes and each zip entry's CRC on a background task. A passing
 * check saves a preference flag so later start calls skip verification; a failing one deletes the
 * files and restarts the flow once.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.android.vending.expansion.ltzipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

public class Googleplaydownloader extends ToolPlug implements IDownloaderClient {
    private static final float SMOOTHING_FACTOR = 0.005F;

    /**
     * Callback status codes
     */
    public final int OBB_DOWNLOAD_NONE = 0;
    /**
     * Codes 1–3 and 8 belong to the download step and 4–7 to verification; each is sent as the
     * quoted "status" value of the JSON passed to mCallable.
     */
    public final int OBB_DOWNLOAD_START = 1;
    public final int OBB_DOWNLOAD_PROCESSING = 2;
    public final int OBB_DOWNLOAD_FAIL = 3;
    public final int OBB_VERIFY_START = 4;
    public final int OBB_VERIFY_PROCESSING = 5;
    public final int OBB_VERIFY_FAIL = 6;
    public final int OBB_VERIFY_COMPLETE = 7;
    public final int OBB_DOWNLOAD_CANCEL = 8;

    /**
     * Preference key under which "1" is saved once verification passes; start reads it to skip
     * re-verifying files that already exist at the right size.
     */
    private final String OBB_STATUS = "obbStatus";

    /**
     * Created only when the service actually starts a download; it is connected to receive
     * callbacks and disconnected on completion or on a listed failure state.
     */
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the downloader service, built in onServiceConnected from the Messenger the service
     * hands back.
     */
    private IDownloaderService mRemoteService;
    private Callable mCallable;
    /**
     * Set by start; it is cast to Activity for the launch intent and the dialog, so start must
     * receive an Activity.
     */
    private Context mActivity;
    /**
     * Becomes true once a failed verification has restarted the flow, so a second failure is
     * reported as OBB_VERIFY_FAIL instead of starting another download.
     */
    private boolean isReDownload = false;
    /**
     * JSON array text of the file names found, e.g. ["x","y"]; filled by expansionFilesDelivered
     * or verifyFiles and sent with OBB_VERIFY_COMPLETE.
     */
    private String mObbName;
    /**
     * Last state from onDownloadStateChanged; buildResult only writes it to the debug log, never
     * into the returned JSON.
     */
    private int mState = 0;

    /**
     * Slot 0 is the main file and slot 1 the other one; version and size start at 0 and are filled
     * by init. Both checks stop at the first slot whose version or size is 0, so an unset slot 0
     * also skips slot 1.
     */
    private ExpansionFile[] xAPKS = {
            new ExpansionFile(true, 0, 0),
            new ExpansionFile(false, 0, 0),
    };

    /**
     * Expected identity of one expansion file: whether it is the main file, its version, and the
     * exact byte size that Helpers.doesFileExist compares against.
     */
    private static class ExpansionFile {
        public boolean isMain;
        public int version;
        public long fileSize;

        ExpansionFile(boolean isMain, int version, long fileSize) {
            this.isMain = isMain;
            this.version = version;
            this.fileSize = fileSize;
        }
    }

    /**
     * 构建返回参数
     */
    private String buildResult(int status) {
        // The log line also carries mState, while the returned JSON holds only the status, e.g.
        // status 1 returns {"status":"1"}.
        BaseUtil.logDebugMsg(
                "Googleplaydownloader",
                String.format("{\"status\":\"%d\",\"state\":%d}", status, mState));
        return String.format("{\"status\":\"%d\"}", status);
    }

    /**
     * progress is a whole percentage and, like status, is sent as a quoted string, e.g.
     * {"status":"2","progress":"45"}.
     */
    private String buildResult(int status, long progress) {
        BaseUtil.logDebugMsg(
                "Googleplaydownloader",
                String.format(
                        "{\"status\":\"%d\",\"progress\":\"%d\",\"state\":%d}",
                        status,
                        progress,
                        mState));
        return String.format("{\"status\":\"%d\",\"progress\":\"%d\"}", status, progress);
    }

    /**
     * obbName is inserted unquoted because callers pass mObbName, which is already JSON array
     * text, giving e.g. {"status":"7","obbName":["x"]}.
     */
    private String buildResult(int status, String obbName) {
        BaseUtil.logDebugMsg(
                "Googleplaydownloader",
                String.format(
                        "{\"status\":\"%d\",\"obbName\":%s,\"state\":%d}",
                        status,
                        obbName,
                        mState));
        return String.format("{\"status\":\"%d\",\"obbName\":%s}", status, obbName);
    }

    private void extractObb(final String obbPath) {
        final StorageManager storageManager =
                (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);

        // [OBB 加载]注意这里是异步调用
        storageManager.mountObb(
                obbPath,
                "",
                new OnObbStateChangeListener() {
                    @Override
                    public void onObbStateChange(String path, int state) {
                        if (state == OnObbStateChangeListener.MOUNTED) {
                            if (storageManager.isObbMounted(obbPath)) {
                                BaseUtil.logDebugMsg("Main", "Mounted successful");

                                String mountPath = storageManager.getMountedObbPath(obbPath);
                                File file = new File(mountPath + "/file.zip/file.apk");
                                boolean result = file.exists();
                                BaseUtil.logDebugMsg("Main", "File exist: " + result);
                            }
                        }
                    }
                });
    }

    /**
     * 执行下载操作
     */
    private void startDownload() {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 开始下载");
            // The notification intent copies the launching intent's action and categories, so
            // tapping the download notification reopens this activity; NEW_TASK with CLEAR_TOP
            // brings an existing instance forward instead of stacking another.
            Intent launchIntent = ((Activity) mActivity).getIntent();
            Intent intentToLaunchThisActivityFromNotification =
                    new Intent(mActivity, mActivity.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // Build PendingIntent used to open this activity from Notification
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            mActivity,
                            0,
                            intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // Request to start the download
            int startResult =
                    DownloaderClientMarshaller.startDownloadServiceIfRequired(
                            mActivity, pendingIntent, GoogleplayDownloaderService.class);
            // A non-zero result means the service began a download, so a stub is created and
            // connected to receive progress and state callbacks.
            if (startResult != 0) {
                // The DownloaderService has started downloading the files, show progress
                mDownloaderClientStub =
                        DownloaderClientMarshaller.CreateStub(this, GoogleplayDownloaderService.class);
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.connect(mActivity);
                }

                // Without a callback there is nothing to report, but the stub has already been
                // connected so the download still proceeds.
                if (null == mCallable) {
                    return;
                }
                mCallable.call(buildResult(OBB_DOWNLOAD_START));
            } else {
                // IF THIS IS EXECUTED, NO DOWNLOADING IS NECESSARY.
                if (null == mCallable) {
                    return;
                }
                mCallable.call(buildResult(OBB_DOWNLOAD_NONE));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so in this case the caller receives no status at all.
            e.printStackTrace();
        }
    }

    /**
     * Checks presence and exact size only, not contents: the first configured file that is missing
     * or has the wrong size returns false at once. On success mObbName becomes the JSON array of
     * names; with no configured slot it is [] and the method still returns true.
     */
    boolean expansionFilesDelivered() {
        StringBuilder builder = new StringBuilder("[");
        for (ExpansionFile xf : xAPKS) {
            if (xf.version == 0 || xf.fileSize == 0) {
                break;
            }
            String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.isMain, xf.version);
            boolean previousDataRemaining = Helpers.doesFileExist(mActivity, fileName, xf.fileSize, false);
            if (!previousDataRemaining) return false;
            builder.append("\"")
                    .append(fileName)
                    .append("\"")
                    .append(",");
        }
        // Drops the comma left after the last name; when no name was added the last character is
        // '[' and nothing is removed.
        if (builder.charAt(builder.length() - 1) == ',') builder.deleteCharAt(builder.length() - 1);
        mObbName = builder.append("]").toString();
        return true;
    }

    @Override
    public void init(Context context) {
        // Version and size for both slots come from properties; a missing or empty value leaves
        // the slot at 0, which disables it, and non-numeric text throws NumberFormatException out
        // of init.
        String obbFirstVer = PropertiesUtil.getPropertiesValue("obbFirstVer");
        if (!TextUtils.isEmpty(obbFirstVer)) {
            xAPKS[0].version = Integer.valueOf(obbFirstVer);
        }

        String obbSecondVer = PropertiesUtil.getPropertiesValue("obbSecondVer");
        if (!TextUtils.isEmpty(obbSecondVer)) {
            xAPKS[1].version = Integer.valueOf(obbSecondVer);
        }

        String obbFirstSize = PropertiesUtil.getPropertiesValue("obbFirstSize");
        if (!TextUtils.isEmpty(obbFirstSize)) {
            xAPKS[0].fileSize = Long.valueOf(obbFirstSize);
        }

        String obbSecondSize = PropertiesUtil.getPropertiesValue("obbSecondSize");
        if (!TextUtils.isEmpty(obbSecondSize)) {
            xAPKS[1].fileSize = Long.valueOf(obbSecondSize);
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Percentage is overall bytes times 100 divided by the total in whole numbers, e.g. 30 of
        // 120 bytes gives 25.
        if (null != mCallable) {
            mCallable.call(
                    buildResult(
                            OBB_DOWNLOAD_PROCESSING,
                            progress.mOverallProgress * 100 / progress.mOverallTotal));
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Stored before the switch so every log line built afterwards shows the newest state.
        mState = newState;

        switch (newState) {
            // The stub is disconnected before the background check starts, so this object stops
            // listening to the service once the download is done.
            case 5:
                // Download completed, verify the files
                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                validateXAPKZipFiles();
                break;
            // Each listed state is reported as OBB_DOWNLOAD_FAIL and releases the stub; no retry
            // happens here, unlike a failed verification.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
                if (null != mCallable) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }

                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;
            // Terminal failure states get the same handling.
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                if (null != mCallable) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }

                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;
            default:
                // Don not do anything here.
                break;
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Runs after the stub connects; giving the service the stub's Messenger lets it send
        // progress and state back to this object, which relies on mDownloaderClientStub set in
        // startDownload.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void start(Context activity, Callable<Object> callable, String param) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口");
        // Stores the context and callback used by every later callback, then picks one of three
        // paths: download when files are missing or the wrong size, report success at once when
        // files exist and the saved flag is "1", or verify otherwise.
        mActivity = activity;
        mCallable = callable;
        if (!expansionFilesDelivered()) {
            // When NetUtil returns 2, a confirm dialog is shown first: Continue starts the
            // download and Cancel reports OBB_DOWNLOAD_CANCEL; any other value downloads straight
            // away.
            if (NetUtil.getNetWorkState(mActivity) == 2) {
                CustomAlertDialog alertDialog = new CustomAlertDialog((Activity) mActivity);
                alertDialog.setTitle(ResUtil.getString(mActivity, "lt_remind_text"));
                alertDialog.setMessage(ResUtil.getString(mActivity, "lt_obb_download_remind_msg"));
                alertDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_continue_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });
                alertDialog.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mCallable) {
                            mCallable.call(buildResult(OBB_DOWNLOAD_CANCEL));
                        }
                    }
                });
                alertDialog.create().show();
            } else {
                startDownload();
            }
        } else if ("1".equals(PreferencesUtil.getPreferences(mActivity, "pritatixConfig", OBB_STATUS))) {
            // mObbName here was just filled by expansionFilesDelivered in the condition above, so
            // it lists the files that were found.
            if (null != mCallable) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 回调OBB_VERIFY_COMPLETE");
                mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
            }
        } else {
            validateXAPKZipFiles();
        }
    }

    /**
     * Go through each of the APK Expansion files defined in the structure above
     * and determine if the files are present and match the required size, then
     * check the CRC of every entry in each file.
     */
    void validateXAPKZipFiles() {
        // The AsyncTask runs verifyFiles off the main thread, while its pre-execute, progress and
        // result hooks run on the main thread, so mCallable calls from this task come from the UI
        // thread.
        AsyncTask<Object, DownloadProgressInfo, Boolean> verifyTask =
                new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        if (null != mCallable) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 OBB_VERIFY_START");
                            mCallable.call(buildResult(OBB_VERIFY_START));
                        }
                    }

                    protected Boolean verifyFiles(Object... params) {
                        StringBuilder builder = new StringBuilder("[");
                        for (ExpansionFile xf : xAPKS) {
                            // Same early stop as expansionFilesDelivered: the first unconfigured
                            // slot ends the loop and later slots are not checked.
                            if (xf.fileSize == 0 || xf.version == 0) break;
                            String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.isMain, xf.version);
                            boolean previousDataRemaining = Helpers.doesFileExist(mActivity, fileName, xf.fileSize, false);
                            if (!previousDataRemaining) return false;
                            builder.append("\"").append(fileName).append("\"").append(",");

                            // getExpansionAPKFileName gives only a name; generateSaveFileName
                            // turns it into the full path the zip reader opens.
                            fileName = Helpers.generateSaveFileName(mActivity, fileName);
                            // One 256 KiB buffer is reused for every entry of this file.
                            byte[] buf = new byte[1024 * 256];
                            try {
                                ZipResourceFile zipFile = new ZipResourceFile(fileName);
                                ZipResourceFile.ZipEntryRO[] entries = zipFile.getAllEntries();
                                /**
                                 * First calculate the total uncompressed length, the bytes read below
                                 */
                                long totalUncompressedLength = 0;
                                // Summing all uncompressed lengths first gives a fixed total, so
                                // progress resets for each file and climbs over all of that file's
                                // entries.
                                for (ZipResourceFile.ZipEntryRO entry : entries) {
                                    totalUncompressedLength += entry.mUncompressedLength;
                                }
                                long totalBytesRemaining = totalUncompressedLength;
                                /**
                                 * Then calculate a CRC for every file in the Zip file, comparing it
                                 * to what is stored in the Zip directory. Note that for compressed
                                 * Zip files we must extract the contents to do this comparison.
                                 */
                                for (ZipResourceFile.ZipEntryRO entry : entries) {
                                    // An entry whose stored CRC is -1 is skipped without being
                                    // read.
                                    if (-1 != entry.mCRC32) {
                                        long length = entry.mUncompressedLength;
                                        CRC32 crc = new CRC32();
                                        DataInputStream dis = null;
                                        try {
                                            dis = new DataInputStream(zipFile.getInputStream(entry.mFileName));

                                            while (length > 0) {
                                                // Reads at most one buffer at a time, e.g. a 600 KiB
                                                // entry is read as 256, 256 and 88 KiB; readFully
                                                // throws EOFException if the stream ends early,
                                                // which the IOException catch turns into false.
                                                int seek =
                                                        (int)
                                                                (length > buf.length ? buf.length : length);
                                                dis.readFully(buf, 0, seek);
                                                crc.update(buf, 0, seek);
                                                length -= seek;
                                                totalBytesRemaining -= seek;
                                                // Each chunk publishes the bytes read so far for
                                                // this file, which reportVerifyProgress turns into a
                                                // percentage.
                                                this.publishProgress(
                                                        new DownloadProgressInfo(
                                                                totalUncompressedLength,
                                                                totalUncompressedLength - totalBytesRemaining,
                                                                0,
                                                                0));
                                            }
                                            // A mismatch ends verification at once; the finally
                                            // block still closes the stream.
                                            if (crc.getValue() != entry.mCRC32) {
                                                BaseUtil.logDebugMsg(
                                                        "Googleplaydownloader",
                                                        "CRC does not match for entry: "
                                                                + entry.mFileName);
                                                return false;
                                            }
                                        } finally {
                                            if (null != dis) {
                                                dis.close();
                                            }
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                        // Same trailing-comma trim as expansionFilesDelivered; mObbName is
                        // replaced only when every configured file passes.
                        if (builder.charAt(builder.length() - 1) == ',')
                            builder.deleteCharAt(builder.length() - 1);
                        mObbName = builder.append("]").toString();
                        return true;
                    }

                    // onProgressUpdate()方法会在publishProgress()方法后立刻执行
                    protected void reportVerifyProgress(DownloadProgressInfo... params) {
                        // Only the first published value is used; percent is bytes read times 100
                        // divided by the file's total, e.g. 1 MiB of 4 MiB gives 25.
                        DownloadProgressInfo progress = params[0];
                        if (null != mCallable) {
                            mCallable.call(
                                    buildResult(
                                            OBB_VERIFY_PROCESSING,
                                            progress.mOverallProgress * 100 / progress.mOverallTotal));
                        }
                        super.onProgressUpdate(params);
                    }

                    protected void handleVerifyResult(Boolean result) {
                        // The flag is saved inside the null check, so it is stored only when a
                        // callback is set; later start calls then report OBB_VERIFY_COMPLETE
                        // without checking CRCs again.
                        if (result) {
                            if (null != mCallable) {
                                mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                                PreferencesUtil.savePreferences(
                                        mActivity,
                                        "pritatixConfig",
                                        OBB_STATUS,
                                        "1");
                            }
                        } else {
                            // Every slot whose file exists with its expected size is deleted, so
                            // the next download does not find the failed copy.
                            for (ExpansionFile xf : xAPKS) {
                                String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.isMain, xf.version);
                                boolean previousDataRemaining = Helpers.doesFileExist(mActivity, fileName, xf.fileSize, false);
                                if (previousDataRemaining) {
                                    // 下载完成但是文件验证失败，所以需要删除已经下载的文件
                                    File file = new File(Helpers.generateSaveFileName(mActivity, fileName));
                                    file.delete();
                                }
                            }

                            // The first failure runs start once more; with the files deleted,
                            // expansionFilesDelivered normally fails and the download path is
                            // taken. A later failure reports OBB_VERIFY_FAIL.
                            if (!isReDownload) {
                                // 重新下载一次
                                start(mActivity, mCallable, null);
                                isReDownload = true;
                            } else {
                                if (null != mCallable) {
                                    mCallable.call(buildResult(OBB_VERIFY_FAIL));
                                }
                            }
                        }

                        super.onPostExecute(result);
                    }

                    // The AsyncTask hooks only forward to the helpers above, which hold the logic.
                    @Override
                    protected Boolean doInBackground(Object... params) {
                        return verifyFiles(params);
                    }

                    @Override
                    protected void onProgressUpdate(DownloadProgressInfo... values) {
                        reportVerifyProgress(values);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        handleVerifyResult(result);
                    }
                };
        // The passed Object is ignored by verifyFiles; it only fills execute's varargs.
        verifyTask.execute(new Object());
    }
}
