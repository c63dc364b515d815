/*
 * Wraps one SQLite database, "FunnyVideo.db", opened through a private SQLiteOpenHelper that
 * creates the VideoInfo and VideoCache tables. The helper and the database are held in static
 * fields, so the singleton instance and the static db(context) accessor share one connection.
 * Whichever of open() or db(context) runs first creates it, and the instance query, insert, update
 * and delete methods all use the static db, so one of those two must run before them. Several
 * methods turn an array of column names into an AND-joined "= ?" clause whose placeholders are
 * bound in order from a parallel value array.
 */
package com.jalmeren.funny.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager {

    private static final String DB_NAME = "FunnyVideo.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs when the database
     * is next opened.
     */
    private static final int DB_VERSION = 2;

    /**
     * Shared by every caller; it stays null until open() or db(context) has run.
     */
    private static SQLiteDatabase db = null;
    private static DatabaseHelper dbHelper = null;
    private static DBManager dbConn = null;
    /**
     * Only the context from the first getInstance call is kept; later contexts are ignored.
     */
    private Context mContext = null;

    private DBManager(Context context) {
        mContext = context;
    }

    public static DBManager getInstance(Context context) {
        if (dbConn == null) {
            dbConn = new DBManager(context);
        }
        return dbConn;
    }

    /**
     * Once the helper exists, the stored database is returned and the context argument is ignored.
     */
    public static SQLiteDatabase db(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Same lazy setup as db(context), using the context kept by the singleton.
     */
    public void open() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(mContext);
            db = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the helper's database; the static references themselves are left assigned.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs only when the database file is first created; both statements use IF NOT EXISTS, so
         * calling it again, as onUpgrade does, is harmless.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            /**
             * 创建VideoInfo表
             */
            db.execSQL("CREATE TABLE IF NOT EXISTS VideoInfo (id integer primary key autoincrement, cateid varchar(100), vid varchar(100), url varchar(100)," +
                    " title varchar(100), imgUrl varchar(100), width INTEGER, height INTEGER, type INTEGER);");

            /**
             * 创建VideoCache表
             */
            db.execSQL("CREATE TABLE IF NOT EXISTS VideoCache (id integer primary key autoincrement, vid varchar(100), url varchar(100), title varchar(100), imgUrl varchar(100), type INTEGER, dateModified varchar(50));");
        }

        /**
         * Any version change drops both tables and recreates them empty, so every stored row is
         * discarded on upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "VideoInfo");
            db.execSQL("DROP TABLE IF EXISTS " + "VideoCache");
            onCreate(db);
        }

    }

    public boolean insert(String tableName, String nullColumnHack, ContentValues args) throws Exception {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any positive id
        // counts as success.
        return db.insert(tableName, nullColumnHack, args) > 0;
    }

    public boolean delete(String tableName, String key, int identifier) throws Exception {
        // The identifier is pasted into the clause, not bound: key "id" with 5 gives "id = 5".
        return db.delete(tableName, key + " = " + identifier, null) > 0;
    }

    /**
     * For keys {"cateid","vid"} and values {"3","a1"}, the clause becomes "cateid = ? and vid =
     * ?", with "3" and "a1" bound in that order.
     */
    public boolean delete(String tableName, String[] key, String[] value) {

        // 加键条件
        StringBuffer sqlstr = null;
        if (key != null) {
            sqlstr = new StringBuffer();
            for (int i = 0; i < key.length; i++) {
                sqlstr.append(key[i]);
                sqlstr.append(" = ?");
                if (i != key.length - 1) {
                    sqlstr.append(" and ");
                }
            }
        }
        // Returns true only if at least one row was removed.
        return db.delete(tableName, sqlstr.toString(), value) > 0;
    }

    public boolean delete(String tableName, String key, String[] value) {
        // The pattern comes from the single value, so {"abc%"} removes rows whose key column
        // starts with "abc".
        return db.delete(tableName, key + " LIKE ?", value) > 0;
    }

    public boolean delete(String tableName) {
        // A null where clause removes every row in the table.
        return db.delete(tableName, null, null) > 0;
    }


    /**
     * Returns every column of every row; the caller must close the cursor.
     */
    public Cursor findAll(String tableName) throws Exception {
        return db.query(tableName, null, null, null, null, null, null);
    }

    public Cursor findAll(String tableName, String orderBy) throws Exception {
        // orderBy is raw ORDER BY text, such as "id desc".
        return db.query(tableName, null, null, null, null, null, orderBy);
    }

    public Cursor findPart(String tableName, String orderBy) throws Exception {
        // Returns a single-row cursor holding the table's row count in its only column.
        return db.rawQuery("Select count(*) from " + tableName + " ", null);
    }

    public Cursor findById(String tableName, String key, int id, String[] columns) throws Exception {
        // As with delete, the id is written into the clause: key "id" with 7 gives "id = 7".
        return db.query(tableName, columns, key + " = " + id, null, null, null, null);
    }

    public Cursor find(String tableName, String[] key, String[] value, String[] columns, String orderBy, String limit) throws Exception {
        // 加键条件
        StringBuffer sqlstr = null;
        if (key != null) {
            sqlstr = new StringBuffer();
            for (int i = 0; i < key.length; i++) {
                sqlstr.append(key[i]);
                sqlstr.append(" = ?");
                if (i != key.length - 1) {
                    sqlstr.append(" and ");
                }
            }
        }
        // Distinct is true, so identical rows are returned once; a null key gives no WHERE and
        // matches every row. limit is SQLite LIMIT text, such as "10".
        return db.query(true, tableName, columns, sqlstr == null ? null : sqlstr.toString(), value, null, null, orderBy, limit);
    }

    public Cursor find(String tableName, String[] key, String[] value) throws Exception {
        // 加键条件
        StringBuffer sqlstr = null;
        if (key != null) {
            sqlstr = new StringBuffer();
            for (int i = 0; i < key.length; i++) {
                sqlstr.append(key[i]);
                sqlstr.append(" = ?");
                if (i != key.length - 1) {
                    sqlstr.append(" and ");
                }
            }
        }
        // Values bind to the "?" placeholders in key order, so value must have one entry per key.
        String sql = "select * from " + tableName + " where " + (sqlstr == null ? null : sqlstr.toString());
        return db.rawQuery(sql, value);
    }

    public Cursor size(String tableName) throws Exception {
        // The count sits in column 0 of the only row; the caller reads it and closes the cursor.
        return db.rawQuery("Select count(*) from " + tableName + ";", null);
    }

    /**
     * With a null key the clause stays empty, which Android runs without a WHERE, so every row is
     * updated.
     */
    public boolean update(String tableName, String[] key, String[] value, ContentValues values) {
        // 加键条件
        StringBuffer sqlstr = new StringBuffer();
        if (key != null) {
            for (int i = 0; i < key.length; i++) {
                sqlstr.append(key[i]);
                sqlstr.append(" = ?");
                if (i != key.length - 1) {
                    sqlstr.append(" and ");
                }
            }
        }
        return db.update(tableName, values, sqlstr.toString(), value) > 0;
    }

    public Cursor executeSql(String sql) {
        // Runs caller-supplied SQL with no bound arguments and returns its cursor for the caller
        // to close.
        return db.rawQuery(sql, null);
    }

}
