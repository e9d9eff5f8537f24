/*
 * Holds one process-wide Properties table loaded from asset files, and reads and writes values in
 * it. It also has helpers that load and save separate property files on disk. Only the first
 * defaultProperties call fills the shared table. Later calls, with any context or file name,
 * return the same instance without reloading. The static getters read the table directly, so
 * before any load getPropertiesValue returns an empty string and getPropertiesValues returns null.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	public static String CHANNEL_TYPE = "channelType";
	public static String CHANNEL_PAY_PROXY = "payProxy";
	public static String GAME_NAME = "gameName";
	
	public static String HAD_LOGINED = "logined";
	public static String SDK_VERSION_NAME = "sdkVersionName";
	public static String SDK_VERSION_CODE = "versionCode";
	public static String LOADING = "loading";
	public static String SYSTEM_ERROR = "systemError";
	public static String NOLOGIN = "nologin";
	public static String LOG_SWITCH="pritatixLog";
	public static String GAME="game";
	private static String PROPERTY_NAME = "pritatix.properties";
	private static String PROPERTY_SDKCONFIG = "sdkConfig.properties";
	private static String PROPERTY_VERSION = "version.properties";
	private static PropertiesUtil _instance;
	private static Properties properties;
	
	/**
	 * Creating any instance allocates the shared table once and never clears it.
	 */
	public PropertiesUtil() {
		if (properties == null) {
			properties = new Properties();
		}
	}

	/**
	 * Loads three asset files in order into one table, so a key in a later file overrides the same
	 * key in an earlier one. If a file fails to open, the exception is printed and the files after
	 * it are skipped, but _instance is already set, so the partial table is kept.
	 */
	public synchronized static PropertiesUtil defaultProperties(Context context) {
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				try (InputStream in = context.getAssets().open(PROPERTY_NAME)) { properties.load(in); }
				try (InputStream in = context.getAssets().open(PROPERTY_SDKCONFIG)) { properties.load(in); }
				try (InputStream in = context.getAssets().open(PROPERTY_VERSION)) { properties.load(in); }
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return _instance;
	}


	/**
	 * 根据属性文件名单例
	 */
	public synchronized static PropertiesUtil defaultProperties(Context context, String assetsFile) {
		// A null or empty name falls back to the first default file only. This overload shares
		// _instance with the other one, so whichever runs first decides the contents.
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				if (assetsFile == null || "".equals(assetsFile)) {
					try (InputStream in = context.getAssets().open(PROPERTY_NAME)) { properties.load(in); }
				} else {
					try (InputStream in = context.getAssets().open(assetsFile)) { properties.load(in); }
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return _instance;
	}

	public static String getPropertiesValue(String name) {
		String rValue = "";
		try {
			// Properties.load(InputStream) reads bytes as ISO-8859-1, so the value is turned back
			// into those bytes and decoded as UTF-8. This way UTF-8 text stored raw in the file
			// comes back readable. A missing or empty key gives an empty string.
			String pValue = properties.getProperty(name);
			if (!TextUtils.isEmpty(pValue)) {
				rValue = new String(pValue.getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rValue;
	}
	
	public static void setPropertiesValue(String name, String value) {
		try {
			// The call is skipped when PreCheck flags either argument. Changes stay in memory and
			// are never written back to the assets.
			if (PreCheck.isAnyBlankOrNull(name,value)) {
				return;
			}
			properties.setProperty(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The separator is a regular expression, and each part is trimmed; for example " a , b " split
	 * on "," gives [a, b]. A missing key returns null, not an empty array.
	 */
	public static String[] getPropertiesValues(String name, String separator) {
		String pValue = getPropertiesValue(name);
		if (TextUtils.isEmpty(pValue)) {
			return null;
		}
		String[] strs = pValue.split(separator);
		for(int i=0;i<strs.length;i++){
			strs[i] = strs[i].trim();
		}
		return strs;
	}
	
	/** 加载配置文件 */
	public static Properties loadConfig(String path, String fileName) {
		// A missing file yields an empty table rather than null. Read errors are printed, and
		// whatever was loaded before the error is returned.
		Properties properties = new Properties();
		String loadFile = path + File.separator + fileName;
		try {
			File file = new File(loadFile);
			//不存在时直接返回
			if (!file.exists()) {
				return properties;
			}
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				properties.load(fileInputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	/**
	 * Creates the folder with mkdir, which makes one level only, then overwrites the file with an
	 * empty header comment. It returns false on any exception.
	 */
	public static boolean saveConfig(String filePath, String fileName, Properties prop) {
		try {  
			File fileFolder = new File(filePath);  
			if(!fileFolder.exists()){  
				fileFolder.mkdir();  
			}
			File file = new File(fileFolder, fileName);
			if (!file.exists()) {  
				file.createNewFile();  
			}
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				prop.store(fileOutputStream, "");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
