/*
 * Click handler that ignores the view and asks MainActivity.openUrl to open the publisher's course
 * page, passing true as its second argument.
 */
package app.ui;

import android.view.View;

import org.zalmezo.evolve1demo.MainActivity;

public final class CourseClickListener implements View.OnClickListener {

    public CourseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openUrl("http://www.publisher.example/Course", true);
    }

    public final MainActivity activity;
}
