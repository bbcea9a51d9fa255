/*
 * Hosts the Unity player and links it to the GHome account and payment SDK, the GShare share SDK
 * and Android services. During onCreate it picks a patched native library directory by comparing
 * version files and loads a patched libil2cpp.so before GHome is initialized. Lifecycle,
 * activity-result and permission callbacks are forwarded to the SDKs. The public methods are entry
 * points: most post SDK calls to the UI thread with runOnUiThread, and SDK callbacks report back
 * through UnityPlayer.UnitySendMessage to the SDKMsgHandler object, as JSON or as '&'-joined text.
 * Fields such as the order, area and game ids are written by these entry points and read later by
 * the asynchronous callbacks, so the latest call's values are the ones used.
 */
package com.welbetec.sdg.shelter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.ralbelio.gameplus.upgrade.UpgradeUtility;
import com.ralbelio.il2cpphotupdate.GIL2CppHotUpdateInterface;
import com.ralbelio.soupdate.GUpdateSoInterface;
import com.velrizo.google.gdutil.GDUtil;
import com.velrizo.google.gshare.GShare;
import com.velrizo.google.gshare.GShareChannel;
import com.velrizo.google.gshare.GShareResultCode;
import com.velrizo.sdk.GHome;
import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.pay.PayPrepareInfo;
import com.galmera.google.api.IGHomeApi.Callback;
import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Set to true by the login callback whatever its code, and nothing in this class sets it back
	 * to false. While it is false, dispatchKeyEvent swallows the back key.
	 */
	private Boolean SDK_Logined = false;
	private String m_gameId;
	private String m_userid;
	/**
	 * Filled by the login and QR-scan callbacks. A key missing from the SDK data becomes an empty
	 * string, not null.
	 */
	private String m_ticket;
	private String m_areaId;
	private String m_orderId;
	/**
	 * GHomePay stores the order values here before posting work to the UI thread. The pay callback
	 * reads them when it runs, so it reports whatever the most recent GHomePay call stored.
	 */
	private String m_productId;
	private String m_extend;
	private String gpushJsonUrl;
	private Activity m_activity;
	private Context m_context;

	private static final String TAG = "ShelterLog";

	public static final int EVENT_ACCOUNT_LOGOUT = 1;
	public static final int EVENT_GAME_FORCE_CLOSE = 2;
	public static final int EVENT_ACCOUNT_CHANGED = 3;

	// 分享面板
	private final int Share_Facebook = 6;
	private final int Share_Ins = 7;

	// 分享结果
	private final int Result_Cancel = -2;
	/**
	 * FacebookSharePhoto sends only Result_Success (0) or Result_Failed (-1) to Unity.
	 */
	private final int Result_Failed = -1;
	private final int Result_Success = 0;
	
	/**
	 * Replaced on each pay callback that returns code -10310522 and carries a supplementOrderList
	 * entry. It stays null if that entry never arrives.
	 */
	private List<PayPrepareInfo> payPrepareInfoList;

    /**
     * Off until SetAndroidFixMusicPlayPatch turns it on. When on, onPause mutes the music stream
     * and onResume restores it.
     */
    private Boolean fixMusicPlayPatch = false;
    /**
     * -1 means no volume has been saved. Only values above 0 are stored, so onResume restores a
     * level only after some pause has muted a non-zero stream.
     */
    private int bakVolume = -1;
    /**
     * Passed to requestPermissions, and checked again in onRequestPermissionsResult, so the game's
     * own permission toast reacts only to this request.
     */
    private static int APP_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// m_activity and m_gameId are set before any SDK call because GHome, GDUtil and
		// InitGalmeRa read them. m_context is assigned only after those calls.
		m_activity = this;
		m_gameId = "791000747";
		// super.onCreate runs before GHome.create, so the Unity player is set up before the SDK
		// attaches to the activity.
		super.onCreate(savedInstanceState);
		GHome.getInstance().create(m_activity);
		GDUtil.init(this, m_gameId);
		GShare.init(MainActivity.this);
		// CheckLoadSoFiles uses m_context for its cache, files and package paths, so this
		// assignment must stay before that call.
		m_context = getApplicationContext();
		try {
			// Runs before InitGalmeRa, so a patched library is loaded before the SDK is
			// initialized. An IOException is only logged, and startup continues with the libraries
			// already in place.
			CheckLoadSoFiles();
		} catch (IOException e) {
			Log.e(TAG, "CheckLoadSoFiles", e);
		}
		 UpgradeUtility.setMainActivity(m_activity);
		Log.d(TAG, "MainActivity OnCreate");
		InitGalmeRa();
	}

    /**
     * A one-way switch: nothing in this class turns the patch off again.
     */
    public void SetAndroidFixMusicPlayPatch()
    {
        fixMusicPlayPatch = true;
        System.out.println("Set AndroidFixMusicPlayPatch");
    }

	/**
	 * Copies local_version.dat into the cache directory to read the APK's own version. It then
	 * looks for a res/local_version.dat under two ResDir roots, one in internal files and one
	 * under Android/data/<package>/files on external storage. It chooses at most one root whose
	 * version compareVersion ranks above the APK's, and hands that root's libs directory to the
	 * so-update and IL2CPP hot-update interfaces.
	 */
	private void CheckLoadSoFiles() throws IOException {
		String sSrcFileName = "local_version.dat";
		String sLocalFileName = String.format("%s", m_context.getCacheDir()) + "/" + sSrcFileName;

		// If the copied file is absent afterwards, the else branch at the end only prints a
		// message and nothing is patched.
		UtilTool.CopyFiles(m_context, sSrcFileName, sLocalFileName);
		if (UtilTool.IsFileExist(sLocalFileName)) {
			String versionApk = UtilTool.GetVersionDataInFile(sLocalFileName);
			System.out.println("versionApk=" + versionApk);
			// check SD卡下面版本
			String sUpdateDir = String.format("%s/Android/data/%s/files/ResDir", Environment.getExternalStorageDirectory().getAbsolutePath(), m_context.getPackageName());

			String sInnerSoPath = String.format("%s/ResDir", m_context.getFilesDir());

			int flagSD = 0;
			int flagInner = 0;
			String sSDFileName;
			String sInnerFileName;
			String sSDVersionFile;
			String versionSD;
			String sInnerVersionFilePath;
			String versionInner;

			// Each flag is 1 when its version file exists. A missing file gives flag 0 and an
			// empty version string.
			sInnerFileName = sInnerSoPath + "/res/local_version.dat";
			flagInner = 1;
			if (UtilTool.IsFileExist(sInnerFileName)) {
				versionInner = UtilTool.GetVersionDataInFile(sInnerFileName);
			} else {
				versionInner = "";
				flagInner = 0;
			}
			sSDVersionFile = sUpdateDir + "/res/local_version.dat";
			flagSD = 1;
			if (UtilTool.IsFileExist(sSDVersionFile)) {
				versionSD = UtilTool.GetVersionDataInFile(sSDVersionFile);
			} else {
				versionSD = "";
				flagSD = 0;
			}

			// With both files present, versionInner.compareTo(versionSD) is a
			// character-by-character String comparison, not the numeric compareVersion. The
			// external root is taken when its string sorts higher, otherwise the internal root is
			// kept. Either way, the chosen version must still rank above the APK version, or the
			// method returns without patching.
			if (flagInner != 0 && flagSD != 0) {
				if (versionInner.compareTo(versionSD) < 0) {
					if (UtilTool.compareVersion(versionApk, versionSD) < 0) {
						sInnerFileName = sSDVersionFile;
						sInnerSoPath = sUpdateDir;

					} else {
						System.out.println("apk version > sdcard version " + versionApk + "-" + versionSD + "-" + versionInner);
						return;
					}
				} else {
					// The empty branch keeps the internal root already held in sInnerSoPath and
					// sInnerFileName. The else branch returns, because the internal patch is not
					// newer than the APK.
					if (UtilTool.compareVersion(versionApk, versionInner) < 0) {
					} else {
						System.out.println("apk version > data version " + versionApk + "-" + versionInner + "-" + versionSD);
						return;
					}
				}
			} else if (flagInner != 0) {
				// Internal file only: it is used when compareVersion ranks it above the APK
				// version. For example, if the APK reads 1.0.3 and the internal file reads 1.0.5,
				// the internal libs are loaded.
				if (UtilTool.compareVersion(versionApk, versionInner) < 0) {
				} else {
					System.out.println("apk version > data version " + versionApk + "-" + versionInner);
					return;
				}
			} else if (flagSD != 0) {
				// External file only: the paths are switched to the external root when its version
				// ranks above the APK version.
				if (UtilTool.compareVersion(versionApk, versionSD) < 0) {
					sInnerFileName = sSDVersionFile;
					sInnerSoPath = sUpdateDir;
				} else {
					System.out.println("apk version > sdcard version " + versionApk + "-" + versionSD);
					return;
				}
			} else {
				// Neither version file exists, so there is nothing to patch and the method returns
				// before the so update start message.
				return;
			}

			System.out.println("so update start, sResDir=" + sInnerSoPath);
			if (null != sInnerSoPath && !sInnerSoPath.equals("")) {
				File fPatchSoDirJNI = new File(sInnerSoPath);
				File[] listJNI = fPatchSoDirJNI.listFiles();

				// Patching is skipped when the chosen root cannot be listed (listFiles returns
				// null) or is empty. The finish message still prints in that case.
				if (null != listJNI && 0 != listJNI.length) {
					// The so-update interface receives the APK version as the text
					// local_version=<version>, together with the path of the chosen patch version
					// file.
					String sVersion = "local_version=" + versionApk;
					GUpdateSoInterface.setAPKVersionBuf(sVersion);
					GUpdateSoInterface.setPatchVerPath(sInnerFileName);
					System.out.println("\t" + sVersion + "; patchVerPath: " + sInnerFileName);

					// Only libil2cpp.so is loaded from <root>/libs. The IL2CPP metadata patch
					// directory is <root>/libs/other.
					String libsPath = sInnerSoPath + "/libs";
					List<String> patch_libs = new ArrayList();
					patch_libs.add("libil2cpp.so");
					GUpdateSoInterface.loadPatchDirSo(m_context, libsPath, patch_libs);
					GIL2CppHotUpdateInterface.SetGlobalMetaDataPatchDirEx(libsPath + "/other");
				}

			}
			System.out.println("so update finish");
		} else {
			System.out.println("version file in apk read fail " + sLocalFileName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GHome.getInstance().resume(m_activity);
		// The volume comes back only if the patch is on and onPause saved a non-zero level. For
		// example, a stream at 7 is muted to 0 on pause and set back to 7 here.
		if(fixMusicPlayPatch == true && bakVolume > 0) {
            System.out.println("resume volume "+bakVolume);
            AudioManager audio = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume( AudioManager.STREAM_MUSIC, bakVolume, 0);
        }
	}

	@Override
	protected void onPause() {
        // Muting happens before super.onPause. If the stream is already at 0, bakVolume keeps its
        // earlier value, so a later resume restores that earlier level.
        if(fixMusicPlayPatch == true ) {
            AudioManager audio = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(volume > 0) {
                bakVolume = volume;
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                System.out.println("pause volume "+bakVolume);
            }
        }
        super.onPause();
		GHome.getInstance().pause(m_activity);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GHome.getInstance().stop(m_activity);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GHome.getInstance().start(m_activity);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GHome.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to all three SDKs whatever the request code, and each SDK filters
		// for its own requests.
		super.onActivityResult(requestCode, resultCode, data);
		GHome.getInstance().onActivityResult(m_activity, requestCode, resultCode, data);
		UpgradeUtility.onActivityResult(m_activity, requestCode, resultCode, data);
		GShare.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only logs its arguments; no push service is started here.
	 */
	public void InitGPush(String userid,String jsonUrl) {
		Log.d(TAG, "initWithCloudConfig userid="+userid+", jsonUrl="+jsonUrl);
	}

	private void InitGalmeRa() {
		Log.d(TAG, "GHome run Initalize");
		try {
			// The callback sends {"code","message"} to initresultcallback for every result code,
			// not only 0. An exception thrown synchronously by initialize is logged and no
			// callback reaches Unity.
			GHome.getInstance().initialize(this, m_gameId, new Callback() {
				@Override
				public void callback(int code, String message, Map<String, String> data) {

					if (code == 0) {
						Log.d(TAG, "GHome run Initalize SUCCESS");
					}
					JSONObject initObject = new JSONObject();
					try {
						initObject.put("code", code);
						initObject.put("message", message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d(TAG, "GHome run Initalize Result: " + code);
					UnityPlayer.UnitySendMessage("SDKMsgHandler", "initresultcallback", initObject.toString());
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "GHome Init Exception", e);
		}
	}

	public void DestroyGalmeRa() {
		// Posted to the UI thread like the other SDK calls.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GHome.getInstance().destroy(m_activity);
			}
		});
	}

	public void ShowGHomeLoginUI(String gameId) {
		// The stored game id is not passed to login. WrittenOff reads it later.
		this.m_gameId = gameId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GHome.getInstance().login(m_activity, new Callback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						// Marks the session as logged in even when code reports a failure, which
						// re-enables the back key.
						SDK_Logined = true;
						m_ticket = data.containsKey("ticket") ? data.get("ticket").toString() : "";
						m_userid = data.containsKey("userid") ? data.get("userid").toString() : "";
						String marketCode = ManifestUtil.getMarketCode();
						// The channel code is always empty here. The payload is null if building
						// the JSON failed.
						UnityPlayer.UnitySendMessage("SDKMsgHandler", "loginresultcallback", _PackDataForLoginresultcallback(code, message, m_ticket, m_userid, "", marketCode));
					}
				});
			}
		});
	}

	public void LogoutGHome() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GHome.getInstance().logout(m_activity, new Callback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						// The result code is sent as plain text such as "0", not as JSON.
						UnityPlayer.UnitySendMessage("SDKMsgHandler", "logoutresultcallback", String.valueOf(code));
					}
				});
			}
		});
	}

	public void KickOff() {
		// Identical to LogoutGHome: Unity receives the same logoutresultcallback.
		LogoutGHome();
	}

	/**
	 * Every result, including failures, reaches Unity through payresultcallback. The JSON uses the
	 * key msg, unlike the message key of the init and login payloads.
	 */
	public void GHomePay(String orderId, String areaId, String productId, String serverid, String extend_param) {
		this.m_orderId = orderId;
		this.m_areaId = areaId;
		this.m_productId = productId;
		this.m_extend = extend_param;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GHome.getInstance().pay(m_activity, m_orderId, m_areaId, m_productId, m_extend, new Callback() {

					@Override
					public void callback(int code, String message, Map<String, String> data) {
						if (code == 0 && data!= null) {
							Log.d(TAG, "pay code "+ code);		
						} else if (code == -10310522) { // 支付待补缴订单回调payPrepareCallback
			                Log.d(TAG, "支付待补缴订单回调 payprepare data ="+data);
		                    // The supplementOrderList entry is a JSON array that Gson turns into a
		                    // List of PayPrepareInfo, replacing any earlier list.
		                    if (data.get("supplementOrderList") !=null)
		                    {
		                    	Gson gson = new Gson();
		                    	payPrepareInfoList = gson.fromJson(data.get("supplementOrderList"), new TypeToken<List<PayPrepareInfo>>() {  
			                    	}.getType()); 

								if (payPrepareInfoList != null)
									payPrepareInfoList.size();
		                    }
			            }

						// orderId and productId come from the fields, not from the callback data.
						JSONObject payObject = new JSONObject();
						try {
							payObject.put("code", code);
							payObject.put("msg", message);
							payObject.put("orderId", m_orderId);
							payObject.put("productId", m_productId);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						UnityPlayer.UnitySendMessage("SDKMsgHandler", "payresultcallback", payObject.toString());
					}
				});
			}
		});
	}

	public void ScanQRCode() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only code 0 reports to Unity, and it reuses loginresultcallback. It does not set
				// SDK_Logined. For the QR result and cancel codes the data is only printed, and
				// any other code produces no message at all.
				GHome.getInstance().scanQRCode(m_activity, new Callback() {

					@Override
					public void callback(int code, String message, Map<String, String> data) {
						if (code == 0) {
							m_ticket = data.containsKey("ticket") ? data.get("ticket").toString() : "";
							m_userid = data.containsKey("userid") ? data.get("userid").toString() : "";
							String marketCode = ManifestUtil.getMarketCode();
							UnityPlayer.UnitySendMessage("SDKMsgHandler", "loginresultcallback", _PackDataForLoginresultcallback(code, message, m_ticket, m_userid, "", marketCode));
						} else if (code == ErrorCode.ERROR_CODE_QR_RESULT) {
							String qrdata = data.get("qrdata");

							System.out.println("qrdata=" + qrdata);
						} else if (code == ErrorCode.ERROR_CODE_QR_CANCELED) {
							System.out.println("QR scan canceled");

						}
					}

				});
			}
		});

	}

	public void GetProductConfig() {
		Log.i(TAG, "GetProductConfig");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GHome.getInstance().queryProductInfo(m_activity, (Callback) (code, message, data) -> {

					Log.i(TAG, data.toString());

					// Sent as code&message&data, where data is the text of the data entry of the
					// result map.
					UnityPlayer.UnitySendMessage("SDKMsgHandler", "getproductcallback", code+"&"+message+"&"+data.get("data").toString());

				});
			}
		});

	}

	public void GetGoogleProductInfo(String productIds)
	{
		Log.i(TAG,"GetGoogleProductInfo"+productIds);
		// Splits on commas without trimming, so "a, b" yields "a" and " b". Unlike most entry
		// points, this call is not posted to the UI thread.
		String [] productArray = productIds.split(",");
		ArrayList<String> productList = new ArrayList<String>();
		for (int i=0; i<productArray.length;i++)
		{
			productList.add(productArray[i]);

		}
		GHome.getInstance().getProductMsgInfo(m_activity,productList, ( code, message,data) ->
		{
			if (code == 0 && data !=null){
				// The data entry holds a JSON array of ProductDetails that Gson rebuilds.
				List<ProductDetails> productDetailsList = new Gson().fromJson(data.get("data"),
						new TypeToken<List<ProductDetails>>() {
						}.getType());
				JSONArray googleProductArry = new JSONArray();


				try{
					for (ProductDetails productDetails:productDetailsList)

					{
						String strData = new Gson().toJson(productDetails);
						// Each product is serialized again with Gson, then its zzb object's
						// nameValuePairs map is taken as the product record. The nameValuePairs of
						// its oneTimePurchaseOfferDetails becomes the offer record.
						JSONObject productObjectData = new JSONObject(strData).optJSONObject("zzb").optJSONObject("nameValuePairs");
						JSONObject productObjectData1 = productObjectData.optJSONObject("oneTimePurchaseOfferDetails").optJSONObject("nameValuePairs");

						// 将一次性购买的报价字段合并到商品数据中
						Iterator<String> it =	productObjectData1.keys();
						while(it.hasNext())
						{
							String k = it.next();
							// A key present in both records takes the offer's value. For example,
							// product {productId, title} plus offer {formattedPrice} gives
							// {productId, title, formattedPrice}.
							productObjectData.put(k,productObjectData1.opt(k) );
						}
						googleProductArry.put(productObjectData);

					}

				}catch (Exception e) {
					Log.e(TAG,"",e);
				}

				Log.d(TAG, "获取谷歌商店商品成功: " + googleProductArry);
				UnityPlayer.UnitySendMessage("SDKMsgHandler", "getstoreproductsresultcallback", googleProductArry.toString());

			}
			else
			{
				// On failure Unity receives no callback, only this log line.
				Log.d(TAG, "获取谷歌商店商品失败！ code: "+code+"; message: " + message);
			}

		});


	}

	public void GetTicket(String m_gameId, String m_areaId) {
		this.m_gameId = m_gameId;
		this.m_areaId = m_areaId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The parameters shadow the fields, so MainActivity.this is needed to read the
				// values just stored. Only code 0 sends the ticket, and other codes are silent.
				GHome.getInstance().getTicket(m_activity, MainActivity.this.m_gameId, MainActivity.this.m_areaId, new Callback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {

						if (code == 0) {
							UnityPlayer.UnitySendMessage("SDKMsgHandler", "getticketcallback", data.get("ticket"));
						}
					}
				});
			}
		});
	}

	public void LoginArea(String m_areaId) {
		// Same field shadowing as in GetTicket. The SDK call gives no result back to Unity.
		this.m_areaId = m_areaId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 注册大区
				GHome.getInstance().loginArea(m_activity, MainActivity.this.m_areaId);
			}
		});
	}

	public void DoExtend(int id, String k, String v, String param) {
		Log.e(TAG, String.valueOf(id) + "&" + k + "&" + v + "&" + param);
		
		Map map = new HashMap();
		if (!k.equals("")) {
			map.put(k, v);
			map.put("data", param);
		} else if (!param.equals("")) {
			map.put("data", param);
		}
	}

	public void RestartAPP(int sleepMs) {
		// Delegates to AndroidSystemUtil with the application context and the delay in
		// milliseconds.
		AndroidSystemUtil.RestartAPP(m_context, sleepMs);
	}

	/**
	 * Builds the login payload with code, message, user_id, ticket, channelCode, marketCode and
	 * the device id read from SystemInfo. It returns null if any put throws JSONException.
	 */
	private String _PackDataForLoginresultcallback(int code, String message, String ticket, String user_id, String channelCode, String marketCode) {
		JSONObject dataObject = new JSONObject();
		String strResult = null;
		try {
			dataObject.put("code", code);
			dataObject.put("message", message);
			dataObject.put("user_id", user_id);
			dataObject.put("ticket", ticket);
			dataObject.put("channelCode", channelCode);
			dataObject.put("marketCode", marketCode);
			String deviceId = SystemInfo.getDeviceId(m_activity);
			dataObject.put("deviceId", deviceId);
			Debug.Log("DeviceId:" + deviceId);
			strResult = dataObject.toString();
			return strResult;
		} catch (JSONException e) {
			Debug.Log("json解析异常" + e);
		}

		return null;
	}

	private boolean IsBaiduPackage() {
		if (getPackageName().equals("com.shandagames.shelter.baidu")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean IsHuaweiPackage() {
		if (getPackageName().equals("com.shandagames.shelter.huawei")) {
			return true;
		} else {
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 权限申请相关

    private static List<String> GetAllPermissionNeeded( int needPermission)
    {
        List<String> permissionsNeeded = new ArrayList<String>();
        // 0 asks for phone-state and external-storage write, 1 for phone state only, 2 for storage
        // only. Any other value gives an empty list, so the callers find nothing to request.
        if(needPermission == 0)
        {
            permissionsNeeded.add( Manifest.permission.READ_PHONE_STATE );
            permissionsNeeded.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }
        else if(needPermission == 1)
        {
            permissionsNeeded.add( Manifest.permission.READ_PHONE_STATE );
        }
        else if (needPermission == 2)
        {
            permissionsNeeded.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }



        return permissionsNeeded;
    }
    /**
     * Returns true when at least one permission in the chosen set is neither granted nor flagged
     * for rationale. For example, with needPermission 0, phone state granted and storage never
     * asked, the list ends as [storage] and the result is true.
     */
    public boolean HavePermissionRequest(int needPermission)
    {
        Log.d(TAG, "HavePermissionRequest "+ Build.VERSION.SDK_INT );
        List<String> permissionsNeeded = GetAllPermissionNeeded(needPermission);

        // check permission
        int permissionCount = permissionsNeeded.size();
        // The loop runs backwards so that remove(i) shifts only entries already checked.
        for(int i = permissionCount - 1; i >= 0; --i)
        {
            String perm = permissionsNeeded.get(i);
            int checkV = checkSelfPermission(perm);
            // Android reports a rationale as true after an earlier denial without a permanent
            // refusal. Such permissions are dropped and not requested again.
            Boolean showV = shouldShowRequestPermissionRationale(perm);
            Log.d(TAG, "Permission "+checkV +" "+ showV);
            if( (checkV == PackageManager.PERMISSION_GRANTED) || showV)
            {
                // no need apply
                permissionsNeeded.remove(i);
            }
        }

        Log.d(TAG, "HavePermissionRequest permissionsNeeded "+ permissionsNeeded.size() );
        return (permissionsNeeded.size())>0;
    }

    /**
     * Uses the same filter as HavePermissionRequest, and also collects the rationale-flagged
     * permissions for a toast. No toast or request happens when every permission is already
     * granted or flagged.
     */
    public void CheckRequestGamePermissionJava(int needPermission)
    {
        Log.d(TAG, "CheckRequestGamePermission "+ Build.VERSION.SDK_INT );
        List<String> permissionsNeeded = GetAllPermissionNeeded(needPermission);

        // check permission
        List<String> permissionsExplain = new ArrayList<String>();
        int permissionCount = permissionsNeeded.size();
        for(int i = permissionCount - 1; i >= 0; --i)
        {
            String perm = permissionsNeeded.get(i);
            int checkV = checkSelfPermission(perm);
            Boolean showV = shouldShowRequestPermissionRationale(perm);
            Log.d(TAG, "Permission "+checkV +" "+ showV);
            if( (checkV == PackageManager.PERMISSION_GRANTED) || showV)
            {
                // no need apply
                permissionsNeeded.remove(i);
            }
            if(showV)
            {
                permissionsExplain.add(perm);
            }
        }

        Log.d(TAG, "CheckRequestGamePermission permissionsNeeded "+ permissionsNeeded.size() );
        if(permissionsNeeded.size() > 0)
        {
            if(permissionsExplain.size() > 0)
            {
                // need explain
                String strToast = "保证游戏正常运行,请手动打开权限 ";
                // The toast lists the raw permission constant names, each preceded by a comma.
                for(int i = 0; i < permissionsExplain.size(); ++i)
                {
                    strToast += ", " + permissionsExplain.get(i);
                }
                Toast.makeText(this, strToast, Toast.LENGTH_SHORT).show();
            }

            // Only the remaining permissions are requested. The outcome arrives in
            // onRequestPermissionsResult under APP_REQUEST_CODE.
            requestPermissions( permissionsNeeded.toArray( new String[ permissionsNeeded.size() ] ), APP_REQUEST_CODE );
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GHome sees every permission result. The toast logic below runs only for this activity's
        // own request code.
        GHome.getInstance().onRequestPermissionsResult(m_activity, requestCode, permissions, grantResults);
        if(requestCode == APP_REQUEST_CODE){ //判断requestCode
            // Shows one toast at the first denied permission and stops. An empty grantResults
            // array shows nothing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "部分权限未开启,游戏可能不能正常运行", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
    }

	public void WrittenOff()
	{
		// Uses the last game id set by onCreate, ShowGHomeLoginUI or GetTicket, and runs on the
		// calling thread. Success goes out on the same logoutresultcallback as a logout, and
		// failures are only logged.
		GHome.getInstance().logoff(this, m_gameId, (code, message, data) -> {
			Log.d(TAG, "WrittenOff, code: " + code + ", message: " + message);

			if (code == 0) {

				UnityPlayer.UnitySendMessage("SDKMsgHandler", "logoutresultcallback", String.valueOf(code));

			}
		});
	}

	// 忽略Activity按返回键的处理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key passes on only after a login callback has set SDK_Logined. Before that,
		// returning true consumes the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!SDK_Logined)
				return true;
			else
				return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void FacebookShareLink(String link)
	{
		// Shares the link with an empty second argument. The result is only logged and never
		// reaches Unity.
		GShare.shareUrlWithChannel(GShareChannel.GHShareChannelFacebook, "", link, (channel, code, message) -> {
			if(code==GShareResultCode.GShareResultSuccess)
			{
				Log.d(TAG, " FacebookShareLink 分享成功");
			}
			else
			{
				Log.d(TAG, " FacebookShareLink 分享成功");
			}
		});
	}

	public void FacebookSharePhoto(String path) throws JSONException
	{
		// A missing file ends the call with a log line and no Unity callback.
		File file = new File(path);
		//判断文件是否存在
		if (!file.exists())
		{
			Debug.Log("不存在分享文件 "+path);
			return;
		}
		// The image goes through the system share channel, but the reported platform is always
		// Share_Facebook (6). Any non-success code, cancel included, is reported as Result_Failed.
		GShare.shareImageWithChannel(GShareChannel.GHShareChannelSystem, path, (channel, code, message) -> {
			int result = Result_Success;
			if(code==GShareResultCode.GShareResultSuccess)
			{
				Debug.Log(" 原生分享成功");
				result = Result_Success;
			}
			else
			{
				Debug.Log("原生分享失败 = "+message);
				result = Result_Failed;
			}
			JSONObject shareObject = new JSONObject();
			try{
				shareObject.put("code", result);
				shareObject.put("platform", Share_Facebook);
				UnityPlayer.UnitySendMessage("SDKMsgHandler", "sharePhotoCallback",shareObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		});
	}

	public void Evaluate(String link)
	{
		// Opens the link with ACTION_VIEW. startActivity throws ActivityNotFoundException if no
		// app can handle it.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(link));
		startActivity(marketIntent);
	}

	/**
	 * 获取当前区域的国家显示名称
	 * */
	public String GetDisplayCountry()
	{
		// The name is in the default locale's language, and it is empty when that locale has no
		// country.
		return Locale.getDefault().getDisplayCountry();
	}

	/**
	 * Asks Play Asset Delivery for the location of one asset in the named pack. It returns "" when
	 * no location is available, and the asset's path otherwise.
	 */
	public String getAssetPackPath(String packageName, String assetName) {
		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(m_activity);
		AssetLocation assetLocation = assetPackManager.getAssetLocation(packageName, assetName);
		Log.i(TAG,"AssetLocation, PackageName: "+packageName+",AssetName: "+assetName);

		if( assetLocation == null) {
			Log.i(TAG,"\t Path not found!!");
			return "";
		}
		Log.i(TAG,"\t Path: "+assetLocation.path());
		return assetLocation.path();

	}
}
