package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Comment;

/**
 * Posts params[0] as a comment. A failure is swallowed, and the caller cannot tell it happened.
 */
public class CommentTask extends BaseAsyncTask<Comment, Void, Void> {

    @Override
    protected Void doInBackground(Comment... params) {
        try {
            VelraLioApi.PostComment(params[0]);
        } catch (Exception e) {
        }
        return null;
    }
}
