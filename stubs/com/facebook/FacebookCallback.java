// Stand-in for com.facebook.FacebookCallback (Facebook sign-in), with only what the project calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
