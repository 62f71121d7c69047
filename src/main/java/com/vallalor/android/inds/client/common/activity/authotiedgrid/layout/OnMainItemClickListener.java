/*
 * A tile's action with no arguments; a thrown exception is caught by the grid click handler.
 */
package com.vallalor.android.inds.client.common.activity.authotiedgrid.layout;

public interface OnMainItemClickListener {
	public void onItemClick() throws Exception;
}
