/*
 * Creates hash.db at schema version 2 with four tables: two that pair an ExifInfo row id with a
 * hash blob, tempTable holding unique file paths, and ExifInfo holding per-file metadata.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    final HashDatabase owner;

    DatabaseHelper(HashDatabase owner, Context context) {
        // SQLiteOpenHelper runs onCreate only when hash.db does not exist yet, and runs onUpgrade
        // only when the stored version is below 2.
        super(context, "hash.db", null, 2);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table hashTable (fileExifID integer primary key autoincrement,fileHash blob not null);");
        db.execSQL("create table hashTable_64 (fileExifID integer primary key autoincrement,fileHash blob not null);");
        db.execSQL("create table tempTable (_id integer primary key autoincrement,filePath text not null unique);");
        db.execSQL("create table IF NOT EXISTS ExifInfo (id integer primary key autoincrement,filepath text, captureDate\tfloat,fileSize long, gpsLatitude long, gpsLongitude\tlong, pixelWidth INTEGER, pixelHeight INTEGER, dpiWidth INTEGER, dpiHeight INTEGER, orientation\tINTEGER);");
        onUpgrade(db, 2, 3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
