/*
 * Lists the issues from the listener's LocalBookStore, each with its title and formatted price,
 * and opens the tapped one through the listener by its id. Rows are reloaded only in
 * notifyDataSetChanged, which setStoreListener calls, so the list stays empty until a listener is
 * set.
 */
package com.bratevel.reader.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.e.BookstoreListener;
import com.bratevel.reader.i.FileUtils;

import java.util.ArrayList;

/**
 * Rows of the store list: the issues the listener's local store lists. A tapped row opens the issue.
 */
public class StoreListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final Context context;
	private BookstoreListener storeListener;
	private ArrayList<BookInfo> books = new ArrayList<BookInfo>();

	public StoreListAdapter(Context context, ListView listView) {
		this.context = context;
		listView.setOnItemClickListener(this);
	}

	public void setStoreListener(BookstoreListener storeListener) {
		this.storeListener = storeListener;
		notifyDataSetChanged();
	}

	/** Reads the store's issues again before the list redraws. */
	@Override
	public void notifyDataSetChanged() {
		if (storeListener != null) {
			// getBooks queries SQLite on the calling thread and returns a new list, filtered by
			// the store's current category and sorted newest first.
			books = storeListener.getStoreAdapter().getBooks();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public BookInfo getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BookInfo book = books.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(book.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(FileUtils.formatPrice(book.getPrice()));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		storeListener.openMagazine(books.get(position).getId());
	}
}
