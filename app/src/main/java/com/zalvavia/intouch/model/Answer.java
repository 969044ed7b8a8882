/*
 * Maps one answer to a row of the answer table through ORMLite. Its key is the server's answer id,
 * and a foreign column links the row to its question. The selected, synced and status fields are
 * the state the app changes after the row is first stored.
 */
package com.zalvavia.intouch.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalvavia.intouch.model.db.DBConstant;

import java.io.Serializable;

/**
 * One answer of a question, stored with the question it belongs to, whether it is the selected
 * one and its upload status.
 */
@DatabaseTable(tableName = DBConstant.TABLE_ANSWER)
public class Answer implements Serializable {
    /**
     * Not generated: the id comes from the server's data and must be set before the row is saved,
     * or the insert has no key.
     */
    @DatabaseField(id = true, columnName = "answer_id")
    private Integer answerID;

    @DatabaseField(columnName = "answer_text")
    private String answerText;

    @DatabaseField(columnName = "optional_secondary_text")
    private String optionalSecondaryText;

    /**
     * Only the question's id is stored in question_id. A read gives back a Question with just that
     * id filled, since auto-refresh is not enabled.
     */
    @DatabaseField(foreign = true, columnName = "question_id")
    private Question question;

    @DatabaseField(columnName = "is_selected")
    private boolean selected;

    @DatabaseField(columnName = "is_synced")
    private boolean synced;

    @DatabaseField(columnName = "status")
    private String status;

    public Integer getAnswerID() {
        return answerID;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getOptionalSecondaryText() {
        return optionalSecondaryText;
    }

    /**
     * Must be called before saving. Without it question_id stays null, and the answer never
     * appears in its question's answersDb.
     */
    public void setQuestion(Question question) {
        this.question = question;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
