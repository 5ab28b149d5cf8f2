/*
 * Removes a favorite only from the local repository when its remove button is tapped, then drops
 * the grid item and calls IsEmpty once nothing is left.
 */
package com.velralio.velralio.Adapters;

import android.content.Context;
import android.view.View;

import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.Repositories.IRepository;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

//TODO: сделать Remove
public class FavoriteGridIdsImageAdapter extends RemoveGridImageAdapter{

    private IRepository repository;

    public FavoriteGridIdsImageAdapter(Context context,
                                       GlideRequests glide,
                                       IPaginator gridParamsPaginator,
                                       IRepository repository,
                                       ArrayList<Quads<Integer, String, String, String>> adapterItems) {
        super(context, glide, gridParamsPaginator, adapterItems);
        this.repository = repository;
    }

    @Override
    public void onClick(View view)
    {
        // The tag holds the position that RemoveGridImageAdapter.onBindViewHolder wrote, and it is
        // refreshed on each rebind after notifyDataSetChanged.
        Integer position = (Integer)view.getTag();

        this.repository.open();
        try {

            long id = this.items.get(position).second.longValue();
            // The item's second field holds the wallpaper id; if delete throws, finally still
            // closes the repository and the item stays in the list.
            this.repository.delete(id);
        }
        finally {

            this.repository.close();
        }

        this.items.remove(items.get(position));

        this.notifyDataSetChanged();

        // Если удалили все, то показать запись о том, что закладок нет и как им это сделать
        if (this.items.size() == 0) {

            this.IsEmpty();
        }
    }
}
