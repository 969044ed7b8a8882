/*
 * Walks the user through photographing each pending image record, one step at a time. onCreateView
 * asks ImageDelegate for a record not yet captured and shows its step and perspective. Tapping the
 * button launches the camera app with an output file. onActivityResult marks that record captured,
 * stores it, may queue a SaveImageJob for its study, then shows the next pending record. When none
 * remain, MainActivity is asked to show the question screen. photoFile and currentImage carry
 * state from the camera launch to its result, and EventBus registration and the hidden bottom view
 * last only from onStart to onStop.
 */
package com.zalvavia.intouch.ui.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.jobs.SaveImageJob;
import com.zalvavia.intouch.jobs.events.SaveImageJobEvent;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.model.SettingResp;
import com.zalvavia.intouch.model.delegate.ImageDelegate;
import com.zalvavia.intouch.model.delegate.QuestionDelegate;
import com.zalvavia.intouch.model.entities.Image;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.util.AppUtil;
import com.zalvavia.intouch.util.ImageUtil;
import com.zalvavia.intouch.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaptureInfoFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private ImageDelegate imageDelegate;
    /**
     * Record shown on screen and completed by the next successful capture; null once no pending
     * record is left.
     */
    private Image currentImage;
    private TextView perspectiveTxt;
    private TextView stepCount;
    private Button takePhoto;
    /**
     * File the camera app writes into. It is set just before launch, read in onActivityResult, and
     * kept in saved state under "photo_file".
     */
    private File photoFile = null;
    /**
     * Both come from the arguments and are passed on to QuesAnsFragment; surveyId also goes to
     * SaveImageJob.
     */
    private SettingResp settingResp;
    private String surveyId;
    private TextView versionCopyright;
    private RelativeLayout bottomView;

    /**
     * Packs the settings and survey id into the arguments bundle that onCreate reads back;
     * putSerializable requires SettingResp to be Serializable.
     */
    public static CaptureInfoFragment newInstance(SettingResp settingResp, String surveyId) {
        CaptureInfoFragment captureInfoFragment = new CaptureInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstant.SETTINGS_KEY, settingResp);
        bundle.putString(AppConstant.START_SURVEY_KEY, surveyId);
        captureInfoFragment.setArguments(bundle);
        // Retaining the instance keeps photoFile and currentImage across activity recreation (such
        // as rotation while the camera app is open), so onActivityResult still has them. A new
        // process has neither: photoFile comes back from the saved state and currentImage from
        // onCreateView.
        captureInfoFragment.setRetainInstance(true);
        return captureInfoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate has been called!!!");
        // Without arguments both fields stay null and are forwarded as null.
        if (getArguments() != null) {
            settingResp = (SettingResp) getArguments().getSerializable(AppConstant.SETTINGS_KEY);
            surveyId = getArguments().getString(AppConstant.START_SURVEY_KEY);
        }

        imageDelegate = new ImageDelegate();
        // Restores the path written by onSaveInstanceState, so a result arriving after the process
        // is recreated still names the file the camera wrote.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null)
            photoFile = new File(savedInstanceState.getString("photo_file"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null)
            outState.putString("photo_file", photoFile.getAbsolutePath());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_info, container, false);
        initViews(view);
        // A null result means every image is captured; the texts then keep their layout values and
        // the button leads straight on.
        currentImage = imageDelegate.getWhereIsCapturedIsNULL();
        setUpViews(currentImage);
        return view;
    }

    private void initViews(View view) {
        takePhoto = view.findViewById(R.id.btn_take_photo);
        perspectiveTxt = view.findViewById(R.id.perspective_txt);
        stepCount = view.findViewById(R.id.step_count);
        takePhoto.setOnClickListener(this);
        versionCopyright = view.findViewById(R.id.version_copyright_text);
        bottomView = view.findViewById(R.id.bottom_view);
    }

    private void setUpViews(Image image) {
        versionCopyright.setText(AppUtil.getVersionAndCopyRightText());
        bottomView.setOnLongClickListener(this);

        if (image != null) {
            // For a record at step 2 with a delegate count of 5, this shows "Step 2/5:".
            stepCount.setText("Step " + image.getStepCount() + "/" + imageDelegate.getCount() + ":");
            perspectiveTxt.setText("Take a " + image.getPerspectiveName() + " Picture of your " + image.getStudyName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_take_photo:
                // Queries the delegate again instead of trusting currentImage, so once nothing is
                // pending the tap moves on rather than opening the camera.
                if (imageDelegate.getWhereIsCapturedIsNULL() == null) {
                    gotoNextScreen();
                } else
                    dispatchTakePictureIntent();
                break;
            default:
                break;
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                // If this throws, the camera is not launched and photoFile keeps its earlier
                // value.
                photoFile = ImageUtil.createImageFile(getActivity());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.zalvavia.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // REQUEST_IMAGE_CAPTURE is checked in onActivityResult.
                startActivityForResult(takePictureIntent, AppConstant.REQUEST_IMAGE_CAPTURE);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_IMAGE_CAPTURE matches startActivityForResult in dispatchTakePictureIntent. A
        // cancelled capture changes nothing, so the next tap retakes the same step.
        if (requestCode == AppConstant.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Path and flag are set before add, so the stored record is complete and
            // postImageToAPI sees this image as captured.
            currentImage.setImagePath(photoFile.getAbsolutePath());
            currentImage.setCaptured(true);

            imageDelegate.add(currentImage);
            LogUtil.i("Count of" + imageDelegate.getCount());
            // Runs after add, so the image just taken counts toward its study being complete.
            postImageToAPI(currentImage.getStudyId());
            // Next pending record; null means the last photo was just taken.
            currentImage = imageDelegate.getWhereIsCapturedIsNULL();
            if (currentImage != null) {
                setUpViews(currentImage);
            } else {
                gotoNextScreen();
            }
        }
    }

    private void gotoNextScreen() {
        // Checks again so the question screen opens only when no image is pending. It is then
        // given the first unanswered question from QuestionDelegate.
        if (imageDelegate.getWhereIsCapturedIsNULL() == null) {
            Question currQuestion = new QuestionDelegate().getWhereIsAnsweredIsNULL();
            ((MainActivity) getActivity()).launchNewFragment(QuesAnsFragment.newInstance(currQuestion, settingResp, surveyId));
        }
    }

    /**
     * The job is queued only when every image of the study is captured. With three perspectives it
     * goes out after the third photo of that study. A null list queues nothing. An empty list
     * leaves allCaptured true, so the job is queued.
     */
    private void postImageToAPI(String studyId) {
        List<Image> imageList = imageDelegate.getAllWhereStudyIdIs(studyId);
        // Example: with three images for the study and only two captured, the loop stops at the
        // uncaptured one and no job is queued.
        if (imageList != null) {
            // Post only once all images of the same study are captured,
            // so check that before posting
            boolean allCaptured = true;
            for (Image img : imageList) {
                if (!img.isCaptured()) {
                    allCaptured = false;
                    break;
                }
            }

            if (allCaptured) {
                // addJobInBackground queues the job without blocking this UI thread.
                InTouchApp.getInstance().getJobManager().addJobInBackground(new SaveImageJob(imageList, surveyId, studyId));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i("On Start");
        // Registration here pairs with unregister in onStop. Registering an already registered
        // subscriber makes EventBus throw, so the two must stay balanced.
        EventBus.getDefault().register(this);
        ((MainActivity) getActivity()).bottomView.setVisibility(View.GONE);


    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("On Stop");
        ((MainActivity) getActivity()).bottomView.setVisibility(View.VISIBLE);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveImageJobEvent(SaveImageJobEvent imageJobEvent) {
        LogUtil.i(imageJobEvent.getStatus());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.i("Orientation Landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.i("Orientation Portrait");
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
