/*
 * Displays categories as rows with a name and a 500x500 background image, reusing inflated rows
 * through a view holder. When the user nears the end of the list, it asks the NewArrival fragment
 * for more. restart replaces the list that the count and lookup overrides read, then redraws.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.fragments.NewArrival;
import com.talvonex.www.crystalcenter.models.CategoriesItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoriesAdapter extends ArrayAdapter<CategoriesItems.CategoryModel> {


    private List<CategoriesItems.CategoryModel> items;
    private Context context;

    /**
     * Fragment that receives loadMore calls; the adapter uses it for nothing else.
     */
    private NewArrival newArrival;

    public CategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items, NewArrival newArrival) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

        this.newArrival = newArrival;
    }

    public void restart(List<CategoriesItems.CategoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoriesItems.CategoryModel getItem(int position) {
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
            // The holder caches both the title and the image view found in this layout.
            v = vi.inflate(R.layout.categories_items, parent, false);

            holder = new viewHolder();
            holder.title = v.findViewById(R.id.title);
            holder.image = v.findViewById(R.id.image);
            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        holder.title.setText(items.get(position).getName());

        // Loading into a recycled ImageView cancels the earlier row's pending request, so an old
        // image does not land on this row.
        Picasso.get().load(items.get(position).getBackgroundImageUrl()).resize(500, 500).into(holder.image);

        // With 5 categories, binding position 3 or 4 calls loadMore. With 2 or fewer items,
        // binding the first row already triggers it, since 0 + 2 >= 2.
        if (position + 2 >= getCount()) {
            newArrival.loadMore();
        }

        return v;
    }


    public class viewHolder {
        TextView title;
        ImageView image;
    }

}
