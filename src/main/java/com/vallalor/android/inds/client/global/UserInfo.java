/*
 * Lazily created singleton that reads and writes the user name, phone number and user id in the
 * application's default shared preferences, plus an authority code held only in memory.
 * GetInstance must be called before any getter. It stores the preferences in a static field, so
 * later calls ignore their context argument. Each setter commits synchronously.
 */
package com.vallalor.android.inds.client.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserInfo {
    private static UserInfo info;
    private static SharedPreferences sharedPreference;
    private SharedPreferences.Editor editor;
    /**
     * Not persisted, so it is 0 in each new process until set.
     */
    private int AuthorityCode;

    private UserInfo() {

    }

    public static UserInfo GetInstance(Context context) {
        if (info == null) {
            info = new UserInfo();
            // Taking the preferences from getApplicationContext ties them to the application
            // rather than to the passed component.
            sharedPreference = PreferenceManager.getDefaultSharedPreferences(context
                    .getApplicationContext());

        }
        return info;
    }

    public String getRealUserName() {
        return sharedPreference.getString("Preference_UserName", "");
    }

    public void setRealUserName(String realUserName) {
        // A fresh editor is taken on each call, and the field only keeps the latest one.
        editor = sharedPreference.edit();
        editor.putString("Preference_UserName", realUserName);
        editor.commit();
    }

    public int getAuthorityCode() {
        return AuthorityCode;
    }

    public void setAuthorityCode(int authorityCode) {
        AuthorityCode = authorityCode;
    }

    public String getPhoneNumber() {
        return sharedPreference.getString("Preference_pn", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        editor = sharedPreference.edit();
        editor.putString("Preference_pn", phoneNumber);
        editor.commit();
    }

    public int getUserId() {
        // Returns 0 when no id is stored, the same value that SystemReset.ResetUser writes.
        return sharedPreference.getInt("Preference_UserId", 0);
    }

    public void setUserId(int uid) {
        editor = sharedPreference.edit();
        editor.putInt("Preference_UserId", uid);
        editor.commit();
    }
}
