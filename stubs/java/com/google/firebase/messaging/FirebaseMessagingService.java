// Stand-in for Firebase Cloud Messaging's service (firebase-messaging is not served here, and
// push delivery is Google's service): a plain Service whose onMessageReceived a caller invokes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
