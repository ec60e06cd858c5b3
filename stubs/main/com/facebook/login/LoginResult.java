// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    /**
     * The SDK gives this through getAccessToken(), not a public field.
     */
    public final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
