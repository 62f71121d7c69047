/*
 * Wraps one task photo record as a PhotoItem and reads the image file named by getPicName.
 * loadBitmap decodes the file at reduced size once and caches it in the inherited bitmap field. If
 * the file is missing or decoding throws, it uses a placeholder image instead. getSizeByKb reports
 * the file's size and throws if the file does not exist.
 */
package com.vallalor.android.inds.client.biz.ui.task.layout;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskPic;
import com.vallalor.android.inds.client.common.layout.PhotoItem;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.ImageUtil;

import java.io.File;

/**
 * @Description: 任务界面的照片项
 */
public class Photo_Task extends PhotoItem {

    Context mContext;
    UploadTaskPic photo;
    
    public Photo_Task(Context context, UploadTaskPic photo) {
        this.mContext = context;
        this.photo = photo;
    }
    
    public int getSizeByKb() throws Exception {
        
        long bytes = 0;
        
        File file = new File(photo.getPicName());
        
        if (file.exists()) {
            bytes = file.length();
        } else {
            throw new Exception("无法获取文件大小");
        }
        
        // Integer division rounds down, e.g. 1500 bytes gives 1 and anything under 1024 bytes
        // gives 0.
        int kb = (int) (bytes/1024);
        
        return kb;
    }

    @Override
    public void loadBitmap() {
        // Decodes only when nothing is cached, so repeated calls reuse the first bitmap.
        if (bitmap == null) {
            try {
                File file = new File(photo.getPicName());
                if (file.exists()) {
                    BitmapFactory.Options opts=new BitmapFactory.Options();
                    // A sample size of 2 halves width and height, e.g. 4000x3000 decodes as
                    // 2000x1500, a quarter of the pixels.
                    opts.inSampleSize = 2;
                    
                    bitmap = BitmapFactory.decodeFile(photo.getPicName(),opts);
                } else {
                    // Caught by the general handler below, which shows the picture_unfind
                    // placeholder.
                    throw new Exception("文件无法访问");
                }

            } catch (SqliteException e) {
                e.printStackTrace();

                // A SqliteException shows the load_failed image, while any other exception falls
                // through to picture_unfind.
                bitmap = ImageUtil.GetBitmapFile(R.drawable.load_failed, mContext);
            } catch (Exception e) {

                bitmap = ImageUtil.GetBitmapFile(R.drawable.picture_unfind, mContext);
            }
        }
    }

    @Override
    public void release() {
        // Drops the photo record before the base class releases its own state.
        photo = null;
        super.release();
    }

}
