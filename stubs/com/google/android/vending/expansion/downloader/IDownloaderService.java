/* Stand-in for the Play expansion downloader's service interface
   (com.google.android.vending.expansion.downloader.IDownloaderService), as the client calls it. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Registers the client's messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
