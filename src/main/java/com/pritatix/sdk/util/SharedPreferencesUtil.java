/*
 * Stores and reads typed key-value pairs in private SharedPreferences files, with overloads for
 * the default file and for a named file. put chooses the editor method from the runtime type of
 * the value, and get chooses the getter from the type of the default. So a key must be read back
 * with a default of the same type it was stored with. Every write is committed through
 * EditorCommitter before the method returns.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * The overloads without fileName use "share_data". Every file is opened private.
 */
public class SharedPreferencesUtil {
	
	/**
	 * Default file used by every overload that takes no fileName, including clear and contains.
	 */
	public static final String FILE_NAME = "share_data";
	/**
	 * Sends every write in this class through one commit call.
	 */
	private static final class EditorCommitter {
        private static final Method applyMethod = lookupApplyMethod();
        private static Method lookupApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (Exception e) {
                // apply() 不可用时返回 null
            }
            return null;
        }
        public static void commitEditor(SharedPreferences.Editor editor) {
            // commit() writes to disk on the calling thread and returns whether it succeeded; that
            // result is dropped here.
            editor.commit();
        }
    }

	/**
	 * Removing a key that is not present still commits and leaves the file unchanged.
	 */
	public static void remove(Context context, String fileName, String key) {  
	    SharedPreferences settings = context.getSharedPreferences(fileName,  Context.MODE_PRIVATE);  
	    SharedPreferences.Editor editor = settings.edit();  
	    editor.remove(key);
	    EditorCommitter.commitEditor(editor);
	}
	
	public static void remove(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		EditorCommitter.commitEditor(editor);
	}
	
	/** 
     * 清除所有数据
     * @param context 
     */  
    public static void clear(Context context) {  
        // Wipes only the default file; named files are left as they are.
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();  
        editor.clear();
        EditorCommitter.commitEditor(editor);
    }
    
    /** 
    * 查询是否含有某个字段
	* @param context
	* @param key
	*/  
	public static boolean contains(Context context, String key) {  
	   SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	   // True for a value of any type stored under the key.
	   return settings.contains(key);  
	} 

    /** 
     * put进行存储 
     * @param context 
     * @param key 
     * @param object 
     */  
    public static void put(Context context, String key, Object object) {  
        // Values of any other type are stored as their toString(), so they must be read back with
        // a String default. For example, the Double 1.5 becomes the String "1.5". A null object
        // matches no branch and throws NullPointerException at toString().
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit(); 
        if (object instanceof String) {  
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {  
            editor.putInt(key, (Integer) object);  
        } else if (object instanceof Boolean) {  
            editor.putBoolean(key, (Boolean) object); 
        } else if (object instanceof Float) {  
            editor.putFloat(key, (Float) object);  
        } else if (object instanceof Long) {  
            editor.putLong(key, (Long) object);  
        } else {
        	editor.putString(key, object.toString());
		}
        EditorCommitter.commitEditor(editor);
    }
    
    
    /** 
     * put进行存储 
     * @param context 
     * @param key 
     * @param object 
     */  
    public static void put(Context context,String fileName, String key, Object object) {  
        // Same type dispatch as the default-file put, but it writes to the named file.
        SharedPreferences settings = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit(); 
        if (object instanceof String) {  
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {  
            editor.putInt(key, (Integer) object);  
        } else if (object instanceof Boolean) {  
            editor.putBoolean(key, (Boolean) object); 
        } else if (object instanceof Float) {  
            editor.putFloat(key, (Float) object);  
        } else if (object instanceof Long) {  
            editor.putLong(key, (Long) object);  
        } else {
        	editor.putString(key, object.toString());
		}
        EditorCommitter.commitEditor(editor);
    }

    /** 
     * get进行获取 
     * @param context 
     * @param key 
     * @param defaultObject 
     */  
    public static Object get(Context context, String key, Object defaultObject) {  
        // The result type follows the default, for example a default of 0 reads an int and ""
        // reads a String. A null default or one of any other type returns null without reading. If
        // the key holds a different type, the framework getter throws ClassCastException.
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);  
        Object object = null;
        if (defaultObject instanceof String) {   
            object = settings.getString(key,(String) defaultObject);
        } else if (defaultObject instanceof Integer) { 
            object = settings.getInt(key,(Integer) defaultObject);  
        } else if (defaultObject instanceof Boolean) {  
            object = settings.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
           object = settings.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            object = settings.getLong(key, (Long) defaultObject);  
        }
         return object;  
    }  
    

    /** 
     * get进行获取 
     * @param context 
     * @param key 
     * @param defaultObject 
     */  
    public static Object get(Context context, String fileName, String key, Object defaultObject) {  
        // Same dispatch as the default-file get, applied to the named file.
        SharedPreferences settings = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);  
        Object object = null;
        if (defaultObject instanceof String) {   
            object = settings.getString(key,(String) defaultObject);
        } else if (defaultObject instanceof Integer) { 
            object = settings.getInt(key,(Integer) defaultObject);  
        } else if (defaultObject instanceof Boolean) {  
            object = settings.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
           object = settings.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            object = settings.getLong(key, (Long) defaultObject);  
        }
         return object;  
    }  
}
