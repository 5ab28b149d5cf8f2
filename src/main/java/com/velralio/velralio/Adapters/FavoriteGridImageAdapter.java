/*
 * Deletes a favorite when its remove button is tapped. It always deletes from the local
 * repository, and also starts DeleteFavoriteTask when GlobalContext.IsAuth() is true. The grid
 * item is then removed, and IsEmpty runs once the list is empty.
 */
package com.velralio.velralio.Adapters;

import android.content.Context;
import android.view.View;

import com.velralio.velralio.DomainModel.Favorite;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.GlobalContext;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.Repositories.IRepository;
import com.velralio.velralio.Tasks.DeleteFavoriteTask;
import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public class FavoriteGridImageAdapter extends RemoveGridImageAdapter{

    private IRepository repository;

    public FavoriteGridImageAdapter(Context context,
                              GlideRequests glide,
                              IPaginator gridParamsPaginator,
                              IRepository repository,
                              ArrayList<Quads<Integer, String, String, String>> adapterItems) {
        super(context, glide, gridParamsPaginator, adapterItems);
        this.repository = repository;
    }

    @Override public void onClick(View view)
    {
        Integer position = (Integer)view.getTag();

        this.repository.open();
        try {
            // Auto-unboxes the item's second field, the wallpaper id; the local delete and the
            // remote task both use this same id.
            int wallpaperId = this.items.get(position).second;
            this.repository.delete(wallpaperId);

            if (GlobalContext.IsAuth()) {

                // The task is only started here; its outcome is not checked before the item is
                // removed below.
                new DeleteFavoriteTask().execute(new Favorite(wallpaperId));
            }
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
