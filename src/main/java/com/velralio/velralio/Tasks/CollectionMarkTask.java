/*
 * Sends params[0] to VelraLioApi.CollectionMark off the UI thread; exceptions are caught and
 * dropped, and nothing is returned.
 */
package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.CollectionMark;

public class CollectionMarkTask extends BaseAsyncTask<CollectionMark, Void, Void> {

    @Override
    protected Void doInBackground(CollectionMark... params) {
        try {
            VelraLioApi.CollectionMark(params[0]);
        } catch (Exception e) {
        }
        return null;
    }
}
