/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError (Facebook sign-in can't be had
 * here): the error of a Graph API request that failed.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
