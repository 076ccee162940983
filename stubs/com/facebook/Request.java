/*
 * Stand-in for the Facebook SDK's com.facebook.Request (Facebook's Graph API can't be had here).
 * The "/me" request of an open session answers from the session's device account: "id" (derived
 * from the account, the same for the same account), "name" (the account name) and "email" (the
 * account name, only when the "email" permission was granted), as far as the "fields" parameter
 * asks for them. Other requests, or a session that is not open, answer with an error. The callback
 * comes on the main thread, as with the SDK.
 */
package com.facebook;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response execute() {
        Account account = (session != null && session.isOpened()) ? session.getAccount() : null;
        if (account == null) {
            return new Response(null, new FacebookRequestError(
                    "An active access token must be used to query information about the current user."));
        }
        if (httpMethod != HttpMethod.GET || !("/me".equals(graphPath) || "me".equals(graphPath))) {
            return new Response(null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
        }

        String fields = parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        final Map<String, Object> properties = new HashMap<String, Object>();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("id")) {
                properties.put("id", UUID.nameUUIDFromBytes((account.type + "/" + account.name).getBytes(Charset.forName("UTF-8")))
                        .toString().replace("-", ""));
            } else if (field.equals("name")) {
                properties.put("name", account.name);
            } else if (field.equals("email") && session.hasPermission("email")) {
                properties.put("email", account.name);
            }
        }
        return new Response(new GraphObject() {
            @Override
            public Object getProperty(String propertyName) {
                return properties.get(propertyName);
            }
        }, null);
    }
}
