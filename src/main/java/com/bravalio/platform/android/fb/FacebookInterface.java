/*
 * Declares the callbacks the Facebook features report through: login, bind, friends not yet
 * playing, invites, bind state, publishing and a published amount. Three of them add nothing to
 * the Xinyd listener they extend and are answered the same way.
 */
package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;

import org.json.JSONArray;

/**
 * The listeners of the Facebook features.
 */
public interface FacebookInterface {
	public interface FbLoginListener {
		void onComplete(XinydResponse response);
	}

	/** Told as tpBind tells its listener. */
	public interface OnBindCompleteListener extends Xinyd.TpBindListener {
	}

	public interface OnUnbindFriendListener {
		/** The friends (id, name, picture) who are not yet users of the game. */
		void onComplete(JSONArray friends);

		void onFailed(int errorCode, String errorMessage);
	}

	/** Sent as fbInviteFriends sends: cancel is -5001, an error -233. */
	public interface InviteCompleteListener extends Xinyd.OnFbInviteFriendsListener {
	}

	public interface FbIsBindListener {
		void onComplete(boolean isBind);

		void onFailed(int errorCode, String errorMessage);
	}

	/** Shared as fbShareWithHashTag shares. */
	public interface OnFbPublishListener extends Xinyd.OnFbShareWithHashTagListener {
	}

	/**
	 * Reports an amount on success and the thrown Exception on failure, where FbIsBindListener and
	 * OnUnbindFriendListener fail with a code and message.
	 */
	public interface OnPublicCompleteListener {
		void onComplete(int amount);

		void onFailed(Exception e);
	}
}
