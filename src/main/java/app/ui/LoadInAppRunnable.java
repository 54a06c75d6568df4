/*
 * Runnable that loads the publisher's in-app page into the activity's content web view, with the
 * activity's appendTrackingParams applied to the address.
 */
package app.ui;

import org.zalmezo.evolve1demo.BookViewActivity;

public final class LoadInAppRunnable implements Runnable {

    public LoadInAppRunnable(BookViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.contentWebView.loadUrl(
                activity.appendTrackingParams("http://www.publisher.example/esl/InApp")
        );
    }

    public final BookViewActivity activity;
}
