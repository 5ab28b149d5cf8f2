/*
 * Fetches the whole catalog group in the background and hands the adapter the part chosen by the
 * given catalog. A caught exception is stored and turned into the update_error toast on the UI
 * thread, and then the adapter is left untouched.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.widget.Toast;

import com.velralio.velralio.Adapters.CatalogAdapter;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Catalog;
import com.velralio.velralio.DomainModel.CatalogGroup;
import com.velralio.velralio.R;

public class CatalogTask extends BaseAsyncTask<Void, Void, CatalogGroup> {
    private Context ctx;
    private CatalogAdapter catalogAdapter;
    private Exception exception;
    private Catalog catalog;

    public CatalogTask(Context ctx, CatalogAdapter catalogAdapter, Catalog catalog) {
        this.ctx = ctx;
        this.catalogAdapter = catalogAdapter;
        this.catalog = catalog;
    }

    @Override
    protected CatalogGroup doInBackground(Void... params) {
        try {
            return VelraLioApi.GetCatalogList();
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(CatalogGroup catalogGroup) {
        // super runs first, so the base animationStop hook fires on both success and failure.
        super.onPostExecute(catalogGroup);
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else {
            // With no catalog given, getAttr receives a null slug; picking the items by slug
            // happens in CatalogGroup.
            catalogAdapter.addItems(catalogGroup.getAttr(catalog!=null? catalog.slug : null));
        }
    }
}
