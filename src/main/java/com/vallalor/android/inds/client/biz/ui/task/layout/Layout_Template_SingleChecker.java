/*
 * Shows a template's options as a single-choice radio group and maps the choice back into an
 * upload record. The constructor parses a stored selection, which is an option's index value kept
 * as text, and checks the matching button. Each button's view id is its position in the options
 * list. getResult turns the checked id back into a position, then into that option's index, and
 * writes it into the existing record or a newly created one. isAvailable goes through getResult,
 * so validating also creates or updates the record.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplateItem;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadItemContent;
import com.vallalor.android.inds.client.util.DataUtil;

public class Layout_Template_SingleChecker extends Layout_Template_Base<UploadItemContent> {

    ResponseTemplateItem template;
    UploadItemContent content;
    RadioGroup rgp_item;

    public Layout_Template_SingleChecker(Context context,
            ResponseTemplateItem template, UploadItemContent content, boolean checkable) {
        super(context);
        this.template = template;
        this.content = content;
        txv_template_info.setText(template.getName());

        rgp_item = new RadioGroup(context);
        rgp_item.setEnabled(checkable);
        LinearLayout.LayoutParams param_rbtn = new RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams param_rgp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        int selected_index = -1;
        if (content != null && !TextUtils.isEmpty(content.getContent())) {
            // Integer.valueOf throws NumberFormatException if the stored content is not a whole
            // number.
            selected_index = Integer.valueOf(content.getContent());
        }
        
        for (int i = 0; i < template.getOptions().size(); i++) {
            RadioButton rbn_item = new RadioButton(context);
            rbn_item.setText(template.getOptions().get(i).getContent());
            rbn_item.setTextColor(Color.BLACK);
            rbn_item.setEnabled(checkable);
            rbn_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.template_item_textsize));
            // The match is on the option's own index value, not its position, e.g. a stored "3"
            // checks whichever option reports index 3, even if it is listed first.
            if (selected_index != -1
                    && selected_index == template.getOptions().get(i).getIndex()) {
                rbn_item.setChecked(true);
            }
            else {
                rbn_item.setChecked(false);
            }
            // getResult relies on the id equalling the list position to look the option up again.
            rbn_item.setId(i);
            rgp_item.addView(rbn_item, param_rbtn);
        }
        layout_template_container.addView(rgp_item, param_rgp);
        
        showRequired(true);
    }

    @Override
    public UploadItemContent getResult() {
        int index = rgp_item.getCheckedRadioButtonId();
        // The record is created on first use with a fresh id, and later calls reuse the same
        // object.
        if (content == null) {
            content = new UploadItemContent();
            content.setId(DataUtil.getUUID());
        }
        content.setColumnId(String.valueOf(template.getId()));
        // -1 means no button is checked, and then the record keeps whatever content it already
        // had.
        if (index != -1) {
            content.setContent(String.valueOf(template.getOptions().get(index).getIndex()));
        }
        return content;
    }

    @Override
    public boolean isAvailable() {
        // Calling getResult here has the side effect of creating or updating the record.
        return !TextUtils.isEmpty(getResult().getContent());
    }

    @Override
    public String unAvailableMsg() {
        return "\"" + template.getName() + "\"未进行选择";
    }

}
