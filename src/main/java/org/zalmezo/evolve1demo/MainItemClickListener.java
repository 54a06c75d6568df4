/*
 * Handles taps in the main lesson list. The tapped position indexes both catalog.titles and
 * catalog.entries of the activity's classroom catalogue. A row whose title equals the fixed
 * Persian label opens an external web page through the activity. Any other row starts
 * BookViewActivity with that row's lesson lists, the class title and the position, then marks the
 * row as checked.
 */
package org.zalmezo.evolve1demo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class MainItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
                            int position, final long id) {
        // Negative positions, such as AdapterView.INVALID_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        // An index past the end of either list, or a null field, throws here and the tap is
        // dropped without effect.
        try {
            final BookCatalog.BookEntry catalog = activity.classroom.catalog;
            final ArrayList<String> titles = catalog.titles;
            if (titles.get(position).equals("سایر درسها")) {
                activity.openUrl("http://www.sample-academy.example/Library/Software", true);
            } else {
                final BookCatalog.LessonLists selectedLessons = catalog.entries.get(position);
                final Intent intent = new Intent(activity, BookViewActivity.class);
                intent.putStringArrayListExtra("cCode", selectedLessons.codes);
                intent.putStringArrayListExtra("cValue", selectedLessons.values);
                intent.putStringArrayListExtra("cTitle", selectedLessons.titles);
                intent.putExtra("cClassTitle", catalog.classTitle);
                intent.putExtra("SelectedLesson", position);
                activity.startActivity(intent);
                activity.lessonListView.setItemChecked(position, true);
            }
        } catch (Exception ignored) {
        }
    }

    public MainItemClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}
