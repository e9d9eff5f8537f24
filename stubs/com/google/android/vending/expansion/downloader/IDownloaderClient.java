/* Stand-in for the Play expansion downloader's client interface
   (com.google.android.vending.expansion.downloader.IDownloaderClient): what the download service reports to
   the activity. State numbers as the callers read them: 6-14 paused, 15-19 failed. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /** The licence check refused the download. */
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
