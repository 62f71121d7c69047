/*
 * Gives task template fields a shared frame: a label, a required marker and a container inflated
 * from one layout. Subclasses fill the container and implement getResult, isAvailable and
 * unAvailableMsg, so callers validate and collect every field the same way.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.application.CTSIApplication;

public abstract class  Layout_Template_Base<T> extends LinearLayout {

	CTSIApplication application;
	protected TextView txv_template_info;
	protected TextView txv_template_isRequired;
	protected LinearLayout layout_template_container;
	public CTSIApplication getDefaultApplication() {
		return this.application;
	}

	public Layout_Template_Base(Context context) {
		super(context);
		// The application context must be a CTSIApplication, or this cast throws
		// ClassCastException.
		application = (CTSIApplication) context.getApplicationContext();
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated views to this layout so the lookups below find them; subclass
		// constructors use these fields as soon as super returns.
		layoutInflater.inflate(R.layout.layout_template_base, this);
		txv_template_info = (TextView) findViewById(R.id.txv_template_info);
		txv_template_isRequired = (TextView) findViewById(R.id.txv_template_isRequired);
		layout_template_container = (LinearLayout) findViewById(R.id.layout_template_container);
	}

	public abstract T getResult();
	
	public abstract boolean isAvailable();
	
	public abstract String unAvailableMsg();

	public void showRequired(boolean flag){
		// INVISIBLE keeps the marker's space, so the layout does not shift when the flag changes.
		if(flag)
			txv_template_isRequired.setVisibility(View.VISIBLE);
		else
			txv_template_isRequired.setVisibility(View.INVISIBLE);
	}
	
}
