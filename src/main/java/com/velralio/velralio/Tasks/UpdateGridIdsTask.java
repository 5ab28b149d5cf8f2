/*
 * Loads one page of grid items through an IPaginator, params[0] being the page, and applies it to
 * a GridImageAdapter. A failure shows a toast and unlocks the adapter. An empty page locks it and,
 * if it holds no items, calls IsEmpty. A non-empty page is appended, then unlocked.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.widget.Toast;

import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public class UpdateGridIdsTask extends BaseAsyncTask<Integer, Void, ArrayList<Quads<Integer, String, String, String>>> {
    private IPaginator idsPaginator;
    private GridImageAdapter adapter;
    private Exception exception;
    private Context ctx;

    public UpdateGridIdsTask(IPaginator idsPaginator, GridImageAdapter adapter, Context ctx) {
        this.idsPaginator = idsPaginator;
        this.adapter = adapter;
        this.ctx = ctx;
    }

    @Override
    protected ArrayList<Quads<Integer, String, String, String>> doInBackground(Integer... params) {
        try {
            return idsPaginator.page(params[0]);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Quads<Integer, String, String, String>> items) {
        super.onPostExecute(items);
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
            adapter.Unlock();
        } else if (items.size() == 0) {
            adapter.Lock();
            if (adapter.getItemCount() == 0) {
                // Reached only when the adapter reports zero items, for example when the first
                // page requested comes back empty.
                adapter.IsEmpty();
            }
        } else {
            // Items are added before Unlock, so the adapter holds the new page by the time it is
            // unlocked.
            adapter.AddItems(items);
            adapter.Unlock();
        }
    }
}
