/*
 * Click handler that ignores the view and calls the static MainActivity.shareCourse with the
 * activity given at construction.
 */
package app.ui;

import android.view.View;

import org.zalmezo.evolve1demo.MainActivity;

public final class ShareClickListener implements View.OnClickListener {

    public ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.shareCourse(activity);
    }

    public final MainActivity activity;
}
