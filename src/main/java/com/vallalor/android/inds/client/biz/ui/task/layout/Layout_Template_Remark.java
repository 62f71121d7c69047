/*
 * Builds a free-text remark section on the template base: an EditText capped at 500 characters,
 * with a small counter in its top-right corner showing the current length over the limit. The
 * counter is set once after the initial text is loaded, and the text watcher keeps it current
 * after that. getResult returns the trimmed text, and the section always reports itself as
 * available.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;

/**
 * 文本输入模板
 */
public class Layout_Template_Remark extends Layout_Template_Base<String> {
	
    private EditText edt_input;
    
    private TextView txv_sizetip;
    
    /**
     * Serves both as the input length limit and as the counter's denominator.
     */
    private final int maxsize = 500;

    public Layout_Template_Remark(Context context,String result,boolean editable) {

        super(context);
        
        txv_template_info.setText("个人备注");
       
        RelativeLayout relativeLayout = new RelativeLayout(context);
        layout_template_container.addView(relativeLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        edt_input = new EditText(context);
        // TextView applies input filters to setText as well, so an initial result longer than 500
        // characters is cut to 500.
        edt_input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxsize)});

        edt_input.addTextChangedListener(new Edt_Input_TextWatcher());
        relativeLayout.addView(edt_input,params);
        // When not editable, the text is still shown but can't be focused or changed.
        edt_input.setEnabled(editable);
        edt_input.setFocusable(editable);
        txv_sizetip = new TextView(context);
        txv_sizetip.setTextSize(11);
        txv_sizetip.setTextColor(Color.WHITE);
        txv_sizetip.setBackgroundColor(context.getResources().getColor(R.color.translucent_black));
        txv_sizetip.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams sizetip_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sizetip_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins are plain pixels, not dp.
        sizetip_params.setMargins(0, 5, 8, 0);
        relativeLayout.addView(txv_sizetip,sizetip_params);

        edt_input.setText(result);
        // Sets the counter after the initial text, so "hello" shows "5/500" and a null result
        // shows "0/500".
        txv_sizetip.setText(edt_input.getText().length()+"/"+maxsize);
    }

    /**
     * 重写父类方法，获取输入的备注文本
     */
    @Override
    public String getResult() {
        // Trimmed, so surrounding spaces are dropped even though the counter counts them.
        return edt_input.getText().toString().trim();
    }

    /**
     * 请注意：文本编辑框不存在无法加载的问题，所以永远默认是可加载的状态。
     */
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String unAvailableMsg() {
		return "";
	}
	
	
	class Edt_Input_TextWatcher implements TextWatcher {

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
			// Runs after every edit and reports the length after the length filter has applied.
			txv_sizetip.setText(s.length()+"/"+maxsize);
			
		}
		
	}
}
