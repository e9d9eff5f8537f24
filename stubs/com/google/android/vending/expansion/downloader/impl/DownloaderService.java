/* Stand-in for the Play expansion downloader's service base
   (com.google.android.vending.expansion.downloader.impl.DownloaderService). startDownloadServiceIfRequired
   looks for the app's main expansion file (main.<versionCode>.<package>.obb) in the obb directory; when it is
   missing, it starts the service (the intent carries the notification's PendingIntent) and the download needs
   Google Play's licence check, and that check here ALWAYS refuses: the service's
   state becomes STATE_FAILED_UNLICENSED, which every connected client receives. Nothing is downloaded.
   Each step is logged. The service side (state, Messenger) is kept per service class
   in this process; onBind hands out the same Messenger. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    /** The alarm intent's extra holding the notification's PendingIntent. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private static final Map<Class<?>, ServiceSide> SIDES = new HashMap<>();

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return getServiceMessenger(getClass()).getBinder();
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String mainFile = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, mainFile)).exists()) {
            record(serviceClass.getSimpleName() + ": " + mainFile + " present, no download required");
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        DownloaderService service;
        try {
            service = (DownloaderService) serviceClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(serviceClass + " is not a DownloaderService", e);
        }
        record(serviceClass.getSimpleName() + ": " + mainFile + " missing, licence check for "
                + context.getPackageName() + " (notification " + notificationClient + ")");
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        side(serviceClass).setState(service.checkLicence(context));
        return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
    }

    /** Google Play's licence check: it always refuses, whatever the key and salt. */
    private int checkLicence(Context context) {
        record(getClass().getSimpleName() + ": licence check with public key of " + getPublicKey().length()
                + " chars and salt of " + getSALT().length + " bytes: refused (not licensed)");
        return IDownloaderClient.STATE_FAILED_UNLICENSED;
    }

    public static Messenger getServiceMessenger(Class<?> serviceClass) {
        return side(serviceClass).messenger;
    }

    private static synchronized ServiceSide side(Class<?> serviceClass) {
        ServiceSide side = SIDES.get(serviceClass);
        if (side == null) {
            side = new ServiceSide();
            SIDES.put(serviceClass, side);
        }
        return side;
    }

    private static void record(String line) {
        Log.i(TAG, line);
    }

    /** The service's state and its Messenger; the registered client gets every state change. */
    private static class ServiceSide {
        private int state = -1;
        private Messenger client;
        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                    client = msg.replyTo;
                    sendState();
                }
            }
        });

        synchronized void setState(int newState) {
            state = newState;
            sendState();
        }

        private void sendState() {
            if (client == null || state == -1) {
                return;
            }
            record("state " + state + " -> client");
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
