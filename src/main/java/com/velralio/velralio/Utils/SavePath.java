/*
 * Resolves and prepares the folder where images are saved. Before API 30 the path is read from
 * default shared preferences under filePathKey, falling back to a VelraLio folder in public
 * Pictures. SetPath writes a new value in the background through apply. GetPath makes sure the
 * chosen path exists as a directory before it returns it.
 */
package com.velralio.velralio.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class SavePath {
    public String filePathKey = "filePath";
    private String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath() + File.separator + "VelraLio" + File.separator;
    private SharedPreferences sharedPreferences;

    public SavePath(Context context){
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void SetPath(String newPath) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(this.filePathKey, newPath);
        editor.apply();
    }

    public String GetPath() {
        String path;

        // From API 30 the saved preference is ignored and the path is the app's folder under the
        // public Documents directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "VelraLio" + File.separator;
        } else {
            path = this.sharedPreferences.getString(this.filePathKey, this.defaultPath);
        }

        // A plain file sitting at the path is deleted first so that mkdirs can create the folder,
        // while an existing directory is kept. The default path and the API 30 path both end with
        // a separator.
        File file = new File(path);
        if (!file.isDirectory())
            file.delete();
        if (!file.exists())
            file.mkdirs();

        return path;
    }
}
