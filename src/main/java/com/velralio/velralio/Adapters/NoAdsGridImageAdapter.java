/*
 * Image grid variant in which every position spans one column and AddItems appends only image
 * entities, skipping any already present.
 */
package com.velralio.velralio.Adapters;

import android.content.Context;

import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.Utils.Palm;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public class NoAdsGridImageAdapter extends GridImageAdapter
{
    public NoAdsGridImageAdapter(Context context,
                                 GlideRequests glide,
                                 IPaginator gridParamsPaginator,
                                 ArrayList<Quads<Integer, String, String, String>> adapterItems) {
        super(context, glide, gridParamsPaginator, adapterItems);
    }

    /**
     * Every position reports a span of 1, whatever its view type.
     */
    @Override public int getSpan(int position) {

        return 1;
    }

    @Override public void AddItems(ArrayList<Quads<Integer, String, String, String>> items)
    {
        for (Quads<Integer, String, String, String> item : items)
        {
            // Each Quads becomes an image entity: its id, icon, color and size move into Palm's
            // second to fifth fields.
            Palm entity = new Palm(TYPE_IMAGE, item.first, item.second, item.third, item.four);

            // Duplicate detection relies on Palm's equals; entries already present are skipped and
            // raise no insert notification.
            if (!this.items.contains(entity))
            {
                this.items.add(entity);
                this.notifyItemInserted(this.items.size()-1);
            }
        }

        this.refreshData();
    }
}
