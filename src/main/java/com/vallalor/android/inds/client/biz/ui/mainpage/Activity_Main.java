/*
 * Main grid screen: it builds the menu of feature tiles, starts or pings the background service,
 * and keeps the task and notice tiles' badge counts up to date. onCreate wires everything up. It
 * registers a receiver for the two update actions, builds the about dialog, and queues a floating
 * help button that appears on the first draw. Each onStart broadcasts those update actions, so the
 * receiver recomputes both counts; it posts a system notification only when a broadcast asks for
 * one. onDestroy undoes the setup: it dismisses the popup, unregisters the receiver, clears
 * notifications and stops the data download.
 */
package com.vallalor.android.inds.client.biz.ui.mainpage;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.NoticeInterface;
import com.vallalor.android.inds.client.biz.Interface.TaskInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.NoticeImp;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.UploadRecordService;
import com.vallalor.android.inds.client.biz.ui.contacts.Activity_Contacts;
import com.vallalor.android.inds.client.biz.ui.customer.Activity_CustomerList;
import com.vallalor.android.inds.client.biz.ui.feedback.Activity_Feedback;
import com.vallalor.android.inds.client.biz.ui.help.Activity_Help;
import com.vallalor.android.inds.client.biz.ui.infocollection.Activity_InfoCollect;
import com.vallalor.android.inds.client.biz.ui.infocollection.TabActivity_DailyRecord;
import com.vallalor.android.inds.client.biz.ui.notice.Activity_Notice;
import com.vallalor.android.inds.client.biz.ui.poicollection.Activity_PoiShowList;
import com.vallalor.android.inds.client.biz.ui.task.TabActivity_IndsTask;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.BaseGirdSimpleActivity;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.AuthorityItem;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.OnMainItemClickListener;
import com.vallalor.android.inds.client.common.baseservice.CTSIBaseService;
import com.vallalor.android.inds.client.common.layout.Dialog_FileDownload;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.map.Activity_Map;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.Date;

/**
 * 
 * @description 系统主界面
 */
public class Activity_Main extends BaseGirdSimpleActivity {

    /**
     * Kept as a field, unlike most tiles, because refreshTaskTip changes its badge number after
     * the grid is built.
     */
    private AuthorityItem                    AuthorityItem_Task;

    /**
     * Kept as a field so refreshNotificationTip can change its badge number.
     */
    private AuthorityItem                    AuthorityItem_Notification;

    /**
     * Floating help button wrapping img_help. It is shown once by addToolbarOnPreDrawListener and
     * dismissed in onDestroy.
     */
    PopupWindow                              btn_help;

    ImageView                                img_help;

    RelativeLayout                           layout_copyright;

    /**
     * About dialog, built once in onCreate and reused by the settings menu and by
     * ShowReferenceDialog.
     */
    AlertDialog                              dialog;

    TextView                                 txv_version;

    TaskInterface                            taskImp;

    NoticeInterface                          noticeImp;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver_RefreshData    receiver_data;

    Dialog_FileDownload                      download;

