/*
 * Uploads a batch of survey images to the server as a background job that needs the network and is
 * persisted. SaveImageRequest.generate builds the JSON body from the images and the survey and
 * study ids. At each stage (Queued, Syncing, Synced or Cancelled) every image in the list gets
 * that status and synced flag and is handed to ImageDelegate.add, while a SaveImageJobEvent
 * announces the stage on the EventBus. onRun waits on a latch for the Volley reply and throws on
 * error, so the queue retries it.
 */
package com.zalvavia.intouch.jobs;

import static com.zalvavia.intouch.constant.AppConstant.CANCELLED;
import static com.zalvavia.intouch.constant.AppConstant.QUEUED;
import static com.zalvavia.intouch.constant.AppConstant.SYNCED;
import static com.zalvavia.intouch.constant.AppConstant.SYNCING;
import static com.zalvavia.intouch.constant.WebServiceConstant.SAVE_IMAGE_URL;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zalvavia.intouch.jobs.events.SaveImageJobEvent;
import com.zalvavia.intouch.listener.VolleyCallsBack;
import com.zalvavia.intouch.model.delegate.ImageDelegate;
import com.zalvavia.intouch.model.entities.Image;
import com.zalvavia.intouch.model.requests.SaveImageRequest;
import com.zalvavia.intouch.network.VolleyServerCom;
import com.zalvavia.intouch.util.LogUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class SaveImageJob extends Job implements VolleyCallsBack {
    public static final int PRIORITY = 1;
    // onRun waits on this for the reply, and throws when it was an error, so the job is retried.
    private transient CountDownLatch reply;
    /**
     * Written by onVolleyError and checked by onRun after the latch opens; transient, so it is not
     * stored with the job.
     */
    private transient boolean failed;
    /**
     * Stored with the persisted job; the same Image objects are updated and handed to
     * ImageDelegate.add again at each status change.
     */
    private List<Image> imageList;
    private String surveyId;
    private String studyId;

    public SaveImageJob(List<Image> imageList, String surveyId, String studyId) {
        // Priority 1, runs only with network, and is persisted so pending uploads survive
        // restarts.
        super(new Params(PRIORITY).requireNetwork().persist());
        this.imageList = imageList;
        this.surveyId = surveyId;
        this.studyId = studyId;
    }

    @Override
    public void onAdded() {
        saveImageStatus(QUEUED,false);
        EventBus.getDefault().post(new SaveImageJobEvent(QUEUED));
    }

    @Override
    public void onRun() throws Throwable {
        // The body is built before the status moves to Syncing, so if generate throws, the images
        // keep their earlier status and the queue retries the job.
        String jsonStudy = SaveImageRequest.generate(imageList, this.surveyId, this.studyId);
        saveImageStatus(SYNCING,false);
        EventBus.getDefault().post(new SaveImageJobEvent(SYNCING));
        // Latch and flag are reset before the request is sent, so this run waits only on its own
        // reply.
        reply = new CountDownLatch(1);
        failed = false;
        VolleyServerCom volleyServerCom = new VolleyServerCom(getApplicationContext(), this);
        // Request code 1 ties the reply to the case handled in onVolleySuccess.
        volleyServerCom.POSTRequest(SAVE_IMAGE_URL, jsonStudy,"image_save", 1);
        reply.await();
        if (failed) throw new Exception("image_save failed");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any failure is retried after an exponential back-off that starts at 1000 ms and grows
        // with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Marks every image Cancelled once the queue gives up on or cancels the job.
        saveImageStatus(CANCELLED,false);
        EventBus.getDefault().post(new SaveImageJobEvent(CANCELLED));
    }

    @Override
    public void onVolleySuccess(String result, int requestCode) {
        switch (requestCode) {
            case 1:
                LogUtil.i(result);
                saveImageStatus(SYNCED,true);
                EventBus.getDefault().post(new SaveImageJobEvent(SYNCED));
                break;
        }
        // Released for any request code, so onRun always wakes after a success callback.
        reply.countDown();
    }

    private void saveImageStatus(String status,boolean isSynced) {
        ImageDelegate imageDelegate = new ImageDelegate();
        // An empty list leaves no image to update.
        for (Image image : imageList) {
            image.setStatus(status);
            image.setSynced(isSynced);
            imageDelegate.add(image);
        }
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
