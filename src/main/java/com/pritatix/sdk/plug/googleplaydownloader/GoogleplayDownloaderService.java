package com.pritatix.sdk.plug.googleplaydownloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * The expansion (OBB) download service the Googleplaydownloader plug starts. No licence key ships
 * with it: the public key is the "publicKey" setting, empty when unset.
 */
public class GoogleplayDownloaderService extends DownloaderService {
    private static final byte[] SALT = new byte[]{
            1, 43, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -108, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey() {
        return PropertiesUtil.getPropertiesValue("publicKey");
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /** The app's only alarm receiver declared in the manifest (the game bridge's). */
    @Override
    public String getAlarmReceiverClassName() {
        return "org.cocos2dx.javascript.ObbAlarmReceiver";
    }
}
