package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Mark;

/**
 * Posts params[0] via VelraLioApi.PostMark in the background; exceptions are caught and dropped.
 */
public class PostMarkTask extends BaseAsyncTask<Mark, Void, Void> {

    @Override
    protected Void doInBackground(Mark... params) {
        try {
            VelraLioApi.PostMark(params[0]);
        } catch (Exception e) {
        }
        return null;
    }
}
