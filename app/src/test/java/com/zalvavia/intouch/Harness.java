package com.zalvavia.intouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavia.intouch.ui.activity.LoginActivity;
import com.zalvavia.intouch.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the survey server stand-in as its own process (started once per JVM,
 * stopped when it exits), waiting on the paused main looper, and the signed-in start.
 */
public final class Harness {
    public static final File SERVER_FOLDER = new File("target/server");

    public static void startServer() throws Exception {
        if (listening()) return;
        SERVER_FOLDER.mkdirs();
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/SurveyServer.java")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(SERVER_FOLDER, "server.log")))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 600 && !listening(); i++) Thread.sleep(100);
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("server.example", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds (Volley and jobs answer on it). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The home screen's controller from the latest signIn, for recreating it. */
    public static ActivityController<MainActivity> mainController;

    /** Logs in through the login screen against the stand-in and opens the home screen. */
    public static MainActivity signIn(String name) throws Exception {
        startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, name);
        type(login, R.id.login_email, "Patient@Example.com");
        type(login, R.id.login_dob, "03151980");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses Start on the home screen and waits for the capture screen. */
    public static void startSurvey(MainActivity main) throws Exception {
        idleUntil(() -> shown(main) != null);
        main.findViewById(R.id.start_btn).performClick();
        idleUntil(() -> main.findViewById(R.id.step_count) != null);
    }

    /** Plays the camera's part: an activity for ACTION_IMAGE_CAPTURE that writes the photo. */
    public static void takePhoto(MainActivity main) throws Exception {
        shadowOf(main).receiveResult(openCamera(main).intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> true);
    }

    /** Presses Take photo and writes the photo where the camera intent asks; no result yet. */
    public static ShadowActivity.IntentForResult openCamera(MainActivity main) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // FileProvider caches its roots per JVM; each Robolectric test has new folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        main.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(("photo " + output).getBytes());
        }
        return shot;
    }

    /** Signs in, starts a survey and takes every photo: the first question shows. */
    public static MainActivity toQuestions(String name) throws Exception {
        MainActivity main = signIn(name);
        startSurvey(main);
        while (main.findViewById(R.id.btn_take_photo) != null) takePhoto(main);
        return main;
    }

    public static RecyclerView answers(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.answer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        return list;
    }

    public static void chooseAnswer(MainActivity main, int position) {
        answers(main).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Presses a button of the question screen and lets its delayed step run. */
    public static void press(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idleUntil(() -> true);
    }
}
