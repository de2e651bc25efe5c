/*
 * Gives the app its one SQLite database file and, when that file is first created, builds the note
 * table from the column names that NotesReaderContract holds. Every column except the id is TEXT,
 * so dates and image paths are stored as strings.
 */
package com.rennenia.smartshoppinglist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the notes database and creates the note table that NotesReaderContract names.
 */
public class NotesReaderDbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file. Raising it would call
     * onUpgrade, whose body is empty, so the existing table would be kept as it is.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "NotesReader.db";

    /**
     * Declaring _ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so a row inserted
     * without an id gets the next row number.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + NotesReaderContract.NoteEntry.TABLE_NAME + " ("
            + NotesReaderContract.NoteEntry._ID + " INTEGER PRIMARY KEY,"
            + NotesReaderContract.NoteEntry.COLUMN_NAME_NOTE_ID + " TEXT,"
            + NotesReaderContract.NoteEntry.COLUMN_NAME_TITLE + " TEXT,"
            + NotesReaderContract.NoteEntry.COLUMN_NAME_DATE + " TEXT,"
            + NotesReaderContract.NoteEntry.COLUMN_NAME_IMAGE + " TEXT,"
            + NotesReaderContract.NoteEntry.COLUMN_NAME_DRAWING_IMAGE + " TEXT,"
            + NotesReaderContract.NoteEntry.COLUMN_NAME_COMBINED_IMAGE + " TEXT)";

    public NotesReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only once per file, when the database does not yet exist.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema there is.
    }
}
