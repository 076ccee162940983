/*
 * Stand-in for the Facebook SDK's com.facebook.SessionState (Facebook sign-in can't be had here):
 * the states a Session goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
