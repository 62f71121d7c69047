/*
 * Holds the client's shared constants: server URL prefixes and the endpoint URLs built from them,
 * preference, broadcast and intent key names, storage paths, timeouts and small lookup tables,
 * plus two lazily created shared helpers. Most values are computed once when the class is first
 * loaded, so the system properties and the external storage directory they read are fixed from
 * then on. Endpoint fields are built by joining a prefix with a path, so each prefix must be set
 * before any field that uses it. P reads and writes settings under the preference keys defined
 * here.
 */
package com.vallalor.android.inds.client.global;

import android.os.Environment;

import com.vallalor.android.inds.client.util.encrypt.des.CtsiDES;
import com.google.gson.Gson;

import java.util.HashMap;

public class G {
	/******* 参数 *******/
	// 通用对象申明
	private static Gson gson = null;
	/**
	 * Shared DES helper, null until the first call to DES() creates it; the gson field above works
	 * the same way through Gson().
	 */
	private static CtsiDES des = null;

	// 应用服务的url前缀 (系统属性 inds.server 指向替身服务器, 如 http://127.0.0.1:端口)
	public static final String ActionUrl_Application_Prefix = System.getProperty("inds.server", "http://203.0.113.78:8080");

	
	/**
	 * Reads the same inds.server property as the application and GIS prefixes, so setting that
	 * property sends all three groups of URLs to one server; only the defaults differ by host and
	 * port.
	 */
	public static final String ActionUrl_Platform_Prefix = System.getProperty("inds.server", "http://203.0.113.79:80");
	// 请求平台GIS信息的url前缀
	public static final String ActionUrl_Platform_GIS_Prefix = System.getProperty("inds.server", "http://203.0.113.78:58080");

	// 数据库参数
	public static final String databasePath = "/data/data/com.vallalor.android.inds.client/databases/";
	public static final String DBname = "inds.db";

	// 输出参数申明
	public static final boolean info_debug = true;
	public static final String VERSION_NAME = "V20131011_android";
	public static final String VERSION_BUILD = "131011";
	public static final String VERSION_PRODUCT = "inds-client-android";

	/* 操作记录--开关 */
	public static final boolean RECORD_USER_OPERATION = true;
	// 操作记录--字段元素
	public static final String RECORD_HEADER = "inds|record|";
	public static final String RECORD_ITEM_NOTIFICATION = "notification";
	public static final String RECORD_ITEM_NOTIFICATION_IMPORTANT = "notification_important";
	public static final String RECORD_ITEM_TASK = "task";
	public static final String RECORD_ITEM_TASK_LISTVIEW = "task_listview";
	public static final String RECORD_ITEM_TASK_DETAILVIEW = "task_detailview";
	public static final String RECORD_ITEM_TASK_PHOTO = "task_photo";
	public static final String RECORD_ITEM_TASK_LOCATION = "task_location";
	public static final String RECORD_ITEM_TASK_SUBMIT = "task_submit";
	public static final String RECORD_ITEM_WORK = "work";
	public static final String RECORD_ITEM_WORK_DEFAULT = "work_default";
	public static final String RECORD_ITEM_WORK_LOCATION = "work_location";
	public static final String RECORD_ITEM_WORK_PHOTO = "work_photo";
	public static final String RECORD_ITEM_WORK_SUBMIT = "work_submit";
	public static final String RECORD_ITEM_WORK_TEMPLATE = "work_template";
	public static final String RECORD_ITEM_ADDRESSBOOK = "addressbook";
	public static final String RECORD_ITEM_ADDRESSBOOK_CALL = "addressbook_call";
	public static final String RECORD_ITEM_CUSTOMER = "customer";
	public static final String RECORD_ITEM_CUSTOMER_MAPVIEW = "customer_mapview";
	public static final String RECORD_ITEM_CUSTOMER_CALL = "customer_call";
	public static final String RECORD_ITEM_CUSTOMER_STORE = "customer_store";
	public static final String RECORD_ITEM_MAP = "map";
	public static final String RECORD_ITEM_MAP_LOCATION = "map_location";
	public static final String RECORD_ITEM_DATA_COLLECT = "data_collect";
	public static final String RECORD_ITEM_DATA_COLLECT_ALBUM = "data_collect_album";
	public static final String RECORD_ITEM_DATA_COLLECT_IMAGE = "data_collect_image";
	public static final String RECORD_ITEM_DATA_COLLECT_PHOTO = "data_collect_photo";
	public static final String RECORD_ITEM_DATA_COLLECT_VEDIO = "data_collect_vedio";
	public static final String RECORD_ITEM_POI_COLLECT = "poi_collect";
	public static final String RECORD_LASTUPTIME = "lastuptime";
	public static final String REPLY_LASTUPTIME = "replylastuptime";
	public static final String RECORD_LASTSAVETIME = "lastsavetime";		
	public static final int RECORD_SAVE_PERIOD = 1000;
	public static final int RECORD_UP_PERIOD= 1000;
	public static final int REPLY_UP_PERIOD= 1000;	
	/**
	 * Static fields are initialized in textual order, and a qualified reference like
	 * G.ActionUrl_Application_Prefix compiles even before its declaration; if moved above the
	 * prefix, it would read null and build a URL starting with "null".
	 */
	public static final String RECORD_UP_URL = G.ActionUrl_Application_Prefix + "/inds/ca/clientActivity.ds";


