package com.zalvavia.intouch.model.requests;

import android.util.Base64;

import com.google.gson.Gson;
import com.zalvavia.intouch.model.entities.Image;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of the image upload: the survey, the study area and each of its photos, read from its
 * path and base64-encoded. A missing file throws, so the job that sends it runs again.
 */
public class SaveImageRequest {
    private String surveyID;
    private String patientAreaOfStudyID;
    private List<StudyImage> images = new ArrayList<>();

    private static class StudyImage {
        private String studyImagePerspectiveID;
        private String image;
    }

    public static String generate(List<Image> imageList, String surveyId, String studyId) throws IOException {
        SaveImageRequest request = new SaveImageRequest();
        request.surveyID = surveyId;
        request.patientAreaOfStudyID = studyId;
        for (Image image : imageList) {
            StudyImage studyImage = new StudyImage();
            studyImage.studyImagePerspectiveID = image.getPerspectiveId();
            studyImage.image = Base64.encodeToString(read(image.getImagePath()), Base64.NO_WRAP);
            request.images.add(studyImage);
        }
        return new Gson().toJson(request);
    }

    private static byte[] read(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
