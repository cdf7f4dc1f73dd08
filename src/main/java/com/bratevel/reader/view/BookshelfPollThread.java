package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;

/**
 * The background thread to notify the shelf adapter to reload data.
 */
public final class BookshelfPollThread extends Thread 
{
	/**
     * Indicates the running status of the thread.
     * <code>true</code> The thread is running.
     * <code>false</code> The thread is not running.
     */
	public boolean running = false;
	
	/**
	 * The {@link BookshelfView} object.
	 */
	final BookshelfView bookshelfView;
	
	/**
	 * Constructs a new instance of {@link BookshelfPollThread}.
	 * @param bookshelfView The {@link BookshelfView} object.
	 */
	public BookshelfPollThread(BookshelfView bookshelfView)
	{
		this.bookshelfView = bookshelfView;
	}
	
	/**
	 * Executes the background thread logic.
	 */
	public void run()
	{
		try
		{
			// There is a half-second pause before the magazine list is read, and it is read only
			// once.
			sleep(500);
		}
		catch (InterruptedException ex)
		{
			//Error occurs
			ex.printStackTrace();
			// running must already be true when the thread starts. An interrupt during this pause
			// clears it, so the loop never runs.
			running = false;
		}
		bookshelfView.magazineList = bookshelfView.shelfListener.getMagazines();
		if (bookshelfView.magazineList != null)
		{
			// Every 2 seconds the loop resends the same list object. It stops when running is
			// cleared or the sleep is interrupted.
			while (running)
			{
				try
				{
					sleep(2000);
				}
				catch (InterruptedException ex)
				{
					//Error occurs
					ex.printStackTrace();
					break;
				}
				Handler handler = bookshelfView.shelfAdapter.getHandler();
				Message msg = handler.obtainMessage();
				msg.obj = bookshelfView.magazineList;
				handler.sendMessage(msg);
			}
		}
	}
}
