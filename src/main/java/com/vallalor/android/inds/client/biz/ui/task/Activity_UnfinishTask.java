/*
 * Shows the user's unfinished tasks in two modes: a paged list and a swipeable detail view. A
 * background load reads the tasks from TaskInterface into the shared PageView pgv_tasks, whose
 * page size is worked out from the screen height. The list adapter shows only the footer's current
 * page. Detail mode recycles three views in a ViewFlipper so that they hold the previous, current
 * and next task around currentShowDetailIndex. The refresh button starts a download whose success
 * sends the "BroadCase_UpadateTask" broadcast, and this activity's receiver answers it by
 * reloading. The footer must exist before LoadDataTask builds the adapter, and pgv_tasks must be
 * loaded before any handler reads it.
 */
package com.vallalor.android.inds.client.biz.ui.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.TaskInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireDataThread;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_UnfinishDetail;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.PageView;
import com.vallalor.android.inds.client.common.sort.HeapSort;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 待办任务列表界面
 */
public class Activity_UnfinishTask extends BaseSimpleActivity {
    public Activity_UnfinishTask() {
        super();
    }

    /**
     * 布局
     */
    LinearLayout listview_header_unfinishedTasks, listview_footer_unfinishedTasks;
    ImageView img_showList, img_showDetail, img_refresh;
    ViewFlipper vfr_taskDetail;
    /**
     * Stays null until the first LoadDataTask's doInBackground creates it; the click, menu and
     * adapter code all read it without checking for null.
     */
    PageView<Inds_Task> pgv_tasks;
    TaskListFooter view_footer;
    UnFinishedTaskAdapter adapter_tasklist;
    LayoutInflater inflater;
    /**
     * Holds VIEWMODE_LIST or VIEWMODE_DETAIL; TaskDetailViewHolder.onTouchEvent passes swipes to
     * the detector only in detail mode.
     */
    int currentMode;
    ListView listview_unfinishedTasks;
    /**
     * Three detail views that initViewFlipper creates once and the flipper reuses in a ring; null
     * until detail views are first set up.
     */
    TaskDetailViewHolder[] taskDetails;
    GestureDetector detector;

    /**
     * 中间层
     */
    TaskInterface taskImp;

    /**
     * 界面状态变量
     */
    private final int VIEWMODE_LIST = 1; // 列表简略显示 位1
    private final int VIEWMODE_DETAIL = 2; // 详情显示 位2

    /**
     * 每页显示的任务数量
     */
    int pageNum;

    /**
     * 当前正在查看的详情索引
     */
    int currentShowDetailIndex = 0;

    /** 初始化Handler */
    Handler mHandler = new Handler();

    /**
     * 显示列表按钮事件监听器
     */
    private View.OnClickListener onShowListClickListener = new View.OnClickListener() {
        // Runs only when leaving detail mode: it re-sorts the results, swaps the tab icons and
        // shows the list instead of the flipper.
        @Override
        public void onClick(View v) {
            if(currentMode != VIEWMODE_LIST) {
                // 如果当前界面状态为 详细模式 ， 则显示列表 并刷新列表
                RecordOperation.addRecord(Activity_UnfinishTask.this, "task_listview");
                pageViewSort();
                currentMode = VIEWMODE_LIST;
                img_showList.setImageResource(R.drawable.list2);
                img_showDetail.setImageResource(R.drawable.browse1);
                listview_unfinishedTasks.setVisibility(View.VISIBLE);
                listview_unfinishedTasks.setDivider(getResources().getDrawable(R.drawable.div_tab));
                vfr_taskDetail.setVisibility(View.GONE);
                
                
                // Moves the footer to the page that pgv_tasks reports for currentShowDetailIndex,
                // so the list opens on the page of the task last seen in detail.
                view_footer.setCurrentPage(pgv_tasks.getPageNumByIndex(currentShowDetailIndex));
                
                adapter_tasklist.notifyDataSetChanged();
            }
        }
    };

