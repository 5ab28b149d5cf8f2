/*
 * Main screen: a five-tab ViewPager of catalog, grid and collection fragments, a navigation
 * drawer, a toolbar search box with debounced suggestions, and shake-to-set-a-random-wallpaper.
 * Login state lives in GlobalContext and is re-read in onCreate, onResume and after sign-out to
 * toggle the drawer's sign-in, sign-out and user items. The shake listener is registered in
 * onResume and deregistered in onPause and on each shake. Returning from a wallpaper screen hands
 * over a list of items through GlobalContext's memory cache, which is fed into the visible grid
 * tab.
 */
package com.velralio.velralio;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velralio.velralio.DomainModel.AuthUser;
import com.velralio.velralio.DomainModel.Color;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.EventListener.ShakeEventManager;
import com.velralio.velralio.Repositories.UserRepository;
import com.velralio.velralio.Tasks.GetSuggestTask;
import com.velralio.velralio.Tasks.RandomWallpaperTask;
import com.velralio.velralio.Utils.ResultCode;
import com.velralio.velralio.Utils.ViewPagerAdapter;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.kila.apprater_dialog.lars.AppRater;

import io.appmetrica.analytics.AppMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, ShakeEventManager.ShakeListener {

    /**
     * Holds the navigation drawer's menu, not the options menu; checkAuthUser reads it, so it must
     * be assigned first.
     */
    private Menu menu;
    private ViewPager viewPager;
    private SearchView searchView;
    private ShakeEventManager shakeEventManager;
    /**
     * Created with the activity on the main thread; used only to debounce suggestion requests.
     */
    private Handler mHandler = new Handler();

    /**
     * Tab order is catalog 0, best 1, new 2, collection 3, random 4; onCreate opens index 1 and
     * onActivityResult looks fragments up by these positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CatalogListFragmentList(),
                getString(R.string.fragment_category));

        // The date is computed once, when the tabs are set up: 72 * 3600 * 1000 = 259,200,000 ms,
        // three days back, formatted as yyyy-MM-dd in the default time zone. That value still fits
        // in an int.
        adapter.addFragment(new GridFragmentList()
                .SetGridParams(new GridParams("-fon_stat__votings",
                        (new SimpleDateFormat("yyyy-MM-dd"))
                                .format(System.currentTimeMillis() - 72 * 3600 * 1000))),
                getString(R.string.fragment_best));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams()),
                getString(R.string.fragment_new));
        adapter.addFragment(new CollectionListFragment(),
                getString(R.string.fragment_collection));
        adapter.addFragment(new GridFragmentList().SetGridParams(new GridParams("?")),
                getString(R.string.fragment_random));
        viewPager.setAdapter(adapter);
    }

    /**
     * Deregistering first stops further shakes from starting more tasks; the listener comes back
     * only on the next onResume.
     */
    @Override public void onShake() {
        shakeEventManager.deregister();

        Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);

        RandomWallpaperTask randomWallpaperTask = new RandomWallpaperTask(getApplicationContext());
        randomWallpaperTask.execute();
        AppMetrica.reportEvent("Shake");
    }

    /**
     * With these settings the rating prompt is shown after 4 launches, with no waiting days and a
     * launch interval of 30.
     */
    private void appRater() {
        new AppRater.StarBuilder(this, "com.velralio.velralio").showDefault()
                .minimumNumberOfStars(5)
                .email("support@wallpapers.example")
                .neverButton(null)
                .timeToWait(TimeUnit.DAYS, 0l)
                .timesToLaunchInterval(30)
                .timesToLaunch(4)
                .appLaunched();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before selecting a page and before the tabs are bound to the
        // pager.
        setupViewPager(viewPager);
        viewPager.setCurrentItem(1);
        // Keeps two pages on each side of the current one alive, so neighbouring grids are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opening the drawer collapses and empties the search box, the same reset onResume
        // performs.
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        if (searchView != null) {
                            searchView.setQuery("", false);
                            searchView.clearFocus();
                            searchView.setIconified(true);
                        }
                        super.onDrawerOpened(drawerView);
                    }
                };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps icons in their own colours, so the loaded avatar bitmap is not
        // tinted.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        this.menu = navigationView.getMenu();

        // Needs this.menu, assigned just above.
        checkAuthUser();

        shakeEventManager = new ShakeEventManager();
        shakeEventManager.setListener(this);
        // The manager must be initialised here, before onResume calls register.
        shakeEventManager.init(this);

        appRater();
    }

    private void checkAuthUser() {
        final AuthUser user = GlobalContext.GetUser();
        if (user != null) {
            doAuth(user);
        } else {
            exitAuth();
        }
    }

    private void doAuth(AuthUser user) {
        menu.findItem(R.id.menu_signin).setVisible(false);
        menu.findItem(R.id.menu_signout).setVisible(true);
        final MenuItem menuUser = menu.findItem(R.id.menu_user);
        // Capitalises the first letter, e.g. "alice" becomes "Alice"; this needs a login of at
        // least one character.
        menuUser.setTitle(user.login.substring(0, 1).toUpperCase() + user.login.substring(1));

        if (user.avatar != null && !user.avatar.isEmpty()) {
            // The avatar loads asynchronously, circle-cropped to 100x100, and becomes the menu
            // icon once ready; the item is shown right away without it.
            GlideApp.with(this)
                    .asBitmap()
                    .load(user.avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(new SimpleTarget<Bitmap>(100, 100) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            menuUser.setIcon(new BitmapDrawable(MainActivity.this.getResources(), resource));
                        }
                    });
        }
        menuUser.setVisible(true);
    }

    private void exitAuth() {
        menu.findItem(R.id.menu_signin).setVisible(true);
        menu.findItem(R.id.menu_signout).setVisible(false);
        menu.findItem(R.id.menu_user).setVisible(false);
    }

    /**
     * Re-checking auth here updates the drawer after returning from sign-in or other screens.
     */
    @Override public void onResume() {
        super.onResume();

        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }

        checkAuthUser();

        shakeEventManager.register();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with BACK_FROM_WALLPAPER is how a wallpaper screen returns; its list sits
        // in the shared memory cache under bag_hash.
        if (requestCode == 1 && resultCode == ResultCode.BACK_FROM_WALLPAPER) {
            String bagHash = data.getStringExtra("bag_hash");
            ArrayList items =
                    (ArrayList) GlobalContext.getInstance().memoryCache.get(bagHash);
            // The cache entry is removed as soon as it is read, so each returned list is used only
            // once.
            GlobalContext.getInstance().memoryCache.remove(bagHash);
            // Falls back to 0 when no id extra is present.
            Integer fonId = data.getIntExtra("id", 0);

            ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
            // getItem returns the fragment registered in setupViewPager for the visible tab; only
            // grid tabs take the items.
            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());

            if (!(fragment instanceof GridFragmentList)) return;

            GridFragmentList gridFragment = (GridFragmentList) fragment;

            // wallpaperGrid stays null until the fragment's view is created, so it is checked
            // before use.
            if (gridFragment != null && gridFragment.wallpaperGrid != null) {
                if (items.size() > 0) {
                    gridFragment.wallpaperGrid.AddItems(items);
                    gridFragment.wallpaperGrid.SetSelection(fonId);
                }
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();

        shakeEventManager.deregister();
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is closed.
     */
    @Override public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search view is stored so the drawer toggle and onResume can reset it.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Suggestion texts, filled with the adapter's cursor by GetSuggestTask; the click handler
        // reads it by row position, so it must follow the cursor's row order.
        final List<String> suggestions = new ArrayList<>();

        // Starts with no cursor and maps the first suggestion text column to text1 in each row.
        final SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(this,
                R.layout.suggest_item, null, new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[] {android.R.id.text1}, 0);

        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override public boolean onSuggestionClick(int position) {
                // Submitting with true runs the normal search submission for the chosen text, then
                // the list and cursor are emptied.
                searchView.setQuery(suggestions.get(position), true);
                searchView.clearFocus();

                suggestionAdapter.swapCursor(null);
                suggestions.clear();

                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submission to SearchView's default handling.
            @Override public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override public boolean onQueryTextChange(final String newText) {

                // Debounce: only the last change within 200 ms triggers a suggestion request
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {

                        // Fewer than two characters only clears the list, e.g. "a" clears and "ab"
                        // requests suggestions.
                        if (newText.length() < 2) {
                            suggestionAdapter.swapCursor(null);
                            suggestions.clear();
                            return;
                        }

                        GetSuggestTask getSuggestTask =
                                new GetSuggestTask(suggestions, suggestionAdapter);
                        getSuggestTask.execute(newText);
                    }
                }, 200);

                return false;
            }
        });

        return true;
    }

    /**
     * Each recognised item opens its settings screen and consumes the event; other ids go to the
     * superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_autochange_settings) {
            Intent autoChangeIntent =
                    new Intent(getApplicationContext(), AutoChangeSettingsActivity.class);
            startActivity(autoChangeIntent);
            return true;
        } else if (id == R.id.action_notifications) {
            Intent settingsIntent =
                    new Intent(getApplicationContext(), NotificationSettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        } else if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody") @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_signin) {
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(loginIntent);
        } else if (id == R.id.menu_favorite) {
            Intent favoriteActivity = new Intent(getApplicationContext(), FavoriteActivity.class);
            startActivity(favoriteActivity);
        } else if (id == R.id.menu_signout) {
            UserRepository userRepository = new UserRepository(getApplicationContext());
            userRepository.Exit();
            GlobalContext.SetUser(null);
            checkAuthUser();
            FirebaseAuth.getInstance().signOut();
        } else if (id == R.id.menu_downloads) {
            Intent downloadedActivity =
                    new Intent(getApplicationContext(), DownloadActivity.class);
            startActivity(downloadedActivity);
        } else if (id == R.id.menu_colors) {
            Intent colorIntent = new Intent(getApplicationContext(), ColorActivity.class);
            // Opens the colour screen with a fixed preset Color as its extra.
            Color color = new Color(18, "signal orange", "ff9900");
            colorIntent.putExtra("color", color);
            startActivity(colorIntent);
        } else if (id == R.id.menu_last) {
            Intent lastIntent = new Intent(getApplicationContext(), OnAirActivity.class);
            startActivity(lastIntent);
        } else if (id == R.id.nav_facebook) {
            openUrl("https://www.facebook.com/examplewallpapers");
        } else if (id == R.id.nav_telegram) {
            openUrl("https://t.me/ExampleWallpapers");
        } else if (id == R.id.nav_instagram) {
            openUrl("https://www.instagram.com/examplewallpapers/");
        } else if (id == R.id.nav_vk) {
            openUrl("https://vk.com/examplewallpapers");
        } else if (id == R.id.user_agreement) {
            openUrl(getString(R.string.base_url) + "/user_agreement/");
        } else if (id == R.id.menu_user) {
            Intent userIntent = new Intent(getApplicationContext(), UserActivity.class);
            AuthUser authUser = GlobalContext.GetUser();
            User user = new User();
            user.avatar = authUser.avatar;
            user.id = authUser.id;
            user.username = authUser.login;
            userIntent.putExtra("user", user);
            startActivity(userIntent);
        }

        // The drawer closes after any selection, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Has the public (View) signature a layout onClick attribute needs; opens the site's base URL.
     */
    public void openVelraLio(View view) {
        openUrl(getString(R.string.base_url));
    }

    private void openUrl(String url) {
        // ACTION_VIEW lets the system pick an app, such as a browser, for the URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
