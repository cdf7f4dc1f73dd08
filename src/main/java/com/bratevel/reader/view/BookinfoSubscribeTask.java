package com.bratevel.reader.view;

import android.os.Message;

import org.json.JSONObject;

import com.bratevel.reader.net.ApiClient;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;

/**
 * The background task to subscribe a magazine.
 */
final class BookinfoSubscribeTask implements Runnable
{
	/**
	 * The {@link BookinfoView} object.
	 */
	final BookinfoView bookinfoView;
	
	/**
	 * Constructs a new instance of {@link BookinfoSubscribeTask}.
	 * @param bookinfoView The {@link BookinfoView} object.
	 */
	BookinfoSubscribeTask(BookinfoView bookinfoView)
	{
		this.bookinfoView = bookinfoView;
	}
	
	/**
	 * Executes the subscription task asynchronously.
	 */
	public final void run() 
	{
		// The message is obtained before the try so that the catch block can still send it.
		Message msg = bookinfoView.handler.obtainMessage();
		try
		{
			//Send request
			String parameters = "&sort_id=2420&mag_id=" + bookinfoView.magazineId + 
					"&user_id=" + LoginManager.getUserId(bookinfoView.getContext()) +
					"&udid=" + AppInfo.getUdid(bookinfoView.getContext()) +
					"&version=" + AppInfo.getVersion(bookinfoView.getContext()) + 
					"&hashcode=" + AppInfo.getHashcode(bookinfoView.getContext());
			bookinfoView.detailListener.showProgress();
			String json = ApiClient.subscribe(parameters);
			
			//Parse and analyze response
			JSONObject jsonObject = new JSONObject(json);
			// The handler compares obj with the current magazine id before acting on the reply.
			msg.obj = bookinfoView.magazineId;
			// A missing or non-numeric status throws here and is sent as -2 instead.
			msg.what = Integer.parseInt(jsonObject.optString("status"));
			bookinfoView.handler.sendMessage(msg);
		}
		catch (Exception ex)
		{
			//Error occurs
			ex.printStackTrace();
			msg.obj = bookinfoView.magazineId;
			msg.what = -2;
			bookinfoView.handler.sendMessage(msg);
		}
	}
}
