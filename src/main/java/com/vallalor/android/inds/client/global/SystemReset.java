/*
 * Stops the background CTSIBaseService and wipes the app's default shared preferences. The full
 * reset also clears the local database through IndsDBProvider. Each public reset gets its
 * preferences editor first, stops the service, and commits the cleared preferences last. The
 * private Reset helpers write default values into a caller's editor.
 */
package com.vallalor.android.inds.client.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.common.baseservice.CTSIBaseService;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;

public class SystemReset {
    /**
     * Order is service stop, then database clear, then preferences clear. The method returns true
     * whatever the commit result.
     */
    public static boolean ResetSystem(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        /* 停止服务 */
        stopService(context);
        /* 清理缓存数据库 */
        ClearDatabase();
        
        // clear() in an editor is applied before any puts in the same edit, so every key in the
        // default preferences file is removed. commit() writes synchronously before returning.
        editor.clear();
        editor.commit();
        return true;
    }
    
   /**
    * Same steps as ResetSystem except that the local database is left intact.
    */
   public static boolean ResetSystemForUpdateDatabase(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        /* 停止服务 */
        stopService(context);
        
        editor.clear();
        editor.commit();
        return true;
    }
    /**
     * Only stops the service, so preferences and the database keep their contents.
     */
    public static void closeSystem(Context context) {
        /* 停止服务 */
        stopService(context);
    }
    
    private static void stopApplication(Context context){
        Intent intent = new Intent(context, CTSIBaseService.class);
        context.stopService(intent);
    }
    
    /**
     * Stopping a service that is not running makes Context.stopService return false without error.
     */
    private static void stopService(Context context){
        Intent intent = new Intent(context, CTSIBaseService.class);
        context.stopService(intent);
    }

    /**
     * Writes the same fixed baseline timestamp string to the customer, outworker and task download
     * keys.
     */
    private static void ResetServicePreference(SharedPreferences.Editor editor) {
        editor.putString("Preference_customer_download_timestamp", "1970-01-01 00:00:00");
        editor.putString("Preference_outworker_download_timestamp", "1970-01-01 00:00:00");
        editor.putString("Preference_task_download_timestamp", "1970-01-01 00:00:00");
    }

    private static void ClearDatabase() {
        
        IndsDBProvider.ClearDatabase();
    }

    private static void ResetBusiness(SharedPreferences.Editor editor) {
    }

    /**
     * Writes zero, blank or false defaults for the user identity and registration keys, with the
     * activated flag set to true. The UserId and pn keys match those that UserInfo reads.
     */
    private static void ResetUser(SharedPreferences.Editor editor) {
        editor.putInt("Preference_UserId", 0);
        editor.putString("Perference_Imsi", "");
        editor.putBoolean("Preference_IsRegister", false);
        editor.putBoolean("Preference_HasSendRegisterMsg", false);
        editor.putString("Preference_UserName", "");
        editor.putString("Preference_pn", "");
        editor.putString("Perference_EnterpriseId", "");
        editor.putBoolean("Preference_IsActived",true);
    }

    /**
     * Puts default configuration values into the editor. The picture size is stored both as
     * separate width and height ints and as one combined string key.
     */
    private static void ResetSetting(SharedPreferences.Editor editor) {
        /* 附件本地存储路径 */
        editor.putString("Preference_config_attachment_location", G.DefaultAttachmentLocation);
        editor.putString("Preference_config_data_update_period", "120");
        /* 定位超时 */
        editor.putString("Preference_config_client_location_timeout", "30");
        editor.putString("Preference_config_client_location_isonlygps", "1");
        /* 是否开启通知栏 */
        editor.putBoolean("Preference_config_client_notification_enable", true);
        editor.putString("Preference_config_data_update_period", "120");
        editor.putString("Preference_config_data_update_period", "120");
        editor.putString("Preference_config_data_update_period", "120");
        editor.putString("Preference_config_data_update_period", "120");
        editor.putInt("Preference_config_client_picture_ppi_width", 1280);
        editor.putInt("Preference_config_client_picture_ppi_height", 960);
        editor.putInt("Preference_config_client_picture_quality", 90);  
        editor.putString("Preference_config_client_picture_ppi" , "1280_960");
        editor.putString("Preference_config_client_notification_period" , "-1");
    }
}
