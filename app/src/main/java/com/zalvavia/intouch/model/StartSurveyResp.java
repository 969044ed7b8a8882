package com.zalvavia.intouch.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The start-survey reply: the new survey's id, the areas of study to photograph and the questions.
 */
public class StartSurveyResp implements Serializable {
    private String surveyID;

    private ArrayList<PatientAreaOfStudy> patientAreaOfStudies;

    private ArrayList<Question> questions;

    public String getSurveyID() {
        return surveyID;
    }

    public ArrayList<PatientAreaOfStudy> getPatientAreaOfStudies() {
        return patientAreaOfStudies;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }
}
