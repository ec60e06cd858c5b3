// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): a result callback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
