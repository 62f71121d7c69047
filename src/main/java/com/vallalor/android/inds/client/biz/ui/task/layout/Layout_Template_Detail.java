/*
 * Shows a read-only summary of a ResponseTask: its name, creator, start and end time, and
 * description. A location row with a map button appears only when both coordinates are positive,
 * and tapping the button opens the map at those coordinates. The layout collects no input, so
 * getResult returns "" and isAvailable is always true.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTask;
import com.vallalor.android.inds.client.map.Activity_Map;

public class Layout_Template_Detail extends Layout_Template_Base<String> {

	double latitude,longitude;
	Context mContext;
	TextView txv_name,txv_creator,txv_addtime,txv_endtime,txv_descr;
	LinearLayout layout_tasklocation;
	ImageView btn_tasklocation;
	View view;

	public Layout_Template_Detail(Context context,ResponseTask details) {
		super(context);
		txv_template_info.setText("任务详情");
		mContext = context;
		
		// Inflated without a parent, then added to the shared container at full width with
		// wrapping height at the end of the constructor.
		view = View.inflate(context, R.layout.layout_template_details, null);
		txv_name = (TextView)view.findViewById(R.id.txv_name);
		txv_creator = (TextView)view.findViewById(R.id.txv_creator);
		txv_addtime = (TextView)view.findViewById(R.id.txv_addtime);
		txv_endtime = (TextView)view.findViewById(R.id.txv_endtime);
		txv_descr = (TextView)view.findViewById(R.id.txv_descr);
		layout_tasklocation = (LinearLayout)view.findViewById(R.id.layout_tasklocation);
		btn_tasklocation = (ImageView)view.findViewById(R.id.btn_tasklocation);

		txv_name.setText(details.getName());
		txv_creator.setText(details.getCreaterName());
		txv_addtime.setText(details.getStartTime());
		txv_endtime.setText(details.getEndTime());
		txv_descr.setText(details.getDescr());
		
		latitude = details.getLatitude();
		longitude = details.getLongitude();
		
		// Both values must be above zero, so latitude 30.5 with longitude -97.7 hides the row. The
		// click listener is attached only when the row is visible.
		if(details.getLatitude() > 0 && details.getLongitude() > 0){
			layout_tasklocation.setVisibility(View.VISIBLE);
			btn_tasklocation.setOnClickListener(new Btn_TaskLocationClickListener());
		}else{
			layout_tasklocation.setVisibility(View.GONE);
		}
		
		layout_template_container.addView(view,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	}

	@Override
	public String getResult() {
		return "";
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String unAvailableMsg() {
		// Returns null, not a message; isAvailable here is always true.
		return null;
	}

	class Btn_TaskLocationClickListener implements OnClickListener{

		public Btn_TaskLocationClickListener() {
		}

		@Override
		public void onClick(View v) {
			Log.e("Layout_template_Details", latitude +":"+ longitude);
			if(latitude!=0&&longitude!=0){
				// Casts the stored context to Activity, so this layout must be built with an
				// Activity context or the tap throws ClassCastException.
				Activity_Map.ShowPositon((Activity)mContext, latitude, longitude);
			}else{
				getDefaultApplication().showToast("当前任务经纬度信息错误,无法查看目标位置");
			}
		}
	}
}
