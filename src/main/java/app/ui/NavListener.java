package app.ui;

import com.google.android.material.navigation.NavigationView;

import org.zalmezo.evolve1demo.MainActivity;

/**
 * Navigation listener holding the main activity.
 */
public final class NavListener implements NavigationView.a_2 {

    public NavListener(MainActivity activity) {
        this.activity = activity;
    }

    public final MainActivity activity;
}
