/*
 * Build-time tool, run as a plain Java program, that writes ORMLite's table configuration for
 * Image, Question and Answer into the raw resource that DBAdapter loads as R.raw.ormlite_config.
 */
package com.zalvavia.intouch.model.db;

import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.model.Question;
import com.zalvavia.intouch.model.entities.Image;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class OrmliteDatabaseConfigUtil extends OrmLiteConfigUtil {

    private static final Class<?>[] classes = new Class[] {
            Image.class, Question.class, Answer.class
    };

    public static void main(String[] args) throws IOException, SQLException {
        // The path is built from the working directory, so the tool must run from the project root
        // for the file to land under app/src/main/res/raw.
        String targetUrl = System.getProperty("user.dir") + "/app/src/main/res/raw/ormlite_config.txt";
        File targetFile = new File(targetUrl);
        // Any existing file is deleted first so that a fresh one is written.
        if (targetFile.exists()) {
            targetFile.delete();
            targetFile = new File(targetUrl);
        }
        writeConfigFile(targetFile, classes);
    }
}
