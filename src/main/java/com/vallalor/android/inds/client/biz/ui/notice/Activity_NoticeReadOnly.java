/*
 * Shows the fields of one notice and steps to the previous or next notice. The starting notice,
 * the total count and its position come from the intent extras set by the notice list. The buttons
 * re-query the database one row at a time, using the position as the offset in the list's
 * CREATE_TIME desc order. setButton disables them at either end.
 */
package com.vallalor.android.inds.client.biz.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.NoticeInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.NoticeImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Notice;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.sqlite.SqliteException;

public class Activity_NoticeReadOnly extends BaseSimpleActivity {
	private TextView noticeTitleTV;	
	private TextView noticeCreateTimeTV;
	private TextView noticeEffectiveTimeTV;
	private TextView noticeContentTV;
	private TextView noticeCreaterNameTV;
	private TextView noticeEnterpriseNameTV;
	NoticeInterface noticeImp;
	
	private Button preBt;
	private Button nextBt;
	
	private int count;
	private int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_readonly);
		noticeTitleTV = (TextView) findViewById(R.id.noticeTitle);
		noticeCreateTimeTV = (TextView) findViewById(R.id.noticeCreateTime);
		noticeEffectiveTimeTV = (TextView) findViewById(R.id.noticeEffectiveTime);
		noticeEnterpriseNameTV = (TextView) findViewById(R.id.noticeEnterpriseName);
		noticeContentTV = (TextView) findViewById(R.id.noticeContent);
		noticeCreaterNameTV = (TextView) findViewById(R.id.noticeCreaterName);
		preBt = (Button) findViewById(R.id.noticePre);
		nextBt = (Button) findViewById(R.id.noticeNext);
		noticeImp = new NoticeImp(this);
		preBt.setOnClickListener(buttonClickListener);
		nextBt.setOnClickListener(buttonClickListener);
		
		
	}
	/**
	 * Everything is enabled first, then the ends are turned off, e.g. count 5: pos 0 disables
	 * previous and pos 4 disables next; with pos -1 from a missing extra, both become unclickable
	 * but stay enabled.
	 */
	void setButton(){
		preBt.setClickable(true);
		preBt.setEnabled(true);
		nextBt.setClickable(true);
		nextBt.setEnabled(true);
		if (pos >= 0) {
			if (pos==0) {
				preBt.setClickable(false);
				preBt.setEnabled(false);
			}
			if (pos+1 ==count) {
				nextBt.setClickable(false);
				nextBt.setEnabled(false);
			}
		}else{
			preBt.setClickable(false);
			nextBt.setClickable(false);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart, so coming back to this screen restores the notice and position the
		// intent carried.
		Inds_Notice not = (Inds_Notice) getIntent().getParcelableExtra("notice");
		count = getIntent().getIntExtra("noticecount", -1);
		pos = getIntent().getIntExtra("noticepos", -1);
		fresh(not);
	}
	void fresh(Inds_Notice not){
		if(not!=null){
			setTitle(not.getTITLE());
			noticeTitleTV.setText(not.getTITLE()+"");
			noticeCreateTimeTV.setText(not.getCREATE_TIME()+"");
			noticeEffectiveTimeTV.setText(not.getEFFECTIVE_TIME()+""); 
			noticeEnterpriseNameTV.setText(not.getENTERPRISENAME()+""); 
			// Windows line breaks in the content are turned into plain newlines before display.
			noticeContentTV.setText(not.getCONTENT().replace("\r\n", "\n")+""); 
			noticeCreaterNameTV.setText(not.getCREATERNAME()+""); 
		}
		setButton();
	}
	
	
	private void putText(TextView tv,String m) {
		String text = this.getIntent().getStringExtra(m);

		if (text!=null&&tv!=null) {
			tv.setText(text);
		}
	}
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		int step = 0;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.noticePre:
				step=-1;
				break;
			case R.id.noticeNext:
				step=1;
				break;
			default:
				break;
			}
			try {
				// pos moves before the query, so the row fetched with limit 1 at offset pos is the
				// neighbour, e.g. pos 3 and next gives offset 4; fresh then updates the buttons
				// for the new pos.
				pos = pos+step;
				Inds_Notice not = noticeImp.GetNotice(P.getInstance(Activity_NoticeReadOnly.this).getNotification_Period(), "CREATE_TIME desc  limit "+1+" offset "+pos).get(0);
				fresh(not);
				// The shown neighbour is marked read in the database the same way the list marks a
				// notice it opens.
				if (not.getREAD() == 0 ) {
					not.setREAD(1);
					try {
						noticeImp.updateNotice(not, 0);
					} catch (SqliteException e) {
						e.printStackTrace();
					}
				}
			} catch (SqliteException e) {
				e.printStackTrace();
			}
		}
	};
}
