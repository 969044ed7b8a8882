// Stand-in for Google Play services' GcmNetworkManager (play-services-gcm is not served, and Play
// services is a device service): it only keeps the scheduled tasks of each service; nothing
// outside the device would run them.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GcmNetworkManager {
    private static final GcmNetworkManager INSTANCE = new GcmNetworkManager();
    private final List<Task> tasks = new ArrayList<>();

    public static GcmNetworkManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void schedule(Task task) {
        tasks.add(task);
    }

    public synchronized void cancelAllTasks(Class<?> service) {
        tasks.removeIf(task -> task.service == service);
    }
}
