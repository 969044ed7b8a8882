/*
 * Checks three things: a push data message posts a notification whose title, text and tap target
 * come from the data and the app's foreground flag; a message with empty data posts nothing; and
 * the database config tool rewrites the committed table config. push() delivers one message and
 * returns the notification with id 0, and target() reads the activity class that the
 * notification's pending intent opens. APP_IN_FOREGROUND_OR_BACKGROUND is static state shared by
 * every test, so it is put back to false afterwards.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvavia.intouch.fcm.MyFirebaseMessagingService;
import com.zalvavia.intouch.model.db.OrmliteDatabaseConfigUtil;
import com.zalvavia.intouch.ui.activity.LoginActivity;
import com.zalvavia.intouch.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndConfigTest {
    private static Notification push(Map<String, String> data) {
        // The service is built through Robolectric so that it has a context; the message goes
        // straight to onMessageReceived with no messaging server involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, "body"));
        NotificationManager manager = (NotificationManager) InTouchApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under id 0, which is what
        // messageWithoutDataPostsNothing relies on.
        return shadowOf(manager).getNotification(0);
    }

    private static String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void dataMessageNotifiesAndOpensTheScreenTheFlagNames() {
        // While the flag is false, a tap opens the login screen; while it is true, it opens
        // MainActivity.
        InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND = false;
        Notification notification = push(Map.of("title", "Reminder", "body", "Your survey is waiting"));
        assertEquals("Reminder", shadowOf(notification).getContentTitle());
        assertEquals("Your survey is waiting", shadowOf(notification).getContentText());
        assertEquals(LoginActivity.class.getName(), target(notification));
        InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND = true;
        try {
            assertEquals(MainActivity.class.getName(), target(push(Map.of("title", "Again", "body", "Still waiting"))));
        } finally {
            // The flag is reset in finally so a failed assertion can't leave it true for later
            // tests.
            InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND = false;
        }
    }

    @Test
    public void messageWithoutDataPostsNothing() {
        assertEquals(null, push(Map.of()));
    }

    @Test
    public void configToolWritesTheCommittedConfig() throws Exception {
        // Builds a throwaway project root that holds the raw resource folder, since the tool's
        // output is read back from under this root.
        File root = Files.createTempDirectory("project").toFile();
        new File(root, "app/src/main/res/raw").mkdirs();
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", root.getPath());
        try {
            OrmliteDatabaseConfigUtil.main(new String[0]);
        } finally {
            // Restored even when the tool throws, so later tests see the original working
            // directory.
            System.setProperty("user.dir", userDir);
        }
        String written = Files.readString(new File(root, "app/src/main/res/raw/ormlite_config.txt").toPath());
        String committed = Files.readString(new File("app/src/main/res/raw/ormlite_config.txt").toPath());
        assertTrue(written.contains("tableName=answer"));
        // Drops the "# generated on" stamp from both texts, so only the table definitions are
        // compared.
        assertEquals(committed.replaceAll("# generated on .*", ""), written.replaceAll("# generated on .*", ""));
    }
}
