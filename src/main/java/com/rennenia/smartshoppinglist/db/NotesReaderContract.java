/*
 * Names the note table and its columns for DbReaderWriter, which builds its inserts, updates and
 * queries from these constants.
 */
package com.rennenia.smartshoppinglist.db;

import android.provider.BaseColumns;

public class NotesReaderContract {

    /* Inner class that defines the table contents */
    public static abstract class NoteEntry implements BaseColumns {
        public static final String TABLE_NAME = "note";
        /**
         * This column is separate from the inherited _id; insertNote writes it, but every lookup
         * keys on _id.
         */
        public static final String COLUMN_NAME_NOTE_ID = "note_id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_DRAWING_IMAGE = "drawing_image";
        public static final String COLUMN_NAME_COMBINED_IMAGE = "combined_image";
    }
}
