/*
 * Constants for the database file name, the schema version and three table names; DBAdapter passes
 * the file name and version when it opens the database.
 */
package com.zalvavia.intouch.model.db;

public class DBConstant {
    public static final String FILE_NAME_DB      = "skin_check_database";
    public static final int    DATABASE_VERSION  = 1;

    public static final String TABLE_IMAGE       = "image";
    public static final String TABLE_QUESTION    = "question";
    public static final String TABLE_ANSWER      = "answer";
}
