/*
 * Builds conversation rows from three parts: a speaker label chosen by row parity, the line's text
 * from contents, and the matching entry from types. contents backs the ArrayAdapter and so sets
 * the row count.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalmezo.evolve1demo.R;

public final class TextListAdapter extends ArrayAdapter<String> {

    public TextListAdapter(Context context, ArrayList<String> contents, ArrayList<String> types, String label1, String label2) {
        super(context, R.layout.conv_listview_layout, contents);
        this.context = context;
        this.titles = contents;
        this.values = types;
        // A colon is appended once here, so labels "A" and "B" show as "A:" and "B:".
        this.label1 = label1 + ":";
        this.label2 = label2 + ":";
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row. A types list shorter than contents throws, and the
        // swallowed exception leaves that row's third text unset.
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.conv_listview_layout, parent, false);
            }
            if (view != null) {
                TextView textView1 = view.findViewById(R.id.conv_listview_text1);
                // Even positions get label1 and odd ones label2, so rows 0, 2 and 4 show the first
                // label and rows 1 and 3 the second.
                textView1.setText(position % 2 == 0 ? label1 : label2);
                TextView textView2 = view.findViewById(R.id.conv_listview_text2);
                textView2.setText(titles.get(position));
                TextView textView3 = view.findViewById(R.id.conv_listview_text3);
                textView3.setText(values.get(position));
            }
        } catch (Exception e) {
        }
        return view;
    }

    public final Context context;
    public final String label1;
    public final String label2;
    public final List<String> titles;
    public final List<String> values;
}