    /**
     * 显示详情按钮事件监听器
     */
    private View.OnClickListener onShowDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果当前界面状态为 列表模式 ， 则显示详情
            RecordOperation.addRecord(Activity_UnfinishTask.this, "task_detailview");
            // The usage record is added before this check, so it is logged even when detail mode
            // is already showing.
            if(currentMode != VIEWMODE_DETAIL) {
            	currentMode = VIEWMODE_DETAIL;
                img_showList.setImageResource(R.drawable.list1);
                img_showDetail.setImageResource(R.drawable.browse2);
                listview_unfinishedTasks.setVisibility(View.GONE);
                vfr_taskDetail.setVisibility(View.VISIBLE);
                // 获取当前页面位置
                initViewFlipper(pgv_tasks.getOffset(view_footer.getCurrentPage()));
            }
        }
    };

    /**
     * Receives the outcome of RequireDataThread. PrevRequest opens the spinner, and every other
     * callback except OnFindStopService closes it and shows a toast.
     */
    private DataDownLoadListener tasksDataDownLoadListener = new DataDownLoadListener() {

        @Override
        public void TimeOut() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("更新业务数据超时,请您选择较好的网络信号环境或检查网络配置");
        }

        @Override
        public void Success(DataDownLoadSuccessFlag flag) {
            getDefaultApplication().showToast("更新数据成功");
            // The task broadcast reaches this activity's receiver, which is registered on the same
            // action in onCreate and starts LoadDataTask again, so the list reloads without a
            // direct refresh here.
            if(flag.isUpdatedTask()) {
                // 发送待办任务广播
                Intent updateTaskIntent = new Intent(
                        "BroadCase_UpadateTask");
                updateTaskIntent.putExtra(
                        "Intent_Broadcast_showNotification", false); // 无需显示对话框和通知栏
                getDefaultApplication().sendBroadcast(updateTaskIntent);
                // 无需刷新界面，会自动重载
            }
            // Sent for other screens; nothing in this activity listens for the notice action.
            if(flag.isUpdatedNotice()) {
                // 发送公告广播
                Intent updateNoticeIntent = new Intent(
                        "BroadCase_UpadateNotice");
                updateNoticeIntent.putExtra(
                        "Intent_Broadcast_showNotification", false); // 无需显示对话框和通知栏
                getDefaultApplication().sendBroadcast(updateNoticeIntent);
            }

            dismissSpinnerDialog();
        }

        @Override
        public void SaveToDatabaseFailed() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("更新数据失败,数据库异常");
        }

        @Override
        public void RunningInOtherThread(int running_type) {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("后台正在进行更新");
        }

        @Override
        public void ProtocalFailed() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("更新数据失败");
        }

        @Override
        public void PrevRequest() {
            showSpinnerDialog("请求数据更新中...");
        }

        @Override
        public void OnFindStopService() {

        }

        @Override
        public void IllegalUser() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("更新数据失败，非法用户");
        }

        @Override
        public void Failed() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("更新数据失败");
        }
    };

    private View.OnClickListener onRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts a front-type download with the global HTTP timeout; its results come back
            // only through tasksDataDownLoadListener.
            new RequireDataThread(Activity_UnfinishTask.this, G.INSTANCE_HTTP_TIMEOUT,
                    RequireDataThread.type_front, tasksDataDownLoadListener).start();
        }
    };

    /**
     * 列表项点击监听器
     */
    private AdapterView.OnItemClickListener onListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's getItemId returns the page offset plus the row position, so id indexes
            // the full result. For example, with a page offset of 10 the third row (position 2)
            // has id 12.
            int index = (int) id; // ID为任务在全部结果中的索引
             Inds_Task task = pgv_tasks.getInstanceByIndex(index);
            Intent intent = new Intent(Activity_UnfinishTask.this,
                    Activity_TaskDetails.class);
            intent.putExtra("Intent_Task_Id", task.getID());
            intent.putExtra("Intent_Activity_Enterpoint", G.ENTERPOINT_TASK_UNFINISH);
            // Brings an existing task details activity to the front instead of stacking another
            // one where possible.
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    };

    /**
     * Item ids for the context menu; onContextItemSelected switches on these values.
     */
    private final int Context_Menu_SetImportant = 0;
    private final int Context_Menu_CancelImportant = 1;
    private final int Context_Menu_Work = 2;

    private View.OnCreateContextMenuListener createContextListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Uses the same full-result index scheme as the item click listener.
            int index = (int)info.id;

            Inds_Task task = pgv_tasks.getInstanceByIndex(index);
            // Only one of "set important" and "cancel important" is offered, chosen by whether
            // ISIMPORTANT equals 1.
            if(task.getISIMPORTANT() == 1) {
                menu.add(Menu.NONE, Context_Menu_CancelImportant, 0, "取消标记");
            } else {
                menu.add(Menu.NONE, Context_Menu_SetImportant, 1, "标记为重要");
            }

            menu.add(Menu.NONE, Context_Menu_Work, 2, "办理任务");
            menu.setHeaderTitle("菜单");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfinish_task);
        // The adapter's row views inflate through this inflater, so it must be set before any row
        // is built.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listview_unfinishedTasks = (ListView) findViewById(R.id.listview_unfinishtasks);
        listview_unfinishedTasks.setOnCreateContextMenuListener(createContextListener);
        // 计算每页可显示的任务数
        int clientHeight = AndroidUtils.GetHeightOfClient(this);
        // Adds up the fixed bars above and below the list: title bar, list footer, tab widget and
        // menu bar.
        int offset = getResources().getDimensionPixelSize(R.dimen.titlebar_height)
                + getResources().getDimensionPixelSize(R.dimen.tasklist_footer_height)
                + getResources().getDimensionPixelSize(R.dimen.tasktab_widget_height)
                + getResources().getDimensionPixelSize(R.dimen.tasklist_menubar_height);
        // Integer division rounds down to whole rows, and each row counts 6 px beyond the item
        // height. For example, an 800 px client with 200 px of bars and 54 px items gives 600 / 60
        // = 10 tasks per page.
        pageNum = (clientHeight - offset)
                / (getResources().getDimensionPixelSize(R.dimen.tasklist_item_height) + 6);

        /***************** 加载所有布局 ******************/
        img_showList = (ImageView) findViewById(R.id.img_showlist);
        img_showDetail = (ImageView) findViewById(R.id.img_showdetail);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        vfr_taskDetail = (ViewFlipper) findViewById(R.id.vfr_taskDetail);
        view_footer = new TaskListFooter(this);
        // The footer is not selectable and carries no data. It is added here, before LoadDataTask
        // calls setAdapter, which older Android versions require for footer views.
        listview_unfinishedTasks.addFooterView(view_footer.getView(), null, false);
        listview_unfinishedTasks.setOnItemClickListener(onListClickListener);
        /***************** 设置中间层 ******************/
        taskImp = new TaskImp(this);
        /***************** 添加事件监听器 ******************/
        img_showList.setOnClickListener(onShowListClickListener);
        img_showDetail.setOnClickListener(onShowDetailClickListener);
        img_refresh.setOnClickListener(onRefreshClickListener);
        /***************** 默认为列表显示 ******************/
        currentMode = VIEWMODE_LIST;
        // Used only by TaskDetailViewHolder.onTouchEvent while in detail mode.
        detector = new GestureDetector(new gestureListener());
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(receiver, new IntentFilter(
                "BroadCase_UpadateTask"));
    }

    /**
     * 开始获取数据时
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 清除通知栏通知
        getDefaultApplication().removeNotification(R.string.notification_task);
        // Reloads each time the activity becomes visible, for example when returning from task
        // details.
        new LoadDataTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskImp.close();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = (int) info.id;

         // The menu info id is the full-result index set by the adapter's getItemId.
         Inds_Task task = pgv_tasks.getInstanceByIndex(index);

        switch(item.getItemId()) {
        case Context_Menu_SetImportant: {
            // Writes the important flag (1) in the background, then re-sorts and redraws.
            new SetImportantTaskForList(task, 1).execute();
            break;
        }
        case Context_Menu_CancelImportant: {
            new SetImportantTaskForList(task, 0).execute();
            break;
        }
        case Context_Menu_Work: {
            Intent intent = new Intent(Activity_UnfinishTask.this,
                    Activity_TaskDetails.class);
            intent.putExtra("Intent_Task_Id", task.getID());
            intent.putExtra("Intent_Activity_Enterpoint", G.ENTERPOINT_TASK_UNFINISH);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            break;
        }
        default:
            break;
        }
        // Returns the superclass result, even for items handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Sorts pgv_tasks' full result list with HeapSort; callers follow with notifyDataSetChanged so
     * the pages are read again.
     */
    private void pageViewSort() {
        HeapSort.sort(pgv_tasks.getResult());
    }

    /**
     * 样式继承Adapter
     */
    class UnFinishedTaskAdapter extends BaseAdapter {

        /**
         * Reads pgv_tasks and view_footer when constructed, so the adapter can only be created
         * after both exist, as LoadDataTask does.
         */
        List<Inds_Task> list_tasks = pgv_tasks.getCertainPageRecords(view_footer.getCurrentPage());

        public UnFinishedTaskAdapter() {
            super();
        }

        @Override
        public void notifyDataSetChanged() {
            // Reloads the current page. If it came back empty while past page 1, the loop steps
            // back one page at a time, so a list shrunk from four pages to three while page 4 was
            // showing ends on page 3.
            list_tasks = pgv_tasks.getCertainPageRecords(view_footer.getCurrentPage());
            while(view_footer.getCurrentPage() > 1 && list_tasks.size() == 0) {
                view_footer.setCurrentPage(view_footer.getCurrentPage() - 1);
                list_tasks = pgv_tasks.getCertainPageRecords(view_footer.getCurrentPage());
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list_tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return list_tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Turns a row position into its index in the full result, which the click and menu
            // handlers depend on.
            return pgv_tasks.getOffset(view_footer.getCurrentPage()) + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnFinishedTaskViewHolder viewHolder;
            // Recycled views are always UnFinishedTaskViewHolder because this is the only view
            // type getView returns; the footer is kept apart by ListView's own wrapper.
            if(convertView == null) {
                viewHolder = new UnFinishedTaskViewHolder(Activity_UnfinishTask.this);
            } else {
                viewHolder = (UnFinishedTaskViewHolder) convertView;
            }
            Inds_Task task = list_tasks.get(position);

            // Displayed numbers are one-based: offset 10 at position 0 shows "11".
            viewHolder.setDetails(String.valueOf(pgv_tasks.getOffset(view_footer.getCurrentPage())
                    + position + 1), task.getNAME(), task.getCREATE_TIME(), task.getHASREAD(),
                    task.getISIMPORTANT(), task.getDEADLINE());
            return viewHolder;
        }
    }

    /**
     * 待办任务Adapter使用的ViewHolder
     */
    class UnFinishedTaskViewHolder extends LinearLayout {
        ImageView img_index;
        TextView txv_taskIndex;
        TextView txv_name;
        TextView txv_createDate;
        ImageView img_isImportent;
        ImageView img_status;
        RelativeLayout adp_tasklist;
        String index;
        String name;
        String createDate;
        int hasRead;
        int isImportent;
        String deadLine;

        /**
         * Stores the row values, then redraws them at once through normol.
         */
        public void setDetails(String index, String name, String createDate, int hasRead,
                int isImportent, String deadLine) {
            this.index = index;
            this.name = name;
            this.createDate = createDate;
            this.hasRead = hasRead;
            this.isImportent = isImportent;
            this.deadLine = deadLine;
            normol();
        }

        public void normol() {

            txv_taskIndex.setText(index);
            txv_name.setText(name);
            txv_createDate.setText(createDate);
            // Read tasks (hasRead 1) get the in-progress icon and normal text colour; any other
            // value shows the not-started icon and unread colour.
            if(hasRead == 1) {
                img_index.setImageResource(R.drawable.icon_task_doing);
                txv_name.setTextColor(getResources().getColorStateList(R.color.color_text_task_normol));
                txv_createDate.setTextColor(getResources().getColorStateList(R.color.color_text_task_normol));
            } else {
                img_index.setImageResource(R.drawable.icon_task_unbegin);
                txv_name.setTextColor(getResources().getColorStateList(R.color.color_text_task_unread));
                txv_createDate.setTextColor(getResources().getColorStateList(R.color.color_text_task_unread));
            }

            if(isImportent == 1) {
                img_isImportent.setImageResource(R.drawable.icon_task_flag_important);
            } else {
                img_isImportent.setImageResource(R.drawable.icon_task_flag_unimportant);
            }

            // The deadline string is parsed by DateUtil before it is compared with the current
            // time.
            Date date = DateUtil.String2Date(deadLine);
            Date nowDate = new Date();
            // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in an int.
            long during = 3 * 24 * 60 * 60 * 1000; // 3 days
            // A deadline at or before now gets the overtime icon, one within the next three days
            // gets the in-time icon, and later deadlines clear the icon. For example, a deadline
            // two days away shows in-time. Both hasRead branches set the same icon.
            if(date.getTime() <= nowDate.getTime()) {
                if(hasRead == 1) {
                    img_status.setImageResource(R.drawable.icon_task_status_overtime);
                } else {

                    img_status.setImageResource(R.drawable.icon_task_status_overtime);
                }
            } else if(date.getTime() <= nowDate.getTime() + during) {
                if(hasRead == 1) {
                    img_status.setImageResource(R.drawable.icon_task_status_intime);
                } else {
                    img_status.setImageResource(R.drawable.icon_task_status_intime);
                }
            } else {
                img_status.setImageBitmap(null); // 不显示
            }
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
        }

        public UnFinishedTaskViewHolder(Context context) {
            // 添加组件
            super(context);
            // Inflates the row layout into this LinearLayout itself, so the holder is the row view
            // that getView returns.
            inflater.inflate(R.layout.adapter_tasklist, this);
            adp_tasklist = (RelativeLayout) findViewById(R.id.adp_tasklist);
            img_index = (ImageView) findViewById(R.id.img_index);
            txv_taskIndex = (TextView) findViewById(R.id.txv_index);
            txv_name = (TextView) findViewById(R.id.txv_name);
            txv_createDate = (TextView) findViewById(R.id.txv_createdate);
            img_isImportent = (ImageView) findViewById(R.id.img_important);
            img_status = (ImageView) findViewById(R.id.img_status);

        }
    }

    class TaskListClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index = (int) id;
            Inds_Task task = pgv_tasks.getResult().get(index);
        }
    }

    /**
     * 列表Footer
     * 
     */
    public class TaskListFooter {
        LinearLayout view;
        ImageView btn_prev;
        ImageView btn_next;
        TextView txv_pageinfo;
        /**
         * Stays 0 until LoadDataTask first calls setCurrentPage(1).
         */
        int currentPage;

        public TaskListFooter(Context context) {
            view = (LinearLayout) View.inflate(context, R.layout.layout_button_footer, null);

            btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
            btn_next = (ImageView) view.findViewById(R.id.btn_next);
            txv_pageinfo = (TextView) view.findViewById(R.id.txv_pageinfo);
            btn_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back is ignored on page 1.
                    if(currentPage > 1) {
                        currentPage--;
                        setCurrentPage(currentPage);
                        adapter_tasklist.notifyDataSetChanged();
                    }
                }
            });
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves forward while below the page count, but the label and adapter are
                    // refreshed on every tap.
                    if(currentPage < pgv_tasks.getPageNum()) {
                        currentPage++;
                    }
                    setCurrentPage(currentPage);
                    adapter_tasklist.notifyDataSetChanged();
                }
            });
        }

        public LinearLayout getView() {
            return view;
        }

        /**
         * A disabled button is made unclickable and shows its pressed image as a greyed state.
         */
        private void setEnable(boolean enable_prev, boolean enable_next) {
            if(enable_prev) {
                btn_prev.setClickable(true);
                btn_prev.setImageResource(R.drawable.btn_prevpage);
            } else {
                btn_prev.setClickable(false);
                btn_prev.setImageResource(R.drawable.btn_prevpage_pressed);
            }

            if(enable_next) {
                btn_next.setClickable(true);
                btn_next.setImageResource(R.drawable.btn_nextpage);
            } else {
                btn_next.setClickable(false);
                btn_next.setImageResource(R.drawable.btn_nextpage_pressed);
            }
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
            // Label reads "page n - of m pages", with m taken from pgv_tasks each time.
            txv_pageinfo.setText("第" + currentPage + "页" + " - " + "共"
                    + pgv_tasks.getPageNum() + "页");
            boolean enable_prev = true, enable_next = true;
            // With a single page both checks hold, so both buttons are disabled.
            if(currentPage == 1) {
                enable_prev = false;
            }
            if(currentPage == pgv_tasks.getPageNum()) {
                enable_next = false;
            }
            setEnable(enable_prev, enable_next);
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns an Integer flag that onPostExecute reads back through
     * toString.
     */
    @SuppressWarnings("unchecked")
    class LoadDataTask extends AsyncTask {

        public LoadDataTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // 1 means the tasks were loaded; 0 means a SqliteException was caught.
            Integer flag = 1;
            try {
                // The PageView is created once with pageNum and then reused; each run only
                // replaces its result.
                if(pgv_tasks == null) {
                    pgv_tasks = new PageView<Inds_Task>(pageNum);
                }
                pgv_tasks.setResult(taskImp.getUnFinishedTask());
            } catch(SqliteException e) {
                e.printStackTrace();
                flag = 0;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Turns the returned Integer back through its string form.
            Integer r = Integer.valueOf(result.toString());
            if(r == 1) {
                boolean hideFoot = false;
                // The footer is hidden when every record fits on one page, for example 8 records
                // with pageNum 10.
                if(pgv_tasks.getRecNum() <= pageNum) {
                    hideFoot = true;
                }
                // The first load creates the adapter on page 1. Later loads keep the current page
                // but cap it at the new page count, so page 4 of a list now 3 pages long becomes
                // page 3.
                if(adapter_tasklist == null) {
                    view_footer.setCurrentPage(1);
                    adapter_tasklist = new UnFinishedTaskAdapter();
                    listview_unfinishedTasks.setAdapter(adapter_tasklist);
                    if(hideFoot) {
                        view_footer.getView().setVisibility(View.GONE);
                    } else {
                        view_footer.getView().setVisibility(View.VISIBLE);
                    }
                } else {
                    view_footer.setCurrentPage(Math.min(view_footer.getCurrentPage(), pgv_tasks.getPageNum()));
                    if(hideFoot) {
                        view_footer.getView().setVisibility(View.GONE);
                    } else {
                        view_footer.getView().setVisibility(View.VISIBLE);
                    }
                }
                adapter_tasklist.notifyDataSetChanged();

                // Reloads the detail views around the last viewed index; initViewFlipper caps it
                // at the last record if the list shrank.
                initViewFlipper(currentShowDetailIndex);
                dismissSpinnerDialog();
            } else {
                getDefaultApplication().showToast(
                        getResources().getString(R.string.exception_task_query));
                dismissSpinnerDialog();
            }
        }
    }

    /**
     * Sets or clears a task's important flag off the UI thread, then re-sorts and redraws the
     * list.
     */
    class SetImportantTaskForList extends AsyncTask<Object, Integer, Integer> {

        Inds_Task task;
        int isImportant;

        public SetImportantTaskForList(Inds_Task task, int isImportant) {
            super();
            this.task = task;
            this.isImportant = isImportant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSpinnerDialog("修改任务信息中...");
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Integer flag = 1;
            try {
                // The in-memory task changes only if the database call returned without throwing.
                taskImp.ChangeImportantByTaskId(task.getID(), isImportant);
                task.setISIMPORTANT(isImportant);
            } catch(Exception e) {
                e.printStackTrace();
                flag = 0;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result == 1) {
                // Re-sorts the full result after the flag change, logs each task's creation time
                // and redraws the current page.
                pageViewSort();
                for(int i = 0; i < pgv_tasks.getResult().size(); i++) {
                    Log.e("sorted task", pgv_tasks.getResult().get(i).getCREATE_TIME());
                }
                adapter_tasklist.notifyDataSetChanged();
            } else {
                getDefaultApplication().showToast("标记任务失败");
            }
            // Closes the spinner opened in onPreExecute whether or not the change succeeded.
            dismissSpinnerDialog();
        }
    }

    /**
     * 未办结任务明细ViewHolder
     */
    class TaskDetailViewHolder extends Layout_UnfinishDetail {

        /**
         * Set only on the displayed holder by initViewFlipper and afterViewFlipperChange; onFling
         * reads them to stop at either end.
         */
        boolean islast = false, isfirst = false;

        /**
         * @param context
         */
        public TaskDetailViewHolder(Context context) {
            super(context);
        }

        /**
         * -1 marks an empty slot, such as the neighbour before the first task.
         */
        int index = -1;

        /**
         * -1 makes the view INVISIBLE, so it keeps its space; any other value loads that task from
         * the full result into the layout.
         */
        public void setIndex(int id) {
            index = id;
            if(id == -1) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
                loadData(Activity_UnfinishTask.this.pgv_tasks.getInstanceByIndex(index));
            }

        }

        public int getIndex() {
            return index;
        }

        /**
         * Outside detail mode the event is refused; otherwise the shared GestureDetector decides.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(currentMode != VIEWMODE_DETAIL) {
                return false;
            } else {
                return detector.onTouchEvent(event);
            }
        }
    }

    /**
     * 手势监听器
     */
    class gestureListener implements android.view.GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the detector's onTouchEvent report the gesture as
            // handled, so the view keeps getting the move and up events that a fling needs.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 手指移动的距离大于50像素 向左滑动 转屏
            if(e1.getX() - e2.getX() > 50) {
                vfr_taskDetail.setInAnimation(AnimationUtils.loadAnimation(
                        Activity_UnfinishTask.this, R.anim.push_left_in));
                vfr_taskDetail.setOutAnimation(AnimationUtils.loadAnimation(
                        Activity_UnfinishTask.this, R.anim.push_left_out));
                int current = vfr_taskDetail.getDisplayedChild();
                if(!taskDetails[current].islast) {
                    Log.e("show next", String.valueOf(taskDetails[vfr_taskDetail
                            .getDisplayedChild()].GetName()));
                    currentShowDetailIndex++;
                    afterViewFlipperChange(1);
                    vfr_taskDetail.showNext();// 后一屏
                    return true;
                } else {
                    getDefaultApplication().showToast("最后一条");
                }
            } else if(e1.getX() - e2.getX() < -50) { // 向右滑动 转屏
                vfr_taskDetail.setInAnimation(AnimationUtils.loadAnimation(
                        Activity_UnfinishTask.this, R.anim.push_right_in));
                vfr_taskDetail.setOutAnimation(AnimationUtils.loadAnimation(
                        Activity_UnfinishTask.this, R.anim.push_right_out));
                int current = vfr_taskDetail.getDisplayedChild();
                if(!taskDetails[current].isfirst) {
                    Log.e("show prev",
                            String.valueOf(vfr_taskDetail.getDisplayedChild()));

                    currentShowDetailIndex--;
                    afterViewFlipperChange(-1);
                    vfr_taskDetail.showPrevious();
                    return true;
                } else {
                    getDefaultApplication().showToast("第一条");
                }
            }
            // Also reached for moves of 50 px or less, and at either end after the toast.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    /**
     * Works out which child the flipper will show after moving by offset, wrapping within 0..2:
     * from child 2 with +1 it is 3, which becomes 0; from child 0 with -1 it is 2, which becomes
     * 0's left neighbour. That child already holds the right task, since it was filled as a
     * neighbour earlier, so only its end flags and its two neighbours are set here.
     */
    public void afterViewFlipperChange(int offset) {
        int vfr_index = vfr_taskDetail.getDisplayedChild() + offset;
        if(vfr_index == -1) {
            vfr_index = 2;
        } else if(vfr_index == 3) {
            vfr_index = 0;
        }
        TaskDetailViewHolder current = taskDetails[vfr_index];
        Log.e("index", current.GetName() + "");
        TaskDetailViewHolder prev = vfr_index == 0 ? taskDetails[2] : taskDetails[vfr_index - 1];
        TaskDetailViewHolder next = vfr_index == 2 ? taskDetails[0] : taskDetails[vfr_index + 1];
        Log.e("set next", (vfr_index == 2 ? 0 : vfr_index + 1) + "");
        Log.e("set prev", (vfr_index == 0 ? 2 : vfr_index - 1) + "");
        /**
         * current
         */
        if(currentShowDetailIndex == 0) {
            current.isfirst = true;
        } else {
            current.isfirst = false;
        }
        // islast holds only at the last record index, recNum - 1.
        if(currentShowDetailIndex == pgv_tasks.getRecNum() - 1) {
            current.islast = true;
        } else {
            current.islast = false;
        }
        // Past either end the neighbour gets -1 and is hidden.
        if(currentShowDetailIndex + 1 < pgv_tasks.getRecNum()) {
            Log.e("set next", "index:" + (currentShowDetailIndex + 1));
            next.setIndex(currentShowDetailIndex + 1);
        } else {
            next.setIndex(-1);
        }
        if(currentShowDetailIndex - 1 >= 0) {
            Log.e("set prev", "index:" + (currentShowDetailIndex - 1));
            prev.setIndex(currentShowDetailIndex - 1);
        } else {
            prev.setIndex(-1);
        }
    }

    /**
     * Rebuilds all three detail views around displayIndex. An index past the end is capped, so 12
     * with 10 records becomes 9. With no records recNum - 1 is -1, and every view is hidden.
     */
    private void initViewFlipper(int displayIndex) {
        if(displayIndex >= pgv_tasks.getRecNum() - 1) {
            displayIndex = pgv_tasks.getRecNum() - 1;
        }
        currentShowDetailIndex = displayIndex;

        // The three holders are created and added at flipper positions 0, 1 and 2 only once; later
        // calls reuse them.
        if(taskDetails == null) {
            taskDetails = new TaskDetailViewHolder[3];
            taskDetails[0] = new TaskDetailViewHolder(this);
            taskDetails[1] = new TaskDetailViewHolder(this);
            taskDetails[2] = new TaskDetailViewHolder(this);
            vfr_taskDetail.addView(taskDetails[0], 0);
            vfr_taskDetail.addView(taskDetails[1], 1);
            vfr_taskDetail.addView(taskDetails[2], 2);

        }
        // -1 回绕到最后一个子视图
        vfr_taskDetail.setDisplayedChild(-1);
        // Always 2 after the wrap, so the current task sits in child 2, the previous one in child
        // 1 and the next one in child 0.
        int vfr_index = vfr_taskDetail.getDisplayedChild();
        TaskDetailViewHolder current = taskDetails[vfr_index];

        TaskDetailViewHolder prev = vfr_index == 0 ? taskDetails[2] : taskDetails[vfr_index - 1];
        TaskDetailViewHolder next = vfr_index == 2 ? taskDetails[0] : taskDetails[vfr_index + 1];
        // Empty list: all three slots are hidden and both end flags are set, so every swipe stops
        // at once.
        if(displayIndex < 0) {
            current.isfirst = true;
            current.islast = true;
            current.setIndex(-1);
            prev.setIndex(-1);
            next.setIndex(-1);
        } else {

            current.setIndex(displayIndex);

            /**
             * current
             */
            if(displayIndex == 0) {
                current.isfirst = true;
            } else {
                current.isfirst = false;
            }
            if(displayIndex == pgv_tasks.getRecNum() - 1) {
                current.islast = true;
            } else {
                current.islast = false;
            }
            if(displayIndex + 1 < pgv_tasks.getRecNum()) {
                next.setIndex(displayIndex + 1);
            } else {
                next.setIndex(-1);
            }
            if(displayIndex - 1 >= 0) {
                prev.setIndex(displayIndex - 1);
            } else {
                prev.setIndex(-1);
            }
        }
    }

    /**
     * Reloads the tasks on each "BroadCase_UpadateTask" broadcast, including the one sent after a
     * successful refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadDataTask().execute();
        }
    };
}
