package com.bratevel.reader.model;

/**
 * A category of the magazine's issues, shown in the store's gallery.
 */
public class BookCategory {

	/**
	 * Both values are stored as given, null included, and never change.
	 */
	private final String id;
	private final String title;

	public BookCategory(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
