/*
 * Shows a user's profile: the toolbar has the username and a round avatar logo, and four tabs show
 * that user's wallpapers, favorites, friends and about page, each built from the user id. When the
 * wallpaper viewer returns with request code 1, the list it paged through is taken from the shared
 * memory cache and appended to the grid on the current tab, if that tab is a grid.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropTransformation;

public class UserActivity extends BaseActivity {

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  private ViewPager viewPager;
  private User user;

  /**
   * The order of addFragment calls fixes the page indexes: 0 wallpapers, 1 favorites, 2 friends, 3
   * about. The showFavorite branch in onCreate relies on index 1.
   */
  private void setupViewPager(ViewPager viewPager) {
    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    adapter.addFragment(new GridFragmentList().SetGridParams((new GridParams()).SetUserID(this.user.id)), getString(R.string.fragment_wallpapers));
    adapter.addFragment(new GridFragmentList().SetGridParams((new GridParams()).SetFavoriteUserID(this.user.id)), getString(R.string.fragment_favorites));
    adapter.addFragment(new UserFriendFragment().SetUserId(this.user.id), getString(R.string.fragment_friends));
    adapter.addFragment(new UserAboutFragment().SetUserId(this.user.id), getString(R.string.fragment_about));
    viewPager.setAdapter(adapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user);

    Intent intent = getIntent();
    user = (User) intent.getSerializableExtra("user");
    viewPager = findViewById(R.id.viewpager);
    setupViewPager(viewPager);
    // With four pages and a limit of 4, every other page stays within the limit of the current
    // one, so no tab fragment's view is torn down and its load task rerun when switching tabs.
    viewPager.setOffscreenPageLimit(4);

    boolean showFavorite = intent.getBooleanExtra("showFavorite", false);
    if (showFavorite) {
      viewPager.setCurrentItem(1);
    }

    TabLayout tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);

    Toolbar toolbar = findViewById(R.id.toolbar);
    // The toolbar must be installed as the action bar before getSupportActionBar is used below.
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The leading spaces separate the title from the avatar logo set later.
    getSupportActionBar().setTitle("  " + user.username);

    if (user.avatar != null && !user.avatar.isEmpty()) {
      // The avatar is 60% of the theme's action bar height; for example, 56 px gives (int)(56 *
      // 0.6) = 33 px. If the attribute is absent, the -1 default gives (int)(-0.6) = 0.
      TypedArray typedArray = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
      double factor = 0.6;
      int avatarSize = (int) (typedArray.getDimensionPixelSize(0, -1) * factor);
      typedArray.recycle();

      // Crops the bitmap to a square of avatarSize and then to a circle. The logo is set only when
      // the bitmap arrives, so the bar shows no logo until then.
      GlideApp
          .with(this)
          .asBitmap()
          .load(user.avatar)
          .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CropTransformation(avatarSize, avatarSize), new CircleCrop())))
          .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
              getSupportActionBar().setDisplayUseLogoEnabled(true);
              getSupportActionBar().setLogo(new BitmapDrawable(getResources(), resource));
            }
          });
    }
    AppMetrica.reportEvent("UserActivity");
  }

  /**
   * Appends the clicked view's text to the base_url string and opens the result with ACTION_VIEW;
   * the view passed in must be a TextView.
   */
  public void OpenUrl(View view) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.base_url) + ((TextView) view).getText().toString()));
    this.startActivity(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      if (resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
        String bag_hash = data.getStringExtra("bag_hash");
        ArrayList<Quads<Integer, String, String, String>> fons = (ArrayList<Quads<Integer, String, String, String>>) GlobalContext.getInstance().memoryCache.get(bag_hash);
        GlobalContext.getInstance().memoryCache.remove(bag_hash);
        Integer id = data.getIntExtra("id", 0);
        // Only grid tabs can take the returned wallpapers; if the friends or about tab is current,
        // the result is dropped.
        ViewPagerAdapter  viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
        Fragment fragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
        if (!(fragment instanceof GridFragmentList)) {
          return;
        }
        GridFragmentList grid = (GridFragmentList)fragment;
        // Items are added only after the grid has been built and when the returned list is
        // non-empty.
        if (grid != null && grid.wallpaperGrid != null && fons.size() > 0) {
          grid.wallpaperGrid.AddItems(fons);
          grid.wallpaperGrid.SetSelection(id);
        }
      }
    }
  }
}
