/*
 * Shows one stored task laid out by its template, lets the user edit it only when opened from the
 * unfinished-task list, and saves it locally or submits it to the server. onCreate reads the
 * intent extras and picks editable or read-only mode. onStart runs InitActivityTask, which loads
 * the task JSON, the task row and the template off the main thread, then calls initView to stack
 * item layouts inside layout_details. save() walks those child views in the same order to rebuild
 * the task's result; the save button, the save-on-back dialog and submission all use it.
 * Submission runs SubmitMyTask, whose listener callbacks drive taskProgressDialog through
 * taskHandler and update the local record.
 */
package com.vallalor.android.inds.client.biz.ui.task;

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
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTask;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplateItem;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadItemContent;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskInfoRequest;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskPic;
import com.vallalor.android.inds.client.biz.protocol.biz.call.SubmitMyTask;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_Task;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Base;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Detail;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_EditText;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Location;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_MultiSelector;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Photo;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Remark;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_ResultForTask;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_SingleChecker;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.CancelAbleProgressDialog;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_TaskDetails extends BaseSimpleActivity {
    /**
     * Task row loaded in the background; initView reads its REMARK, save() copies its TEMPLATE_ID,
     * and its HASREAD flag is set to 1 on first open.
     */
    Inds_Task inds_task;
    ResponseTemplate json_template;
    /**
     * Stored task JSON. Its content gives the name and location flag, and its result holds earlier
     * answers; save() overwrites that result and returns this same object.
     */
    Json_Task json_task;
    String templateId;
    String taskId;
    /**
     * Defaults to -1 when the extra is absent; only G.ENTERPOINT_TASK_UNFINISH turns on editing.
     */
    int enterpoint;
    boolean editable = false;
    /**
     * Set to true after a successful local save or after the post-upload save; once true,
     * onBackPressed no longer asks to save.
     */
    boolean saved = false;

    TaskInterface taskImp;
    TemplateInterface templateImp;

    ImageView btn_back, btn_save, btn_submit;
    RelativeLayout layout_uneditable;
    LinearLayout layout_details, layout_editable;

    /**
     * Kept as a field so onDestroy and onActivityResult can be forwarded to it and save() can read
     * its deleted-photo list; it stays null until initView runs.
     */
    Layout_Template_Photo layout_Template_Photo;
    /**
     * The remark is passed to SaveOrSubmitJsonOfTaskById as its own argument and is not part of
     * the JSON that save() builds.
     */
    Layout_Template_Remark layout_remark;

    /**
     * Cancelable dialog used only while submitting; it is separate from the spinner shown by
     * showSpinnerDialog, which covers loading and local saves.
     */
    TaskProgressDialog taskProgressDialog;

    Gson g = G.Gson();
    /**
     * Does the same local save as the save button, then closes the activity.
     */
    private DialogInterface.OnClickListener exitAndSaveOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            showSpinnerDialog("保存任务中...");
            try {
                Json_Task request = save();
                // The final false marks this as a plain save; OnUploadSuccess passes true after a
                // finished upload.
                taskImp.SaveOrSubmitJsonOfTaskById(taskId,
                        layout_remark.getResult(), request, false);
                saved = true;
                getDefaultApplication().showToast("保存成功");
                dismissSpinnerDialog();

                finish();
            } catch (SqliteException e) {

                e.printStackTrace();
                // A database error and any other exception from save() both end up closing the
                // activity, because finish() below runs after the catch blocks.
                getDefaultApplication().showToast("保存失败，数据库异常");
                dismissSpinnerDialog();
            } catch (Exception e) {
                e.printStackTrace();
                dismissSpinnerDialog();
            }
            finish();
        }
    };
    private DialogInterface.OnClickListener exitWithoutSaveOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Null until the user confirms a submit, and set back to null in OnCancel; the cancel listener
     * and TaskProgressDialog.canCancel read it to decide whether a running upload exists.
     */
    SubmitMyTask submitMyTask = null;
    /**
     * Message codes for taskHandler: 1 shows or updates the task dialog, 2 hides it.
     */
    private final int showPDialog = 1;
    private final int dissmissPDialog = 2;
    /**
     * Dialog changes arrive as messages, so they run on the thread that created this handler,
     * which is the activity's main thread, even when the caller is a listener callback.
     */
    protected Handler taskHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case showPDialog: {
                    // msg.obj carries the text. Sending showPDialog while the dialog is already
                    // visible only swaps the text, for example from the upload message to the
                    // network tip in OnTipsResponse.
                    taskProgressDialog.setMessage(msg.obj.toString());

                    if (!taskProgressDialog.isShowing()) {
                        taskProgressDialog.show();
                    }
                }
                break;
                case dissmissPDialog: {

                    if (taskProgressDialog != null && taskProgressDialog.isShowing()) {
                        taskProgressDialog.dismiss();
                    }

                }
                break;
                default:
                    break;
            }

            return true;
        }
    });
    /**
     * Runs when the user dismisses the task dialog; if an upload is still running, it is cancelled
     * with interruption allowed.
     */
    private DialogInterface.OnCancelListener taskCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (null != submitMyTask
                    && submitMyTask.getStatus() != AsyncTask.Status.FINISHED) {
                submitMyTask.cancel(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taskdetail);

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

        // The template id extra is stored but never used for loading; InitActivityTask looks up
        // the template through the task row.
        templateId = getIntent().getStringExtra("Intent_Template_Id");
        taskId = getIntent().getStringExtra("Intent_Task_Id");
        enterpoint = getIntent().getIntExtra("Intent_Activity_Enterpoint", -1);

        // Catches both a null and an empty task id.
        if (TextUtils.isEmpty(taskId)) {
            getDefaultApplication().showToast(
                    getResources().getString(R.string.exception_activity_template_nullID));
            finish();
        }

        taskImp = new TaskImp(this);
        templateImp = new TemplateImp(this);

        // entered from the task list: the task can be edited
        if (enterpoint == G.ENTERPOINT_TASK_UNFINISH) {
            editable = true;
        }

        // Editable mode shows the bar holding the save and submit buttons; read-only mode shows
        // the other bar.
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
        // json_template is filled only by a successful load, so coming back from another screen
        // (for example after onActivityResult) does not rebuild the views a second time.
        if (json_template == null) {
            new InitActivityTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (layout_Template_Photo != null) {
            layout_Template_Photo.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo layout is null until initView has run, so a result that arrives earlier is
        // dropped.
        if (layout_Template_Photo != null) {
            layout_Template_Photo.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Child order in layout_details is header, remark, template items, location, photos, result.
     * validate() and save() depend on this order, because saved contents are matched to items by
     * position.
     */
    private void initView() {

        ResponseTask task = json_task.getContent();
        setTitle(task.getName());
        UploadTaskInfoRequest uploadTaskInfo = json_task.getResult();

        Layout_Template_Detail layout_header = new Layout_Template_Detail(this, task);

        List<ResponseTemplateItem> layouts_items = json_template.getItems();
        List<UploadItemContent> uploadItemContents = null;
        // A null result means the task was never saved, so every layout starts blank.
        if (uploadTaskInfo == null)
            uploadItemContents = new ArrayList<UploadItemContent>();
        else
            uploadItemContents = uploadTaskInfo.getContents();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layout_remark = new Layout_Template_Remark(this, inds_task.getREMARK(), editable);

        layout_details.addView(layout_header, params);
        layout_details.addView(layout_remark, params);
        // Counts only the items that actually got a view, so it stays in step with the index
        // save() uses when writing contents.
        int shown = 0;
        for (int i = 0; i < layouts_items.size(); i++) {
            ResponseTemplateItem item = layouts_items.get(i);
            UploadItemContent content = null;
            // Saved contents are matched to the shown items by position: save() writes one entry
            // per item given a view, so entry n fills the n-th shown item. An empty list means
            // nothing was saved yet, and every item starts blank.
            if (uploadItemContents.size() > shown)
                content = uploadItemContents.get(shown);

            Layout_Template_Base layout_template_item = null;

            // Type 1 is free text, 2 is single choice and 3 is multiple choice. Any other type
            // gets no view and does not use up a saved entry.
            switch (item.getType()) {
                case 1: {
                    layout_template_item = new Layout_Template_EditText(this, item,
                            content, editable);
                }
                break;

                case 2: {
                    layout_template_item = new Layout_Template_SingleChecker(this,
                            item, content,
                            editable);
                }
                break;

                case 3: {
                    layout_template_item = new Layout_Template_MultiSelector(this,
                            item, content,
                            editable);

                }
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
        // A task that was never saved gets an empty location with the offset flag false. A saved
        // one restores the raw coordinates together with the transformed position and coordinates.
        if (uploadTaskInfo == null) {
            layout_Template_Location = new Layout_Template_Location(this, "", "", false, editable);
        } else {
            layout_Template_Location =
                    new Layout_Template_Location(this,
                            String.valueOf(uploadTaskInfo.getRlatitude()),
                            String.valueOf(uploadTaskInfo.getRlongitude()),
                            uploadTaskInfo.isOffsetted(), editable, this,
                            uploadTaskInfo.getLocationTrans(),
                            uploadTaskInfo.getTranLongitude(),
                            uploadTaskInfo.getTranLatitude());
        }

        List<UploadTaskPic> pics;
        if (uploadTaskInfo == null)
            pics = new ArrayList<UploadTaskPic>();
        else
            pics = uploadTaskInfo.getPics();

        // Starts from the saved picture list, or from an empty list for a new task.
        layout_Template_Photo = new Layout_Template_Photo(this, taskId, pics,
                editable);

        Layout_Template_ResultForTask layout_Template_Result = new Layout_Template_ResultForTask(this,
                uploadTaskInfo == null ? "" : uploadTaskInfo.getResult(), editable);
        // The result field is always marked required; the location is marked required only when
        // the task's location flag is 1.
        layout_Template_Result.showRequired(true);

        if (json_task.getContent().getLocationFlag() == 1) {
            layout_Template_Location.showRequired(true);
        }
        layout_details.addView(layout_Template_Location, params);
        layout_details.addView(layout_Template_Photo, params);
        layout_details.addView(layout_Template_Result, params);
    }

    /**
     * Checks each Layout_Template_Base child in display order and stops at the first that is not
     * available, showing its message in an error dialog. Location is checked only when the task
     * requires it, and a photo error adds storage advice. Returns true when every check passes.
     */
    private boolean validate() {
        int size = layout_details.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = layout_details.getChildAt(i);
            if (view instanceof Layout_Template_Base) {
                if (view instanceof Layout_Template_Location) {
                    Layout_Template_Location layout_location = (Layout_Template_Location) view;

                    if (json_task.getContent().getLocationFlag() == 1 && !layout_location.isAvailable()) {
                        getDefaultApplication().ShowErrorAlertDialog(this,
                                "错误", layout_location.unAvailableMsg());
                        return false;
                    }
                } else {
                    if (view instanceof Layout_Template_Photo) {
                        Layout_Template_Photo layout_photo = (Layout_Template_Photo) view;

                        if (!layout_photo.isAvailable()) {
                            getDefaultApplication().ShowErrorAlertDialog(this,
                                    "错误",
                                    "无法保存：" + layout_photo.unAvailableMsg()
                                            + ",请检查SD卡是否被挂载,"
                                            + "或删除这些图片");
                            return false;
                        }
                    } else {
                        Layout_Template_Base layout = (Layout_Template_Base) view;
                        if (!layout.isAvailable()) {
                            getDefaultApplication().ShowErrorAlertDialog(this,
                                    "错误", layout.unAvailableMsg());
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the task result from the current views. An existing result object is reused, so any
     * field not set below keeps its stored value. A never-saved task gets a new one. Throws a
     * plain Exception when photos are missing; callers catch it together with SqliteException.
     */
    private Json_Task save() throws Exception {
        UploadTaskInfoRequest result;
        if (json_task.getResult() == null) {
            result = new UploadTaskInfoRequest();
            result.setName("");
        } else {
            result = json_task.getResult();
        }
        String taskResult = "";
        double lat = 0, lng = 0;
        boolean isOffsetted = false;
        ArrayList<UploadItemContent> contents = new ArrayList<UploadItemContent>();
        List<UploadTaskPic> pics = new ArrayList<UploadTaskPic>();
        // Always equals contents.size() at each add, so add(index, x) appends, and entries follow
        // the display order of the template items.
        int index_templateitem = 0;

        int size = layout_details.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = layout_details.getChildAt(i);
            if (view instanceof Layout_Template_Base) {

                if (view instanceof Layout_Template_EditText) {
                    Layout_Template_EditText layout_editText = (Layout_Template_EditText) view;
                    contents.add(index_templateitem, layout_editText.getResult());
                    index_templateitem++;

                } else if (view instanceof Layout_Template_MultiSelector) {
                    Layout_Template_MultiSelector layout_MultiSelector = (Layout_Template_MultiSelector) view;
                    contents.add(index_templateitem, layout_MultiSelector.getResult());
                    index_templateitem++;

                } else if (view instanceof Layout_Template_SingleChecker) {
                    Layout_Template_SingleChecker layout_SingleChecker = (Layout_Template_SingleChecker) view;
                    contents.add(index_templateitem, layout_SingleChecker.getResult());
                    index_templateitem++;

                } else if (view instanceof Layout_Template_ResultForTask) {
                    Layout_Template_ResultForTask layout_result = (Layout_Template_ResultForTask) view;
                    taskResult = layout_result.getResult();
                } else if (view instanceof Layout_Template_Location) {
                    Layout_Template_Location layout_location = (Layout_Template_Location) view;
                    if (layout_location.getResult() != null) {
                        // The location result is "lat,lng"; for example "31.2,121.5" gives lat
                        // 31.2 and lng 121.5.
                        String[] locations = layout_location.getResult().split(",");
                        lat = Double.valueOf(locations[0]);
                        lng = Double.valueOf(locations[1]);
                    } else {
                        // lat and lng stay 0 in this branch, so the setters further down also
                        // write 0.
                        result.setRlatitude(0.0);
                        result.setRlongitude(0.0);
                    }
                    isOffsetted = layout_location.isOffsetted();
                    result.setTranLatitude(layout_location.getTranLatitude());
                    result.setTranLongitude(layout_location.getTranLongitude());
                    result.setLocationTrans(layout_location.getLocationTrans());
                } else {
                    if (view instanceof Layout_Template_Photo) {
                        Layout_Template_Photo layout_photo = (Layout_Template_Photo) view;

                        if (!layout_photo.isAvailable()) {
                            getDefaultApplication()
                                    .showToast(
                                            "无法保存：" + layout_photo.unAvailableMsg()
                                                    + ",请检查SD卡是否被挂载");
                            // Throwing here skips every setter below, including
                            // json_task.setResult and the deletion of removed photo files.
                            throw new Exception("picture not find");
                        } else {
                            pics = layout_photo.getResult();
                        }
                    }
                }
            }
        }

        // The name is set to an empty string on every save, whatever was stored before.
        result.setId(taskId);
        result.setName("");
        result.setPics(pics);
        result.setContents(contents);
        result.setSendType(UploadTaskInfoRequest.SENDTYPE_TASK);
        // The response time is stamped with the moment of saving, so each save or submit refreshes
        // it.
        result.setRendTime(new Date());
        result.setResult(taskResult);
        result.setRlatitude(lat);
        result.setRlongitude(lng);
        result.setTemplateId(inds_task.getTEMPLATE_ID());
        result.setOffsetted(isOffsetted);
        json_task.setResult(result);

        // Photos the user removed are deleted from disk only after the result is built. Paths
        // whose file no longer exists are skipped. This also runs before a submit starts, whatever
        // the upload outcome turns out to be.
        for (String filename : layout_Template_Photo.getDeletedphotoList()) {
            File f = new File(filename);
            if (f.exists()) {
                f.delete();
            }
        }

        return json_task;
    }

    /**
     * Posts a message instead of touching the dialog directly, so the show happens on
     * taskHandler's thread.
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

    @Override
    public void onBackPressed() {
        // The prompt appears only in editable mode before any successful save. Yes saves and
        // exits, No just exits.
        if (saved == false && editable) {
            getDefaultApplication().ShowYesNoDialog(this,
                    "提醒",
                    "是否在退出前保存当前数据",
                    exitAndSaveOnClickListener, exitWithoutSaveOnClickListener);
        } else
            finish();
    }

    /**
     * Raw AsyncTask whose result is the Integer 1 for success or 0 for a database failure. On
     * success it builds the views; on failure it closes the activity.
     */
    class InitActivityTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSpinnerDialog("初始化任务模板中...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                json_task = taskImp.getTaskJsonStringById(taskId);
                inds_task = taskImp.getTaskById(taskId);
                // The template is looked up by the task's own template id; save() writes the id
                // the task holds.
                json_template = templateImp.getTemplateJsonStringById(inds_task
                        .getTEMPLATE_ID());
                if (inds_task.getHASREAD() == 0) {
                    try {
                        taskImp.SetTaskReadedById(taskId);
                        inds_task.setHASREAD(1);
                    } catch (Exception ex) {

                    }
                }
                return 1;
            } catch (SqliteException e) {

                e.printStackTrace();
                getDefaultApplication().showToast("读取任务信息失败，数据库异常");
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Object result) {

            // Converts the Integer result through its text before comparing, so 1 builds the views
            // and 0 closes the screen.
            if (Integer.valueOf(result.toString()) == 1) {
                initView();
                dismissSpinnerDialog();
            } else {
                dismissSpinnerDialog();
                finish();
            }

        }

    }

    /**
     * Unlike the system back key, this button closes at once without offering to save.
     */
    class Btn_backOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Saves locally and keeps the activity open. The spinner is dismissed after success and after
     * either kind of failure, since the dismiss call sits outside the catch blocks.
     */
    class Btn_SaveOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSpinnerDialog("保存任务中...");
            try {
                Json_Task request = save();
                taskImp.SaveOrSubmitJsonOfTaskById(taskId,
                        layout_remark.getResult(), request, false);
                saved = true;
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
     * Runs validate() first; the confirmation dialog appears only when every layout passes, and
     * its yes button starts onSubmitDialogOKClick.
     */
    class Btn_SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (validate()) {
                getDefaultApplication().ShowYesNoDialog(
                        Activity_TaskDetails.this, "确认",
                        "确认要提交此任务至服务器", onSubmitDialogOKClick, null);
            }
        }
    }

    /**
     * Shows the task dialog, builds the request with save(), then starts SubmitMyTask. From then
     * on only the SubmitTaskListener callbacks hide the dialog or close the screen; the catch
     * blocks hide it only when save() fails.
     */
    private DialogInterface.OnClickListener onSubmitDialogOKClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                showTaskSpinnerDialog("上传任务中...");

                Json_Task request = save();
                submitMyTask = new SubmitMyTask(Activity_TaskDetails.this, request, new SubmitTaskListener());
                submitMyTask.execute();
            } catch (SqliteException e) {
                getDefaultApplication().showToast("保存失败，数据库异常");
                dismissTaskSpinnerDialog();
                return;
            } catch (Exception e) {
                getDefaultApplication().showToast("保存失败，程序出现错误");
                e.printStackTrace();
                dismissTaskSpinnerDialog();
                return;
            }
        }
    };

    /**
     * Receives the outcome of SubmitMyTask. Every callback except OnTipsResponse ends by hiding
     * the task dialog.
     */
    class SubmitTaskListener implements SubmitMyTask.SubmitMyTaskListener {

        @Override
        public void OnNetworkUnAvailable() {
            getDefaultApplication().showToast("上传失败,请稍候重试:网络连接异常");
            dismissTaskSpinnerDialog();
        }

        @Override
        public void OnUploadSuccess(Json_Task request) {
            getDefaultApplication().showToast("任务上传成功");
            RecordOperation.addRecord(Activity_TaskDetails.this,
                    "task_submit");

            try {
                showTaskSpinnerDialog("更新本地任务状态...");
                taskImp.SaveOrSubmitJsonOfTaskById(taskId,
                        layout_remark.getResult(), request, true);
                saved = true;
            } catch (SqliteException e) {

                e.printStackTrace();
                getDefaultApplication().showToast("保存失败，数据库异常");

            }
            dismissTaskSpinnerDialog();
            finish();
        }

        @Override
        public void OnUploadFailed(String message) {
            getDefaultApplication().showToast("上传失败," + message);
            dismissTaskSpinnerDialog();
        }

        @Override
        public void OnRequestHasFinished() {
            try {
                taskImp.ChangeFinishedByTaskId(taskId, 1);// 完成
            } catch (SqliteException e) {
                e.printStackTrace();
            }
            getDefaultApplication().showToast("此任务已经完成,无需再次提交");
            dismissTaskSpinnerDialog();
            finish();
        }

        @Override
        public void OnTipsResponse() {
            showTaskSpinnerDialog("网络环境不理想，请耐心等待或稍后重试。");
        }

        @Override
        public void OnCancel() {
            getDefaultApplication().showToast("任务提交被取消");
            dismissTaskSpinnerDialog();
            submitMyTask = null;
        }

    }

    /**
     * Spinner-style dialog that the user can cancel. canCancel returns false only while the submit
     * task is running and hasResponsed() is true; otherwise, including when no submit exists or it
     * has finished, it returns true.
     */
    class TaskProgressDialog extends CancelAbleProgressDialog {

        public TaskProgressDialog(Context context) {
            super(context);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setCancelable(true);
        }

        @Override
        public boolean canCancel() {
            if (submitMyTask != null
                    && submitMyTask.getStatus() != AsyncTask.Status.FINISHED) {
                if (submitMyTask.hasResponsed()) {
                    getDefaultApplication().showToast(
                            "任务已经提交至服务器,无法取消,等待后续处理");
                    return false;
                } else
                    return true;
            }

            return true;
        }

    }
}
