/*
 * Sets up, once per process, the database helper, the preferences store and the job queue that
 * runs uploads, and publishes them through static fields and getInstance so code without a Context
 * can reach them. onCreate must run before any of these are read, since until then they are null.
 * The JobManager is built lazily but is forced into being at startup.
 */
package com.zalvavia.intouch;

import android.app.Application;
import android.os.Build;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.zalvavia.intouch.jobs.services.MyGcmJobService;
import com.zalvavia.intouch.jobs.services.MyJobService;
import com.zalvavia.intouch.model.db.DBAdapter;
import com.zalvavia.intouch.util.PreferencesManager;

/**
 * The application: holds the database helper, the stored session and the JobManager that runs
 * the uploads, scheduled through MyJobService (API 21+) or MyGcmJobService below.
 */
public class InTouchApp extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the Application has
     * been created.
     */
    private static InTouchApp instance;
    public static DBAdapter dbHelper;
    public static PreferencesManager preferencesManager;
    /**
     * Set while MainActivity exists: notifications then open it instead of the login screen.
     */
    public static boolean APP_IN_FOREGROUND_OR_BACKGROUND = false;
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DBAdapter(this);
        preferencesManager = new PreferencesManager(this);
        // Called here for its side effect: the queue exists from startup instead of waiting for
        // the first screen or scheduler service to ask for it.
        getJobManager();
    }

    public static InTouchApp getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads arriving before the field is set cannot each build a
     * JobManager. The queue keeps between 1 and 3 consumer threads, adds a consumer for every 3
     * waiting jobs, and lets an idle one stop after 120 seconds.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            Configuration.Builder builder = new Configuration.Builder(this)
                    .minConsumerCount(1)
                    .maxConsumerCount(3)
                    .loadFactor(3)
                    .consumerKeepAlive(120);
            // On API 21 and later, jobs are woken through the framework JobScheduler via
            // MyJobService, and on older devices through the GCM scheduler via MyGcmJobService;
            // true lets the library batch its scheduling requests.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true);
            } else {
                builder.scheduler(GcmJobSchedulerService.createSchedulerFor(this, MyGcmJobService.class), true);
            }
            jobManager = new JobManager(builder.build());
        }
        return jobManager;
    }
}
