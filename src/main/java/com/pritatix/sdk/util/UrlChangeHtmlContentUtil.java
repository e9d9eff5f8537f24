/*
 * Gets the text of an agreement page for a game and channel. It tries files on the device first,
 * then a remote server, then an encrypted asset bundled with the app. The constructor fixes the
 * parts of the path: channel, document kind, an optional channel folder, and game. getHtml joins
 * these into /protocols/channel/kind+folder/game.txt. getHtmlPath and getSwitchPath build paths in
 * the same style for other callers.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class UrlChangeHtmlContentUtil {
	/**
	 * Held weakly; once the context is gone, getHtml throws inside its try and returns the
	 * fallback text.
	 */
	WeakReference<Context> reference;
	
	/**
	 * Base URL prefix for remote paths, decrypted once when the class loads.
	 */
	public final static String STATIC_XIEYI_NET = AesUtil.decrypt("uq9YR+2KUWTSP1E8c6odjm8E1WM0zVKJoHzG3UIhOAU=");

	int type;
    String xieyiType;
    String game;
    
    String channelFolder;
    String channel;
    String channelNo;
    
    public UrlChangeHtmlContentUtil(Context ctx, String game, String channelNo, int type) {
		reference = new WeakReference<Context>(ctx);
		this.game = game;
		this.type = type;
		this.channelNo = channelNo;

		// 设置路径
		String sdkCp = PropertiesUtil.getPropertiesValue("sdkCp");
		// Numeric game ids starting with "2" map to "demo" and other numeric ids to "jys".
		// Non-numeric ids map to "pritatix/v1" unless sdkCp is "demo".
		if (PreCheck.isNum(game)) {
			channel = !game.startsWith("2") ? "jys" : "demo";
		} else {
			channel = "demo".equals(sdkCp) ? "demo" : "pritatix/v1";
		}
		// A non-official channelNo adds the "/channel" folder. Types 1 to 3 pick privacy, protocol
		// or license. Type 4 forces game "common" with no channel folder, and any other type
		// leaves the kind empty.
		channelFolder = BaseUtil.isOfficial(channelNo) ? "" : "/channel";
		switch (type) {
			case 1:
				xieyiType = "privacy";
				break;
			case 2:
				xieyiType = "protocol";
				break;
			case 3:
				xieyiType = "license";
				break;
			case 4:
				xieyiType = "tips/Android";
				this.game = "common";
				channelFolder = "";
				break;
			default:
				xieyiType = "";
				break;
		}
	}

    /**
     * Sets only game and channel, which is all that getSwitchPath reads.
     */
    public UrlChangeHtmlContentUtil(String game) {
		this.game = game;
		channel = PreCheck.isNum(game) ? "jys" : "pritatix/v1";
	}
    
    
	public String getHtml() {
		String path, pathCommon,html;
		InputStream open;
        try {
        	Context ctx = reference.get();
        	if (ctx == null) throw new NullPointerException ("Activity is shutdown !!!");
			// 优先读取本地文件
			if(!PreCheck.isAnyBlank(channelFolder)){
				// Channel builds name files by game plus channel number; for example game "1001"
				// with channelNo "5" reads 10015.txt.
				game = game + channelNo;
			}
			// For example, channel "jys", type 1, a non-official channel and game "10015" give
			// /protocols/jys/privacy/channel/10015.txt.
			path = String.format("/protocols/%s/%s%s/%s.txt", channel,xieyiType,channelFolder,game);
			pathCommon = String.format("/protocols/%s/%s%s/%s.txt", channel,xieyiType,channelFolder,"common");
        	
        	File fileGame = new File(ctx.getFilesDir().getAbsolutePath() + path);
			File fileCommon = new File(ctx.getFilesDir().getAbsolutePath() + pathCommon);

        	//1、 先读取SD卡中的game的内容,sd卡路径： \data\data\包名\files\protocols\demo\privacy\demoid.txt
        	if (fileGame.exists()){
				BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录game文件=========");
				return FileUtil.readAssetsTxt(new FileInputStream(fileGame.getAbsolutePath()));
        	} else if(fileCommon.exists()){
				//本地读取common文件
				BaseUtil.logErrorMsg("matl", "==========读取本地sd卡目录common文件=========");
				return FileUtil.readAssetsTxt(new FileInputStream(fileCommon.getAbsolutePath()));
			}
        	//2、本地没有,线上获取
			html = HttpUtils.get(STATIC_XIEYI_NET + path, "");
			// A blank reply, or one containing the poor-network text, counts as failure. On
			// success, checkLocalFiles is given the same path before the text is returned.
			if(!PreCheck.isAnyBlank(html) && !html.contains("您当前网络不佳，请稍后再试")){
				BaseUtil.logErrorMsg("matl", "==========使用线上game=========");
				// 同时检测目录下是否存在更新版本的html文件
				CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(ctx,path);
				return html ;
			}else {
				// The second remote try fetches the shared common file in the same folder.
				game = "common";
				pathCommon = String.format("/protocols/%s/%s%s/%s.txt", channel,xieyiType,channelFolder,game);
				html = HttpUtils.get(STATIC_XIEYI_NET + pathCommon, "");
				//3、如果线上网络获取失败，使用线上common
				if(!PreCheck.isAnyBlank(html) && !html.contains("您当前网络不佳，请稍后再试")){
					BaseUtil.logErrorMsg("matl", "==========使用线上common=========");
					CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(ctx,pathCommon);
					return html;
				}else{
					//4、如果线上获取失败，使用自带common
					BaseUtil.logErrorMsg("matl", "==========读取assets目录=========");
					// asset目录下的协议文件为aes加密
					open = ctx.getAssets().open("html" + pathCommon);
					//读取assets目录商下的文件
					return FileUtil.readAssetsAesTxt(open);
				}
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Reached after any exception, including a lost context or a missing bundled asset.
        return "深感抱歉，协议内容获取失败，请您检查网络！";
	}

	/**
	 * 获取文件路径
	 * @param game
	 */
	public String getHtmlPath(String game) {
		// A blank argument falls back to the current game field.
		game = PreCheck.isAnyBlank(game) ? this.game : game;
		return String.format("/protocols/%s/%s%s/%s.txt", channel,xieyiType,channelFolder,game);
	}
	// 获取switch文件
	public  String getSwitchPath() {
		// Built from channel alone.
		return String.format("/protocols/%s/switch/switch.txt",channel);
	}

}
