/*
 * Shows and edits one daily work record built from a template, either new or already stored.
 * onStart starts a background load of the template and, when an id was passed, the stored record
 * JSON and task row. When the load succeeds, initView fills layout_details with field views.
 * save() walks those views in the same order and gathers their results into the record's
 * UploadTaskInfoRequest. A local save stores that request through taskImp with a false flag.
 * Submitting validates, asks for confirmation, uploads through SubmitMyTask under a cancellable
 * progress dialog, and stores the returned request with a true flag when the upload succeeds.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.TaskInterface;
import com.vallalor.android.inds.client.biz.Interface.TemplateInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.Interface.imp.TemplateImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplateItem;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadItemContent;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskInfoRequest;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskPic;
import com.vallalor.android.inds.client.biz.protocol.biz.call.SubmitMyTask;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_Task;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Tempalte_NameForDailyRecord;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Base;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_DescribeForDaliyRecord;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_EditText;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Location;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_MultiSelector;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Photo;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Remark;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_SingleChecker;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.CancelAbleProgressDialog;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DataUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_DailyRecordDetails extends BaseSimpleActivity {
    int enterpoint;
    ImageView btn_back, btn_save,btn_submit;
    LinearLayout layout_details, layout_editable;
    RelativeLayout layout_uneditable;
    /**
     * templateId and taskId come from the intent. tempId equals taskId when one was given,
     * otherwise a fresh UUID, and it becomes the record id on the first save.
     */
    String templateId, taskId, tempId;
    Inds_Task inds_task;
    ResponseTemplate json_template;
    Json_Task json_dailyRecord;
    TaskInterface taskImp;
    TemplateInterface templateImp;
    /**
     * False when the intent marks the record finished (extra non-zero). It is passed to every
     * field view and decides which button bar is visible.
     */
    boolean editable = true;
    /**
     * Set after any successful local save or upload. Once it is true, onBackPressed finishes
     * without asking to save.
     */
    boolean saved=false;
    Gson g = G.Gson();

    /**
     * Kept as fields because the save button and the back-press dialog check the name and read the
     * remark. Both are assigned only in initView, so those handlers rely on the load having
     * finished.
     */
    Layout_Tempalte_NameForDailyRecord layout_name;
    Layout_Template_Remark layout_remark;

    /**
     * Also receives activity results and is destroyed with the activity. save() reads its list of
     * deleted photos after building the record.
     */
    Layout_Template_Photo layout_Template_Photo;
    Layout_Template_DescribeForDaliyRecord layout_describe;
    /**
     * Positive action of the back-press prompt. It runs the same steps as the save button, but
     * calls finish() only when the database write succeeded, because any exception skips that call
     * and keeps the screen open.
     */
    private DialogInterface.OnClickListener exitAndSaveOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!layout_name.isAvailable()) {
                getDefaultApplication().ShowErrorAlertDialog(Activity_DailyRecordDetails.this, "错误", "日志名称不可为空");
                return;
            }
            Activity_DailyRecordDetails.this.showSpinnerDialog("保存日志中...");
            try {
                Json_Task request = save();
                // The false argument marks a local save. OnUploadSuccess makes the same call with
                // true after the server accepts the record.
                taskImp.SaveOrSubmitJsonOfDailyRecordBy(taskId,
                        layout_remark.getResult(), request, false);
                Activity_DailyRecordDetails.this.saved=true;
                getDefaultApplication().showToast("保存成功");
                finish();
            } catch (SqliteException e) {
                e.printStackTrace();
                getDefaultApplication().showToast("保存失败，数据库异常");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after both success and failure, so the spinner is always dismissed. On
            // success, finish() has only been requested at this point.
            dismissSpinnerDialog();
        }
    };
    /**
     * Negative action of the back-press prompt: leaves without writing anything. Photos removed in
     * the form stay on disk, because only save() deletes those files.
     */
    private DialogInterface.OnClickListener exitWithoutSaveOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdetail);
        setTitle("工作日志");
        // This cancellable dialog is used only for the upload. Local saves use the base class
        // spinner instead.
        taskProgressDialog = new TaskProgressDialog(this);
        taskProgressDialog.setOnCancelListener(taskCancelListener);
        layout_details = (LinearLayout) findViewById(R.id.layout_details);
        layout_editable = (LinearLayout) findViewById(R.id.layout_editable);
        layout_uneditable = (RelativeLayout) findViewById(R.id.layout_uneditable);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_save = (ImageView) findViewById(R.id.btn_save);
        btn_submit = (ImageView) findViewById(R.id.btn_submit);
        btn_back.setOnClickListener(new Btn_backOnClickListener());
        btn_save.setOnClickListener(new Btn_SaveOnClickListener());
        btn_submit.setOnClickListener(new Btn_SubmitOnClickListener());
        templateId = getIntent().getStringExtra("Intent_Template_Id");
        taskId = getIntent().getStringExtra("Intent_DailyRecord_Id");
        // A missing extra defaults to 0, so a record is editable unless the caller marks it
        // finished; for example, a value of 1 opens it read-only.
        editable = getIntent().getIntExtra("Intent_DailyRecord_Finished", 0) == 0;
        enterpoint = getIntent().getIntExtra("Intent_Activity_Enterpoint", -1);
        if (TextUtils.isEmpty(templateId)) {
            getDefaultApplication().showToast(getResources().getString(R.string.exception_activity_template_nullID));
            finish();
        }
        // A new record has no id yet, so a UUID is generated up front. The photo view can then be
        // given an id before the record is ever saved.
        if (TextUtils.isEmpty(taskId)) {
            tempId = DataUtil.getUUID();
        } else {
            tempId = taskId;
        }
        taskImp = new TaskImp(this);
        templateImp = new TemplateImp(this);
        // Only one of the two button bars is visible at a time, chosen by editable.
        if (editable) {
            layout_editable.setVisibility(View.VISIBLE);
            layout_uneditable.setVisibility(View.GONE);
        } else {
            layout_editable.setVisibility(View.GONE);
            layout_uneditable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The load runs only while no template is held. Coming back to the activity, for example
        // from the camera, keeps the built form instead of adding its views a second time.
        if (json_template == null) new InitActivityDailyRecordTask().execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskImp.close();
        templateImp.close();
        if (layout_Template_Photo != null)
            layout_Template_Photo.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo view receives activity results; no other field view is given them.
        if (layout_Template_Photo != null)
            layout_Template_Photo.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on the main thread from onPostExecute. It adds views in a fixed order: name,
     * description, remark, template items, location, photos. save() and validate() later walk
     * layout_details in this same order.
     */
    private void initView() {
        // A new record has no stored JSON, so an empty request is created and every view starts
        // with no value.
        if (json_dailyRecord == null) {
            json_dailyRecord = new Json_Task();
            json_dailyRecord.setResult(new UploadTaskInfoRequest());
        }
        UploadTaskInfoRequest uploadTaskInfo = json_dailyRecord.getResult();
        layout_name = new Layout_Tempalte_NameForDailyRecord(this, uploadTaskInfo.getName(), editable);
        // Marks the name as mandatory. Both save paths and the back-press save check isAvailable
        // on it before anything else.
        layout_name.showRequired(true);
        List<ResponseTemplateItem> layouts_items = json_template.getItems();
        List<UploadItemContent> uploadItemContents;
        // Null contents are treated as an empty list, so every item then gets a null content
        // below.
        if (uploadTaskInfo.getContents() == null)
            uploadItemContents = new ArrayList<UploadItemContent>();
        else
            uploadItemContents = uploadTaskInfo.getContents();
        UploadItemContent content = null;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The remark comes from the task row, not from the JSON. The description is shown only
        // when a task row was loaded, so a new record always starts with an empty one.
        layout_remark = new Layout_Template_Remark(this, inds_task == null ? "" : inds_task.getREMARK(), editable);
        layout_describe = new Layout_Template_DescribeForDaliyRecord(this, inds_task == null ? "" : TextUtils.isEmpty(uploadTaskInfo.getDescr()) ? "" : uploadTaskInfo.getDescr(), editable);

        layout_details.addView(layout_name, params);
        layout_details.addView(layout_describe, params);
        layout_details.addView(layout_remark, params);

        // Stored contents are read by position, one entry per item shown, in template order, as
        // save() writes them: shown counts the items given a view so far.
        int shown = 0;
        for (int i = 0; i < layouts_items.size(); i++) {
            ResponseTemplateItem item = layouts_items.get(i);
            if (uploadItemContents.size() > shown) {
                content = uploadItemContents.get(shown);
            } else
                content = null;
            Layout_Template_Base<UploadItemContent> layout_template_item = null;
            // Types 1, 2 and 3 map to text, single choice and multiple choice. Any other type gets
            // no view and does not advance shown. Example: types [1, 4, 2] with two stored
            // contents give item 0 content 0, skip item 1, and give item 2 content 1.
            switch (item.getType()) {
                case 1:
                    layout_template_item = new Layout_Template_EditText(this, item, content, editable);
                    break;
                case 2:
                    layout_template_item = new Layout_Template_SingleChecker(this, item, content, editable);
                    break;
                case 3:
                    layout_template_item = new Layout_Template_MultiSelector(this, item, content, editable);
                    break;
                default:
                    break;
            }
            if (layout_template_item != null) {
                layout_details.addView(layout_template_item, params);
                shown++;
            }
        }
        Layout_Template_Location layout_Template_Location;
        // Coordinates are passed as text, so a stored 0 pair appears as "0.0". The offset flag and
        // the transformed location values are restored along with them.
        if (uploadTaskInfo == null)
            layout_Template_Location = new Layout_Template_Location(this, "", "", false, editable);
        else
            layout_Template_Location = new Layout_Template_Location(
                    this,
                    uploadTaskInfo == null ? "" : String.valueOf(uploadTaskInfo
                            .getRlatitude()),
                    uploadTaskInfo == null ? "" : String.valueOf(uploadTaskInfo
                            .getRlongitude()),
                    uploadTaskInfo.isOffsetted(),
                    editable,
                    this,
                    uploadTaskInfo.getLocationTrans(),
                    uploadTaskInfo.getTranLongitude(),
                    uploadTaskInfo.getTranLatitude()
            );
        // Given tempId, which is the same id save() writes as the record id for a new record.
        layout_Template_Photo = new Layout_Template_Photo(this, tempId, uploadTaskInfo.getPics(), editable);
        // Location and photos come after all template items, so the item views keep consecutive
        // positions.
        layout_details.addView(layout_Template_Location, params);
        layout_details.addView(layout_Template_Photo, params);
    }

    //  检查校验的有效性
    private boolean validate() {
        // Checks each field view except location in on-screen order and stops at the first one
        // that reports unavailable, showing its message. Only the submit button calls this; a
        // local save requires only the name.
        int size = layout_details.getChildCount();
        Layout_Template_Base layout;
        Layout_Template_Photo layout_photo;
        for (int i = 0; i < size; i++) {
            View view = layout_details.getChildAt(i);
            if (view instanceof Layout_Template_Base) {
                if (view instanceof Layout_Template_Location)
                    continue;
                // For photos, the message adds a hint to check the storage card or to remove the
                // listed pictures.
                if (view instanceof Layout_Template_Photo) {
                    layout_photo = (Layout_Template_Photo) view;
                    if (!layout_photo.isAvailable()) {
                        getDefaultApplication().ShowErrorAlertDialog(this, "错误", "无法保存：" + layout_photo.unAvailableMsg()
                                + ",请检查SD卡是否被挂载,或删除这些图片");
                        return false;
                    }
                } else {
                    layout = (Layout_Template_Base) view;
                    if (!layout.isAvailable()) {
                        getDefaultApplication().ShowErrorAlertDialog(this, "错误", layout.unAvailableMsg());
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the request from the current views without writing to the database; callers store or
     * upload what it returns. It changes json_dailyRecord in place, deletes removed photo files,
     * and throws a plain Exception when a photo file cannot be found.
     */
    private Json_Task save() throws Exception {
        UploadTaskInfoRequest result;
        if (json_dailyRecord.getResult() == null) {
            result = new UploadTaskInfoRequest();
            result.setName("");
        } else
            result = json_dailyRecord.getResult();

        // contents is rebuilt from scratch on every save, with one entry per template item view in
        // on-screen order. initView's positional read expects exactly this layout.
        ArrayList<UploadItemContent> contents = new ArrayList<UploadItemContent>();
        List<UploadTaskPic> pics = new ArrayList<UploadTaskPic>();
        int index_templateitem = 0;
        int size = layout_details.getChildCount();
        Layout_Template_EditText layout_editText;
        Layout_Template_Location layout_location;
        Layout_Template_Photo layout_photo;
        Layout_Tempalte_NameForDailyRecord layout_name;
        Layout_Template_MultiSelector layout_MultiSelector;
        Layout_Template_DescribeForDaliyRecord layout_desribe;
        Layout_Template_SingleChecker layout_SingleChecker;
        String name = "", describe = "";
        double lat = 0, lng = 0;
        String[] locations;
        boolean isOffsetted=false;
        for (int i = 0; i < size; i++) {
            View view = layout_details.getChildAt(i);
            if (view instanceof Layout_Template_Base) {
                if (view instanceof Layout_Template_EditText) {
                    layout_editText = (Layout_Template_EditText) view;
                    // index_templateitem always equals contents.size() here, so adding at that
                    // index appends.
                    contents.add(index_templateitem, layout_editText.getResult());
                    index_templateitem++;
                } else if (view instanceof Layout_Template_MultiSelector) {
                    layout_MultiSelector = (Layout_Template_MultiSelector) view;
                    contents.add(index_templateitem, layout_MultiSelector.getResult());
                    index_templateitem++;
                } else if (view instanceof Layout_Template_SingleChecker) {
                    layout_SingleChecker = (Layout_Template_SingleChecker) view;
                    contents.add(index_templateitem, layout_SingleChecker.getResult());
                    index_templateitem++;
                } else if (view instanceof Layout_Tempalte_NameForDailyRecord) {
                    layout_name = (Layout_Tempalte_NameForDailyRecord) view;
                    name = layout_name.getResult();
                } else if (view instanceof Layout_Template_Location) {
                    layout_location = (Layout_Template_Location) view;
                    // The result is "lat,lng" text; for example, "30.5,114.3" gives lat 30.5 and
                    // lng 114.3. With no result, both stay 0, the offset flag stays false, and the
                    // transformed fields keep their previous values.
                    if (layout_location.getResult() != null) {
                        locations = layout_location.getResult().split(",");
                        lat = Double.valueOf(locations[0]);
                        lng = Double.valueOf(locations[1]);
                        isOffsetted =layout_location.isOffsetted();
                        result.setTranLatitude(layout_location.getTranLatitude());
                        result.setTranLongitude(layout_location.getTranLongitude());
                        result.setLocationTrans(layout_location.getLocationTrans());

                    }
                } else if (view instanceof Layout_Template_Photo) {
                    layout_photo = (Layout_Template_Photo) view;
                    if (!layout_photo.isAvailable()) {
                        getDefaultApplication().showToast("无法保存：" + layout_photo.unAvailableMsg()
                                + ",请检查SD卡是否被挂载");
                        // Aborts the whole save. Callers catch this exception, print it and
                        // dismiss their spinner.
                        throw new Exception("picture not find");
                    } else {
                        pics = layout_photo.getResult();
                    }
                } else if (view instanceof Layout_Template_DescribeForDaliyRecord) {
                    layout_desribe = (Layout_Template_DescribeForDaliyRecord) view;
                    describe = layout_desribe.getResult();
                }
            }
        }

        // The first save of a new record adopts tempId. Later saves and the upload then carry the
        // same id the photo view was given.
        if (TextUtils.isEmpty(taskId))
            taskId = tempId;

        // Every field is overwritten from the views on each save, except the transformed location
        // fields, which are set only when a location result exists.
        result.setId(taskId);
        result.setName(name);
        result.setDescr(describe);
        result.setPics(pics);

        result.setContents(contents);
        result.setSendType(UploadTaskInfoRequest.SENDTYPE_DAILYRECORD);
        // The timestamp is refreshed on every save or submit, so it reflects the last one rather
        // than the creation time.
        result.setRendTime(new Date());

        result.setRlatitude(lat);
        result.setRlongitude(lng);
        result.setTemplateId(templateId);

        result.setOffsetted(isOffsetted);

        json_dailyRecord.setResult(result);
        // Removed photos are deleted from disk only here, after the request no longer lists them.
        // Files that no longer exist are skipped.
        List<String> deletedpicList = layout_Template_Photo.getDeletedphotoList();
        for (String filename : deletedpicList) {
            File f = new File(filename);
            if (f.exists())
                f.delete();
        }

        return json_dailyRecord;
    }

    // 提交任务
    private DialogInterface.OnClickListener onSubmitDialogOKClick = new DialogInterface.OnClickListener() {

        // Runs after the user confirms the submit. On success the task dialog stays up, because
        // SubmitTaskListener dismisses it when the upload ends.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Json_Task uploadTaskInfo;
            try {
                Activity_DailyRecordDetails.this.showTaskSpinnerDialog("上传日志中...");
                uploadTaskInfo = save();
                // Kept in a field so the dialog's cancel check and its cancel listener can inspect
                // and cancel the running submit.
                submitMyTask = new SubmitMyTask(Activity_DailyRecordDetails.this, uploadTaskInfo, new SubmitTaskListener());
                submitMyTask.execute();
            } catch (SqliteException e) {
                getDefaultApplication().showToast("保存失败，数据库异常");
                dismissTaskSpinnerDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissTaskSpinnerDialog();
            }

        }
    };

    /**
     * Saves locally and keeps the form open. Only the name is required here; the full validate()
     * check runs before submitting.
     */
    class Btn_SaveOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!layout_name.isAvailable()) {
                getDefaultApplication().ShowErrorAlertDialog(Activity_DailyRecordDetails.this, "错误", "日志名称不可为空");
                return;
            }
            Activity_DailyRecordDetails.this.showSpinnerDialog("保存日志中...");
            try {
                Json_Task request = save();
                taskImp.SaveOrSubmitJsonOfDailyRecordBy(taskId,
                        layout_remark.getResult(), request, false);
                Activity_DailyRecordDetails.this.saved=true;
                getDefaultApplication().showToast("保存成功");
            } catch (SqliteException e) {
                e.printStackTrace();
                getDefaultApplication().showToast("保存失败，数据库异常");
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismissSpinnerDialog();

        }

    }

    /**
     * Validates first, so an invalid field shows its error and no confirmation dialog appears.
     */
    class Btn_SubmitOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (validate())
                getDefaultApplication().ShowYesNoDialog(
                        Activity_DailyRecordDetails.this, "确认", "确认要提交此日志至服务器",
                        onSubmitDialogOKClick, null);
        }

    }

    /**
     * Finishes immediately, without the save prompt that the system back key shows.
     */
    class Btn_backOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();

        }

    }


    //  同步日志模板与内容
    class InitActivityDailyRecordTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the template and, for an existing record, its JSON and task row. Returns 1 on
         * success and 0 on a database error. The fields written here are read by initView once
         * onPostExecute runs.
         */
        @Override
        protected Object doInBackground(Object... params) {
            int flag = 1;
            try {
                json_template = templateImp.getTemplateJsonStringById(templateId);
                if (!TextUtils.isEmpty(taskId)) {
                    json_dailyRecord = taskImp.getTaskJsonStringById(taskId);
                    inds_task = taskImp.getTaskById(taskId);
                }

            } catch (SqliteException e) {
                e.printStackTrace();
                getDefaultApplication().showToast("读取日志信息失败，数据库异常");
                flag = 0;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // result is the boxed flag. Its text "1" leads to initView; any other value closes the
            // activity.
            if (Integer.valueOf(result.toString()) == 1)
                initView();
            else
                finish();
        }

    }


    /**
     * Spinner dialog shown during the upload. It is cancellable, subject to canCancel.
     */
    class TaskProgressDialog extends CancelAbleProgressDialog {
        public TaskProgressDialog(Context context) {
            super(context);
            this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.setCancelable(true);
        }

        @Override
        public boolean canCancel() {
            // Refuses to cancel once the server has responded to a submit that is still running,
            // because the record has already reached the server. Before a response, or after the
            // task has finished, cancelling is allowed.
            if (submitMyTask != null
                    && !(submitMyTask.getStatus() == AsyncTask.Status.FINISHED)
                    && submitMyTask.hasResponsed()) {
                getDefaultApplication().showToast("日志已经提交至服务器,无法取消,等待后续处理");
                return false;
            }
            return true;

        }

    }

    SubmitMyTask submitMyTask = null;
    /**
     * Message codes that taskHandler switches on.
     */
    private final int showPDialog = 1, dissmissPDialog = 2;
    TaskProgressDialog taskProgressDialog;
    /**
     * Built while the activity is constructed on the main thread, so show and dismiss requests
     * from any caller are handled on that thread in the order they were sent.
     */
    protected Handler taskHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case showPDialog:
                    // If the dialog is already showing, only the text changes. OnTipsResponse
                    // relies on this to replace the message during a slow upload.
                    taskProgressDialog.setMessage(msg.obj.toString());
                    if (!taskProgressDialog.isShowing())
                        taskProgressDialog.show();
                    break;
                case dissmissPDialog:
                    if (taskProgressDialog != null
                            && taskProgressDialog.isShowing()) {
                        taskProgressDialog.dismiss();
                    }

                    break;
            }

            return true;
        }
    });
    private DialogInterface.OnCancelListener taskCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels the submit only if it has not finished; a finished or cleared task is left
            // alone.
            if (submitMyTask != null
                    && !(submitMyTask.getStatus() == AsyncTask.Status.FINISHED))
                submitMyTask.cancel(true);
        }
    };

    /**
     * The task dialog is shown and dismissed through these two methods, which post to the handler
     * instead of touching the dialog directly.
     */
    protected void showTaskSpinnerDialog(String message) {
        Message msg = taskHandler.obtainMessage();
        msg.what = showPDialog;
        msg.obj = message;
        taskHandler.sendMessage(msg);
    }

    protected void dismissTaskSpinnerDialog() {
        Message msg = taskHandler.obtainMessage();
        msg.what = dissmissPDialog;
        taskHandler.sendMessage(msg);
    }

    /**
     * Receives the outcome of SubmitMyTask. Each callback that ends the upload dismisses the task
     * dialog. OnRequestHasFinished only shows a toast, and OnTipsResponse keeps the dialog open
     * with new text.
     */
    class SubmitTaskListener implements SubmitMyTask.SubmitMyTaskListener {

        @Override
        public void OnNetworkUnAvailable() {
            getDefaultApplication().showToast("上传失败,请稍候重试:网络连接异常");
            dismissTaskSpinnerDialog();

        }

        @Override
        public void OnUploadSuccess(Json_Task request) {
            getDefaultApplication().showToast("日志上传成功");
            RecordOperation.addRecord(Activity_DailyRecordDetails.this, "work_submit");
            try {
                taskImp.SaveOrSubmitJsonOfDailyRecordBy(taskId,
                        layout_remark.getResult(), request, true);
                Activity_DailyRecordDetails.this.saved=true;
                dismissTaskSpinnerDialog();
                getDefaultApplication().showToast("日志提交成功");
                finish();
            } catch (SqliteException e) {
                e.printStackTrace();
                getDefaultApplication().showToast("保存失败，数据库异常");
                dismissTaskSpinnerDialog();
            }
        }

        @Override
        public void OnUploadFailed(String message) {
            getDefaultApplication().showToast("上传失败," + message);
            dismissTaskSpinnerDialog();

        }

        @Override
        public void OnRequestHasFinished() {
            getDefaultApplication().showToast("异常数据");
        }

        @Override
        public void OnTipsResponse() {
            showTaskSpinnerDialog("网络环境不理想，请耐心等待或稍后重试。");

        }

        @Override
        public void OnCancel() {
            getDefaultApplication().showToast("日志提交被取消");
            dismissTaskSpinnerDialog();
            // Cleared so that canCancel and the cancel listener no longer see the cancelled task.
            submitMyTask = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Prompts only for an editable record that has not been saved since it was opened. Yes
        // saves and exits; no exits without writing.
        if (!saved&&editable)
            getDefaultApplication().ShowYesNoDialog(this, "提醒", "是否在退出前保存当前数据", exitAndSaveOnClickListener, exitWithoutSaveOnClickListener);
        else
         finish();
    }
}
