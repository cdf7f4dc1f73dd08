/*
 * Loads the logged-in user's owned issues on a TaskExecutor thread and passes them to the UI
 * thread through a main-looper handler. Each issue is shown as its title plus a state line.
 * setData must come first, because it stores the ShelfData that run reads. A tap either opens the
 * local PDF in ReaderPDFActivity or starts a download, handing over a handler message that
 * PdfDownloadTask sends when the file is written, which redraws the shelf.
 */
package com.bratevel.reader.a;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bratevel.reader.adapter.ViewModeListener;
import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.d.MagazineList;
import com.bratevel.reader.e.ShelfData;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.pdf.ReaderPDFActivity;

import java.io.File;

/**
 * The shelf's grid of owned issues. Its handler takes a MagazineList to show; a tap opens a downloaded
 * issue in the reader or starts its download.
 */
public class ShelfAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Handler.Callback,
		Runnable {

	private final Context context;
	/**
	 * The handler is bound to the main looper, so handleMessage, and every change to magazines,
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private ViewModeListener viewModeListener;
	private ShelfData shelfData;
	private MagazineList magazines = new MagazineList();

	public ShelfAdapter(Context context, GridView gridView) {
		this.context = context;
		gridView.setOnItemClickListener(this);
	}

	public void setViewModeListener(ViewModeListener viewModeListener) {
		this.viewModeListener = viewModeListener;
	}

	/** Keeps the shelf's data and loads the owned issues in the background. */
	public void setData(ShelfData shelfData) {
		this.shelfData = shelfData;
		TaskExecutor.execute(this);
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void run() {
		// Runs on a pool thread. The list is posted as the message object, or null when no one is
		// logged in or the server gives no answer.
		handler.obtainMessage(0, shelfData.getShelfListener().getMagazines()).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A null result becomes an empty list, and the listener then gets 0 for an empty shelf and
		// 1 otherwise.
		magazines = msg.obj == null ? new MagazineList() : (MagazineList) msg.obj;
		if (viewModeListener != null) {
			viewModeListener.onModeChanged(magazines.isEmpty() ? 0 : 1);
		}
		notifyDataSetChanged();
		return true;
	}

	@Override
	public int getCount() {
		return magazines.size();
	}

	@Override
	public BookInfo getItem(int position) {
		return magazines.get(position);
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
		BookInfo book = magazines.get(position);
		// The pending check comes first because PdfDownloadTask writes the file before it removes
		// the id from pendingDownloads.
		String state = AppInfo.pendingDownloads.contains(book.getId()) ? "下载中..."
				: new File(LocalBookStore.getPdfPath(book.getId())).exists() ? "点击阅读" : "点击下载";
		((TextView) convertView.findViewById(android.R.id.text1)).setText(book.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookInfo book = magazines.get(position);
		String path = LocalBookStore.getPdfPath(book.getId());
		// A tap on an issue that is still downloading does nothing, so the same issue is never
		// fetched twice at once.
		if (AppInfo.pendingDownloads.contains(book.getId())) {
			return;
		}
		if (new File(path).exists()) {
			Intent intent = new Intent(context, ReaderPDFActivity.class);
			intent.putExtra("filename", path);
			intent.putExtra("id", book.getId());
			intent.putExtra("sort_name", book.getTitle());
			context.startActivity(intent);
		} else {
			// download adds the id to pendingDownloads before it returns, so this redraw already
			// shows the pending text. The message reposts the current list once the file is
			// written.
			shelfData.getDownloadTask().download(book, handler.obtainMessage(0, magazines));
			notifyDataSetChanged();
		}
	}
}
