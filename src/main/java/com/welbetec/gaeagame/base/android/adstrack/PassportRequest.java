/*
 * Builds a sign-ready init request from the game id, this device's local id and the current time,
 * posts it asynchronously, and reports the result to the listener from the HTTP callback. The
 * listener gets "1" with an empty message only when the response parses and its code equals the
 * success flag; otherwise it gets "0" with the server's msg or empty text.
 */
package com.welbetec.gaeagame.base.android.adstrack;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GameParam;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.http.GaeaGameHttpListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏接口
 */
public class PassportRequest {
	private static final String TAG = PassportRequest.class.getSimpleName();
	
	public static AtomicInteger anInt = new AtomicInteger(0);

	public static void init(final IGaeaInitCallbackListener listener){
		// TreeMap keeps the keys in sorted order (gameId, timestamp, udid), so the map handed to
		// signParam is always iterated in that order.
		Map<String, String> map = new TreeMap<>();
		map.put("gameId", GaeaConfig.getGameID());
		String deviceId = GaeaGameUtil.getLocalDeviceId(GaeaGame.CONTEXT);
		// A null device id throws NullPointerException here, before any request is sent, and the
		// listener is never called.
		Objects.requireNonNull(deviceId, "GataDeviceid is null");
		map.put("udid", deviceId);
		// Milliseconds since the epoch, sent as a decimal string.
		map.put("timestamp", System.currentTimeMillis()+"");
		GaeaGameNetUtils.asyncRequest(GameURL.getInitURL(), GaeaGameNetUtils.signParam(map), "POST",
				new GaeaGameHttpListener() {
					@Override
					public void onTaskFinished(int statusCode, boolean isSuccess, String reason, String result) {
						// A transport failure skips parsing entirely and reports "0" with an empty
						// message.
						if (isSuccess) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.optString("code");
								if(GameParam.SUCCESS_FLAG.equals(code)){
									listener.onFinish("1", "");//初始化成功
								}else{
									String msg = jsonObject.optString("msg");
									listener.onFinish("0",msg);
								}
							} catch (Exception e) {
								listener.onFinish("0","");
							}
						} else {
							listener.onFinish("0","");
						}
					}
				});
	}
}
