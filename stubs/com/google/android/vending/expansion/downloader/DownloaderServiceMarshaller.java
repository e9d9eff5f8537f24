/* Stand-in for the Play expansion downloader's service marshaller
   (com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller): the client's proxy that sends
   requests to the service's Messenger. */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
