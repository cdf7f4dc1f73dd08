package com.bratevel.reader.view;

import org.json.JSONObject;

import com.bratevel.reader.net.ApiClient;

/**
 * The background task to submit feedback.
 */
final class SubmitFeedbackTask implements Runnable
{
	/**
	 * The {@link AboutView} object.
	 */
	final AboutView aboutView;
	
	/**
	 * The query parameters of the feedback.
	 */
	private final String feedback;
	
	/**
	 * Constructs a new instance of {@link SubmitFeedbackTask}.
	 * @param aboutView The {@link AboutView} object.
	 * @param feedback The query parameters of the feedback.
	 */
	SubmitFeedbackTask(AboutView aboutView, String feedback)
	{
		this.aboutView = aboutView;
		this.feedback = feedback;
	}
	
	/**
	 * Sends message 2 with the server's message and status (1 accepted), or 3 when there is no answer.
	 */
	public final void run() 
	{
		try
		{
			String json = ApiClient.submitFeedback(feedback);
			// null means the server gave no answer, reported the same way as an exception.
			if (json == null) 
			{
				aboutView.handler.sendEmptyMessage(3);
			}
			else
			{
				JSONObject jsonObject = new JSONObject(json);
				// optInt gives 0 when status is missing or not a number, so a malformed reply
				// counts as not accepted.
				int status = jsonObject.optInt("status");
				// arg1 carries the status and obj the text; optString gives "" when the message is
				// missing.
				aboutView.handler.obtainMessage(2, status, 0, jsonObject.optString("message")).sendToTarget();
			}
		}
		catch (Exception ex)
		{
			//Error occurs
			ex.printStackTrace();
			// Any failure, bad JSON included, ends in message 3, so the view is never left
			// waiting.
			aboutView.handler.sendEmptyMessage(3);
		}
	}
}
