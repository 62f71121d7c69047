/*
 * Builds a form section where the user types a free-text completion result, with a live character
 * counter overlaid at its top right. The constructor sets the base class's title, caps input with
 * a length filter and fills in the initial text. The inner watcher refreshes the counter after
 * every edit. getResult and isAvailable both read the trimmed text, so input made only of spaces
 * counts as empty and validation fails with the fixed message.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;

/**
 * @Description: 填写完成情况的Layout
 */

// 任务 完成情况
public class Layout_Template_ResultForTask extends Layout_Template_Base<String> {

    /**
     * The same value drives the length filter and the counter's denominator, so changing it
     * changes both.
     */
    private final int maxsize = 400;    //完成情况限制字数400

    private EditText edt_input;         //文本输入

    private TextView txv_sizetip;       //显示已输入字数


    public Layout_Template_ResultForTask(Context context, String content, boolean editable) {
        super(context);
        
        txv_template_info.setText("完成情况");
        
        RelativeLayout layout_container = new RelativeLayout(context);
        layout_template_container.addView(layout_container, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));


        RelativeLayout.LayoutParams param_edt = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        edt_input = new EditText(context);
        // The filter cuts off typed or pasted text past the limit, so the counter tops out at
        // 400/400.
        edt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxsize)});
        edt_input.addTextChangedListener(new Edt_Input_TextWatcher());
        layout_container.addView(edt_input, param_edt);
        // With editable false the field still shows the content but cannot take focus or edits.
        edt_input.setEnabled(editable);
        edt_input.setFocusable(editable);
        txv_sizetip = new TextView(context);
        txv_sizetip.setTextSize(11);
        txv_sizetip.setTextColor(Color.WHITE);
        txv_sizetip.setBackgroundColor(context.getResources().getColor(R.color.translucent_black));
        txv_sizetip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams param_word = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A RelativeLayout lets children overlap, so this rule pins the counter over the input's
        // top-right corner instead of below it.
        param_word.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param_word.setMargins(0, 5, 8, 0);
        layout_container.addView(txv_sizetip, param_word);

        edt_input.setText(content);
        // Shows the count for the initial content, e.g. a 12-character content gives 12/400.
        txv_sizetip.setText(String.valueOf(edt_input.getText().length()) + "/" + maxsize);

    }

    @Override
    public String getResult() {
        // Surrounding spaces are dropped, e.g. "  done " returns "done".
        return edt_input.getText().toString().trim();
    }

    @Override
    public boolean isAvailable() {
        // Checks the trimmed text, as getResult returns it.
        if (edt_input.getText().toString().trim().length() != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String unAvailableMsg() {
        return "完成情况不可为空";
    }

    class Edt_Input_TextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // This counts the raw length including spaces, so it can be larger than the length of
            // the trimmed text getResult returns.
            txv_sizetip.setText(String.valueOf(s.length()) + "/" + maxsize);

        }
    }
}
