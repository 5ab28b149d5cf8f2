// Stand-in for a Firebase Authentication user (com.google.firebase.auth.FirebaseUser), which no
// registry here serves. A local user whose id token is "standin-<random uuid>".
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseUser {

    private final String idToken = "standin-" + UUID.randomUUID();

    FirebaseUser() {
    }

    /**
     * Returns the user's id token at once (the real client hands it over in a Task). The local
     * token never expires, so forceRefresh gives the same one.
     */
    public String getIdToken(boolean forceRefresh) {
        return idToken;
    }
}
