/*
 * Tests DbReaderWriter directly against the real SQLite file. It checks that reads return null
 * rather than an empty list when no row matches, and the order in which notes are listed. It also
 * checks that update and delete report how many rows matched the id, and that every read closes
 * the cursor it opened.
 */
package com.rennenia.smartshoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.rennenia.smartshoppinglist.db.DbReaderWriter;
import com.rennenia.smartshoppinglist.models.NoteModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DbReaderWriterTest extends AppTestBase {

	@Test
	public void emptyTableGivesNull() {
		DbReaderWriter db = db();
		assertNull(db.getNotes());
		assertNull(db.getSortedNotes(1));
		assertNull(db.getNoteWithId(1));
	}

	/**
	 * Ids rise with insertion, so newest-first puts C at index 0 and A at index 2.
	 * getSortedNotes(b) moves b to the front and keeps all three rows.
	 */
	@Test
	public void ordersNewestFirstAndLastEditedFirst() throws Exception {
		long a = insertList("A", Color.RED);
		long b = insertList("B", Color.RED);
		long c = insertList("C", Color.RED);
		List<NoteModel> notes = db().getNotes();
		assertEquals(c, notes.get(0).getId());
		assertEquals(a, notes.get(2).getId());
		notes = db().getSortedNotes(b);
		assertEquals(b, notes.get(0).getId());
		assertEquals(3, notes.size());
	}

	@Test
	public void updateAndDeleteCountMatchedRows() throws Exception {
		long a = insertList("A", Color.RED);
		DbReaderWriter db = db();
		// An id one past the only row matches nothing, so both calls report 0 rows.
		NoteModel missing = new NoteModel(a + 1, "X", "d", "p", "q", "r");
		assertEquals(0, db.updateNote(missing));
		assertEquals(0, db.deleteNote(missing));
		NoteModel note = db.getNoteWithId(a);
		note.setTitle("New");
		note.setDrawingImagePath("canvas");
		assertEquals(1, db.updateNote(note));
		assertEquals("New", db.getNoteWithId(a).getTitle());
		assertEquals("canvas", db.getNoteWithId(a).getDrawingImagePath());
		assertEquals(1, db.deleteNote(note));
		assertNull(db.getNotes());
	}

	@Test
	public void readsCloseTheirCursors() throws Exception {
		long a = insertList("A", Color.RED);
		List<Cursor> cursors = new ArrayList<Cursor>();
		// Opens the same file with a cursor factory that records every cursor it makes, so each
		// read's cursor can be checked after the read returns. The miss on a + 1 must close its
		// cursor too.
		DbReaderWriter db = new DbReaderWriter(SQLiteDatabase.openDatabase(app.getDatabasePath("NotesReader.db").getPath(),
				(database, driver, table, query) -> {
					Cursor c = new SQLiteCursor(driver, table, query);
					cursors.add(c);
					return c;
				}, SQLiteDatabase.OPEN_READWRITE));
		db.getNotes();
		db.getSortedNotes(a);
		db.getNoteWithId(a);
		db.getNoteWithId(a + 1);
		// Each of the four read calls makes exactly one cursor.
		assertEquals(4, cursors.size());
		for (Cursor c : cursors) {
			assertTrue(c.isClosed());
		}
	}
}
