/*
 * Shows one survey question with its answer options and steps the user through the survey one
 * question at a time. Questions and answers are kept in the local database through
 * QuestionDelegate and AnswerDelegate. A question is marked answered once it is passed, and the
 * next one shown comes from the delegate's query for questions whose answered value is null. Next
 * stores the selection, queues a SaveAnswerJob, and then either opens a new instance of this
 * fragment for the next question or, once none are left, calls the end-survey endpoint and opens
 * ThankYouFragment on success. Back marks the current question not answered and pops the back
 * stack.
 */
package com.zalvavia.intouch.ui.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.adapter.AnswerListAdapter;
import com.zalvavia.intouch.constant.WebServiceConstant;
import com.zalvavia.intouch.jobs.SaveAnswerJob;
import com.zalvavia.intouch.jobs.events.SaveAnswerJobEvent;
import com.zalvavia.intouch.listener.RecyclerViewItemListener;
import com.zalvavia.intouch.listener.VolleyCallsBack;
import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.model.SettingResp;
import com.zalvavia.intouch.model.delegate.AnswerDelegate;
import com.zalvavia.intouch.model.delegate.QuestionDelegate;
import com.zalvavia.intouch.network.VolleyServerCom;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.util.AppUtil;
import com.zalvavia.intouch.util.LogUtil;
import com.zalvavia.intouch.util.ProgressDialogUtil;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @name QuesAnsFragment
 * @description This file is a fragment that renders the Survey Question and Multiple answers on a single fragment screen.
 */

public class QuesAnsFragment extends Fragment implements RecyclerViewItemListener, View.OnClickListener, VolleyCallsBack {

    /**
     * Both delegates are created in onCreate, so onCreateView and the click handlers rely on
     * onCreate having run first.
     */
    private QuestionDelegate questionDelegate;
    private AnswerDelegate answerDelegate;
    /**
     * Cached root view: onCreateView inflates and fills it only while it is null, so a fragment
     * shown again from the back stack reuses its existing views and adapter.
     */
    private View view = null;
    private AnswerListAdapter answerListAdapter;
    /**
     * Passed on to each next QuesAnsFragment and to ThankYouFragment, which reads its thank-you
     * message from it.
     */
    private SettingResp settingResp;
    private String surveyId;
    private TextView noOfQuestions;
    private RecyclerView answerListView;
    private TextView questionText;
    private Question currentQuestion;
    private Button backBtn, nextBtn;
    /**
     * Dialog for the end-survey request; it is created in callEndSurveyAPI and stopped by
     * onVolleySuccess or onVolleyError.
     */
    private ProgressDialogUtil progressDialog;
    private boolean isResultSynced = false;

    /**
     * Packs the settings, survey id and question into the arguments bundle, and onCreate reads
     * them back under the same keys. surveyId is stored with putSerializable and read with
     * getString, which returns it because the stored value is a String.
     */
    public static QuesAnsFragment newInstance(Question currentQuestion, SettingResp settingResp, String surveyId) {

        QuesAnsFragment quesAnsFragment = new QuesAnsFragment();

        // Retained across configuration changes. The cached view belongs to one activity, so
        // onDetach drops it and the next onCreateView builds it for the new one.
        quesAnsFragment.setRetainInstance(true);

        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstant.SETTINGS_KEY, settingResp);
        bundle.putSerializable(AppConstant.START_SURVEY_KEY, surveyId);
        bundle.putSerializable(AppConstant.QUESTION, currentQuestion);

        quesAnsFragment.setArguments(bundle);

