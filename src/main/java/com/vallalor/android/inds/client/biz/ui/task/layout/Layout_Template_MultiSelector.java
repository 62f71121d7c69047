/*
 * Shows a multiple-choice item as one check box per template option and converts the checked boxes
 * to and from an "&"-joined list of option indexes. The constructor checks the boxes whose index
 * appears in the saved content; getResult reads the boxes back in view order into an
 * UploadItemContent, and isAvailable goes through getResult.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplateItem;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadItemContent;
import com.vallalor.android.inds.client.util.DataUtil;

/**
 * 多选题(CheckBox)
 */
public class Layout_Template_MultiSelector extends Layout_Template_Base<UploadItemContent> {

	private ResponseTemplateItem template;
	private UploadItemContent content;

	public Layout_Template_MultiSelector(Context context, ResponseTemplateItem template, UploadItemContent content, boolean checkable) {
		super(context);

		this.template = template;
		this.content = content;

		txv_template_info.setText(template.getName());

		String[] selectedItems = null;
		// Saved content such as "2&5" becomes the tokens "2" and "5"; null or empty content leaves
		// every box unchecked.
		if (content != null && !TextUtils.isEmpty(content.getContent())) {
			selectedItems = content.getContent().split("&");
		}

		for (int i = 0; i < template.getOptions().size(); i++) {
			CheckBox cbx_item = new CheckBox(context);
			cbx_item.setText(template.getOptions().get(i).getContent());
			cbx_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.template_item_textsize));
			// The tag carries the option index that getResult writes back.
			cbx_item.setTag(template.getOptions().get(i).getIndex());
			cbx_item.setChecked(false);
			cbx_item.setEnabled(checkable);
			cbx_item.setTextColor(Color.BLACK);

			if (selectedItems != null) {
				for (String selectedIndex : selectedItems) {
					// Matching is by exact string, so a token must equal the index's decimal text.
					if (String.valueOf(template.getOptions().get(i).getIndex()).equals(selectedIndex)) {
						cbx_item.setChecked(true);
						break;
					}
				}
			}

			layout_template_container.addView(cbx_item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		showRequired(true);
	}

	@Override
	public UploadItemContent getResult() {
		String selectedIndexes = "";

		// Only check-box children are read, in the order they were added, which is the option
		// order.
		for (int i = 0; i < layout_template_container.getChildCount(); i++) {
			if (layout_template_container.getChildAt(i) instanceof CheckBox) {
				CheckBox cbx_item = (CheckBox) layout_template_container.getChildAt(i);

				if (cbx_item.isChecked()) {
					selectedIndexes += cbx_item.getTag().toString() + "&";
				}
			}
		}

		// Drops the trailing separator, so checks on indexes 1 and 3 give "1&3"; with none checked
		// the string stays empty.
		if (selectedIndexes.length() != 0) {
			selectedIndexes = selectedIndexes.substring(0, selectedIndexes.length() - 1);
		}

		// Without saved content a new object with a fresh id is created and kept, so later calls
		// update that same object; otherwise the caller's object is changed in place.
		if (content == null) {
			content = new UploadItemContent();
			content.setContent(selectedIndexes);
			content.setId(DataUtil.getUUID());
		} else {
			content.setContent(selectedIndexes);
		}

		content.setColumnId(String.valueOf(template.getId()));

		return content;
	}

	@Override
	public boolean isAvailable() {
		// Since this calls getResult, checking availability also creates or updates content; it
		// fails when no box is checked.
		return !TextUtils.isEmpty(getResult().getContent());
	}

	@Override
	public String unAvailableMsg() {
		return "\"" + template.getName() + "\"未进行选择";
	}
}
