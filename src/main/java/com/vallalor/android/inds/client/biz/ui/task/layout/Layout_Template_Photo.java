/*
 * Builds the photo section of a task form on top of the shared template base. It shows a
 * horizontal gallery of task pictures and lets the user add pictures through the camera screen.
 * When editing is allowed, a long-press menu also lets the user delete, rename or view a picture.
 * Incoming UploadTaskPic entries are wrapped into Photo_Task items in photoList, and background
 * threads load their bitmaps, then post a gallery refresh to the main-thread handler. New pictures
 * come back through onActivityResult and are moved into a per-task folder. getResult returns only
 * pictures whose files still exist, renumbered from zero.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskPic;
import com.vallalor.android.inds.client.biz.ui.infocollection.Activity_DailyRecordDetails;
import com.vallalor.android.inds.client.biz.ui.task.Activity_TaskDetails;
import com.vallalor.android.inds.client.common.activity.photodisplay.Activity_TakePhoto;
import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.common.layout.ImageAdapter;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DataUtil;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务拍照模板
 */
public class Layout_Template_Photo extends Layout_Template_Base<List<UploadTaskPic>> {

    //照片最大数量
    private final int maxPhotoSize = 3;

    /**
     * Activity that owns the section; it is used for dialogs and for startActivityForResult, so
     * the camera result is delivered to this activity.
     */
    Activity mContext;

    CTSIApplication application;

    View view;
    LayoutInflater inflater ;

    /**
     * Per-task folder, G.INSTANCE_PATH_PICTURE + taskId + "/"; the trailing slash matters because
     * renaming appends the file name by plain string concatenation.
     */
    String picturefolder;

    ImageView btn_taskphoto;
    Gallery gallery_photolist;

    String taskId ;

    //以下为图片列表适配的数据和方法
    List<UploadTaskPic> taskPhotos;
    /**
     * The list the gallery adapter shows and that getResult, isAvailable and unAvailableMsg read;
     * its positions are also the indices used by load threads and by the long-press menu.
     */
    List<Photo_Task> photoList;//用于图片列表的显示


    //已删除的图片的路径列表
    List<String>deletedphotoList;
    //图片列表的adapter
    ImageAdapter<Photo_Task> adapter;

    //显示进度条
    private final int showPDialog = 1;
    //停止进度条
    private final int dissmissPDialog = 2;
    //刷新图片列表
    private final int refreshGallery = 3;

    /**
     * The handler is built with no explicit Looper, so it binds to the thread that constructs the
     * view; load threads post refreshes through it instead of touching the adapter themselves.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case showPDialog:
                    // Created once on first use, then reused for each later spinner message.
                    if (pdialog == null) {
                        pdialog = new ProgressDialog(mContext);
                    }
                    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                    pdialog.setCancelable(false);// 设置是否可以通过点击Back键取消
                    // msg.obj must be non-null here; showSpinnerDialog always sets it to the
                    // message text.
                    pdialog.setMessage(msg.obj.toString());

                    if (!pdialog.isShowing()) {
                        pdialog.show();
                    }
                    break;
                case dissmissPDialog:
                    if(pdialog!=null&&pdialog.isShowing())
                    {pdialog.dismiss();}
                    break;
                case refreshGallery:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
            return true;
        }
    });
    /**
     * Order must match the cases in itemLongClickListener: 0 deletes, 1 renames, 2 views.
     */
    private final String longClick_items[] = new String[]{"删除", "改名" ,"查看图片"};
    //菜单选项的代码
    private final int CONTEXT_MENU_CHANGENAME = 0x01;
    /**
     * Stays -1 until a long press; the menu listener sets it and the later dialog callbacks read
     * it, because they only receive the chosen button.
     */
    int currentLongClickItemIndex = -1;//当前长按的条目index

    private ProgressDialog pdialog;

    public List<String> getDeletedphotoList() {
        return deletedphotoList;
    }

    public void setDeletedphotoList(List<String> deletedphotoList) {
        this.deletedphotoList = deletedphotoList;
    }

