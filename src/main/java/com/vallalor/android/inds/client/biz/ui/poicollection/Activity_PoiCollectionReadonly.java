/*
 * Shows one saved POI read-only. It reads the "ID" extra, loads that record through PoiImp, fills
 * the title, description, layers and creation-time views, and lets the location button open the
 * map at the record's coordinates. onCreate must build poiImp and bind every view before
 * initControls runs, because initControls uses both. The click handler only reads the poi field
 * that initControls sets.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.PoiInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.PoiImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.map.Activity_Map;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.Date;

public class Activity_PoiCollectionReadonly extends BaseSimpleActivity {

	private TextView tv_title,tv_describe,tv_layers,tv_createtime;
	private ImageView btn_locationview;
	Inds_Poi poi;
	PoiInterface poiImp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poiImp = new PoiImp(this);
		// The no-title feature has to be requested before setContentView, since Android rejects
		// window features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poicollectionreadonly);

		tv_title = (TextView) findViewById(R.id.text_poireadonlytitle);
		tv_describe = (TextView) findViewById(R.id.text_poireadonlydes);
		tv_layers = (TextView) findViewById(R.id.text_poireadonlylayer);
		tv_createtime=(TextView) findViewById(R.id.text_poireadonlycreateTime);
		btn_locationview = (ImageView) findViewById(R.id.btn_locationview);

		btn_locationview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A zero latitude or longitude counts as missing, and so does a null poi. poi
				// stays null when no ID was passed or when the lookup threw.
				if(poi != null && poi.getLATITUDE() != 0.0 && poi.getLONGITUDE() != 0.0 ){
					Activity_Map.ShowPositon(Activity_PoiCollectionReadonly.this, poi.getLATITUDE(), poi.getLONGITUDE());
				}else{
					getDefaultApplication().showToast("当前任务经纬度信息错误,无法查看目标位置");
				}
			}
		});
		
		initControls();
	}
	
	private void initControls() {
		// getStringExtra returns null when the extra is absent, which overwrites the empty
		// default. In that case nothing is loaded and the views keep their layout text.
		poiId = getIntent().getStringExtra("ID");
		if (poiId != null) {
			try {
				poi = poiImp.getPoiById(poiId);
				tv_title.setText(poi.getTITLE());
				tv_describe.setText(poi.getDESCRIBE());
				tv_layers.setText(poi.getLAYERS());
				// CREATETIME is read as epoch milliseconds and truncated to long before it is
				// formatted.
				String time = DateUtil.GetFullFormatDateString(new Date((long) poi.getCREATETIME()));
				tv_createtime.setText(time);
			} catch (SqliteException e) {
				e.printStackTrace();
			}

		}
	}
	
	String poiId = "";
}
