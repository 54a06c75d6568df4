package actions;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Runs the snackbar action's listener, then dismisses the snackbar.
 */
public final class SnackbarActionListener implements View.OnClickListener {

    public SnackbarActionListener(Snackbar snackbar, View.OnClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        listener.onClick(v);
        snackbar.dismiss();
    }

    public final Snackbar snackbar;
    public final View.OnClickListener listener;
}