    //长按菜单的弹出
    private View.OnCreateContextMenuListener longClickMenuListener = new View.OnCreateContextMenuListener() {
        public void onCreateContextMenu(ContextMenu menu,
                                        View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Instead of filling the context menu, this opens a select-list dialog and keeps the
            // pressed position for the follow-up dialogs.
            currentLongClickItemIndex = adapterMenuInfo.position;
            application.ShowSelectListDialog(
                    mContext, "菜单", longClick_items, itemLongClickListener);
        }
    };

    //确认删除的事件
    private DialogInterface.OnClickListener onDeleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Takes the path before removing the item; only the list entry is removed here and the
            // file stays on disk, its path being recorded in deletedphotoList.
            Photo_Task photo = photoList.get(currentLongClickItemIndex);
            String filePath = photo.photo.getPicName();
            photoList.remove(currentLongClickItemIndex);
            RefreshGallery();
            // Keeping deleted paths also lets a later rename reuse the name of a file deleted this
            // way.
            deletedphotoList.add(filePath);
            application.showToast("删除图片成功");
        }
    };

    //长按菜单后的点击事件
    private DialogInterface.OnClickListener itemLongClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int event) {
            // event is the chosen index in longClick_items.
            switch (event) {

                case 0:
                    application.ShowYesNoDialog(mContext, "确认", "您确认要删除此图片？", onDeleteConfirmListener, null);
                    break;
                case 1://重命名
                    new ChangeNameDialog(photoList.get(currentLongClickItemIndex)).show();
                    break;
                case 2:
                    try {
                        // A missing file raises FileNotFoundException, which is reported with a
                        // toast instead of opening the viewer.
                        AndroidUtils.showPictureUseDefaultViewer(mContext, photoList.get(currentLongClickItemIndex).photo.getPicName());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        application.showToast("文件不存在,查看失败");
                    }


                    break;
            }
        }
    };

    /**
     * Going through the handler lets the spinner helpers and RefreshGallery be called from any
     * thread.
     */
    protected void showSpinnerDialog(String msg) {
        Message message = handler.obtainMessage();
        message.what = showPDialog;
        message.obj = msg;
        handler.sendMessage(message);
    }

    protected void dismissSpinnerDialog() {
        Message message = handler.obtainMessage();
        message.what = dissmissPDialog;
        handler.sendMessage(message);
    }

    protected void RefreshGallery() {
        handler.sendEmptyMessage(refreshGallery);
    }


    /**
     * 初始化模板拍照组
     * @param context
     * @param taskId        :任务id
     * @param list：要显示的图片数据
     * @param canEdit：是否可编辑图片
     */
    public Layout_Template_Photo(Activity context, String taskId, List<UploadTaskPic> list, boolean canEdit) {

        // The base constructor supplies txv_template_info and layout_template_container, which are
        // used below.
        super(context);

        txv_template_info.setText("拍照任务");

        mContext = context;

        application = (CTSIApplication) mContext.getApplication();

        this.taskId = taskId;//任务id
        picturefolder =  G.INSTANCE_PATH_PICTURE + taskId + "/";//图片文件夹地址


        //////////////////////////额外布局出来的
        inflater = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        view = inflate(context, R.layout.layout_template_photo, null);

        btn_taskphoto = (ImageView)view.findViewById(R.id.btn_takephoto);
        gallery_photolist = (Gallery) view.findViewById(R.id.gallery_photolist);

        //为空则新建列表
        this.taskPhotos = (list == null) ? new ArrayList<UploadTaskPic>() : list;


        btn_taskphoto.setOnClickListener(new BtnTaskphotoOnClickListener());
        layout_template_container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //////////////////////////额外布局出来的
        photoList = new ArrayList<Photo_Task>();
        deletedphotoList = new ArrayList<String>();
        adapter = new TaskPhotoAdapter();
        gallery_photolist.setAdapter(adapter);

        // The long-press menu is registered only when editing is allowed; in read-only mode the
        // camera button is also hidden.
        if(canEdit)
        {
        	gallery_photolist.setOnCreateContextMenuListener(longClickMenuListener);
            btn_taskphoto.setVisibility(View.VISIBLE);
        }else{
        	btn_taskphoto.setVisibility(View.GONE);
        }
        
        for (int i = 0; i < taskPhotos.size(); i++) {
            photoList.add(new Photo_Task(mContext, taskPhotos.get(i)));
        }

        //最后加载图片
        for (int i = 0; i < photoList.size(); i++) {
            new LoadPhotoThread(i).start();

        }

    }

    /**
     * Frees the resources each Photo_Task holds, then asks the VM to collect garbage.
     */
    public void onDestroy() {
        for (Photo_Task photo : photoList) {
            photo.release();

        }
        System.gc();

    }

    //用于多线程加载图片的线程类
    class LoadPhotoThread extends Thread {

        /**
         * Position in photoList of the item whose bitmap this thread loads.
         */
        int index;

        public LoadPhotoThread(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            super.run();
            // Loading runs off the main thread; RefreshGallery then posts notifyDataSetChanged to
            // the handler.
            photoList.get(this.index).loadBitmap();
            RefreshGallery();
        }

    }


    /**
     * 重写父类方法，获取任务照片列表
     */
    @Override
    public List<UploadTaskPic> getResult() {

        // Items whose files are gone are skipped and the rest are renumbered; for three photos
        // with the second file missing, the first gets index 0 and the third gets index 1.
        List<UploadTaskPic> result = new ArrayList<UploadTaskPic>();

        int index = 0;
        for (int i = 0; i < photoList.size(); i++) {
            if(new File(photoList.get(i).photo.getPicName()).exists())
            {
                photoList.get(i).photo.setIndex(index);//重新设置顺序
                result.add(index, photoList.get(i).photo);
                index++;
            }

        }

        return result;
    }

    @Override
    public boolean isAvailable() {
        // True for an empty list; false as soon as one file is missing.
        boolean result = true;
        for (int i = 0; i < photoList.size(); i++) {
            if(!new File(photoList.get(i).photo.getPicName()).exists())
            {
                result = false;
                break;
            }

        }
        return result;
    }

    @Override
    public String unAvailableMsg() {
        // For missing photos 1 and 3 this builds "1 ,3 ,", and the substring drops the final
        // comma, giving "第 1 ,3 张图片无法找到"; it relies on at least one file being missing.
        String unfindfileIndex = "";
        for (int i = 0; i < photoList.size(); i++) {
            if(!new File(photoList.get(i).photo.getPicName()).exists())
            {
                unfindfileIndex += (i+1) + " ,";
            }

        }
        unfindfileIndex = unfindfileIndex.substring(0, unfindfileIndex.length()-1);
        return "第 " + unfindfileIndex + "张图片无法找到";
    }

    //拍照的点击事件
    class BtnTaskphotoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The limit of three counts every item in photoList, including those still loading.
            if (photoList.size() >= maxPhotoSize) {
                application.ShowErrorAlertDialog(mContext, "错误", "任务照片数量超出");
                return;
            }
            if (!AndroidUtils.IsSDCardAvailable()) {
                application.ShowErrorAlertDialog(mContext, "错误", "SD卡不可用");
                return;
            }

            // Logs the action under a key chosen by the host activity type; other hosts log
            // nothing.
            if (mContext instanceof Activity_TaskDetails) {
                RecordOperation.addRecord(mContext, "task_photo");
            } else if (mContext instanceof Activity_DailyRecordDetails) {
                RecordOperation.addRecord(mContext, "work_photo");
            }

            //使用自定义的照相界面
            try {
                Intent it = new Intent(mContext, Activity_TakePhoto.class);
                // The result comes back to the host activity, which is why the picture is picked
                // up in onActivityResult.
                mContext.startActivityForResult(it, Activity_TakePhoto.REQUESTCODE);
            } catch (Exception e) {
                application.showToast("照相功能启动失败");
            }

        }
    }


    //拍照后的接收消息事件方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case Activity_TakePhoto.REQUESTCODE:
                switch (resultCode) {
                    case Activity_TakePhoto.RESULTCODE_SUCCESS_PHOTO: {

                        // One UUID serves as both the item id and the file name, so each new
                        // picture is saved as <uuid>.jpg in picturefolder.
                        String newItemId = DataUtil.getUUID();
                        String finalFilePath = data
                                .getStringExtra(Activity_TakePhoto.INTENT_RETURN_PHOTOPATH);

                        // A missing source file or a copy error ends here as a toast, and no item
                        // is added.
                        try {
                            addNewPicture(finalFilePath, newItemId,
                                    picturefolder, newItemId + ".jpg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            application
                                    .showToast("处理采集照片失败");
                        }

                    }
                    break;
                    case Activity_TakePhoto.RESULTCODE_CREATEFILE_FAILED: {
                        application
                                .showToast("处理采集照片失败,请检查sd卡容量");
                    }
                    break;

                }
                break;
        }
    }

    /**
     * 添加一个新的图片，复制到图片目录
     *
     * @param sourceFilePath 被复制文件路径
     * @param targetFolder   复制的目标文件夹
     * @param targetFileName 复制的目标文件名
     * @throws Exception
     */
    private void addNewPicture(String sourceFilePath, String id,
                               String targetFolder, String targetFileName) throws Exception {

        // The camera output is moved rather than kept: it is copied into the task folder, then the
        // source is deleted.
        File file = new File(sourceFilePath);

        if (!file.exists()) {
            throw new Exception("目标文件不存在");
        }

        File folder = new File(targetFolder);

        // 如果目录文件夹不存在，则新建
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String targetFilePath = new File(targetFolder, targetFileName)
                .getAbsolutePath();// 完整照片路径
        // FileUtil.createFileAndForders is called even though the folder was created just above.
        File newFile = FileUtil.createFileAndForders(targetFilePath);

        // 复制图片
        FileUtil.copyFile(file, newFile);
        // 删除图片
        file.delete();


        // 新任务照片对象
        UploadTaskPic taskPhoto = new UploadTaskPic();

        taskPhoto.setId(id);
        taskPhoto.setPicName(targetFilePath);

        // The new picture is appended and its bitmap loads asynchronously.
        addItemInPhotoList(new Photo_Task(mContext, taskPhoto));

    }

    /**
     * Synchronized on the layout; the index is the size before appending, so the thread loads
     * exactly the new item.
     */
    public synchronized void addItemInPhotoList(Photo_Task photo) {
        int index = photoList.size();
        photoList.add(index, photo);
        new LoadPhotoThread(index).start();
    }

    //TaskphotoAdapter
    class TaskPhotoAdapter extends ImageAdapter<Photo_Task> {

        public TaskPhotoAdapter() {
            // The adapter shares this photoList instance, so list changes appear after
            // notifyDataSetChanged.
            super(Layout_Template_Photo.this.mContext, photoList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PhotoHolder holder = null;

            // Recycled views are reused; a new holder is sized 200 by 150 dp and given the gallery
            // item background.
            if (convertView == null) {
                holder = new PhotoHolder(Layout_Template_Photo.this.mContext);

                holder.setLayoutParams(new Gallery.LayoutParams(AndroidUtils
                        .convertDip2Px(Layout_Template_Photo.this.mContext, 200), AndroidUtils
                        .convertDip2Px(Layout_Template_Photo.this.mContext, 150)));

                // 设置背景图
                holder.setBackgroundResource(mGalleryItemBackground);

            } else {
                holder = (PhotoHolder) convertView;
            }

            String sizeStr = "";
            try {
                // If the size can't be read, the label stays empty and the error is only printed.
                sizeStr = photoList.get(position).getSizeByKb() + " kb";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Until the load thread finishes, this shows whatever getBitmap returns at that
            // moment; the refresh posted after loading redraws the item.
            holder.setDetail(photoList.get(position).getBitmap(), sizeStr);

            return holder;
        }
    }

    //PhotoHolder
    class PhotoHolder extends RelativeLayout {

        ImageView img_pic;
        TextView txv_size;

        //初始化图片列表显示界面
        public PhotoHolder(Context context) {
            super(context);
            // Inflates the item layout into this RelativeLayout, using the inflater obtained in
            // the outer constructor.
            inflater.inflate(R.layout.adapter_picture_handler, this);

            img_pic = (ImageView) findViewById(R.id.img_pic);
            txv_size = (TextView) findViewById(R.id.txv_size);

        }

        public void setDetail(Bitmap bitmap, String size) {
            img_pic.setImageBitmap(bitmap);
            txv_size.setText(size);
        }
    }

    class ChangeNameDialog extends AlertDialog {

        Photo_Task photo_changename;

        EditTextLengthed etl_newname;

        protected ChangeNameDialog(Photo_Task photo) {
            super(Layout_Template_Photo.this.mContext);

            photo_changename = photo;
            View dialog = inflate(Layout_Template_Photo.this.mContext, R.layout.dialog_changepicturename, null);
            setView(dialog);
            etl_newname = (EditTextLengthed) dialog.findViewById(R.id.etl_newname);
            setTitle("修改名称");
            setMessage(Layout_Template_Photo.this.getResources().getString(R.string.dialog_string_changename));
            setCancelable(false);
            setButton("确定", okListener);
            setButton2("取消", cancelListener);

        }

        private android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Empty or whitespace-only names are rejected before any file work.
                if (TextUtils.isEmpty(etl_newname.getText().trim())) {
                    application
                            .ShowErrorAlertDialog(Layout_Template_Photo.this.mContext, "错误",
                                    Layout_Template_Photo.this.getResources().getString(
                                            R.string.exception_changename_null)
                            );
                    return;
                }
                //获取文件对象
                File f = new File(photo_changename.photo.getPicName());
                if (!f.exists()) {
                    application
                            .ShowErrorAlertDialog(Layout_Template_Photo.this.mContext, "错误",
                                    Layout_Template_Photo.this.getResources().getString(
                                            R.string.exception_changename_nofile)
                            );
                    return;
                }

                //开始更名操作
                showSpinnerDialog("修改图片名称中...");
                // The typed text is used untrimmed plus ".jpg" in the task folder; for example,
                // "front" becomes picturefolder + "front.jpg".
                String newFilePath = picturefolder + etl_newname.getText() + ".jpg";
                File tempFile = new File(newFilePath);

                // An existing target is accepted only if its path is in deletedphotoList; it is
                // then taken off that list and overwritten, and any other clash is an error.
                if (tempFile.exists()) {
                    //对比一下已删除的列表有没有此目标名称相同的文件,有则移出删除列表,无则报错.
                    int sameIndex = -1;
                    for (int i = 0; i < deletedphotoList.size(); i++) {
                        if (deletedphotoList.get(i).equals(newFilePath)) {
                            sameIndex = i;
                            break;
                        }
                    }

                    if (sameIndex < 0) {
                        dismissSpinnerDialog();
                        application
                                .ShowErrorAlertDialog(Layout_Template_Photo.this.mContext, "错误",
                                        "此命名文件已经存在");
                        return;
                    } else {
                        deletedphotoList.remove(sameIndex);
                    }

                }

                //复制到新文件名后删除原文件
                try {
                    // Copy then delete, like addNewPicture; after this succeeds, the item's path
                    // is switched to the new file.
                    tempFile = FileUtil.createFileAndForders(newFilePath);
                    FileUtil.copyFile(f, tempFile);
                    f.delete();
                } catch (Exception e) {
                    dismissSpinnerDialog();
                    application.showToast("更改图片名称失败");
                    return;
                }

                //更新列表中的文件名
                photo_changename.photo.setPicName(newFilePath);


                application.showToast("更改图片名称成功");
                dismissSpinnerDialog();

            }
        };

        private android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog without touching the file or the list.
                dialog.dismiss();
            }
        };


    }

}
