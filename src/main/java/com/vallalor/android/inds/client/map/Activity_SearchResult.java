/*
 * Shows paged place-search results for a query passed in the launching intent, limited to the
 * user's default city. doSearchQuery starts a PoiQueryTask using the shared offset and limit. Its
 * listener updates count and offset, switches the list footer between loading, error, more and
 * last states, and appends valid results to poiDetails, which the adapter renders. Restarts and
 * new intents clear the list and reset paging before searching again. Picking a row saves the
 * search terms as recent suggestions and hands the chosen place as JSON to the map screen.
 */
package com.vallalor.android.inds.client.map;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.map.PoiDetail;
import com.vallalor.android.inds.client.biz.protocol.map.PoiQueryListener;
import com.vallalor.android.inds.client.biz.protocol.map.PoiQueryResult;
import com.vallalor.android.inds.client.biz.protocol.map.PoiQueryTask;
import com.vallalor.android.inds.client.biz.ui.mainpage.Activity_Preferences;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Activity_SearchResult extends BaseSimpleActivity {

	/**
	 * Extra key under which the selected PoiDetail is sent to Activity_Map as a Gson JSON string.
	 */
	public static final String SEARCHRESULTJSON_STRING = "SEARCHRESULTJSON_STRING";
	Adaptor_Poi adaptor_Poi;
	TextView txv_defaultCity;
	ImageView btn_search;
	ListView lsv_poiresult;
	ImageView img_tip;
	Button btn_retry;
	TextView txv_exception;
	RelativeLayout layout_loading;
	RelativeLayout layout_timeout;
	RelativeLayout layout_refresh;
	RelativeLayout layout_poisearch_nail;
	TextView txv_refreshtip;
	List<PoiDetail> poiDetails;
	PoiQueryTask querytask;
	SearchRecentSuggestions suggestions;
	/**
	 * Page size, meaning how many rows fit on screen; it is set once in onCreate.
	 */
	int limit;
	String query;
	/**
	 * True only in the "more" footer state, so taps on the refresh area load the next page only
	 * then.
	 */
	boolean refreshable_footer = false;
	/**
	 * Index of the first result the next request asks for; OnSuccess advances it.
	 */
	int offset = 0;
	/**
	 * Total result count reported by the server; -1 means no response yet, which keeps offset ==
	 * count from matching on the first search.
	 */
	int count = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poisearchresult);
		lsv_poiresult = (ListView) findViewById(R.id.lsv_poiresult);
		txv_defaultCity = (TextView) findViewById(R.id.txv_defaultcity);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(searchClickListener);
		// The query comes from the "query" extra, and onNewIntent replaces it the same way.
		query = getIntent().getStringExtra("query");
		int clientHeight = AndroidUtils.GetHeightOfClient(this);
		// Rows that fit in the client area, counting one extra pixel per row, minus one row.
		// Example: an 800 px client and 79 px rows give 800 / 80 - 1 = 9 results per request.
		limit = clientHeight / (getResources().getDimensionPixelSize(R.dimen.poisearchlist_item_height) + 1) - 1;
		suggestions = new SearchRecentSuggestions(this, SearchSuggestionsProvider.AUTHORITY, SearchSuggestionsProvider.MODE);

		// The footer is inflated once and holds every status view; the footer-state methods below
		// only toggle which of its children is visible.
		layout_poisearch_nail = (RelativeLayout) LinearLayout.inflate(this, R.layout.layout_poisearch_nail, null);
		btn_retry = (Button) layout_poisearch_nail.findViewById(R.id.btn_retry);
		img_tip = (ImageView) layout_poisearch_nail.findViewById(R.id.img_tip);
		txv_exception = (TextView) layout_poisearch_nail.findViewById(R.id.txv_exception);
		layout_loading = (RelativeLayout) layout_poisearch_nail.findViewById(R.id.layout_loading);
		layout_timeout = (RelativeLayout) layout_poisearch_nail.findViewById(R.id.layout_timeout);
		layout_refresh = (RelativeLayout) layout_poisearch_nail.findViewById(R.id.layout_refresh);
		txv_refreshtip = (TextView) layout_poisearch_nail.findViewById(R.id.txv_refreshtip);

		layout_refresh.setOnClickListener(refreshListener);
		btn_retry.setOnClickListener(retryOnClickListener);

		adaptor_Poi = new Adaptor_Poi();
		poiDetails = new ArrayList<PoiDetail>();
		lsv_poiresult.setHeaderDividersEnabled(true);
		// The footer is added before setAdapter, which older ListView implementations require for
		// footers.
		lsv_poiresult.addFooterView(layout_poisearch_nail);
		lsv_poiresult.setAdapter(adaptor_Poi);
		lsv_poiresult.setOnItemClickListener(itemClickListener);
		txv_defaultCity.setOnClickListener(onDefaultCityClickListener);
		String province = P.getInstance(this).getDefaultCity();
		// The title shows the default city underlined and in italics, or a fixed label when no
		// city is set.
		setTitle(Html.fromHtml("<u><i>" + (TextUtils.isEmpty(province.toString()) ? "全国范围" : province.toString()) + "</i></u>"));

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		txv_defaultCity.setText(title);
	}

	private void updateDefaultCity() {
		String province = P.getInstance(this).getDefaultCity();
		// Once a search has reported results, the title also shows the total count.
		if (count > 0)
			setTitle(Html.fromHtml("在 " + "<u><i>" + (TextUtils.isEmpty(province.toString()) ? "全国范围" : province.toString()) + "</i></u>"
					+ " 找到" + count + "条记录"));
		else
			setTitle(Html.fromHtml("<u><i>" + (TextUtils.isEmpty(province.toString()) ? "全国范围" : province.toString()) + "</i></u>"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 清除界面上的结果.
		poiDetails.clear();
		adaptor_Poi.notifyDataSetChanged();
		// 重新刷新页面.
		offset = 0;
		count = -1;
		updateDefaultCity();
		doSearchQuery();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent replaces the query and restarts from the first page.
		query = intent.getStringExtra("query");
		// 清除界面上的结果.
		poiDetails.clear();
		adaptor_Poi.notifyDataSetChanged();
		// 重新刷新页面.
		offset = 0;
		count = -1;
		updateDefaultCity();
		doSearchQuery();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// init makes only the first start search here; later starts follow onRestart, which runs
		// its own search.
		if (init == 0) {
			init++;
			doSearchQuery();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the system search box with an empty initial query.
		startSearch("", false, null, false);
		/*
		 * 下面的这断代码用来屏蔽系统搜索对话框的组件图标(隐藏左边的Icon图标和对话框的标题文字); 不影响搜索对话框的功能。
		 * 因为对包名的操作，所以今后可能会失效，到时，则直接删除即可。
		 */
		int version = AndroidUtils.GetAndroidSDKVersionCode(this);
		// Reads private framework fields by reflection to hide the search dialog's app icon and
		// badge label; any failure is caught and only logged, leaving the dialog unchanged.
		if (version > 7) {
			try {
				Class<?> activityClass = Class.forName("android.app.Activity");
				Field activityClassf = activityClass.getDeclaredField("mSearchManager");
				activityClassf.setAccessible(true);

				Object mSearchManager = activityClassf.get(this);
				Class<?> searchClass = Class.forName("android.app.SearchManager");
				Field mSearchDialogf = searchClass.getDeclaredField("mSearchDialog");
				mSearchDialogf.setAccessible(true);

				Object mSearchDialog = mSearchDialogf.get(mSearchManager);
				Class<?> searchDialog = Class.forName("android.app.SearchDialog");
				Field mAppIcon = searchDialog.getDeclaredField("mAppIcon");
				mAppIcon.setAccessible(true);
				ImageView imageView = (ImageView) mAppIcon.get(mSearchDialog);
				imageView.setVisibility(View.GONE);

				Field mBadgeLabel = searchDialog.getDeclaredField("mBadgeLabel");
				mBadgeLabel.setAccessible(true);
				TextView textView = (TextView) mBadgeLabel.get(mSearchDialog);
				textView.setVisibility(View.GONE);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return true;
	}

	private void doSearchQuery() {
		// offset equals count once every result has been requested, so a further request only
		// shows a toast.
		if (offset == count) {
			getDefaultApplication().showToast("已经达到最后");
			return;
		}
		// Only one request runs at a time: an unfinished earlier task is cancelled so its results
		// are not delivered alongside the new ones.
		if (querytask != null && querytask.getStatus() != AsyncTask.Status.FINISHED)
			querytask.cancel(true);
		querytask = new PoiQueryTask(this, query, offset, limit, P.getInstance(this).getDefaultCity(), listener);
		querytask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels an unfinished request when the screen stops being visible; onRestart later
		// starts a fresh one.
		if (querytask != null && querytask.getStatus() != AsyncTask.Status.FINISHED)
			querytask.cancel(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private PoiQueryListener listener = new PoiQueryListener() {

		@Override
		public void OnTimeout() {
			exception("连接服务器失败,请检查手机网络是否可用");

		}

		@Override
		public void OnSuccess(PoiQueryResult result) {
			count = result.getCount();
			// With zero results offset stays unchanged; otherwise it moves past the page just
			// returned. Example: from 0, limit 9, count 20 gives offset 9 and the "more" footer;
			// the third page, from 18, gives 27, which is at least 20, so the last-item footer is
			// shown.
			if (count != 0)
				offset = result.getFrom() + result.getLimit();
			if (offset >= count)
				normallast();
			else
				normal();
			updateDefaultCity();
			if (poiDetails == null)
				poiDetails = new ArrayList<PoiDetail>();
			for (PoiDetail detail : result.getResult()) {
				// Skips results whose name is empty or only spaces, and those without a positive
				// latitude and longitude, so a page can add fewer rows than limit.
				if (TextUtils.isEmpty(detail.getName()) || TextUtils.isEmpty(detail.getName().trim()))// 此种是不为空且不为空格
					continue;
				if (!(detail.getLat() > 0 && detail.getLng() > 0))
					continue;
				poiDetails.add(detail);
			}
			adaptor_Poi.notifyDataSetChanged();

		}

		@Override
		public void OnProtocolError() {
			exception("服务器交互异常,是否需要重试");

		}

		@Override
		public void OnNoResult() {
			exception("没有找到查询的地点,是否重试");

		}

		@Override
		public void OnPrev() {
			// Resets the title to the plain city label, dropping any count, and shows the loading
			// footer.
			String province = P.getInstance(Activity_SearchResult.this).getDefaultCity();
			setTitle(Html.fromHtml("<u><i>" + (TextUtils.isEmpty(province.toString()) ? "全国范围" : province.toString()) + "</i></u>"));
			loading();
		}
	};

	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignored unless the footer is in the "more" state.
			if (refreshable_footer)// 保证点击是可用性.
				doSearchQuery();

		}
	};
	private View.OnClickListener retryOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doSearchQuery();

		}
	};

	/**
	 * Footer state while a request runs: only the loading layout is visible and the footer is not
	 * clickable.
	 */
	private void loading() {
		refreshable_footer = false;
		layout_loading.setVisibility(View.VISIBLE);
		layout_timeout.setVisibility(View.GONE);
		layout_refresh.setVisibility(View.GONE);
		layout_poisearch_nail.setClickable(false);

	}

	/**
	 * Error state: shows the message and the retry button, which calls doSearchQuery again with
	 * the unchanged offset.
	 */
	private void exception(String exception) {
		refreshable_footer = false;
		layout_loading.setVisibility(View.GONE);
		layout_timeout.setVisibility(View.VISIBLE);
		txv_exception.setText(exception);
		layout_refresh.setVisibility(View.GONE);
		layout_poisearch_nail.setClickable(false);

	}

	/**
	 * "More" state: the refresh area is visible with its arrow and loads the next page when
	 * tapped.
	 */
	private void normal() {
		refreshable_footer = true;
		layout_loading.setVisibility(View.GONE);
		layout_timeout.setVisibility(View.GONE);
		txv_refreshtip.setText("显示更多...");
		img_tip.setVisibility(View.VISIBLE);
		layout_refresh.setVisibility(View.VISIBLE);
		layout_poisearch_nail.setClickable(true);

	}

	/**
	 * Last state: the refresh area shows an end text without the arrow, and refreshable_footer
	 * stays false so taps load nothing.
	 */
	private void normallast() {
		refreshable_footer = false;
		layout_loading.setVisibility(View.GONE);
		layout_timeout.setVisibility(View.GONE);
		txv_refreshtip.setText("已经到达最后一条");
		img_tip.setVisibility(View.GONE);
		layout_refresh.setVisibility(View.VISIBLE);
		layout_poisearch_nail.setClickable(true);

	}

	/**
	 * Guards onStart so the initial search runs once per activity instance.
	 */
	int init = 0;

	class Adaptor_Poi extends BaseAdapter {

		@Override
		public int getCount() {
			return poiDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return poiDetails.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AdaptorHolder_PoiSearch item;
			// A recycled convertView is always an AdaptorHolder_PoiSearch created here, so the
			// cast holds.
			if (convertView == null)
				item = new AdaptorHolder_PoiSearch(Activity_SearchResult.this);
			else
				item = (AdaptorHolder_PoiSearch) convertView;
			item.setDetail(poiDetails.get(position).getProvince(), poiDetails.get(position).getName());
			return item;
		}

	}

	/**
	 * A list row built as a LinearLayout that inflates its layout into itself and keeps references
	 * to its two text views.
	 */
	class AdaptorHolder_PoiSearch extends LinearLayout {

		TextView txv_province;
		TextView txv_address;

		LinearLayout holder;

		public AdaptorHolder_PoiSearch(Context context) {
			super(context);
			holder = (LinearLayout) LinearLayout.inflate(context, R.layout.adaptor_poisearch, this);
			txv_address = (TextView) holder.findViewById(R.id.txv_address);
			txv_province = (TextView) holder.findViewById(R.id.txv_province);

		}

		public void setDetail(String province, String address) {
			// An empty province hides its view and clears its text, so a reused row does not keep
			// the previous item's province.
			if (!TextUtils.isEmpty(province)) {
				txv_province.setVisibility(View.VISIBLE);
				txv_province.setText(province);
			} else {
				txv_province.setVisibility(View.GONE);
				txv_province.setText("");
			}
			txv_address.setText(address);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps on the footer are not results and are ignored.
			if (view == layout_poisearch_nail)
				return;
			suggestions.saveRecentQuery(query, null);
			// id equals position, as returned by getItemId, and the footer check above keeps it
			// within poiDetails. Both the typed query and the chosen place name become recent
			// suggestions.
			suggestions.saveRecentQuery(poiDetails.get((int) id).getName(), null);
			Intent intent = new Intent(Activity_SearchResult.this, Activity_Map.class);
			intent.putExtra(SEARCHRESULTJSON_STRING, G.Gson().toJson(poiDetails.get((int) id)));
			// CLEAR_TOP brings an existing Activity_Map forward and removes activities above it;
			// this screen also finishes itself.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	private View.OnClickListener onDefaultCityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Activity_SearchResult.this, Activity_Preferences.class);// 设定目标activity
			// NO_HISTORY keeps the preferences screen off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onSearchRequested();
		}
	};

}
