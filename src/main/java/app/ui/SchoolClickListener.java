/*
 * Listener bound to one MainActivity; each click ignores the clicked view and invokes the static
 * openClassroom with that activity.
 */
package app.ui;

import android.view.View;

import org.zalmezo.evolve1demo.MainActivity;

/**
 * Forwards clicks to the main activity's classroom opener.
 */
public final class SchoolClickListener implements View.OnClickListener {

    public SchoolClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.openClassroom(activity);
    }

    public final MainActivity activity;
}
