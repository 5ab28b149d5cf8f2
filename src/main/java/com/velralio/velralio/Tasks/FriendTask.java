/*
 * Fetches a friend list in the background, passing params[0] to GetFriendsList, and builds one
 * clickable row per friend inside friend_linerLayout. The constructor looks up the list container,
 * progress bar and empty label from the given view once. onPostExecute hides the progress bar,
 * then shows either the error toast, or the empty label, or the rows. Each row opens UserActivity
 * with the User as the "user" extra and loads the avatar through Glide.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.R;
import com.velralio.velralio.UserActivity;

import java.util.List;

public class FriendTask extends BaseAsyncTask<Integer, Void, List<User>> {
    protected Exception exception;
    protected Context ctx;
    protected LinearLayout friendsLayout;
    private GlideRequests glide;
    private ProgressBar progressBar;
    private TextView emptyView;

    public FriendTask(View view, GlideRequests glide) {
        friendsLayout = view.findViewById(R.id.friend_linerLayout);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty);
        ctx = view.getContext();
        this.glide = glide;
    }

    @Override
    protected List<User> doInBackground(Integer... params) {
        try {
            return VelraLioApi.GetFriendsList(params[0]);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<User> friendList) {
        // Hidden before the branch, so the progress bar goes away on failure as well as on
        // success.
        progressBar.setVisibility(View.GONE);
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else {
            // An empty list shows the empty label; the loop below then adds no rows.
            if (friendList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            for (final User user : friendList) {
                // Inflating with a null parent means the row's layout params come from addView
                // below, not from the XML root.
                LinearLayout row = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.friend, null);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked row supplies the context that starts the activity; user is
                        // final so the anonymous listener can capture it.
                        Intent intent = new Intent(view.getContext(), UserActivity.class);
                        intent.putExtra("user", user);
                        view.getContext().startActivity(intent);
                    }
                });
                TextView textView = row.findViewById(R.id.name);
                textView.setText(user.username);
                ImageView imageView = row.findViewById(R.id.img);
                // The avatar is cropped to a circle; progress_animation shows while loading and
                // user_anonim if loading fails.
                this.glide.load(user.avatar)
                        .apply(RequestOptions.circleCropTransform())
                        .placeholder(R.drawable.progress_animation)
                        .error(R.mipmap.user_anonim)
                        .into(imageView);
                friendsLayout.addView(row);
            }
        }
    }
}
