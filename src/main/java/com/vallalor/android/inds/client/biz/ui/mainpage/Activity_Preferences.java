/*
 * Settings screen backed by R.xml.preferences. Some choices are also copied into the P settings
 * object. The activity itself handles changes to the notification switch and picture size, and
 * clicks on picture quality and attachment location. Separate listeners keep the map-city summary
 * current and accept notification-period changes. Picture quality is edited in a seek-bar dialog:
 * a drag updates the quality field when the touch ends, and P is written only when OK is pressed.
 * Attachment location comes back from FileExploreActivity through onActivityResult.
 */
package com.vallalor.android.inds.client.biz.ui.mainpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.fileexplore.FileExploreActivity;
import com.vallalor.android.inds.client.global.P;

public class Activity_Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, SeekBar.OnSeekBarChangeListener {

    private final static String               TAG                      = "Activity_Preference";

    private CheckBoxPreference                enablePreference;

    private ListPreference                    picPreference;

    private ListPreference                    notificationPeriod;

    private PreferenceScreen                  qualityPreference;

    private PreferenceScreen                  attachLocationPreference;

    private ListPreference                    Preference_config_map_defaultcity;

    private TextView                          curQuality;

    /**
     * Picture quality shown as 60 plus the seek-bar progress. It is loaded from P in onCreate and
     * updated when a drag ends.
     */
    private int                               quality;

    private P                             pSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("设置");
        // 设置主界面为个人喜好设置
        addPreferencesFromResource(R.xml.preferences);
        // 初始化用户设置
        pSetting = P.getInstance(this);
        // 获取偏好设置项
        enablePreference = (CheckBoxPreference) findPreference("Preference_config_client_notification_enable");
        // This activity handles changes to both the notification switch and the picture-size list
        // in onPreferenceChange.
        enablePreference.setOnPreferenceChangeListener(this);

        picPreference = (ListPreference) findPreference("Preference_config_client_picture_ppi");
        Preference_config_map_defaultcity = (ListPreference) findPreference("Preference_config_map_defaultcity");

        picPreference.setOnPreferenceChangeListener(this);

        qualityPreference = (PreferenceScreen) findPreference("Preference_config_client_picture_quality");
        notificationPeriod = (ListPreference) findPreference("Preference_config_client_notification_period");

        // The quality entry reacts to clicks, not value changes, because its value is edited in a
        // custom dialog.
        qualityPreference.setOnPreferenceClickListener(this);

        // 设置默认值
        quality = pSetting.getQuality();

        attachLocationPreference = (PreferenceScreen) findPreference("Preference_config_attachment_location");
        attachLocationPreference.setOnPreferenceClickListener(this);
        // The summary shows the attachment location stored in P.
        attachLocationPreference.setSummary(pSetting.getAttachmentLocation());

        //设置监听事件
        notificationPeriod.setOnPreferenceChangeListener(notificationPeriodChangeListener);
        // The city summary shows the stored value, or "全国范围" when it is empty. It is set here and
        // again on every change.
        Preference_config_map_defaultcity.setOnPreferenceChangeListener(mapDefaultCityChangeListener);
        Preference_config_map_defaultcity.setSummary(TextUtils.isEmpty(Preference_config_map_defaultcity.getValue()
                .toString()) ? "全国范围" : Preference_config_map_defaultcity.getValue().toString());

    }

    @Override
    // 该事件触发时，配置文件尚未改变，改变后的值是Newvalue
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatches on the preference key. Turning notifications off also clears the LED and
        // vibrate settings in P; turning them on leaves both unchanged.
        String key = preference.getKey();
        if (key.equals("Preference_config_client_notification_enable")) {
            if (!((Boolean) newValue).booleanValue()) {
                Log.i(TAG, "enable changed to false");
                pSetting.setLed(false);
                pSetting.setVibrate(false);
            }
        } else if (key.equals("Preference_config_client_picture_ppi")) {
            // The size value has the form width_height. For example, "640_480" sets width 640 and
            // height 480 in P.
            String[] ppi = ((String) newValue).split("_");
            pSetting.setWidth(Integer.valueOf(ppi[0]));
            pSetting.setHeight(Integer.valueOf(ppi[1]));
        }
        // Returning true accepts every change, so the preference stores newValue.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compares by reference against the entries found in onCreate.
        if (preference == qualityPreference) {
            showQualityDialog();
        } else if (preference == attachLocationPreference) {
            Intent i = new Intent();
            i.setClass(this, FileExploreActivity.class);
            i.putExtra("IntentParams_ShowFile", false);
            // Waits for a result under FILEEXPLORE_REQUESTCODE, which onActivityResult checks.
            startActivityForResult(i, FileExploreActivity.FILEEXPLORE_REQUESTCODE);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when both the request code and the result code match. Otherwise the summary
        // and P stay unchanged.
        if (requestCode == FileExploreActivity.FILEEXPLORE_REQUESTCODE && resultCode == FileExploreActivity.FILEEXPLORE_RESULTCODE) {
            String filePath = data.getStringExtra("IntentParams_SelectedFile");
            attachLocationPreference.setSummary(filePath);
            pSetting.setAttachmentLocation(filePath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showQualityDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_picquality, null);
        // The label is assigned before the listener is set, because setProgress below calls
        // onProgressChanged, which writes to this label.
        curQuality = (TextView) view.findViewById(R.id.curQuality);
        curQuality.setText(String.valueOf(quality));
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar is offset by 60: a quality of 85 puts progress at 25, and the label reads 85.
        seekBar.setProgress(quality - 60);
        new AlertDialog.Builder(this).setTitle("图片质量设置").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // P is written only on OK. Closing the dialog any other way keeps the
                        // dragged value in the field, so the next time the dialog opens it starts
                        // there.
                        pSetting.setQuality(quality);

                    }
                }).show();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 25 shows as "85".
        curQuality.setText(String.valueOf(60 + progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads the number back from the label text, so quality matches the value shown when the
        // drag ended.
        quality = Integer.valueOf(curQuality.getText().toString());
    }

    private android.preference.Preference.OnPreferenceChangeListener mapDefaultCityChangeListener = new android.preference.Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // Updates the summary from the new value, showing "全国范围" for an empty choice.
            // Returning true lets the new value be saved.
            Preference_config_map_defaultcity.setSummary(TextUtils.isEmpty(newValue.toString()) ? "全国范围" : newValue
                    .toString());
            return true;
        }
    };

    private android.preference.Preference.OnPreferenceChangeListener notificationPeriodChangeListener = new android.preference.Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Accepts every period without doing anything else. Notice counting in Activity_Main
            // reads the stored period through P.
            return true;

        }
    };

}