	// 客户端配置参数申请
	public static final String PROPERTIES_UPDATE_ADDR = "update_addr";
	public static final String PROPERTIES_UPDATE_PORT = "update_port";
	public static final String PROPERTIES_OPENFILE_ADDR = "openfile_addr";
	public static final String PROPERTIES_OPENFILE_PORT = "openfile_port";
	public static final String PROPERTIES_SERVICE_PATH = "service_path";
	public static final String PROPERTIES_URL_MIDDLET_PATH = "url_middle_path";
	public static final String PROPERTIES_URL_SERVICE_VERIFY = "url_service_verify";
	public static final String PROPERTIES_URL_SERVICE_DISPATCH = "url_service_dispatch";
	public static final String PROPERTIES_URL_SERVICE_AUTHORITY = "url_service_authority";
	public static final String PROPERTIES_URL_SERVICE_REDISPATCH = "url_service_redispatch";
	public static final String PROPERTIES_URL_SERVICE_DOWNLOADPICTURE = "url_service_downloadpicture";

	// 客户端本地化参数配置
	public static final String PREFERENCE_ISACTIVED = "Preference_IsActived";
	public static final String PREFERENCE_USERNAME = "Preference_UserName";
	public static final String PREFERENCE_USERID = "Preference_UserId";
	/**
	 * Key strings are stored exactly as written, including the "Perference" spelling; changing any
	 * of them leaves values already saved under the old key unreachable.
	 */
	public static final String PREFERENCE_DEPARTMENTID = "Perference_DepartmentId";
	public static final String PREFERENCE_ENTERPRISEID = "Perference_EnterpriseId";
	public static final String PREFERENCE_IMSI = "Perference_Imsi";
	public static final String PREFERENCE_ISREGISTER = "Preference_IsRegister";
	public static final String PREFERENCE_HASSENDREGISTERMSG = "Preference_HasSendRegisterMsg";

	// 客户端运行配置参数
	// 更新下载配置
	public static final String PREFERENCE_CUSTOMER_DOWNLOAD_TIMESTAMP = "Preference_customer_download_timestamp";
	public static final String PREFERENCE_TASK_DOWNLOAD_TIMESTAMP = "Preference_task_download_timestamp";
	public static final String PREFERENCE_OUTWORKER_DOWNLOAD_TIMESTAMP = "Preference_outworker_download_timestamp";
	// 数据更新周期
	public static final String PREFERENCE_CONFIG_DATA_UPDATE_PERIOD = "Preference_config_data_update_period";
	// 客户端位置服务参数配置
	public static final String PREFERENCE_CONFIG_ATTACHMENT_LOCATION = "Preference_config_attachment_location";
	public static final String PREFERENCE_CONFIG_CLIENT_LOCATION_TIMEOUT = "Preference_config_client_location_timeout";
	public static final String PREFERENCE_CONFIG_CLIENT_LOCATION_TYPE_ISONLYGPS = "Preference_config_client_location_isonlygps";
	// 客户端采集照片设置参数配置
	public static final String PREFERENCE_CONFIG_CLIENT_PICTURE_PPI_WIDTH = "Preference_config_client_picture_ppi_width";
	public static final String PREFERENCE_CONFIG_CLIENT_PICTURE_PPI_HEIGHT = "Preference_config_client_picture_ppi_height";
	public static final String PREFERENCE_CONFIG_CLIENT_PICTURE_QUALITY = "Preference_config_client_picture_quality";
	// 客户端通知开关配置
	public static final String PREFERENCE_CONFIG_CLIENT_NOTIFICATION_ENABLE = "Preference_config_client_notification_enable";
	public static final String PREFERENCE_CONFIG_CLIENT_NOTIFICATION_LED_ENABLE = "Preference_config_client_notification_led_enable";
	public static final String PREFERENCE_CONFIG_CLIENT_NOTIFICATION_VIBRATE_ENABLE = "Preference_config_client_notification_vibrate_enable";
	public static final String PREFERENCE_CONFIG_CLIENT_NOTIFICATION_PERIOD = "Preference_config_client_notification_period";
	// 客户端地图配置参数
	public static final String PREFERENCE_CONFIG_CLIENT_MAP_DEFAULTCITY = "Preference_config_map_defaultcity";
	public static final String PREFERENCE_CONFIG_CLIENT_MAP_CHANGECITYNOTICE = "Preference_config_map_citychangenotice";
	// 意见反馈
	public static final String PREFERENCE_FEEDBACK_TEMP = "Preference_feedback_temp";
	public static final String PREFERENCE_FEEDBACK_TIMESTAMP = "Preference_feedback_timestamp";

