/*
 * Shows one catalog, chosen by the "id" extra, as four grid tabs: new, downloads, votings and
 * random. The options menu picks a creation-date cutoff from createSort and applies it to every
 * tab after the first, rebuilding tabs that are already added. When the wallpaper screen returns,
 * the wallpapers it left in the global memory cache are appended to the current tab's grid and the
 * returned wallpaper is selected.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import io.appmetrica.analytics.AppMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CatalogActivity extends BaseActivity
{
    private ViewPager viewPager;
    private int catalogId;
    /**
     * Maps menu item ids to a yyyy-MM-dd cutoff string; the all-time entry is the empty string.
     */
    private HashMap<Integer, String> createSort = new HashMap<Integer, String>();

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) 
        {
            if(resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue())
            {
                // The hash is the memoryCache key for the wallpaper list, and the entry is removed
                // right after reading so the cache does not keep it.
                String hash = data.getStringExtra("bag_hash");
                ArrayList wallpapers = ((ArrayList)GlobalContext.getInstance().memoryCache.get(hash));
                GlobalContext.getInstance().memoryCache.remove(hash);
                Integer wallpaperId = data.getIntExtra("id", 0);

                ViewPagerAdapter adapter = (ViewPagerAdapter)viewPager.getAdapter();
                // The fragment at the current tab position is the one that receives the returned
                // items.
                Fragment fragment = adapter.getItem(viewPager.getCurrentItem());

                if(!(fragment instanceof GridFragmentList))
                    return;

                GridFragmentList gridFragment = (GridFragmentList)fragment;
                // Items are added only when the list is non-empty, and the selection is then moved
                // to the returned id, which defaults to 0.
                if ((null != gridFragment) && (null != gridFragment.wallpaperGrid) && (wallpapers.size() > 0)) {
                    gridFragment.wallpaperGrid.AddItems(wallpapers);
                    gridFragment.wallpaperGrid.SetSelection(wallpaperId);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog, menu);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // Tabs 1 to 3 always share the same cutoff: they start at six months and the menu handler
        // updates them together. Reading tab 2 is therefore enough to find the checked item.
        GridFragmentList gridFragment = (GridFragmentList) adapter.getItem(2); //by votings
        GridParams gridParams = gridFragment.GetGridParams();
        String create = gridParams.create;

        // The first entry whose date equals the current cutoff is checked. On an unchanged cutoff
        // this is the six-month item.
        for (Map.Entry<Integer, String> entry : createSort.entrySet())
        {
            Integer key = entry.getKey();
            String value = entry.getValue();

            if(create.equals(value))
            {
                menu.findItem(key).setChecked(true);
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
            // Index 0, the "new" tab, is skipped; it has no cutoff and no menu.
            for (int index = 1; index < adapter.getCount(); index++) {
                GridFragmentList gridFragment = (GridFragmentList) adapter.getItem(index);
                GridParams newGridParams = gridFragment.GetGridParams();
                newGridParams.create = createSort.get(item.getItemId());
                gridFragment.SetGridParams(newGridParams);

                // Detach and attach rebuild the fragment's view so the new params reload the grid.
                // Fragments not yet added pick up the params when they are created.
                // Two transactions: detach and attach in one cancel out in the Fragment library.
                if (gridFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().detach(gridFragment).commitNowAllowingStateLoss();
                    getSupportFragmentManager().beginTransaction().attach(gridFragment).commitNowAllowingStateLoss();
                }
            }

            // Marks the chosen item as checked in the menu.
            item.setChecked(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The first tab carries only the catalog id. The other three get the six-month cutoff plus
        // their own sort string for GridParams.
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams(catalogId)).RemoveMenu(), getString(R.string.fragment_new));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams(catalogId, createSort.get(R.id.action_pref_six_month), "-fon_stat__downloads")), getString(R.string.fragment_downloads));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams(catalogId, createSort.get(R.id.action_pref_six_month), "-fon_stat__votings")), getString(R.string.fragment_votings));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams(catalogId, createSort.get(R.id.action_pref_six_month), "?")), getString(R.string.fragment_random));
        viewPager.setAdapter(adapter);
    }

    private void createSort()
    {
        // Dates are computed once in onCreate, in the default time zone. DAY_IN_MILLIS is one day,
        // so for example the week entry is today minus 7 days, formatted yyyy-MM-dd. Six months is
        // taken as 180 days.
        createSort.put(R.id.action_pref_for_week, new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 7));
        createSort.put(R.id.action_pref_for_17day, new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 17));
        createSort.put(R.id.action_pref_for_month, new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 30));
        createSort.put(R.id.action_pref_six_month, new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 30 * 6));
        // The empty string stands for no date limit.
        createSort.put(R.id.action_pref_for_alltime, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        // createSort must be filled before setupViewPager, because the tab params read the
        // six-month entry from it.
        createSort();

        Intent intent = getIntent();
        catalogId = intent.getIntExtra("id", 0);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // With four tabs, a limit of 4 keeps every page alive, so grids are not rebuilt when
        // switching tabs.
        viewPager.setOffscreenPageLimit(4);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The catalog name from the intent is shown upper-cased as the title.
        getSupportActionBar().setTitle(intent.getStringExtra("name").toUpperCase());
        AppMetrica.reportEvent("CatalogActivity", "{\"name\":\"" + intent.getStringExtra("name") + "\"}");
    }
}
