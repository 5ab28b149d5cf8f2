/*
 * Shows catalog entries as tiles in a RecyclerView and sends a tap to one of two screens. Items
 * arrive through addItems, which appends them and redraws the whole list. onBindViewHolder then
 * fills each tile's background color, name, formatted count and image, which loads through the
 * Glide request manager passed to the constructor.
 */
package com.velralio.velralio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.CatalogActivity;
import com.velralio.velralio.DomainModel.Catalog;
import com.velralio.velralio.GlideRequests;
import com.velralio.velralio.R;
import com.velralio.velralio.SubCatalogActivity;

import java.util.ArrayList;
import java.util.List;

//todo рассмотреть применением класса ViewDataBinding вместо id!

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ViewHolder>{

    private GlideRequests glide;
    private Context ctx;
    /**
     * Starts empty and only grows, because addItems appends without removing or deduplicating.
     */
    private List<Catalog> catalogs = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout relativeLayout;

        public ViewHolder(RelativeLayout v) {
            super(v);
            this.relativeLayout = v;
        }
    }

    public CatalogAdapter(Context ctx, GlideRequests glide){
        this.ctx = ctx;
        this.glide = glide;
    }

    @Override
    public CatalogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The layout's root must be a RelativeLayout or this cast fails; attachToRoot is false
        // because RecyclerView attaches the view itself.
        RelativeLayout bind = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.catalog, parent, false);
        return new ViewHolder(bind);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Catalog item = catalogs.get(position);

        //установка цвета фона для прямоугольника
        holder.relativeLayout.setBackgroundColor(Color.parseColor(item.color));
        ((TextView) holder.relativeLayout.findViewById(R.id.name)).setText(item.name);
        ((TextView) holder.relativeLayout.findViewById(R.id.count)).setText(
                String.format("%,d",item.wcount).replace(',',' '));
        ImageView img = holder.relativeLayout.findViewById(R.id.img);
        glide.load(item.img)
                .centerCrop()
                .into(img);

        // Slugs "cars" and "anime" open a sub-catalog screen with the whole Catalog as an extra,
        // so Catalog must be Serializable or Parcelable; every other slug opens CatalogActivity
        // with only id and name.
        if(item.slug.equals("cars") || item.slug.equals("anime")){

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent catalog = new Intent(ctx, SubCatalogActivity.class);
                    catalog.putExtra("catalog", item);
                    ctx.startActivity(catalog);
                }
            });
        }
        else{

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent catalog = new Intent(ctx, CatalogActivity.class);
                    catalog.putExtra("id", item.id);
                    catalog.putExtra("name", item.name);
                    ctx.startActivity(catalog);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return catalogs.size();
    }

    public void addItems(List<Catalog> res){
        this.catalogs.addAll(res);
        this.notifyDataSetChanged();
    }
}
