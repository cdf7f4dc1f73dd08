package com.bratevel.reader.weibo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The handler to handle {@link CommentSendTask}'s result.
 */
final class CommentSendHandler extends Handler
{
	/**
	 * The {@link CommentSendAcitivty} object.
	 */
	final CommentSendAcitivty activity;
	
	/**
	 * Constructs a new instance of {@link CommentSendHandler}.
	 * @param activity The {@link CommentSendAcitivty} object.
	 */
	CommentSendHandler(CommentSendAcitivty activity)
	{
		this.activity = activity;
	}

	/**
	 * Handles incoming message.
	 * @param message Sent message.
	 */
	@Override
	public final void handleMessage(Message message)
	{
		// Restored before the switch, so every result, unknown codes included, lets the user send
		// again.
		activity.sendButton.setEnabled(true);
		activity.statusText.setVisibility(View.GONE);
		switch (message.what)
		{
			// 0 sent, -1 refused, -2 no network answer; only success closes the screen, so a
			// failure keeps the text for another try.
			case 0:
				activity.showToast("评论成功");
				activity.finish();
				break;
			case -1:
				activity.showToast("评论失败");
				break;
			case -2:
				activity.showToast("当前网络不给力，请稍候再试");
				break;
		}
	}
}
