/*
 * Links the game to Facebook: it sets up the SDK and a login callback, gets a Facebook access
 * token from the game server or else through a Facebook login, loads the player's friends with the
 * Graph API, reads the deferred install link and opens a link share dialog. The token and its
 * failure state are shared through static fields on Constant. getFbTokenFromServer and
 * updateFbToken write those fields on worker threads, and getInvitablefriends polls them until one
 * is set. Login prompts raised anywhere here finish in the callback registered by
 * initInvitablefriends, which passes the new token to updateFbToken. That callback exists only
 * after initInvitablefriends has run with an activity set.
 */
package com.bravalio.platform.android.fb;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.NewAccessToken;
import com.facebook.applinks.AppLinkData;
import com.facebook.graph.GraphRequest;
import com.facebook.graph.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
    public static String TAG = "FacebookUtils";

    /**
     * Must run before any login can finish, because only this callback carries a fresh login token
     * on to updateFbToken. With no activity it returns at once and leaves isFacebookSdkInited
     * false.
     */
    public static void initInvitablefriends(){

        if (Constant.activity == null){
            return;
        }

        FacebookSdk.sdkInitialize(Constant.activity);
        // Replaces any manager that getCallbackManager made earlier, so dialogs created later use
        // this one.
        Constant.callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(Constant.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // If a token is already held, the new login result is ignored and is not reported
                // to the server. Otherwise the token is held once the server has taken it.
                if (Constant.fbAccessToken == null) {
                    updateFbToken(loginResult.getAccessToken());
                }
            }

            @Override
            public void onError(FacebookException error) {
                // Setting the flag ends the poll in getInvitablefriends, which then reports -4005
                // with this message. A null or empty SDK message is stored as "".
                Constant.isUpdateFbTokenFailed = true;
                Constant.updateFbTokenMessage = TextUtils.isEmpty(error.getMessage()) ? "" : error.getMessage();
            }

            @Override
            public void onCancel() {
                // A cancelled login fails the same way as an error, so a waiting friends request
                // gets -4005 with "user cancel".
                Constant.isUpdateFbTokenFailed = true;
                Constant.updateFbTokenMessage = "user cancel";
            }
        });

        Constant.isFacebookSdkInited = true;
    }


    /**
     * Constant.callbackManager, made here when initInvitablefriends has not made it: dialogs take
     * only a manager that CallbackManager.Factory made.
     */
    public static CallbackManager getCallbackManager() {
        if (Constant.callbackManager == null) {
            Constant.callbackManager = CallbackManager.Factory.create();
        }
        return Constant.callbackManager;
    }

    /**
     * Waits on a worker thread until start-up has given the Facebook app id, then fetches the
     * deferred app link that the game was installed from and hands it to the listener.
     */
    public static void fetchDeferredAppLinkData(final Xinyd.FacebookDeferredAppLinkDataFetchedListener listener) {
        new Thread() {
            public void run() {
                // Checks every 500 ms with no time limit. An interrupt is only printed and the
                // loop goes on, so the fetch starts only after Constant.isStartUpFinished is true.
                while (!Constant.isStartUpFinished) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppLinkData.fetchDeferredAppLinkData(Constant.activity, Constant.fbAppID, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // When there is no deferred link the handler gets null, and the listener
                        // is never called.
                        if (appLinkData != null && listener != null) {
                            listener.onDeferredAppLinkDataFetched(appLinkData.getTargetUri().toString());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks the game server for a Facebook token it already holds for the current user. If that
     * fails in any way, it falls back to an interactive login, whose result arrives through the
     * initInvitablefriends callback.
     */
    public static void getFbTokenFromServer() {

        // The flags are cleared on the caller's thread before the worker starts. A poller started
        // right after this call therefore cannot see a failure left over from an earlier attempt.
        Constant.isUpdateFbTokenFailed = false;
        Constant.updateFbTokenMessage = "";

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    XinydDebug.log(TAG, "getFbToken:ready to load fb token from server", 2);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("tp_app_id", Constant.fbAppID);
                    String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_fb_token"));
                    // the response carries the access token, so only its size is logged
                    XinydUtils.logE("fb info res length : " + (res == null ? 0 : res.length()));
                    JSONObject resJsonObject = new JSONObject(res);
                    int retcode = resJsonObject.getInt("error_code");
                    // A zero error_code with an empty token or user id is still treated as "no
                    // token", and the player is sent to login.
                    if (retcode == 0) {

                        String token = resJsonObject.getString("access_token");
                        String userId = resJsonObject.getString("tp_user_id");

                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)){
                            LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                    Arrays.asList("public_profile", "user_friends","email"));
                        }else{

                            // The token is built only from the server's values and the three
                            // permissions named here; nothing in this code checks it with Facebook
                            // first. Storing it ends the poll in getInvitablefriends.
                            Constant.fbAccessToken =new NewAccessToken(token, Constant.fbAppID,
                                    userId, Arrays.asList("public_profile", "user_friends","email"),
                                    null, null, null,null);
                        }

                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                Arrays.asList("public_profile", "user_friends","email"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                            Arrays.asList("public_profile", "user_friends","email"));
                }
            }
        }).start();
    }


    /**
     * Reports through listener either the friend list or a failure. With a token already held, it
     * goes straight to the Graph request; otherwise it first runs the server fetch and waits.
     */
    public static void getInvitablefriends(final Xinyd.OnGetInvitablefriendsListener listener) {

        if (Constant.fbAccessToken == null) {

            getFbTokenFromServer();
            (new Thread() {
                public void run() {

                    // poll until a token arrives or fetching it has failed
                    do {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }while (Constant.fbAccessToken == null && !Constant.isUpdateFbTokenFailed);

                    // The failure flag is checked first. A failure reported with code -4005
                    // carries the message stored by whichever step failed.
                    if (Constant.isUpdateFbTokenFailed){

                        if (listener != null){
                            listener.onFailed(-4005,Constant.updateFbTokenMessage);
                        }
                    }else {
                        getInvitablefriendsRequest(Constant.fbAccessToken,listener);
                    }
                }
            }).start();

        }else{
            getInvitablefriendsRequest(Constant.fbAccessToken,listener);
        }
    }
    /**
     * Runs on the UI thread, sets the SDK's current token and asks for an async refresh. The Graph
     * request itself uses the accessToken passed in. Constant.isGetUninvitedFriends picks the
     * /me/invitable_friends path or the SDK's my-friends request. Both reduce each friend to
     * {picture, id, name}.
     */
    public static void getInvitablefriendsRequest(final NewAccessToken accessToken, final Xinyd.OnGetInvitablefriendsListener listener){
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NewAccessToken.setCurrentAccessToken(accessToken);
                NewAccessToken.refreshCurrentAccessTokenAsync();

                if (Constant.isGetUninvitedFriends){
                   final GraphRequest request = GraphRequest.newGraphPathRequest(
                            accessToken,
                            "/me/invitable_friends",
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {

                                    try {
                                        XinydUtils.logE("response: " + response.toString());
                                        // Any status other than 200 sends the player to login, and
                                        // the listener is not called on that path.
                                        if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            JSONArray friends = response.getJSONObject().getJSONArray("data");
                                            JSONArray resultArray = new JSONArray();
                                            for (int i = 0; i < friends.length(); i++) {
                                                JSONObject friend = friends.getJSONObject(i);

                                                // A friend with no picture.data.url, id or name
                                                // throws JSONException. That sends the whole call to
                                                // onException, not just that entry.
                                                String pic_url = friend.getJSONObject("picture").getJSONObject("data").getString("url");
                                                String id = friend.getString("id");
                                                String name = friend.getString("name");

                                                JSONObject result = new JSONObject();
                                                result.put("picture",pic_url);
                                                result.put("id",id);
                                                result.put("name",name);
                                                resultArray.put(result);
                                            }

                                            // An empty list is reported as failure -4004, not as
                                            // an empty onComplete. The same holds in the
                                            // my-friends branch.
                                            if (resultArray.length() == 0) {

                                                if (listener != null) {
                                                    listener.onFailed(-4004,"no invitable friends");
                                                }
                                                return;
                                            }
                                            XinydUtils.logE("resultArray : " + resultArray.toString());
                                            XinydUtils.logE("resultArray len: " + resultArray.length());

                                            if (listener != null) {
                                                listener.onComplete(resultArray);
                                            }

                                        } else {
                                            LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                                    Arrays.asList("public_profile", "user_friends","email"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (listener != null){
                                            listener.onException(e);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (listener != null){
                                            listener.onException(e);
                                        }
                                    }
                                }
                            }
                    );

                    Bundle parameters = new Bundle();
                    // Only the first page of up to 50 entries is read; no further page is
                    // requested.
                    parameters.putString("limit", "50");
                    request.setParameters(parameters);
                    request.executeAsync();
                }else{
                   final GraphRequest request = GraphRequest.newMyFriendsRequest(
                            accessToken,
                            new GraphRequest.GraphJSONArrayCallback(){

                                @Override
                                public void onCompleted(JSONArray array, GraphResponse response) {

                                    try {
                                        XinydUtils.logE("response: " + response.toString());
                                        // This branch reads friends from the array that the SDK
                                        // callback passes in, and checks the status on the
                                        // response's connection.
                                        if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            JSONArray resultArray = new JSONArray();
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject friend = array.getJSONObject(i);

                                                String pic_url = friend.getJSONObject("picture").getJSONObject("data").getString("url");
                                                String id = friend.getString("id");
                                                String name = friend.getString("name");

                                                JSONObject result = new JSONObject();
                                                result.put("picture",pic_url);
                                                result.put("id",id);
                                                result.put("name",name);
                                                resultArray.put(result);
                                            }

                                            if (resultArray.length() == 0) {

                                                if (listener != null) {
                                                    listener.onFailed(-4004,"no invitable friends");
                                                }
                                                return;
                                            }
                                            XinydUtils.logE("resultArray : " + resultArray.toString());
                                            XinydUtils.logE("resultArray len: " + resultArray.length());

                                            if (listener != null) {
                                                listener.onComplete(resultArray);
                                            }

                                        } else {
                                            LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                                    Arrays.asList("public_profile", "user_friends","email"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (listener != null){
                                            listener.onException(e);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (listener != null){
                                            listener.onException(e);
                                        }
                                    }
                                }
                            }
                    );

                    Bundle parameters = new Bundle();
                    // Fields are named here so each entry carries the picture.data.url read above.
                    parameters.putString("fields", "id,name,picture");
                    parameters.putString("limit", "50");
                    request.setParameters(parameters);
                    request.executeAsync();
                }


            }
        });
    }
    /**
     * Called only from the login callback. It sends the new login token to the game server and
     * keeps it in Constant.fbAccessToken only after the server accepts it. Failures set the flag
     * and message read by the poll in getInvitablefriends.
     */
    private static void updateFbToken(final NewAccessToken accessToken){

        (new Thread(){
            public void run(){

                String tp_user_id = accessToken.getUserId();
                String access_token = accessToken.getToken();

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", Constant.CURRENT_USER.getUserId());
                params.put("tp_user_id", tp_user_id);
                params.put("tp_app_id", Constant.fbAppID);
                params.put("tp_code", "fb");
                params.put("access_token", access_token);

                String res = null;
                try {
                    res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("update_third_token"));
                    XinydUtils.logE("update third token res: " + res);
                    JSONObject json = new JSONObject(res);
                    // A missing error_code defaults to -1 and counts as failure, so only an
                    // explicit 0 keeps the token.
                    int error_code = json.optInt("error_code", -1);
                    if (error_code!=0){
                        String msg = json.optString("error_msg", "unknown error");
                        Constant.updateFbTokenMessage = msg;
                        Constant.isUpdateFbTokenFailed = true;
                        // On refusal the Facebook session is logged out, and
                        // Constant.fbAccessToken stays unset.
                        LoginManager.getInstance().logOut();
                    }else{

                        Constant.fbAccessToken = accessToken;
                    }
                } catch (IOException e) {
                    // I/O and JSON errors, including a null response that JSONObject cannot parse,
                    // set the failure flag with the exception's message, or "" if it has none.
                    Constant.isUpdateFbTokenFailed = true;
                    Constant.updateFbTokenMessage = TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    Constant.isUpdateFbTokenFailed = true;
                    Constant.updateFbTokenMessage = TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
                    e.printStackTrace();
                }
            }

        }).start();

    }
    /**
     * Opens a Facebook link share dialog and reports the result to listener. Success and error are
     * also recorded through recordShareData with player_id and type.
     */
    public static void fbShareWithHashTag(String title, String link, String des, String img_link,
                                          String tag, String quote
            ,final String player_id,final String type, final Xinyd.OnFbShareWithHashTagListener listener){

        // Without player_id or type, no dialog is shown and the listener is never called.
        if (player_id == null || type == null){
            return;
        }

        XinydUtils.logE("title: " + title + " ,link: " + link + " ,des: " + des + " ,img_link: " + img_link);
        XinydUtils.logE("tag: " + tag + " ,quote: " + quote);

        ShareDialog shareDialog = new ShareDialog(Constant.activity);
        // Results arrive through Constant.callbackManager.
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                XinydUtils.logE("fb share success , getPostId: " + result.getPostId());

                if (listener!=null) {
                    listener.onSuccess();
                }
                // The listener is called before the share is recorded as successful. On error it
                // is recorded as false, and a cancel is not recorded at all.
                XinydUtils.recordShareData(true,player_id,type);
            }

            @Override
            public void onError(FacebookException error) {
                XinydUtils.logE("onError: " + error.toString());
                if (listener!=null) {
                    listener.onFailed();
                }
                XinydUtils.recordShareData(false,player_id,type);

            }

            @Override
            public void onCancel() {

                if (listener!=null) {
                    listener.onCancel();
                }
            }
        });

        // When the dialog cannot show link content, the method ends without showing anything and
        // without calling the listener.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder linkContentBuilder=  new ShareLinkContent.Builder();

            linkContentBuilder
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(title)
                    .setContentDescription(des)
                    .setImageUrl(Uri.parse(img_link));

            // Hashtag and quote are added only when non-empty, so null and "" are both left off
            // the post.
            if (!TextUtils.isEmpty(tag)) {
                linkContentBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(tag).build());
            }

            if (!TextUtils.isEmpty(quote)) {
                linkContentBuilder.setQuote(quote);
            }
            ShareLinkContent linkContent = linkContentBuilder.build();

            shareDialog.show(linkContent);
        }
    }

}
