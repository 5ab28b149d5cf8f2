package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Comment;

/**
 * Posts params[0] as a comment. A failure is kept in exception for the caller's onPostExecute.
 */
public class CommentTask extends BaseAsyncTask<Comment, Void, Void> {
    protected Exception exception;

    @Override
    protected Void doInBackground(Comment... params) {
        try {
            VelraLioApi.PostComment(params[0]);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }
}
