/*
 * Shows the wallpapers of one color passed in the intent, with a row of color buttons to switch
 * colors. onCreate tints the status bar and action bar and builds a grid filtered by the color id.
 * It then runs UpdateColorTask with the shared allColor list and the color block views.
 * ChangeColor finds the tapped color in that list by the button's view id, restyles the old and
 * new buttons, recolors the bars and builds a new grid. Wallpapers returned from the wallpaper
 * screen through the memory cache are appended to the current grid.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velralio.velralio.Builders.WallpaperGrid;
import com.velralio.velralio.DomainModel.Color;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Tasks.UpdateColorTask;
import com.velralio.velralio.Utils.ResultCode;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.List;

public class ColorActivity extends BaseActivity {

    private WallpaperGrid wallpaperGrid;
    private GridParams gridParams;
    /**
     * The current color. ChangeColor replaces it, and its id is also the view id of its button in
     * colorBlock.
     */
    private Color color;
    private LinearLayout colorBlock;
    /**
     * Filled by UpdateColorTask. ChangeColor looks up tapped colors here, so a tap that matches no
     * entry keeps the current color.
     */
    private List<Color> allColor = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        colorBlock = findViewById(R.id.color_block);
        HorizontalScrollView colorScrollBlock = findViewById(R.id.color_scroll_block);

        // The intent must carry a Serializable Color under "color".
        color = (Color) getIntent().getSerializableExtra("color");

        gridParams = new GridParams();
        gridParams.colorId = color.id;

        SetColorBar(color);

        wallpaperGrid = new WallpaperGrid(
                findViewById(R.id.grid_linear),
                this,
                GlideApp.with(this),
                gridParams
        ).Build();

        wallpaperGrid.Refresh();

        UpdateColorTask updateColorTask = new UpdateColorTask(color, allColor, colorScrollBlock, colorBlock);
        updateColorTask.execute();

        AppMetrica.reportEvent("ColorActivity", "{\"name\":\"" + color.name + "\"}");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
            // Items handed back from the wallpaper screen through the memory cache
            String bagHash = data.getStringExtra("bag_hash");
            ArrayList wallpapers = (ArrayList) GlobalContext.getInstance().memoryCache.get(bagHash);
            GlobalContext.getInstance().memoryCache.remove(bagHash);
            // Falls back to 0 when the result carries no "id".
            Integer selection = data.getIntExtra("id", 0);
            wallpaperGrid.AddItems(wallpapers);
            wallpaperGrid.SetSelection(selection);
        }
    }

    private void SetColorBar(Color color) {
        // color.color holds hex digits without the leading hash, so "FF5722" is parsed as #FF5722;
        // parseColor accepts six or eight digits.
        getWindow().setStatusBarColor(android.graphics.Color.parseColor("#" + color.color));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#" + color.color)));
        // For colors that isWhite reports, the title is wrapped in a black font tag so it stays
        // readable on the light bar.
        if (color.isWhite())
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#000'>" + color.name.toUpperCase() + "</font>"));
        else
            getSupportActionBar().setTitle(color.name.toUpperCase());
    }

    /**
     * Resets the button to the given shape and fills it with the color held in the field, not the
     * button's own color. The background must be a GradientDrawable for the cast.
     */
    private void ChangeResource(Button button, int resId) {
        button.setBackgroundResource(resId);
        GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();
        gradientDrawable.setColor(android.graphics.Color.parseColor("#" + color.color));
    }

    public void ChangeColor(View view) {
        // This runs before the field changes, so the previous button returns to a plain oval in
        // its own color.
        ChangeResource((Button) colorBlock.findViewById(this.color.id), R.drawable.oval);
        for (Color color : allColor) {
            if (color.id == view.getId()) {
                this.color = color;
                break;
            }
        }
        // This runs after the lookup, so the tapped button gets the bordered oval filled with the
        // newly selected color.
        ChangeResource((Button) view, R.drawable.oval_border);

        SetColorBar(this.color);

        // A fresh GridParams and grid replace the old ones on the same grid view, so the
        // wallpapers reload for the new color.
        gridParams = new GridParams();
        gridParams.colorId = this.color.id;

        wallpaperGrid = new WallpaperGrid(
                findViewById(R.id.grid_linear),
                this,
                GlideApp.with(this),
                gridParams
        ).Build();

        wallpaperGrid.Refresh();
    }
}
