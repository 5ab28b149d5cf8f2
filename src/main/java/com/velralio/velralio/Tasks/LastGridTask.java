/*
 * Shows the latest wallpapers one per run, from a static queue shared by all instances. When the
 * queue is empty, doInBackground refills it from VelraLioApi.GetLast, then pops one Fon and
 * returns it as a one-element list of (id, img, color, nsize). onPostExecute passes that list to
 * the adapter's AddStartItems.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.widget.Toast;

import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class LastGridTask extends BaseAsyncTask<Void, Void, ArrayList<Quads<Integer, String, String, String>>> {
    /**
     * Static, so fetched items survive between runs: later runs pop the next item without a
     * request until the queue drains.
     */
    public static ArrayDeque<Fon> fons = new ArrayDeque<>();
    private GridImageAdapter adapter;
    private Exception exception;
    private Context ctx;

    public LastGridTask(GridImageAdapter adapter, Context ctx) {
        this.adapter = adapter;
        this.ctx = ctx;
    }

    @Override
    protected ArrayList<Quads<Integer, String, String, String>> doInBackground(Void... params) {
        ArrayList<Quads<Integer, String, String, String>> data = new ArrayList<>();
        if (LastGridTask.fons.size() == 0) {
            try {
                fons.addAll(VelraLioApi.GetLast());
            } catch (Exception e) {
                exception = e;
                // On failure an empty list is returned and exception is set, so onPostExecute
                // shows the toast instead of touching the adapter.
                return data;
            }
        }
        // An empty answer leaves nothing to show this run.
        if (fons.isEmpty()) {
            return data;
        }
        // pop takes the head, so items come out in the order GetLast returned them.
        Fon fon = fons.pop();
        data.add(new Quads<>(fon.id, fon.img, fon.color, fon.nsize));
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Quads<Integer, String, String, String>> items) {
        super.onPostExecute(items);
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else {
            adapter.AddStartItems(items);
        }
    }
}
