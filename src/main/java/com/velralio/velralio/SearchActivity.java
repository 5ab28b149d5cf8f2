package com.velralio.velralio;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import io.appmetrica.analytics.AppMetrica;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The searchable activity: a submitted query (ACTION_SEARCH) shows the search results in tabs,
 * one ordering per tab. A new query from its own search field reloads the same tabs.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Orderings of search/ in tab order: the server's relevance order, then downloads and votes.
     */
    private static final String[] SORTS = {"", "-fon_stat__downloads", "-fon_stat__votings"};

    private ViewPager viewPager;
    private MenuItem searchMenuItem;
    private String query;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the wallpaper screen, which hands the loaded list back through
        // memoryCache under "bag_hash". The entry is removed once read.
        if (requestCode == 1 && resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
            String hash = data.getStringExtra("bag_hash");
            ArrayList wallpapers = (ArrayList) GlobalContext.getInstance().memoryCache.get(hash);
            GlobalContext.getInstance().memoryCache.remove(hash);
            Integer wallpaperId = data.getIntExtra("id", 0);

            ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());

            if (!(fragment instanceof GridFragmentList))
                return;

            GridFragmentList gridFragment = (GridFragmentList) fragment;
            if (gridFragment.wallpaperGrid != null && wallpapers != null && wallpapers.size() > 0) {
                gridFragment.wallpaperGrid.AddItems(wallpapers);
                gridFragment.wallpaperGrid.SetSelection(wallpaperId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        query = getQuery(getIntent());

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // Keeps every tab alive, so swiping never reloads a grid.
        viewPager.setOffscreenPageLimit(SORTS.length);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        showQuery();
    }

    /**
     * The activity is single-top, so a search submitted from its own field arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (!Intent.ACTION_SEARCH.equals(intent.getAction()))
            return;

        String newQuery = getQuery(intent);
        if (newQuery.equals(query)) {
            showQuery();
            return;
        }

        query = newQuery;
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
        for (int index = 0; index < adapter.getCount(); index++) {
            GridFragmentList gridFragment = (GridFragmentList) adapter.getItem(index);
            gridFragment.SetGridParams(gridFragment.GetGridParams().SetSearch(query));

            // Detach and attach rebuild the fragment's view, so its grid reloads with the query.
            // They take two transactions: in one they cancel out.
            if (gridFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().detach(gridFragment).commitNowAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().attach(gridFragment).commitNowAllowingStateLoss();
            }
        }

        showQuery();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        return true;
    }

    /**
     * The SearchManager.QUERY extra, trimmed; an empty string when there is none.
     */
    private String getQuery(Intent intent) {
        String text = intent.getStringExtra(SearchManager.QUERY);
        return text == null ? "" : text.trim();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams().SetSearch(query).SetSort(SORTS[0])),
                getString(R.string.fragment_relevant));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams().SetSearch(query).SetSort(SORTS[1])),
                getString(R.string.fragment_downloads));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams().SetSearch(query).SetSort(SORTS[2])),
                getString(R.string.fragment_votings));
        viewPager.setAdapter(adapter);
    }

    private void showQuery() {
        getSupportActionBar().setTitle(query);
        // Collapses the search field after a submit so the title with the query shows.
        if (searchMenuItem != null) {
            ((SearchView) searchMenuItem.getActionView()).setQuery("", false);
            searchMenuItem.collapseActionView();
        }
        AppMetrica.reportEvent("SearchActivity", "{\"q\":" + JSONObject.quote(query) + "}");
    }
}
