package com.velralio.velralio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.GlobalContext;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Palm;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.SquareImageView;
import com.velralio.velralio.WallpaperActivity;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Two-column grid of wallpaper tiles (type 1) with an ad row (type 0) spanning both columns after
 * every AD_STEP wallpapers. A tap opens WallpaperActivity on the loaded list.
 */
public class GridImageAdapter extends BaseLockAdapter<RecyclerView.ViewHolder>
{
    public static final int TYPE_AD = 0;
    public static final int TYPE_IMAGE = 1;

    /**
     * Even, so an ad row always starts on a fresh grid row.
     */
    private static final int AD_STEP = 10;

    protected ArrayList<Palm> items = new ArrayList<>();
    protected Context mContext;
    protected GlideRequests glide;
    protected IPaginator gridParamsPaginator;

    /**
     * Wallpapers added since the last ClearItems; drives where the ad rows go.
     */
    private int wallpaperCount = 0;

    public GridImageAdapter(Context context,
                            GlideRequests glide,
                            IPaginator gridParamsPaginator,
                            ArrayList<Quads<Integer, String, String, String>> adapterItems)
    {
        this.mContext = context;
        this.glide = glide;
        this.gridParamsPaginator = gridParamsPaginator;
        // Filled directly: overridable methods must not run before a subclass is constructed.
        for (Quads<Integer, String, String, String> item : adapterItems) {
            this.items.add(new Palm(TYPE_IMAGE, item.first, item.second, item.third, item.four));
        }
    }

    /**
     * Columns taken by the entry at position: ad rows fill both, wallpapers one.
     */
    public int getSpan(int position) {
        if (position >= 0 && position < items.size() && items.get(position).first == TYPE_AD) {
            return 2;
        }
        return 1;
    }

    /**
     * Adapter position of the wallpaper with this id, or 0 when it is not in the grid.
     */
    public int getPosition(Integer id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).second)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Appends the wallpapers not shown yet, so a list handed back from WallpaperActivity adds only
     * the pages loaded there.
     */
    public void AddItems(ArrayList<Quads<Integer, String, String, String>> items)
    {
        for (Quads<Integer, String, String, String> item : items) {
            Palm entity = new Palm(TYPE_IMAGE, item.first, item.second, item.third, item.four);
            if (this.items.contains(entity)) {
                continue;
            }
            this.items.add(entity);
            wallpaperCount++;
            if (wallpaperCount % AD_STEP == 0) {
                this.items.add(new Palm(TYPE_AD, null, null, null, null));
            }
        }

        this.refreshData();
    }

    /**
     * Puts new wallpapers at the top, in the given order; ones already shown are skipped.
     */
    public void AddStartItems(ArrayList<Quads<Integer, String, String, String>> items)
    {
        int index = 0;
        for (Quads<Integer, String, String, String> item : items) {
            Palm entity = new Palm(TYPE_IMAGE, item.first, item.second, item.third, item.four);
            if (!this.items.contains(entity)) {
                this.items.add(index++, entity);
            }
        }

        this.refreshData();
    }

    public void ClearItems()
    {
        this.items.clear();
        this.wallpaperCount = 0;
        this.notifyDataSetChanged();
    }

    /**
     * The wallpapers in grid order as (id, image, colour, size), without the ad rows. This is the
     * list WallpaperActivity pages through.
     */
    public ArrayList<Quads<Integer, String, String, String>> GetItems()
    {
        ArrayList<Quads<Integer, String, String, String>> res = new ArrayList<>();
        for (Palm item : items) {
            if (item.second != null) {
                res.add(new Quads<>(item.second, item.third, item.four, item.five));
            }
        }
        return res;
    }

    /**
     * Called when a load finds nothing at all. This adapter has no empty view of its own; grids
     * that show one override this.
     */
    public void IsEmpty()
    {
    }

    /**
     * Called after every change of the list; grids override it to hide their progress bar first.
     */
    public void refreshData()
    {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).first;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new AdViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ad_banner, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows load their banner once, when their holder is made.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        Palm item = items.get(position);
        View view = ((ItemViewHolder) holder).mView;

        TextView sizeTv = view.findViewById(R.id.size);
        if (item.five == null || item.five.isEmpty()) {
            sizeTv.setVisibility(View.GONE);
        } else {
            sizeTv.setVisibility(View.VISIBLE);
            sizeTv.setText(item.five);
        }

        SquareImageView img = view.findViewById(R.id.img);
        // The colour shows until the thumbnail arrives; it must parse with Color.parseColor.
        img.setBackgroundColor(Color.parseColor(item.four));
        glide.load(item.third).centerCrop().dontAnimate().into(img);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View mView;

        public ItemViewHolder(View v)
        {
            super(v);
            itemView.setOnClickListener(this);
            this.mView = v;
        }

        @Override public void onClick(View v)
        {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Intent wallpaper = new Intent(mContext, WallpaperActivity.class);
            wallpaper.putExtra("id", items.get(position).second.intValue());

            // The list travels through the memory cache under a fresh key; only the key goes in
            // the intent.
            String bag_hash = UUID.randomUUID().toString();
            wallpaper.putExtra("bag_hash", bag_hash);
            GlobalContext.getInstance().memoryCache.set(bag_hash, GetItems());

            // Both paginators are Serializable; the grid without one passes null.
            wallpaper.putExtra("paginator", (Serializable) gridParamsPaginator);

            ((Activity) mContext).startActivityForResult(wallpaper, 1);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View v)
        {
            super(v);
            BannerAdView adView = v.findViewById(R.id.adView);
            // Banner as wide as the screen, in dp.
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            adView.setAdSize(BannerAdSize.stickySize(mContext, Math.round(displayMetrics.widthPixels / displayMetrics.density)));
            adView.setAdUnitId(mContext.getString(R.string.yandexAdd));
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
