/*
 * Job-queue scheduler service backed by the framework JobScheduler; when the system wakes it, jobs
 * run on the JobManager obtained from InTouchApp's instance.
 */
package com.zalvavia.intouch.jobs.services;

import androidx.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.zalvavia.intouch.InTouchApp;

public class MyJobService extends FrameworkJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        return InTouchApp.getInstance().getJobManager();
    }
}
