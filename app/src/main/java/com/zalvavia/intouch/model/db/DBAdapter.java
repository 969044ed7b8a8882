/*
 * Opens the app's SQLite database through ORMLite and hands out one cached DAO each for images,
 * questions and answers. The constructor passes the file name and version from DBConstant and a
 * raw-resource table config, so ORMLite reads table metadata from that file. The three tables are
 * created when the database is first made. An upgrade only logs, so raising the version changes no
 * schema. The delegates get their DAOs through the getters, which build each DAO on first call and
 * reuse it after that.
 */
package com.zalvavia.intouch.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvavia.intouch.R;
import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.model.entities.Image;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBAdapter extends OrmLiteSqliteOpenHelper {
    private Dao<Image, Integer> imageDao = null;
    private Dao<Question, String> questionDao = null;
    private Dao<Answer, String> answerDao = null;

    public DBAdapter(Context context) {
        // R.raw.ormlite_config is the file that OrmliteDatabaseConfigUtil writes, and it must list
        // every entity whose DAO is requested here.
        super(context, DBConstant.FILE_NAME_DB, null, DBConstant.DATABASE_VERSION, R.raw.ormlite_config);
    }

    // this is called when the application starts and the database does not exist.
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        try {
            Log.i(DBAdapter.class.getName(), "onCreate");
            // Image, Question and Answer tables are created in that order; the if-not-exists form
            // makes a repeat call harmless for a table that already exists.
            TableUtils.createTableIfNotExists(connectionSource, Image.class);
            TableUtils.createTableIfNotExists(connectionSource, Question.class);
            TableUtils.createTableIfNotExists(connectionSource, Answer.class);
        } catch (SQLException e) {
            // Wrapping the exception as unchecked keeps the overridden signature, so the failure
            // surfaces from the open call; tables created before the failing one remain.
            throw new RuntimeException(e);
        }
    }

    // this is called when the database version changes.
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Nothing is migrated: after DATABASE_VERSION rises, existing tables keep their old
        // columns and data.
        Log.i(DBAdapter.class.getName(), "onUpgrade");
    }

    public Dao<Image, Integer> getImageDao() {
        // If getDao throws, the field stays null, null is returned, and the next call tries again;
        // the answer and question getters follow the same pattern.
        if (null == imageDao) {
            try {
                imageDao = getDao(Image.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return imageDao;
    }

    public Dao<Question, String> getQuestionDao() {
        if (null == questionDao) {
            try {
                questionDao = getDao(Question.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return questionDao;
    }

    public Dao<Answer, String> getAnswerDao() {
        if (null == answerDao) {
            try {
                answerDao = getDao(Answer.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return answerDao;
    }

    @Override
    public void close() {
        super.close();
    }
}
