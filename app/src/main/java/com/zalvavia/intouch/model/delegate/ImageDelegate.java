/*
 * Wraps the Image DAO from InTouchApp.dbHelper, which must be set before construction, with
 * lookups, bulk and single writes, deletes and a count. SQL errors are printed and replaced by
 * fallbacks: null for reads, -1 for delete, false for boolean methods and 0 for count. A single
 * QueryBuilder built in the constructor serves every read. The filtered reads put a where clause
 * on it, and getAll resets it before querying. Writes go through createOrUpdate, so insert and
 * update share one path.
 */
package com.zalvavia.intouch.model.delegate;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.model.entities.Image;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ImageDelegate {
    private Dao<Image, Integer> imageDao;
    private QueryBuilder<Image, Integer> qb;

    public ImageDelegate() {
        imageDao = InTouchApp.dbHelper.getImageDao();
        qb = imageDao.queryBuilder();
    }

    /**
     * Filters on image_id and returns the first matching row, or null.
     */
    public Image get(Integer id) {
        try {
            qb.where().eq("image_id", id);
            return qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches rows whose is_captured equals false and returns the first one, or null when none is
     * left. Under SQL comparison rules a NULL in that column does not equal false, so such rows
     * are skipped.
     */
    public Image getWhereIsCapturedIsNULL() {
        try {
            qb.where().eq("is_captured", false);
            return qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Image> getAll() {
        try {
            // Clears the where clause that an earlier read left on the shared builder.
            qb.reset();
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every image whose STUDY_ID equals the argument, or null if the query throws; the
     * clause stays on the shared builder until getAll resets it.
     */
    public List<Image> getAllWhereStudyIdIs(String studyId) {
        try {
            return qb.where().eq("STUDY_ID", studyId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes rows by image_id and returns how many went: 0 when the id is absent, -1 after an SQL
     * error.
     */
    public int delete(Image image) {
        DeleteBuilder<Image, Integer> deleteBuilder = imageDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("image_id", image.getImageId());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the whole table and deletes that list; true only when both calls finish without
     * throwing.
     */
    public boolean deleteAll() {
        try {
            List<Image> images = imageDao.queryForAll();
            imageDao.delete(images);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * createOrUpdate chooses insert or update by whether the id already exists; true when a row
     * changed, false when nothing changed or an exception occurred.
     */
    public boolean add(Image image) {
        try {
            Dao.CreateOrUpdateStatus status = imageDao.createOrUpdate(image);
            if (status.isCreated() || status.isUpdated()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * All images are written inside a single callBatchTasks call; one failing createOrUpdate
     * aborts the loop and the method returns false.
     */
    public boolean addAll(List<Image> images) {
        try {
            imageDao.callBatchTasks(new Callable<Image>() {
                public Image call() throws Exception {
                    for (Image image : images)
                        imageDao.createOrUpdate(image);
                    return null;
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Identical to add: an image whose id is not yet stored is inserted rather than rejected.
     */
    public boolean update(Image image) {
        try {
            Dao.CreateOrUpdateStatus status = imageDao.createOrUpdate(image);
            if (status.isCreated() || status.isUpdated()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns the table's row count, or 0 when counting throws, which cannot be told apart from an
     * empty table.
     */
    public long getCount() {
        try {
            return imageDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
