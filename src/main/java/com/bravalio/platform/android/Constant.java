/*
 * Keeps all SDK state in public static fields that the other classes read and assign directly,
 * with no accessors, copies or locks, so a change made by one class is what every other class
 * reads next. The groups follow the flows that fill them: start-up, the package info fetch, login,
 * purchase, Facebook, games and help. Until init runs, the fields hold only their declared
 * defaults, which are mostly empty strings, false, -1 or null.
 */
package com.bravalio.platform.android;

import android.app.Activity;

import com.alipay.euler.andfix.patch.PatchManager;
import com.bravalio.platform.android.channel.CNChannel;
import com.bravalio.platform.android.google.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.model.XinydUser;
import com.facebook.AppEventsLogger;
import com.facebook.CallbackManager;
import com.facebook.NewAccessToken;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * State of the SDK, shared by every class of it. XinydUtils.init and the platform's game package
 * info fill most of it; fields that worker threads poll are volatile.
 */
public class Constant {
	// set by XinydUtils.init
	public static volatile boolean isInited = false;
	public static Activity activity;
	public static int gameID;
	public static String language = Xinyd.Language.LANG_DEFAULT;
	public static int platformID;
	public static String clientID = "";
	public static String clientSecret = "";
	public static boolean isDebugMode = false;
	public static String mode = Xinyd.Mode.MODE_NORMAL;
	public static String packageName = "";
	/**
	 * The package in which HoverButton and Navigate look up drawables by name.
	 */
	public static String resPackageName = "";
	public static String platformURL = "";
	public static String backupPlatformURL = "";
	/**
	 * Sent as device_id, next to gameID as game_id, with every tracking event.
	 */
	public static String deviceID = "";
	public static boolean isInstalledByAmazon = false;
	public static HashMap<String, HashMap<String, String>> words = new HashMap<String, HashMap<String, String>>();

	// start-up and game package info
	public static volatile boolean isStartUpFinished = false;
	public static volatile boolean isGetGamePackageInfoFinished = false;
	public static volatile boolean isGetGamePackageInfoIng = false;
	public static JSONObject packageInfo = null;
	public static String fbAppID = "";
	/**
	 * When empty, Navigate shows no WeChat login button.
	 */
	public static String WxAppId = "";
	/**
	 * Maps a function key to a menu title. HoverButton lists the titles and acts only on the key
	 * "help".
	 */
	public static HashMap<String, String> founctionMap = new HashMap<String, String>();
	public static String helper_picture = "";
	public static int helper_picture_version = -1;
	public static PatchManager andfixPatchManager;

	// login
	public static Xinyd.XydLoginListener mXydLoginListener;
	public static volatile XinydUser CURRENT_USER;
	public static volatile boolean isIntoFbLogin = false;
	public static volatile boolean isIntoFbListener = false;
	public static String googleMode = "";
	public static String serverID = "";
	public static GoogleLoginHelper.GoogleLoginListener onGoogleLoginListener;
	public static String googleID = "";
	public static String googleName = "";
	public static String lastPickedGoogleAccount = "";

	// purchase
	public static String channelID = "";
	public static String channel = "";
	public static String CURRENT_SERVER = "";
	/**
	 * The recharge view offers Google Play goods only while this is true.
	 */
	public static boolean is_on = false;
	public static String purchaseExtra = "";
	public static String firstChargeId = "";
	public static boolean first_double_on = false;
	public static boolean shouldOpenRechargeView = true;
	/**
	 * PurchaseActivity.onCreate sets this, and onDestroy clears it only while it still names that
	 * same activity.
	 */
	public static Activity purchaseActivity;
	public static String WxOrderId = "";
	public static CNChannel CURRENT_CNCHANNEL;
	public static ArrayList<GooglePlayPurchaseHelper> GooglePlayPurchaseHelpers = new ArrayList<GooglePlayPurchaseHelper>();

	// facebook
	public static UiLifecycleHelper uiLifecycleHelper;
	public static CallbackManager callbackManager;
	public static AppEventsLogger fbAppEventsLogger;
	/**
	 * A Facebook sign-in sets this and logout clears it. FacebookFunction.getUnbindFriends signs
	 * in first when it is null.
	 */
	public static volatile NewAccessToken fbAccessToken;
	public static volatile boolean isUpdateFbTokenFailed = false;
	public static volatile String updateFbTokenMessage = "";
	public static volatile boolean isFacebookSdkInited = false;
	public static volatile boolean isGetUninvitedFriends = false;
	public static Xinyd.FacebookDeferredAppLinkDataFetchedListener facebookDeferredAppLinkDataFetchedListener;

	// google play games
	public static GoogleApiClient googleApiClient;

	// help documents and head portrait
	public static String help_system_list = null;
	public static String helperTargetTiele = "";
	public static DocumentObject targetDocumentObject;
	public static Xinyd.OnCloseHelperActivityListener onCloseHelperActivityListener;
	public static int gameCodeOfhead = 0;
	public static Xinyd.OnHeadPortraitListener onHeadPortraitListener;

	// game side
	public static volatile boolean shouldPushNotification = true;
}
