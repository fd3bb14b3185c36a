/*
 * Shows new-arrival product images, one per new_arrival_items row, loaded by Picasso into a
 * recycled ImageView. When a row near the end is bound, it calls NewArrival.loadMore. The items
 * field, replaced by restart, is what the count, lookup and binding read.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.fragments.NewArrival;
import com.talvonex.www.crystalcenter.models.ProductsItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewArrivalAdapter extends ArrayAdapter<ProductsItems.ProductItems> {


    private List<ProductsItems.ProductItems> items;
    private Context context;

    /**
     * Paging target; its loadMore may be called repeatedly as the last rows are rebound.
     */
    private NewArrival newArrival;

    public NewArrivalAdapter(Context context, int resource, List<ProductsItems.ProductItems> items, NewArrival newArrival) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

        this.newArrival = newArrival;
    }

    /**
     * Replaces rather than appends, so the list passed in is the complete set to display.
     */
    public void restart(List<ProductsItems.ProductItems> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductsItems.ProductItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        viewHolder holder;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.new_arrival_items, parent, false);

            holder = new viewHolder();
            holder.background = v.findViewById(R.id.background);
            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        // Each bind issues a new request, and Picasso cancels the pending one for this ImageView,
        // so fast scrolling does not leave another product's image here. Resizing to 1024x1024
        // bounds the size of the decoded bitmap.
        Picasso.get().load(items.get(position).getUrl()).resize(1024, 1024).into(holder.background);

        // With 7 products, binding position 5 or 6 requests more.
        if (position + 2 >= getCount()) {
            newArrival.loadMore();
        }

        return v;
    }


    public class viewHolder {
        ImageView background;
    }

}
