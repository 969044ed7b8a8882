/*
 * Follows a survey from start, through its four photo steps, to the first question, checking
 * through the delegates what starting stored in the database: four image steps, three questions
 * and seven answers. Each photo advances the "Step n/4:" counter, and the fourth opens the
 * questions. Other tests deliver a camera result to an activity rebuilt from saved state, and
 * check that getAll still lists every row after a filtered or single-id read on the same delegate.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvavia.intouch.model.delegate.AnswerDelegate;
import com.zalvavia.intouch.model.delegate.ImageDelegate;
import com.zalvavia.intouch.model.delegate.QuestionDelegate;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.ui.activity.fragment.QuesAnsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest {
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startSurveyStoresEveryStepAndShowsTheFirst() throws Exception {
        MainActivity main = Harness.signIn("Doe");
        Harness.startSurvey(main);
        // The counts reflect the survey returned when the survey starts: four image steps, and
        // seven answers spread over the three questions.
        assertEquals(4, new ImageDelegate().getCount());
        assertEquals(3, new QuestionDelegate().getCount());
        assertEquals(7, new AnswerDelegate().getCount());
        assertEquals("Step 1/4:", text(main, R.id.step_count));
        assertEquals("Take a Close-up Picture of your Left Arm", text(main, R.id.perspective_txt));
    }

    @Test
    public void eachPhotoMovesOnAndTheLastOpensTheQuestions() throws Exception {
        MainActivity main = Harness.signIn("Doe");
        Harness.startSurvey(main);
        Harness.takePhoto(main);
        assertEquals("Step 2/4:", text(main, R.id.step_count));
        assertEquals("Take a Wide Picture of your Left Arm", text(main, R.id.perspective_txt));
        Harness.takePhoto(main);
        Harness.takePhoto(main);
        Harness.takePhoto(main);
        Harness.idleUntil(() -> Harness.shown(main) instanceof QuesAnsFragment);
        assertEquals("Question 1/3:", text(main, R.id.no_of_questions));
        // After the fourth photo, getWhereIsCapturedIsNULL has no row left to return.
        assertTrue(new ImageDelegate().getWhereIsCapturedIsNULL() == null);
    }

    @Test
    public void aPhotoTakenWhileTheAppProcessWasGoneIsSaved() throws Exception {
        Harness.startSurvey(Harness.signIn("Doe"));
        ActivityController<MainActivity> before = Harness.mainController;
        // The request code of the camera intent is kept because the result must come back under it
        // later.
        ShadowActivity.IntentForResult shot = Harness.openCamera(before.get());
        Bundle state = new Bundle();
        // Pause, saving state and stop stand for the system keeping the activity's state before
        // the process goes; the new activity is set up from that bundle and the same intent.
        before.pause().saveInstanceState(state).stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, before.get().getIntent()).setup(state).get();
        // The camera result reaches the rebuilt instance, not the one that launched the camera.
        shadowOf(main).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
        Harness.idleUntil(() -> true);
        // The first step is recorded, so the next step waiting is step 2, and the stored image
        // path ends in .jpg.
        assertEquals(2, new ImageDelegate().getWhereIsCapturedIsNULL().getStepCount());
        assertTrue(new ImageDelegate().getAllWhereStudyIdIs("left-arm").get(0).getImagePath().endsWith(".jpg"));
    }

    @Test
    public void getAllListsEveryRowAfterAFilteredRead() throws Exception {
        Harness.startSurvey(Harness.signIn("Doe"));
        ImageDelegate images = new ImageDelegate();
        // A filtered read comes first; getAll must still return all four rows, not only the ones
        // that read matched.
        images.getAllWhereStudyIdIs("left-arm");
        assertEquals(4, images.getAll().size());
        QuestionDelegate questions = new QuestionDelegate();
        // The single-id reads play the same part for questions (id 1) and answers (id 11).
        questions.get(1);
        assertEquals(3, questions.getAll().size());
        AnswerDelegate answers = new AnswerDelegate();
        answers.get(11);
        assertEquals(7, answers.getAll().size());
    }
}
