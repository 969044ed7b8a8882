/*
 * Maps one photo slot of a survey to a row of the image table through ORMLite. Each row records
 * the study area and perspective it covers, its step in the capture sequence, the path of the file
 * once taken, and capture and upload flags. SaveImageRequest reads the perspective id and image
 * path of each row to build the upload body. It pairs that list with a single study id, so the
 * rows sent together belong to one area.
 */
package com.zalvavia.intouch.model.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalvavia.intouch.model.db.DBConstant;

import java.io.Serializable;

/**
 * One photo to take: a study area from one perspective, its step number, the captured file's
 * path and its upload status.
 */
@DatabaseTable(tableName = DBConstant.TABLE_IMAGE)
public class Image implements Serializable {
    /**
     * Generated by the database on insert, so it is null on a new Image until that Image has been
     * created through the DAO.
     */
    @DatabaseField(generatedId = true, columnName = "image_id")
    private Integer imageId;

    /**
     * A string id shared by every perspective row of one study area, and sent once per upload for
     * the whole list.
     */
    @DatabaseField(columnName = "STUDY_ID")
    private String studyId;

    @DatabaseField(columnName = "study_name")
    private String studyName;

    /**
     * Sent as studyImagePerspectiveID in the upload, one entry per row.
     */
    @DatabaseField(columnName = "perspective_id")
    private String perspectiveId;

    @DatabaseField(columnName = "perspective_name")
    private String perspectiveName;

    /**
     * This row's place in the sequence of photos the capture screen walks through.
     */
    @DatabaseField(columnName = "step_count")
    private int stepCount;

    /**
     * Must name a readable file by the time the row is uploaded. SaveImageRequest reads it whole,
     * and a missing file makes generate throw IOException.
     */
    @DatabaseField(columnName = "image_path")
    private String imagePath;

    /**
     * Set once the photo for this slot exists, separately from imagePath.
     */
    @DatabaseField(columnName = "is_captured")
    private boolean captured;

    /**
     * Marks the row as uploaded. It is kept apart from captured because a photo can be taken and
     * not yet sent.
     */
    @DatabaseField(columnName = "is_synced")
    private boolean synced;

    @DatabaseField(columnName = "status")
    private String status;

    public Integer getImageId() {
        return imageId;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getStudyName() {
        return studyName;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public String getPerspectiveId() {
        return perspectiveId;
    }

    public void setPerspectiveId(String perspectiveId) {
        this.perspectiveId = perspectiveId;
    }

    public String getPerspectiveName() {
        return perspectiveName;
    }

    public void setPerspectiveName(String perspectiveName) {
        this.perspectiveName = perspectiveName;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isCaptured() {
        return captured;
    }

    public void setCaptured(boolean captured) {
        this.captured = captured;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
