/*
 * Posts the text and any upload files through ApiClient and maps the JSON reply to a code on the
 * activity's handler. login_status "0" is checked first and gives 1, even when status is "1";
 * status "1" gives 0; any other reply gives -1 with a text in obj; an exception gives -2.
 */
package com.bratevel.reader.weibo;

import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

import com.bratevel.reader.net.ApiClient;

final class WeiboSendTask implements Runnable {

	final WeiboSendActivity activity;
	private final Map params;
    WeiboSendTask(WeiboSendActivity activity, Map params) {
        this.activity = activity;
        this.params = params;
    }
    
    @Override
    public final void run() {
    	try {
    		String json = ApiClient.postWeibo(params,activity.uploadFiles);
    		JSONObject jObj = new JSONObject(json);
    		if(jObj.optString("login_status").equals("0")){
    			activity.handler.sendEmptyMessage(1);
    		}else if(jObj.optString("status").equals("1")){
    			activity.handler.sendEmptyMessage(0);
    		}else{
				Message msg = activity.handler.obtainMessage();
				msg.what = -1;
				if(jObj.optString("error_code").equals("20019")){
					msg.obj = "不能重复发送相同内容！";
				}else{
					// opt returns null when the reply has no error field, so obj can be null.
					msg.obj = jObj.opt("error");
				}
				activity.handler.sendMessage(msg);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		activity.handler.sendEmptyMessage(-2);
    	}
    }
}