	// 客户端发送短信设置
	// 平台网关号码
	public static final String SMS_RegisterSMSGateWay = "10650000000000";

	// 客户端广播名称设置
	public static final String BROADCAST_CLOSE_APPLICATION = "Broadcast_close_application";
	public static final String BROADCAST_HANDLE_SMS = "Broadcast_handle_sms";

	// 广播名称设置
	/** 刷新任务列表 */
	public static final String BROADCASE_UPDATETASK = "BroadCase_UpadateTask";
	/** 刷新通知消息列表 */
	public static final String BROADCASE_UPDATENOTICE = "BroadCase_UpadateNotice";
	/** 开始进行一些必要的数据下载工作，在更新客户端版本后作处理 */
	public static final String BROADCASE_STARTDATADOWNLOAD = "BroadCase_StartDataDownload";
	/** 停止数据更新服务 */
	public static final String BROADCASE_STOPDATADOWNLOAD = "BroadCase_StopDataDownload";

	// 客户端到更新服务
	public static final String BROADCAST_CHECKVERSION = "BROADCAST_CHECKVERSION";
	/**
	 * Built from the platform prefix, not the application one, so it follows the inds.server
	 * property like the other platform URLs.
	 */
	public static final String VERSION_SERVICE_VERSIONCHECK = G.ActionUrl_Platform_Prefix
			+ "/ids/flex/clientVersionCheck";
	/**
	 * Not final, so code elsewhere may reassign it at run time; like the other paths it captures
	 * the external storage directory once at class load and does not follow later changes.
	 */
	public static String VERSION_LOCAL_APKSAVEPATH = Environment
			.getExternalStorageDirectory() + "/inds/version/temp.apk";
	public static final String HELP_FILE_NAME = "help.html";

	public static final String INTENT_BROADCAST_SHOWNOTIFICATION = "Intent_Broadcast_showNotification";
	public static final String INTENT_SERVICE_ENTERPOINT = "INTENT_BROADCAST_ENTERPOINT";
	public static final String INTENT_BROADCAST_NOTIFICATION_SELF = "INTENT_BROADCAST_NOTIFICATION_SELF";
	public static final String INTENT_USER_LOCATION_TIMEOUT = "Intent_User_Location_Timeout";
	public static final String INTENT_MAP_LONGITUDE = "INTENT_MAP_LONGITUDE";
	public static final String INTENT_MAP_LATITUDE = "INTENT_MAP_LATITUDE";

	/******* 参数 *******/

