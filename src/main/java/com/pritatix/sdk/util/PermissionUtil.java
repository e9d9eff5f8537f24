/*
 * Handles Android runtime permissions: a bit mask picks permission strings, the list is cut to
 * those declared in the manifest and not yet granted, and the rest are requested through
 * Activity.requestPermissions, with an optional dialog shown first. The request code, message and
 * both callbacks are kept in static fields, so the host activity must forward its
 * onRequestPermissionsResult here, and a newer request replaces the stored state of an older one.
 * A denial then goes to the denied callback, to a rationale dialog that asks again, or to a
 * settings reminder. Other helpers map permissions to dangerous group names, open system settings
 * screens, and chain privacy tip dialogs whose answers come back as a map.
 */
package com.pritatix.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PermissionConfirmDialog;
import com.pritatix.sdk.view.PermissionConfirmDialog.PermissionTipListener;
import com.pritatix.sdk.view.PermissionRemindDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PermissionUtil {
   private static final String TAG = "com.pritatix.sdk";
   /**
    * Each code is a single bit whose position is the index into requestPermissions, so codes
    * combine with OR: CODE_RECORD_AUDIO | CODE_CAMERA = 17 selects bits 0 and 4, which are audio
    * and camera.
    */
   public static final int CODE_RECORD_AUDIO = 1;
   public static final int CODE_GET_ACCOUNTS = 2;
   public static final int CODE_READ_PHONE_STATE = 4;
   public static final int CODE_CALL_PHONE = 8;
   public static final int CODE_CAMERA = 16;
   public static final int CODE_ACCESS_FINE_LOCATION = 32;
   public static final int CODE_ACCESS_COARSE_LOCATION = 64;
   public static final int CODE_READ_EXTERNAL_STORAGE = 128;
   public static final int CODE_WRITE_EXTERNAL_STORAGE = 256;
   public static final int CODE_SEND_SMS = 512;
   /**
    * Read as a mask, 100 is 64 + 32 + 4, so it selects bits 2, 5 and 6: READ_PHONE_STATE,
    * ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
    */
   public static final int CODE_MULTI_PERMISSION = 100;
   /**
    * Keys of the result map that showPrivacyPermissionTip passes to its callback, each mapped to a
    * String array.
    */
   public static final String AGREE_PERMISSION = "AGREE";
   public static final String DISAGREE_PERMISSION = "DISAGREE";
   public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
   public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
   public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
   public static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";
   public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
   public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
   public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
   public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
   public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
   public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";
   /**
    * The order must match the CODE_ bits, since entry i is chosen by bit i of the request code.
    * requestPermission reads exactly ten bits, one for each entry here.
    */
   private static final String[] requestPermissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SEND_SMS"};
   /**
    * mRequestCode, mMessage and both callbacks are written by requestPermission only when a system
    * request is about to be made. onRequestPermissionsResult reads them later.
    */
   private static int mRequestCode;
   /**
    * Request code used when the app details settings screen is opened. The shorter
    * requestPermission overloads set it to 0.
    */
   private static int mGotoSetCode;
   private static String mMessage;
   private static PermissionGrant mPermissionGrant;
   private static PermissionDenied mPermissionDenied;
   /**
    * Permission-to-group tables used by getDangerousPermissions and getPermissionByDangerous. A
    * permission that is in none of them has no group.
    */
   private static final String[] PHONE = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS"};
   private static final String[] STORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
   private static final String[] LOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
   private static final String[] MICROPHONE = new String[]{"android.permission.RECORD_AUDIO"};
   private static final String[] CAMERA = new String[]{"android.permission.CAMERA"};
   private static final String[] CONTACTS = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"};
   private static final String[] SMS = new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS"};
   private static final String[] CALENDAR = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
   private static final String[] SENSORS = new String[]{"android.permission.BODY_SENSORS"};

   /**
    * Only on API 23 and up, and only while the app lacks overlay permission, this opens the
    * overlay settings screen for this package; the result reaches the activity's onActivityResult
    * with code 1.
    */
   public static void checkDrawOverlays(Activity activity) {
      if (VERSION.SDK_INT >= VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
         Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
         activity.startActivityForResult(intent, 1);
      }

   }

   /**
    * On API 23 and up this opens the write-settings screen with request code 2 without first
    * checking whether the app already has that access.
    */
   public static void checkWriteSetting(Activity activity) {
      if (VERSION.SDK_INT >= VERSION_CODES.M) {
         Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
         activity.startActivityForResult(intent, 2);
      }

   }

   /**
    * Returns the distinct dangerous group names of the permissions this app requests, joined by
    * commas. For example, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and INTERNET give
    * CAMERA and STORAGE, once each. Returns an empty string when nothing matches or an exception
    * is caught.
    */
   public static String getDangerousPermissions(Context context) {
      ArrayList permissionList = new ArrayList();
      StringBuffer dangerousGroupList = new StringBuffer();

      try {
         PackageManager packageManager = context.getPackageManager();
         // Without GET_PERMISSIONS, requestedPermissions is not filled in.
         PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
         String[] requestedPermissions = packInfo.requestedPermissions;
         BaseUtil.d(TAG, Arrays.asList(requestedPermissions).toString());
         if (requestedPermissions != null) {
            int len = requestedPermissions.length;

            String group;
            for(int i = 0; i < len; ++i) {
               group = requestedPermissions[i];
               // The first table that contains the permission names its group; a permission found
               // in no table is skipped by the continue.
               if(Arrays.asList(PHONE).contains(group)) {
                  group = "PHONE";
               }else if (Arrays.asList(STORAGE).contains(group)) {
                  group = "STORAGE";
               }else if (Arrays.asList(LOCATION).contains(group)) {
                  group = "LOCATION";
               }else if (Arrays.asList(MICROPHONE).contains(group)) {
                  group = "MICROPHONE";
               }else if (Arrays.asList(CAMERA).contains(group)) {
                  group = "CAMERA";
               }else if (Arrays.asList(CONTACTS).contains(group)) {
                  group = "CONTACTS";
               }else if (Arrays.asList(SMS).contains(group)) {
                  group = "SMS";
               }else if (Arrays.asList(CALENDAR).contains(group)) {
                  group = "CALENDAR";
               }else if (Arrays.asList(SENSORS).contains(group)) {
                  group = "SENSORS";
               }else{
                  continue;
               }

               permissionList.add(group);
            }

            // Passing the list through a HashSet removes repeated group names, so both storage
            // permissions produce one STORAGE. The output order then follows the set's iteration,
            // not the manifest.
            HashSet temp = new HashSet(permissionList);
            permissionList.clear();
            permissionList.addAll(temp);
            Iterator iterator = permissionList.iterator();

            while(iterator.hasNext()) {
               group = (String)iterator.next();
               dangerousGroupList.append(group + ",");
            }

            String dangerousList = dangerousGroupList.toString();
            // Drops the trailing comma, so "CAMERA,STORAGE," becomes "CAMERA,STORAGE"; an empty
            // buffer gives an empty string.
            return TextUtils.isEmpty(dangerousList)?"":dangerousList.substring(0, dangerousList.length() - 1);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return "";
   }

   /**
    * Maps one permission to its group name, or returns an empty string when the permission is
    * blank or in no table. showPrivacyPermissionTip uses this name as the key for both its
    * preference flag and its privacy config lookup.
    */
   public static String getPermissionByDangerous(Context context, String permission) {
      try {
         if (!PreCheck.isAnyBlank(permission)) {
            if (Arrays.asList(PHONE).contains(permission)) {
               return "PHONE";
            }

            if (Arrays.asList(STORAGE).contains(permission)) {
               return "STORAGE";
            }

            if (Arrays.asList(LOCATION).contains(permission)) {
               return "LOCATION";
            }

            if (Arrays.asList(MICROPHONE).contains(permission)) {
               return "MICROPHONE";
            }

            if (Arrays.asList(CAMERA).contains(permission)) {
               return "CAMERA";
            }

            if (Arrays.asList(CONTACTS).contains(permission)) {
               return "CONTACTS";
            }

            if (Arrays.asList(SMS).contains(permission)) {
               return "SMS";
            }

            if (Arrays.asList(CALENDAR).contains(permission)) {
               return "CALENDAR";
            }

            if (Arrays.asList(SENSORS).contains(permission)) {
               return "SENSORS";
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return "";
   }

   /**
    * Opens this app's details screen in system settings. mGotoSetCode is the request code, so the
    * result comes back under the value last passed to requestPermission.
    */
   public static void gotoPermissionSetting(Activity activity) {
      if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
         Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
         localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
         activity.startActivityForResult(localIntent, mGotoSetCode);
      }

   }

   /**
    * Shows a reminder whose positive button opens app settings and shows a toast. The negative
    * button ends the app's own process.
    */
   public static void gotoPermissionSettingRemind(final Activity activity, String message, String[] permissions) {
      OnClickListener listener = new OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            PermissionUtil.gotoPermissionSetting(activity);
            Toast.makeText(activity, ResUtil.getString(activity, "lt_request_permission_msg2"), Toast.LENGTH_SHORT).show();
         }
      };
      (new CustomAlertDialog(activity)).setTitle(ResUtil.getString(activity, "lt_remind_text")).setMessage(message).setCancelable(true).setPositiveButton(ResUtil.getString(activity, "lt_setting_text"), listener).setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            Process.killProcess(Process.myPid());
         }
      }).create().show();
   }

   /**
    * checkCallingOrSelfPermission also counts a permission held by an IPC caller, not only by this
    * app.
    */
   private static boolean hasPermission(Context context, String permission) {
      return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * The activity must forward its permission results here. Results whose code differs from the
    * last stored mRequestCode are ignored, so a callback comes only for the latest tracked
    * request.
    */
   @TargetApi(VERSION_CODES.M)
   public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == mRequestCode) {
         // Empty results mean the request was interrupted, so nothing was granted.
         boolean hasAllGranted = grantResults.length > 0;

         for(int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
               hasAllGranted = false;
            }
         }

         if (hasAllGranted) {
            if (mPermissionGrant != null) {
               mPermissionGrant.onPermissionGranted(requestCode);
            }
         } else {
            // When the denied callback returns true, the denial is handled and neither the
            // rationale nor the settings reminder is shown.
            if (mPermissionDenied != null && mPermissionDenied.onPermissionDenied(requestCode)) {
               return;
            }
            // An interrupted request is a cancellation: there is nothing to explain or ask again.
            if (grantResults.length == 0) {
               return;
            }

            boolean shouldRationale = true;

            // The rationale path runs only if every denied permission still allows a rationale. If
            // any returns false, for example after the user chose "don't ask again", the flow goes
            // to the settings reminder.
            for(int i = 0; i < permissions.length; ++i) {
               shouldRationale = shouldRationale && (grantResults[i] == PackageManager.PERMISSION_GRANTED || activity.shouldShowRequestPermissionRationale(permissions[i]));
            }

            // The rationale dialog asks again with the same request code, so its result returns to
            // this method and can show the rationale again while the user keeps denying.
            if (shouldRationale) {
               showRationale(activity, requestCode, mMessage, permissions);
            } else {
               // Replaces the XXX placeholder in the resource string with the configured name and
               // appends the result to the stored request message.
               String appName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
               String setPermissionMsg = ResUtil.getString(activity, "lt_set_permission_msg");
               setPermissionMsg = setPermissionMsg.replace("XXX", appName);
               gotoPermissionSettingRemind(activity, mMessage + setPermissionMsg, permissions);
            }
         }
      }

   }

   /**
    * This overload uses gotoSetCode 0. requestType 0 goes straight to the system dialog, 1 shows
    * the remind dialog first and 2 shows a confirm alert first.
    */
   public static void requestPermission(Activity activity, int requestCode, String message, int requestType, PermissionGrant grant, PermissionDenied denied) {
      requestPermission(activity, requestCode, message, requestType, 0, grant, denied);
   }

   public static void requestPermission(Activity activity, int requestCode, String message, int requestType, int gotoSetCode, PermissionGrant grant, PermissionDenied denied) {
      requestPermission(activity, requestCode, message, grant, denied, requestType, gotoSetCode);
   }

   /**
    * With no denied callback, every denial goes on to the rationale or the settings reminder. Both
    * requestType and gotoSetCode are 0.
    */
   public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant) {
      requestPermission(activity, requestCode, message, grant, 0, 0);
   }

   public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, int requestType) {
      requestPermission(activity, requestCode, message, grant, requestType, 0);
   }

   public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, int requestType, int gotoSetCode) {
      requestPermission(activity, requestCode, message, requestType, gotoSetCode, grant, null);
   }

   public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, PermissionDenied denied) {
      requestPermission(activity, requestCode, message, 0, 0, grant, denied);
   }

   @TargetApi(VERSION_CODES.M)
   public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant grant, PermissionDenied denied, int requestType, int gotoSetCode) {
      // Before API 23, or when the app targets an older level, permissions come with installation,
      // so grant runs at once and no static state changes.
      if (VERSION.SDK_INT < VERSION_CODES.M || activity.getApplicationInfo().targetSdkVersion < VERSION_CODES.M) {
         grant.onPermissionGranted(requestCode);
      } else if (activity != null) {
         // Set before filtering, so even a call that ends with nothing to request changes the
         // settings request code.
         mGotoSetCode = gotoSetCode;
         ArrayList permissionList = new ArrayList();

         // each set bit of requestCode selects the entry of requestPermissions at that index
         int i;
         // For example, requestCode 17 (binary 10001) adds entries 0 and 4, RECORD_AUDIO and
         // CAMERA. Bits above bit 9 are never read.
         for(i = 0; i < 10; ++i) {
            if ((requestCode >> i & 1) == 1) {
               permissionList.add(requestPermissions[i]);
            }
         }

         List list = null;

         // If the manifest lookup fails, list stays null and the filter below removes every
         // permission, so the call ends in an immediate grant.
         try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            list = Arrays.asList(packageInfo.requestedPermissions);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // keep only permissions not yet granted that are declared in the manifest
         Iterator iterator = permissionList.iterator();

         while(iterator.hasNext()) {
            String permission = (String)iterator.next();
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && list != null && list.contains(permission)) {
               continue;
            }

            iterator.remove();
         }

         if (permissionList.size() > 0) {
            // requestPermissions takes a String array. The array is final so the dialog listeners
            // below can capture it.
            final String[] permissions = new String[permissionList.size()];
            int index = 0;

            for(Iterator permissionIterator = permissionList.iterator(); permissionIterator.hasNext(); ++index) {
               String permission = (String)permissionIterator.next();
               permissions[index] = permission;
            }

            // State is stored only here, just before a request is made. The path with nothing to
            // request keeps whatever an earlier call stored.
            mRequestCode = requestCode;
            mMessage = message;
            mPermissionGrant = grant;
            mPermissionDenied = denied;
            // Type 1 requests only after the remind dialog calls back. Type 2 shows a
            // non-cancelable alert whose only button requests. Any other value requests at once.
            if (requestType == 1) {
               PermissionRemindDialog remindDialog = new PermissionRemindDialog();
               Callable back = new Callable() {
                  public void call(Object obj) {
                     activity.requestPermissions(permissions, requestCode);
                  }
               };
               remindDialog.show(activity, permissions, back);
            } else if (requestType == 2) {
               OnClickListener listener = new OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     activity.requestPermissions(permissions, requestCode);
                  }
               };
               (new CustomAlertDialog(activity)).setTitle(ResUtil.getString(activity, "lt_remind_text")).setMessage(ResUtil.getString(activity, "lt_request_permission_msg")).setCancelable(false).setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), listener).create().show();
            } else {
               activity.requestPermissions(permissions, requestCode);
            }
         } else {
            // Everything selected is already granted or undeclared, so grant gets the original
            // mask and no system dialog appears.
            grant.onPermissionGranted(requestCode);
         }
      }

   }

   /**
    * Confirm runs the given listener. Cancel ends the app's own process.
    */
   private static void showPermissionsMessage(Activity activity, String message, OnClickListener onClick) {
      (new CustomAlertDialog(activity)).setTitle(ResUtil.getString(activity, "lt_remind_text")).setMessage(message).setCancelable(true).setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), onClick).setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            Process.killProcess(Process.myPid());
         }
      }).create().show();
   }

   /**
    * Below API 23, every permission is reported as agreed. Otherwise a permission counts as agreed
    * if it is held, if its group's preference flag is true, or if its group has no privacy config
    * entry. Each remaining permission gets a confirm dialog. The callback gets the AGREE/DISAGREE
    * map once no dialogs are pending, and gets null for a null or empty array.
    */
   public static void showPrivacyPermissionTip(Context context, String tipMessage, String[] permissions, final Callable callback) {
      if (permissions != null && permissions.length > 0) {
         // The stack only counts open dialogs: each shown dialog pushes one entry and each answer
         // pops one.
         final Stack taskList = new Stack();
         final List agreePermissionList = new ArrayList();
         final List disagreePermissionList = new ArrayList();
         final Map permissionResultMap = new HashMap();
         if (VERSION.SDK_INT < VERSION_CODES.M) {
            if (callback != null) {
               agreePermissionList.addAll(Arrays.asList(permissions));
               permissionResultMap.put(AGREE_PERMISSION, agreePermissionList.toArray(new String[Arrays.asList(permissions).size()]));
               permissionResultMap.put(DISAGREE_PERMISSION, disagreePermissionList.toArray(new String[disagreePermissionList.size()]));
               callback.call(permissionResultMap);
            }

            return;
         }

         int len = permissions.length;

         for(int i = 0; i < len; ++i) {
            final String permission = permissions[i];
            if (hasPermission(context, permission)) {
               agreePermissionList.add(permission);
            } else {
               final String perName = getPermissionByDangerous(context, permission);
               // The flag is keyed by the group name and defaults to false; a true value counts as
               // agreement without a dialog.
               Object val = SharedPreferencesUtil.get(context, perName, false);
               if ((Boolean) val) {
                  agreePermissionList.add(permission);
                  continue;
               }

               final Map confirmMap = SdkConfigManager.getInstanse().getPrivacyPermissionMap(context);
               PermissionConfirmDialog privacyPermissionDialog = new PermissionConfirmDialog(context);
               // If the privacy config has no entry for this group, the permission is counted as
               // agreed without a dialog.
               final PrivacyPermissionBean permissionDetailBean = (PrivacyPermissionBean)confirmMap.get(perName);
               if (permissionDetailBean == null) {
                  agreePermissionList.add(permission);
                  continue;
               }

               privacyPermissionDialog.setTitle(ResUtil.getString(context, "lt_remind_text"));
               privacyPermissionDialog.setIcon(permissionDetailBean.getmIcon());
               // A non-empty tipMessage replaces each group's own description, so every dialog in
               // this call shows the same text.
               if (TextUtils.isEmpty(tipMessage)) {
                  privacyPermissionDialog.setMsg(permissionDetailBean.getmPerDesc());
               } else {
                  privacyPermissionDialog.setMsg(tipMessage);
               }

               privacyPermissionDialog.setListener(new PermissionTipListener() {
                  // Each answer pops one pending entry. Only the answer that brings the count to
                  // zero builds the map and calls the callback, which then holds every answer
                  // given so far.
                  public void confirm() {
                     taskList.pop();
                     agreePermissionList.add(permission);
                     if (taskList.size() == 0 && callback != null) {
                        permissionResultMap.put(AGREE_PERMISSION, agreePermissionList.toArray(new String[agreePermissionList.size()]));
                        permissionResultMap.put(DISAGREE_PERMISSION, disagreePermissionList.toArray(new String[disagreePermissionList.size()]));
                        callback.call(permissionResultMap);
                     }

                  }

                  public void cancel() {
                     taskList.pop();
                     disagreePermissionList.add(permission);
                     if (taskList.size() == 0 && callback != null) {
                        permissionResultMap.put(AGREE_PERMISSION, agreePermissionList.toArray(new String[agreePermissionList.size()]));
                        permissionResultMap.put(DISAGREE_PERMISSION, disagreePermissionList.toArray(new String[disagreePermissionList.size()]));
                        callback.call(permissionResultMap);
                     }

                  }
               });
               privacyPermissionDialog.show();
               // The count is raised after show, so it reaches zero only after every dialog opened
               // in this call has been confirmed or cancelled.
               taskList.push(1);
            }
         }

         // When no dialog was opened, the result is reported at once; when dialogs are pending,
         // the listeners report it instead.
         if (taskList.size() == 0 && callback != null) {
            permissionResultMap.put(AGREE_PERMISSION, agreePermissionList.toArray(new String[agreePermissionList.size()]));
            permissionResultMap.put(DISAGREE_PERMISSION, disagreePermissionList.toArray(new String[disagreePermissionList.size()]));
            callback.call(permissionResultMap);
         }
      } else {
         BaseUtil.logErrorMsg(TAG, "======= permissions is null ======");
         if (callback != null) {
            // Callers must handle a null result, which comes for a null or empty permission array.
            callback.call(null);
         }
      }

   }

   /**
    * Passing a null tip message makes each dialog show its group's configured description.
    */
   public static void showPrivacyPermissionTip(Context context, String[] permissions, Callable callback) {
      showPrivacyPermissionTip(context, null, permissions, callback);
   }

   /**
    * Confirming asks again for the same permissions with the same request code, so the outcome
    * goes back through onRequestPermissionsResult.
    */
   @TargetApi(VERSION_CODES.M)
   public static void showRationale(final Activity activity, final int requestCode, String message, final String[] permissions) {
      OnClickListener listener = new OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            activity.requestPermissions(permissions, requestCode);
         }
      };
      showPermissionsMessage(activity, message, listener);
   }

   /**
    * Returning true means the denial is handled, so no rationale or settings reminder follows;
    * false lets that flow continue.
    */
   public interface PermissionDenied {
      boolean onPermissionDenied(int requestCode);
   }

   /**
    * Receives the request code mask as passed in, whether the permissions were just granted,
    * already held, or given at install.
    */
   public interface PermissionGrant {
      void onPermissionGranted(int requestCode);
   }
}