        return quesAnsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances built through newInstance always have arguments, and setUpViews needs
        // currentQuestion from them.
        if (getArguments() != null) {
            settingResp = (SettingResp) getArguments().getSerializable(AppConstant.SETTINGS_KEY);
            surveyId = getArguments().getString(AppConstant.START_SURVEY_KEY);
            currentQuestion = (Question) getArguments().getSerializable(AppConstant.QUESTION);
        }
        questionDelegate = new QuestionDelegate();
        answerDelegate = new AnswerDelegate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ques_ans, container, false);
            initViews(view);
            setUpViews();
        }

        return view;
    }

    private void initViews(View view) {
        backBtn = view.findViewById(R.id.back_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        noOfQuestions = view.findViewById(R.id.no_of_questions);
        answerListView = view.findViewById(R.id.answer_list);
        questionText = view.findViewById(R.id.question_text);
    }

    private void setUpViews() {

        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        questionText.setText(currentQuestion.getQuestionText());

        // The number shown is the count of answered questions plus one. For example, 10
        // questions with 7 unanswered shows "Question 4/10:".
        long noOfQues = questionDelegate.getCount();
        long unansweredQues = questionDelegate.getAllWhereIsAnsweredIsNULL().size();
        long currentQuesNo = noOfQues - unansweredQues + 1;
        String quesNo = "Question " + currentQuesNo + "/" + noOfQues + ":";
        noOfQuestions.setText(quesNo);

        // Hide the back button on the first question
        if (questionDelegate.getAllWhereIsAnsweredIsNULL().size() == questionDelegate.getCount())
            backBtn.setVisibility(View.INVISIBLE);

        // The answers come from the question's ORMLite foreign collection, and the adapter is
        // given a copy of them in a plain list it can index.
        ForeignCollection<Answer> answerForeignCollection = currentQuestion.getAnswersDb();
        List<Answer> answerList = new ArrayList<>();
        answerList.addAll(answerForeignCollection);

        setUpListView(answerList);
    }

    private void setUpListView(List<Answer> answerQuestionsClientList) {

        // Short answers are shown in a grid, otherwise in a list
        boolean showAsGrid = false;
        // A grid is chosen only if every answer's text plus its trimmed secondary text is at most
        // 6 characters, and one longer answer breaks out with showAsGrid false. For example, "Yes"
        // and "No" with no secondary text give lengths 3 and 2, so a grid is used, while
        // "Sometimes" (9) forces a list. An empty list leaves showAsGrid false.
        for (Answer answer : answerQuestionsClientList) {
            int shortCodeLength = TextUtils.isEmpty(answer.getOptionalSecondaryText()) ? 0 : answer.getOptionalSecondaryText().trim().length();
            int totalLength = answer.getAnswerText().length() + shortCodeLength;
            if (totalLength > 6) {
                showAsGrid = false;
                break;
            } else {
                showAsGrid = true;
            }
        }

        LinearLayoutManager mLayoutManager = null;
        if (showAsGrid) {
            // The span count is the number of answers up to 3: two answers give two columns, and
            // five answers give three columns over two rows. GridLayoutManager extends
            // LinearLayoutManager, so either manager fits this variable and the adapter.
            mLayoutManager = new GridLayoutManager(getActivity(), answerQuestionsClientList.size() < 4 ? answerQuestionsClientList.size() : 3);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }
        answerListView.setLayoutManager(mLayoutManager);
        answerListView.setItemAnimator(new DefaultItemAnimator());

        answerListAdapter = new AnswerListAdapter(answerQuestionsClientList, this, getActivity(), mLayoutManager);
        answerListView.setAdapter(answerListAdapter);

        // Runs after the adapter is set because it walks the adapter's list.
        checkIfQuestionHasAlreadySelectedAnswer();
    }

    private void checkIfQuestionHasAlreadySelectedAnswer() {
        // The answer saved as selected for this question shows selected, and only that one.
        for (Answer answer : answerListAdapter.getAnswerList()) {
            // An answer that cannot be found in the database (null) counts as not selected.
            Answer saved = answerDelegate.get(answer.getAnswerID());
            answer.setSelected(saved != null && saved.isSelected());
        }
        answerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void rowItemClicked(View view, Answer answerQuestion, int position) {
        if (answerListAdapter != null) {
            List<Answer> answerList = answerListAdapter.getAnswerList();
            for (int i = 0; i < answerList.size(); i++) {
                answerList.get(i).setSelected(false);
            }
            answerQuestion.setSelected(true);
            answerListAdapter.notifyDataSetChanged();
        }
    }

    private void gotoNextScreen() {

        // Get Questions..
        List<Question> questionList = new QuestionDelegate().getAll();
        LogUtil.i("Size is " + questionList.size());
        for (Question question : questionList) {
            LogUtil.i("question is answered " + question.isAnswered());
            LogUtil.i("question is required " + question.isRequired());
            LogUtil.i("question is Synced " + question.isSynced());
            LogUtil.i("question text" + question.getQuestionText());
            LogUtil.i("\n\n");
        }

        // An empty list means every question has been answered, so the survey is finished.
        List<Question> questionDbList = new QuestionDelegate().getAllWhereIsAnsweredIsNULL();

        if (questionDbList.size() == 0) {

            // Offline, the survey is not ended and an alert is shown instead, with the user left
            // on this question.
            if (AppUtil.isConnected(getActivity())) {

               final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(getActivity());
               progressDialogUtil.show();

                try {
                    // Waits 6000 ms with the progress dialog shown, then stops the dialog and
                    // calls the end-survey endpoint on the hosting activity's UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialogUtil.stop();
                                    callEndSurveyAPI();
                                }
                            });
                        }
                    }, 6000);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.stop();
                }

            } else {
                AppUtil.showAlert(getActivity(), AppConstant.INTERNET_DISCONNECT);
            }

        } else {
            // Each step opens a fresh instance for the next unanswered question and passes the
            // same settings and survey id along.
            Question nextQues = new QuestionDelegate().getWhereIsAnsweredIsNULL();
            ((MainActivity) getActivity()).launchNewFragment(QuesAnsFragment.newInstance(nextQues, settingResp, surveyId));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {

            // Both buttons stay disabled until the delayed task below re-enables them, so a second
            // tap cannot start the step again in the meantime.
            nextBtn.setEnabled(false);
            backBtn.setEnabled(false);


            // Marks the current question as not answered in the database before returning to the
            // previous fragment.
            currentQuestion.setAnswered(false);
            QuestionDelegate questionDelegate = new QuestionDelegate();
            questionDelegate.add(currentQuestion);

            questionDelegate = new QuestionDelegate();
            List<Question> questionList = questionDelegate.getAll();
            LogUtil.i("Size is " + questionList.size());
            for (Question question : questionList) {
                LogUtil.i("question is answered " + question.isAnswered());
                LogUtil.i("question is required " + question.isRequired());
                LogUtil.i("question is Synced " + question.isSynced());
                LogUtil.i("question text" + question.getQuestionText());
                LogUtil.i("\n\n");
            }

            final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(getActivity());
            progressDialogUtil.show();

            // After 500 ms, re-enables both buttons and pops the back stack. An exception from the
            // fragment manager is printed, and the dialog is still stopped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        backBtn.setEnabled(true);
                        nextBtn.setEnabled(true);
                        getFragmentManager().popBackStack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (progressDialogUtil.isShowing())
                        progressDialogUtil.stop();
                }
            }, 500);
        } else if (v.getId() == R.id.next_btn) {

            nextBtn.setEnabled(false);
            backBtn.setEnabled(false);

            final ProgressDialogUtil progressDialogUtil = new ProgressDialogUtil(getActivity());
            progressDialogUtil.show();

            // After 500 ms, saves the answer and moves on. The buttons are re-enabled even when a
            // required question blocks the move.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    postAnswerToServer();
                    nextBtn.setEnabled(true);
                    backBtn.setEnabled(true);
                    if (progressDialogUtil.isShowing())
                        progressDialogUtil.stop();
                }
            }, 500);
        }

    }

    /**
     * A selected answer is saved, marks the question answered, queues a background SaveAnswerJob
     * and moves to the next screen. Each unselected answer is reset (unsynced, no status,
     * unselected) and saved. With nothing selected, a required question shows an alert and stays,
     * while an optional one is marked answered and skipped.
     */
    private void postAnswerToServer() {
        boolean isNavigated = false;
        for (Answer answerCheck: answerListAdapter.getAnswerList()) {
            if (answerCheck.isSelected()) {
                isNavigated = true;

                answerDelegate.add(answerCheck);
                currentQuestion.setAnswered(true);
                questionDelegate.add(currentQuestion);

                LogUtil.i("here is goes for sync");

                InTouchApp.getInstance().getJobManager().addJobInBackground(
                        new SaveAnswerJob(surveyId, currentQuestion, answerCheck)
                );

                gotoNextScreen();

            } else {
                answerCheck.setSynced(false);
                answerCheck.setStatus(null);
                answerCheck.setSelected(false);

                answerDelegate.add(answerCheck);
            }
        }
        if (!isNavigated && currentQuestion.isRequired())
            AppUtil.showAlert(getActivity(), "This question is mandatory, please answer to proceed further.");
        if (!isNavigated && !currentQuestion.isRequired()) {
            currentQuestion.setAnswered(true);
            questionDelegate.add(currentQuestion);
            LogUtil.i("here in isNavigated");
            gotoNextScreen();
        }
    }


    private void callEndSurveyAPI() {
        progressDialog = new ProgressDialogUtil(getActivity());
        progressDialog.show();
        // Sends a GET to END_SURVEY_URL followed by "/" and the survey id, with request flag 1.
        // onVolleySuccess reacts only to that flag.
        new VolleyServerCom(getActivity(), this).GETRequest(WebServiceConstant.END_SURVEY_URL + "/" + surveyId, "end_survey", 1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        view = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i("On Start Ans");
        // Registered only between onStart and onStop, so events reach this fragment only while it
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("On Stop Ans");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for each posted SaveAnswerJobEvent; it only logs the event's
     * status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveAnswerJobEvent(SaveAnswerJobEvent saveAnswerJobEvent) {
        LogUtil.i(saveAnswerJobEvent.getStatus());
    }

    @Override
    public void onVolleySuccess(String jsonString, int requestFlag) {
        // Flag 1 is the end-survey call, and on success the thank-you screen is launched.
        if (requestFlag == 1) {
            progressDialog.stop();
            ((MainActivity) getActivity()).launchNewFragment(ThankYouFragment.newInstance(settingResp));
        }
    }


    @Override
    public void onVolleyError(String error, int requestFlag) {
        // The error text passes through AppUtil.getError, the end-survey dialog is closed, and the
        // user stays on the question screen.
        AppUtil.showAlert(getActivity(), AppUtil.getError(error));
        progressDialog.stop();
    }


}
