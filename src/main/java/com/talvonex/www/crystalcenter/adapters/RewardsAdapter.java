/*
 * Shows reward cards with a title, a description, a validity date and a bordered image. Taken or
 * expired rewards are marked by graying the text and swapping the image for a status drawable.
 * Taps on a reward image go to an optional OnCustomListClicked listener along with the row
 * position. Binding one of the last two rows calls MyRewards.loadMore, and restart replaces the
 * list every override reads.
 */
package com.talvonex.www.crystalcenter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.MyRewards;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.models.RewardItems;
import com.talvonex.www.crystalcenter.utils.BitmapBorderTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {
    /**
     * Optional and set through setListener; while it is null, image taps do nothing.
     */
    private OnCustomListClicked listener;

    private List<RewardItems.RewardModel> items;
    private Context context;

    private MyRewards myRewards;

    public RewardsAdapter(Context context, int resource, List<RewardItems.RewardModel> items, MyRewards myRewards) {
        super(context, resource, items);
        this.context = context;
        this.items = items;

        this.myRewards = myRewards;

    }

    public void restart(List<RewardItems.RewardModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Can be set or changed at any time, since the click handler reads this field when tapped
     * rather than when the row is bound.
     */
    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RewardItems.RewardModel getItem(int position) {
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
            v = vi.inflate(R.layout.rewards_items, parent, false);

            holder = new viewHolder();

            initControls(v, holder);

            v.setTag(holder);

        } else {
            holder = (viewHolder) v.getTag();
        }

        // Every field is rebound on each call, because a recycled card still holds the previous
        // reward's data.
        holder.TitleReward.setText(items.get(position).getTitle());
        holder.RewardDescription.setText(items.get(position).getDescription());
        // Puts the localized validUntil string before the raw expiry value, separated by one
        // space.
        holder.Date.setText(context.getResources().getString(R.string.validUntil_st) + " " + items.get(position).getExpiryDate());




        // The placeholder shows while the image loads, and no_image replaces a failed load. The
        // image is resized to 350x350 before the border transformation runs.
        Picasso.get()
                .load(items.get(position).getImageUrl())
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .resize(350, 350)
                .transform(new BitmapBorderTransformation(4, 30, Color.parseColor("#08292B")))
                .into(holder.RewardImage);

        // Reset to the accent color first; otherwise a gray from a previously taken or expired
        // reward would stick to this recycled card.
        holder.TitleReward.setTextColor(context.getResources().getColor(R.color.colorAccent));
        holder.RewardDescription.setTextColor(context.getResources().getColor(R.color.colorAccent));
        holder.Date.setTextColor(context.getResources().getColor(R.color.colorAccent));

        // Taken wins over expired: a reward that is both taken and expired shows the taken
        // drawable.
        if (items.get(position).getHasTaken()) {
            holder.TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            holder.RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            holder.Date.setTextColor(context.getResources().getColor(R.color.gray));

            // Loading a new request into the same ImageView cancels the URL load above, so the
            // status image is what remains.
            Picasso.get()
                    .load(R.drawable.taken)
                    .resize(350, 350)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .transform(new BitmapBorderTransformation(0, 30, Color.parseColor("#08292B")))
                    .into(holder.RewardImage);

        } else if (items.get(position).getIsExpired()) {
            holder.TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            holder.RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            holder.Date.setTextColor(context.getResources().getColor(R.color.gray));
            Picasso.get()
                    .load(R.drawable.expired1)
                    .resize(350, 350)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .transform(new BitmapBorderTransformation(0, 30, Color.parseColor("#08292B")))
                    .into(holder.RewardImage);
        }

        // A new listener is attached on each bind so that the captured position matches the row
        // now shown in this recycled view.
        holder.RewardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.OnClickRewardImage(position);
                }
            }
        });

        // With 12 rewards, positions 10 and 11 trigger loadMore, and scrolling can call it again
        // for the same rows.
        if (position + 2 >= getCount()) {
            myRewards.loadMore();
        }

        return v;
    }


    public class viewHolder {
        TextView TitleReward;
        TextView RewardDescription;
        ImageView RewardImage;
        TextView Date;
    }

    /**
     * Fills the holder from a freshly inflated card; it is called only on the inflate path of
     * getView.
     */
    private void initControls(View v, viewHolder holder) {
        holder.TitleReward = v.findViewById(R.id.TitleReward);
        holder.RewardDescription = v.findViewById(R.id.RewardDescription);
        holder.RewardImage = v.findViewById(R.id.RewardImage);
        holder.Date = v.findViewById(R.id.Date);
    }


    /**
     * Callback for image taps. It receives the adapter position, which the receiver can pass to
     * getItem.
     */
    public interface OnCustomListClicked {

        public abstract void OnClickRewardImage(int position);

    }
}
