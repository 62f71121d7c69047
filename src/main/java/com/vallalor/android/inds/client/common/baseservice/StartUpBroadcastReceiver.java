/*
 * On the boot-completed broadcast, starts CTSIBaseService, but only when the subscriber identity
 * read from the device equals the one stored under "Perference_Imsi" in the default shared
 * preferences. A device whose card was never recorded, or whose card has changed, therefore does
 * not start the service. Logging is initialised before the start, and any exception is shown as a
 * long toast instead of being propagated.
 */
package com.vallalor.android.inds.client.common.baseservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallalor.android.inds.client.common.CTSILog;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;

public class StartUpBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String imsi_stored = settings.getString("Perference_Imsi", "");
        String imsi_device = AndroidUtils.GetPhoneIMSI(context);
        // Both identities must be non-empty, so an empty stored value (nothing saved yet) or a
        // device value that cannot be read blocks startup. The preferences and device value are
        // read before the action is checked.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") &&
                !TextUtils.isEmpty(imsi_stored)
                && !TextUtils.isEmpty(imsi_device)
                && imsi_device.equals(imsi_stored)) {
            try {
                CTSILog.init(G.INSTANCE_LOG_PATH, null, 16, true);
                Intent serviceIntent = new Intent(context, CTSIBaseService.class);
                // CTSIBaseService passes this intent on to every plugin's onStart, so plugins can
                // tell that this start came from the boot path.
                serviceIntent.putExtra("INTENT_BROADCAST_ENTERPOINT", G.ENTERPOINT_SERVICE_STARTUP);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(serviceIntent);
            } catch (Exception e) {
                Toast.makeText(context, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
