/*
 * Shows one unfinished task as a list row, with its name, dates, description and star state, and
 * three actions. The host binds a task with loadData, which fills the views and sets
 * hasDataSource. The listeners read the task field when clicked, so they act on whichever task was
 * bound last, and a row can be rebound. The remark dialog writes through TaskImp before updating
 * the in-memory task. The star button saves the toggle first and changes the icon and flag only if
 * the save succeeds. The details button opens the task detail screen.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.TaskInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.biz.ui.task.Activity_TaskDetails;
import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;

/**
 * @Description: 未完成任务列表页的ListViewItem布局
 */
public class Layout_UnfinishDetail extends LinearLayout {
    private RelativeLayout mainView;

    //任务名称
    private TextView TextView_TaskName;
    //任务发布时间
    private TextView TextView_AddTime;
    //任务截止时间
    private TextView TextView_EndTime;
    //任务描述
    private TextView TaskDescrib;

    //标星按钮
    private ImageView Button_Remark;
    //添加备注按钮
    private ImageView Button_Comment;
    //查看详情按钮
    private ImageView Button_Details;

    private Activity mContext;

    private Inds_Task task;

    private TaskInterface taskImp;

    private boolean hasDataSource;

    /**
     * 添加备注按钮的单击监听器
     */
    private OnClickListener btnCommentListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            // Inflating through the Activity lets the dialog view use the activity's theme.
            View dialogView = mContext.getLayoutInflater().inflate(R.layout.dialog_taskremark, null);
            final EditTextLengthed EditText_Comment = (EditTextLengthed) dialogView.findViewById(R.id.edt_comment);
            // Pre-fills the dialog with the task's current remark so the user edits it rather than
            // retyping it.
            EditText_Comment.setText(task.getREMARK());
            dialog.setTitle("添加备注");
            dialog.setView(dialogView);

            //设置按钮的监听器
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    //保存数据到数据库
                    try {
                        // The database is written first, and the in-memory remark is updated only
                        // if the write does not throw, so after a failure the dialog reopens with
                        // the old remark.
                        taskImp.SaveRemarkByTaskId(task.getID(), EditText_Comment.getText().toString());
                        task.setREMARK(EditText_Comment.getText().toString());
                    } catch (SqliteException e) {
                        e.printStackTrace();
                        ((CTSIApplication) mContext.getApplicationContext()).showToast("保存备注失败，数据库异常");
                    }
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closes the dialog without saving anything.
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    };

    private OnClickListener btnDetailListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(mContext, Activity_TaskDetails.class);
            in.putExtra("Intent_Task_Id", task.getID());
            in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // Tells the detail screen that it was opened from the unfinished-task list.
            in.putExtra("Intent_Activity_Enterpoint", G.ENTERPOINT_TASK_UNFINISH);
            mContext.startActivity(in);
        }
    };
    
    public Layout_UnfinishDetail(Context context) {
        super(context);
        // The cast requires an Activity and throws ClassCastException otherwise; the Activity is
        // needed for getLayoutInflater and startActivity.
        mContext = (Activity) context;
        taskImp = new TaskImp(context);
        //加载整个行布局
        mainView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_unfinished_taskdetail, null);

        // 初始化控件
        TextView_TaskName = (TextView) mainView.findViewById(R.id.TextView_TaskName);
        TextView_AddTime = (TextView) mainView.findViewById(R.id.TextView_AddTime);
        TextView_EndTime = (TextView) mainView.findViewById(R.id.TextView_EndTime);

        TaskDescrib = (TextView) mainView.findViewById(R.id.TextView_TaskDescib);
        // Lets a long description scroll inside its own box instead of being cut off.
        TaskDescrib.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button_Remark = (ImageView) mainView.findViewById(R.id.Button_Remark);
        Button_Comment = (ImageView) mainView.findViewById(R.id.Button_Comment);
        Button_Details = (ImageView) mainView.findViewById(R.id.Button_details);

        addView(mainView);

        //添加备注按钮的单击监听器
        Button_Comment.setOnClickListener(btnCommentListener);
        //标星按钮的单击监听器
        Button_Remark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in loadData, a flag of 1 shows btn_marked_unmarked, so after a successful
                // toggle to 0 the icon becomes btn_marked, and the reverse for 0.
                if (task.getISIMPORTANT() == 1) {
                    if (ChangeImportant()) {
                        Button_Remark.setImageResource(R.drawable.btn_marked);
                        task.setISIMPORTANT(0);
                    }
                } else {
                    if (ChangeImportant()) {
                        Button_Remark.setImageResource(R.drawable.btn_marked_unmarked);
                        task.setISIMPORTANT(1);
                    }
                }
            }
        });


        //查看详情按钮的单机监听器
        Button_Details.setOnClickListener(btnDetailListener);

        // The task field has no initial value and nothing has assigned it yet, so this takes the
        // else branch and the row starts without data until loadData is called.
        if(task!=null)
        {
            hasDataSource=true;
            loadData(task);
        }else
            hasDataSource=false;

    }
    /**
     * Requires a bound task, because task.getNAME() is called directly.
     */
    public String GetName()
    {
        return task.getNAME();
    }
    public void loadData(Inds_Task newTask) {
        // A null task only clears hasDataSource; the views keep the previous task's text and icon.
        task = newTask;
        if(task!=null) {
            TextView_TaskName.setText("任务名称：" + task.getNAME());
            TextView_AddTime.setText(task.getEFFECTIVE_TIME());
            TextView_EndTime.setText(task.getDEADLINE());
            TaskDescrib.setText(task.getDESCR());
            //重要性，true:取消标星,false:重新标星
            if (task.getISIMPORTANT() == 1)
                Button_Remark.setImageResource(R.drawable.btn_marked_unmarked);
            else
                Button_Remark.setImageResource(R.drawable.btn_marked);
            hasDataSource=true;
        }
        else
        {
             hasDataSource=false;

        }
    }
    
    public Inds_Task getTaskInfo() {
        return task;
    }

    public boolean HasDataSource()
    {
        // True only after a non-null task has been bound through loadData.
        return hasDataSource;
    }
    /**
     * 切换标星状态并保存，返回是否保存成功
     */
    private boolean ChangeImportant() {
        boolean result = true;
        if (task != null) {
            String id = task.getID();
            try {
                // Writes 1 when the flag is 0 and 0 for any other value, e.g. 1 becomes 0.
                taskImp.ChangeImportantByTaskId(id, task.getISIMPORTANT() == 0 ? 1 : 0);
            } catch (SqliteException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

}
