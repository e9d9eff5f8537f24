/* Stand-in for the copy of the Play expansion downloader's client marshaller under an obfuscated name
   (com.google.android.vending.a.b.c = DownloaderClientMarshaller): a(context, intent, service) is
   startDownloadServiceIfRequired for an alarm's intent, which carries the notification's PendingIntent. */
package com.google.android.vending.a.b;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class c {
    public static int a(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PendingIntent pendingIntent = intent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
        return DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }
}
