/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod (Facebook sign-in can't be had here):
 * the method of a Graph API request.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
