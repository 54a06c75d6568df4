/*
 * Drawer menu handler for MainActivity: any selected item starts SpeechActivity and then closes
 * the drawer at the start edge.
 */
package app.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.zalmezo.evolve1demo.MainActivity;
import org.zalmezo.evolve1demo.R;
import org.zalmezo.evolve1demo.SpeechActivity;

public final class NavListener implements NavigationView.OnNavigationItemSelectedListener {

    public NavListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer's one item opens the speech practice screen.
        activity.startActivity(new Intent(activity, SpeechActivity.class));
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the event handled, so NavigationView shows the item as selected.
        return true;
    }

    public final MainActivity activity;
}
