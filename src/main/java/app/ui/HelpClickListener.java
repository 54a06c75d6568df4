/*
 * Click handler that ignores the view and calls the static MainActivity.openHelp with the activity
 * supplied at construction.
 */
package app.ui;

import android.view.View;

import org.zalmezo.evolve1demo.MainActivity;

public final class HelpClickListener implements View.OnClickListener {

    public HelpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.openHelp(activity);
    }

    public final MainActivity activity;
}
