package org.cocos2dx.javascript;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * The game's expansion (OBB) download service. No licence key ships with it: the public key is the
 * "publicKey" setting, empty when unset. ObbAlarmReceiver restarts it.
 */
public class ObbDownloaderService extends DownloaderService {
    private static final byte[] SALT = new byte[]{
            7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
    };

    @Override
    public String getPublicKey() {
        return PropertiesUtil.getPropertiesValue("publicKey");
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }
}
