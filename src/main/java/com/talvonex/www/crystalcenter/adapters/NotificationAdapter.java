/*
 * Lists notifications with their subject, message body and creation time, reusing rows through a
 * view holder. When a row near the end is bound, it asks the Notifications screen to load more.
 * restart replaces the list that the count, lookup and binding overrides read, then redraws.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.Notifications;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.models.NotificationItems;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItems.NotificationList> {


    private List<NotificationItems.NotificationList> items;
    private Context context;

    /**
     * Screen whose loadMore provides paging; it is held for the adapter's lifetime.
     */
    private Notifications notification;

    public NotificationAdapter(Context context, int resource, List<NotificationItems.NotificationList> items, Notifications notification) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

        this.notification = notification;
    }

    /**
     * A shorter list is fine: getCount shrinks, and the list view drops the extra rows on redraw.
     */
    public void restart(List<NotificationItems.NotificationList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationItems.NotificationList getItem(int position) {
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
            // Inflated with no parent, so the root's XML layout params are not applied; the list
            // view supplies its own when it adds the row.
            v = vi.inflate(R.layout.notification_item, null);

            holder = new viewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.msgBody = (TextView) v.findViewById(R.id.body);
            holder.time = (TextView) v.findViewById(R.id.time);

            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        holder.title.setText(items.get(position).getSubject());
        holder.msgBody.setText(items.get(position).getMessage());
        // The creation date is shown exactly as received, with no parsing or formatting.
        holder.time.setText(items.get(position).getCreationDate());

        // With 3 notifications, position 1 already satisfies 1 + 2 >= 3, so loadMore runs when the
        // second-last row is bound.
        if (position + 2 >= getCount()) {
            notification.loadMore();
        }

        return v;
    }


    public class viewHolder {
        TextView title, msgBody,time;
    }

}
