/*
 * Reports game analytics through the Umeng game agent and reads flags and strings from the app's
 * manifest meta-data. Every method is static and shares one stored Context, which init must set
 * before the methods that pass or dereference it run. Level methods build an event name by
 * prefixing the level number with "level" or "bossLevel". Item methods map an integer item type to
 * a fixed event name. getDeviceInfo uses only the Context it is given.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class UmengHelper {
	
	/**
	 * Item type codes shared by buy and use; any other value makes both methods report nothing.
	 */
	static final int BUY_ITEM_RAINBOW	= 8; 
	static final int BUY_ITEM_BOMB		= 15;
	static final int BUY_ITEM_ROLLBACK	= 16;
	
	/**
	 * Set by init and needed by finishLevel, payResult, startPay, use and all the manifest
	 * getters.
	 */
	static Context mContext; 
	
	// 计费点购买事件
	public static void buy(int itemType, int num, int money)
	{
		// For example, itemType 15 reports a purchase named itemBomb with the given count and
		// price.
		switch(itemType)
		{
		case BUY_ITEM_RAINBOW:
			UMGameAgent.buy("itemRainbow", num, money);
			break;
		case BUY_ITEM_BOMB:
			UMGameAgent.buy("itemBomb", num, money);
			break;
		case BUY_ITEM_ROLLBACK:
			UMGameAgent.buy("itemRollback", num, money);
			break;
		}
	}
	
	// 关卡失败
    public static void failLevel(int level, boolean boss) {
    	// Level 3 with boss true is reported as bossLevel3, otherwise as level3. startLevel and
    	// finishLevel use the same naming, so the start, fail and finish events for a level share
    	// one name.
    	if(boss) {
    		UMGameAgent.failLevel("bossLevel"+level);
    	}
		else {
			UMGameAgent.failLevel("level"+level);
		}
	}
	
	// 关卡完成
    public static void finishLevel(int level, boolean boss, int leftStep, int payCnt, int score, int retryCnt, long useTime) {
		if(boss) {
			UMGameAgent.finishLevel("bossLevel"+level);
		}
		else {
			UMGameAgent.finishLevel("level"+level);
		}
		// Two separate events are sent, each carrying the level so retry counts and remaining
		// steps can be grouped per level. Boss and normal levels share the same level value here.
		// Numbers become strings by concatenating them with an empty string.
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("level", ""+level);
		map.put("retryCnt", ""+retryCnt);
		UMGameAgent.onEvent(mContext, "levelRetryCnt", map);
		// A fresh map is needed so the second event carries only level and leftStep, not retryCnt.
		map = new HashMap<String,String>();
		map.put("level", ""+level);
		map.put("leftStep", ""+leftStep);
		UMGameAgent.onEvent(mContext, "levelLeftCnt", map);
	}
	
	// manifest里配置的appid
    public static String getAppID()
	{
		ApplicationInfo appInfo;
        // Stays empty only when the package lookup fails; a key that is absent from the meta-data
        // makes Bundle.getString return null instead.
        String appid = "";
        try
        {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            appid = appInfo.metaData.getString("com.belsanex.appid");
        } 
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return appid;
	}
	
	// 设备信息(mac 与 device_id)的 JSON 字符串
    public static String getDeviceInfo(Context context) {  
        try{  
            org.json.JSONObject json = new org.json.JSONObject();  
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            String device_id = tm.getDeviceId();  
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context  
                    .getSystemService(Context.WIFI_SERVICE);  
  
            String mac = wifi.getConnectionInfo().getMacAddress();  
            json.put("mac", mac);  
  
            // The device ID falls back first to the Wi-Fi MAC address, then to the secure Android
            // ID when both are empty. The "mac" entry keeps the raw MAC either way.
            if( TextUtils.isEmpty(device_id) ){  
                device_id = mac;  
            }  
  
            if( TextUtils.isEmpty(device_id) ){  
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),   
                        android.provider.Settings.Secure.ANDROID_ID);   
            }  
  
            json.put("device_id", device_id);  
  
            return json.toString();  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	// manifest里配置的是否允许展示更多游戏
    public static boolean getMoreGameEnabled()
	{
		ApplicationInfo appInfo;
		// Stays false when the package lookup fails; Bundle.getBoolean also gives false for a
		// missing key, as in the two getters below.
		boolean res = false;
		try
        {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            res = appInfo.metaData.getBoolean("com.belsanex.more");
        } 
		catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
		return res; 
	}
    
	// manifest里配置的是否显示音乐切换按钮
    public static boolean getMusicEnabled()
	{
		ApplicationInfo appInfo;
		boolean res = false;
		try
        {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            res = appInfo.metaData.getBoolean("com.belsanex.music");
        } 
		catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
		return res; 
	}
    
	// manifest里配置的是否显示关于按钮
    public static boolean getShowAboutEnabled()
	{
		ApplicationInfo appInfo;
		boolean res = false;
		try
        {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            res = appInfo.metaData.getBoolean("com.belsanex.about");
        } 
		catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
		return res; 
	}
    
	// manifest里配置的um channel
    public static String getUmengChannel()
	{
		ApplicationInfo appInfo;
        // Uses the same lookup as getAppID, but reads the channel key.
        String channel = "";
        try
        {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } 
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return channel;
	}
    
    public static void init(Context context) {
    	// Must run before any method that uses mContext; a later call replaces the stored Context
    	// for all of them.
    	mContext = context;
    }
    
    public static void pay(int money, int items, int payitem) {
    	UMGameAgent.pay(money, items, payitem);
    }
    
    public static void payResult(int payid, int result) {
    	HashMap<String,String> map = new HashMap<String, String>();
		map.put("payId", ""+payid);
		// Only a result of 0 counts as success; any other code, negative ones included, is
		// reported as fail.
		if(result==0) { // 成功
			map.put("result", "success");
		}
		else {
			map.put("result", "fail");
		}
		UMGameAgent.onEvent(mContext, "payResult", map);
    }
    
    public static void startLevel(int level, boolean boss) {
    	if(boss) {
    		UMGameAgent.startLevel("bossLevel"+level);
    	}
		else {
			UMGameAgent.startLevel("level"+level);
		}
    }
    
    // 开始付费
    public static void startPay(int money) {
    	// The amount is sent as a plain string label, not as a map.
    	UMGameAgent.onEvent(mContext, "startPay", ""+money);
    }
    
    // 道具使用事件
    public static void use(int itemType, int level, int leftStep) {
    	// Level and remaining steps are attached to whichever item event fires; an unknown item
    	// type builds the map but sends nothing.
    	HashMap<String,String> map = new HashMap<String, String>();
		map.put("level", ""+level);
		map.put("leftStep", ""+leftStep);
    	switch(itemType)
		{
		case BUY_ITEM_RAINBOW:
			UMGameAgent.onEvent(mContext, "useRainbow", map);
			break;
		case BUY_ITEM_BOMB:
			UMGameAgent.onEvent(mContext, "useBomb", map);
			break;
		case BUY_ITEM_ROLLBACK:
			UMGameAgent.onEvent(mContext, "useRollback", map);
			break;
		}
    }
}
