/*
 * A static entry point for the SDK. The game calls init first, which passes every argument to
 * XinydUtils, and most other entry points start with XinydUtils.checkInit. Shared state lives in
 * Constant and in the static fields here, so login, purchase and binding calls all read and write
 * the same activity, mode, listeners and readiness flags. When startup or package info is not
 * ready, an entry point sleeps in 500 ms steps on a new thread and then re-enters itself or posts
 * to the UI thread through Constant.activity.runOnUiThread. Activity lifecycle events, new intents
 * and activity results come in through the xinydOn* methods, where request codes choose the
 * handler.
 */
package com.bravalio.platform.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.NewAccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.extra.ExtraParamsProvider;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.FacebookUtils;
import com.bravalio.platform.android.fb.FacebookWindow;
import com.bravalio.platform.android.fb.MafiaLikesWindow;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.model.PingResult;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.PhotoClipWindow;
import com.bravalio.platform.android.utility.Ping;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WBLogin;
import com.cnchannel.sdk.CNChannelSdk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor ignores its argument, so the class is used only through its static
 * methods. The nested constant holders (TpTypes, Language, Mode, Platform) are read through static
 * references.
 */
public final class Xinyd {

    /**
     * Log tag passed to XinydDebug.log by showCurrentUserEntity and by the deprecated login
     * adapter.
     */
    private static final String TAG = "Xinyd";
    //全局变量
    private static Navigate mNavigate;
    /**
     * Created lazily by hoverButtonShow and reused by later calls. showLoginView in hover mode
     * clears the window and nulls this field, so the next hoverButtonShow builds a fresh button.
     */
    private static HoverButton mHoverButton;
    /**
     * Set when a Google API client connection fails with SIGN_IN_REQUIRED, and cleared on any other
     * failure or on onConnected. While it is set, xinydOnStart does not call connect.
     */
    private static boolean duringLoginFlag = false;
    /**
     * Counts connection failures across attempts of the Google API client. Trace: failures one and
     * two fall through to the resolution logic, failure three resets the count to 0 and reports
     * onFailed instead.
     */
    private static int gacConnectFailedTimes = 0;

    /**
     * Takes an app id and discards it; no instance state exists.
     */
    private Xinyd(String APP_ID) {
    }

    /**
     * Callers of this interface receive the short error code and message that the deprecated login
     * adapter extracts from an XinydResponse.
     */
    @Deprecated
    public static interface LoginListener {
        public void onComplete(int errorCode, String message, XinydUser user);
    }

    /**
     * String constants used as case labels in tpBind's switch. Because they are compile-time
     * constants, the switch can use them even though the holder is an inner class.
     */
    public class TpTypes {
        public static final String GOOGLE = "google";
        public static final String FACEBOOK = "fb";
        public static final String DEVICE = "anonymous";
        public static final String GOOGLE_PLAY_GAMES = "gpg";
    }

    /**
     * Login outcomes. mafiaLogin calls onFail with -101 when re-entry fails the init check and
     * -401 when package info cannot be fetched. login calls onException when showLoginView throws.
     */
    public interface XydLoginListener {
        public void onComplete(XinydResponse errCode, XinydUser user);

        public void onException(XinydLoginException ex);

        public void onFail(int errCode, String errMessage);
    }

    /**
     * Kept for the deprecated int-id doPurchase overloads, which accept it as a parameter.
     */
    @Deprecated
    public static interface PurchaseListener {
        public void onComplete(int errorCode, String message);
    }

    /**
     * Passed to XinydUtils.getUserPlayedServer by getLastLoginUserPlayedServer.
     */
    public interface GetPlayerServerListener {
        public void onComplete(ArrayList<Integer> serverList);

        public void onFailed(int errorCode, String errorMessage);
    }

    public interface XinydGooglePlayPurchaseListener {
        public void onGooglePlayPurchaseComplete(int errorCode, String message);
    }

    public interface FacebookDeferredAppLinkDataFetchedListener {
        public void onDeferredAppLinkDataFetched(String url);
    }

    /**
     * Callbacks of the server-based like count. Both run on the worker thread that
     * getFacebookLikeAmount starts.
     */
    public interface GetFacebookLikeAmountCompleteListener {
        public void onComplete(int amount);

        public void onFailed(Exception e);
    }

    /**
     * Passed unchanged to XinydUtils.getCurrentUserBindedTpTypes.
     */
    public interface GetBindedTpTypesListener {
        public void onComplete(ArrayList<String> tpTypes);

        public void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Locale codes. setLanguage accepts one only when Constant.words holds an entry for it. Any
     * other string is ignored.
     */
    public class Language {
        public static final String LANG_EN = "en_EN";
        public static final String LANG_KR = "ko_KR";
        public static final String LANG_DEFAULT = "en_EN";
        public static final String LANG_INDO = "id_ID";
        public static final String LANG_TH = "th_TH";
        public static final String LANG_ZH_CN = "zh_CN";
        public static final String LANG_ZH_TW = "zh_TW";
        public static final String LANG_US = "en_US";
        public static final String LANG_VN = "vn_VN";
    }

    /**
     * Constant.mode holds one of these strings and is compared by equals throughout. setMode can
     * switch only to MODE_CN_CHANNEL or MODE_NORMAL.
     */
    public class Mode {
        public static final String MODE_NORMAL = "normal";
        public static final String MODE_CN_CHANNEL = "cn_channel";
        public static final String MODE_HOVER_BUTTON = "hover_button";
        public static final String MODE_ANONYMOUS_ONLY = "anonymous_only";
    }

    public class Platform {
        public static final int GAME168 = 1;
        public static final int VNWEBGAME = 2;
        public static final int THWEBGAME = 3;
        public static final int CAROLGAMES = 29;
        public static final int IDGAMELAND = 38;
        public static final int TEST = 40;
        public static final int YISA_234 = 1045044;
        public static final int KRWEBGAME = 58;
        public static final int YYSG123 = 59;
        public static final int COCO2GAMES = 60;
        public static final int YOTTAGAMES = 61;
        public static final int MANGALOANDAU = 53;
        public static final int POCKETSUMMONERS = 55;
        public static final int QIQIWU = 56;
    }

    public interface OnFbShareWithHashTagListener {
        public void onSuccess();

        public void onCancel();

        public void onFailed();
    }

    /**
     * Used by tpBind and by callers of initGooglePlayGamesClient. onComplete fires from the
     * client's onConnected callback, not when the build itself returns.
     */
    public interface InitGooglePlayGamesClientListener {
        public void onComplete();

        public void onFailed(String errorMessage);
    }

    public interface OnUploadGameLogFileListener {
        public void onSuccess();

        public void onFailed(String errorMessage);
    }

    /**
     * onClientConnecting means the achievement was not sent because the client was not connected
     * yet. The caller has to repeat the call after connecting.
     */
    public interface UnlockGooglePlayGamesAchievementListener {
        public void onClientConnecting();

        public void onFailed();

        public void onFinished();
    }

    public interface OnReportPingResultListener {
        public void onComplete(JSONArray results);
    }

    public interface GetFacebookLikeAmountByFQLQueryCompleteListener {
        public void onComplete(int amount);

        public void onFailed(Exception e);
    }

    public interface GetTpUserGameInfoListener {
        public void onSuccess(String gameInfo);

        public void onFailed(String tpType, int errorCode, String errorMessage);

        public void onException(Exception e);
    }

    /**
     * Stored in Constant by pickupGallery and takePhoto together with the game code. takePhoto
     * calls onNoSDCard directly when external storage is not mounted.
     */
    public interface OnHeadPortraitListener {
        public void onComplete(String path);

        public void onFailed();

        /**
         * 设备缺少sdcard
         */
        public void onNoSDCard();
    }

    /**
     * Reported by xinydOnActivityResult for request code 520. RESULT_CANCELED gives onError, and
     * any other result code gives onFinished.
     */
    public interface OnCloseHelperActivityListener {
        void onFinished();

        void onError();
    }

    /**
     * tpBind reports -401 through onException when startup has not finished, and -3001 when no
     * user is logged in. It calls onFailed(-1, message) when the Google Play Games client cannot
     * be initialised.
     */
    public interface TpBindListener {
        public void onComplete();

        public void onFailed(int errorCode, String message);

        public void onException(int errorCode, Exception e);
    }

    public interface TpUnbindListener {
        public void onComplete();

        public void onFailed(int errorCode, Exception e);
    }

    public interface OnGetInvitablefriendsListener {
        void onComplete(JSONArray friends);

        void onFailed(int errorCode, String errorMessage);

        void onException(Exception e);
    }

    /**
     * fbInviteFriends uses -4005 when the token update failed, -233 for a dialog error and -5001
     * when the user cancels.
     */
    public interface OnFbInviteFriendsListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }

    public interface OnUpdateFBTokenListener {
        void onSuccess();

        void onError(String errorInfo);

        void onCancel();
    }

    public interface OnGetDeviceAndOSInfosListener {
        void onComplete(JSONObject info);
    }

