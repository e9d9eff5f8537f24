/*
 * Restarts the expansion-file download service when its broadcast arrives, by passing the intent
 * to DownloaderClientMarshaller with ObbDownloaderService as the target.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbAlarmReceiver extends BroadcastReceiver {
    public ObbAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
        } catch (Exception e) {
            // Exceptions are printed and swallowed rather than thrown out of onReceive.
            e.printStackTrace();
        }

    }
}
