package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.XinydResponse;

/**
 * The listeners of the Facebook features.
 */
public interface FacebookInterface {
	public interface FbLoginListener {
		void onComplete(XinydResponse response);
	}

	public interface OnBindCompleteListener {
	}

	public interface OnUnbindFriendListener {
	}

	public interface InviteCompleteListener {
	}

	public interface FbIsBindListener {
	}

	public interface OnFbPublishListener {
	}

	public interface OnPublicCompleteListener {
	}
}
