/*
 * Shadows replace the SDK's static entry points and log each call as a list of its arguments into
 * one shared list, so each test compares the exact sequence the bridge produced. start() clears
 * that static state and relaunches AppActivity before every test, because static fields outlive a
 * test instance. The device-info tests instead set Robolectric's telephony, wifi and settings
 * shadows and parse the JSON that comes back.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each job through AppActivity, as the app starts it. Shadows of the SDK record what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UmengHelperTest.ShadowUMGameAgent.class, UmengHelperTest.ShadowMobclickAgent.class})
public class UmengHelperTest {
	
	// Only the shadowed init sets this. It is reset to null before each test, so the launch test
	// proves that this launch set it.
	static Context sdkContext;
	// Static because shadow methods are static; it holds one entry per call, in call order.
	static final List<List<Object>> calls = new ArrayList<List<Object>>();
	
	@Implements(UMGameAgent.class)
	public static class ShadowUMGameAgent {
		@Implementation
		public static void init(Context context) { sdkContext = context; }
		@Implementation
		public static void startLevel(String level) { calls.add(call("startLevel", level)); }
		@Implementation
		public static void finishLevel(String level) { calls.add(call("finishLevel", level)); }
		@Implementation
		public static void failLevel(String level) { calls.add(call("failLevel", level)); }
		@Implementation
		public static void buy(String item, int num, double price) { calls.add(call("buy", item, num, price)); }
		@Implementation
		public static void pay(double money, double coin, int source) { calls.add(call("pay", money, coin, source)); }
	}
	
	@Implements(MobclickAgent.class)
	public static class ShadowMobclickAgent {
		/**
		 * Both overloads are shadowed because the bridge sends map events and label events;
		 * recording the context lets tests check that the bridge passes the activity.
		 */
		@Implementation
		public static void onEvent(Context context, String id, Map<String, String> map) {
			calls.add(call("onEvent", context, id, map));
		}
		@Implementation
		public static void onEvent(Context context, String id, String label) {
			calls.add(call("onEvent", context, id, label));
		}
	}
	
	AppActivity activity;
	
	@Before
	public void start() {
		sdkContext = null;
		calls.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}
	
	static List<Object> call(Object... args) {
		// List.of compares element by element, so recorded and expected calls match by value; it
		// throws on null elements, so no recorded argument may be null.
		return List.of(args);
	}
	
	@Test
	public void launchInitialisesTheSdkAndTheBridgeWithTheActivity() {
		assertSame(activity, sdkContext);
		assertSame(activity, UmengHelper.mContext);
	}
	
	// finishLevel's two events carry level with only their own counter.
	@Test
	public void levelEvents() {
		UmengHelper.startLevel(3, false);
		// With arguments (3, false, 5, 1, 900, 2, 60000L), retryCnt is "2" from the sixth argument
		// and leftStep is "5" from the third; level goes as bare "3" while the SDK call gets
		// "level3".
		UmengHelper.finishLevel(3, false, 5, 1, 900, 2, 60000L);
		UmengHelper.failLevel(4, false);
		assertEquals(List.of(call("startLevel", "level3"), call("finishLevel", "level3"),
				call("onEvent", activity, "levelRetryCnt", Map.of("level", "3", "retryCnt", "2")),
				call("onEvent", activity, "levelLeftCnt", Map.of("level", "3", "leftStep", "5")),
				call("failLevel", "level4")), calls);
	}
	
	@Test
	public void bossLevelsAreReportedApartFromNormalLevels() {
		UmengHelper.startLevel(3, true);
		UmengHelper.finishLevel(3, true, 0, 0, 0, 0, 0L);
		UmengHelper.failLevel(3, true);
		assertEquals(call("startLevel", "bossLevel3"), calls.get(0));
		assertEquals(call("finishLevel", "bossLevel3"), calls.get(1));
		// Index 4, not 2, because finishLevel's two onEvent calls take slots 2 and 3.
		assertEquals(call("failLevel", "bossLevel3"), calls.get(4));
	}
	
	@Test
	public void itemEvents() {
		// Item 8 is itemRainbow; the int price 30 is widened to 30.0 because the shadow takes a
		// double, and an expected Integer 30 would not equal it.
		UmengHelper.buy(8, 2, 30);
		UmengHelper.use(8, 5, 7);
		assertEquals(List.of(call("buy", "itemRainbow", 2, 30.0),
				call("onEvent", activity, "useRainbow", Map.of("level", "5", "leftStep", "7"))), calls);
	}
	
	@Test
	public void itemCodesNameTheSameItemForBuyAndUseAndOtherCodesSendNothing() {
		// Codes 15 and 16 map to bomb and rollback for both calls; code 9 records nothing, so only
		// four entries are expected.
		for (int itemType : new int[] {15, 16, 9}) {
			UmengHelper.buy(itemType, 1, 6);
			UmengHelper.use(itemType, 1, 2);
		}
		Map<String, String> used = Map.of("level", "1", "leftStep", "2");
		assertEquals(List.of(call("buy", "itemBomb", 1, 6.0), call("onEvent", activity, "useBomb", used),
				call("buy", "itemRollback", 1, 6.0), call("onEvent", activity, "useRollback", used)), calls);
	}
	
	// startPay sends the amount as the event's label.
	@Test
	public void paymentEvents() {
		UmengHelper.startPay(600);
		// Money and coin are recorded as the doubles 6.0 and 60.0, while source stays the int 1.
		UmengHelper.pay(6, 60, 1);
		UmengHelper.payResult(7, 0);
		assertEquals(List.of(call("onEvent", activity, "startPay", "600"), call("pay", 6.0, 60.0, 1),
				call("onEvent", activity, "payResult", Map.of("payId", "7", "result", "success"))), calls);
	}
	
	@Test
	public void anyPayResultButZeroIsFail() {
		UmengHelper.payResult(7, 1);
		UmengHelper.payResult(7, -1);
		Map<String, String> fail = Map.of("payId", "7", "result", "fail");
		assertEquals(List.of(call("onEvent", activity, "payResult", fail),
				call("onEvent", activity, "payResult", fail)), calls);
	}
	
	@Test
	public void manifestSettings() {
		assertEquals("demo_appid", UmengHelper.getAppID());
		assertEquals("demo_channel", UmengHelper.getUmengChannel());
		assertTrue(UmengHelper.getMoreGameEnabled());
		assertFalse(UmengHelper.getMusicEnabled());
		assertTrue(UmengHelper.getShowAboutEnabled());
	}
	
	TelephonyManager telephony() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	@Test
	public void deviceInfo() throws Exception {
		// With a non-empty id, device_id takes it, while mac is the value the shadowed wifi
		// service reports when nothing is set.
		shadowOf(telephony()).setDeviceId("860000000000001");
		JSONObject json = new JSONObject(UmengHelper.getDeviceInfo(activity));
		assertEquals("02:00:00:00:00:00", json.getString("mac"));
		assertEquals("860000000000001", json.getString("device_id"));
	}
	
	@Test
	public void deviceIdFallsBackToTheMacThenToAndroidId() throws Exception {
		// ANDROID_ID is set first so the last fallback has a value; an empty device id alone falls
		// back to the mac.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(telephony()).setDeviceId("");
		assertEquals("02:00:00:00:00:00", new JSONObject(UmengHelper.getDeviceInfo(activity)).getString("device_id"));
		
		// Only once the mac is also empty does device_id become "a1b2c3", giving the order: device
		// id, then mac, then ANDROID_ID.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("a1b2c3", new JSONObject(UmengHelper.getDeviceInfo(activity)).getString("device_id"));
	}
	
	@Test
	public void deviceInfoIsNullWhenThePhoneStateIsRefused() {
		// Without the phone-state permission the result is null rather than JSON, so it must be
		// null-checked before parsing.
		shadowOf(telephony()).setReadPhoneStatePermission(false);
		assertNull(UmengHelper.getDeviceInfo(activity));
	}
}
