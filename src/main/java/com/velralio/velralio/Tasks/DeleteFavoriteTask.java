/*
 * Sends params[0] to VelraLioApi.DeleteFavorite in the background; exceptions are caught and
 * dropped, and no result is returned.
 */
package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Favorite;

public class DeleteFavoriteTask extends BaseAsyncTask<Favorite, Void, Void> {

    @Override
    protected Void doInBackground(Favorite... params) {
        try {
            VelraLioApi.DeleteFavorite(params[0]);
        } catch (Exception e) {
        }
        return null;
    }
}
