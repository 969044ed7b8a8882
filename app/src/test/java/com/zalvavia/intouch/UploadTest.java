/*
 * Checks the background upload jobs: a study's images upload once its last photo is taken, an
 * answer uploads once its question is answered, a refused upload is tried again, and with no
 * network a job waits with the system JobScheduler for MyJobService. Progress is observed in two
 * ways: SaveImageJobEvent statuses collected through the default EventBus into imageEvents, and
 * status columns read with raw SQL. tearDown unregisters this test and stops the job manager so
 * jobs from one test don't run into the next.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.jobs.SaveAnswerJob;
import com.zalvavia.intouch.jobs.SaveImageJob;
import com.zalvavia.intouch.jobs.events.SaveImageJobEvent;
import com.zalvavia.intouch.jobs.services.MyJobService;
import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Subscribers run by default on the posting thread, which can be a job thread, so the list is
     * synchronized while the test thread reads it.
     */
    private final List<String> imageEvents = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onImageEvent(SaveImageJobEvent event) {
        imageEvents.add(event.getStatus());
    }

    @After
    public void tearDown() {
        // Only one test registers, so the check avoids unregistering a subscriber that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        InTouchApp.getInstance().getJobManager().stop();
    }

    /**
     * The table argument is appended as raw SQL, so it can carry a WHERE clause, as in "answer
     * WHERE answer_id = 12". The image DAO's queryRaw serves any table because the SQL is not
     * bound to the DAO's own table; a null status becomes a null entry.
     */
    private static List<String> statuses(String table) {
        List<String> out = new ArrayList<>();
        try {
            for (String[] row : InTouchApp.dbHelper.getImageDao().queryRaw("SELECT status FROM " + table).getResults()) {
                out.add(row[0]);
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Test
    public void imagesOfAStudyUploadOnceItsLastPhotoIsTaken() throws Exception {
        MainActivity main = Harness.signIn("Doe");
        Harness.startSurvey(main);
        EventBus.getDefault().register(this);
        Harness.takePhoto(main);
        // After the first photo all four image rows still have a null status: nothing is queued
        // yet.
        assertEquals(Collections.nCopies(4, null), statuses("image"));
        // The second photo completes the two-photo study, which starts its upload.
        Harness.takePhoto(main);
        Harness.idleUntil(() -> imageEvents.contains(AppConstant.SYNCED));
        // Exactly one event per status, in order, means one job uploads the whole study.
        assertEquals(List.of(AppConstant.QUEUED, AppConstant.SYNCING, AppConstant.SYNCED), imageEvents);
        assertEquals(List.of(AppConstant.SYNCED, AppConstant.SYNCED), statuses("image").subList(0, 2));
        // The survey id comes from the shown fragment's arguments and gives the folder where the
        // server stored the study's files.
        String surveyId = Harness.shown(main).getArguments().getString(AppConstant.START_SURVEY_KEY);
        File study = new File(Harness.SERVER_FOLDER, "surveys/" + surveyId + "/left-arm");
        // The stored close-up has to hold what the app uploaded for that picture, checked by its
        // opening text.
        assertTrue(new String(Files.readAllBytes(new File(study, "close.jpg").toPath())).startsWith("photo content://com.zalvavia.fileprovider/"));
        assertTrue(new File(study, "wide.jpg").exists());
    }

    @Test
    public void anAnswerUploadsWhenItsQuestionIsAnswered() throws Exception {
        MainActivity main = Harness.toQuestions("Doe");
        Harness.chooseAnswer(main, 1);
        Harness.press(main, R.id.next_btn);
        // Choosing row 1 on the first question is expected to store and upload answer row 12.
        Harness.idleUntil(() -> statuses("answer WHERE answer_id = 12").contains(AppConstant.SYNCED));
        assertEquals(List.of(AppConstant.SYNCED), statuses("answer WHERE answer_id = 12"));
    }

    @Test
    public void aRefusedUploadIsTriedAgain() throws Exception {
        Harness.startServer();
        Gson gson = new Gson();
        // Gson builds a question and an answer that hold only their ids, sent for a survey id the
        // server refuses.
        Question question = gson.fromJson("{\"questionID\":1}", Question.class);
        Answer answer = gson.fromJson("{\"answerID\":11}", Answer.class);
        File log = new File(Harness.SERVER_FOLDER, "server.log");
        int before = Files.readAllLines(log.toPath()).size();
        InTouchApp.getInstance().getJobManager().addJobInBackground(new SaveAnswerJob("no-such-survey", question, answer));
        InTouchApp.getInstance().getJobManager().addJobInBackground(new SaveImageJob(new ArrayList<>(), "no-such-survey", "arm"));
        // Waits for at least two refusals of each upload, then requires exactly two, so one retry
        // follows the first refusal and no more.
        Harness.idleUntil(() -> refusals(log, before, "answer") >= 2 && refusals(log, before, "image") >= 2);
        assertEquals(2, refusals(log, before, "answer"));
        assertEquals(2, refusals(log, before, "image"));
        // After its last refusal the answer's only row stays SYNCING.
        assertEquals(List.of(AppConstant.SYNCING), statuses("answer"));
    }

    private static long refusals(File log, int from, String upload) {
        try {
            List<String> lines = Files.readAllLines(log.toPath());
            // Counts only the log lines written after this test began, that is, POSTs to the given
            // upload whose status starts with 4.
            return lines.subList(from, lines.size()).stream().filter(l -> l.startsWith("POST /api/save/survey/" + upload + " 4")).count();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void offlineTheJobWaitsQueuedForMyJobService() {
        Context app = InTouchApp.getInstance();
        // With no active network, the job manager leaves the job to the JobScheduler, and the
        // answer row stays QUEUED.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Gson gson = new Gson();
        InTouchApp.getInstance().getJobManager().addJobInBackground(new SaveAnswerJob("survey",
                gson.fromJson("{\"questionID\":1}", Question.class), gson.fromJson("{\"answerID\":11}", Answer.class)));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Harness.idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        // The pending job has to name MyJobService as the service that resumes it.
        assertEquals(MyJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals(List.of(AppConstant.QUEUED), statuses("answer"));
    }
}
