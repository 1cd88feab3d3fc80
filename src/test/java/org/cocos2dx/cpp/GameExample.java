/*
 * Runs one scripted session against the real SDK and prints what the bridge reports. It asserts
 * nothing, so it passes unless a call throws.
 */
package org.cocos2dx.cpp;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: it plays the game's native side, which calls the bridge through JNI. It
 * launches AppActivity with the real SDK, makes the game's calls and prints what the bridge reads.
 * Robolectric grants no network permission, so the SDK sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		// The SDK logs only in debug mode.
		MobclickAgent.setDebugMode(true);
		// setup() drives the activity through create, start and resume, so onCreate has handed it
		// to the SDK and the bridge before the first event.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		
		// Level 1 is cleared with 4 steps left (third argument) and a retry count of 1 (sixth
		// argument), then boss level 2 is started and failed.
		UmengHelper.startLevel(1, false);
		UmengHelper.finishLevel(1, false, 4, 0, 1200, 1, 45000L);
		UmengHelper.startLevel(2, true);
		UmengHelper.failLevel(2, true);
		UmengHelper.buy(UmengHelper.BUY_ITEM_BOMB, 3, 6);
		UmengHelper.use(UmengHelper.BUY_ITEM_BOMB, 2, 10);
		UmengHelper.startPay(6);
		UmengHelper.pay(6, 3, 1);
		UmengHelper.payResult(1, 0);
		
		System.out.println("appid: " + UmengHelper.getAppID());
		System.out.println("channel: " + UmengHelper.getUmengChannel());
		System.out.println("more games: " + UmengHelper.getMoreGameEnabled());
		System.out.println("music: " + UmengHelper.getMusicEnabled());
		System.out.println("about: " + UmengHelper.getShowAboutEnabled());
		System.out.println("device info: " + UmengHelper.getDeviceInfo(activity));
	}
}
