/*
 * Pages full-screen through a list of wallpapers, one fragment per item, and opens on the item
 * whose id matches the launch extra. The list comes from the shared memory cache by the launch
 * key, or else from the "items" extra. With a paginator, reaching the last page loads the next
 * page in the background and appends any new items. On back, the possibly grown list goes into the
 * cache under a fresh key and is returned with the current item's id.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Repositories.FavoriteRepository;
import com.velralio.velralio.Repositories.MarkCommentRepository;
import com.velralio.velralio.Repositories.MarkRepository;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class WallpaperActivity extends BaseActivity {

  public MarkRepository markRepository;
  public MarkCommentRepository markCommentRepository;
  public FavoriteRepository favoriteRepository;
  public DownloadsRepository downloadsRepository;

  private ViewPager viewPager;
  private ViewPagerAdapter adapter;

  private ArrayList<Quads<Integer, String, String, String>> fons = new ArrayList<>();

  private IPaginator paginator;

  /**
   * The repositories are reopened on every resume. On first launch this follows the open calls in
   * onCreate.
   */
  @Override
  protected void onResume() {
    super.onResume();
    markRepository.open();
    markCommentRepository.open();
    favoriteRepository.open();
    downloadsRepository.open();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops the incoming list from the cache by the key it arrived under. The list returned on
    // back sits under a different key, which the caller removes.
    GlobalContext.getInstance().memoryCache.remove(bag_hash);
    markRepository.close();
    markCommentRepository.close();
    favoriteRepository.close();
    downloadsRepository.close();
  }

  @Override
  public void onBackPressed() {
    ViewPagerAdapter viewPagerAdapter = ((ViewPagerAdapter) viewPager.getAdapter());
    WallpaperFragment wallpaperFragment = (WallpaperFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
    // While the current fragment shows its full-image overlay, back only closes the overlay and
    // the activity stays open.
    if ((wallpaperFragment.fullRelativeLayoutView != null) && (wallpaperFragment.fullRelativeLayoutView.getVisibility() == View.VISIBLE)) {
      wallpaperFragment.closeShowFillImage();
    } else {
      Intent intent = new Intent();
      String hash = UUID.randomUUID().toString();
      intent.putExtra("bag_hash", hash);
      // Each return gets a random UUID key, so the list cannot overwrite another cached entry.
      GlobalContext.getInstance().memoryCache.set(hash, fons);
      // The page index lines up with fons because one fragment was added per item in list order.
      intent.putExtra("id", fons.get(viewPager.getCurrentItem()).first);
      setResult(ResultCode.BACK_FROM_WALLPAPER.intValue(), intent);
      super.onBackPressed();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  private String bag_hash;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wallpaper);
    markRepository = new MarkRepository(this);
    markRepository.open();
    markCommentRepository = new MarkCommentRepository(this);
    markCommentRepository.open();
    favoriteRepository = new FavoriteRepository(this);
    favoriteRepository.open();
    downloadsRepository = new DownloadsRepository(this);
    downloadsRepository.open();

    viewPager = findViewById(R.id.viewpager);
    adapter = new ViewPagerAdapter(getSupportFragmentManager());

    bag_hash = getIntent().getStringExtra("bag_hash");
    fons = (ArrayList<Quads<Integer, String, String, String>>) GlobalContext.getInstance().memoryCache.get(bag_hash);
    if (fons == null){
      fons = (ArrayList<Quads<Integer, String, String, String>>) getIntent().getSerializableExtra("items");
    }

    paginator = (IPaginator) getIntent().getSerializableExtra("paginator");

    if (fons == null) {
      finish();
      return;
    }

    for (Quads<Integer, String, String, String> item : fons) {
      adapter.addFragment(new WallpaperFragment().SetItem(item));
    }
    viewPager.setAdapter(adapter);
    // Keeps three pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(3);

    if (paginator != null){
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
          // This holds only on the last page: with 10 items, pos 9 > 8 requests page GetCurrent()
          // + 1. Each selection of the last page starts a new task.
          if (pos > fons.size() - 2) {
            new NextPageTask().execute(paginator.GetCurrent() + 1);
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      });
    }
    Intent intent = getIntent();
    int id = intent.getIntExtra("id", 0);
    // Selects the first item whose id equals the extra. With no match, the pager stays on page 0.
    for(int i = 0; i < fons.size(); i++){
      if (fons.get(i).first.equals(id)){
        viewPager.setCurrentItem(i);
        break;
      }
    }
  }

  /**
   * Fetches one page off the main thread. Any exception is kept and reported as a toast in
   * onPostExecute on the main thread.
   */
  private class NextPageTask extends AsyncTask<Integer, Void, ArrayList<Quads<Integer, String, String, String>>> {
    private Exception exception;

    public NextPageTask() {
    }

    protected ArrayList<Quads<Integer, String, String, String>> doInBackground(Integer... pages) {
      try {
        return paginator.page(pages[0]);
      } catch (Exception e) {
        exception = e;
        e.printStackTrace();
        return null;
      }
    }

    protected void onPostExecute(ArrayList<Quads<Integer, String, String, String>> items) {
      if (exception != null) {
        Toast.makeText(getApplicationContext(), R.string.update_error, Toast.LENGTH_SHORT).show();
      } else {
        for (Quads<Integer, String, String, String> item: items) {
          // Items already in fons, by Quads equality, are skipped, so an overlapping page adds no
          // duplicate fragments.
          if (!fons.contains(item)) {
            fons.add(item);
            adapter.addFragment(new WallpaperFragment().SetItem(item));
          }
        }
        // Lets the pager see the new fragments and the larger page count.
        adapter.notifyDataSetChanged();
      }
    }
  }

}
