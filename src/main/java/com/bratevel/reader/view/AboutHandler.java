package com.bratevel.reader.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * The handler to show the results of the update check and the feedback submission.
 */
final class AboutHandler extends Handler
{
	/**
	 * The {@link com.bratevel.reader.view.AboutView} object.
	 */
	final AboutView aboutView;
	
	/**
	 * Constructs a new instance of {@link com.bratevel.reader.view.AboutHandler}.
	 * @param aboutView The {@link com.bratevel.reader.view.AboutView} object.
	 */
	AboutHandler(AboutView aboutView)
	{
		this.aboutView = aboutView;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public final void handleMessage(Message message)
	{
		//Update UI
		switch (message.what)
		{
			// Codes 1, 0 and -1 answer the update check and close its dialog. For 1, obj is
			// appended to the message.
			case 1:
				aboutView.checkDialog.dismiss();
				showMessage("发现新版本" + message.obj);
				break;
			case 0:
				aboutView.checkDialog.dismiss();
				showMessage("已是最新版本");
				break;
			case -1:
				aboutView.checkDialog.dismiss();
				showMessage("当前网络不给力，请稍候再试");
				break;
			// Codes 2 and 3 answer the feedback and re-enable submit. For 2, obj is the server's
			// text, and arg1 1 clears the input.
			case 2:
				showMessage((String) message.obj);
				if (message.arg1 == 1) aboutView.contentInput.setText("");
				aboutView.submitButton.setEnabled(true);
				break;
			case 3:
				showMessage("当前网络不给力，请稍候再试");
				aboutView.submitButton.setEnabled(true);
				break;
		}
	}
	
	/**
	 * Shows a short toast.
	 * @param text The text to show.
	 */
	private void showMessage(String text)
	{
		Toast.makeText(aboutView.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
