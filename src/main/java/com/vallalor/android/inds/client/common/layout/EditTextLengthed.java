/*
 * Builds a compound view: an EditText limited to wordsLen characters by a LengthFilter, plus a
 * small counter label in the top-right corner that shows "typed/max". A text watcher refreshes the
 * counter after every edit. The limit comes from the int constructor, from the EditMaxLength XML
 * attribute (default 50, with negative values replaced by 20), or otherwise from the default of
 * 20.
 */
package com.vallalor.android.inds.client.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;

public class EditTextLengthed extends RelativeLayout {
    /**
     * Default limit used by the single-argument constructor.
     */
    private Integer wordsLen=20;
    public EditText edit;
    TextView tv;

    public EditTextLengthed(Context context) {
        super(context);
        init(context);
    }

    public EditTextLengthed(Context context, int wordsLength) {
        super(context);
        this.wordsLen = wordsLength;
        init(context);
    }

    public EditTextLengthed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextLengthed(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextLengthed);
            int maxLength = a.getInt(R.styleable.EditTextLengthed_EditMaxLength, 50);
            // For example, -5 becomes 20; 0 is kept, which lets no text be typed at all.
            if (maxLength < 0) maxLength = 20;
            this.wordsLen = maxLength;
            a.recycle();
            init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
        this.edit = new EditText(context);
        this.tv = new TextView(context);
        LayoutParams editParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(edit, editParams);
        // The filter captures wordsLen at this moment, so a later setWordsLen changes only the
        // counter text, not the real limit.
        this.edit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(wordsLen)
        });

        tv.setTextSize(11);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(context.getResources().getColor(R.color.translucent_black));
        tv.setGravity(Gravity.CENTER);
        LayoutParams counterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        counterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        counterParams.setMargins(0, 5, 8, 0);
        this.addView(tv, counterParams);

        // The counter starts empty against the limit, for example "0/20".
        tv.setText("0/" + this.wordsLen);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, 7 characters with a limit of 20 shows "7/20".
                tv.setText(editable.length() + "/" + wordsLen);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state on so that the inner field is disabled too, not just the container.
        edit.setEnabled(enabled);
    }

    public void setHint(String val) {
        edit.setHint(val);
    }

    public Integer getWordsLen() {
        return wordsLen;
    }

    /**
     * Changes only the number used in later counter updates; the input filter built in init keeps
     * the old limit.
     */
    public void setWordsLen(Integer len) {
        this.wordsLen = len;
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(String str) {
        edit.setText(str);
        tv.setText(str.length() + "/" + this.wordsLen);
    }
}
