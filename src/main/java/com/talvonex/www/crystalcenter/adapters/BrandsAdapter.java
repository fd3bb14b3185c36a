/*
 * Shows brand images in a list, loading each URL with Picasso into a recycled row, and asks the
 * Brands fragment for more data as the user nears the end. The adapter's items field drives the
 * count, the item lookup and the binding, and restart replaces that field wholesale before
 * redrawing. Paging is triggered only from getView.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.fragments.Brands;
import com.talvonex.www.crystalcenter.models.ProductsItems;
import com.talvonex.www.crystalcenter.utils.BitmapBorderTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BrandsAdapter extends ArrayAdapter<ProductsItems.ProductItems> {


    private List<ProductsItems.ProductItems> items;
    private Context context;

    /**
     * Owner whose loadMore is called from getView whenever one of the last two rows is bound.
     */
    private Brands brands;

    public BrandsAdapter(Context context, int resource, List<ProductsItems.ProductItems> items, Brands brands) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

        this.brands = brands;
    }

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
            v = vi.inflate(R.layout.brands_items, parent, false);

            holder = new viewHolder();
            holder.background = v.findViewById(R.id.background);
            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        // Picasso decodes the image at 1024x1024 and applies the border transformation in white.
        // Loading into the holder's ImageView replaces any request still pending for that recycled
        // view.
        Picasso.get().load(items.get(position).getUrl()).resize(1024, 1024).transform(new BitmapBorderTransformation(0,10, Color.parseColor("#ffffff"))).into(holder.background);

        // With 10 items, binding position 8 or 9 fires loadMore. Rows rebind on scroll, so this
        // can fire several times near the same end of the list, and loadMore must tolerate
        // repeated calls.
        if (position + 2 >= getCount()) {
            brands.loadMore();
        }

        return v;
    }


    public class viewHolder {
        ImageView background;
    }

}
