/*
 * Job-queue scheduler service on the GCM backend; when it is woken, it runs scheduled jobs on the
 * JobManager returned by InTouchApp's instance, so they use the app's own queue.
 */
package com.zalvavia.intouch.jobs.services;

import androidx.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.zalvavia.intouch.InTouchApp;

public class MyGcmJobService extends GcmJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        return InTouchApp.getInstance().getJobManager();
    }
}
