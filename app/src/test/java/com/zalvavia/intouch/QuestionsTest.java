/*
 * Drives the survey's question screens once Harness.toQuestions has passed the photo steps,
 * through the same actions a user takes: choosing an answer row by position and pressing next or
 * back. The tests tell which of the three questions is shown by the counter text "Question n/3:".
 * They cover completion, answer layout and selection, a required first question, an answer
 * restored when its question is shown again, recreation of the activity, and completion with no
 * network.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.ui.activity.fragment.QuesAnsFragment;
import com.zalvavia.intouch.ui.activity.fragment.ThankYouFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    private static String text(MainActivity main, int id) {
        // Casts without checking, so the id has to name a TextView in the current layout.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String alert() {
        // Reads the most recently shown AlertDialog, so a dialog has to have been shown first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void answeringEveryQuestionEndsOnThankYou() throws Exception {
        MainActivity main = Harness.toQuestions("Doe");
        Harness.chooseAnswer(main, 1);
        Harness.press(main, R.id.next_btn);
        assertEquals("Question 2/3:", text(main, R.id.no_of_questions));
        Harness.chooseAnswer(main, 0);
        Harness.press(main, R.id.next_btn);
        assertEquals("Question 3/3:", text(main, R.id.no_of_questions));
        // The third question is left unanswered and the survey still completes, unlike the first
        // question in requiredQuestionStaysUntilAnsweredAndBackReturns.
        Harness.press(main, R.id.next_btn);
        // Advances the main looper clock by six seconds so that delayed work runs before the wait
        // for the thank-you screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Harness.idleUntil(() -> Harness.shown(main) instanceof ThankYouFragment);
        assertEquals("Thank you Doe", text(main, R.id.thankyou_name));
        assertEquals("Your photos and answers have been sent to your care team.", text(main, R.id.thankyou_long_text));
        main.findViewById(R.id.logout_btn).performClick();
        // Logging out from the thank-you screen has to end just as it does from home.
        ScreensTest.assertLoggedOut(main);
    }

    @Test
    public void shortAnswersShowAsGridLongOnesAsList() throws Exception {
        MainActivity main = Harness.toQuestions("Doe");
        GridLayoutManager grid = (GridLayoutManager) Harness.answers(main).getLayoutManager();
        // The first question's answers are laid out in two columns.
        assertEquals(2, grid.getSpanCount());
        Harness.chooseAnswer(main, 0);
        // Choosing row 1 after row 0 moves the selection, so row 0 goes back to unselected.
        Harness.chooseAnswer(main, 1);
        // One answer selected at a time: view type 0 is the selected row, 1 the non-selected one.
        assertEquals(1, Harness.answers(main).getAdapter().getItemViewType(0));
        assertEquals(0, Harness.answers(main).getAdapter().getItemViewType(1));
        Harness.press(main, R.id.next_btn);
        // The second question's answers use a plain vertical list instead of a grid.
        assertEquals(LinearLayoutManager.class, Harness.answers(main).getLayoutManager().getClass());
    }

    @Test
    public void requiredQuestionStaysUntilAnsweredAndBackReturns() throws Exception {
        MainActivity main = Harness.toQuestions("Doe");
        Harness.press(main, R.id.next_btn);
        // Pressing next with no answer shows the alert and stays on question 1.
        assertEquals("This question is mandatory, please answer to proceed further.", alert());
        assertEquals("Question 1/3:", text(main, R.id.no_of_questions));
        Harness.chooseAnswer(main, 0);
        Harness.press(main, R.id.next_btn);
        assertEquals("Question 2/3:", text(main, R.id.no_of_questions));
        Harness.press(main, R.id.back_btn);
        assertEquals("Question 1/3:", text(main, R.id.no_of_questions));
    }

    @Test
    public void questionShownAgainShowsItsSavedAnswer() throws Exception {
        MainActivity main = Harness.toQuestions("Doe");
        QuesAnsFragment first = (QuesAnsFragment) Harness.shown(main);
        // The question as a Bundle would bring it back: a copy taken before it was answered.
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Serializing produces an independent copy taken before the answer, so the selection
        // checked at the end can't come from this object.
        new ObjectOutputStream(copy).writeObject(first.getArguments().getSerializable("question"));
        Harness.chooseAnswer(main, 1);
        Harness.press(main, R.id.next_btn);
        Question question = (Question) new ObjectInputStream(new ByteArrayInputStream(copy.toByteArray())).readObject();
        main.launchNewFragment(QuesAnsFragment.newInstance(question, null, "survey"));
        // Waits until a fragment other than the first is shown and displays the same question
        // text.
        Harness.idleUntil(() -> Harness.shown(main) != first && text(main, R.id.question_text).equals(question.getQuestionText()));
        // Row 1, the one chosen before moving on, shows as selected again.
        assertEquals(1, Harness.answers(main).getAdapter().getItemViewType(0));
        assertEquals(0, Harness.answers(main).getAdapter().getItemViewType(1));
    }

    @Test
    public void aQuestionShownAfterRotationIsBuiltForTheNewActivity() throws Exception {
        Harness.toQuestions("Doe");
        // recreate() stands for a configuration change and returns the new activity instance.
        MainActivity main = Harness.mainController.recreate().get();
        main.getSupportFragmentManager().popBackStackImmediate();
        Harness.idleUntil(() -> true);
        // After popping the back stack, the fragment shown has to have views built with the
        // recreated activity as their context, not the destroyed one.
        assertSame(main, Harness.shown(main).getView().getContext());
        assertEquals("Question 1/3:", text(main, R.id.no_of_questions));
    }

    @Test
    public void completingOfflineShowsTheConnectionAlert() throws Exception {
        MainActivity main = Harness.toQuestions("Doe");
        Harness.chooseAnswer(main, 0);
        Harness.press(main, R.id.next_btn);
        Harness.chooseAnswer(main, 0);
        Harness.press(main, R.id.next_btn);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network removed just before the last next press, completing shows the
        // connection alert instead of the thank-you screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        Harness.press(main, R.id.next_btn);
        assertEquals("Please check your internet connection and try again", alert());
    }
}
