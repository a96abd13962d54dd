// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-core): the result of a login or share.
package com.facebook;

/** Result callback of a Facebook login or share. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
