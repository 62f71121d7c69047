/*
 * Shows a title field for a daily record, capped at 20 characters, with a live "length/20" counter
 * pinned to its top-right corner. The constructor supplies the starting text and getResult returns
 * the trimmed value; an empty field makes isAvailable false, and the caller can then show
 * unAvailableMsg.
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

public class Layout_Tempalte_NameForDailyRecord extends Layout_Template_Base<String> {

	/**
	 * Used by both the LengthFilter and the counter text, so changing it changes both.
	 */
	private final int maxsize=20;
	private EditText edt_input;
	private TextView txv_sizetip;
	
	public Layout_Tempalte_NameForDailyRecord(Context context,String result,boolean enable) {
		super(context);
		
		txv_template_info.setText("日志标题");
		RelativeLayout layout_container = new RelativeLayout(context);
		layout_template_container.addView(layout_container,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		edt_input = new EditText(context);
		edt_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxsize)});
		edt_input.addTextChangedListener(new Edt_Input_TextWatcher());
		layout_container.addView(edt_input, params);
		
		// With enable false the text stays visible but cannot be edited or focused.
		edt_input.setEnabled(enable);
		edt_input.setFocusable(enable);
		
		txv_sizetip = new TextView(context);
		txv_sizetip.setTextSize(11);
		txv_sizetip.setTextColor(Color.WHITE);
		txv_sizetip.setBackgroundColor(context.getResources().getColor(R.color.translucent_black));
		txv_sizetip.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams sizetip_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		sizetip_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sizetip_params.setMargins(0, 5, 8, 0);
		layout_container.addView(txv_sizetip,sizetip_params);
		
		// Must run after txv_sizetip exists, because setText fires the watcher, which writes to
		// txv_sizetip. The LengthFilter also applies here, so a result longer than 20 characters
		// is cut to 20.
		edt_input.setText(result);
		// Sets the counter directly as well; a three-letter result gives "3/20".
		txv_sizetip.setText(String.valueOf(edt_input.getText().length())+"/"+maxsize);
		
	}

	@Override
	public String getResult() {
		return edt_input.getText().toString().trim();
	}

	@Override
	public boolean isAvailable() {
		// Counts untrimmed length, so a title of only spaces passes here while getResult returns
		// "".
		return edt_input.getText().length()!=0;
	}

	@Override
	public String unAvailableMsg() {
		return "日志标题不可为空";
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
			// Runs after every change, including programmatic setText, keeping the counter in
			// step.
			txv_sizetip.setText(String.valueOf(s.length())+"/"+maxsize);
		}
	}

}
