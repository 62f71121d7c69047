/*
 * Shows a horizontal progress dialog while a file is downloaded by an HTTP POST of form-encoded
 * parameters to store_path/fileName, and reports the outcome to an OnFileDownLoadListener. show()
 * starts a background DownLoadThread that does all the network and file work. The thread never
 * touches the UI; it posts progress, failure and finish messages to a Handler bound to the
 * constructing thread's looper, which updates the bar, dismisses the dialog and calls the
 * listener. The cancel button posts a cancel message that sets the thread's flag and deletes the
 * file. Both of these steps share one lock with the write loop, so a cancel stops the download
 * between chunks, never in the middle of a write.
 */
package com.vallalor.android.inds.client.common.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Dialog_FileDownload extends ProgressDialog {
    public static interface OnFileDownLoadListener {
        public static final int STATUS_EXCEPTION_PARAMSFORMAT = 1;
        public static final int STATUS_EXCEPTION_PROTOCOL = 2;
        public static final int STATUS_EXCEPTION_RESPONSE = 3;
        public static final int STATUS_EXCEPTION_SDCARD = 4;
        public static final int STATUS_EXCEPTION_OTHER = 4;

        /**
         * Receives the absolute path of the finished file.
         */
        public void Success(String path);

        public void OnFailed(int type, String message);

        public void OnTimeOut();

        public void OnCancel(String path);

    }

    String url;
    HashMap<String, String> params;
    /**
     * Taken from the response's Content-Length and used as the divisor for the percentage.
     */
    long totalFileSize;
    File downloadFile;
    /**
     * These four values are the message codes the handler switches on; cancel is also compared
     * against a failure's arg1.
     */
    final int progress = 0;
    final int failed = 1;
    final int finished = 2;
    final int cancel = 3;
    CTSIApplication application;
    /**
     * Created with no looper argument, so it binds to the constructing thread's looper; the dialog
     * must be built on a thread that has one, and every listener callback runs there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case progress:
                    setProgress(msg.arg1);
                    break;
                case failed:
                    // A failure dismisses the dialog and deletes any partial file before notifying
                    // the listener.
                    if (isShowing())
                        dismiss();
                    deleteFile();
                    if (listener != null) {
                        // A failure with STATUS_EXCEPTION_RESPONSE (3) equals the cancel code (3),
                        // so IO failures during the response reach OnTimeOut instead of OnFailed.
                        if (msg.arg1 == Dialog_FileDownload.this.cancel)
                            listener.OnTimeOut();
                        else
                            listener.OnFailed(msg.arg1, (String) msg.obj);
                    }
                    break;
                case finished:
                    setProgress(100);
                    if (isShowing())
                        dismiss();
                    if (listener != null) {
                        listener.Success(msg.obj.toString());
                    }
                    break;
                case cancel:
                    // The flag is set first; deleteFile below then waits on the lock for any write
                    // in progress, and the thread sees the flag on its next chunk and stops.
                    if (downloadThread != null && downloadThread.isAlive()) {
                        downloadThread.cancelDownload();
                    }
                    if (isShowing())
                        dismiss();
                    deleteFile();
                    if (listener != null) {
                        listener.OnCancel(msg.obj.toString());
                    }
                    break;
            }
            return false;
        }
    });
    OnFileDownLoadListener listener;
    DownLoadThread downloadThread;
    String storePath;
    String fileName;
    Object lock = new Object();

    public Dialog_FileDownload(Context context, String title, String message, String url, HashMap<String, String> params, String store_path, String fileName, OnFileDownLoadListener listener) {
        super(context);
        this.storePath = store_path;
        this.fileName = fileName;
        this.url = url;
        this.params = params;
        this.application = (CTSIApplication) context.getApplicationContext();
        this.downloadFile = new File(store_path, fileName);
        this.listener = listener;

        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setTitle(title);
        setMessage(message);
        setMax(100);
        setProgress(0);
        setIndeterminate(false);
        // The back key cannot dismiss the dialog, so the button is the only way for the user to
        // cancel.
        setCancelable(false);
        setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                OnCancel();
            }
        });
    }

    @Override
    public void show() {
        // A new thread is made for each show() because a Thread can only be started once.
        downloadThread = new DownLoadThread();

        if (AndroidUtils.IsSDCardAvailable()) {
            downloadThread.start();
            super.show();
        } else {
            setProgress(0);
            OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_SDCARD, "sdcard not mounted");
        }
    }

    class DownLoadThread extends Thread {
        /**
         * Written from the handler's thread and read from the download thread; both accessors are
         * synchronized so the change becomes visible across the two threads.
         */
        boolean download_cancle = false;

        @Override
        public void run() {
            super.run();
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> reqList = new ArrayList<NameValuePair>();
            try {
                // Null params send an empty form, and entries with an empty key are skipped.
                if (params != null) {
                    Iterator<String> ite = params.keySet().iterator();
                    while (ite.hasNext()) {
                        String key = ite.next();
                        if (!key.equals("")) {
                            reqList.add(new BasicNameValuePair(key, params.get(key)));
                        }
                    }
                }
                httpPost.setEntity(new UrlEncodedFormEntity(reqList, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_PARAMSFORMAT, e.getMessage());
            }

            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() != 200 && !hascancel()) {
                    OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_PROTOCOL, "status is not ok");
                    httpClient.getConnectionManager().shutdown();
                    return;
                }
                // Content-Length is -1 when the server does not give it, so unsized responses end
                // at the RuntimeException below and are reported as a protocol failure.
                totalFileSize = httpResponse.getEntity().getContentLength();
                if (totalFileSize <= 0) {
                    throw new RuntimeException("无法获知文件大小 ");
                }
                InputStream is = httpResponse.getEntity().getContent();
                FileOutputStream fos = null;
                if (is == null) {
                    throw new RuntimeException("stream is null");
                }
                // Any earlier file at this path is removed and its folders are recreated, so the
                // write starts from an empty file.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                FileUtil.createFileAndForders(downloadFile.getAbsolutePath());
                fos = new FileOutputStream(downloadFile);
                byte[] buf = new byte[2048];
                int downLoadProgress = 0;
                long downLoadFileSize = 0;
                int length = 0;
                ChangeProgress(0);
                while ((length = is.read(buf)) > 0) {
                    // Shares lock with deleteFile, so a cancel can't delete the file in the
                    // middle of a write.
                    synchronized (lock) {
                        if (hascancel()) {
                            httpClient.getConnectionManager().shutdown();
                            break;
                        }
                        fos.write(buf, 0, length);
                        downLoadFileSize += length;
                        // The double division keeps the fraction from truncating to 0: with
                        // 1,024,000 bytes in total and 512,000 written, the result is 0.5 × 100 =
                        // 50.
                        downLoadProgress = (int) (((double) downLoadFileSize / totalFileSize) * 100);
                        ChangeProgress(downLoadProgress);
                        // Once every byte is written the bar is held at 99; only the finished
                        // message sets it to 100.
                        if (downLoadFileSize >= totalFileSize) {
                            ChangeProgress(99);
                        }
                    }
                    // A 50 ms pause per chunk of up to 2048 bytes caps throughput at about 2048 /
                    // 0.05 = 40,960 bytes per second.
                    Thread.sleep(50);
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // After a cancel the handler has already deleted the file and notified the
                // listener, so the thread just returns without reporting success.
                if (hascancel()) {
                    return;
                }
                httpClient.getConnectionManager().shutdown();
                OnFinished();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (!hascancel())
                    OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_PROTOCOL, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                if (!hascancel())
                    OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_RESPONSE, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (!hascancel())
                    OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_PROTOCOL, e.getMessage());
            } catch (Exception e) {
                if (!hascancel())
                    OnFailed(OnFileDownLoadListener.STATUS_EXCEPTION_OTHER, e.getMessage());
            }
        }

        public synchronized void cancelDownload() {
            this.download_cancle = true;
        }

        public synchronized boolean hascancel() {
            return this.download_cancle;
        }

    }

    /**
     * This helper and the three after it only post to the handler, so they can be called from the
     * download thread or the UI thread.
     */
    private void ChangeProgress(int value) {
        Message message = handler.obtainMessage();
        message.what = progress;
        message.arg1 = value;
        handler.sendMessage(message);
    }

    private void OnFailed(int value, String message) {
        Message msg = handler.obtainMessage();
        msg.what = failed;
        msg.arg1 = value;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    private void OnFinished() {
        Message message = handler.obtainMessage();
        message.what = finished;
        message.obj = downloadFile.getAbsolutePath();
        handler.sendMessage(message);
    }

    private void OnCancel() {
        Message message = handler.obtainMessage();
        message.what = cancel;
        message.obj = downloadFile.getAbsolutePath();
        handler.sendMessage(message);
    }

    /**
     * Takes the same lock as the write loop, so the file is never deleted between a cancel check
     * and the write that follows it.
     */
    private void deleteFile() {
        synchronized (lock) {
            if (downloadFile != null && downloadFile.exists())
                downloadFile.delete();
        }

    }

}
