/*
 * Wraps hash.db: paths go into tempTable, file metadata into ExifInfo, and hash blobs into
 * hashTable_64 keyed by the ExifInfo row id. open() must come before the query, insert and clear
 * methods, which all use the database it sets. insertExifInfo must run before insertHashes64 for a
 * path, since the hash insert looks up that path's ExifInfo id.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class HashDatabase {
    private final String hashTableSql;
    private final String hashTable64Sql;
    private final String tempTableSql;
    private final String exifInfoSql;
    private final int databaseVersion;
    private final int upgradeVersion;
    private final String databaseName;
    private final Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public HashDatabase(Context context) {
        this.hashTableSql = "create table hashTable (fileExifID integer primary key autoincrement," + "fileHash blob not null);";
        this.hashTable64Sql = "create table hashTable_64 (fileExifID integer primary key autoincrement," + "fileHash blob not null);";
        this.tempTableSql = "create table tempTable (_id integer primary key autoincrement," + "filePath text not null unique);";
        this.exifInfoSql = "create table IF NOT EXISTS ExifInfo (id integer primary key autoincrement," + "filepath text, captureDate\tfloat," + "fileSize long, gpsLatitude long, gpsLongitude\tlong, " + "pixelWidth INTEGER, pixelHeight INTEGER, dpiWidth INTEGER, dpiHeight INTEGER, orientation\tINTEGER);";
        this.databaseVersion = 2;
        this.upgradeVersion = 3;
        this.databaseName = "hash.db";
        this.context = context;
        // Creating the helper does not open the file; hash.db is created or opened on the first
        // open().
        this.helper = new DatabaseHelper(this, this.context);
    }

    public Cursor queryIdByFilePath(String filePath) {
        String queryString = "SELECT id FROM ExifInfo WHERE filePath = ?";
        // A null path becomes the text "null" through String.valueOf.
        return this.database.rawQuery(queryString, new String[]{String.valueOf(filePath)});
    }

    public HashDatabase open() {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void insertTempPaths(HashMap paths) {
        this.database.beginTransaction();
        // SQLite column names ignore case, so filepath reaches the filePath column.
        SQLiteStatement statement = this.database.compileStatement("INSERT INTO tempTable ( filepath) VALUES ( ? )");
        Iterator it = paths.keySet().iterator();
        try {
            while (it.hasNext()) {
                statement.bindString(1, (String) it.next());
                // A path already in tempTable breaks the unique constraint and throws;
                // endTransaction then rolls back every insert of this call.
                statement.execute();
                statement.clearBindings();
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void insertExifInfo(HashMap validPaths, HashMap existingPaths) {
        this.database.beginTransaction();
        SQLiteStatement statement = this.database.compileStatement("INSERT INTO ExifInfo (filePath,captureDate,fileSize,gpslatitude,gpsLongitude,pixelWidth,pixelHeight,dpiWidth,dpiHeight,orientation) VALUES (?,?,?,?,?,?,?,?,?,?)");
        Iterator it = validPaths.keySet().iterator();
        try {
            while (it.hasNext()) {
                String key = (String) it.next();
                // Paths already in existingPaths are skipped, so only new files get a row.
                if (!existingPaths.containsKey(key)) {
                    statement.bindString(1, key);
                    // Only the path and the file length are bound. clearBindings resets every
                    // parameter to null, so the other metadata columns are stored as null.
                    statement.bindLong(3, ((File) validPaths.get(key)).length());
                    statement.execute();
                    statement.clearBindings();
                }
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void close() {
        this.helper.close();
    }

    public void insertHashes64(HashMap imgHashes, HashMap existingPaths) {
        this.database.beginTransaction();
        SQLiteStatement statement = this.database.compileStatement("INSERT INTO hashTable_64 ( fileExifID, fileHash ) VALUES ( ?, ? )");
        Iterator it = imgHashes.keySet().iterator();
        try {
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                Cursor i = null;
                // Skips paths in existingPaths; for the rest, the ExifInfo id found by path
                // becomes the fileExifID key.
                if (!existingPaths.containsKey(((ImageItem) imgHashes.get(key)).path)) {
                    try {
                        i = queryIdByFilePath(((ImageItem) imgHashes.get(key)).path);
                        i.moveToFirst();
                        // When no ExifInfo row exists, getLong throws and the catch below skips
                        // this item. A second hash for the same id fails the primary key and is
                        // skipped the same way.
                        statement.bindLong(1, i.getLong(i.getColumnIndex("id")));
                        statement.bindBlob(2, ((ImageItem) imgHashes.get(key)).hashBytes);
                        statement.execute();
                        statement.clearBindings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        i.close();
                    }
                }
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public Cursor queryHashes64() {
        return this.database.rawQuery("select * from hashTable_64", null);
    }

    /**
     * The inner join keeps only paths in tempTable, and the left joins keep files without a hash
     * row, whose hash columns are null. Several joined columns share names, such as fileHash.
     */
    public Cursor queryJoinedResults() {
        return this.database.rawQuery("select * from exifInfo e1 inner join tempTable t1 on t1.filepath = e1.filepath left join hashtable h2 on h2.fileexifid = e1.id left join  hashTable_64 h1 on e1.id= h1.fileexifid", null);
    }

    public Cursor queryTempTable() {
        return this.database.rawQuery("select * from tempTable", null);
    }

    public void clearTempTable() {
        // Removes every temp path; otherwise later insertTempPaths calls would hit the unique
        // constraint for repeated paths.
        this.database.execSQL("delete from tempTable");
    }

    public void clearHashTable64() {
        this.database.execSQL("delete from hashTable_64");
    }
}
