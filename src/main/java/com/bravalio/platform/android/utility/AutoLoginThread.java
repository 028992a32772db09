/*
 * Fetches the game package info, retrying on failure, then runs the post-auto-login step; repeated
 * failures end in a network-error toast when an activity is set.
 */
package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.Constant;

class AutoLoginThread extends Thread {
	@Override
	public void run() {
		XinydUtils.OnGetGamePackageInfoListener listener = new XinydUtils.OnGetGamePackageInfoListener() {
			int count = 0;
			@Override
			public void onFailed() {
				// The same listener instance is passed back on each retry, so the count carries
				// over: failures 1 to 3 retry, and the fourth shows the toast and stops retrying.
				count++;
				if (count > 3) {
					if (Constant.activity != null) {
						XinydToastUtil.showMessage(Constant.activity,
								XinydUtils.getWords("networkError"));
					}
				} else {
					XinydUtils.getGamePackageInfo(this);
				}
			}
			@Override
			public void onSuccess() {

			}
		};
		XinydUtils.getGamePackageInfo(listener);
		XinydUtils.afterAutoLogin();

	}
}
