/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Scope (Play services can't
 * be had here): an OAuth scope that GoogleApiClient.Builder.addScope takes (Plus.SCOPE_PLUS_LOGIN).
 */
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
