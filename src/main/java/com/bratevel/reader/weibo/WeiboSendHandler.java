package com.bratevel.reader.weibo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bratevel.reader.i.LoginManager;

/**
 * The handler to handle {@link WeiboSendTask}'s result.
 */
final class WeiboSendHandler extends Handler
{
	/**
	 * The {@link WeiboSendActivity} object.
	 */
	final WeiboSendActivity activity;
	
	/**
	 * Constructs a new instance of {@link WeiboSendHandler}.
	 * @param activity The {@link WeiboSendActivity} object.
	 */
	WeiboSendHandler(WeiboSendActivity activity)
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
		// Restored before the switch, so every answer, unknown codes included, lets the user send
		// again.
		activity.sendButton.setEnabled(true);
		activity.statusText.setVisibility(View.GONE);
		switch (message.what)
		{
			case 0:
				activity.showToast("发送成功");
				activity.finish();
				break;
			// 1 means the login expired: the state becomes -1 and the login screen opens, while
			// this screen stays with its text.
			case 1:
				LoginManager.setLoginState(activity, -1);
				activity.showToast("登录已过期，请重新登录");
				activity.openLogin();
				break;
			case -1:
				// String.valueOf turns a missing server text into "null" instead of throwing.
				activity.showToast(String.valueOf(message.obj));
				break;
			case -2:
				activity.showToast("当前网络不给力，请稍候再试");
				break;
		}
	}
}
