/*
 * Shows one collection passed in the launching intent: a wallpaper grid filtered by the collection
 * id, a blurred copy of the collection image as the action bar background, and a vote block. The
 * local mark repository is opened in onCreate and again in onResume, and closed in onDestroy.
 * MarkBlock reads the stored mark to set the button states. MarkUp and MarkDown save the vote
 * locally, change the in-memory count, redraw the block, send the vote in a background task and
 * report an analytics event. onActivityResult takes items back from the wallpaper screen through
 * the shared memory cache.
 */
package com.velralio.velralio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velralio.velralio.Builders.WallpaperGrid;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.DomainModel.CollectionMark;
import com.velralio.velralio.DomainModel.GridParams;
import com.velralio.velralio.Repositories.CollectionMarkRepository;
import com.velralio.velralio.Tasks.CollectionMarkTask;
import com.velralio.velralio.Utils.ResultCode;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class CollectionActivity extends BaseActivity {

    private WallpaperGrid wallpaperGrid;
    /**
     * Read from the "collection" intent extra in onCreate; the vote handlers change its mark in
     * place, so the shown count follows local taps.
     */
    private Collection collection;
    private LinearLayout markBlock;
    /**
     * MarkBlock and both vote handlers read or write through this repository, so it has to be open
     * while the screen is shown.
     */
    private CollectionMarkRepository collectionMarkRepository;

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the back button and reports the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so open is called on first show as well as on
        // each return to the screen.
        collectionMarkRepository.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        collectionMarkRepository.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == ResultCode.BACK_FROM_WALLPAPER.intValue()) {
            // Items handed back from the wallpaper screen through the memory cache
            String bagHash = data.getStringExtra("bag_hash");
            ArrayList wallpapers = (ArrayList) GlobalContext.getInstance().memoryCache.get(bagHash);
            // The entry is removed right after it is read, so the list is handed over only once
            // per hash.
            GlobalContext.getInstance().memoryCache.remove(bagHash);
            // Falls back to 0 when the result carries no "id".
            Integer selection = data.getIntExtra("id", 0);
            wallpaperGrid.AddItems(wallpapers);
            wallpaperGrid.SetSelection(selection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        collectionMarkRepository = new CollectionMarkRepository(this);
        collectionMarkRepository.open();

        // The launching intent must carry a Serializable Collection under "collection"; the title,
        // grid filter, vote count, blurred header and analytics event all read from it.
        collection = (Collection) getIntent().getSerializableExtra("collection");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(collection.name.toUpperCase());

        GridParams gridParams = new GridParams();
        // Only the collection filter is set, so the grid loads the wallpapers of this collection.
        gridParams.collectionId = collection.id;

        wallpaperGrid = new WallpaperGrid(
                findViewById(R.id.grid_linear),
                this,
                GlideApp.with(this),
                gridParams
        ).Build();

        // Refresh runs once after Build to fill the grid for the first time.
        wallpaperGrid.Refresh();

        markBlock = findViewById(R.id.markBlock);

        TextView voteCount = markBlock.findViewById(R.id.vote);
        // Positive counts get an explicit plus sign: a mark of 5 shows "+5", 0 shows "0" and -3
        // shows "-3".
        voteCount.setText(collection.mark > 0 ? "+" + collection.mark.toString() : collection.mark.toString());

        // The image is loaded as a bitmap, blurred with radius 38 and sized to the width stored in
        // GlobalContext by 400 pixels; GlobalContext.GetSize must already be set, because its
        // first value is read here.
        Glide.with(this).asBitmap().load(collection.img).apply(RequestOptions.bitmapTransform(new BlurTransformation(38))).into(new SimpleTarget<Bitmap>(GlobalContext.GetSize().first, 400) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                // Alpha 160 out of 255 leaves the blurred bitmap partly see-through on the action
                // bar.
                bitmapDrawable.setAlpha(160);
                getSupportActionBar().setBackgroundDrawable(bitmapDrawable);
            }
        });

        MarkBlock();

        // Reports that the screen opened, with the collection name as the event attributes.
        AppMetrica.reportEvent("CollectionActivity", "{\"name\":\"" + collection.name + "\"}");
    }

    /**
     * Redraws the count and the buttons from the stored mark. A negative mark makes dislike fully
     * opaque and disabled, with like faded to 125 and enabled. Zero or positive does the reverse.
     * With no stored mark the buttons keep their layout state.
     */
    public void MarkBlock() {
        ImageView like = markBlock.findViewById(R.id.vote_up);
        ImageView dislike = markBlock.findViewById(R.id.vote_down);

        TextView voteCount = markBlock.findViewById(R.id.vote);
        voteCount.setText(collection.mark > 0 ? "+" + collection.mark.toString() : collection.mark.toString());

        CollectionMark collectionMark = collectionMarkRepository.getById(collection.id);
        if (collectionMark != null) {
            if (collectionMark.getMark() < 0) {
                dislike.setImageAlpha(255);
                dislike.setEnabled(false);
                like.setImageAlpha(125);
                like.setEnabled(true);
            } else {
                like.setImageAlpha(255);
                like.setEnabled(false);
                dislike.setImageAlpha(125);
                dislike.setEnabled(true);
            }
        }
    }

    /**
     * Click handler for the up vote. It stores +1 locally before calling MarkBlock, so the redraw
     * already sees the new mark and disables like. The count changes by exactly one per tap.
     */
    public void MarkUp(View view) {
        collectionMarkRepository.createOrUpdate(collection.id, (short) 1);
        collection.mark += 1;
        MarkBlock();

        CollectionMarkTask task = new CollectionMarkTask();
        task.execute(new CollectionMark(collection.id, (short) 1));

        AppMetrica.reportEvent("CollectionVote", "{\"act\":\"up\"}");
    }

    /**
     * Mirror of MarkUp: it stores -1, lowers the count by one, redraws so that dislike is
     * disabled, then sends and reports the down vote.
     */
    public void MarkDown(View view) {
        collectionMarkRepository.createOrUpdate(collection.id, (short) -1);
        collection.mark -= 1;
        MarkBlock();

        CollectionMarkTask task = new CollectionMarkTask();
        task.execute(new CollectionMark(collection.id, (short) -1));

        AppMetrica.reportEvent("CollectionVote", "{\"act\":\"down\"}");
    }
}
