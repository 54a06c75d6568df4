/*
 * Builds each lesson row from three parallel lists: a title, a subtitle, and an icon decoded from
 * a PNG in the app's assets. The titles list backs the ArrayAdapter, so it sets the row count.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zalmezo.evolve1demo.R;

public final class LessonListAdapter extends ArrayAdapter<String> {

    public LessonListAdapter(Context context, ArrayList<String> titles, ArrayList<String> subs, ArrayList<String> icons) {
        super(context, R.layout.lessons_listview_layout, titles);
        this.context = context;
        this.titles = titles;
        this.subtitles = subs;
        this.iconNames = icons;
    }

    /**
     * A new row is inflated on every call and convertView is not reused. position indexes all
     * three lists, so subtitles and icons need at least as many entries as titles. Any exception,
     * such as a short list or a missing icon, is swallowed and the row comes back partly filled,
     * or null if inflation failed.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = this.context;
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.lessons_listview_layout, parent, false);
            }
            if (view != null) {
                TextView textView1 = view.findViewById(R.id.lessons_listview_text1);
                // A '|' separator is shown as a colon, so "Unit 1|Greetings" becomes "Unit 1:
                // Greetings".
                textView1.setText(this.titles.get(position).replace("|", ": "));
                TextView textView2 = view.findViewById(R.id.lessons_listview_text2);
                textView2.setText(this.subtitles.get(position));
                String iconName = this.iconNames.get(position);
                ImageView imageView = view.findViewById(R.id.lessons_listview_icon);
                InputStream stream = ctx.getAssets().open("Data/res/" + iconName + ".png");
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
        return view;
    }

    public final Context context;
    public final List<String> subtitles;
    public final List<String> iconNames;
    public final List<String> titles;
}
