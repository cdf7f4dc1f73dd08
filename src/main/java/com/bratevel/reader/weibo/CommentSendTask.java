/*
 * Posts a comment through ApiClient and turns the JSON reply into a code on the activity's
 * handler: 0 when status is "1", -1 for any other status, and -2 when the request or parsing
 * throws, as on a reply that is not JSON.
 */
package com.bratevel.reader.weibo;

import java.util.Map;

import org.json.JSONObject;

import com.bratevel.reader.net.ApiClient;

final class CommentSendTask implements Runnable {

    private final Map params;
    final CommentSendAcitivty activity;

	CommentSendTask(CommentSendAcitivty activity, Map params) {
		this.activity = activity;
        this.params = params;
	}

    @Override
    public final void run() {
    	try {
    		String json = ApiClient.postComment(params);
    		JSONObject jObj = new JSONObject(json);
    		if(jObj.optString("status").equals("1")){
    			activity.handler.sendEmptyMessage(0);
    		}else{
    			activity.handler.sendEmptyMessage(-1);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		activity.handler.sendEmptyMessage(-2);
    	}
    }
}
