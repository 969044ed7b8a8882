package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvavia.intouch.model.delegate.AnswerDelegate;
import com.zalvavia.intouch.model.delegate.ImageDelegate;
import com.zalvavia.intouch.model.delegate.QuestionDelegate;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.ui.activity.fragment.QuesAnsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyFlowTest {
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startSurveyStoresEveryStepAndShowsTheFirst() throws Exception {
        MainActivity main = Harness.signIn("Doe");
        Harness.startSurvey(main);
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
        assertTrue(new ImageDelegate().getWhereIsCapturedIsNULL() == null);
    }

    @Test
    public void getAllListsEveryRowAfterAFilteredRead() throws Exception {
        Harness.startSurvey(Harness.signIn("Doe"));
        ImageDelegate images = new ImageDelegate();
        images.getAllWhereStudyIdIs("left-arm");
        assertEquals(4, images.getAll().size());
        QuestionDelegate questions = new QuestionDelegate();
        questions.get(1);
        assertEquals(3, questions.getAll().size());
        AnswerDelegate answers = new AnswerDelegate();
        answers.get(11);
        assertEquals(7, answers.getAll().size());
    }
}
