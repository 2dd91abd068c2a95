/*
 * Puts a serializable Runner into an Intent's extras under "myorder" and casts it back out;
 * getRunner needs the intent to carry extras, as getExtras returns null without them.
 */
package com.alsavex.yaoyaoclient.intent;

import android.content.Intent;
import android.os.Bundle;

import com.alsavex.yaoyaoclient.data.Runner;

public class RunnerDetailsBuilder extends BaseIntentBuilder {

	public RunnerDetailsBuilder(String url) {
		super(url);
	}

	public RunnerDetailsBuilder(Intent intent) {
		super();
		this.intent = intent;
	}

	public RunnerDetailsBuilder setRunner(Runner runner) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("myorder", runner);
		intent.putExtras(bundle);
		return this;
	}

	public Runner getRunner() {
		return (Runner)intent.getExtras().getSerializable("myorder");
	}
}
