// Stand-in for the material-spinner library's MaterialSpinner: a spinner whose row 0 shows the app:ms_hint text.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Row 0 is the hint, so adapter item n sits at spinner position n + 1, and the item-selected
 * listener receives position - 1 (-1 for the hint).
 */
public class MaterialSpinner extends AppCompatSpinner {

    private static final String NS = "http://schemas.android.com/apk/res-auto";

    private CharSequence hint;

    /**
     * Reads only app:ms_hint, so the library's other styling, such as the floating label and error
     * text, is not drawn.
     */
    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int res = attrs.getAttributeResourceValue(NS, "ms_hint", 0);
        hint = res != 0 ? context.getText(res) : attrs.getAttributeValue(NS, "ms_hint");
    }

    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        super.setAdapter(new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position > 0)
                return adapter.getView(position - 1, convertView, parent);
            return hintRow(adapter.getView(0, convertView, parent));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position > 0)
                return adapter.getDropDownView(position - 1, convertView, parent);
            return hintRow(adapter.getDropDownView(0, convertView, parent));
        }

        private View hintRow(View view) {
            if (view instanceof TextView)
                ((TextView) view).setText(hint);
            return view;
        }
    }
}
