/*
 * Click listener holding one Snackbar; BookViewActivity attaches it as the CLOSE action of the
 * indefinite speech-result snackbar.
 */
package org.zalmezo.evolve1demo;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarCloseListener implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarCloseListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View v) {
        // Dismisses the snackbar.
        snackbar.dismiss();
    }
}
