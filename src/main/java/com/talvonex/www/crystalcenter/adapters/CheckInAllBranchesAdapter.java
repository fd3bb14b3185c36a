/*
 * Lists BranchesLocation.AllBranches entries by name, one home_branches_items row each, recycling
 * rows through a view holder stored in the tag. The items field is set in the constructor,
 * replaced by restart, and feeds getCount, getItem and getView. No paging is triggered.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.models.BranchesLocation;

import java.util.List;

public class CheckInAllBranchesAdapter extends ArrayAdapter<BranchesLocation.AllBranches> {


    /**
     * Read by every override. After restart, it no longer matches the list given to the
     * ArrayAdapter constructor.
     */
    private List<BranchesLocation.AllBranches> items;
    private Context context;



    public CheckInAllBranchesAdapter(Context context, int resource, List<BranchesLocation.AllBranches> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

    }

    /**
     * A null argument would make getCount throw on the next redraw, so pass an empty list instead.
     */
    public void restart(List<BranchesLocation.AllBranches> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesLocation.AllBranches getItem(int position) {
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
            v = vi.inflate(R.layout.home_branches_items, parent, false);

            holder = new viewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        // Text is rebound on every call, because a recycled row still shows the previous item's
        // name until it is set here.
        holder.title.setText(items.get(position).getName());

        return v;
    }


    public class viewHolder {
        TextView title;
    }

}
