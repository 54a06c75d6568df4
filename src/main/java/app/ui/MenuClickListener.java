package app.ui;

import android.view.View;

import org.zalmezo.evolve1demo.MainActivity;

/**
 * Forwards clicks to the main activity's menu handler.
 */
public final class MenuClickListener implements View.OnClickListener {

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.handleMenuClick(activity);
    }

    public final MainActivity activity;
}
