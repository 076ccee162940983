/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (Play
 * services can't be had here): the members of a Plus profile the app reads.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    interface Image {
        String getUrl();
    }

    String getId();

    Image getImage();
}
