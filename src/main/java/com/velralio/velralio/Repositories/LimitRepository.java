/*
 * Keeps one integer counter in a private SharedPreferences file that callers can set, decrement,
 * read, and test for existence. Create an instance before calling any method, because the
 * constructor assigns the static preferences handle.
 */
package com.velralio.velralio.Repositories;

import android.content.Context;
import android.content.SharedPreferences;

public class LimitRepository {
    /**
     * Static, so every instance shares whichever handle the most recent constructor assigned.
     */
    private static SharedPreferences shareData;
    private static final String SHARED_LIMIT_KEY = "limit", LIMIT_KEY = "data";

    public LimitRepository(Context token) {
        shareData = token.getSharedPreferences(SHARED_LIMIT_KEY, Context.MODE_PRIVATE);
    }

    public void decr() {
        SharedPreferences.Editor editor = shareData.edit();
        // If the key was never written, getRemain returns 0, so the first decrement stores -1.
        editor.putInt(LIMIT_KEY, getRemain() - 1);
        editor.apply();
    }

    public void set(int value) {
        SharedPreferences.Editor editor = shareData.edit();
        editor.putInt(LIMIT_KEY, value);
        editor.apply();
    }

    /**
     * getRemain returns 0 both for a stored 0 and for a missing key, so only this check tells them
     * apart.
     */
    public boolean isExist() {
        return shareData.contains(LIMIT_KEY);
    }

    public int getRemain() {
        return shareData.getInt(LIMIT_KEY, 0);
    }
}
