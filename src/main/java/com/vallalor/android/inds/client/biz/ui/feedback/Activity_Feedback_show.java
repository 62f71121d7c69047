/*
 * Shows stored feedback entries as a paged list and, when one is tapped, a detail pane with the
 * submission, its status and any reply, rendered from HTML. FeedbackImp supplies the data:
 * getCount gives the total and getFeedbacks(page, offset) returns the next page, which is appended
 * to feedbackList. The adapter, the item-click handler and the previous/next buttons all read that
 * one list, and the buttons also share currentPos. initData rebuilds the list on every resume, and
 * more pages load from the footer or when scrolling stops on the last row. The refresh menu item
 * runs an HTTP fetch whose listener stores replies, saves a timestamp preference and calls
 * initData again.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Feedback;
import com.vallalor.android.inds.client.biz.entity.Inds_Feedback_fetch_back;
import com.vallalor.android.inds.client.biz.ui.poicollection.PoiListener;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_Feedback_show extends BaseSimpleActivity {

    ListView listview_feedback;
    /**
     * The list pane and the detail pane share the screen, and only one is visible at a time:
     * showDetails hides the list and onBackPressed restores it.
     */
    ViewGroup layout_list;
    ViewGroup layout_detail;
    ViewGroup layout_detail_down;

    FeedbackAdapter feedbackAdapter;
    /**
     * Rows loaded so far, in fetch order. initData replaces it with a new list, and it is only
     * appended to after that; adapter positions and currentPos index into it.
     */
    private List<Inds_Feedback> feedbackList;
    FeedbackImp feedbackImp;

    private TextView TV_feedback_suggestion;
    private TextView TV_feedback_createtime;
    private TextView TV_feedback_state;
    private TextView TV_feedback_raply;
    private TextView TV_feedback_replytime;
    private TextView TV_feedback_replyname;
    private TextView TV_feedback_up;
    private TextView TV_feedback_down;
    private Button preBt;
    private Button nextBt;
    /**
     * Page size for getFeedbacks. The offset is always the current list size, so the second
     * request asks for 9 rows starting at offset 9.
     */
    final int page = 9;
    Toast toast;
    private View footerView;
    private ProgressBar loadProgressBar;
    private TextView loadTextView;
    private RelativeLayout layout_feedback_reply;

    /**
     * Index into feedbackList of the entry shown in the detail pane; it stays -1 until an item is
     * tapped.
     */
    int currentPos = -1;
    /**
     * totalCounts comes from getCount and currentCounts from the size of feedbackList. Comparing
     * them chooses the footer text, and -1 means not loaded yet.
     */
    int totalCounts = -1;
    int currentCounts = -1;
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOneMorePage();
        }
    };

    /**
     * Adapter index of the last visible row, footer included. With 9 rows loaded the footer sits
     * at index 9, which equals currentCounts, so the footer must be on screen for the next page to
     * load.
     */
    private int lastItem = 0;
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading waits for the scroll to come to rest, so onScroll firing repeatedly during a
            // fling does not request pages over and over.
            if (lastItem == currentCounts && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                showOneMorePage();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount - 1;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentPos = position;
            Inds_Feedback feedback = feedbackList.get(currentPos);
            showDetails(feedback);
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Set from the clicked button's id and kept in this listener's field, so an unknown id
        // reuses the previous step.
        int step = 0;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feedbackPre:
                    step = -1;
                    break;
                case R.id.feedbackNext:
                    step = 1;
                    break;
                default:
                    break;

            }
            // Stepping past either end makes feedbackList.get throw IndexOutOfBoundsException, and
            // the catch undoes the step. For example, at position 0 Pre tries get(-1), it throws,
            // and currentPos goes back to 0. Next can only reach rows that are already loaded.
            try {
                currentPos += step;
                showDetails(feedbackList.get(currentPos));
            } catch (Exception e) {
                e.printStackTrace();
                //recover currentPos
                currentPos -= step;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a usage record under the key "poi_collect" through RecordOperation.
        RecordOperation.addRecord(this, "poi_collect");
        feedbackImp = new FeedbackImp(this);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_show);
        initViewList();
        initViewDetail();
    }

    void initViewList() {
        layout_list = (RelativeLayout) findViewById(R.id.layout_feedback_list);
        listview_feedback = (ListView) findViewById(R.id.listview_feedback);
        listview_feedback.setAdapter(feedbackAdapter);
        listview_feedback.setOnItemClickListener(itemClickListener);
        listview_feedback.setOnScrollListener(scrollListener);
        // A transparent cache colour hint stops the list background from turning solid while it
        // scrolls.
        listview_feedback.setCacheColorHint(0);
        // The footer works both as a status line (no records, show more, last record) and as a
        // click target that loads the next page.
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_notice_footer, null);
        loadProgressBar = (ProgressBar) footerView.findViewById(R.id.pgrs);
        loadTextView = (TextView) footerView.findViewById(R.id.loadtext);
        footerView.setOnClickListener(footerClickListener);
        listview_feedback.addFooterView(footerView);
    }

    void initViewDetail() {
        layout_detail = (RelativeLayout) findViewById(R.id.layout_feedback_detail);
        TV_feedback_suggestion = (TextView) findViewById(R.id.feedbacksuggestion);
        TV_feedback_createtime = (TextView) findViewById(R.id.feedbackCreateTime);
        TV_feedback_state = (TextView) findViewById(R.id.feedbackstate);
        TV_feedback_raply = (TextView) findViewById(R.id.feedbackreply);
        TV_feedback_replytime = (TextView) findViewById(R.id.feedbackreplytime);
        TV_feedback_replyname = (TextView) findViewById(R.id.feedbackreplyname);
        layout_feedback_reply = (RelativeLayout) findViewById(R.id.feedbackrepLayout2);
        layout_detail_down = (LinearLayout) findViewById(R.id.feedback_detail_layout_down);
        TV_feedback_up = (TextView) findViewById(R.id.feedback_detail_tv_up);
        TV_feedback_down = (TextView) findViewById(R.id.feedback_detail_tv_down);
        preBt = (Button) findViewById(R.id.feedbackPre);
        nextBt = (Button) findViewById(R.id.feedbackNext);
        // Both navigation buttons share one listener, which tells them apart by view id.
        preBt.setOnClickListener(buttonClickListener);
        nextBt.setOnClickListener(buttonClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, every return to the foreground reloads only the first
        // page from the database and drops any later pages that were loaded.
        initData();
    }

    void initData() {
        try {
            // A fresh list replaces the old one. The adapter reads the feedbackList field on every
            // call, so notifyDataSetChanged makes it show the new list.
            feedbackList = new ArrayList<>();
            totalCounts = feedbackImp.getCount();
            // Only the first page is fetched. When the count is 0, currentCounts keeps its old
            // value, and the totalCounts == 0 branch in changeProgress still runs first.
            if (totalCounts > 0) {
                feedbackList.addAll(feedbackImp.getFeedbacks(page, feedbackList.size()));
                currentCounts = feedbackList.size();
            }
            // Sets the footer from the two counts; for example, a total of 20 with 9 loaded shows
            // the spinner and the "show more" text.
            changeProgress();
            if (feedbackAdapter == null) {
                feedbackAdapter = new FeedbackAdapter(this);
                listview_feedback.setAdapter(feedbackAdapter);
            } else {
                feedbackAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any failure, including one in getCount, ends up here: the new empty list stays in
            // place and a query-error toast appears.
            e.printStackTrace();
            showToastCancelable(getResources().getString(R.string.exception_task_query));
        }
    }

    /**
     * The branches are checked in order, and if totalCounts is below currentCounts none of them
     * matches, so the footer keeps its current state.
     */
    void changeProgress() {
        if (totalCounts == 0) {
            loadProgressBar.setVisibility(View.GONE);
            loadTextView.setText("无记录");
        } else if (totalCounts == currentCounts) {
            loadProgressBar.setVisibility(View.GONE);
            loadTextView.setText("已到最后一条记录");
        } else if (totalCounts > currentCounts) {
            loadProgressBar.setVisibility(View.VISIBLE);
            loadTextView.setText("显示更多");
        }
    }

    /**
     * Builds an upper HTML block with the content in big bold text, the submit date and the
     * status. Only status 1 adds a lower block with the reply, reply date and replier. Every other
     * status counts as not replied and hides the lower pane.
     */
    private void showDetails(Inds_Feedback feedback) {
        if (feedback != null) {
            layout_list.setVisibility(View.GONE);
            layout_detail.setVisibility(View.VISIBLE);
            StringBuilder detail_up = new StringBuilder();
            // Stays null unless the status is 1, and then the lower text view is left alone but
            // hidden.
            StringBuilder detail_down = null;
            if (feedback.getContent() != null) {
                detail_up.append("<p><b><big>");
                detail_up.append(feedback.getContent());
                detail_up.append("</big></b><br><br><br></p>");
            }
            detail_up.append("<p>提交时间：");
            // getSubTime is passed to the Date constructor as milliseconds since the epoch, and
            // only the day is shown.
            detail_up.append(DateUtil.Date2String(new Date(feedback.getSubTime()), "yyyy-MM-dd"));
            detail_up.append("<br>");
            switch (feedback.getStatus()) {
                case 1: {
                    detail_up.append("状态  ： 已回复</p>");
                    layout_detail_down.setVisibility(View.VISIBLE);
                    detail_down = new StringBuilder();
                    if (feedback.getReply() != null) {
                        detail_down.append("<p><b><big>");
                        detail_down.append(feedback.getReply());
                        detail_down.append("</big></b><br><br><br></p>");
                    }
                    detail_down.append("<p>回复时间：");
                    detail_down.append(DateUtil.Date2String(new Date(feedback.getReplyTime()), "yyyy-MM-dd"));
                    detail_down.append("<br/>");
                    if (feedback.getReplyName() != null) {
                        detail_down.append("回复人  ：");
                        detail_down.append(feedback.getReplyName());
                        detail_down.append("</p>");
                    }
                    break;
                }
                default: {
                    detail_up.append("状态  ： 未回复</p>");
                    layout_detail_down.setVisibility(View.GONE);
                    break;
                }
            }
            TV_feedback_up.setText(Html.fromHtml(detail_up.toString()));
            if (detail_down != null)
                TV_feedback_down.setText(Html.fromHtml(detail_down.toString()));
            // Refreshes the enabled state of the buttons for the new currentPos.
            setButton();
        }
    }

    /**
     * Enables both buttons, then disables whichever sits at an end. Next is judged against
     * totalCounts rather than the rows loaded: with a total of 5, position 4 disables Next.
     */
    void setButton() {
        preBt.setClickable(true);
        preBt.setEnabled(true);
        nextBt.setClickable(true);
        nextBt.setEnabled(true);
        if (currentPos >= 0) {
            if (currentPos == 0) {
                preBt.setClickable(false);
                preBt.setEnabled(false);
            }
            if ((currentPos + 1) == totalCounts) {
                nextBt.setClickable(false);
                nextBt.setEnabled(false);
            }
        } else {
            // For a negative position only clickability is turned off, and the buttons stay
            // enabled.
            preBt.setClickable(false);
            nextBt.setClickable(false);
        }
    }

    /**
     * Appends the next page at offset = rows loaded. The footer switches to "last record" only
     * when the counts match. A SqliteException is only printed, and the list stays as it was.
     */
    void showOneMorePage() {
        try {
            feedbackList.addAll(feedbackImp.getFeedbacks(page, feedbackList.size()));
            currentCounts = feedbackList.size();
            if (currentCounts == totalCounts) {
                changeProgress(2);
            }
            feedbackAdapter.notifyDataSetChanged();
        } catch (SqliteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes: 0 means no records, 1 means more to load, 2 means all loaded, and any other value
     * leaves the footer unchanged. These are the codes LoadDataFeedback returns.
     */
    void changeProgress(int state) {
        switch (state) {
            case 0:
                loadProgressBar.setVisibility(View.GONE);
                loadTextView.setText("无记录");
                break;
            case 1:
                loadProgressBar.setVisibility(View.VISIBLE);
                loadTextView.setText("显示更多");
                break;
            case 2:
                loadProgressBar.setVisibility(View.GONE);
                loadTextView.setText("已到最后一条记录");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden list means the detail pane is showing, so back returns to the list instead of
        // finishing the activity.
        if (layout_list.getVisibility() == View.GONE) {
            layout_detail.setVisibility(View.GONE);
            layout_list.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        // Inflates menu_notification, which provides the refresh item handled below.
        menuInflater.inflate(R.menu.menu_notification, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_refresh: {
                // The spinner stays up until the listener's DealResult, ResponseTimeOut or
                // OtherException dismisses it.
                showSpinnerDialog("意见更新中。");
                HttpFetchFeedback fetchFeedback = new HttpFetchFeedback(this, new FeedbackfetchListener(this));
                fetchFeedback.execute();
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    void upDateTimestamp() {
        // Stores the current time, in milliseconds, under the feedback timestamp preference.
        setPreference("Preference_feedback_timestamp", new Date().getTime());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any visible toast so it does not linger after the activity leaves the
        // foreground.
        cancelToast();
    }

    protected void showToastCancelable(String msg) {
        // A single Toast is reused, so a new message replaces the old text instead of queuing. It
        // is built with the application context.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), "" + msg,
                    Toast.LENGTH_LONG);
        }
        toast.setText("" + msg);
        toast.show();
    }

    protected void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Reads the outer feedbackList on every call, so it always reflects whichever list is current.
     */
    class FeedbackAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context mcontext;

        public FeedbackAdapter(Context context) {
            mcontext = context;
            mInflater = LayoutInflater.from(mcontext);
        }

        @Override
        public int getCount() {
            return feedbackList.size();
        }

        @Override
        public Object getItem(int position) {

            return feedbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_feedbacklist, null);
            }
            TextView tv_title = (TextView) convertView.findViewById(R.id.txv_feedback_title);
            String title = feedbackList.get(position).getContent();
            // Cuts the title to its first 10 characters; 15 characters of content show only the
            // first 10. getContent must be non-null here, since length() is called on it.
            if (title.length() > 10) {
                title = title.substring(0, 10);
            }
            tv_title.setText(title);
            TextView tv_state = (TextView) convertView.findViewById(R.id.txv_feedback_state);
            int state = feedbackList.get(position).getStatus();
            String states;
            switch (state) {
                case 1:
                    states = "状态：已回复";
                    break;
                default:
                    states = "状态：未回复";
            }
            tv_state.setText(states);
            TextView tv_time = (TextView) convertView.findViewById(R.id.iv_feedback_time);
            tv_time.setText(DateUtil.Date2String(new Date(feedbackList.get(position)
                    .getSubTime()), "yyyy-MM-dd"));
            return convertView;
        }

    }

    /**
     * Runs the count and first-page load off the main thread and returns a code: -1 for failure, 0
     * for no records, 1 for more available, 2 for all loaded. onPostExecute passes a non-negative
     * code to changeProgress(int) and sets or refreshes the adapter.
     */
    class LoadDataFeedback extends AsyncTask {

        public LoadDataFeedback() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Integer integer;
            try {
                totalCounts = feedbackImp.getCount();
                if (totalCounts <= 0) {

                    integer = 0;
                } else {
                    feedbackList.addAll(feedbackImp.getFeedbacks(page, feedbackList.size()));
                    currentCounts = feedbackList.size();
                    if (currentCounts == totalCounts) {
                        integer = 2;
                    } else {
                        integer = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                integer = -1;
            }
            return integer;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The result is the boxed Integer from doInBackground, read back through its string
            // form.
            Integer r = Integer.valueOf(o.toString());
            if (r >= 0) {
                changeProgress(r);
                if (feedbackAdapter == null) {
                    feedbackAdapter = new FeedbackAdapter(Activity_Feedback_show.this);
                    listview_feedback.setAdapter(feedbackAdapter);
                } else {
                    feedbackAdapter.notifyDataSetChanged();
                }
            } else {
                showToastCancelable(getResources().getString(R.string.exception_task_query));
            }
        }
    }

    /**
     * Receives the outcome of the HttpFetchFeedback started from the refresh menu item, and every
     * callback first dismisses the spinner.
     */
    public class FeedbackfetchListener extends PoiListener {


        public FeedbackfetchListener(Context context) {
            super(context);
        }

        @Override
        public void DealResult(Object result) {
            dismissSpinnerDialog();

            try {
                // The result must be an Inds_Feedback_fetch_back. Codes 1 and 2 both store the
                // replies and save the timestamp, 104 and 105 get their own messages, and any
                // other code is shown as is.
                switch (((Inds_Feedback_fetch_back) result).getResponseCode()) {
                    case 1: {
                        if (feedbackImp != null) {
                            feedbackImp.insertOrUpdateReplies(((Inds_Feedback_fetch_back) result).getReplied());
                            upDateTimestamp();
                        }
                        showToastCancelable("更新成功");
                        break;
                    }
                    case 2: {
                        if (feedbackImp != null) {
                            feedbackImp.insertOrUpdateReplies(((Inds_Feedback_fetch_back) result).getReplied());
                            upDateTimestamp();
                        }

                        showToastCancelable("更新成功");
                        break;
                    }
                    case 104: {
                        showToastCancelable("请求数据异常,请更新后重试");
                        break;
                    }
                    case 105: {
                        showToastCancelable("服务器响应异常,请更新后重试");
                        break;
                    }
                    default:
                        showToastCancelable("error:" + ((Inds_Feedback_fetch_back) result).getResponseCode());
                }
            } catch (SqliteException e) {
                // A SqliteException from storing replies skips upDateTimestamp, because that call
                // comes after the insert.
                showToastCancelable("更新失败，请稍后重试");
            }
            // Runs whatever the outcome, reloading the first page so any stored replies appear.
            initData();
        }

        @Override
        public void ResponseTimeOut() {
            dismissSpinnerDialog();
            // Uses the application-wide toast instead of the activity's cancelable one, so onPause
            // does not hide it.
            getDefaultApplication().showToast("更新请求超时,请您选择较好的网络信号环境或检查网络配置");
        }

        @Override
        public void OtherException(String message) {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("更新异常，错误码：" + message + " 请稍后重试");
        }
    }
}
