/*
 * Binds product items to grid tiles that load their image with Picasso, open ImageActivity on a
 * tap, and ask for another page near the end of the list. The paging call goes to the first
 * non-null host of itemsListActivity, galleryActivity and offers, checked in that order. restart
 * replaces the whole list reference and redraws every tile. The adapter keeps the caller's list
 * itself, not a copy, so changes made to that same list show on the next bind.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvonex.www.crystalcenter.GalleryActivity;
import com.talvonex.www.crystalcenter.ImageActivity;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.fragments.ItemsListActivity;
import com.talvonex.www.crystalcenter.fragments.Offers;
import com.talvonex.www.crystalcenter.models.ProductsItems;

import java.util.List;

/**
 * Product tiles for the staggered grids of the gallery, an items list and the offers tab. Whichever
 * host is given is asked for another page as the end of the list comes into view.
 */
public class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<ProductsItems.ProductItems> items;
    private ItemsListActivity itemsListActivity;
    private GalleryActivity galleryActivity;
    private Offers offers;

    public SolventRecyclerViewAdapter(Context context, List<ProductsItems.ProductItems> items, ItemsListActivity itemsListActivity) {
        // Short form for an items list, with no gallery or offers host.
        this(context, items, itemsListActivity, null, false, null);
    }

    public SolventRecyclerViewAdapter(Context context, List<ProductsItems.ProductItems> items, ItemsListActivity itemsListActivity,
                                      GalleryActivity galleryActivity, boolean isGallery, Offers offers) {
        this.context = context;
        this.items = items;
        this.itemsListActivity = itemsListActivity;
        this.galleryActivity = galleryActivity;
        this.offers = offers;
    }

    public void restart(List<ProductsItems.ProductItems> items) {
        this.items = items;
        // A full redraw is used because the adapter cannot tell which rows of the new list differ.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductsItems.ProductItems item = items.get(position);
        holder.title.setText(item.getName());
        // The no_image drawable shows while the image loads and stays if the URL fails to load.
        Picasso.get().load(item.getUrl()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.image);
        // The listener captures the item bound at this position; rebinding a recycled holder
        // replaces the listener with one for the new item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("Title", item.getName());
                intent.putExtra("ImageURL", item.getUrl());
                intent.putExtra("FromCheckOut", false);
                context.startActivity(intent);
            }
        });

        // Fires when one of the last two tiles binds: with 20 items, positions 18 and 19 both
        // qualify (18 + 2 >= 20), and rebinding while scrolling can fire it again, so loadMore can
        // be called more than once for the same page.
        if (position + 2 >= getItemCount()) {
            // Only one host is asked, in this order, even when more than one is set.
            if (itemsListActivity != null)
                itemsListActivity.loadMore();
            else if (galleryActivity != null)
                galleryActivity.loadMore();
            else if (offers != null)
                offers.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the tile's image and title views, looked up once per inflated grid_item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
        }
    }
}
