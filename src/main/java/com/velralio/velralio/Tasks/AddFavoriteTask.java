/*
 * Sends params[0] to VelraLioApi.AddFavorite in the background; exceptions are caught and dropped,
 * and no result is returned.
 */
package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Favorite;

public class AddFavoriteTask extends BaseAsyncTask<Favorite, Void, Void> {

    @Override
    protected Void doInBackground(Favorite... params) {
        try {
            VelraLioApi.AddFavorite(params[0]);
        } catch (Exception e) {
        }
        return null;
    }
}
