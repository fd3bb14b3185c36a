/*
 * Renders a points-history list in which each row shows a signed point count, a source branch, a
 * creation date and time, and an optional expiry date, all painted with a vertical two-color
 * gradient. The trigger type picks the sign and whether a source appears. Creation and expiry
 * strings are split on whitespace, and the gradient colors come from the constructor. Binding one
 * of the last two rows calls MyPoints.loadMore, and restart replaces the list the overrides read.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.MyPoints;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.models.MyPointsItems;

import java.util.List;

public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {
    private List<MyPointsItems.UserBalanceHistoryModel> items;
    private Context context;
    private MyPoints myPoints;
    /**
     * Gradient stop colors as packed ARGB ints. At the default of 0 they would be fully
     * transparent, but the constructor always overwrites them.
     */
    int startColor = 0 ;
    int endColor = 0 ;

    public MyPointsAdapter(Context context, int resource, List<MyPointsItems.UserBalanceHistoryModel> items, MyPoints myPoints,int startColor , int endColor ) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.myPoints = myPoints;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void restart(List<MyPointsItems.UserBalanceHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MyPointsItems.UserBalanceHistoryModel getItem(int position) {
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
            v = vi.inflate(R.layout.my_points_history_items, parent, false);

            holder = new viewHolder();
            holder.PointsNumber = v.findViewById(R.id.PointsNumber);
            holder.PointsDescription = v.findViewById(R.id.PointsDescription);
            holder.SourceName = v.findViewById(R.id.SourceName);
            holder.Time = v.findViewById(R.id.Time);
            holder.Date = v.findViewById(R.id.Date);
            holder.DateExpierd = v.findViewById(R.id.DateExpierd);
            holder.ExpierdAfter = v.findViewById(R.id.ExpierdAfter);
            holder.ExpierdLayout = v.findViewById(R.id.ExpierdLayout);

            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }


        // Trigger types 2 and 11 render as deductions with a leading "- ", and any other type as
        // an addition with "+ ". For example, 50 points of type 2 show "- 50".
        switch (items.get(position).getTriggerType())
        {
            case 2: // spend points
                holder.SourceName.setText(context.getResources().getString(R.string.Branch_st)+" "+ items.get(position).getSource());
                holder.PointsDescription.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("- " + items.get(position).getNumberOfPoints());
                break;
            case 11: // deducted points, no source branch

                // Cleared explicitly, because a recycled row would otherwise keep the previous
                // item's branch text.
                holder.SourceName.setText("");
                holder.PointsDescription.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("- " + items.get(position).getNumberOfPoints());

                break;
            default: // add points
                holder.SourceName.setText(context.getResources().getString(R.string.Branch_st)+" "+ items.get(position).getSource());
                holder.PointsDescription.setText(" "+context.getResources().getString(R.string.Points2_st));
                holder.PointsNumber.setText("+ "+items.get(position).getNumberOfPoints());
                break;
        }


        // Both expiry views are shown or hidden on every bind, since recycled rows carry over
        // their prior visibility.
        if(items.get(position).getExpiryDate() != null)
        {
           holder.ExpierdAfter.setVisibility(View.VISIBLE);
            holder.ExpierdLayout.setVisibility(View.VISIBLE);



            // Only the first whitespace-separated token is kept, so a value "D T" shows "D".
            String[] parts = items.get(position).getExpiryDate().split("\\s+");
            String date = parts[0];

            holder.DateExpierd.setText(date);
        }else {
            holder.ExpierdAfter.setVisibility(View.GONE);
            holder.ExpierdLayout.setVisibility(View.GONE);
        }

        // creation date is "date time am/pm"
        String[] parts = items.get(position).getCreationDate().split("\\s+");
        // Needs at least three tokens: "D T PM" gives date "D" and time "T PM", and fewer tokens
        // throw ArrayIndexOutOfBoundsException.
        String date = parts[0];
        String time = parts[1] + " " + parts[2];

        holder.Time.setText(time);
        holder.Date.setText(date);


        // The gradient runs from y 0 to the Time view's text size and mirrors beyond that, so text
        // repeats bands from startColor to endColor. The same shader instance is set on all six
        // paints.
        Shader textShader = new LinearGradient(0, 0, 0, holder.Time.getPaint().getTextSize(),
                new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.MIRROR);
        holder.SourceName.getPaint().setShader(textShader);
        holder.PointsDescription.getPaint().setShader(textShader);
        holder.PointsNumber.getPaint().setShader(textShader);
        holder.DateExpierd.getPaint().setShader(textShader);
        holder.Date.getPaint().setShader(textShader);
        holder.Time.getPaint().setShader(textShader);

        // With 20 entries, binding position 18 or 19 calls loadMore, possibly more than once as
        // those rows rebind.
        if (position + 2 >= getCount()) {
            myPoints.loadMore();
        }

        return v;
    }

    /**
     * Caches every row view found at inflation. ExpierdAfter and ExpierdLayout are always toggled
     * together.
     */
    public class viewHolder {
        TextView PointsNumber;
        TextView PointsDescription;
        TextView SourceName;
        TextView Time;
        TextView Date;
        TextView DateExpierd;
        TextView ExpierdAfter;
        LinearLayout ExpierdLayout;

    }
}
