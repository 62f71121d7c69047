/*
 * Shows a grid of launcher tiles and runs the action tied to whichever tile is tapped. During
 * onCreate, InitControls creates an empty item list, lets the subclass fill it through initIcons
 * and addAuthorityItem, then builds the adapter. The adapter keeps only the items that match
 * AUTHORITY_COMMON. The createlistener helpers build tile actions that open another activity, one
 * of them only when an SD card is present.
 */
package com.vallalor.android.inds.client.common.activity.authotiedgrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.AuthorityItem;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.MainGridViewAdapter;
import com.vallalor.android.inds.client.common.activity.authotiedgrid.layout.OnMainItemClickListener;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGirdSimpleActivity extends BaseSimpleActivity {
    public GridView grid_main;
    MainGridViewAdapter adapter_main;
    List<AuthorityItem> sourceItems;
    /**
     * Shared by every tile; it resolves the tapped tile's listener and runs it if one was set.
     */
    protected OnItemClickListener mainItemsClickListener=new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			// The id equals the position, because the adapter's getItemId returns the position, so
			// it indexes the filtered list rather than sourceItems.
			OnMainItemClickListener listener = adapter_main.getAuthoritiedItems().get((int) id).listener;
			if(listener!=null){
			// Any exception from the tile action is printed and swallowed, so it never propagates
			// out of onItemClick.
			try {
				listener.onItemClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	};
	private boolean isRecord = false;
   
    /**
     * Subclasses call addAuthorityItem here; it runs after sourceItems exists and before the
     * adapter filters it.
     */
    protected abstract void initIcons();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        InitControls();
    }

	public void startActivity(Intent intent){
	    	
	        super.startActivity(intent);
	 
	    }
	    
    
    
    /**
     * The order matters: the list must exist before initIcons fills it, and the adapter filters
     * only once, when it is constructed.
     */
    protected void InitControls(){
        grid_main=(GridView)findViewById(R.id.grid_main);
        sourceItems=new ArrayList<AuthorityItem>();
        initIcons();
        adapter_main=new MainGridViewAdapter(this,AuthorityItem.AUTHORITY_COMMON,sourceItems);
        grid_main.setOnItemClickListener(mainItemsClickListener);
        grid_main.setAdapter(adapter_main);
    }
    
    protected void  addAuthorityItem(AuthorityItem auth){
    	sourceItems.add(auth);
    }
    
    protected OnMainItemClickListener createlistener(final Class<?> cls){
		OnMainItemClickListener listener=new OnMainItemClickListener() {
			
			@Override
			public void onItemClick() throws Exception {
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above the target if it is already
				// in the task.
				Intent it = new Intent(BaseGirdSimpleActivity.this,cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		};
		return listener;
	}
    
    protected OnMainItemClickListener createlistenerwithsdcardCheck(final Class<?> cls){
		OnMainItemClickListener listener=new OnMainItemClickListener() {
			
			@Override
			public void onItemClick() throws Exception {
				// With no card, a toast is shown and nothing is started.
				if(!AndroidUtils.IsSDCardAvailable()){
					getDefaultApplication().showToast("检测不到SD存储卡，请检查后重试");					
				}else{
					Intent it = new Intent(BaseGirdSimpleActivity.this,cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
			}
		};
		return listener;
	}

	public boolean isRecord() {
		return isRecord;
	}

	public void setRecord(boolean isRecord) {
		this.isRecord = isRecord;
	}


}
