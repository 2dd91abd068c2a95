/*
 * Bundles a task's details into one Intent: type under "type", task id under "taskId", activity id
 * under "type1" and a serializable IndexInfo.Quick under "myorder". Each string setter skips null
 * or empty values, and each getter reads the same key back on the receiving side.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsavex.yaoyaoclient.data.IndexInfo;

public class HelpToDoBuilder extends BaseIntentBuilder {

	public HelpToDoBuilder(String url) {
		super(url);
	}

	public HelpToDoBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public HelpToDoBuilder setType(String type){
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		return this;
	}

	public String getType(){
		return intent.getStringExtra("type");
	}

	public HelpToDoBuilder setTaskId(String taskId){
		if(!TextUtils.isEmpty(taskId)){
			intent.putExtra("taskId", taskId);
		}
		return this;
	}

	public String getTaskId(){
		return intent.getStringExtra("taskId");
	}

	public HelpToDoBuilder setActivityId(String activityId){
		if(!TextUtils.isEmpty(activityId)){
			intent.putExtra("type1", activityId);
		}
		return this;
	}

	public String getActivityId(){
		return intent.getStringExtra("type1");
	}
	public HelpToDoBuilder setQuick(IndexInfo.Quick quick) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", quick);
		intent.putExtras(bundle);
		return this;
	}

	public IndexInfo.Quick getQuick() {
		// Requires the intent to have extras, since getExtras returns null on one without any.
		return (IndexInfo.Quick)intent.getExtras().getSerializable("myorder");
	}
}
