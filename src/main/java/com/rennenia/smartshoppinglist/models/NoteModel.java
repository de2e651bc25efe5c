/*
 * Holds one note row in memory: its id, title, date text, and the paths of the photo, the drawing
 * layer and the combined image. The id and photo path are fixed at construction. The title, date
 * and the two derived image paths have setters, so an edited copy can be passed back to
 * updateNote.
 */
package com.rennenia.smartshoppinglist.models;

/**
 * One shopping list: a row of the note table.
 */
public class NoteModel {
	/**
	 * The row id. updateNote and deleteNote match rows on it, so an id with no row changes
	 * nothing.
	 */
	private long id;
	private String title;
	private String date;
	private String imagePath;
	private String drawingImagePath;
	private String combinedImagePath;

	public NoteModel(long id, String title, String date, String imagePath,
			String drawingImagePath, String combinedImagePath) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.imagePath = imagePath;
		this.drawingImagePath = drawingImagePath;
		this.combinedImagePath = combinedImagePath;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getDrawingImagePath() {
		return drawingImagePath;
	}

	public void setDrawingImagePath(String drawingImagePath) {
		this.drawingImagePath = drawingImagePath;
	}

	public String getCombinedImagePath() {
		return combinedImagePath;
	}

	public void setCombinedImagePath(String combinedImagePath) {
		this.combinedImagePath = combinedImagePath;
	}
}
