package com.rennenia.smartshoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.rennenia.smartshoppinglist.db.DbReaderWriter;
import com.rennenia.smartshoppinglist.models.NoteModel;

import org.junit.Test;

import java.util.List;

public class DbReaderWriterTest extends AppTestBase {

	@Test
	public void emptyTableGivesNull() {
		DbReaderWriter db = db();
		assertNull(db.getNotes());
		assertNull(db.getSortedNotes(1));
		assertNull(db.getNoteWithId(1));
	}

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
}
