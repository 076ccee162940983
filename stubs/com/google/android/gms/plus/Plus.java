/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus (Play services' Plus API
 * can't be had here): the API and scope the sign-in client asks for, and the account and people
 * entry points, which answer from the device account the GoogleApiClient stand-in connected with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    public static final People PeopleApi = new People();

    private Plus() {
    }
}
