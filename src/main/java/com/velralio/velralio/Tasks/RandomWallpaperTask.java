/*
 * Requests a list with GetList(1, "?", "", null), keeps only its first Fon and opens
 * WallpaperActivity on it. The one-element list of (id, img, color, nsize) does not travel in the
 * Intent. It is stored in GlobalContext's memoryCache under a fresh UUID, and only the id and that
 * UUID go as extras.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.GlobalContext;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.WallpaperActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RandomWallpaperTask extends BaseAsyncTask<Void, Void, ArrayList<Quads<Integer, String, String, String>>> {
    private Context ctx;
    private Exception exception;

    public RandomWallpaperTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected ArrayList<Quads<Integer, String, String, String>> doInBackground(Void... params) {
        ArrayList<Quads<Integer, String, String, String>> data = new ArrayList<>();
        try {
            List<Fon> fons = VelraLioApi.GetList(1, "?", "", null);
            // An empty list makes get(0) throw, which lands in this catch just like a request
            // failure.
            data.add(new Quads<>(fons.get(0).id, fons.get(0).img, fons.get(0).color, fons.get(0).nsize));
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
            return null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Quads<Integer, String, String, String>> data) {
        super.onPostExecute(data);
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(ctx, WallpaperActivity.class);
            intent.putExtra("id", data.get(0).first);
            // A random UUID gives each launch its own cache key, so two launches cannot write the
            // same entry.
            String hash = UUID.randomUUID().toString();
            intent.putExtra("bag_hash", hash);
            GlobalContext.getInstance().memoryCache.set(hash, data);
            // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK; with
            // it, ctx may be any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
}
