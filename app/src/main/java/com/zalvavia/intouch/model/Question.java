/*
 * Maps a survey question to a row of the question table through ORMLite, keyed by the server's id.
 * It carries required, answered and upload flags that callers read and set. Only the annotated
 * fields are stored, so the plain answers list does not survive a round trip through the table.
 */
package com.zalvavia.intouch.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalvavia.intouch.model.db.DBConstant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey question. The start-survey JSON fills answers; the stored answers come back eagerly in
 * answersDb, so a question read from the table still has them after it is serialized.
 */
@DatabaseTable(tableName = DBConstant.TABLE_QUESTION)
public class Question implements Serializable {
    /**
     * Set from the server's data rather than generated, so the same question saved twice maps to
     * the same key.
     */
    @DatabaseField(id = true, columnName = "question_id")
    private Integer questionID;

    @DatabaseField(columnName = "question_text")
    private String questionText;

    @DatabaseField(columnName = "is_required")
    private boolean required;

    @DatabaseField(columnName = "is_answered")
    private boolean answered;

    @DatabaseField(columnName = "is_synced")
    private boolean synced;

    @DatabaseField(columnName = "status")
    private String status;

    /**
     * Filled only by ORMLite from answer rows whose question_id matches this id. On a Question
     * that Gson built from JSON it stays null, so getAnswersDb callers must know which source they
     * hold.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Answer> answersDb;

    private ArrayList<Answer> answers;

    public Integer getQuestionID() {
        return questionID;
    }

    public String getQuestionText() {
        return questionText;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ForeignCollection<Answer> getAnswersDb() {
        return answersDb;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }
}
