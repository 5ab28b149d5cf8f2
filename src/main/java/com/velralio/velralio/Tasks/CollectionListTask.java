/*
 * Loads one page of collections, with params[0] as the page passed to GetCollectionList, and
 * appends it to a CollectionAdapter. Lock is called from doInBackground on the background thread;
 * Unlock and the adapter updates happen in onPostExecute on the UI thread.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.widget.Toast;

import com.velralio.velralio.Adapters.CollectionAdapter;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.R;

import java.util.List;

public class CollectionListTask extends BaseAsyncTask<Integer, Void, List<Collection>> {

    private Context ctx;
    private Exception exception;
    private CollectionAdapter collectionAdapter;

    public CollectionListTask(Context ctx, CollectionAdapter collectionAdapter) {
        this.ctx = ctx;
        this.collectionAdapter = collectionAdapter;
    }


    @Override
    protected List<Collection> doInBackground(Integer... params) {
        // The lock is taken before the request. It is released when a non-empty page arrives or the
        // request fails, so only an empty page ends the paging.
        collectionAdapter.Lock();
        try {
            return VelraLioApi.GetCollectionList(params[0]);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Collection> items) {
        super.onPostExecute(items);
        // On failure the adapter is unlocked before the toast, leaving it in the same lock state
        // as after a page that had items.
        if (exception != null) {
            collectionAdapter.Unlock();
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else if (items.size() == 0) {
        } else {
            // Unlock comes before addItems; the empty branch above does nothing, so after an empty
            // page the adapter stays locked.
            collectionAdapter.Unlock();
            collectionAdapter.addItems(items);
        }
    }
}
