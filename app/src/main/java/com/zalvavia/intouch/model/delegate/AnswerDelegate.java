/*
 * Wraps the Answer DAO from InTouchApp.dbHelper, which must already be set when this is
 * constructed. Every SQL error is printed and turned into a fallback: null for reads, -1 for a
 * single delete, false for boolean methods and 0 for the count. One QueryBuilder, built in the
 * constructor, is shared by all reads: get leaves a where clause on it and getAll resets it. All
 * writes use createOrUpdate, so add and update behave the same.
 */
package com.zalvavia.intouch.model.delegate;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.model.Answer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AnswerDelegate {
    private Dao<Answer, String> answerDao;
    private QueryBuilder<Answer, String> qb;

    public AnswerDelegate() {
        answerDao = InTouchApp.dbHelper.getAnswerDao();
        qb = answerDao.queryBuilder();
    }

    /**
     * Filters on answer_id and returns the first match, or null when none matches or the query
     * fails; the clause stays on the shared builder until getAll resets it.
     */
    public Answer get(Integer id) {
        try {
            qb.where().eq("answer_id", id);
            return qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Answer> getAll() {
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
     * Deletes by the answer_id column rather than by object, and returns the count of rows
     * removed: 0 when none match, -1 on error.
     */
    public int delete(Answer answer) {
        DeleteBuilder<Answer, String> deleteBuilder = answerDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("answer_id", answer.getAnswerID());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads every row first and then deletes that list, so the work grows with the table size;
     * false means one of the two steps threw.
     */
    public boolean deleteAll() {
        try {
            List<Answer> answers = answerDao.queryForAll();
            answerDao.delete(answers);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * createOrUpdate inserts when the id is not yet stored and updates otherwise; the method
     * returns true if either happened, and false if neither did or the call threw.
     */
    public boolean add(Answer answer) {
        try {
            Dao.CreateOrUpdateStatus status = answerDao.createOrUpdate(answer);
            if (status.isCreated() || status.isUpdated()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * callBatchTasks runs every createOrUpdate inside one batch call; an exception from any item
     * ends the batch and the method returns false, and the Callable's null return is ignored.
     */
    public boolean addAll(List<Answer> answers) {
        try {
            answerDao.callBatchTasks(new Callable<Answer>() {
                public Answer call() throws Exception {
                    for (Answer answer : answers)
                        answerDao.createOrUpdate(answer);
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
     * This is the same call as add, so updating an answer whose id is not stored inserts it.
     */
    public boolean update(Answer answer) {
        try {
            Dao.CreateOrUpdateStatus status = answerDao.createOrUpdate(answer);
            if (status.isCreated() || status.isUpdated()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Counts every row; on error it returns 0, the same result as an empty table.
     */
    public long getCount() {
        try {
            return answerDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
