/*
 * Shows a welcome screen filled from the settings passed in and the stored last name, with buttons
 * to start a survey or log out. Start shows a progress dialog and sends a GET request through
 * VolleyServerCom, which reports back via onVolleySuccess or onVolleyError. On success the
 * response is parsed, the local image, question and answer stores are rebuilt from it, and
 * CaptureInfoFragment is opened with the same settings and the survey's id. On error a dialog
 * offers logout or cancel.
 */
package com.zalvavia.intouch.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.constant.WebServiceConstant;
import com.zalvavia.intouch.listener.VolleyCallsBack;
import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.model.PatientAreaOfStudy;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.model.SettingResp;
import com.zalvavia.intouch.model.StartSurveyResp;
import com.zalvavia.intouch.model.StudyImagePerspective;
import com.zalvavia.intouch.model.delegate.AnswerDelegate;
import com.zalvavia.intouch.model.delegate.ImageDelegate;
import com.zalvavia.intouch.model.delegate.QuestionDelegate;
import com.zalvavia.intouch.model.entities.Image;
import com.zalvavia.intouch.network.VolleyServerCom;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.util.AppUtil;
import com.zalvavia.intouch.util.LogUtil;
import com.zalvavia.intouch.util.ParseUtil;
import com.zalvavia.intouch.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, VolleyCallsBack {

    private TextView welcomeName;
    private TextView welcomeLongText;
    private Button startBtn;
    /**
     * Set only in onClick for the start button, so both Volley callbacks rely on that tap having
     * created it before they call stop.
     */
    private ProgressDialogUtil progressDialog;
    private Button logoutBtn;
    /**
     * Read back in onCreate from the arguments that newInstance writes. It supplies the welcome
     * message and the perspective list used per study, and is passed on to the capture screen.
     */
    private SettingResp settingResp;

    /**
     * Putting the settings in the arguments bundle rather than a field means the framework
     * restores them when it recreates the fragment, and onCreate reads them again.
     */
    public static HomeFragment newInstance(SettingResp settingResp) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstant.SETTINGS_KEY, settingResp);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments settingResp stays null.
        if (getArguments() != null) {
            settingResp = (SettingResp) getArguments().getSerializable(AppConstant.SETTINGS_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        setUpViews();
        return view;
    }

    private void initViews(View view) {
        welcomeName = view.findViewById(R.id.welcome_name);
        welcomeLongText = view.findViewById(R.id.welcome_long_text);
        startBtn = view.findViewById(R.id.start_btn);
        logoutBtn = view.findViewById(R.id.logout_btn);
        startBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    private void setUpViews() {
        // The greeting uses the stored last_name preference.
        welcomeName.setText("Welcome " + InTouchApp.preferencesManager.getStringValue(AppConstant.LAST_NAME));
        welcomeLongText.setText(settingResp.getWelcomeMessage());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_btn) {
            // Each tap on start creates a new dialog and replaces the reference held in
            // progressDialog.
            progressDialog = new ProgressDialogUtil(getActivity());
            progressDialog.show();
            // Request code 1 is what onVolleySuccess dispatches on. The progress dialog stays up
            // until a success or error callback.
            new VolleyServerCom(getActivity(), this).GETRequest(WebServiceConstant.START_SURVEY_URL, "start", 1);
        }
        if (view.getId() == R.id.logout_btn) {
            AppUtil.logoutUser(getActivity());
        }

    }

    @Override
    public void onVolleySuccess(String message, int requestCode) {
        // The dialog is stopped whatever the request code. Codes other than 1 are otherwise
        // ignored.
        progressDialog.stop();
        switch (requestCode) {
            case 1:
                addDataIntoDB(message);
                break;

            default:
                break;
        }
    }

    /**
     * All three stores are cleared before parsing. If parsing yields null they stay empty and no
     * navigation happens.
     */
    private void addDataIntoDB(String message) {
        ImageDelegate imageDelegate = new ImageDelegate();
        QuestionDelegate questionDelegate = new QuestionDelegate();
        AnswerDelegate answerDelegate = new AnswerDelegate();
        // Clearing first means the capture screen reads only the images built from this response,
        // not rows left over from an earlier survey.
        imageDelegate.deleteAll();
        questionDelegate.deleteAll();
        answerDelegate.deleteAll();
        // fromJson returns a plain object that is cast here. Only a non-null result leads on to
        // storing data and changing screens.
        StartSurveyResp startSurveyResp = (StartSurveyResp) ParseUtil.fromJson(message, StartSurveyResp.class);
        if (startSurveyResp != null) {
            // With no studies no images are stored, so the capture screen's button goes straight
            // to the questions.
            if (!startSurveyResp.getPatientAreaOfStudies().isEmpty()) {
                List<Image> imageList = new ArrayList<>();
                int stepCount = 0;
                // The steps run on across studies rather than restarting for each one. Two studies
                // with three perspectives each give steps 1 to 6, each study paired with every
                // perspective from the settings.
                for (PatientAreaOfStudy study : startSurveyResp.getPatientAreaOfStudies()) {
                    for (StudyImagePerspective imagePerspective : settingResp.getStudyImagePerspectives()) {
                        // The counter goes up before it is set, so the first image is step 1 and
                        // the last equals the total number of images.
                        stepCount++;
                        Image image = new Image();
                        image.setPerspectiveId(imagePerspective.getId());
                        image.setPerspectiveName(imagePerspective.getName());
                        image.setStepCount(stepCount);
                        // The study id is what the capture screen uses to group images, queuing a
                        // save job once every image of that study is captured.
                        image.setStudyId(study.getPatientAreaOfStudyID());
                        image.setStudyName(study.getName());
                        imageList.add(image);
                    }
                }
                // The images are stored in one call after the loops, in step order.
                imageDelegate.addAll(imageList);
            }

            if (!startSurveyResp.getQuestions().isEmpty()) {
                for (Question question : startSurveyResp.getQuestions()) {
                    questionDelegate.add(question);
                    // Each question is stored before its answers, and each answer is linked back
                    // to it before being added.
                    for (Answer answer : question.getAnswers()) {
                        answer.setQuestion(question);
                        answerDelegate.add(answer);
                    }
                }
            }
            ((MainActivity) getActivity()).launchNewFragment(CaptureInfoFragment.newInstance(settingResp, startSurveyResp.getSurveyID()));
        }
    }

    @Override
    public void onVolleyError(String message, int requestCode) {
        LogUtil.e(message);
        // The dialog is stopped before the error dialog is built, so the two never show together.
        progressDialog.stop();
        // On failure the user can log out or cancel, and cancelling leaves them on this screen.
        new MaterialDialog.Builder(getActivity())
                .content(AppUtil.getError(message))
                .contentGravity(GravityEnum.CENTER)
                .positiveText("Logout")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, then logoutUser runs with the hosting
                        // activity.
                        AppUtil.logoutUser(getActivity());
                    }
                })
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
