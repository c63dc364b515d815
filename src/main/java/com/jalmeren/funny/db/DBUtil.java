/*
 * Saves lists of VideoInfo into two tables, VideoInfo grouped by a category id and VideoCache
 * ordered by modification time, and rebuilds VideoInfo objects from them. It reaches the database
 * through DBManager: the constructor calls open() so the shared static connection exists, and
 * later calls to DBManager.db(context) return that same connection. Writes are upserts:
 * checkRecordExists looks for a matching row, then the code inserts or updates. Most public
 * methods are synchronized on the single instance that db(context) hands out.
 */
package com.jalmeren.funny.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmeren.funny.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {

    /**
     * Lazily created single instance; it keeps the context from the first call.
     */
    private static DBUtil db;
    private Context context;

    public DBUtil(Context context) {
        this.context = context;
        // Opening here ensures DBManager's static connection is set before any method below uses
        // it.
        DBManager.getInstance(context).open();
    }

    public static DBUtil db(Context context) {
        if (db == null) {
            db = new DBUtil(context);
        }
        return db;
    }

    /**
     * Upserts each video under cateid, keyed by the pair (cateid, vid); a null list does nothing.
     */
    public void insertOrReplace(String cateid, List<VideoInfo> info) {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        /** 执行插入信息 **/
        if (info != null) {
            // Iterates over a copy, so later changes to the caller's list do not affect the loop
            // once copying is done.
            List<VideoInfo> array = new ArrayList<VideoInfo>();
            array.addAll(info);
            for (VideoInfo videoInfo : array) {
                ContentValues values = new ContentValues();
                values.put("cateid", cateid);
                values.put("vid", videoInfo.id);
                values.put("url", videoInfo.url);
                values.put("title", videoInfo.title);
                values.put("imgUrl", videoInfo.imgUrl);
                values.put("width", videoInfo.width);
                values.put("height", videoInfo.height);
                values.put("type", videoInfo.type);
                /** 将Value值赋给表 */
                StringBuffer whereClause = getSqlStr(new String[]{"cateid", "vid"});
                String[] whereArgs = new String[]{cateid, videoInfo.id};
                int count = checkRecordExists(sqLiteDatabase,
                        "VideoInfo", whereClause,
                        whereArgs);
                // With cateid "3" and id "a1", a row matching "cateid = ? and vid = ?" is updated
                // in full; otherwise a new row is inserted.
                if (count == 0) {
                    sqLiteDatabase.insert("VideoInfo",
                            null, values);
                } else {
                    sqLiteDatabase.update("VideoInfo",
                            values, whereClause.toString(), whereArgs);
                }
            }
        }
    }

    public synchronized boolean deleteVideoInfo() {
        // Removes all rows from VideoInfo and returns true only if at least one was deleted.
        return DBManager.getInstance(context).delete("VideoInfo");
    }

    /**
     * Changes only the type column of the row matching (cateid, mInfo.id); if nothing matches,
     * nothing is written, and exceptions are printed and swallowed.
     */
    public synchronized void updateVideoInfo(String cateid, VideoInfo mInfo) {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        try {
            /** 执行更新信息 **/
            ContentValues values = new ContentValues();
            values.put("type", mInfo.type);
            /** 将Value值赋给表 */
            StringBuffer whereClause = getSqlStr(new String[]{"cateid", "vid"});
            String[] whereArgs = new String[]{cateid, mInfo.id};
            sqLiteDatabase.update("VideoInfo", values,
                    whereClause.toString(), whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<VideoInfo> queryVideoInfo(String cateid) {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        Cursor cursor = null;
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        try {
            cursor = sqLiteDatabase.rawQuery("select * from VideoInfo where cateid = ?", new String[]{cateid});
            // On an empty result moveToFirst fails and isAfterLast is already true, so the list
            // comes back empty.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                VideoInfo info = new VideoInfo(cursor.getString(cursor.getColumnIndex("vid")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("imgUrl")),
                        cursor.getInt(cursor.getColumnIndex("width")),
                        cursor.getInt(cursor.getColumnIndex("height")));
                // Set separately because no VideoInfo constructor takes type.
                info.type = cursor.getInt(cursor.getColumnIndex("type"));
                videoInfos.add(info);
            }
        } catch (Exception e) {
            // After a failure, the rows read so far are still returned, and the finally block
            // closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return videoInfos;
    }

    /**
     * Upserts into VideoCache keyed by vid alone, so the same video under different categories
     * shares one cache row.
     */
    public synchronized void insertCache(List<VideoInfo> info) {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        /** 执行插入信息 **/
        if (info != null) {
            List<VideoInfo> array = new ArrayList<VideoInfo>();
            array.addAll(info);
            for (VideoInfo videoInfo : array) {
                ContentValues values = new ContentValues();
                values.put("vid", videoInfo.id);
                values.put("url", videoInfo.url);
                values.put("title", videoInfo.title);
                values.put("imgUrl", videoInfo.imgUrl);
                values.put("type", videoInfo.type);
                // Each write stamps the current time in milliseconds, stored as text; queryCache
                // sorts on it.
                values.put("dateModified", String.valueOf(System.currentTimeMillis()));
                /** 将Value值赋给表 */
                StringBuffer whereClause = getSqlStr(new String[]{"vid"});
                String[] whereArgs = new String[]{videoInfo.id};
                int count = checkRecordExists(sqLiteDatabase,
                        "VideoCache", whereClause,
                        whereArgs);
                if (count == 0) {
                    sqLiteDatabase.insert("VideoCache",
                            null, values);
                } else {
                    sqLiteDatabase.update("VideoCache",
                            values, whereClause.toString(), whereArgs);
                }
            }
        }
    }

    public synchronized void deleteCache() {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        // Removes only the cache rows whose type is 2; other rows stay.
        sqLiteDatabase.execSQL("delete from VideoCache where type = 2");
    }

    public synchronized void deleteCacheAll() {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        sqLiteDatabase.execSQL("delete from VideoCache");
    }

    /**
     * Sets type and refreshes dateModified, which moves the entry to the front of queryCache's
     * ordering.
     */
    public synchronized void updateCache(VideoInfo mInfo) {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        try {
            /** 执行更新信息 **/
            ContentValues values = new ContentValues();
            values.put("type", mInfo.type);
            values.put("dateModified", String.valueOf(System.currentTimeMillis()));
            /** 将Value值赋给表 */
            StringBuffer whereClause = getSqlStr(new String[]{"vid"});
            String[] whereArgs = new String[]{mInfo.id};
            sqLiteDatabase.update("VideoCache", values,
                    whereClause.toString(), whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<VideoInfo> queryCache() {
        SQLiteDatabase sqLiteDatabase = DBManager.db(context);
        Cursor cursor = null;
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        try {
            // dateModified is compared as text; millisecond stamps with the same number of digits
            // sort like numbers, so the newest entries come first.
            cursor = sqLiteDatabase.rawQuery("select * from VideoCache order by dateModified desc", null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // VideoCache has no width or height columns, so those fields stay 0.
                VideoInfo info = new VideoInfo(cursor.getString(cursor.getColumnIndex("vid")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("imgUrl")));
                info.type = cursor.getInt(cursor.getColumnIndex("type"));
                videoInfos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return videoInfos;
    }


    /**
     * 查询表中是否已有满足条件的记录，有则返回1，否则返回0
     */
    private int checkRecordExists(
            SQLiteDatabase db,
            String tableName,
            StringBuffer whereClause,
            String[] whereArgs) {
        // Returns 1 if at least one row matches and 0 otherwise; the cursor is always closed.
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " where " + (whereClause == null ? null : whereClause.toString());
            cursor = db.rawQuery(sql, whereArgs);
            if (cursor == null) {
                return 0;
            }
            // moveToFirst returns false when the query matched no rows.
            if (!cursor.moveToFirst()) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A query failure counts as "not found", so the caller tries an insert instead of an
            // update.
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Builds an AND-joined clause, for example {"cateid","vid"} gives "cateid = ? and vid = ?"; a
     * null or empty array gives an empty buffer.
     */
    private StringBuffer getSqlStr(String[] key) {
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
        return sqlstr;
    }
}
