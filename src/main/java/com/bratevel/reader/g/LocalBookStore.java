package com.bratevel.reader.g;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;

import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.d.MagazineList;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.net.ApiClient;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The local SQLite store of issues, each kept as its JSON under its id and category. It lists all
 * issues or one category's, answers the user's shelf and downloads owned issues' PDFs.
 */
public class LocalBookStore extends SQLiteOpenHelper implements ShelfListener {

	private final Context context;
	private String categoryId;

	public LocalBookStore(Context context) {
		super(context, "books.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY, sort_id TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The highest stored issue id, or null when the store is empty. */
	public String getMaxId() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM books", null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Inserts the issues, replacing those already stored under the same id. */
	public void saveBooks(ArrayList<BookInfo> books) {
		SQLiteDatabase db = getWritableDatabase();
		for (BookInfo book : books) {
			db.execSQL("INSERT OR REPLACE INTO books (id, sort_id, json) VALUES (?, ?, ?)",
					new Object[] { book.getId(), book.getSortId(), book.toString() });
		}
	}

	/** Limits getBooks to one category; null lists all issues. */
	public void setCategory(String categoryId) {
		this.categoryId = categoryId;
	}

	/** The listed issues, newest first. */
	public ArrayList<BookInfo> getBooks() {
		Cursor cursor = categoryId == null
				? getReadableDatabase().rawQuery("SELECT json FROM books ORDER BY id DESC", null)
				: getReadableDatabase().rawQuery("SELECT json FROM books WHERE sort_id = ? ORDER BY id DESC",
						new String[] { categoryId });
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		try {
			while (cursor.moveToNext()) {
				books.add(new BookInfo(new JSONObject(cursor.getString(0))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return books;
	}

	/** The issues the logged-in user owns, or null when no one is logged in or the server is silent. */
	@Override
	public MagazineList getMagazines() {
		String userId = LoginManager.getUserId(context);
		if (userId == null) {
			return null;
		}
		String json = ApiClient.fetchShelf("&sort_id=2420&user_id=" + userId + "&udid=" + AppInfo.getUdid(context));
		if (json == null) {
			return null;
		}
		MagazineList magazines = new MagazineList();
		magazines.addAll(JsonParser.parseBooks(json));
		return magazines;
	}

	/** Where an issue's PDF is kept. */
	public static String getPdfPath(String id) {
		return AppInfo.getRootDir() + "/pdf/" + id + ".pdf";
	}

	/** Downloads the PDF in the background, then sends done. */
	public void download(BookInfo book, Message done) {
		AppInfo.pendingDownloads.add(book.getId());
		TaskExecutor.execute(new PdfDownloadTask(context, book, done));
	}
}
