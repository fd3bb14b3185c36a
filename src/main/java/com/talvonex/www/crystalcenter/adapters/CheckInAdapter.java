/*
 * Lists BranchesLocation.WithinTheRangeBranch entries by name, one home_branches_items row each.
 * Rows are recycled through a view holder kept in the tag, and restart swaps the list that the
 * count and lookup overrides read, then redraws. Unlike the paged adapters, it never asks for more
 * data.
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

public class CheckInAdapter extends ArrayAdapter<BranchesLocation.WithinTheRangeBranch> {


    private List<BranchesLocation.WithinTheRangeBranch> items;
    private Context context;



    public CheckInAdapter(Context context, int resource, List<BranchesLocation.WithinTheRangeBranch> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

    }

    /**
     * Replaces the list entirely. An empty list leaves the view with no rows, because getCount
     * then returns 0.
     */
    public void restart(List<BranchesLocation.WithinTheRangeBranch> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesLocation.WithinTheRangeBranch getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a slot, not a branch.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        viewHolder holder;

        // Inflating against the parent without attaching keeps the layout params from the XML. The
        // holder avoids repeated findViewById calls on recycled rows.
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

        holder.title.setText(items.get(position).getName());

        return v;
    }


    public class viewHolder {
        TextView title;
    }

}
