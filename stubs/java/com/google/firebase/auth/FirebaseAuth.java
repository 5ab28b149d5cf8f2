// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), which no registry
// here serves. No sign-in provider is reached: the social sign-in always ends with a local
// stand-in user, kept in memory until signOut.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Returns the signed-in user. With no provider to ask, a new local stand-in user is signed in
     * when there is none, so this is never null.
     */
    public synchronized FirebaseUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = new FirebaseUser();
        }
        return currentUser;
    }

    /**
     * Forgets the current user; the next getCurrentUser gives a new one with a new token.
     */
    public synchronized void signOut() {
        currentUser = null;
    }

    private FirebaseAuth() {
    }
}