	/******* 数据 *******/
	public static final String INTENT_ACTIVITY_ENTERPOINT = "Intent_Activity_Enterpoint";
	public static final String INTENT_CONTACT_ID = "Intent_Contact_ID";
	public static final String INTENT_TASK_ID = "Intent_Task_Id";
	public static final String INTENT_TEMPLATE_ID = "Intent_Template_Id";
	public static final String INTENT_DAILYRECORD_ID = "Intent_DailyRecord_Id";
	public static final String INTENT_DAILYRECORD_Finished = "Intent_DailyRecord_Finished";
	/**
	 * These values 1 and 2 overlap with ENTERPOINT_SERVICE_STARTUP and
	 * ENTERPOINT_SERVICE_APPLICATION below, so a receiver must know which set of codes a given
	 * extra carries.
	 */
	public static final int ENTERPOINT_TASK_UNFINISH = 1;
	public static final int ENTERPOINT_TASK_FINISHED = 2;
	// 客户端启动点：1-通过服务快捷键启动；2-通过服务列表；3-通过系统-新建服务；4-通过系统-未完成任务；
	public static final int ENTERPOINT_SERVICE_STARTUP = 1;
	public static final int ENTERPOINT_SERVICE_APPLICATION = 2;
	public static final int ENTERPOINT_DAILYRECORDS_NEW = 3;
	public static final int ENTERPOINT_DAILYRECORDS_UNFINISHED = 4;

	public static final int INSTANCE_SHORTCUT_COMPRESSSCALE = 256;
	public static final int INSTANCE_SHORTCUT_QUALITY = 90;

	// 平台类型
	public static final HashMap<String, Integer> PLATFORM_TYPE = new HashMap<String, Integer>();
	static {
		// Keys include the leading // characters, so lookups must pass them exactly; any other key
		// returns null, which throws NullPointerException if unboxed into an int.
		PLATFORM_TYPE.put("//AOS", 2);
		PLATFORM_TYPE.put("//Brew", 1);
	}
	// 定位信息配置
	public static final HashMap<String, Integer> LOCATION_SOURCE = new HashMap<String, Integer>();
	static {
		// Two source codes share one value, "0" and "3" both giving 201, so the map cannot be
		// inverted to recover the original code.
		LOCATION_SOURCE.put("0", 201);// WiFi
		LOCATION_SOURCE.put("1", 203);// GPS
		LOCATION_SOURCE.put("2", 204);// Internet
		LOCATION_SOURCE.put("3", 201);// net无信息,wifi
		LOCATION_SOURCE.put("4", 202);// CELL
	}
	public static final HashMap<String, Integer> LOCATION_TYPE = new HashMap<String, Integer>();
	static {
		// Only "1-1" and "1-2" are mapped; every other key returns null.
		LOCATION_TYPE.put("1-1", 1);// 实时
		LOCATION_TYPE.put("1-2", 0);// 事后
	}

	/* 照片路径配置 */
	public static final String INSTANCE_PATH_PICTURE = Environment
			.getExternalStorageDirectory() + "/inds/file/";
	/**
	 * Each path ends with a slash so callers can append a file name directly.
	 */
	public static final String INSTANCE_PATH_TEMP = Environment
			.getExternalStorageDirectory() + "/inds/temp/";
	/**
	 * Same directory as INFOCOLLECTION_PATH_CAMERA, so both names lead to one folder.
	 */
	public static final String INSTANCE_PATH_CAMERA = Environment
			.getExternalStorageDirectory() + "/inds/数据采集/录像/";

	// 终端配置
	public static final int INSTANCE_SYSCODE_PLATFORMAUTHORITY = 2;
	public static final String INSTANCE_CLASSID_PLATFORMAUTHORITY = "0xandroid";

	public static final String INFOCOLLECTION_PATH_PICTURE = Environment
			.getExternalStorageDirectory() + "/inds/数据采集/图片/";
	public static final String INFOCOLLECTION_PATH_CAMERA = Environment
			.getExternalStorageDirectory() + "/inds/数据采集/录像/";
	public static final String INFOCOLLECTION_PATH_VIDEOTHUMB = Environment
			.getExternalStorageDirectory() + "/inds/数据采集/缩略图/";

