package com.facebook;
/* Stand-in for the Facebook SDK (not served in a form that fits this code): called members only. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
