/*
 * Resolves app resources by name at run time and builds asset URLs, so callers can refer to
 * strings, layouts, ids, drawables and styles by name. Every name lookup goes through getResId,
 * which calls Resources.getIdentifier in the app's own package and yields 0 when nothing matches.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ResUtil {
	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	public static String getErrorcodeString(Context context, String id) {
		// Error codes map to string resources with the prefix "lt_"; for example id "1001" reads
		// lt_1001, and a missing one gives "".
		String stringName = "lt_" + id;
		return getString(context, stringName);
	}
	
	public static String getString(Context context, String id) {
		int resId = getResId(context, "string", id);
		if (resId == 0) {
			return "";
		}
		return context.getString(resId);
	}
	
	/**
	 * Looks for fileName first under language/country, then under language alone, and otherwise
	 * uses the base folder. For example, base "help", language "en" and country "US" check
	 * help/en/us, then help/en. An IOException from listing counts as not found.
	 */
	public static String getAssetFileUri(Context context, String orgPath, String fileName,
			boolean checkLocale) {
		String curAssetPath = orgPath;
		if (!curAssetPath.endsWith("/")) {
			curAssetPath += "/";
		}
		if (checkLocale) {
			AssetManager assetManager = context.getResources().getAssets();
			boolean findFile = false;
			// 获取国家 language/country/....
			String checkPath = curAssetPath + PhoneUtil.getLanguage(context) + "/"
					+ PhoneUtil.getCountry(context).toLowerCase();
			try {
				String[] files = assetManager.list(checkPath);
				for (String file : files) {
					if (fileName.equals(file)) {
						findFile = true;
						break;
					}
				}
			} catch (IOException e) {
			}
			// 获取语言 language/...
			if (!findFile) {
				checkPath = curAssetPath + PhoneUtil.getLanguage(context);
				try {
					String[] files = assetManager.list(checkPath);
					for (String file : files) {
						if (fileName.equals(file)) {
							findFile = true;
							break;
						}
					}
				} catch (IOException e) {
				}
			}
			// checkPath still holds the path that matched, because the language-only path replaces
			// it only after the country check misses.
			if (findFile) {
				curAssetPath = checkPath + "/";
			}
		}
		return "file:///android_asset/" + curAssetPath + fileName;
	}
	
	public static int getMipmapId(Context context, String id) {
		// Looks the name up in the drawable resource type.
		return getResId(context, "drawable", id);
	}

	public static int getId(Context context, String id) {
		return getResId(context, "id", id);
	}

	public static int getLayoutId(Context context, String id) {
		return getResId(context, "layout", id);
	}

	public static int getResId(Context context, String type, String id) {
		return context.getResources().getIdentifier(id, type, context.getPackageName());
	}
}
