/*
 * Binds a list of branch models to rows that show each branch's name, reusing inflated rows
 * through a view holder kept in the row's tag. The rows shown come from the items field, which the
 * constructor sets and restart later replaces before telling the attached list view to redraw.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.Branches;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.models.BranchesListItems;

import java.util.List;

public class BranchesListAdapter extends ArrayAdapter<BranchesListItems.BranchModel> {


    /**
     * Backing list read by getCount, getItem and getView. Once restart has run, it can differ from
     * the list the ArrayAdapter superclass received.
     */
    private List<BranchesListItems.BranchModel> items;
    private Context context;

    private Branches branches;

    public BranchesListAdapter(Context context, int resource, List<BranchesListItems.BranchModel> items, Branches branches) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

        this.branches = branches;
    }

    /**
     * Swaps in a whole new list and triggers a redraw. Nothing is merged, so callers pass the full
     * contents.
     */
    public void restart(List<BranchesListItems.BranchModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesListItems.BranchModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot rather than a branch and changes when restart
        // reorders the data.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        viewHolder holder;

        // A null convertView means no recycled row is available, so the row is inflated once and
        // its TextView cached in the tag; later binds then skip findViewById.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.categories_items, parent, false);

            holder = new viewHolder();
            holder.title = v.findViewById(R.id.title);
            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        holder.title.setText(items.get(position).getName());

        getCount();

        return v;
    }


    public class viewHolder {
        TextView title;
    }

}