    private ViewTreeObserver.OnPreDrawListener addToolbarOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // showAtLocation needs the decor view to be attached to a window, so the popup is
            // shown from the first pre-draw rather than directly in onCreate.
            btn_help.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 10, 10);
            // Removing the listener right away makes the popup appear only once, instead of on
            // every frame.
            grid_main.getViewTreeObserver().removeOnPreDrawListener(addToolbarOnPreDrawListener);
            // Returning true lets the current frame draw normally.
            return true;
        }
    };

    int                                      activty_init  = 0;

    /**
     * 创建主界面
     */
    @Override
    protected void initIcons() {
        // isRecord() in onCreate reads this flag to decide whether to start UploadRecordService.
        this.setRecord(true);

        // 任务
        AuthorityItem_Task = new AuthorityItem(this, R.string.main_taskItem, R.drawable.icon_main_mytask, true, 1,
                taskItemListener);
        // 通知
        AuthorityItem_Notification = new AuthorityItem(this, R.string.main_notice, R.drawable.icon_main_notice, true,
                1, createlistener(Activity_Notice.class));
        // 添加图标
        this.addAuthorityItem(AuthorityItem_Task);
        // Tiles are added in this call order: task, daily record, notice, info collect, POI, map,
        // address book, customer.
        this.addAuthorityItem(new AuthorityItem(this, R.string.main_dailyrecordItem, R.drawable.icon_main_dailyrecord,
                false, 1, dailyrecordItemListener));
        this.addAuthorityItem(AuthorityItem_Notification);
        // Info collect gets its listener from the base class's createlistenerwithsdcardCheck
        // factory rather than from one of the listener fields below.
        this.addAuthorityItem(new AuthorityItem(this, R.string.main_infoCollect, R.drawable.icon_main_collect, false, 1,
                createlistenerwithsdcardCheck(Activity_InfoCollect.class)));
        this.addAuthorityItem(new AuthorityItem(this, R.string.main_poiItem, R.drawable.icon_main_poi, false, 1,
                poiItemListener));
        this.addAuthorityItem(new AuthorityItem(this, R.string.main_mapItem, R.drawable.icon_main_map, false, 3,
                mapItemOnClick));
        this.addAuthorityItem(new AuthorityItem(this, R.string.main_addressbookItem, R.drawable.icon_main_addrbook,
                false, 1, addressbookItemOnClick));
        this.addAuthorityItem(new AuthorityItem(this, R.string.main_customerItem, R.drawable.icon_main_customer, false,
                3, customerItemOnClick));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("定位调度服务");
        // When the background service is not running, it is started with the entry-point extra.
        // When it is already running, only the version-check broadcast is sent, carrying the same
        // extra.
        if (!CTSIBaseService.isWorked(Activity_Main.this)) {
            Intent intent = new Intent(Activity_Main.this, CTSIBaseService.class);
            intent.putExtra("INTENT_BROADCAST_ENTERPOINT", G.ENTERPOINT_SERVICE_APPLICATION);
            startService(intent);
        } else {
            Intent intent = new Intent("BROADCAST_CHECKVERSION");
            intent.putExtra("INTENT_BROADCAST_ENTERPOINT", G.ENTERPOINT_SERVICE_APPLICATION);
            sendBroadcast(intent);
        }
        // initIcons() set the record flag: the day's usage counts go up with each start.
        if (isRecord()) {
            // Starts the upload service only when the record flag is set.
            checkUpRecords();
        }
        // Both helpers must exist before registerReceiver below, because the receiver's refresh
        // methods call them.
        taskImp = new TaskImp(this);
        noticeImp = new NoticeImp(this);
        receiver_data = new BroadcastReceiver_RefreshData();
        // 客户端版权信息
        layout_copyright = (RelativeLayout) View.inflate(this, R.layout.layout_copyright, null);
        txv_version = (TextView) layout_copyright.findViewById(R.id.txv_version);
        // The version label text is a fixed string and is not read from the package info.
        txv_version.setText("定位调度服务(Android) V20131011_android Build 131011");

        // Built here once; the menu and ShowReferenceDialog only call show() on it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("关于");
        // The close button dismisses the dialog through referenceCloseListener.
        dialog.setButton("关闭", this.referenceCloseListener);
        dialog.setView(layout_copyright);
        dialog.setCancelable(true);
        // The filter holds exactly the two actions that onStart broadcasts and that
        // BroadcastReceiver_RefreshData tells apart.
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("BroadCase_UpadateNotice");
        dataFilter.addAction("BroadCase_UpadateTask");
        registerReceiver(receiver_data, dataFilter);

        img_help = new ImageView(this);
        img_help.setBackgroundResource(R.drawable.icon_dialog_yesno);
        img_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(Activity_Main.this, Activity_Help.class);
                startActivity(i);
            }
        });
        // A square popup, 40dp per side, converted to pixels for this screen's density.
        btn_help = new PopupWindow(img_help, AndroidUtils.convertDip2Px(this, 40.0F),
                AndroidUtils.convertDip2Px(this, 40.0F));
        // grid_main comes from the base class. The popup waits for its first pre-draw so the
        // window is ready.
        grid_main.getViewTreeObserver().addOnPreDrawListener(addToolbarOnPreDrawListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 发送广播 刷新通知和任务并开始下载数据
        Intent intent = new Intent("BroadCase_UpadateNotice");
        sendBroadcast(intent);
        intent = new Intent("BroadCase_UpadateTask");
        sendBroadcast(intent);
        // Matched by the BroadCase_StopDataDownload broadcast sent from onDestroy.
        intent = new Intent("BroadCase_StartDataDownload");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed before the window goes away, so it does not outlive the activity.
        btn_help.dismiss();
        unregisterReceiver(receiver_data);
        // Clears the notifications posted through the application object by the refresh methods
        // below.
        getDefaultApplication().removeAllNotification();
        // 关闭后台下载任务
        Intent intent = new Intent("BroadCase_StopDataDownload");
        sendBroadcast(intent);
    }

    /**
     * 开启上传服务上传记录
     */
    public void checkUpRecords() {
        // An explicit intent targeting UploadRecordService.
        Intent i = new Intent();
        i.setClass(this, UploadRecordService.class);
        this.startService(i);
    }

    /**
     * 捕捉后退键
     */
    @Override
    public void onBackPressed() {
        // 退出系统
        ExitSystem();
    }

    /**
     * 退出系统
     */
    private void ExitSystem() {
        // Asks for confirmation first. Only the positive button has a listener, exitSystemOnClick;
        // the null leaves the other button with no action.
        getDefaultApplication().ShowYesNoDialog(this, "关闭", "您确定要退出本系统？",
                exitSystemOnClick, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, including ones not listed, so the selection is always treated
        // as handled here.
        switch (item.getItemId()) {
        case R.id.menuitem_feedback:
            Intent intentFeedback = new Intent();
            intentFeedback.setClass(this, Activity_Feedback.class);
            startActivity(intentFeedback);
            break;
        case R.id.menuitem_setting:
            Intent intent = new Intent();
            intent.setClass(this, Activity_Preferences.class);
            startActivity(intent);
            break;
        case R.id.menuitem_refer:
            // The menuitem_refer entry opens the about dialog built in onCreate.
            dialog.show();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Each tile listener starts its screen with FLAG_ACTIVITY_CLEAR_TOP. If that screen is already
     * in the back stack, it is reused and the activities above it are finished.
     */
    private OnMainItemClickListener taskItemListener        = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            TabActivity_IndsTask.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener dailyrecordItemListener = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            TabActivity_DailyRecord.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener collectionItemListener  = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            Activity_InfoCollect.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener poiItemListener         = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            Activity_PoiShowList.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener noticeItemListener      = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            Activity_Notice.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener mapItemOnClick          = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            Activity_Map.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener addressbookItemOnClick  = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            Activity_Contacts.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener customerItemOnClick     = new OnMainItemClickListener() {
                                                                public void onItemClick() throws Exception {
                                                                    Intent intent = new Intent(Activity_Main.this,
                                                                            Activity_CustomerList.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            };

    private OnMainItemClickListener exitListener            = new OnMainItemClickListener() {
                                                                @Override
                                                                public void onItemClick() throws Exception {
                                                                }
                                                            };

    /**
     * 退出程序的弹出窗口事件
     */
    DialogInterface.OnClickListener     exitSystemOnClick   = new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Only this activity finishes, which runs the
                                                                    // onDestroy cleanup above.
                                                                    Activity_Main.this.finish();
                                                                }
                                                            };

    /**
     * 关闭以后版权的弹出窗口事件
     */
    private DialogInterface.OnClickListener referenceCloseListener = new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            };

    /**
     * The badge is always set to the unfinished-task count. A notification is added only when the
     * count is positive, the caller asked for one, and notifications are enabled in P. For
     * example, a count of 3 with showNotification false sets the badge to 3 and posts nothing.
     */
    private void refreshTaskTip(boolean showNotification) {
        try {
            int count = taskImp.GetUnFinishedTaskCount();
            //Task Tip
            AuthorityItem_Task.changeTipNumber(count);
            if (count > 0 && showNotification && P.getInstance(this).getEnableNotif()) {
                Notification notification = new Notification(R.drawable.icon_notification_task, getResources()
                        .getString(R.string.notification_task), System.currentTimeMillis());
                // The task notification uses every default (sound, vibration, lights) and does not
                // check the vibrate setting.
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                Intent i = new Intent(this, TabActivity_IndsTask.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent is launched from a
                // notification, outside an activity's task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (P.getInstance(this).getLed()) {
                    // This replaces the flags set above, keeping auto-cancel and adding lights
                    // when the LED setting is on.
                    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                }
                // Request code 0 with no PendingIntent flags. The content text below is the
                // current time, formatted by DateUtil.
                PendingIntent pt = PendingIntent.getActivity(this, 0, i, 0);
                notification.setLatestEventInfo(this, getResources().getString(R.string.notification_task),
                        DateUtil.GetFullFormatDateString(new Date()), pt);
                // The string resource id doubles as the key passed to SendNotification.
                getDefaultApplication().SendNotification(R.string.notification_task, notification);
            }

        } catch (SqliteException e) {
            e.printStackTrace();
        }
    }

    private void refreshNotificationTip(boolean showNotification) {
        try {
            // Counts only unread notices within the period stored in P, which is the period the
            // settings screen lets the user choose.
            int count = noticeImp.getUnReadNoticeCount(P.getInstance(this).getNotification_Period());
            //Notice Tip
            AuthorityItem_Notification.changeTipNumber(count);
            if (count > 0 && showNotification && P.getInstance(this).getEnableNotif()) {
                Notification notification = new Notification(R.drawable.icon_notification_notice, getResources()
                        .getString(R.string.notification_notice), System.currentTimeMillis());
                // Sound is always included; vibration and lights depend on the two settings.
                // Vibrate and LED both on gives DEFAULT_ALL. Vibrate only gives vibrate plus
                // sound. LED only gives sound plus lights. Neither gives sound alone.
                if (P.getInstance(this).getVibrate()) {
                    if (P.getInstance(this).getLed()) {
                        notification.defaults = Notification.DEFAULT_ALL;
                    } else {
                        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                    }
                } else {
                    if (P.getInstance(this).getLed()) {
                        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                    } else {
                        notification.defaults = Notification.DEFAULT_SOUND;
                    }
                }
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                Intent i = new Intent(this, Activity_Notice.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // As in refreshTaskTip, the LED setting also adds FLAG_SHOW_LIGHTS alongside
                // auto-cancel.
                if (P.getInstance(this).getLed()) {
                    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                }
                PendingIntent pt = PendingIntent.getActivity(this, 0, i, 0);
                notification.setLatestEventInfo(this, getResources().getString(R.string.notification_notice),
                        DateUtil.GetFullFormatDateString(new Date()), pt);
                getDefaultApplication().SendNotification(R.string.notification_notice, notification);
            }
        } catch (SqliteException e) {
            e.printStackTrace();
        }
    }

    private void ShowReferenceDialog() {
        // Shows the same about dialog that the menu opens.
        dialog.show();
        Log.e("show", "234");

    }

    /**
     * An inner class, so it can call the outer activity's refresh methods directly. It only
     * receives the two actions in the filter registered in onCreate.
     */
    class BroadcastReceiver_RefreshData extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false when the sender leaves out the extra, as onStart's broadcasts do.
            boolean showNotification = intent.getBooleanExtra("Intent_Broadcast_showNotification", false);

            // Any action other than these two is ignored.
            if (intent.getAction().equals("BroadCase_UpadateTask")) {
                refreshTaskTip(showNotification);
            } else if (intent.getAction().equals("BroadCase_UpadateNotice")) {
                refreshNotificationTip(showNotification);
            }
        }
    }

}
