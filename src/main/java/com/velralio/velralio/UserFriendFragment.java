/*
 * Lists a user's friends: the user id is kept in the fragment arguments, and onCreateView passes
 * it to a FriendTask together with a Glide request manager for loading images into the inflated
 * layout.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velralio.velralio.Tasks.FriendTask;

public class UserFriendFragment extends Fragment {

  /**
   * Merges into any existing arguments so other keys survive, and returns this for chaining.
   */
  public UserFriendFragment SetUserId(Integer userID){
    Bundle args = new Bundle();
    args.putInt("userID", userID);
    if (getArguments() == null) {
      setArguments(args);
    } else {
      getArguments().putAll(args);
    }
    return this;
  }

  public Integer GetUserId(){
    return getArguments().getInt("userID");
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_friends, container, false);
    (new FriendTask(root, GlideApp.with(this))).execute(GetUserId());
    return root;
  }
}
