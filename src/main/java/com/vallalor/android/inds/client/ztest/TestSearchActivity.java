/*
 * onCreate creates an IndsDBHelper and fetches the SearchManager service but sets no content view;
 * onSearchRequested keeps Activity's default behaviour.
 */
package com.vallalor.android.inds.client.ztest;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;

import com.vallalor.android.inds.client.sqlite.IndsDBHelper;

public class TestSearchActivity extends Activity {
	/** Called when the activity is first created. */
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IndsDBHelper dbHelper=new IndsDBHelper(this);
		SearchManager sm = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		
		

	}
	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}
	
	
	
}
