/*
 * Wraps the Question DAO from InTouchApp.dbHelper, which must be non-null before construction, and
 * adds lookups for questions whose is_answered flag is false. Failures are printed and mapped to
 * fallbacks: null for reads, -1 for delete, false for boolean methods and 0 for count. Every read
 * shares the QueryBuilder created in the constructor. Filtered reads leave their where clause on
 * it, and getAll resets it before listing every row. createOrUpdate backs add, addAll and update
 * alike, so writing a question with a new id inserts it and a known id updates it.
 */
package com.zalvavia.intouch.model.delegate;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.model.Question;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class QuestionDelegate {
    private Dao<Question, String> questionDao;
    private QueryBuilder<Question, String> qb;

    public QuestionDelegate() {
        questionDao = InTouchApp.dbHelper.getQuestionDao();
        qb = questionDao.queryBuilder();
    }

    /**
     * Returns the first question with is_answered equal to false, or null if none remain or the
     * query fails. A NULL in that column does not equal false in SQL, so such rows are not
     * returned.
     */
    public Question getWhereIsAnsweredIsNULL() {
        try {
            qb.where().eq("is_answered", false);
            return qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters on question_id and returns the first match, or null when none matches or an error
     * occurs.
     */
    public Question get(Integer id) {
        try {
            qb.where().eq("question_id", id);
            return qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same filter as the single lookup but returns the whole list; with every question answered
     * the list is empty, and it is null only on error.
     */
    public List<Question> getAllWhereIsAnsweredIsNULL() {
        try {
            qb.where().eq("is_answered", false);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Question> getAll() {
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
     * Deletes by the question_id column and returns the number of rows removed, 0 if absent, or -1
     * when the statement throws.
     */
    public int delete(Question question) {
        DeleteBuilder<Question, String> deleteBuilder = questionDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("question_id", question.getQuestionID());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Fetches all questions and then deletes that list; false means the query or the delete threw.
     */
    public boolean deleteAll() {
        try {
            List<Question> questions = questionDao.queryForAll();
            questionDao.delete(questions);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * createOrUpdate inserts a new id or updates a stored one; the result is true when either
     * happened and false when neither did or the call threw.
     */
    public boolean add(Question question) {
        try {
            Dao.CreateOrUpdateStatus status = questionDao.createOrUpdate(question);
            if (status.isCreated() || status.isUpdated()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Writes the questions one by one inside a single callBatchTasks call; the first exception
     * stops the loop and makes the method return false.
     */
    public boolean addAll(List<Question> questions) {
        try {
            questionDao.callBatchTasks(new Callable<Question>() {
                public Question call() throws Exception {
                    for (Question question : questions)
                        questionDao.createOrUpdate(question);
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
     * Shares add's logic, so a question missing from the table is inserted instead of failing.
     */
    public boolean update(Question question) {
        try {
            Dao.CreateOrUpdateStatus status = questionDao.createOrUpdate(question);
            if (status.isCreated() || status.isUpdated()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Counts all stored questions; 0 is returned both for an empty table and after an SQL error.
     */
    public long getCount() {
        try {
            return questionDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
