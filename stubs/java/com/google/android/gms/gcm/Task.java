// Stand-in for Google Play services' GCM Task (play-services-gcm is not served here).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class Task {
    final String tag;
    final Class<?> service;
    final Bundle extras;

    Task(String tag, Class<?> service, Bundle extras) {
        this.tag = tag;
        this.service = service;
        this.extras = extras;
    }
}
