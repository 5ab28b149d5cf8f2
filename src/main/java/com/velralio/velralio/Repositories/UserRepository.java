/*
 * Saves the signed-in user as JSON in the private "user" preferences file under the "data" key,
 * and can read it back or clear it.
 */
package com.velralio.velralio.Repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.velralio.velralio.DomainModel.AuthUser;
import com.google.gson.Gson;

public class UserRepository {
    /**
     * Static, so every instance shares it, and each constructor call replaces it.
     */
    private static SharedPreferences shareData = null;
    private static final String SHARED_USER_KEY = "user";
    private static final String USER_KEY = "data";

    Gson gson = new Gson();

    public UserRepository(Context context){
        super();

        shareData = context.getSharedPreferences(SHARED_USER_KEY, Context.MODE_PRIVATE);
    }


    /**
     * Returns null when nothing has been stored yet.
     */
    public AuthUser getUser(){
        if(!shareData.contains(USER_KEY))
            return null;

        return gson.fromJson(shareData.getString(USER_KEY, ""), AuthUser.class);
    }

    public Boolean setUser(AuthUser user){
        SharedPreferences.Editor editor = shareData.edit();
        editor.putString(USER_KEY, gson.toJson(user));
        return editor.commit();
    }

    /**
     * Clears every key in the preferences file, not only the user entry, and reports whether the
     * commit succeeded.
     */
    public Boolean Exit(){
        return shareData.edit().clear().commit();
    }
}
