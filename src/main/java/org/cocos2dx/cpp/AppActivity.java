/*
 * Each time the activity is created it gives itself as context to the analytics SDK first, then to
 * the bridge.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.game.UMGameAgent;

/**
 * The app's launcher activity: it starts the Umeng SDK and then the bridge. A plain Activity
 * stands in for the game engine's own activity, which is not part of this project.
 */
public class AppActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate to run before anything else here.
		super.onCreate(savedInstanceState);
		UMGameAgent.init(this);
		UmengHelper.init(this);
	}
}
