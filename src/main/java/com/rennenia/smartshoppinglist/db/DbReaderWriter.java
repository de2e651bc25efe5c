/*
 * Maps rows of the note table to NoteModel objects and back, working on an SQLiteDatabase handed
 * in by the caller. Inserts write the id, title, date and image columns, and updates later rewrite
 * the title, date and the drawing and combined image columns. Updates, deletes and lookups all
 * find rows by the inherited _id column, and the two list queries return null instead of an empty
 * list when the table has no rows.
 */
package com.rennenia.smartshoppinglist.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rennenia.smartshoppinglist.models.NoteModel;

import java.util.ArrayList;

public class DbReaderWriter {
    /**
     * Supplied by the caller; this class never opens or closes it, so the caller must keep it open
     * while these methods run.
     */
    private SQLiteDatabase db;
    public DbReaderWriter(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Leaves the drawing and combined image columns out, so they stay unset until updateNote
     * writes them; returns the row id from SQLiteDatabase.insert, which is -1 when the insert
     * fails.
     */
    public long insertNote(String id, String title, String date, String imagePath){
        ContentValues values = new ContentValues();
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_NOTE_ID, id);
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_TITLE, title);
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_DATE, date);
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_IMAGE, imagePath);
        Log.d("ShoppingList", "Image path: "+imagePath);
        long newNoteId = db.insert(NotesReaderContract.NoteEntry.TABLE_NAME, null, values);
        return newNoteId;
    }

    /**
     * Leaves the image and note_id columns as they were inserted; returns the number of rows
     * changed, which is 0 when no _id matches.
     */
    public int updateNote(NoteModel model){
        ContentValues values = new ContentValues();
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_TITLE, model.getTitle());
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_DATE, model.getDate());
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_DRAWING_IMAGE, model.getDrawingImagePath());
        values.put(NotesReaderContract.NoteEntry.COLUMN_NAME_COMBINED_IMAGE, model.getCombinedImagePath());

        // The id is joined straight into the clause with no bind arguments, so id 7 gives "_id
        // LIKE 7".
        String selection = NotesReaderContract.NoteEntry._ID + " LIKE "+model.getId();
        int count = db.update(NotesReaderContract.NoteEntry.TABLE_NAME, values, selection, null);
        return count;
    }

    /**
     * Uses the same _id clause as updateNote and returns the number of rows removed.
     */
    public int deleteNote(NoteModel model){
        String selection = NotesReaderContract.NoteEntry._ID + " LIKE "+model.getId();
        int deletedRows = db.delete(NotesReaderContract.NoteEntry.TABLE_NAME, selection, null);
        return deletedRows;
    }

    /**
     * Reads only the first matching row and returns null when none match; the NoteModel gets the
     * id argument rather than a value read from the cursor.
     */
    public NoteModel getNoteWithId(long id){
        NoteModel model = null;
        String SQL_STATEMENT = "SELECT * FROM "+ NotesReaderContract.NoteEntry.TABLE_NAME+" WHERE "+ NotesReaderContract.NoteEntry._ID+" LIKE "+id+";";
        Cursor c = db.rawQuery(SQL_STATEMENT, null);

        if(c.moveToFirst()){
            String title = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_TITLE));
            String date = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_DATE));
            String imagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_IMAGE));
            String drawingImagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_DRAWING_IMAGE));
            String combinedImagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_COMBINED_IMAGE));
            model = new NoteModel(id, title, date, imagePath, drawingImagePath, combinedImagePath);
        }
        // Reached on both the found and not-found paths, so the cursor is always released before
        // returning.
        c.close();
        return model;
    }

    /**
     * Returns every note with the row whose _id equals rowId placed first, or null when the table
     * is empty.
     */
    public ArrayList<NoteModel> getSortedNotes(long rowId){
        ArrayList<NoteModel> notesList =new ArrayList<NoteModel>();
        NoteModel model;
        // The CASE gives the matching row key 1 and all others key 2: for rowId 3, row 3 sorts
        // first, and the query sets no order among the rest.
        String SQL_STATEMENT = "SELECT * FROM "+ NotesReaderContract.NoteEntry.TABLE_NAME+" ORDER BY CASE WHEN _id = "+rowId+" THEN 1 else 2 end;";

        Cursor c = db.rawQuery(SQL_STATEMENT, null);
        // An empty table yields null rather than an empty list, so callers must check for null
        // before iterating.
        if(!c.moveToFirst()){
            notesList = null;
        }
        else{
            do {
                long id = c.getLong(c.getColumnIndex(NotesReaderContract.NoteEntry._ID));
                String title = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_TITLE));
                String date = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_DATE));
                String imagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_IMAGE));
                String drawingImagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_DRAWING_IMAGE));
                String combinedImagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_COMBINED_IMAGE));

                model = new NoteModel(id, title, date, imagePath, drawingImagePath, combinedImagePath);
                notesList.add(model);
            } while (c.moveToNext());

        }
        c.close();
        return notesList;
    }

    /**
     * Returns all notes newest first by descending _id, or null when the table is empty.
     */
    public ArrayList<NoteModel> getNotes(){
        ArrayList<NoteModel> notesList =new ArrayList<NoteModel>();
        NoteModel model;
        String SQL_STATEMENT = "SELECT * FROM "+ NotesReaderContract.NoteEntry.TABLE_NAME+" ORDER BY _id DESC;";
        Cursor c = db.rawQuery(SQL_STATEMENT, null);
        if(!c.moveToFirst()){
            notesList = null;
        }
        else{
            do {
                long id = c.getLong(c.getColumnIndex(NotesReaderContract.NoteEntry._ID));
                String title = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_TITLE));
                String date = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_DATE));
                String imagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_IMAGE));
                String drawingImagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_DRAWING_IMAGE));
                String combinedImagePath = c.getString(c.getColumnIndex(NotesReaderContract.NoteEntry.COLUMN_NAME_COMBINED_IMAGE));

                model = new NoteModel(id, title, date, imagePath, drawingImagePath, combinedImagePath);
                notesList.add(model);
            } while (c.moveToNext());

        }
        c.close();
        return notesList;
    }
}
