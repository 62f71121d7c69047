/*
 * Feeds a GridView with the subset of AuthorityItems whose rule code matches the adapter's
 * authority code. The filtered list is built in the constructor, and each item that passes gets a
 * reference back to this adapter so it can request redraws.
 */
package com.vallalor.android.inds.client.common.activity.authotiedgrid.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainGridViewAdapter extends BaseAdapter {
	private int authorityCode;
	private Context mContext;
	private List<AuthorityItem> sourceItems;
	private List<AuthorityItem> authoritiedItems;
	public MainGridViewAdapter(Context context,int authcode,List<AuthorityItem> allitems) {
		mContext=context;
		authorityCode=authcode;
		sourceItems=allitems;
		filterItems();
	}
	
	/**
	 * Walks sourceItems in order, keeping matches in their original order; a null source gives an
	 * empty grid.
	 */
	private void filterItems() {

		authoritiedItems = new ArrayList<AuthorityItem>();
		if (sourceItems != null) {
			for (int i = 0; i < sourceItems.size(); i++) {
				if (sourceItems.get(i).hasAuthorityFunction(authorityCode)) {
					authoritiedItems.add(sourceItems.get(i));
					sourceItems.get(i).setBaseAdapter(this);
				}
			}
		}

	}

	@Override
	public int getCount() {
		return authoritiedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return authoritiedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the activity's click handler relies on this to index the
		// filtered list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, and each tile always returns the view it inflated itself.
		return authoritiedItems.get(position).getView();
	}

	public int getAuthorityCode() {
		return authorityCode;
	}

	public void setAuthorityCode(int authorityCode) {
		this.authorityCode = authorityCode;
	}

	public void setSourceItems(List<AuthorityItem> sourceItems) {
		this.sourceItems = sourceItems;
	}

	public List<AuthorityItem> getAuthoritiedItems() {
		return authoritiedItems;
	}
}
