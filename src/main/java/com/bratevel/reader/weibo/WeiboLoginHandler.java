package com.bratevel.reader.weibo;

import android.os.Handler;
import android.os.Message;

import com.bratevel.reader.i.LoginManager;

/**
 * The handler to handle the login page's result: 1 for success, 0 for failure.
 */
final class WeiboLoginHandler extends Handler
{
	/**
	 * The {@link WeiboLoginActivity} object.
	 */
	final WeiboLoginActivity activity;
	
	/**
	 * Constructs a new instance of {@link WeiboLoginHandler}.
	 * @param activity The {@link WeiboLoginActivity} object.
	 */
	WeiboLoginHandler(WeiboLoginActivity activity)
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
		switch (message.what)
		{
			case 1:
				// State 1 is saved before finishing, so the screen returned to sees the login;
				// WeiboSendHandler sets -1 when it expires.
				LoginManager.setLoginState(activity, 1);
				activity.showToast("登录成功");
				activity.finish();
				break;
			case 0:
				// Failure leaves this screen open.
				activity.showToast("登录失败");
				break;
		}
	}
}
