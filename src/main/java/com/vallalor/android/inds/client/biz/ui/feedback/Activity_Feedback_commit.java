/*
 * Screen for writing and submitting a text suggestion. The draft is kept in a preference across
 * pauses. The submit button checks for text and network, then starts an HTTP upload. Its result
 * listener stores the accepted entry locally through FeedbackImp and clears the draft. A character
 * counter follows every edit, and one reusable Toast carries most messages. Two further methods
 * build randomly filled feedback records and write them through the same FeedbackImp.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.entity.Inds_Feedback;
import com.vallalor.android.inds.client.biz.entity.Inds_Feedback_commit_back;
import com.vallalor.android.inds.client.biz.ui.poicollection.PoiListener;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 意见反馈模块
 */
public class Activity_Feedback_commit extends BaseSimpleActivity {
    private Button bt_commit;
    private EditText ev_suggestion;
    private TextView tv_limit;
    /**
     * Created first in onCreate; save, fetchMany and the result listener all write through it.
     */
    FeedbackImp feedbackImp;
    /**
     * Overwritten by every generated record in save and fetchMany; the result listener uses its
     * own local id instead.
     */
    String uuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackImp = new FeedbackImp(this);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_up);

        ev_suggestion = (EditText) findViewById(R.id.editText_suggestion);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        bt_commit = (Button) findViewById(R.id.button_commit);
        bt_commit.setOnClickListener(new Btn_CommitClickListener());

        ev_suggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 200, e.g. 57 characters gives "57/200". It also
                // runs when the text is set in code, in onStart or after a successful upload.
                tv_limit.setText(s.length() + "/" + 200);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the draft each time the screen becomes visible, paired with the save in
        // onPause.
        ev_suggestion.setText(getPreference("Preference_feedback_temp", ""));
    }

   Inds_Feedback  save(){
       uuid = DataUtil.getUUID();
       Inds_Feedback feedback=new Inds_Feedback();
       long current = new Date().getTime();
       try {
           // nextInt(99) gives 0–98, of which 49 values are odd, so status is 1 in 49 of 99 cases.
           int statu=new Random().nextInt(99)%2;
           feedback.setId(uuid);
           feedback.setContent(getRandomString(21));
           feedback.setStatus(statu);
           // Backdates by a whole number of days from 0 to 119; e.g. 30 gives 30*1000*3600*24 =
           // 2,592,000,000 ms earlier.
           feedback.setSubTime(current-new Random().nextInt(120)*1000L*3600*24);

           feedbackImp.insertFeedback(feedback);
           // For status 1 a second object carrying only id, status and reply fields is passed to
           // the update. That reply-only object, not the inserted one, is what save returns.
           if (statu==1){
               feedback=new Inds_Feedback();
               feedback.setId(uuid);
               feedback.setStatus(statu);
               // Length is 0–98, so the reply can be an empty string.
               feedback.setReply(getRandomString(new Random().nextInt(99)));
               feedback.setReplyName(getRandomString(5));
               // The int product peaks at 119*3600*24 = 10,281,600 before widening by 1000L, so it
               // cannot overflow.
               feedback.setReplyTime(current-new Random().nextInt(120)*3600*24*1000L);

               feedbackImp.updateFeedback(feedback);
           }

       } catch (SqliteException e) {
           e.printStackTrace();
       }
       return feedback;
   }
      /**
       * Each character is picked independently and uniformly from the fixed pool below; a length
       * of 0 returns "".
       */
      public static String getRandomString(int length){
        //随机字符串的随机字符库
        String KeyString = "荷塘月色是中国著名文学家朱自清任教清华大学时所写的一篇散文，因收入中学语文教材而广为人知";
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        int len = KeyString.length();
        for (int i = 0; i < length; i++) {
            sb.append(KeyString.charAt(random.nextInt(len)));
        }
        return sb.toString();
    }

    /**
     * Runs 22 rounds (i from 1 to 22), collecting records and replies, then writes both lists in
     * two batch calls.
     */
    void fetchMany(){
        ArrayList<Inds_Feedback> feedbacks = new ArrayList<>();

        ArrayList<Inds_Feedback> replies = new ArrayList<>();

        try {
            for(int i=1;i<23;i++){
                uuid = DataUtil.getUUID();
                Inds_Feedback feedback=new Inds_Feedback();
                long current = new Date().getTime();
                int statu=new Random().nextInt(99)%2;
                feedback.setId(uuid);
                feedback.setContent(getRandomString(21));
                feedback.setStatus(statu);
                feedback.setSubTime(current-new Random().nextInt(120)*1000L*3600*24);
                if (statu==1){
                    feedback.setReply(getRandomString(new Random().nextInt(99)));
                    feedback.setReplyName(getRandomString(5));
                    feedback.setReplyTime(current-new Random().nextInt(120)*3600*24*1000L);
                }
                feedbacks.add(feedback);

                // Every round also builds a reply with status 1, even when the record's own status
                // is 0.
                Inds_Feedback reply=new Inds_Feedback();
                reply.setId(uuid);
                reply.setStatus(1);
                reply.setReply(getRandomString(new Random().nextInt(99)));
                reply.setReplyName(getRandomString(5));
                reply.setReplyTime(current-new Random().nextInt(120)*3600*24*1000L);
                replies.add(reply);
            }

            // The batch insert runs before the batch update. An exception in either stops the rest
            // and is only printed.
            feedbackImp.insertReplies(feedbacks);

            feedbackImp.updatereplies(replies);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending message so it does not outlive the screen.
        cancelToast();
        //保存反馈意见

        if (ev_suggestion.getText().toString()!=null)
        setPreference("Preference_feedback_temp", ev_suggestion.getText().toString());

    }

    /**
     * 意见反馈服务返回
     */
    public class FeedbackCommitListener extends PoiListener{

        /**
         * Captured at click time, so edits made during the upload do not change what is stored.
         */
        String feedbackContent="";
        public FeedbackCommitListener(Context context, String feedbackContent) {
            super(context);
            this.feedbackContent=feedbackContent;
        }

        @Override
        public void DealResult(Object result) {
            // Each callback closes the spinner opened by the submit click before doing anything
            // else.
            Activity_Feedback_commit.this.dismissSpinnerDialog();
            switch (((Inds_Feedback_commit_back) result).getResponseCode()) {
                // 成功
                case 1:
                    // The server-assigned id shadows the activity's uuid field.
                    String uuid = ((Inds_Feedback_commit_back) result).getId();

                    try{

                        Inds_Feedback feedback = new Inds_Feedback();
                        feedback.setId(uuid);
                        feedback.setContent(feedbackContent);
                        feedback.setSubTime(((Inds_Feedback_commit_back) result).getSubTime());

                        // If this insert throws, the next two lines are skipped and the draft
                        // stays, yet the success toast still shows.
                        feedbackImp.insertFeedback(feedback);
                        setPreference("Preference_feedback_temp","");
                        // Clearing the field fires the watcher, resetting the counter to "0/200".
                        ev_suggestion.setText("");

                    } catch (SqliteException e) {
                        e.printStackTrace();
                    }

                    showToastCancelable("上传成功");
                    break;
                case 100:
                    showToastCancelable("上传失败,请更新后重试");
                    break;
                case 104:
                    showToastCancelable("请求数据异常,请更新后重试");
                    break;
                case 105:
                    showToastCancelable("服务器响应异常,请更新后重试");
                    break;
                default:
                    showToastCancelable("其他错误，错误码" + ((Inds_Feedback_commit_back) result).getResponseCode());
                    break;
            }
        }

        @Override
        public void ResponseTimeOut() {
            Activity_Feedback_commit.this.dismissSpinnerDialog();
            // Uses the application-level toast rather than the reusable one, so onPause does not
            // cancel it.
            getDefaultApplication().showToast("上传请求超时,请您选择较好的网络信号环境或检查网络配置");
        }

        @Override
        public void OtherException(String e) {
            Activity_Feedback_commit.this.dismissSpinnerDialog();
            getDefaultApplication().showToast("上传异常，错误码："+e+" 请稍后重试");
        }
    }

    Toast toast;
    /**
     * One Toast is created lazily and reused, so a new message replaces the shown text instead of
     * queueing. msg + "" turns null into "null".
     */
    protected void showToastCancelable(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg + "", Toast.LENGTH_LONG);
        }
        toast.setText(msg + "");
        toast.show();
    }
    protected void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 点击“提交意见”按钮
     */
    class Btn_CommitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String feedbackContent= ev_suggestion.getText().toString();

            // Empty input is rejected with a toast and nothing is sent.
            if (feedbackContent != null && feedbackContent.length() != 0) {

                // The draft is stored before the network check, so it survives a failed or refused
                // upload.
                setPreference("Preference_feedback_temp", ev_suggestion.getText().toString());

                if(AndroidUtils.IsNetworkAvailable(Activity_Feedback_commit.this)){

                    // Closed only by one of the listener's three callbacks.
                    showSpinnerDialog("意见提交中，请等待");

                    new HttpCommitFeedback(Activity_Feedback_commit.this,feedbackContent,new FeedbackCommitListener(Activity_Feedback_commit.this,feedbackContent)).execute();

                }else{
                    showToastCancelable("网络异常，请设置后重试");
                }
            } else {
                showToastCancelable("意见为空，请填写后提交");
            }
        }
    }

}
