/*
 * Stand-in for the Facebook SDK's com.facebook.model.GraphObject (Facebook sign-in can't be had
 * here): the object a Graph API request answers with.
 */
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
