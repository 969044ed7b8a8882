/*
 * Sends one survey answer to the server as a background job from the birbit job queue that needs
 * the network and is persisted. At each stage (Queued when added, Syncing before the request,
 * Synced on success, Cancelled on cancel) the status and synced flag are written onto the question
 * and answer, the answer is handed to AnswerDelegate.add, and a SaveAnswerJobEvent is posted on
 * the EventBus. onRun blocks on a one-count latch until VolleyServerCom calls back; an error sets
 * failed, so onRun throws and the queue retries with exponential back-off.
 */
package com.zalvavia.intouch.jobs;

import static com.zalvavia.intouch.constant.AppConstant.CANCELLED;
import static com.zalvavia.intouch.constant.AppConstant.QUEUED;
import static com.zalvavia.intouch.constant.AppConstant.SYNCED;
import static com.zalvavia.intouch.constant.AppConstant.SYNCING;
import static com.zalvavia.intouch.constant.WebServiceConstant.SAVE_ANSWER_URL;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zalvavia.intouch.jobs.events.SaveAnswerJobEvent;
import com.zalvavia.intouch.listener.VolleyCallsBack;
import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.model.delegate.AnswerDelegate;
import com.zalvavia.intouch.model.delegate.QuestionDelegate;
import com.zalvavia.intouch.network.VolleyServerCom;
import com.zalvavia.intouch.util.LogUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class SaveAnswerJob extends Job implements VolleyCallsBack {
    public static final int PRIORITY = 1;
    // onRun waits on this for the reply, and throws when it was an error, so the job is retried.
    private transient CountDownLatch reply;
    /**
     * Set by onVolleyError and read by onRun once the latch opens; transient like the latch, so
     * neither is stored with the persisted job.
     */
    private transient boolean failed;
    /**
     * These fields are stored with the persisted job and come back when it runs after a restart.
     */
    private String surveyId;
    private Question question;
    private Answer answer;

    public SaveAnswerJob(String surveyId, Question question, Answer answer) {
        // Priority 1, runs only while the network is available, and is persisted so it survives
        // app restarts.
        super(new Params(PRIORITY).requireNetwork().persist());
        this.surveyId=surveyId;
        this.question = question;
        this.answer = answer;
    }

    @Override
    public void onAdded() {
        saveQuesAnsStatus(QUEUED,false);
        EventBus.getDefault().post(new SaveAnswerJobEvent(QUEUED));
    }

    @Override
    public void onRun() throws Throwable {
        // Example body: survey "s1" and answer ID 7 give a JSON object with surveyID "s1" and
        // answerID 7.
        Map<String, Object> params = new HashMap<>();
        params.put("surveyID", surveyId);
        params.put("answerID", answer.getAnswerID());
        String jsonAnswer = new Gson().toJson(params);
        saveQuesAnsStatus(SYNCING,false);
        EventBus.getDefault().post(new SaveAnswerJobEvent(SYNCING));
        // A fresh latch and flag are set for every run, before the request goes out, so the
        // callback always counts down the latch this run waits on.
        reply = new CountDownLatch(1);
        failed = false;
        VolleyServerCom volleyServerCom = new VolleyServerCom(getApplicationContext(), this);
        // Request code 1 matches the only case handled in onVolleySuccess.
        volleyServerCom.POSTRequest(SAVE_ANSWER_URL, jsonAnswer,"save_answer", 1);
        // Blocks the job's worker thread until one of the Volley callbacks counts down.
        reply.await();
        if (failed) throw new Exception("save_answer failed");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every thrown error is retried, with a back-off delay that starts at 1000 ms and grows
        // with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        saveQuesAnsStatus(CANCELLED,false);
        EventBus.getDefault().post(new SaveAnswerJobEvent(CANCELLED));
    }

    @Override
    public void onVolleySuccess(String result, int requestCode) {
        switch (requestCode) {
            case 1:
                LogUtil.i(result);
                saveQuesAnsStatus(SYNCED,true);
                EventBus.getDefault().post(new SaveAnswerJobEvent(SYNCED));
                break;
        }
        // Counted down for any request code, so onRun does not stay blocked when a reply carries
        // an unexpected code.
        reply.countDown();
    }

    /**
     * Sets the status and synced flag on both the question and the answer objects, then passes the
     * answer to AnswerDelegate.add.
     */
    private void saveQuesAnsStatus(String status,boolean isSynced) {
        AnswerDelegate answerDelegate = new AnswerDelegate();
        QuestionDelegate questionDelegate = new QuestionDelegate();
        question.setStatus(status);
        question.setSynced(isSynced);
        answer.setStatus(status);
        answer.setSynced(isSynced);
        answerDelegate.add(answer);
    }

    /**
     * Errors are logged and make onRun throw, so the job runs again after its back-off.
     */
    @Override
    public void onVolleyError(String result, int requestCode) {
        LogUtil.e(result);
        failed = true;
        reply.countDown();
    }
}
