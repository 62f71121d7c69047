/*
 * Shows a title-less activity whose only content is an alert dialog asking whether to switch the
 * system default city to a new one. The dialog body is built in code: a message made by
 * substituting newCity into TIPS_FORMAT, with an unchecked checkbox under it. Both buttons have no
 * handlers, so either one just dismisses the dialog. The dismiss listener then finishes the
 * activity.
 */
package com.vallalor.android.inds.client.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;

public class Activity_ChangeDefaultCityDialog extends BaseSimpleActivity {
    LinearLayout layout;
    TextView txv_text;
    CheckBox ccb_notice ;

    String newCity = "北京市" ;
    public static final String TIPS_FORMAT ="系统发现您的位置改变，是否同步改变系统默认城市:\r\n" +
                                            "   @city\r\n" +
                                            " 您还可以在配置菜单中修改";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is ever set, so only the dialog built next is visible over the activity
        // window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        new Dialog_ChangeCity(this).show();
    }

    /**
     * Assembles the dialog in its constructor; onCreate calls show() on the builder, which creates
     * and displays it in one step.
     */
    class  Dialog_ChangeCity extends AlertDialog.Builder
    {

        public Dialog_ChangeCity(Context context) {
            super(context);
            this.setTitle("城市变更");
            layout = new LinearLayout(context);


            layout.removeAllViews();
            layout.setOrientation(LinearLayout.VERTICAL);

            txv_text = new TextView(context);
            txv_text.setText(Activity_ChangeDefaultCityDialog.TIPS_FORMAT.replace("@city", Activity_ChangeDefaultCityDialog.this.newCity));

            ccb_notice = new CheckBox(context);
            ccb_notice.setText("下次不再变更");
            ccb_notice.setChecked(false);

            layout.addView(txv_text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(ccb_notice, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            this.setView(layout);


            // A null listener means the button only dismisses the dialog, which in turn fires the
            // dismiss listener below.
            this.setPositiveButton("确认",null);
            this.setNegativeButton("取消",null);
            // However the dialog goes, the empty screen behind it goes too.
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

}
