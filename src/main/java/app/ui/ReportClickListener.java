/*
 * Click handler that opens BookViewActivity with a single report code in cCode, the classroom's
 * lessonTitles as cValue, the catalog's titles and class title, and SelectedLesson set to -1.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.zalmezo.evolve1demo.BookViewActivity;
import org.zalmezo.evolve1demo.MainActivity;

public final class ReportClickListener implements View.OnClickListener {

    public ReportClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity act = activity;
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        // "<runreport>" selects the report command; values are the visit marks in lessonTitles.
        keys.add("<runreport>");
        values.add("");
        titles.add("");

        Intent intent = new Intent(act, BookViewActivity.class);
        intent.putStringArrayListExtra("cCode", keys);
        // cValue comes from the classroom's lessonTitles list rather than from the catalog, unlike
        // the timetable launch.
        intent.putStringArrayListExtra("cValue", act.classroom.lessonTitles);
        intent.putStringArrayListExtra("cTitle", act.classroom.catalog.titles);
        intent.putExtra("cClassTitle", act.classroom.catalog.classTitle);
        intent.putExtra("SelectedLesson", -1);
        act.startActivity(intent);
    }

    public final MainActivity activity;
}
