/*
 * Image grid in which each image cell has a remove button and an optional size label, and tapping
 * the cell opens WallpaperActivity. onBindViewHolder writes the position into the remove button's
 * tag and registers the adapter as its listener. Subclasses override onClick to read that tag and
 * delete the item. The parent adapter creates and binds all other view types.
 */
package com.velralio.velralio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.GlobalContext;
import com.velralio.velralio.Paginators.IPaginator;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.SquareImageView;
import com.velralio.velralio.WallpaperActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class RemoveGridImageAdapter extends NoAdsGridImageAdapter implements View.OnClickListener{

    public RemoveGridImageAdapter(Context context,
                                  GlideRequests glide,
                                  IPaginator gridParamsPaginator,
                                  ArrayList<Quads<Integer, String, String, String>> adapterItems)
    {
        super(context, glide, gridParamsPaginator, adapterItems);
    }

    /*
     * созданем ViewHolder и инфлейтим(надуваем) из layout
     * remove_grid_item
     * */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_IMAGE)
        {
            // Because the root is null, the layout's own layout_width and layout_height are not
            // applied; RecyclerView gives the view default parameters when it attaches it.
            RelativeLayout view = (RelativeLayout)LayoutInflater.from(mContext)
                    .inflate(R.layout.remove_grid_item, null);
            holder = new ItemViewHolder(view);
        } else {

            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /*
     * Чтобы удалить нужно понимать, на какую позицию удаление идет
     * */
    @Override
    public void onClick(View view) { }

    /*
     * Настраиваем отображение
    * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){

        int type = items.get(position).first;

        if (type != TYPE_IMAGE) {

            super.onBindViewHolder(holder, position);

            return;
        }

        final ItemViewHolder itemHolder = (ItemViewHolder)holder;
        String ico;
        try{

            ico = items.get(position).third;

        }catch(IndexOutOfBoundsException ex){

            return;
        }

        final View removeButton = itemHolder.mView.findViewById(R.id.remove);
        // The tag is rewritten on every bind, so after notifyDataSetChanged each button carries
        // its current position.
        removeButton.setTag(position);
        removeButton.setOnClickListener(this);

        TextView sizeTv = itemHolder.mView.findViewById(R.id.size);
        // Field five must not be null; an empty string hides the label.
        if(this.items.get(position).five.isEmpty()) {

            sizeTv.setVisibility(View.GONE);

        } else {

            // A recycled holder may have hidden the label for an item without a size.
            sizeTv.setVisibility(View.VISIBLE);
            sizeTv.setText(this.items.get(position).five);
        }

        SquareImageView img = itemHolder.mView.findViewById(R.id.img);

        // Field four must be a color string that Color.parseColor accepts; the color fills the
        // square until Glide finishes, and dontAnimate shows the image without a crossfade.
        img.setBackgroundColor(Color.parseColor(this.items.get(position).four));
        glide.load(ico).centerCrop().dontAnimate().into(img);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public View mView;

        public ItemViewHolder(View v)
        {
            super(v);
            itemView.setOnClickListener(this);
            this.mView = v;
        }

        @Override public void onClick(View v)
        {
            int position = getAdapterPosition();

            // mContext must be an Activity, because the intent is started with
            // startActivityForResult and request code 1.
            Intent wallpaper = new Intent(mContext, WallpaperActivity.class);
            wallpaper.putExtra("id", items.get(position).second);

            // The list from GetItems goes into the shared memory cache under a fresh random key,
            // and only that key travels in the Intent.
            String bag_hash = UUID.randomUUID().toString();
            wallpaper.putExtra("bag_hash", bag_hash);

            GlobalContext.getInstance().memoryCache.set(
                    bag_hash,
                    GetItems()
            );

            // The paginator must implement Serializable or this cast throws ClassCastException.
            wallpaper.putExtra(
                    "paginator",
                    (Serializable) gridParamsPaginator
            );

            ((Activity) mContext).startActivityForResult(wallpaper, 1);
        }
    }
}
