// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): its error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