    /**
     * Anonymous login whose path depends on the package-info fetch. If the fetch has finished, it
     * logs in now. If the fetch is running, it waits, then calls itself again. If no fetch has
     * started, it starts one and calls itself again on success. Each re-entry chooses its branch
     * again from the current flags.
     */
    public static void mafiaLogin(final XydLoginListener xydLoginListener, final boolean isLandscape) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        // Stored before branching so that the anonymous login started by any later re-entry
        // reports to this listener.
        Constant.mXydLoginListener = xydLoginListener;
        Log.e("xydSDK", "mafiaLogin start");
        if (Constant.isGetGamePackageInfoFinished) {
            XinydUtils.logE("Xinyd getGamePackageInfo success");
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This login replaces a login view that shows.
                    Navigate.closeWindow();
                    XinydUtils.anonymousLogin();
                }
            });
        } else if (Constant.isGetGamePackageInfoIng) {
            // Polling keeps the caller's thread free. The actual login happens when the recursive
            // call lands in the finished branch.
            XinydUtils.logE("Xinyd getGamePackageInfo doing");
            new Thread() {
                @Override
                public void run() {
                    // Counts only completed sleeps. An interrupted sleep skips the increment, so
                    // it does not shorten the limit.
                    int waitTimes = 0;
                    do {
                        try {
                            Thread.sleep(500);
                            waitTimes++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.isGetGamePackageInfoFinished == false && waitTimes <= 20);
                    try {
                        mafiaLogin(xydLoginListener, isLandscape);
                    } catch (XinydCallMethodBeforeInitException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Starts the fetch on a new thread through getGamePackageInfo. onSuccess re-enters
            // mafiaLogin so the now-updated flags choose the branch.
            getGamePackageInfo(new XinydUtils.OnGetGamePackageInfoListener() {
                @Override
                public void onSuccess() {
                    try {
                        mafiaLogin(xydLoginListener, isLandscape);
                    } catch (XinydCallMethodBeforeInitException e) {
                        e.printStackTrace();
                        if (xydLoginListener != null) {
                            xydLoginListener.onFail(-101, "before init use class");
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (xydLoginListener != null) {
                        xydLoginListener.onFail(-401, "network error");
                    }
                }
            });
        }
    }

    /**
     * Opens the login view. If startup is done, it opens at once. Otherwise a waiting dialog shows
     * and a thread polls every 500 ms until Constant.isStartUpFinished is true.
     * DismissAndShowLoginRunnable then closes the dialog and opens the view on the UI thread.
     */
    public static void login(final XydLoginListener listener, final boolean isLandscape) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();

        // Created before the branch so the show runnable and the background waiter refer to the
        // same dialog instance.
        final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"));
        if (Constant.isStartUpFinished == true) {
            // In this branch the dialog is created but never shown.
            try {
                // Called on the caller's thread. showLoginView posts its own UI work, and a
                // XinydLoginException goes to the listener.
                showLoginView(listener, isLandscape);
            } catch (XinydLoginException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onException(e);
                }
            }
        } else {
            Constant.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Skipped in anonymous-only mode because showLoginView opens no window there,
                    // so nothing would replace the dialog.
                    if (waitingDialog != null && waitingDialog.isShowing() == false && Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY) == false) {
                        waitingDialog.show();
                    }
                }
            });
            new Thread() {
                @Override
                public void run() {
                    // No upper bound: the thread keeps sleeping until startup reports finished.
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.isStartUpFinished == false);
                    // Posted to the UI thread because the dialog must be dismissed there. The
                    // runnable also routes a login exception to the listener.
                    Constant.activity.runOnUiThread(new DismissAndShowLoginRunnable(waitingDialog, listener, isLandscape));
                }
            }.start();
        }
    }

    /**
     * Chooses the login UI by Constant.mode. Normal and hover modes build a new Navigate on the UI
     * thread and store it in mNavigate, replacing any earlier one. Anonymous-only mode logs in
     * directly on the calling thread. For CN channel or any other mode, the method only stores the
     * listener.
     */
    static void showLoginView(XydLoginListener listener, final boolean isLandscape) throws XinydLoginException {
        Constant.mXydLoginListener = listener;
        XinydUtils.logE("login mode:" + Constant.mode);
        if (Constant.mode.equals(Mode.MODE_NORMAL)) {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mNavigate is read later by xinydOnStart, xinydOnStop and
                    // xinydOnActivityResult, which forward lifecycle and result events to this
                    // instance.
                    mNavigate = new Navigate(Constant.activity);
                    mNavigate.showWindow(isLandscape);
                }
            });
        } else if (Constant.mode.equals(Mode.MODE_HOVER_BUTTON)) {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNavigate = new Navigate(Constant.activity);
                    mNavigate.showWindow(isLandscape);
                    //隐藏并关掉HoverButton
                    if (mHoverButton != null) {
                        // The window is cleared before the reference is dropped, so the button
                        // does not stay on screen without an owner.
                        mHoverButton.clearWindow();
                        mHoverButton = null;
                    }
                }
            });
        } else if (Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
            // No UI posting here, so the anonymous login starts on whatever thread called
            // showLoginView.
            XinydUtils.anonymousLogin();
        }
    }

    /**
     * Shows the floating button only in hover mode and only when the function map is non-empty, a
     * helper picture is set and its version is not -1. Otherwise nothing happens and no callback
     * fires. The playerID reaches the button only when it is first created. For an existing button
     * it is ignored, and setPlayerID must be used instead.
     */
    public static void hoverButtonShow(final Activity activity,
                                       final boolean isLandscape, final String playerID) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Constant.mode.equals(Mode.MODE_HOVER_BUTTON)
                        && Constant.founctionMap != null
                        && Constant.founctionMap.isEmpty() == false
                        && Constant.helper_picture != null
                        && Constant.helper_picture.isEmpty() == false
                        && Constant.helper_picture_version != -1) {
                    if (mHoverButton == null) {
                        mHoverButton = new HoverButton(activity, playerID);
                    }
                    mHoverButton.showButton(isLandscape);
                }
            }
        });

    }

    /**
     * Deprecated form that passes an empty player id.
     */
    @Deprecated
    public static void hoverButtonShow(final Activity activity,
                                       final boolean isLandscape) throws XinydCallMethodBeforeInitException {
        hoverButtonShow(activity, isLandscape, "");
    }

    /**
     * Forwards to the button built by hoverButtonShow and does not create one.
     */
    public static void setPlayerID(String _playerID) {
        mHoverButton.setCurrentPlayerID(_playerID);
    }

    /**
     * All arguments go unchanged to XinydUtils.init, which must run before any method that calls
     * checkInit.
     */
    public static void init(Activity activity, int gameID, String language,
                            int platformID, String clientID, String clientSecret,
                            boolean debugMode, String displayMode, String packageName, String resPackageName) {
        XinydUtils.init(activity, gameID, language, platformID, clientID,
                clientSecret, debugMode, displayMode, packageName, resPackageName);
    }

    /**
     * Short form. It uses display mode "normal" and the activity's own package name as both the
     * package name and the resource package name.
     */
    public static void init(Activity activity, int gameID, String language,
                            int platformID, String clientID, String clientSecret,
                            boolean debugMode) {
        init(activity, gameID, language, platformID, clientID, clientSecret, debugMode, "normal", activity.getPackageName(), activity.getPackageName());
    }

    /**
     * Base purchase entry. Channel, server and is_on are stored in Constant before the readiness
     * check, so a delayed retry sees the same values. After startup it starts PurchaseActivity
     * with the token and package arrays as extras. Before startup it shows a dialog, waits without
     * a limit and then re-enters on the UI thread.
     */
    public static void doPurchase(final Context context,
                                  final String channel_id, final String server_id,
                                  final boolean isGoogleOrCMB, final boolean isNeedToken,
                                  final int[] token, final int[] packages) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Constant.channelID = channel_id;
        Constant.CURRENT_SERVER = server_id;
        Constant.is_on = isGoogleOrCMB;
        final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
                XinydUtils.getWords("loading"));
        if (Constant.isStartUpFinished == true) {
            // PurchaseActivity reads these extra keys: isNeedToken, token and package_id.
            Intent i = new Intent(context, PurchaseActivity.class);
            i.putExtra("isNeedToken", isNeedToken);
            i.putExtra("token", token);
            i.putExtra("package_id", packages);
            // Null strings log as "null" and null arrays log a size of 0, so the log line itself
            // cannot throw.
            XinydUtils.logE("channel_id:" + (channel_id == null ? "null" : channel_id) + ",server_id:" + (server_id == null ? "null" : server_id)
                    + ",is_on:" + isGoogleOrCMB + ",isNeedToken:" + isNeedToken + ",token size:" + (token == null ? 0 : token.length)
                    + ",packages size:" + (packages == null ? 0 : packages.length));
            context.startActivity(i);
        } else {
            Constant.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (waitingDialog != null && waitingDialog.isShowing() == false && Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY) == false) {
                        waitingDialog.show();
                    }
                }
            });
            new Thread() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.isStartUpFinished == false);
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is closed before re-entry. The re-entered call then finds
                            // startup finished and takes the intent branch, so no second dialog is
                            // created.
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            try {
                                doPurchase(context, channel_id, server_id, isGoogleOrCMB, isNeedToken, token, packages);
                            } catch (XinydCallMethodBeforeInitException e) {
                                // The init-check failure is only printed, and the caller gets no
                                // callback.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Stores the extra string in Constant.purchaseExtra, then delegates. The overload chain runs
     * from 11 to 9 to 8 to 7 arguments, each step storing one more value.
     */
    public static void doPurchase(final Context context,
                                  final String channel_id, final String server_id,
                                  final boolean isGoogleOrCMB, final boolean isNeedToken,
                                  final int[] token, final int[] packages, final String _extra) throws XinydCallMethodBeforeInitException {
        Constant.purchaseExtra = _extra;
        doPurchase(context, channel_id, server_id, isGoogleOrCMB, isNeedToken, token, packages);
    }

    public static void doPurchase(final Context context,
                                  final String channel_id,
                                  final String server_id,
                                  final boolean isGoogleOrCMB,
                                  final boolean isNeedToken,
                                  final int[] token,
                                  final int[] packages,
                                  final String _extra,
                                  final String firstChargeId) throws XinydCallMethodBeforeInitException {
        // Stored globally before delegating, like purchaseExtra one level down.
        Constant.firstChargeId = firstChargeId;
        doPurchase(context, channel_id, server_id, isGoogleOrCMB, isNeedToken, token, packages, _extra);
    }

    /**
     * CN channel mode pays through the channel SDK directly. Every other mode follows the overload
     * chain toward PurchaseActivity, where payAmount and payReserve are not passed on.
     */
    public static void doPurchase(final Context context,
                                  final String channel_id,
                                  final String server_id,
                                  final boolean isGoogleOrCMB,
                                  final boolean isNeedToken,
                                  final int[] token,
                                  final int[] packages,
                                  final String _extra,
                                  final String firstChargeId,
                                  final String payAmount,
                                  final String payReserve) throws XinydCallMethodBeforeInitException {
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL)) {
            //CN渠道钱走这里
            try {
                XinydUtils.checkInit();
                XinydUtils.logE("checkInit finished");
                Constant.channelID = channel_id;
                Constant.CURRENT_SERVER = server_id;
                // Null or empty extras become "" so the channel never receives null here.
                Constant.purchaseExtra = TextUtils.isEmpty(_extra) ? "" : _extra;
                String _payReserve = TextUtils.isEmpty(payReserve) ? "" : payReserve;
                // The first package id becomes the mall id. A null array gives "". An empty array
                // throws inside the try and ends in the catch below.
                Constant.CURRENT_CNCHANNEL.pay(Constant.activity, server_id, payAmount, packages == null ? "" : String.valueOf(packages[0]), _payReserve);
            } catch (Exception e) {
                XinydUtils.logE("cn purchase error:" + e.getMessage());
            }
        } else {
            doPurchase(context, channel_id, server_id, isGoogleOrCMB, isNeedToken, token, packages, _extra, firstChargeId);
        }
    }

    /**
     * Acts only in CN channel mode, and does nothing in other modes. channelID, extra, mallID and
     * payReserve are normalised from null or empty to "". server_id and amount pass through as
     * given.
     */
    public static void doTpPurchase(final Activity activity, String channelID, String server_id,
                                    String amount, String mallID, String extra, String payReserve) {
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL)) {
            //CN渠道钱走这里
            try {
                XinydUtils.checkInit();
                Constant.channelID = TextUtils.isEmpty(channelID) ? "" : channelID;
                Constant.CURRENT_SERVER = server_id;
                Constant.purchaseExtra = TextUtils.isEmpty(extra) ? "" : extra;
                String _mallID = TextUtils.isEmpty(mallID) ? "" : mallID;
                String _payReserve = TextUtils.isEmpty(payReserve) ? "" : payReserve;
                Constant.CURRENT_CNCHANNEL.pay(activity, server_id, amount, _mallID, _payReserve);
            } catch (Exception e) {
                XinydUtils.logE("cn purchase error:" + e.getMessage());
            }
        }
    }

    /**
     * Constant.shouldOpenRechargeView chooses the route. If true, the recharge view opens through
     * the 9-argument doPurchase. Otherwise the direct Google purchase runs with the first package
     * as mall id. Example: packages {305, 306} gives package_id "305". A null or empty array gives
     * "".
     */
    public static void doPurchaseWithDefaultMethod(final Activity activity,
                                                   final String channel_id,
                                                   final String server_id,
                                                   final boolean isGoogleOrCMB,
                                                   final boolean isNeedToken,
                                                   final int[] token,
                                                   final int[] packages,
                                                   final String _extra,
                                                   final String firstChargeId,
                                                   final String payAmount,
                                                   final String payReserve) throws XinydCallMethodBeforeInitException {
        if (Constant.shouldOpenRechargeView) {
            doPurchase(activity, channel_id, server_id, isGoogleOrCMB, isNeedToken, token, packages, _extra, firstChargeId);
        } else {
            String package_id = "";
            if (packages != null && packages.length > 0) {
                package_id = String.valueOf(packages[0]);
            }
            doGooglePurchase(activity, channel_id, server_id, payAmount, package_id, _extra, payReserve);
        }
    }

    /**
     * Runs XinydUtils.doGooglePurchase at once if startup is done. Otherwise it uses the same
     * dialog, unbounded 500 ms polling and UI-thread dismissal as login and doPurchase.
     */
    public static void doGooglePurchase(final Activity activity, final String channelID, final String serverID,
                                        final String payAmount, final String mallID,
                                        final String extra, final String payReserve) {
        final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
                XinydUtils.getWords("loading"));
        if (Constant.isStartUpFinished == true) {
            XinydUtils.doGooglePurchase(activity, channelID, serverID, payAmount, mallID, extra, payReserve);
        } else {
            Constant.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (waitingDialog != null && waitingDialog.isShowing() == false && Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY) == false) {
                        waitingDialog.show();
                    }
                }
            });
            new Thread() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.isStartUpFinished == false);
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            // Runs on the UI thread after the dialog is closed, so the purchase
                            // flow starts on the thread that owns the activity.
                            XinydUtils.doGooglePurchase(activity, channelID, serverID, payAmount, mallID, extra, payReserve);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Deprecated form. It requests a token and passes an empty package array.
     */
    @Deprecated
    public static void doPurchase(Context context, int channel_id, int server_id, boolean is_on,
                                  PurchaseListener mListener) {
        doPurchase(context, channel_id, server_id, is_on, mListener, true, new int[0]);
    }

    /**
     * Integer ids are converted with String.valueOf. The token array sent on is always empty, and
     * package_id becomes the packages array.
     */
    @Deprecated
    public static void doPurchase(Context context, int channel_id, int server_id, boolean is_on,
                                  PurchaseListener mListener, boolean isNeedToken, int[] package_id) {
        try {
            doPurchase(context, String.valueOf(channel_id), String.valueOf(server_id),
                    is_on, isNeedToken, new int[0], package_id);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * XinydUtils.startup is expected to set Constant.isStartUpFinished, the flag that login,
     * doPurchase and doGooglePurchase wait on.
     */
    public static void startup() throws XinydCallMethodBeforeInitException {
        Log.e("xydSDK", "startup " + Constant.isStartUpFinished);
        XinydUtils.checkInit();
        XinydUtils.startup();
    }

    /**
     * The fetch runs on a new thread, so this returns at once. The listener hears the result from
     * XinydUtils.getGamePackageInfo.
     */
    public static void getGamePackageInfo(final XinydUtils.OnGetGamePackageInfoListener listener) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        new Thread() {
            @Override
            public void run() {
                Log.e("xydSDK", "getGamePackageInfo " + Constant.isGetGamePackageInfoFinished);
                XinydUtils.getGamePackageInfo(listener);
            }
        }.start();
    }

    public static void afterAutoLogin() throws XinydCallMethodBeforeInitException {
        afterAutoLogin(false);
    }

    /**
     * The wait applies only in anonymous-only mode, where it lasts until package info is finished.
     * In every other mode the do-while body still runs once, giving a single 500 ms pause before
     * XinydUtils.afterAutoLogin.
     */
    public static void afterAutoLogin(final boolean shouldSelectServer) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (Constant.isGetGamePackageInfoFinished == false && Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY));
                XinydUtils.afterAutoLogin(shouldSelectServer);
            }
        }.start();
    }

    /**
     * Call from the activity's onCreate after init. It reports a notification click for the launch
     * intent, creates the Facebook UiLifecycleHelper once, and forwards the bundle to the CN
     * channel SDK when in that mode.
     */
    public static void xinydOnCreate(Bundle savedInstanceState) throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onCreate");
        XinydUtils.checkInit();

        if (Constant.activity != null) {
            XinydUtils.reportNotificationClick(Constant.activity.getIntent());
        }
        // The status callback ignores every session change. Session state is not tracked through
        // this helper.
        Session.StatusCallback statusCallback = new Session.StatusCallback() {

            @Override
            public void call(Session session, SessionState state, Exception exception) {
            }

        };
        // Created only once, so a re-created activity keeps the helper that was bound to the first
        // Constant.activity.
        if (Constant.uiLifecycleHelper == null) {
            //start facebook session
            Constant.uiLifecycleHelper = new UiLifecycleHelper(Constant.activity, statusCallback);
        }

        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onCreate(savedInstanceState);
        }
    }

    /**
     * Empty hook; calling it has no effect.
     */
    public static void xinydOnApplicationCreate(Application context) {
    }

    /**
     * Call from onStart. It forwards to the current Navigate, then reconnects the Google API
     * client that xinydOnStop disconnected.
     */
    public static void xinydOnStart() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onStart");
        XinydUtils.checkInit();
        if (mNavigate != null) {
            mNavigate.onActivitystart();
            XinydUtils.logE("xinydOnStart:" + mNavigate.toString());
        }
        try {
            // Connects only when the client is idle and no Google Play Games sign-in resolution is
            // pending. A pending sign-in would be disturbed by a second connect.
            if (Constant.googleApiClient != null
                    && Constant.googleApiClient.isConnected() == false
                    && Constant.googleApiClient.isConnecting() == false
                    && duringLoginFlag == false) {
                Constant.googleApiClient.connect();
            }
        } catch (Exception e) {

        }

        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onStart();
        }

    }

    /**
     * Besides forwarding the resume, this checks for a pending Facebook login. If one was started,
     * a thread waits 15 s. If no Facebook listener has set isIntoFbListener by then, it shows the
     * "exception" toast. It then clears both flags so the check runs once per login.
     */
    public static void xinydOnResume() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onResume");
        XinydUtils.checkInit();
        if (mHoverButton != null) {
            mHoverButton.onActivityResume();
        }
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onResume();
        }
        if (Constant.isIntoFbLogin) {
            XinydUtils.logE("before waiting is into fb login: " + Constant.isIntoFbLogin);
            XinydUtils.logE("before waiting is into fb login listener: " + Constant.isIntoFbListener);
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    XinydUtils.logE("after waiting is into fb login: " + Constant.isIntoFbLogin);
                    XinydUtils.logE("after waiting is into fb login listener: " + Constant.isIntoFbListener);
                    if (Constant.isIntoFbListener == false) {
                        XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("exception"));
                    }
                    Constant.isIntoFbListener = false;
                    Constant.isIntoFbLogin = false;
                }
            }.start();
        }

    }

    /**
     * Forwards the pause to the hover button and, in CN channel mode, to the channel SDK.
     */
    public static void xinydOnPause() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onPause");
        XinydUtils.checkInit();
        if (mHoverButton != null) {
            mHoverButton.onActivityonPause();
        }
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onPause();
        }
    }

    /**
     * Call from onStop. It disconnects the Google API client so xinydOnStart can reconnect it.
     * Exceptions from the client are ignored.
     */
    public static void xinydOnStop() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onStop");
        XinydUtils.checkInit();
        if (mNavigate != null) {
            mNavigate.onActivityStop();
            XinydUtils.logE("xinydOnStop:" + mNavigate.toString());
        }
        try {
            if (Constant.googleApiClient != null) {
                Constant.googleApiClient.disconnect();
            }
        } catch (Exception e) {

        }
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onStop();
        }
    }

    /**
     * Only the CN channel SDK receives onDestroy. The hover button and Navigate are not told.
     */
    public static void xinydOnDestroy() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onDestroy");
        XinydUtils.checkInit();
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onDestroy();
        }
    }

    public static void xinydOnRestart() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onRestart");
        XinydUtils.checkInit();
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onRestart();
        }
    }

    /**
     * Does not consume the back press. The deprecated onBackPressed wrapper returns false.
     */
    public static void xinydOnBackPressed() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onBackPressed");
        XinydUtils.checkInit();
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onBackPressed();
        }
    }


    //google登陆回调
    public static void xinydOnNewIntent(Intent data) throws XinydCallMethodBeforeInitException {
        // Call from onNewIntent. It reports the notification click, forwards to the CN channel
        // SDK, then lets Constant.googleMode pick one Google handler.
        XinydUtils.logE("Activity on new intent");
        XinydUtils.checkInit();

        XinydUtils.reportNotificationClick(data);


        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onNewIntent(data);
        }

        // notice_id is read only for logging. The click report above uses the whole intent.
        String notice_id = data.getStringExtra("notice_id");
        XinydUtils.logE("on new intent, notice_id:" + notice_id);

        // googleMode "login", "bind" or "check_info" chooses the handler, and all three share
        // Constant.onGoogleLoginListener. Any other value skips Google handling.
        if (Constant.googleMode.equals("login")) {
            XinydUtils.getGoogleLoginInfo(data, Constant.onGoogleLoginListener);
        } else if (Constant.googleMode.equals("bind")) {
            XinydUtils.getGoogleBindInfo(data, Constant.onGoogleLoginListener);
        } else if (Constant.googleMode.equals("check_info")) {
            XinydUtils.getGoogleCheckInfo(data, Constant.onGoogleLoginListener);
        }

    }

    /**
     * Forwarded without an init check, so permission results are handled even before init.
     */
    public static void xinydOnRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        XinydUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Facebook binding. It returns silently when the context or listener is null. The listener is
     * registered on the shared FacebookFunction before login starts in bind mode, so the result
     * reaches it.
     */
    public static void bind(Context context,
                            FacebookInterface.OnBindCompleteListener onBindCompleteListener) {
        if (context == null || onBindCompleteListener == null) {
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.setBindListener(onBindCompleteListener);
        fb_func.login(null, FacebookFunction.MODE_BIND);
    }

    /**
     * Requires finished startup and a logged-in user, each reported through onException. After
     * those checks, the tpType string chooses the binding routine. An unknown type falls to
     * default and produces no callback.
     */
    public static void tpBind(final String tpType, final TpBindListener listener) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (Constant.isStartUpFinished == false) {
            if (listener != null) {
                listener.onException(-401, new IOException("sdk start up failed."));
            }
        } else {
            if (XinydUtils.isThereAnyLoginUser() == false) {
                if (listener != null) {
                    listener.onException(-3001, new NullPointerException("no user to bind"));
                }
            } else {
                switch (tpType) {
                    case TpTypes.FACEBOOK:
                        XinydUtils.bindFacebookUser(listener);
                        break;
                    case TpTypes.GOOGLE:
                        XinydUtils.bindGoogleUser(listener);
                        break;
                    case TpTypes.DEVICE:
                        XinydUtils.bindDeviceUser(listener);
                        break;
                    case TpTypes.GOOGLE_PLAY_GAMES:
                        // Google Play Games case. If the client is connected, binding runs now. If
                        // it is still connecting, the method breaks without binding and without a
                        // callback. If there is no client or it is idle, the client is built
                        // through initGooglePlayGamesClient and binding runs right after, without
                        // waiting for onComplete.
                        if (Constant.googleApiClient != null
                                && (Constant.googleApiClient.isConnected()
                                || Constant.googleApiClient.isConnecting())) {
                            if (Constant.googleApiClient.isConnecting()) {
                                break;
                            }
                        } else {
                            initGooglePlayGamesClient(new InitGooglePlayGamesClientListener() {
                                @Override
                                public void onFailed(String message) {
                                    if (listener != null) {
                                        listener.onFailed(-1, message);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                        XinydUtils.bindGooglePlayGamesUser(listener);
                        break;
                    default:
                        break;
                }
            }

        }
    }


    /**
     * Passed straight to XinydUtils.TpUnbind, with no init or startup check here.
     */
    public static void tpUnbind(String tpType, TpUnbindListener listener) {
        XinydUtils.TpUnbind(tpType, listener);
    }

    /**
     * Returns silently on a null context or listener. Otherwise the listener is set on the shared
     * FacebookFunction before the request, since results come back through it.
     */
    public static void getUnbindFriend(Context context, FacebookInterface.OnUnbindFriendListener listener) {
        if (context == null || listener == null) {
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.setUnbindFriendListener(listener);
        fb_func.getUnbindFriends();
    }

    /**
     * Returns silently on a null context or a null or empty uid array. The listener is passed on
     * without a null check.
     */
    public static void invite(Context context, FacebookInterface.InviteCompleteListener listener,
                              String[] uids, String message) {
        if (context == null || uids == null || uids.length == 0) {
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.inviteFriends(uids, listener, message);
    }

    /**
     * Needs a current user, because the check uses that user's id. It returns with no callback if
     * the user, context or listener is missing.
     */
    public static void isUidBindToFb(Context context,
                                     FacebookInterface.FbIsBindListener fbIsBindListener) {
        if (Constant.CURRENT_USER == null || context == null || fbIsBindListener == null) {
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.isUidBindToFb(Constant.CURRENT_USER.getUserId(), fbIsBindListener);
    }


    /**
     * Full share form. The other fbShare overloads fill in the defaults: withDialog true,
     * canChangeAccount false, and "" for player_id and type. A null context, image link or
     * listener returns without a callback.
     */
    public static void fbShare(Context context, String des, String link, String msg, String img_link,
                               String player_id, String type, boolean withDialog, boolean canChangeAccount, FacebookInterface.OnFbPublishListener listener) {
        if (context == null || img_link == null || listener == null) {
            return;
        }
        FacebookFunction fb_func = FacebookFunction.getInstance(context);
        fb_func.share(des, link, msg, img_link, player_id, type, withDialog, canChangeAccount, listener);
    }

    public static void fbShare(Context context, String des, String link, String msg, String img_link,
                               FacebookInterface.OnFbPublishListener listener) {
        fbShare(context, des, link, msg, img_link, "", "", true, false, listener);
    }

    public static void fbShare(Context context, String des, String link, String msg, String img_link,
                               String player_id, String type, FacebookInterface.OnFbPublishListener listener) {
        fbShare(context, des, link, msg, img_link, player_id, type, true, false, listener);
    }

    public static void fbShare(Context context, String des, String link, String msg, String img_link, boolean canChangeAccount,
                               FacebookInterface.OnFbPublishListener listener) {
        fbShare(context, des, link, msg, img_link, "", "", true, canChangeAccount, listener);
    }

    /**
     * Null player_id or type becomes "". The other arguments go to
     * FacebookUtils.fbShareWithHashTag unchanged.
     */
    public static void fbShareWithHashTag(String title, String link,
                                          String des, String img_link, String tag, String quote,
                                          String player_id, String type, OnFbShareWithHashTagListener listener) {
        FacebookUtils.fbShareWithHashTag(title, link,
                des, img_link, tag, quote,
                player_id == null ? "" : player_id, type == null ? "" : type,
                listener);
    }

    /**
     * Call from onActivityResult. Handlers run in a fixed order: Google login helper, then either
     * Google bind or Navigate, Facebook, WBLogin, the 401 toast, Google Play billing (10001), the
     * UI lifecycle helper, Play Games reconnect (74833), the CN channel, photo cropping (518,
     * 517), callbackManager, and the helper activity (520). The 10001 block can return early,
     * which skips every later handler for that result.
     */
    public static void xinydOnActivityResult(int requestCode, int resultCode,
                                             Intent data) throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("onActivityResult : requestCode " + requestCode + ",resultCode " + resultCode);
        XinydUtils.checkInit();
        XinydUtils.logE("navigate is " + (mNavigate == null ? "null" : "exist"));

        try {
            GoogleLoginHelper ralatedHelper = GoogleLoginHelper.getInstance();
            // The helper is consulted only while it reports running, so results for other flows do
            // not reach it.
            if (ralatedHelper != null && GoogleLoginHelper.isRunning()) {
                ralatedHelper.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // While a Google bind is in progress the result goes to the bind handler instead of
            // Navigate. Navigate does not see it.
            if (XinydUtils.googleBindFlag) {
                XinydUtils.onGoogleBindResult(requestCode, resultCode, data);
            } else if (mNavigate != null) {
                mNavigate.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (FacebookFunction.getInstance() != null) {
            FacebookFunction.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (WBLogin.getInstance() != null) {
            WBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("offerSuccess"));
        }
        if (requestCode == 10001) {
            //google play支付结果
            IabHelper iabHelper = null;
            // Starts empty. A parse failure or missing purchase data leaves it empty, and the
            // method then returns.
            String orderID = "";
            try {
                JSONObject responseData = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                // The developerPayload field carries the SDK's order id. The Google orderId is
                // only logged.
                orderID = responseData.optString("developerPayload");
                XinydUtils.logE("orderID:" + orderID + ",google orderID:" + responseData.optString("orderId"));
            } catch (JSONException ex) {
                XinydUtils.logE(ex.getMessage());
            } catch (Exception e) {
            }
            // Returning here also skips the UI lifecycle helper, Play Games, CN channel, photo,
            // callbackManager and helper-activity handling for this result.
            if (TextUtils.isEmpty(orderID)) {
                return;
            }
            //遍历所有IabHelper
            XinydUtils.logE("helper size : " + Constant.GooglePlayPurchaseHelpers.size());
            // The loop does not stop at the first match. If two stored helpers carry the same
            // order id, the last one wins.
            for (int i = 0; i < Constant.GooglePlayPurchaseHelpers.size(); ++i) {
                XinydUtils.logE(Constant.GooglePlayPurchaseHelpers.get(i).toString());
                XinydUtils.logE("orderId:" + orderID + ",helperorderid:" + Constant.GooglePlayPurchaseHelpers.get(i).getOrderId());
                if (orderID.equals(Constant.GooglePlayPurchaseHelpers.get(i).getOrderId())) {
                    iabHelper = Constant.GooglePlayPurchaseHelpers.get(i).getmHelper();
                    XinydUtils.logE("get helper success, helper == null" + (iabHelper == null));
                }
            }

            if (iabHelper == null) {
                return;
            } else {
                // The matched IabHelper finishes the purchase. When none matched, the return above
                // skips the rest.
                if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    Log.d("", "onActivityResult handled by IABUtil.");
                }
            }

        }
        if (Constant.uiLifecycleHelper != null) {
            Constant.uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        }
        try {
            // 74833 is the request code passed to startResolutionForResult in
            // initGooglePlayGamesClient. After any resolution result the client reconnects if it
            // is idle, whatever the result code.
            if (requestCode == 74833) {
                if (Constant.googleApiClient != null
                        && Constant.googleApiClient.isConnected() == false
                        && Constant.googleApiClient.isConnecting() == false) {
                    Constant.googleApiClient.connect();
                }
            }
        } catch (Exception e) {
        }
        if (Constant.mode.equals(Mode.MODE_CN_CHANNEL) && Constant.CURRENT_CNCHANNEL != null) {
            Constant.CURRENT_CNCHANNEL.onActivityResult(requestCode, resultCode, data);
        }

        //拍照或选图后打开裁剪窗口
        final ContentResolver resolver = Constant.activity.getContentResolver();
        // 518 is takePhoto's code. The camera wrote hand.jpg into the app's external pictures
        // directory, so the same path is read back here. The image is rotated by the degree
        // readPictureDegree reports, then opened in the crop window.
        if (requestCode == 518 && resultCode == Activity.RESULT_OK) {
            File pictureFile = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/" + "hand.jpg");
            if (pictureFile.exists()) {
                XinydUtils.logE("take photo into onActivityResult");
                Uri originalUri = Uri.fromFile(pictureFile);
                try {
                    byte[] mContent = XinydUtils.readStream(resolver.openInputStream(originalUri));

                    Bitmap orignalImage = XinydUtils.getBitmapFromByte(mContent, null);
                    Bitmap afterRotatedBitmap = XinydUtils.rotaingImageView(
                            XinydUtils.readPictureDegree(pictureFile.getPath()), orignalImage);
                    new PhotoClipWindow(Constant.activity, afterRotatedBitmap);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        // 517 is pickupGallery's code. The picked image comes from the intent's URI and is cropped
        // without rotation. A null intent is skipped.
        if (requestCode == 517 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                XinydUtils.logE("choose photo into onActivityResult");
                Uri originalUri = data.getData();
                try {
                    byte[] mContent = XinydUtils.readStream(resolver.openInputStream(originalUri));

                    Bitmap orignalImage = XinydUtils.getBitmapFromByte(mContent, null);
                    new PhotoClipWindow(Constant.activity, orignalImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Passes every result to the Facebook callback manager when one exists, including results
        // already handled above.
        if (Constant.callbackManager != null) {
            Constant.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // 520 is openHelperActivity's code. RESULT_CANCELED counts as an error, and every other
        // result code counts as finished.
        if (requestCode == 520) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (Constant.onCloseHelperActivityListener != null) {
                    Constant.onCloseHelperActivityListener.onError();
                }
            } else {
                if (Constant.onCloseHelperActivityListener != null) {
                    Constant.onCloseHelperActivityListener.onFinished();
                }
            }
        }
    }

    /**
     * Debug helper: it shows the current user or logs that none is set.
     */
    public static void showCurrentUserEntity() {
        if (Constant.CURRENT_USER == null) {
            XinydDebug.log(TAG, "current user is null", 1);
        } else {
            Constant.CURRENT_USER.show();
        }
    }

    /**
     * Deprecated lifecycle wrappers that ignore the activity argument and print init failures
     * instead of throwing. onCreate passes a null bundle, so the CN channel gets no saved state.
     */
    @Deprecated
    public static void onCreate(Activity mactivity) {
        try {
            Xinyd.xinydOnCreate(null);
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onRestart(Activity mactivity) {
        try {
            Xinyd.xinydOnRestart();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onStart(Activity mactivity) {
        try {
            Xinyd.xinydOnStart();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onResume(Activity mactivity) {
        try {
            Xinyd.xinydOnResume();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onPause(Activity mactivity) {
        try {
            Xinyd.xinydOnPause();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onStop(Activity mactivity) {
        try {
            Xinyd.xinydOnStop();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onDestroy(Activity mactivity) {
        try {
            Xinyd.xinydOnDestroy();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns false, so the host handles back itself.
     */
    @Deprecated
    public static boolean onBackPressed(Activity mactivity) {
        try {
            Xinyd.xinydOnBackPressed();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deprecated snake_case names that forward to selectServer.
     */
    @Deprecated
    public static void select_server(int serverID) throws XinydCallMethodBeforeInitException {
        selectServer(serverID);
    }

    @Deprecated
    public static void select_server(int server_id, String player_id) throws XinydCallMethodBeforeInitException {
        selectServer(server_id, player_id);
    }

    /**
     * Passes null as the player id and calls XinydUtils.selectServer without an init check. The
     * two-argument form does check init.
     */
    public static void selectServer(int serverID) throws XinydCallMethodBeforeInitException {
        XinydUtils.selectServer(serverID, null);
    }

    public static void selectServer(int server_id, String player_id) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydUtils.selectServer(server_id, player_id);
    }

    /**
     * Deprecated name for createPlayer.
     */
    @Deprecated
    public static void create_player(int server_id, String player_id, String player_name) {
        createPlayer(server_id, player_id, player_name);
    }

    /**
     * Forwarded without an init check.
     */
    public static void createPlayer(int server_id, String player_id, String player_name) {
        XinydUtils.create_player(server_id, player_id, player_name);
    }

    /**
     * Adapter from the old listener to the new login, with landscape true. onException and onFail
     * are empty, so the old listener hears only completions. A null listener means no login at
     * all.
     */
    @Deprecated
    public static void login(final Context context, final LoginListener mListener) {
        if (mListener != null) {
            try {
                login(new XydLoginListener() {
                    @Override
                    public void onComplete(XinydResponse errCode, XinydUser user) {
                        // The response is reduced to its short error code and message for the old
                        // signature.
                        mListener.onComplete(errCode.getShortErrorCode(), errCode.getMsg(), user);
                    }

                    @Override
                    public void onException(XinydLoginException ex) {

                    }

                    @Override
                    public void onFail(int errCode, String errMessage) {

                    }
                }, true);
            } catch (Exception e) {
                XinydDebug.log(TAG, "old login failed(exception)", -2);
            }
        }
    }

    /**
     * Fixed version number returned to callers.
     */
    public static int getSDKVersion() {
        return 8;
    }

    /**
     * An unknown language leaves Constant.language unchanged and gives no error. A change also
     * sets Constant.help_system_list to null.
     */
    public static void setLanguage(String m_language) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (Constant.words.get(m_language) != null) {
            Constant.language = m_language;
            Constant.help_system_list = null;
        }
    }

    /**
     * Only CN channel and normal mode can be set here. Other values, including hover_button and
     * anonymous_only, leave Constant.mode unchanged. CN channel mode makes the channel when init
     * made none.
     */
    public static void setMode(String m_mode) throws XinydCallMethodBeforeInitException {
        // Other mode strings fall through without changing Constant.mode.
        XinydUtils.checkInit();
        switch (m_mode) {
            case Mode.MODE_CN_CHANNEL:
                //进入CN渠道模式
                Constant.mode = Mode.MODE_CN_CHANNEL;
                // An existing channel SDK is kept, so switching back and forth does not create a
                // new one.
                if (Constant.CURRENT_CNCHANNEL == null) {
                    Constant.CURRENT_CNCHANNEL = new CNChannelSdk();
                }
                break;
            case Mode.MODE_NORMAL:
                Constant.mode = Mode.MODE_NORMAL;
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the activity that every Constant.activity use refers to, including runOnUiThread
     * targets, dialogs and startActivityForResult calls.
     */
    public static void setActivity(Activity activity) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Constant.activity = activity;
    }


    /**
     * Forwarded unchanged to XinydTracking.playerLevelTenTracking.
     */
    public static void playLevelTenTracking(String uid, String server_id, String player_id, String player_name, String extras) {
        XinydTracking.playerLevelTenTracking(uid, server_id, player_id, player_name, extras);
    }

    /**
     * Sets the flag in Constant and picks the XinydDebug level: true selects level 0 and false
     * selects level 1.
     */
    public static void setDebugMode(boolean isDebug) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        Constant.isDebugMode = isDebug;
        if (isDebug) {
            XinydDebug.setDebugMode(0);
        } else {
            XinydDebug.setDebugMode(1);
        }
    }

    /**
     * Returns silently for a null or empty URL. The window is built on the UI thread, and
     * construction errors are only printed.
     */
    public static void showFacebookPlatform(final String facebookEventUrl, final String pageId) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (facebookEventUrl == null || "".equals(facebookEventUrl)) {
            return;
        }
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new FacebookWindow(Constant.activity, facebookEventUrl, pageId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same as showFacebookPlatform but opens MafiaLikesWindow and logs the empty-URL case.
     */
    public static void showMafiaLikesWindow(final String facebookEventUrl, final String pageId) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (facebookEventUrl == null || "".equals(facebookEventUrl)) {
            XinydUtils.logE("showMafiaLikesWindow failed : pageUrl is empty");
            return;
        }

        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new MafiaLikesWindow(Constant.activity, facebookEventUrl, pageId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取fb主页的like数量
     */
    public static void getFacebookLikeAmount(final String fbPageID, FacebookInterface.OnPublicCompleteListener listener) throws XinydCallMethodBeforeInitException {
        // Asks FacebookFunction for the like count of the page id. The listener is passed through.
        XinydUtils.checkInit();
        FacebookFunction.getInstance(Constant.activity).getFacebookLikedAmount(fbPageID, listener);
    }


    //将该方法定义为使用服务器方式取得当前fb like的个数
    public static void getFacebookLikeAmount(final GetFacebookLikeAmountCompleteListener listener) throws XinydCallMethodBeforeInitException {
        // Server-based count. It posts game_id and device_id and reads "result" as an integer.
        // Example: a response with "result":"120" gives onComplete(120). An empty response gives
        // onFailed with an IOException, and a non-numeric result throws inside the try and also
        // reaches onFailed. Both callbacks run on the worker thread.
        XinydUtils.checkInit();
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> post_params = new HashMap<>();
                post_params.put("game_id", String.valueOf(Constant.gameID));
                post_params.put("device_id", Constant.deviceID);
                try {
                    String result = XinydUtils.urlPost(Constant.platformURL + "home_api/get_fb_fanpage_like_status", post_params);
                    if (TextUtils.isEmpty(result)) {
                        XinydUtils.logE("getFacebookLikeAmount network error");
                        listener.onFailed(new IOException("network error"));
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        listener.onComplete(Integer.valueOf(jsonObject.optString("result")));
                    }
                } catch (Exception e) {
                    XinydUtils.logE("getFacebookLikeAmount Exception");
                    listener.onFailed(e);
                }
            }
        }.start();
    }

    /**
     * Forwards both callbacks of the server-based getFacebookLikeAmount. A failed init check also
     * ends in onFailed.
     */
    @Deprecated
    public static void getFacebookLikeAmountByFQLQuery(String fbPageURL, final GetFacebookLikeAmountByFQLQueryCompleteListener listener) {
        try {
            getFacebookLikeAmount(new GetFacebookLikeAmountCompleteListener() {
                @Override
                public void onComplete(int amount) {
                    listener.onComplete(amount);
                }

                @Override
                public void onFailed(Exception e) {
                    listener.onFailed(e);
                }
            });
        } catch (Exception e) {
            listener.onFailed(e);
        }
    }

    /**
     * Builds and stores a new Google API client for Play Games but does not connect it. Connection
     * starts later from xinydOnStart, tpBind's follow-up, the achievement methods or the 74833
     * result. The listener hears onComplete or onFailed from the connection callbacks, or onFailed
     * at once if Play services are missing or the build throws.
     */
    public static void initGooglePlayGamesClient(final InitGooglePlayGamesClientListener listener) {
        if (XinydUtils.checkGoogleService(Constant.activity, false) == false) {
            if (listener != null) {
                listener.onFailed("googlePlayService is not available");
            }
            return;
        } else {
            XinydUtils.logE("googlePlayService is  available");
        }
        try {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(Constant.activity).addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnectionSuspended(int cause) {
                            XinydUtils.logE("gac connection suspended");
                            if (listener != null) {
                                listener.onFailed("connection suspended");
                            }
                        }

                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // Reaching onConnected means no sign-in resolution is pending, so
                            // xinydOnStart may connect again in future.
                            XinydUtils.logE("gac connected");
                            duringLoginFlag = false;
                            try {
                                // The popup view is set again on each connect because the client
                                // may have been rebuilt or the activity replaced since the builder
                                // ran.
                                Games.setViewForPopups(Constant.googleApiClient, Constant.activity.findViewById(android.R.id.content));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            XinydUtils.logE("gac connection failed.Error code:" + result.getErrorCode());
                            // Shared across all attempts. Only every third failure reaches the
                            // listener, and it resets the count.
                            ++gacConnectFailedTimes;
                            if (gacConnectFailedTimes > 2) {
                                gacConnectFailedTimes = 0;
                                if (listener != null) {
                                    listener.onFailed("connection failed:" + (result == null ? "" : result.getErrorCode()));
                                }
                                return;
                            }
                            // SIGN_IN_REQUIRED sets duringLoginFlag, which stops xinydOnStart from
                            // calling connect.
                            if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                                duringLoginFlag = true;
                            } else {
                                duringLoginFlag = false;
                            }
                            // Any code other than 6 tries the result's resolution with request
                            // code 74833, which xinydOnActivityResult handles. Code 6 is reported
                            // to the listener as no client.
                            if (result.getErrorCode() != 6) {
                                try {
                                    result.startResolutionForResult(Constant.activity, 74833);
                                } catch (IntentSender.SendIntentException e) {
                                    if (listener != null) {
                                        listener.onFailed("Exception in init google play games client.class:"
                                                + e.getClass().toString() + ",message:" + e.getMessage());
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed("there is no google play games client");
                                }
                            }
                        }

                    }).setViewForPopups(Constant.activity.findViewById(android.R.id.content));
            XinydUtils.logE("useDefaultAccount before");
            // Asks the client to use the device's default account.
            builder.useDefaultAccount();
            XinydUtils.logE("useDefaultAccount after");
            // Replaces any earlier client. Code that held the old client through Constant now gets
            // this one.
            Constant.googleApiClient = builder.build();
            XinydUtils.logE("Constant.googleApiClient after");
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed("Exception in init google play games client.class:"
                        + e.getClass().toString() + ",message:" + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            XinydUtils.logE("init google play services finished");
        }
    }

    /**
     * Step -1 means an unlock rather than an increment.
     */
    public static void unlockGooglePlayGamesAchievement(final String achievementId, UnlockGooglePlayGamesAchievementListener listener) {
        unlockGooglePlayGamesAchievement(achievementId, -1, listener);
    }

    /**
     * Reports onFailed for an empty id, missing Play services or no client. If the client is not
     * connected, it reports onClientConnecting, starts a connect if none is running and sends
     * nothing. Once connected, step -1 unlocks and any other step increments by that amount. For
     * example, step 3 adds 3. onFinished follows the request without waiting for a server reply.
     */
    public static void unlockGooglePlayGamesAchievement(final String achievementId, final int step, UnlockGooglePlayGamesAchievementListener listener) {
        if (TextUtils.isEmpty(achievementId)
                || XinydUtils.checkGoogleService(Constant.activity, false) == false
                || Constant.googleApiClient == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        if (!Constant.googleApiClient.isConnected()) {
            if (listener != null) {
                listener.onClientConnecting();
            }
            if (Constant.googleApiClient.isConnecting() == false) {
                Constant.googleApiClient.connect();
            }
        } else {
            try {
                Games.setViewForPopups(Constant.googleApiClient, Constant.activity.findViewById(android.R.id.content));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (step == -1) {
                Games.Achievements.unlock(
                        Constant.googleApiClient, achievementId);
            } else {
                Games.Achievements.increment(Constant.googleApiClient, achievementId, step);
            }
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * The achievements intent needs a connected client. While the client is not connected, a
     * connection starts and nothing is shown; the caller asks again once connected.
     */
    public static void showDefaultGooglePlayGamesAchievementActivity() {
        if (XinydUtils.checkGoogleService(Constant.activity, false) == false
                || Constant.googleApiClient == null) {
            return;
        }
        // connect is asynchronous, so the check below usually still finds the client unconnected
        // on the first call.
        if (Constant.googleApiClient.isConnected() == false
                && Constant.googleApiClient.isConnecting() == false) {
            Constant.googleApiClient.connect();
        }
        if (Constant.googleApiClient.isConnected() == false) {
            return;
        }
        try {
            Games.setViewForPopups(Constant.googleApiClient, Constant.activity.findViewById(android.R.id.content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the achievements screen with request code 74832.
        Constant.activity.startActivityForResult(Games.Achievements
                .getAchievementsIntent(Constant.googleApiClient), 74832);
    }

    /**
     * Uses "" as the user id when no user is logged in.
     */
    public static void getLastLoginUserPlayedServer(GetPlayerServerListener listener) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydUtils.getUserPlayedServer(Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId(), listener);
    }

    /**
     * Init is checked here. fbLoginToUpdateToken and googleLogin below forward without that check.
     */
    public static void fbLogin(XydLoginListener listener) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydUtils.fbLogin(listener);
    }

    public static void fbLoginToUpdateToken(OnUpdateFBTokenListener listener) {
        XinydUtils.fbLoginToUpdateToken(listener);
    }

    public static void googleLogin(XydLoginListener listener) {
        XinydUtils.googleLogin(listener);
    }

    /**
     * Forwarded after the init check.
     */
    public static void getCurrentUserBindedTpTypes(GetBindedTpTypesListener listener) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydUtils.getCurrentUserBindedTpTypes(listener);

    }

    /**
     * Does nothing when no backup URL is configured. A thread posts the message up to three times
     * and stops at the first reply with error_code 0. A missing code counts as -1, and a missing
     * code or an exception leads to another try with no delay.
     */
    public static void reportMessageToBackupPlatform(final String message) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (TextUtils.isEmpty(Constant.backupPlatformURL)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> reportParams = new HashMap<>();
                reportParams.put("type", "game_connect");
                reportParams.put("device_id", Constant.deviceID);
                reportParams.put("game_id", String.valueOf(Constant.gameID));
                reportParams.put("message", message);
                for (int i = 0; i < 3; ++i) {
                    try {
                        String res = XinydUtils.makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", reportParams);
                        JSONObject jsonObject = new JSONObject(res);
                        int errCode = jsonObject.optInt("error_code", -1);
                        if (errCode == 0) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Passed to XinydUtils.uploadGameLogFile with no init check here.
     */
    public static void uploadGameLogFile(String player_id, String log_file_path, OnUploadGameLogFileListener listener) {
        XinydUtils.uploadGameLogFile(player_id, log_file_path, listener);
    }

    /**
     * A null listener is logged and the call is dropped, since the results come back only through
     * it.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(String[] addresses, final OnReportPingResultListener listener) {
        if (listener == null) {
            XinydUtils.logE("OnReportPingResultListener is null");
            return;
        }
        XinydUtils.reportMessageToBackupPlatformWithPingAddress(addresses, listener);
    }

    /**
     * Uses port "80" when none is given.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String address) throws XinydCallMethodBeforeInitException {
        reportMessageToBackupPlatformWithPingAddress(message, address, "80");
    }

    /**
     * Pings the address on the worker thread before reporting. A non-null result adds target_ip,
     * loss_rate and delay. A null result adds the address and "net_work_error". The post then
     * follows the same three-try loop as reportMessageToBackupPlatform.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String address, final String port) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (TextUtils.isEmpty(Constant.backupPlatformURL)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> reportParams = new HashMap<>();
                reportParams.put("type", "game_connect");
                reportParams.put("device_id", Constant.deviceID);
                reportParams.put("game_id", String.valueOf(Constant.gameID));
                reportParams.put("message", message);
                //如果这里能返回结果的话，就说明网络没有事
                PingResult result = Ping.ping(address, port, 10);
                if (result != null) {
                    //网络没有问题
                    reportParams.put("target_ip", String.valueOf(result.getTargetIp()));
                    reportParams.put("loss_rate", String.valueOf(result.getLossRate()));
                    reportParams.put("delay", String.valueOf(result.getAverageDelay()));
                } else {
                    //网络不通
                    reportParams.put("address", address);
                    reportParams.put("error", "net_work_error");
                }
                for (int i = 0; i < 3; ++i) {
                    try {
                        String res = XinydUtils.makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", reportParams);
                        JSONObject jsonObject = new JSONObject(res);
                        int errCode = jsonObject.optInt("error_code", -1);
                        if (errCode == 0) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Uses server id "-1" when none is given.
     */
    public static void getTpUserGameInfo(String tpType, GetTpUserGameInfoListener listener) {
        getTpUserGameInfo(tpType, "-1", listener);
    }

    public static void getTpUserGameInfo(String tpType, String serverId, GetTpUserGameInfoListener listener) {
        XinydUtils.getTpUserGameInfo(tpType, serverId, listener);
    }

    /**
     * Forwarded to ExtraParamsProvider.shouldPushNotification.
     */
    public static void shouldPushNotification(boolean shouldPush) throws XinydCallMethodBeforeInitException {
        ExtraParamsProvider.shouldPushNotification(shouldPush);
    }

    /**
     * Forwarded to XinydUtils.clearAllNotify.
     */
    public static void clearAllNotify() throws XinydCallMethodBeforeInitException {
        XinydUtils.clearAllNotify();
    }

    //从相册选取照片
    public static void pickupGallery(int code, OnHeadPortraitListener listener) {
        // The game code and listener are stored globally before the picker opens, because the
        // result arrives later in xinydOnActivityResult under code 517.
        Constant.gameCodeOfhead = code;
        Constant.onHeadPortraitListener = listener;
        Intent getImage = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        Constant.activity.startActivityForResult(getImage, 517);
    }

    /**
     * Uses game code 0.
     */
    public static void pickupGallery(OnHeadPortraitListener listener) {
        pickupGallery(0, listener);
    }

    //启动系统相机
    public static void takePhoto(int code, OnHeadPortraitListener listener) {
        // Same stored state as pickupGallery. The camera writes hand.jpg into the app's external
        // pictures directory, the path the 518 handler reads back. If external storage is not
        // mounted, onNoSDCard is called and no camera starts.
        Constant.gameCodeOfhead = code;
        Constant.onHeadPortraitListener = listener;
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            getImageByCamera
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(Constant.activity.getExternalFilesDir(
                                    Environment.DIRECTORY_PICTURES), "hand.jpg")));
            Constant.activity.startActivityForResult(getImageByCamera, 518);
        } else {
            XinydUtils.logE("no sd card to take photo");
            listener.onNoSDCard();
        }
    }

    /**
     * Uses game code 0.
     */
    public static void takePhoto(OnHeadPortraitListener listener) {
        takePhoto(0, listener);
    }

    /**
     * The logger is created on the UI thread the first time an event is logged, and each event is
     * then logged on a new thread. Later calls find the logger set and skip the UI hop.
     */
    public static void fbTracking(final String eventName, final double valueToSum, final Bundle parameters) {
        if (Constant.fbAppEventsLogger == null) {
            try {
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.fbAppEventsLogger.
                                        logEvent(eventName,
                                                valueToSum,
                                                parameters);
                            }
                        }).start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Constant.fbAppEventsLogger.
                            logEvent(eventName,
                                    valueToSum,
                                    parameters);
                }
            }).start();
        }
    }

    /**
     * An empty target title.
     */
    public static void openHelperActivity(OnCloseHelperActivityListener listener) {
        openHelperActivity("", listener);
    }

    /**
     * Stores the title and listener and clears targetDocumentObject before launching, so the
     * helper activity starts without an earlier selection. The result comes back under code 520.
     */
    public static void openHelperActivity(String targetTitle, OnCloseHelperActivityListener listener) {
        Constant.helperTargetTiele = targetTitle;
        Constant.targetDocumentObject = null;
        Constant.onCloseHelperActivityListener = listener;
        Constant.activity.startActivityForResult(new Intent(Constant.activity, GameHelperDocumentActivity.class), 520);
    }

    /**
     * A failed init check sets isUpdateFbTokenFailed and its message. fbInviteFriends reads that
     * state and reports -4005.
     */
    public static void initFacebookInvite() {
        try {
            XinydUtils.checkInit();
            FacebookUtils.initInvitablefriends();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
            Constant.isUpdateFbTokenFailed = true;
            Constant.updateFbTokenMessage = e.getMessage();
        }
    }

    /**
     * Waits with no limit until the Facebook SDK reports initialised. The uninvited-only choice is
     * stored globally before the fetch, so concurrent calls share it.
     */
    public static void getInvitabeFriendsList(final boolean isGetUninvitedFriends, final OnGetInvitablefriendsListener listener) {
        new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (Constant.isFacebookSdkInited == false);
                Constant.isGetUninvitedFriends = isGetUninvitedFriends;
                FacebookUtils.getInvitablefriends(listener);
            }
        }.start();
    }

    /**
     * Without a token it asks the server for one and polls until a token arrives or the update is
     * marked failed, then calls itself again. With a token it sets and refreshes the current token
     * on the UI thread and shows a game request dialog. The dialog's callback is registered with
     * FacebookUtils.getCallbackManager(), which xinydOnActivityResult feeds through
     * Constant.callbackManager.
     */
    public static void fbInviteFriends(final String message, final String to, final OnFbInviteFriendsListener listener) {
        if (Constant.fbAccessToken == null) {
            FacebookUtils.getFbTokenFromServer();
            new Thread() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.fbAccessToken == null
                            && Constant.isUpdateFbTokenFailed == false);
                    // On failure the stored message goes to onFailed(-4005), and no dialog opens.
                    if (Constant.isUpdateFbTokenFailed) {
                        if (listener != null) {
                            listener.onFailed(-4005, Constant.updateFbTokenMessage);
                        }
                        return;
                    } else {
                        fbInviteFriends(message, to, listener);
                    }
                }

            }.start();
        } else {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewAccessToken.setCurrentAccessToken(Constant.fbAccessToken);
                    NewAccessToken.refreshCurrentAccessTokenAsync();
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setMessage(message).setTo(to).build();
                    GameRequestDialog requestDialog = new GameRequestDialog(
                            Constant.activity);
                    requestDialog.registerCallback(
                            FacebookUtils.getCallbackManager(),
                            new FacebookCallback<GameRequestDialog.Result>() {
                                @Override
                                public void onSuccess(GameRequestDialog.Result result) {
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    if (listener != null) {
                                        listener.onFailed(-233,
                                                "unknow error");
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (listener != null) {
                                        listener.onFailed(-5001,
                                                "user cancel");

                                    }
                                }
                            });
                    requestDialog.show(content);
                }
            });
        }
    }

    /**
     * Empty; calling it has no effect.
     */
    public static void andfixTestMethod() {

    }

    /**
     * andfixMethod calls onUnPatched. No onResult call appears in this class.
     */
    public static interface AndfixMethodResultListener {
        //成功
        public void onResult(Bundle result);

        public void onUnPatched();
    }

    /**
     * Does nothing except call onUnPatched when a listener is given.
     */
    public static void andfixMethod(Bundle params, AndfixMethodResultListener listener) {
        if (listener != null) {
            listener.onUnPatched();
        }
    }

    /**
     * 读取SD卡中文件。建议开发者使用"文件名"+".bin"的格式进行文件命名
     *
     * @param fileName 文件名
     * @return 返回指定文件名的文件的内容。
     */
    public static String readSdcardFile(String fileName) {
        // Returns "" when storage is not mounted or, on Android M and later, when
        // WRITE_EXTERNAL_STORAGE is not granted, which also applies to reading. A missing leading
        // slash is added. Example: "save.bin" becomes the external storage path plus "/save.bin".
        String ret = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isGranted = XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isGranted == false) {
                    return ret;
                }
            }
            String sdDir = Environment.getExternalStorageDirectory().getPath();
            if (!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String readPath = sdDir + fileName;
            XinydUtils.logE("readFile:" + readPath);
            ret = XinydUtils.readBinFile(readPath);
        }
        return ret;
    }

    /**
     * 把字符串写入SD卡，建议开发者使用"文件名"+".bin"的格式进行文件命名，可通过第二个参数传递
     *
     * @param content  写入SD卡的内容
     * @param fileName 文件名
     * @return 是否保存成功
     */
    public static boolean writeSdcardFile(String content, String fileName) {
        // Returns false when storage is not mounted or the permission is missing. Parent
        // directories are created before the write, so nested names such as "game/save.bin" work.
        boolean ret = false;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isGranted = XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isGranted == false) {
                    return ret;
                }
            }
            String sdDir = Environment.getExternalStorageDirectory().getPath();
            if (!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String writePath = sdDir + fileName;
            XinydUtils.logE("writeFile:" + writePath);
            File file = new File(writePath);
            File fileDir = file.getParentFile();
            fileDir.mkdirs();
            ret = XinydUtils.printBinFile(writePath, content);
        }
        return ret;
    }

    /**
     * 删除SD卡中文件
     *
     * @param fileName 要删除的文件名
     * @return 是否删除成功
     */
    public static boolean deleteSdcardFile(String fileName) {
        // Uses the same storage and permission checks as the read and write methods. The result is
        // File.delete's result, so a missing file gives false.
        boolean ret = false;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isGranted = XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isGranted == false) {
                    return ret;
                }
            }
            String sdDir = Environment.getExternalStorageDirectory().getPath();
            if (!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String deletePath = sdDir + fileName;
            XinydUtils.logE("deleteFile:" + deletePath);
            File file = new File(deletePath);
            ret = file.delete();
        }
        return ret;
    }

    /**
     * Calls the listener synchronously on the calling thread. os_type is "amazon" when
     * Constant.isInstalledByAmazon is set and "android" otherwise. A JSON error is only printed,
     * and no callback follows.
     */
    public static void getDeviceAndOSInfos(final OnGetDeviceAndOSInfosListener listener) {
        try {
            JSONObject infos = new JSONObject();
            infos.put("device_id", Constant.deviceID);
            infos.put("device_type", Build.MODEL);
            infos.put("os_type", Constant.isInstalledByAmazon ? "amazon" : "android");
            infos.put("os_version", Build.VERSION.RELEASE);
            listener.onComplete(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the notice id after the init check. The Intent-based click report in xinydOnCreate
     * and xinydOnNewIntent is a separate path.
     */
    public static void reportNotificationReceive(String noticeID) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydUtils.reportNotificationReceive(noticeID);
    }

    public static void reportNotificationClick(String noticeID) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        XinydUtils.reportNotificationClick(noticeID);
    }

    /**
     * The listener is stored in Constant before the fetch starts, so the stored copy and the one
     * passed to FacebookUtils are the same.
     */
    public static void setFacebookDeferredAppLinkDataFetchedListener(final FacebookDeferredAppLinkDataFetchedListener mListener) {
        Constant.facebookDeferredAppLinkDataFetchedListener = mListener;
        FacebookUtils.fetchDeferredAppLinkData(mListener);
    }
}
