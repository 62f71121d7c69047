/*
 * Shows a required text field for one template item, capped at 300 characters, with a "length/300"
 * counter at its top-right. The template supplies the label, the column id and the name used in
 * the empty-field message. A given UploadItemContent pre-fills the text and is updated in place by
 * getResult; without one, getResult creates one.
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
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplateItem;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadItemContent;
import com.vallalor.android.inds.client.util.DataUtil;

public class Layout_Template_EditText extends
		Layout_Template_Base<UploadItemContent> {

	private ResponseTemplateItem template;
	
	/**
	 * May be null until the first getResult call; after that the same object is returned every
	 * time.
	 */
	private UploadItemContent content;
	
	private TextView txv_sizetip;
	
	private EditText edt_input;
	
	private final int maxsize=300;
	
	public Layout_Template_EditText(Context context, ResponseTemplateItem template,
			UploadItemContent content ,boolean enable) {
		super(context);
		this.template = template;
		this.content = content;
		
		txv_template_info.setText(template.getName());
		RelativeLayout layout_container = new RelativeLayout(context);
		layout_template_container.addView(layout_container,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// Created before the watcher is registered and before any text is set, so the watcher's
		// first call already finds it.
		txv_sizetip = new TextView(context);
		txv_sizetip.setTextSize(11);
		txv_sizetip.setTextColor(Color.WHITE);
		txv_sizetip.setBackgroundColor(context.getResources().getColor(R.color.translucent_black));
		txv_sizetip.setGravity(Gravity.CENTER);
		
		
		edt_input = new EditText(context);
		edt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxsize)});
		edt_input.addTextChangedListener(new Edt_Input_TextWatcher());
		layout_container.addView(edt_input, params);
		
		// A null content leaves the field empty, so the counter starts at "0/300".
		if(this.content!=null)
			edt_input.setText(content.getContent());
		
		edt_input.setEnabled(enable);
		edt_input.setFocusable(enable);
		
		
		
		RelativeLayout.LayoutParams sizetip_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		sizetip_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sizetip_params.setMargins(0, 5, 8, 0);
		layout_container.addView(txv_sizetip,sizetip_params);
		
		txv_sizetip.setText(String.valueOf(edt_input.getText().length())+"/"+maxsize);
		// This field is always marked required.
		showRequired(true);
		
	}

	@Override
	public UploadItemContent getResult() {
		
		// The first call for a new item creates the content with a fresh UUID id and the template
		// id as a string column id, so template id 7 gives column id "7". Later calls only
		// overwrite the text, so the id stays the same across calls.
		if(this.content == null){
			this.content = new UploadItemContent();
			this.content.setColumnId(String.valueOf(this.template.getId()));
			// The text is stored untrimmed, unlike the title and description layouts.
			this.content.setContent(edt_input.getText().toString());
			this.content.setId(DataUtil.getUUID());
		}else
			this.content.setContent(edt_input.getText().toString());
		return this.content;
	}

	@Override
	public boolean isAvailable() {
		// Checks untrimmed length, so input of only spaces passes.
		return edt_input.getText().length()!=0;
	}

	@Override
	public String unAvailableMsg() {
		// Puts the template name in double quotes ahead of the fixed message text.
		return "\""+this.template.getName()+"\"内容不可为空";
	}



	class Edt_Input_TextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the counter in step with each edit.
			txv_sizetip.setText(String.valueOf(s.length())+"/"+maxsize);
		}
		
	}
	
}
