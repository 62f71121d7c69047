/*
 * Runs as a started Android service that hosts three plugins (version update, location report and
 * data download) and passes its own create, start and destroy callbacks on to each of them in the
 * order they were added. onCreate first registers a receiver for the "Broadcast_close_application"
 * action, then builds the plugin list, then takes a partial wake lock and a full Wi-Fi lock, and
 * only then lets each plugin initialise. onDestroy reverses this: it unregisters the receiver,
 * tears down every plugin and only then releases both locks. A static check reports whether the
 * service appears among the running services.
 */
package com.vallalor.android.inds.client.common.baseservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.vallalor.android.inds.client.biz.application.background.biz.DataDownLoadServicePlugin;
import com.vallalor.android.inds.client.biz.application.background.locationservice.LocationReportServicePlugin;
import com.vallalor.android.inds.client.biz.application.background.version.VersionUpdateService;

import java.util.ArrayList;
import java.util.List;

/**
 * 集团应用core服务
 *
 */
public class CTSIBaseService extends Service {
    /**
     * Filled by initServicePlugins during onCreate, and onStart and onDestroy walk this list, so
     * they depend on onCreate having run first; the order in which plugins are added is the order
     * they receive callbacks.
     */
    List<ServicePlugin> services;
    /**
     * Any broadcast that matches the filter registered in onCreate stops the service, and the
     * system then calls onDestroy, which releases the locks.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    /**
     * Messages sent to this handler have their obj shown as a short toast, on the looper of the
     * thread that created it in initServicePlugins.
     */
    Handler baseServiceHandler;
    PowerManager.WakeLock wl;
    WifiManager.WifiLock wifiLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter myfilter = new IntentFilter("Broadcast_close_application");
        this.registerReceiver(receiver, myfilter);
        initServicePlugins();
        // The locks are taken before any plugin's onCreate, so that plugin startup already runs
        // with the CPU awake and Wi-Fi held.
        AcquireLock();
        for (int i = 0; i < services.size(); i++) {
            services.get(i).onCreate();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Every start request goes to each plugin with the same intent and startId, so extras such
        // as the boot entry-point marker reach all plugins.
        for (int i = 0; i < services.size(); i++) {
            services.get(i).onStart(intent, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the receiver would outlive the
        // service.
        unregisterReceiver(receiver);
        for (int i = 0; i < services.size(); i++) {
            services.get(i).onDestroy();
        }
        // Released last so the plugins' shutdown work still runs while the locks are held.
        ReleaseLock();
    }

    /**
     * Returns true only when all three plugins were built and added. If any constructor throws,
     * the exception is swallowed, false is returned, and the list keeps only the plugins added
     * before the failure (none, because the adds follow all constructions).
     */
    private boolean initServicePlugins() {
        if (services == null) {
            services = new ArrayList<ServicePlugin>();
        }

        boolean bool = false;
        try {
            baseServiceHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Toast.makeText(CTSIBaseService.this, msg.obj
                            .toString(), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            ServicePlugin plugin_versionUpdate = new VersionUpdateService(this);
            ServicePlugin plugin_LocationReport = new LocationReportServicePlugin(this);
            ServicePlugin plugin_DataDownLoadService = new DataDownLoadServicePlugin(this);
            services.add(plugin_versionUpdate);
            services.add(plugin_LocationReport);
            services.add(plugin_DataDownLoadService);
            bool = true;
        } catch (Exception ex) {
        }
        return bool;
    }

    /**
     * Each lock is created on first use and acquired only if it is not already held; wake locks
     * are reference-counted by default, so this guard keeps repeated calls from stacking
     * acquisitions.
     */
    private void AcquireLock() {
        if (wl == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ctsiService");
        }
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "ctsiWifiLock");

        }

        if (!wl.isHeld()) {
            wl.acquire();
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Creates missing locks so the isHeld checks below never see null, then releases only locks
     * that are currently held, which keeps a release from running against an unheld lock.
     */
    private void ReleaseLock() {
        if (wl == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ctsiService");
        }
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "ctsiWifiLock");

        }

        if (wl.isHeld()) {
            wl.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Asks for at most 50 running services and compares each class name with this class's fully
     * qualified name, so it returns false both when the service is stopped and when it falls
     * outside the first 50 entries.
     */
    public static boolean isWorked(Context context) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(50);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals("com.vallalor.android.inds.client.common.baseservice.CTSIBaseService")) {
                return true;
            }
        }
        return false;

    }
}
