/*
 * Click handler that opens TimeTableActivity with a single timetable code in cCode, plus the
 * catalog's values, titles and class title.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.zalmezo.evolve1demo.MainActivity;
import org.zalmezo.evolve1demo.TimeTableActivity;

public final class TimetableClickListener implements View.OnClickListener {

    public TimetableClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity act = activity;
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();


        // The single "<runtimetable>" code selects the timetable command; values and titles come
        // from the catalog.
        keys.add("<runtimetable>");
        values.add("");
        titles.add("");

        // Unlike the report launch, cValue comes from the catalog's values and no SelectedLesson
        // extra is sent.
        Intent intent = new Intent(act, TimeTableActivity.class);
        intent.putStringArrayListExtra("cCode", keys);
        intent.putStringArrayListExtra("cValue", act.classroom.catalog.values);
        intent.putStringArrayListExtra("cTitle", act.classroom.catalog.titles);
        intent.putExtra("cClassTitle", act.classroom.catalog.classTitle);
        act.startActivity(intent);
    }

    public final MainActivity activity;
}
