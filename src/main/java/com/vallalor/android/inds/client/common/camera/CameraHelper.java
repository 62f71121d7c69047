/*
 * Launches the system camera app for photos or video through startActivityForResult, using
 * REQUEST_CAPTURE_IMAGE or REQUEST_CODE_TAKE_VIDEO so that the calling activity's onActivityResult
 * can tell the two results apart. cameraMethod asks the camera to write the photo to a timestamped
 * file under the picture directory and stores that path in strImgePath, where the caller can read
 * it once the result returns. videoMethod supplies no output file, so the camera app chooses where
 * the video goes.
 */
package com.vallalor.android.inds.client.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHelper {
    public static final int REQUEST_CAPTURE_IMAGE = 1;
    public static final int REQUEST_CODE_TAKE_VIDEO = 2;
    /**
     * Static and shared: each cameraMethod call overwrites it, and it becomes null when no SD card
     * is available.
     */
    public static String strImgePath = "";
    public static String videoPath = "";

    /**
     * No EXTRA_OUTPUT is given, so the camera app decides where the image goes rather than writing
     * to a chosen file.
     */
    public static void cameraMethodForVersion7(Activity context) throws Exception {
        Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentImage.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        context.startActivityForResult(intentImage, REQUEST_CAPTURE_IMAGE);
    }

    public static void cameraMethodForVersionUp8(Activity context, String path) throws Exception {
        Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(path));
        intentImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intentImage.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intentImage.putExtra(MediaStore.EXTRA_DURATION_LIMIT, -1);
        context.startActivityForResult(intentImage, REQUEST_CAPTURE_IMAGE);
    }


    /**
     * Type 0 gives a ".jpg" path under the picture directory and type 1 gives a ".mp4" path under
     * the camera directory. Any other type, or a missing SD card, returns null. The name is the
     * time down to milliseconds (17 digits), so two calls within the same millisecond produce the
     * same name.
     */
    static String createFileName(int type) {
        String fileName = null;
        if (!AndroidUtils.IsSDCardAvailable()) return null;
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String strDateName = sf.format(new Date());
        switch (type) {
            case 0:
                fileName = G.INFOCOLLECTION_PATH_PICTURE + strDateName + ".jpg";

                break;
            case 1:
                fileName = G.INFOCOLLECTION_PATH_CAMERA + strDateName + ".mp4";
                break;
        }
        return fileName;
    }

    /**
     * 打开相机
     */
    public static void cameraMethod(final Activity activity) {
        try {
            // Any exception from here on is only printed, so a failure to build the path or file
            // simply means the camera is not opened.
            strImgePath = createFileName(0);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(FileUtil.createFileAndForders(strImgePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // In MediaStore, quality 0 means low and 1 means high, so photos taken this way
            // request low quality while the other methods request high.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录像
     */
    public static void videoMethod(final Activity activity) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // The limit is given in seconds: 60 * 60 = 3600, or one hour.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60 * 60);
            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