	public static final String INSTANCE_LOG_PATH = Environment
			.getExternalStorageDirectory()
			+ "/inds/logs/";
	/**
	 * Written in yyyy-MM-dd HH:mm:ss text form, so it sorts and compares as other timestamps in
	 * that form.
	 */
	public static final String INSTANCE_TIMESTAMP_INIT = "1970-01-01 00:00:00";
	/**
	 * P.getAttachmentLocation returns this path when no attachment location has been stored.
	 */
	public static final String DefaultAttachmentLocation = Environment
			.getExternalStorageDirectory() + "/外勤助手/附件/";
	/**
	 * Application endpoints join ActionUrl_Application_Prefix with a path ending in .ds; the
	 * platform endpoints use ActionUrl_Platform_Prefix instead.
	 */
	public static final String INSTANCE_HTTP_URL_APPLICATION_AUTHORITY = ActionUrl_Application_Prefix
			+ "/inds/ci/isRegister.ds";;
	public static final String INSTANCE_HTTP_URL_APPLICATION_SUBMITMYTASK = ActionUrl_Application_Prefix
			+  "/inds/ci/uploadTask.ds";;
	public static final String INSTANCE_HTTP_URL_APPLICATION_REQUIREOUTWORKER = ActionUrl_Application_Prefix
			+ "/inds/ci/getOutworkerReq.ds";;
	public static final String INSTANCE_HTTP_URL_APPLICATION_REQUIRECUSTOMER = ActionUrl_Application_Prefix
			+ "/inds/ci/getCustomerReq.ds";;
	public static final String INSTANCE_HTTP_URL_APPLICATION_REQUIRENEWDATATASK = ActionUrl_Application_Prefix
			+ "/inds/ci/getTaskReq.ds";;
	public static final String INSTANCE_HTTP_URL_PLATFORM_AUTHORITY = ActionUrl_Platform_Prefix
			+ "/ids/mobileUDBInf";
	public static final String INSTANCE_HTTP_URL_PLATFORM_LOCATION_OFFSET = ActionUrl_Platform_Prefix
			+ "/ids/flex/geoCodingReverse";
	public static final String INSTANCE_HTTP_URL_PLATFORM_CHECKPOILAYERS = ActionUrl_Platform_Prefix
			+ "/ids/loc/findCusPoiLayerForCli";
	

	/**
	 * Only URL built from the GIS prefix.
	 */
	public static final String INSTANCE_HTTP_URL_PLATFORM_POI_QUERY = ActionUrl_Platform_GIS_Prefix
			+"/gis/j/searchPointByLucene";

	public static final String INSTANCE_HTTP_URL_PLATFORM_FEEDBACK_COMMIT = ActionUrl_Application_Prefix
			+ "/inds/ci/getFeedBackReq.ds";;
	public static final String INSTANCE_HTTP_URL_PLATFORM_FEEDBACK_CHECK = ActionUrl_Application_Prefix
			+"/inds/ci/getFeedBackReply.ds";
	public static final String INSTANCE_HTTP_URL_PLATFORM_UPPOI = ActionUrl_Platform_Prefix
			+ "/ids/loc/saveCusPoiForCli";
	/**
	 * Unlike the prefixes, this web service address is fixed and is not affected by the
	 * inds.server property.
	 */
	public static final String INSTANCE_WS_URL_PLATFORMAUTHORITY = "http://203.0.113.47:8080/ids/validateImsi/validateImsiWs.wsdl";
	private static final String INSTANCE_WS_ADDRESS_PLATFORMAUTHORITY = "http://203.0.113.47:8080";
	public static final String INSTANCE_WS_NAMESPACE_PLATFORMAUTHORITY = "http://ids.company.example/validateImsi";
	public static final String INSTANCE_WS_METHOD_PLATFORMAUTHORITY = "getValidateImsiRequest";
	public static final int INSTANCE_HTTP_LOGIN_TIMEOUT = 10000;
	public static final int INSTANCE_HTTP_TIMEOUT = 20000;
	/**
	 * Upload timeout is three times the general one: 20000 * 3 = 60000.
	 */
	public static final int INSTANCE_HTTP_UPLOADFILE_TIMEOUT = INSTANCE_HTTP_TIMEOUT
			* 3;

	/**
	 * Host and port have their own properties; Integer.getInteger falls back to 60020 when
	 * inds.udp.port is absent or not a valid integer.
	 */
	public static final String INSTANCE_UDP_ADDRESS = System.getProperty("inds.udp.host", "203.0.113.78");
	public static final int INSTANCE_UDP_PORT = Integer.getInteger("inds.udp.port", 60020);
	public static final int INSTANCE_UDP_TIMEOUT = 20000;
	public static final String PREFERENCE_PN = "Preference_pn";

	/******* 工具 *******/
	public synchronized static Gson Gson() {

		// The method is synchronized on the class, so the null check and the creation run as one
		// step and concurrent first callers all get the same Gson.
		if (gson == null) {
			gson = (new Gson());
		}

		return gson;
	}

	public synchronized static CtsiDES DES() {
		// Same lazy pattern as Gson(); the key string is fixed here, so every caller shares one
		// instance and one key.
		if (des == null) {
			des = new CtsiDES("CHANGEME");
		}
		return des;
	}


}
