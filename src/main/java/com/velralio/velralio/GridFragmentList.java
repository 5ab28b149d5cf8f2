/*
 * Hosts a wallpaper grid whose settings travel in the fragment's argument bundle. The two
 * builder-style setters merge their key into any existing arguments, so they can be chained in
 * either order before the fragment is attached. In onCreate the menu flag is read, and in
 * onCreateView the stored GridParams build the grid, which is then refreshed. The built grid is
 * kept in a public field so the host activity can push items into it later.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velralio.velralio.Builders.WallpaperGrid;
import com.velralio.velralio.DomainModel.GridParams;

public class GridFragmentList extends Fragment {

    /**
     * Bundle keys shared by the setters and readers below; both setters write into the same
     * arguments bundle.
     */
    private static String ARGS_PARAM_NAME = "gridParams";
    private static String ARGS_PARAM_REMOVE_MENU = "removeMenu";
    /**
     * Null until onCreateView runs, so callers must check it before use.
     */
    public WallpaperGrid wallpaperGrid;

    public GridFragmentList RemoveMenu() {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_PARAM_REMOVE_MENU, true);

        // Merging instead of replacing keeps a value stored by the other setter, e.g.
        // RemoveMenu().SetGridParams(p) keeps both keys.
        if (this.getArguments() == null) {
            this.setArguments(args);
        } else {
            this.getArguments().putAll(args);
        }
        return this;
    }

    public GridFragmentList SetGridParams(GridParams gridParams) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_PARAM_NAME, gridParams);

        if (this.getArguments() == null) {
            this.setArguments(args);
        } else {
            this.getArguments().putAll(args);
        }

        return this;
    }

    /**
     * Returns null when no arguments exist or no params were stored.
     */
    public GridParams GetGridParams() {
        Bundle args = this.getArguments();
        if (args != null) {
            return (GridParams) args.getSerializable(ARGS_PARAM_NAME);
        }
        return null;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to have been set through one of the setters before the fragment is
        // created.
        Bundle args = this.getArguments();
        if (args.getBoolean(ARGS_PARAM_REMOVE_MENU, false)) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Only called when the menu flag enabled options-menu participation, and then it wipes every
     * item, including the host activity's.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        wallpaperGrid =
                new WallpaperGrid(view.findViewById(R.id.activity_grid), view.getContext(),
                 GlideApp.with(this), GetGridParams()).Build();
        wallpaperGrid.Refresh();
        return view;
    }
}
