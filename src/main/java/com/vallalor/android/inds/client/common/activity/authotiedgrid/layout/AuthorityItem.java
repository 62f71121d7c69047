/*
 * A single grid tile holding a title, a background image, an optional count badge and a click
 * action, with its own view inflated once at construction. changeTipNumber and changePicture post
 * messages to a Handler, which updates the views. When the adapter is set, the Handler then
 * notifies it to redraw. hasAuthorityFunction matches ruleCode against a bit mask, so the adapter
 * can decide whether to show the tile.
 */
package com.vallalor.android.inds.client.common.activity.authotiedgrid.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;

public class AuthorityItem{
    /**
     * Bit-mask codes; AUTHORITY_COMMON is 3, so it matches rule codes with bit 1 or bit 2 set.
     */
    public final static int AUTHORITY_SUCCESSED=1;
    public final static int AUTHORITY_COMMON=3;
    public  String Title;
    public int picid;
    private TextView textView_Title;
    private TextView textView_Tips;
    private ImageView imageView_backgroud;
    public OnMainItemClickListener listener;
    public String name;
	private boolean needTips=false;
	private int recordsNum;
	private Activity mActivity;
	private int ruleCode;
	private LayoutInflater mInflater;
	private View view;
	private final int changeTips=1;
	private final int changePics=2;
	
	private MainGridViewAdapter baseAdapter;
	
	// Applies tip-number and picture changes on the handler's thread
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Built with only a callback, the Handler uses the looper of the thread that
			// constructed the item, so view updates run there.
			switch (msg.what) {
			case changeTips:
				// Tiles created without tips ignore count changes entirely.
				if(textView_Tips!=null && needTips){
					// Example: 0 keeps the text but hides the badge while it still takes up layout
					// space; 5 shows "5". A negative count matches neither branch, and the text
					// stays as it was.
					if(recordsNum==0){						
						textView_Tips.setText(String.valueOf(recordsNum));
						textView_Tips.setVisibility(View.INVISIBLE);
					}
					else if(recordsNum>0){
						textView_Tips.setText(String.valueOf(recordsNum));
						textView_Tips.setVisibility(View.VISIBLE);
					}
					
					if(baseAdapter!=null)
					baseAdapter.notifyDataSetChanged();
				}
				break;
			case changePics:
				if(imageView_backgroud!=null){
					imageView_backgroud.setBackgroundResource(msg.arg1);
					// picid is updated only when the image view exists, so it stays in step with
					// what is drawn.
					picid=msg.arg1;
					if(baseAdapter!=null)baseAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	/**
	 * The int title is a string resource id; name takes that resource's entry name.
	 */
	public AuthorityItem(Activity context,int title,int backgroundSouce, boolean needTips, int rulecode,
			OnMainItemClickListener clicklistener) {
		super();
		mActivity=context;
		Title=context.getResources().getString(title);
		name=context.getResources().getResourceEntryName(title);
		this.needTips = needTips;	
		this.picid=backgroundSouce;
		this.ruleCode=rulecode;
		this.listener=clicklistener;
		recordsNum=0;
		mInflater=context.getLayoutInflater();
		// Inflated with no parent; this one view is what the adapter shows for the tile.
		view=mInflater.inflate(R.layout.adapter_mainpage_grid, null);
		imageView_backgroud=(ImageView)view.findViewById(R.id.img_backgroud);
		textView_Tips=(TextView)view.findViewById(R.id.txv_tips);
		textView_Title=(TextView)view.findViewById(R.id.txv_title);
		if(!needTips){
			textView_Tips.setVisibility(View.GONE);
		}else{
			textView_Tips.setBackgroundResource(R.drawable.bg_tip);
		}
		textView_Title.setText(Title);
		imageView_backgroud.setBackgroundResource(picid);		
	}
	
	/**
	 * This constructor takes the title text directly and leaves name null.
	 */
	public AuthorityItem(Activity context, String title,int backgroundSouce, boolean needTips, int rulecode,
			OnMainItemClickListener clicklistener) {
		super();
		mActivity=context;
		Title=title;
		this.needTips = needTips;	
		this.picid=backgroundSouce;
		this.ruleCode=rulecode;
		this.listener=clicklistener;
		recordsNum=0;
		mInflater=context.getLayoutInflater();
		view=mInflater.inflate(R.layout.adapter_mainpage_grid, null);
		imageView_backgroud=(ImageView)view.findViewById(R.id.img_backgroud);
		textView_Tips=(TextView)view.findViewById(R.id.txv_tips);
		textView_Title=(TextView)view.findViewById(R.id.txv_title);
		if(!needTips){
			textView_Tips.setVisibility(View.GONE);
		}else{
			textView_Tips.setBackgroundResource(R.drawable.bg_tip);
		}
		textView_Title.setText(Title);
		imageView_backgroud.setBackgroundResource(picid);		
	}
	
	public void changeTipNumber(int number){
		Message msg=handler.obtainMessage();
		// Set before the message is sent, so the Handler reads the newest count when it runs.
		this.recordsNum=number;
		msg.what=changeTips;
		handler.sendMessage(msg);
	}
	
	public void changePicture(int sourceid){
		Message msg=handler.obtainMessage();
		msg.what=changePics;
		msg.arg1=sourceid;
		handler.sendMessage(msg);
	}
	
	// True if the item's rule code shares any bit with the given code
	public boolean hasAuthorityFunction(int authorityCode){
		// Example: ruleCode 1 and code 3 give 1, so true; ruleCode 4 and code 3 give 0, so false.
		return (((ruleCode & authorityCode) == 0)?false:true);
	}

	/**
	 * Called by the adapter when the item passes its filter.
	 */
	public void setBaseAdapter(MainGridViewAdapter adapter) {
		this.baseAdapter=adapter;
		
	}

	public View getView(){
		return view;
	}

	public boolean isNeedTips() {
		return needTips;
	}

	public int getRecordsNum() {
		return recordsNum;
	}

	public String getName() {
		return name;
	}	
}
