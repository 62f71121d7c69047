package com.vallalor.android.inds.client.biz.protocol.map;

import java.util.List;

/**
 * One page of the GIS server's search reply (parsed by Gson): the total count, the page's first
 * index and size, and its points.
 */
public class PoiQueryResult {
	int count;
	int from;
	int limit;
	List<PoiDetail> result;

	public int getCount() {
		return count;
	}

	public int getFrom() {
		return from;
	}

	public int getLimit() {
		return limit;
	}

	public List<PoiDetail> getResult() {
		return result;
	}
}
