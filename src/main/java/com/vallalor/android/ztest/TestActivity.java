/*
 * Test screen for CTSILocation. One button starts a location task and shows the latitude, device
 * ID and fix time in one view and the longitude in another; the other button cancels a running
 * task. Each start cancels any task still running and builds a new anonymous CTSILocation with
 * useNetwork returning true. Its callbacks log events, update the views, or post a message to the
 * handler, which shows a toast. onDestroy cancels a running task so it does not keep reporting to
 * a finished screen.
 */
package com.vallalor.android.ztest;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.application.CrashHandler;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;

public class TestActivity extends Activity {

    private TextView lat;
    private TextView lng;
    private Button cancel;
    private Button btn;
    private final static String TAG = "TestActivity";
    private CTSILocation taskCtsiLocation;
    int i = 0;
    String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		CrashHandler.getInstance();
        TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        // The device ID is read once here and appended to every displayed result.
        deviceId = tm.getDeviceId();
        setContentView(R.layout.activity_ztest_location);
        // lat is the view with id ei and shows latitude, device ID and time; lng, with id imsi,
        // shows longitude.
        lat = (TextView) findViewById(R.id.ei);
        lng = (TextView) findViewById(R.id.imsi);
        btn = (Button)findViewById(R.id.btn_locate);
        cancel = (Button) findViewById(R.id.btn_cancel_locate);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task state is logged on every press, even when nothing gets cancelled.
                if (taskCtsiLocation != null)
                    Log.e("getStatus", taskCtsiLocation.getStatus() + "");
                // Only a RUNNING task is cancelled; a pending or finished task is left alone.
                if (taskCtsiLocation != null && taskCtsiLocation.getStatus() == AsyncTask.Status.RUNNING) {
                    Log.e("getStatus", "cancel");
                    taskCtsiLocation.cancel();
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A press during a running task cancels it first, so only the newest task writes
                // to the views.
                if (taskCtsiLocation != null && taskCtsiLocation.getStatus() == AsyncTask.Status.RUNNING) {
                    taskCtsiLocation.cancel(true);
                }
                // A new task is built on each press because an AsyncTask instance can be executed
                // only once.
                taskCtsiLocation = new CTSILocation(TestActivity.this, 12000, 1) {
                    @Override
                    public boolean useNetwork() {
                        return true;
                    }

                    @Override
                    public void catchException(String exMessage) {
                    }

                    @Override
                    public void satelliteStatus(int inViewSatellites, String status) {
                        Log.d(TAG, "satelliteStatus");
                    }

                    @Override
                    public void onSingleLocationTimeout(String timeoutMsg) {
                        Log.d(TAG, "onSingleLocationTimeout");
                        // The handler ignores the message code, so 0 only serves to post something
                        // that triggers the toast.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onRealTimeLocationTimeout(LocationInfo finalLocationInfo) {
                        Log.d(TAG, "onRealTimeLocationTimeout");

                    }

                    @Override
                    public void onLocationStart() {
                        Log.d(TAG, "onGpsTimeout");
                        // The views are reset for a new attempt: latitude gets a fixed status text
                        // and longitude is cleared.
                        lat.setText("\ufffd\ufffd\u02bc\ufffd\ufffd\u03bb");
                        lng.setText("");
                    }

                    @Override
                    public void onLocationResult(LocationInfo location) {
                        // A null result leaves the previous values on screen.
                        if (location != null) {
                            // These locals shadow the view fields, so the views are reached
                            // through TestActivity.this.
                            double lat = location.getLocation().getLatitude();
                            double lng = location.getLocation().getLongitude();
                            Log.d(TAG, "lat=" + lat);
                            Log.d(TAG, "lng=" + lng);
                            Log.d(TAG, "type=" + location.getLocationType());
                            Log.d(TAG, "isCorrect=" + location.getIsCorrect());
                            // Shown as three lines: latitude, then device ID, then fix time in
                            // milliseconds since the epoch.
                            TestActivity.this.lat.setText(String.valueOf(location.getLocation().getLatitude()) + "\r\n" + deviceId + "\r\n" + location.getLocation().getTime());
                            TestActivity.this.lng.setText(String.valueOf(location.getLocation().getLongitude()));

                        }
                    }

                    @Override
                    public void onGpsTimeout(String timeoutMsg) {
                        Log.d(TAG, "onGpsTimeout");
                    }
                };
                taskCtsiLocation.execute(1);
            }

        });

    }

    /**
     * The Handler binds to the looper of the thread that constructs the activity, which is the
     * main thread, so the toast can be shown from here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Toast.makeText(TestActivity.this, "\ufffd\ufffd\u03bb\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();

            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // because Handler is not subclassed.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // A still-running task is cancelled with interruption before super.onDestroy runs.
        if (taskCtsiLocation != null && taskCtsiLocation.getStatus() == AsyncTask.Status.RUNNING)
            taskCtsiLocation.cancel(true);
        super.onDestroy();
    }
}
