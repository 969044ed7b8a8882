/*
 * Serializable bean that holds an identifier string and a name, each in a private field with a
 * plain getter and setter. Nothing is validated, and both fields start as null.
 */
package com.zalvavia.intouch.model;

import java.io.Serializable;

public class PatientAreaOfStudy implements Serializable{
    private String patientAreaOfStudyID;

    private String name;

    public String getPatientAreaOfStudyID() {
        return patientAreaOfStudyID;
    }

    public void setPatientAreaOfStudyID(String patientAreaOfStudyID) {
        this.patientAreaOfStudyID = patientAreaOfStudyID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
