/*
 * Serializable bean that holds a welcome message, a thank-you message and a list of
 * StudyImagePerspective, all null until their setters run.
 */
package com.zalvavia.intouch.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingResp implements Serializable {
    private String welcomeMessage;

    private String thankyouMessage;

    /**
     * The getter returns this list itself rather than a copy, so changes a caller makes show up
     * here. Serializing the bean also needs every element to be Serializable.
     */
    private ArrayList<StudyImagePerspective> studyImagePerspectives;

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getThankyouMessage() {
        return thankyouMessage;
    }

    public void setThankyouMessage(String thankyouMessage) {
        this.thankyouMessage = thankyouMessage;
    }

    public ArrayList<StudyImagePerspective> getStudyImagePerspectives() {
        return studyImagePerspectives;
    }

    public void setStudyImagePerspectives(ArrayList<StudyImagePerspective> studyImagePerspectives) {
        this.studyImagePerspectives = studyImagePerspectives;
    }
}
