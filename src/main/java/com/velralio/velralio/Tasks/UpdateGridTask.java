/*
 * Loads one page of grid entries off the UI thread and feeds it into the grid adapter.
 * doInBackground asks the paginator for the page number passed first to execute, and stores any
 * exception instead of throwing it. onPostExecute then checks that stored exception on the UI
 * thread to choose between showing an error toast, locking the adapter on an empty page, or
 * appending the items and unlocking.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.widget.Toast;

import com.velralio.velralio.Adapters.GridImageAdapter;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public class UpdateGridTask
        extends BaseAsyncTask<Integer, Void, ArrayList<Quads<Integer, String, String, String>>> {
    private GridImageAdapter adapter;
    private Exception exception;
    private Context ctx;
    private IPaginator gridParamsPaginator;

    public UpdateGridTask(IPaginator gridParamsPaginator, GridImageAdapter adapter, Context ctx) {
        this.gridParamsPaginator = gridParamsPaginator;
        this.adapter = adapter;
        this.ctx = ctx;
    }

    @Override
    protected ArrayList<Quads<Integer, String, String, String>> doInBackground(Integer... integers) {
        try {
            return gridParamsPaginator.page(integers[0]);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Quads<Integer, String, String, String>> result) {
        super.onPostExecute(result);
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
            adapter.Unlock();
            return;
        }

        // An empty page leaves the adapter locked, and IsEmpty is called only when the adapter
        // holds no items at all.
        if (result.size() == 0) {
            adapter.Lock();
            if (adapter.getItemCount() == 0) {
                adapter.IsEmpty();
            }
            return;
        }

        adapter.AddItems(result);
        adapter.Unlock();
    }
}
