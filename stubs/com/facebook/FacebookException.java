// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
