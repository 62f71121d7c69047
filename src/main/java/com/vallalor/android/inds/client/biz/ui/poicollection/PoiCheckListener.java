/*
 * Applies a layer-check reply to the local database. Status 0 replaces the stored layers and app
 * id with the ones received, and status 1 reports that the number does not exist. It pairs with
 * HttpPoiCheck, which only ever passes an Inds_PoiCheckResult to DealResult.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.content.Context;

import com.vallalor.android.inds.client.biz.Interface.PoiInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.PoiImp;
import com.vallalor.android.inds.client.biz.entity.Inds_PoiCheckResult;
import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.sqlite.SqliteException;

public class PoiCheckListener extends PoiListener {

	public PoiCheckListener(Context context) {
		super(context);
	}

	@Override
	public void DealResult(Object result) {
		// The cast throws ClassCastException if this listener is given any other result type.
		Inds_PoiCheckResult checkResult = (Inds_PoiCheckResult) result;
		switch (checkResult.getStatusCode()) {
		case 0:
			PoiInterface poiImp = new PoiImp(context);
			try {
				// Old layers are removed before the app id and new layers are inserted, so the
				// stored layers come only from this reply.
				poiImp.deleteLayers();
				poiImp.insertAppid(checkResult.getAppid());
				poiImp.insertLayers(checkResult.getLayers());
			} catch (SqliteException e) {
				e.printStackTrace();
				((CTSIApplication) context.getApplicationContext()).showToast("更新失败,数据库异常");
				// Breaking here skips the success toast after a database failure.
				break;
			}
			((CTSIApplication) context.getApplicationContext()).showToast("更新成功");
			break;
		// Any status other than 0 and 1 shows nothing.
		case 1:
			((CTSIApplication) context.getApplicationContext()).showToast("号码不存在");
			break;
		}
	}
	

}
