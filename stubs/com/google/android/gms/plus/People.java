/*
 * Stand-in for Google Play services' com.google.android.gms.plus.People (Plus.PeopleApi; Play
 * services can't be had here): the profile of the signed-in user, made from the device account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.Charset;
import java.util.UUID;

public final class People {

    People() {
    }

    /**
     * Null when the client is not connected. The person's id is derived from the account name, so
     * it stays the same for the same account; the account has no picture, so the image URL is
     * empty.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        android.accounts.Account account = client.getSignedInAccount();
        if (account == null) {
            return null;
        }
        final String id = UUID.nameUUIDFromBytes((account.type + "/" + account.name).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        return new Person() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Image getImage() {
                return new Image() {
                    @Override
                    public String getUrl() {
                        return "";
                    }
                };
            }
        };
    }
}
