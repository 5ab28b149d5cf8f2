package com.velralio.velralio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.CollectionActivity;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of collections (cover, name, wallpaper count on the collection's colour). Pages are added
 * through addItems; the lock tells the list whether a next page may be asked for.
 */
public class CollectionAdapter extends BaseLockAdapter<CollectionAdapter.ViewHolder> {

    private GlideRequests glide;
    private Context ctx;
    private List<Collection> collections = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public ViewHolder(View v) {
            super(v);
            this.view = v;
        }
    }

    public CollectionAdapter(Context ctx, GlideRequests glide) {
        this.ctx = ctx;
        this.glide = glide;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View bind = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collection, parent, false);
        return new ViewHolder(bind);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Collection item = collections.get(position);

        // Colour strings must parse with Color.parseColor; a missing one leaves the layout's.
        if (item.color != null && !item.color.isEmpty()) {
            holder.view.setBackgroundColor(Color.parseColor(item.color));
        }
        ((TextView) holder.view.findViewById(R.id.name)).setText(item.name);
        // Counts are grouped like the catalog's: 1234 shows "1 234".
        ((TextView) holder.view.findViewById(R.id.count)).setText(
                item.cnt == null ? "" : String.format("%,d", item.cnt).replace(',', ' '));
        ImageView img = holder.view.findViewById(R.id.img);
        glide.load(item.img)
                .centerCrop()
                .into(img);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent collection = new Intent(ctx, CollectionActivity.class);
                collection.putExtra("collection", item);
                ctx.startActivity(collection);
            }
        });
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Appends a page to the rows already shown.
     */
    public void addItems(List<Collection> res) {
        int start = this.collections.size();
        this.collections.addAll(res);
        this.notifyItemRangeInserted(start, res.size());
    }
}
