/*
 * Creates a WebView that, on API 21 and 22 only, is built from a context made with an empty
 * Configuration; on every other level the given context passes through unchanged.
 */
package org.zalmezo.evolve1demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class CustomWebView extends WebView{


    // on API 21 and 22 the view gets a context with a fresh configuration
    public CustomWebView(Context context, AttributeSet attrs) {
        super(((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? context.createConfigurationContext(new Configuration()) : context, attrs);
    }
}
