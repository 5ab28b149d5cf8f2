/*
 * Posts params[0] via VelraLioApi.PostCommentMark and returns its Integer result, or null when the
 * call throws.
 */
package com.velralio.velralio.Tasks;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.CommentMark;

public class PostCommentMarkTask extends BaseAsyncTask<CommentMark, Void, Integer> {

    @Override
    protected Integer doInBackground(CommentMark... params) {
        try {
            return VelraLioApi.PostCommentMark(params[0]);
        } catch (Exception e) {
            return null;
        }
    }
}
