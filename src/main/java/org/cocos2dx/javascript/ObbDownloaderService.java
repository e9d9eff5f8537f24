package org.cocos2dx.javascript;

import com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService;

/**
 * The game's expansion (OBB) download service, the one ObbAlarmReceiver restarts: the same
 * service as the plug's, under the name the game bridge declares.
 */
public class ObbDownloaderService extends GoogleplayDownloaderService {
}
