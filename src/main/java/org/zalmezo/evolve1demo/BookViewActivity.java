/*
 * Hosts one course lesson made of pages, given as three parallel lists of codes, values and titles
 * in the launching intent, and renders the selected page in the main web view through showItem.
 * Each code picks a renderer: a page image overlaid with hotspot buttons read from a .med asset, a
 * bundled HTML page, a loading page followed by LoadInAppRunnable, a help page or a progress
 * report. Links tapped in either web view pass through BookViewWebClient to handleLinkUrl, which
 * opens the browser, plays audio in the shared MediaPlayer, fills the alert overlay, opens other
 * activities or starts speech recognition. The result of speech recognition returns in
 * onActivityResult and is compared with speechTarget. Back presses close the overlay first, then
 * the player, then in-app web history, and finally need a second press within five seconds to
 * exit.
 */
package org.zalmezo.evolve1demo;

import util.DateFormatter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LoadInAppRunnable;
import app.ui.PageGridAdapter;
import app.ui.QuestionStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BookViewActivity extends AppCompatActivity {

    public CustomWebView contentWebView;
    /**
     * Web view inside alertPanel that shows media pages, the word list and the online-video notice
     * on top of the lesson page.
     */
    public CustomWebView alertWebView;
    public ConstraintLayout alertPanel;
    public ConstraintLayout mediaPanel;
    public ImageButton playButton;
    public SeekBar progressBar;
    /**
     * Shows the elapsed playback position as mm:ss, written by progressUpdater, not the track
     * length.
     */
    public TextView durationText;
    // 1 = playing, 2 = paused, 3 = stopped
    public int playerState = 3;
    public MediaPlayer mediaPlayer = null;
    /**
     * Milliseconds to seek to once the next track is prepared; onPrepared clears it, so it applies
     * to one preparation only.
     */
    public int resumePosition = 0;
    /**
     * Main-thread handler that runs the progressUpdater loop; pausing, stopping and seeking remove
     * the pending runnable from it.
     */
    public Handler handler = null;
    public CountDownTimer exitTimer = null;
    /**
     * True means the next exit request only warns and starts the five-second window; confirmExit
     * sets it false while that window is open.
     */
    public boolean exitArmed = true;
    /**
     * Asset name under Classroom/ for the next prepareMedia call, set by play links ending in .mp3
     * and reused when the play button restarts a stopped track.
     */
    public String audioFileName = "";
    /**
     * Index i of codes, values and titles describes the same page, so any removal must touch all
     * three lists to keep them aligned.
     */
    public ArrayList<String> codes;
    public ArrayList<String> values;
    public ArrayList<String> titles;
    public String classTitle = "";
    /**
     * Value of the word-list entry, loaded into the overlay as that name plus .htm; stays empty
     * when the lesson has no such entry.
     */
    public String wordListFile = "";
    public RecyclerView lessonsList;
    /**
     * Lesson number from the intent, or -1 when absent; only a value of 0 or more makes the last
     * page record a visit timestamp.
     */
    public int selectedLesson = -1;
    /**
     * Used as the lowest index that indexOf can return for a found entry, so a comparison with it
     * means the entry exists.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Position of the page currently shown, forwarded to AlbumActivity and ConvActivity with the
     * lesson number.
     */
    public int partIndex = -1;
    /**
     * Request code for the speech recognizer; onActivityResult shows a match result only for this
     * code.
     */
    public final int speechRequestCode = 2;
    /**
     * Expected phrase for the last pronunciation link, derived from the audio file name and
     * compared with what the recognizer heard.
     */
    public String speechTarget = "";

    /**
     * Turns one hotspot record (tag, target, "x;y" coordinates) into an absolutely positioned link
     * wrapping a 48-pixel button image, scaled to the displayed page. The link is the custom
     * scheme plus "play/" plus the target, so a tap returns through handleLinkUrl's play branch.
     * Example: coords "10;20", scale 0.5, imageWidth 800 give a 24-pixel button at left 5 and top
     * 10.
     */
    public static String buildHotspotHtml(String tagName, String target, String[] coords, float scale, int imageWidth) {
        if (!tagName.equals("<soundbutton>") && !tagName.equals("<pixbutton>") &&
            !tagName.equals("<videobutton>") && !tagName.equals("<conversationbutton>") &&
            !tagName.equals("<htmbutton>")) {
            // Any other tag, including the background record, yields an empty string, so
            // readHotspots adds nothing for it.
            return "";
        }

        String button;
        String href;

        // The trailing replace binds only to the last string literal, which is where the image
        // placeholder sits; the concatenation then forms the whole template.
        if (tagName.equals("<soundbutton>")) {
            button = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" " +
                    "href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" " +
                    "src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>"
                    .replace("MyHtmlMedImage", "soundbutton");
            href = "play/" + target;
        } else if (tagName.equals("<videobutton>")) {
            button = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" " +
                    "href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" " +
                    "src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>"
                    .replace("MyHtmlMedImage", "videobutton");
            href = "play/" + target;
        } else if (tagName.equals("<conversationbutton>")) {
            button = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" " +
                    "href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" " +
                    "src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>"
                    .replace("MyHtmlMedImage", "convbutton");
            href = "play/" + target;
        } else if (target.indexOf(';') >= 0) {
            // "target;caption" - the caption picks the button image
            String[] parts = target.split(";");
            // Only the part before the first ';' becomes the link target; a target with nothing
            // after the ';' leaves a single element, so parts[1] throws, and readHotspots catches
            // that and keeps only the hotspots built so far.
            String description = parts[1];
            target = parts[0];
            String buttonName;

            // The caption is checked against fixed pairs of escaped substrings in this order, and
            // the first pair found wins.
            if (description.contains("\u0635\u0641\u062d\u0647") && description.contains("\u0642\u0628\u0644")) {
                buttonName = "backbutton";
            } else if (description.contains("\u0645\u0634\u0627\u0647\u062f\u0647") && description.contains("\u06a9\u0627\u0631\u062a")) {
                buttonName = "cardbutton";
            } else if (!description.contains("\u0645\u0634\u0627\u0647\u062f\u0647") || !description.contains("\u062a\u0648\u0636\u06cc\u062d\u0627\u062a")) {
                if (description.contains("\u0645\u062a\u0646") && description.contains("\u0635\u0648\u062a\u06cc")) {
                    buttonName = "lyricsbutton";
                } else if (description.contains("\u0645\u0634\u0627\u0647\u062f\u0647") && description.contains("\u062a\u0645\u0631\u06cc\u0646\u0627\u062a")) {
                    buttonName = "qubutton";
                } else if (description.contains("\u0631\u0627\u0647\u0646\u0645\u0627") && tagName.equals("<htmbutton>")) {
                    buttonName = "descbutton";
                } else if (description.contains("\u0631\u0627\u0647\u0646\u0645\u0627")) {
                    buttonName = "helpbutton";
                } else {
                    // A caption with no known keyword falls back to the picture image and returns
                    // directly with the same positioning steps as the shared path below.
                    button = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" " +
                            "href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" " +
                            "src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>"
                            .replace("MyHtmlMedImage", "pixbutton");
                    href = "play/" + target;

                    // Coordinates are unscaled image pixels; a non-numeric or missing value
                    // throws, which readHotspots catches and which ends the hotspot list.
                    int left = Integer.parseInt(coords[0]);
                    int top = Integer.parseInt(coords[1]);
                    if (left < 1) left = 1;
                    // Keeps the 48-pixel button inside the image width: with imageWidth 800 a left
                    // of 790 reaches 752 or more and becomes 751.
                    if (left >= imageWidth - 48) left = imageWidth - 48 - 1;
                    if (top < 1) top = 1;

                    // Button size and position are multiplied by the same scale as the image, so
                    // the button stays over the same spot of the page.
                    int scaledSize = (int) (48 * scale);
                    return button.replace("MyHtmlMedWidthpx", String.valueOf(scaledSize))
                            .replace("MyHtmlMedHeightpx", String.valueOf(scaledSize))
                            .replace("MyHtmlMedLeft", String.valueOf((int) (left * scale)))
                            .replace("MyHtmlMedTop", String.valueOf((int) (top * scale)))
                            .replace("MyHtmlMedHref", "zalmezo://" + href);
                }
            } else {
                // Reached when the caption holds both substrings tested above.
                buttonName = "descbutton";
            }

            button = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" " +
                    "href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" " +
                    "src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>"
                    .replace("MyHtmlMedImage", buttonName);
            href = "play/" + target;
        } else {
            button = "<a style=\"position: absolute; padding: 0px; margin: 0px; display: block; left: MyHtmlMedLeftpx; top: MyHtmlMedToppx; \" " +
                    "href=\"MyHtmlMedHref\" title=\"Click here\"><img style=\"width: MyHtmlMedWidthpx; height: MyHtmlMedHeightpx; padding: 0px; margin: 0px; border: none;\" " +
                    "src=\"file:///android_asset/Data/res/MyHtmlMedImage.png\"/></a>"
                    .replace("MyHtmlMedImage", "pixbutton");
            href = "play/" + target;
        }

        // Left is clamped to at least 1 and below imageWidth - 48, top to at least 1, all before
        // scaling; example: left 0, top 30, scale 0.5 give left 0 and top 15 in the page.
        int left = Integer.parseInt(coords[0]);
        int top = Integer.parseInt(coords[1]);
        if (left < 1) left = 1;
        if (left >= imageWidth - 48) left = imageWidth - 48 - 1;
        if (top < 1) top = 1;

        int scaledSize = (int) (48 * scale);
        // Placeholders are replaced one by one; the left and top placeholders keep their trailing
        // "px", and the href becomes the custom scheme followed by "play/" and the target.
        return button.replace("MyHtmlMedWidthpx", String.valueOf(scaledSize))
                .replace("MyHtmlMedHeightpx", String.valueOf(scaledSize))
                .replace("MyHtmlMedLeft", String.valueOf((int) (left * scale)))
                .replace("MyHtmlMedTop", String.valueOf((int) (top * scale)))
                .replace("MyHtmlMedHref", "zalmezo://" + href);
    }

    /**
     * Appends utm query parameters naming the platform, the app name and the version code. A URL
     * that already has '?' gets '&' and the parameters; otherwise a '/' is added when missing,
     * then '?' and the parameters. Any failure returns the URL unchanged.
     */
    public final String appendTrackingParams(String url) {
        try {
            // Fallback used when the app name resource cannot be read.
            String appName = "elearning";
            try {
                // Spaces are removed so the app name forms one token in the query string.
                appName = getResources().getString(R.string.app_name)
                        .replace(" ", "")
                        .trim();
            } catch (Exception e) {
            }
            // Stays 0 when the package info lookup fails.
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            String params = "utm_source=android&utm_medium=" + appName +
                    "&utm_campaign=android_application&utm_version=" + versionCode;
            if (url.contains("?")) {
                url = url + "&" + params;
            } else {
                if (!url.endsWith("/")) {
                    url = url + "/";
                }
                url = url + "?" + params;
            }
        } catch (Exception e) {
        }
        return url;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_view);

        contentWebView = findViewById(R.id.lessons_webView);
        contentWebView.getSettings().setUseWideViewPort(false);
        contentWebView.getSettings().setDisplayZoomControls(false);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        contentWebView.setScrollbarFadingEnabled(false);
        // Routes every link of the main view through handleLinkUrl.
        contentWebView.setWebViewClient(new BookViewWebClient());

        alertWebView = findViewById(R.id.alert_webView);
        alertWebView.getSettings().setUseWideViewPort(false);
        alertWebView.getSettings().setDisplayZoomControls(false);
        alertWebView.getSettings().setBuiltInZoomControls(true);
        alertWebView.getSettings().setJavaScriptEnabled(true);
        alertWebView.getSettings().setLoadWithOverviewMode(true);
        alertWebView.getSettings().setSupportZoom(true);
        alertWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        alertWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        alertWebView.setScrollbarFadingEnabled(false);
        // Routes overlay links through handleLinkUrl too, so buttons in media pages can play audio
        // or open other pages.
        alertWebView.setWebViewClient(new BookViewWebClient());

        alertPanel = findViewById(R.id.AlertDialog);
        // The overlay stays hidden until showMediaPage or the video notice fills it.
        alertPanel.setVisibility(View.GONE);

        ImageButton btnDialogClose = findViewById(R.id.btnDialogClose);
        btnDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPanel.setVisibility(View.GONE);
            }
        });

        mediaPanel = findViewById(R.id.book_mediaplayer);
        // INVISIBLE rather than GONE keeps the panel laid out, so resizeAlertWebView can read its
        // height and top before any audio plays.
        mediaPanel.setVisibility(View.INVISIBLE);
        // One player serves the whole activity; each new track resets it instead of creating
        // another, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        handler = new Handler();
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of a track runs the same reset as the close button, leaving the
                // player in state 3.
                stopPlayback();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeks once to a pending resume position and clears it, so later preparations
                // start at zero.
                if (resumePosition > 0) {
                    mediaPlayer.seekTo(resumePosition);
                    resumePosition = 0;
                }
                // Playback, the pause icon, state 1 and the progress loop start together;
                // scheduleProgress needs state 1 to post the loop.
                mediaPlayer.start();
                progressBar.setEnabled(true);
                playButton.setImageResource(R.drawable.baseline_pause_white_48);
                playerState = 1;
                scheduleProgress();
                mediaPanel.setVisibility(View.VISIBLE);
            }
        });
        durationText = findViewById(R.id.songDuration);
        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and resets the player before hiding the panel, so no audio keeps playing
                // out of sight.
                stopPlayback();
                mediaPanel.setVisibility(View.INVISIBLE);
            }
        });
        playButton = findViewById(R.id.btnPlay);
        progressBar = findViewById(R.id.songProgressBar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress loop while the thumb is dragged, so the updater does not move
                // it under the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                int totalDuration = mediaPlayer.getDuration();
                int seekPosition = seekBar.getProgress();
                // Progress is a percentage of whole seconds: progress 50 with a 183500 ms track
                // gives 183 seconds, half is 91.5, truncated to 91, so playback seeks to 91000 ms.
                mediaPlayer.seekTo((int) ((seekPosition / 100.0) * (totalDuration / 1000)) * 1000);
                // Restarts the progress loop; it only posts while the player is in state 1.
                scheduleProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles pause and resume; in state 3 it stops, resets and prepares audioFileName
                // again, so a stopped track restarts from the start.
                if (playerState == 1) {
                    mediaPlayer.pause();
                    playerState = 2;
                    playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                    handler.removeCallbacks(progressUpdater);
                } else if (playerState == 2) {
                    mediaPlayer.start();
                    progressBar.setEnabled(true);
                    playButton.setImageResource(R.drawable.baseline_pause_white_48);
                    playerState = 1;
                    scheduleProgress();
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    prepareMedia();
                }
            }
        });

        // The three lists are required; if any is missing a message is shown and the activity
        // finishes, and the return stops the rest of setup from reading null lists.
        codes = getIntent().getStringArrayListExtra("cCode");
        values = getIntent().getStringArrayListExtra("cValue");
        titles = getIntent().getStringArrayListExtra("cTitle");
        if (codes == null || values == null || titles == null) {
            Toast.makeText(this, "\u0644\u0637\u0641\u0627 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u0643\u0627\u0645\u0644 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u062e\u0648\u062f \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // A missing lesson number gives -1, which turns off visit recording in showItem.
            selectedLesson = getIntent().getIntExtra("SelectedLesson", -1);
            classTitle = getIntent().getStringExtra("cClassTitle");
        } catch (Exception e) {
        }

        ExtendedFloatingActionButton fab2 = findViewById(R.id.fab2);
        // Unlike the other fab, this skips the overlay and player checks of onBackPressed and goes
        // straight to web history or the exit prompt.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });

        ExtendedFloatingActionButton wlfab = findViewById(R.id.wlfab);
        wlfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A second tap while the overlay shows the word list hides it; when the
                    // overlay has no URL yet, getUrl returns null, the exception is caught and the
                    // list is shown.
                    if (alertWebView.getUrl().contains(wordListFile + ".htm")) {
                        alertWebView.loadUrl("");
                        alertPanel.setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                }
                showMediaPage(wordListFile + ".htm");
            }
        });
        // Only the first word-list entry is taken; it is removed from all three lists so grid
        // positions and page indices still match.
        int wlIndex = codes.indexOf("<wordlistviewer>");
        if (wlIndex >= DEFAULT_INDEX) {
            wordListFile = values.get(wlIndex);
            wlfab.setVisibility(View.VISIBLE);
            codes.remove(wlIndex);
            values.remove(wlIndex);
            titles.remove(wlIndex);
        } else {
            wlfab.setVisibility(View.INVISIBLE);
        }

        lessonsList = findViewById(R.id.lessons_gridView);
        lessonsList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller());
        lessonsList.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives only the page count; row taps reach the activity through
        // RecyclerTouchHandler with a BookViewHandler.
        PageGridAdapter pageAdapter = new PageGridAdapter(codes.size());
        lessonsList.setAdapter(pageAdapter);
        lessonsList.addOnItemTouchListener(new RecyclerTouchHandler(getApplicationContext(), lessonsList, new BookViewHandler(this)));

        final ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the full back chain: overlay, player, web history, exit prompt.
                onBackPressed();
            }
        });

        // A lesson with a single page hides the page grid and shows the second fab instead.
        if (codes.size() == 1) {
            showFabHideGrid();
        }

        // Starts on the first page; showItem returns at once when the lists are empty.
        showItem(0);
    }

    /**
     * Sets the overlay height to the requested value, clamped between three times the media panel
     * height and the panel's top minus twice its height; a negative request such as MATCH_PARENT
     * asks for the maximum. Example: panel height 60 and top 1500 give a range of 180 to 1380, so
     * 220 stays 220, 100 becomes 180 and -1 becomes 1380. When the maximum is below the minimum,
     * the maximum wins.
     */
    public final void resizeAlertWebView(int height) {
        try {
            int minHeight = mediaPanel.getHeight() * 3;
            int maxHeight = (mediaPanel.getTop() - (minHeight * 2 / 3));
            int targetHeight = (height < 0) ? maxHeight : height;
            ViewGroup.LayoutParams params = alertWebView.getLayoutParams();
            params.height = Math.min(maxHeight, Math.max(minHeight, targetHeight));
            alertWebView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the link was handled here and the web view must not load it, false to let
     * the view load it. Checks run in order: https anywhere in the URL, then http, then the custom
     * scheme; a URL matching none returns false.
     */
    public static boolean handleLinkUrl(BookViewActivity activity, String url) {
        // Secure links open in an external app unchanged; a failed start is ignored but the link
        // is still consumed.
        if (url.contains("https://")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
            return true;
        } else if (url.contains("http://")) {
            String normalized = url.toLowerCase();
            // Plain http links to in-app pages load inside the web view; other http links open
            // externally with tracking parameters added.
            if (normalized.contains("/inapp")) {
                return false;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.appendTrackingParams(url))));
            } catch (Exception e) {
            }
            return true;
        } else if (url.contains("zalmezo://")) {
            // The command is everything after the first occurrence of the custom scheme; an empty
            // command is consumed with no action.
            String command = url.substring(url.indexOf("zalmezo://") + "zalmezo://".length());
            if (command == null || command.equals("")) {
                return true;
            }
            // The next-page command is consumed without any action.
            if (command.startsWith("go/nextpage")) {
                return true;
            } else if (command.startsWith("go/enterclassroom")) {
                // Same steps as the run-classroom page: hide the grid, show the loading page and
                // start LoadInAppRunnable after 500 ms.
                activity.showFabHideGrid();
                try {
                    activity.showLoadingPage();
                    new Handler().postDelayed(new LoadInAppRunnable(activity), 500);
                } catch (Exception e) {
                }
                return true;
            } else if (command.startsWith("go/exitclassroom")) {
                activity.handleBackPress();
                return true;
            } else if (command.startsWith("go/pronunciation/")) {
                // 17 is the length of "go/pronunciation/"; all slashes are stripped. The expected
                // phrase drops the accent suffixes, the "td_" prefix and digits 0 to 3, then turns
                // underscores into spaces: "td_good_morning1_uk.mp3" becomes "good morning".
                String filePath = command.substring(17).replace("\\", "").replace("/", "");
                try {
                    String text = filePath.replace("_uk.mp3", "")
                            .replace("_us.mp3", "")
                            .replace("td_", "")
                            .replace("0", "")
                            .replace("1", "")
                            .replace("2", "")
                            .replace("3", "")
                            .replace("_", " ").trim();
                    activity.speechTarget = text;
                    // Asks for one free-form English result; the answer returns to
                    // onActivityResult under speechRequestCode. If no recognizer can be started,
                    // the catch shows the recognition error message.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    intent.putExtra("calling_package", activity.getPackageName());
                    activity.startActivityForResult(intent, activity.speechRequestCode);
                } catch (Exception e) {
                    Toast.makeText(activity.getBaseContext(), activity.getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (command.startsWith("download/")) {
                // 9 is the length of "download/"; the command only shows a centered message.
                String filePath = command.substring(9).replace("\\", "").replace("/", "");
                Toast toast = Toast.makeText(activity.getBaseContext(), "\u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u06cc\u0644\u0647\u0627\u06cc \u062a\u0645\u0631\u06cc\u0646 \u062a\u0646\u0647\u0627 \u062f\u0631 \u0646\u0633\u062e\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return true;
            } else if (command.startsWith("play/")) {
                // 5 is the length of "play/"; all slashes are stripped, so the name is looked up
                // directly under Classroom/ and the extension picks the action.
                String filePath = command.substring(5).replace("\\", "").replace("/", "");
                if (filePath.endsWith(".mp3")) {
                    // Stops any current track and its progress loop, then resets the player to
                    // idle so it accepts a new data source before prepareMedia.
                    if (activity.mediaPlayer.isPlaying()) {
                        activity.mediaPlayer.stop();
                    }
                    activity.handler.removeCallbacks(activity.progressUpdater);
                    activity.mediaPlayer.reset();
                    activity.audioFileName = filePath;
                    activity.prepareMedia();
                    return true;
                } else if (filePath.endsWith(".wmv") || filePath.endsWith(".mp4")) {
                    // Video plays only online: without an active connected network, or when the
                    // check throws, a centered message is shown; otherwise the overlay shows a
                    // notice with a link to the online viewer.
                    int internetChecked = 0;
                    NetworkInfo netInfo = null;
                    try {
                        ConnectivityManager cm = (ConnectivityManager)
                                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null && netInfo.isConnected()) {
                            internetChecked = 1;
                        }
                    } catch (Exception e) {
                    }
                    if (internetChecked == 0) {
                        Toast toast = Toast.makeText(activity.getBaseContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\n" + "\u067e\u062e\u0634 \u0641\u0627\u06cc\u0644 \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc \u062f\u0631 \u0646\u0633\u062e\u0647 \u0627\u0646\u062f\u0631\u0648\u06cc\u062f \u0641\u0642\u0637 \u0628\u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    } else {
                        // Tapping this link later passes through the http branch above, so it
                        // opens externally with tracking parameters.
                        String webPage = "http://www.academy.example/Viewer/?media=" + filePath;
                        String htmlData = activity.buildPageHeader()
                                + "<div class=\"DivBorder p-fa\" style=\"margin-top: .5em;\">"
                                + "<p>\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u06cc\u062f\u06cc\u0648\u06cc \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0628\u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646\u060c \u06af\u0632\u06cc\u0646\u0647 \u00ab\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646\u00bb \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f:</p>"
                                + "<div style=\"font-size: medium; text-align: center;\">"
                                + "<a class=\"DivBtn\" href=\"" + webPage + "\">\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646</a>"
                                + "</div>"
                                + "<br /><hr /><p style=\"font-size: small;\">"
                                + "\u0646\u0645\u0627\u06cc\u0634 \u0641\u0627\u06cc\u0644\u0647\u0627\u06cc \u0648\u06cc\u062f\u06cc\u0648\u06cc\u06cc\u060c \u062a\u0646\u0647\u0627 \u062f\u0631 <strong>\u0646\u0633\u062e\u0647 \u0648\u06cc\u0646\u062f\u0648\u0632</strong> \u0628\u0635\u0648\u0631\u062a \u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f."
                                + "</p></div></body></html>";
                        // The notice gets a fixed 220 dp height, still clamped by
                        // resizeAlertWebView.
                        activity.resizeAlertWebView(activity.dpToPx(220));
                        activity.alertWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", htmlData, "text/html", "UTF-8", null);
                        activity.alertPanel.setVisibility(View.VISIBLE);
                        return true;
                    }
                } else if (filePath.endsWith(".htm") || filePath.endsWith(".jpg")) {
                    // HTML pages and JPEG images open in the overlay.
                    activity.showMediaPage(filePath);
                    return true;
                } else if (filePath.endsWith(".m3u")) {
                    Toast toast = Toast.makeText(activity.getBaseContext(), "\u067e\u062e\u0634 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062a\u0644\u0641\u0638 \u062a\u0646\u0647\u0627 \u062f\u0631 \u0646\u0633\u062e\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646\u067e\u0630\u06cc\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return true;
                } else if (filePath.endsWith(".m3x")) {
                    String param = filePath;
                    int start = param.lastIndexOf("Classroom/");
                    if (start > 0) {
                        param = param.substring(start);
                    }
                    // Opens the album screen with the file name and the current lesson and page.
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    intent.putExtra("param", param);
                    intent.putExtra("SelectedLesson", activity.selectedLesson);
                    intent.putExtra("SelectedPart", activity.partIndex);
                    activity.startActivity(intent);
                    return true;
                } else if (filePath.endsWith(".txt")) {
                    String param = filePath;
                    int start = param.lastIndexOf("Classroom/");
                    if (start > 0) {
                        param = param.substring(start);
                    }
                    // Opens the conversation screen with the file name and the current lesson and
                    // page.
                    Intent intent = new Intent(activity, ConvActivity.class);
                    intent.putExtra("param", param);
                    intent.putExtra("SelectedLesson", activity.selectedLesson);
                    intent.putExtra("SelectedPart", activity.partIndex);
                    activity.startActivity(intent);
                    return true;
                }
                // Any other extension is consumed without action.
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the progress updater 100 ms ahead only while playing; the updater then reposts itself
     * every 100 ms until removeCallbacks drops it.
     */
    public final void scheduleProgress() {
        if (playerState != 1) {
            return;
        }
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * First call shows a hint and opens a five-second window by setting exitArmed false; a call
     * inside that window cancels the timer and hint and finishes the activity, and onFinish
     * re-arms the warning after five seconds.
     */
    public final void confirmExit() {
        final Toast toast = Toast.makeText(getBaseContext(), "\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT);
        if (exitArmed) {
            toast.show();
            exitTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                @Override
                public void onFinish() {
                    exitArmed = true;
                }
            };
            exitTimer.start();
            exitArmed = false;
        } else {
            if (exitTimer != null) {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            finish();
        }
    }

    /**
     * When the main view shows an in-app page whose URL holds "clx=" and has history, goes back
     * one step; in every other case asks for exit confirmation.
     */
    public final void handleBackPress() {
        String currentUrl = contentWebView.getUrl();
        if (currentUrl != null) {
            String normalized = currentUrl.toLowerCase();
            if (normalized.contains("/inapp") && normalized.contains("clx=")) {
                if (contentWebView.canGoBack()) {
                    contentWebView.goBack();
                    return;
                }
            }
        }
        confirmExit();
    }

    /**
     * Sets the seek bar to the position as a percentage of the duration and the text to mm:ss,
     * then reposts itself. Example: position 83500 of 167000 ms gives 50 and "01:23" (1 minute, 83
     * - 60 = 23 seconds).
     */
    public final Runnable progressUpdater = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            long dur = mediaPlayer.getDuration();
            long pos = mediaPlayer.getCurrentPosition();
            progressBar.setProgress((int) ((pos * 100) / dur));
            durationText.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(pos),
                    TimeUnit.MILLISECONDS.toSeconds(pos) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(pos))));
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Clears the progress bar and time text, removes the updater, returns the player to idle with
     * stop and reset, and sets state 3. If any step throws, the later steps, including the state
     * change, are skipped.
     */
    public final void stopPlayback() {
        try {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            scheduleProgress();
            playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
            handler.removeCallbacks(progressUpdater);
            durationText.setText("");
            mediaPlayer.stop();
            mediaPlayer.reset();
            playerState = 3;
        } catch (Exception e) {
        }
    }

    /**
     * Converts dp with the screen's horizontal dpi over the 160 dpi baseline rather than the
     * display density; example: xdpi 320 turns 220 dp into 440 pixels.
     */
    public final int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * scale);
    }

    @Override
    public final void onBackPressed() {
        // The back key closes the overlay first, then stops an active or paused track, and only
        // then goes to web history or the exit prompt.
        if (alertPanel.getVisibility() == View.VISIBLE) {
            alertPanel.setVisibility(View.GONE);
            return;
        }
        if (playerState != 3) {
            stopPlayback();
            mediaPanel.setVisibility(View.INVISIBLE);
            return;
        }
        handleBackPress();
    }

    @Override
    public final void onDestroy() {
        // Stops before releasing; after release the player cannot be used again.
        stopPlayback();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        try {
            if (playerState == 1) {
                playButton.setImageResource(R.drawable.baseline_play_arrow_white_48);
                mediaPlayer.pause();
                playerState = 2;
                handler.removeCallbacks(progressUpdater);
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Shows the page at position, ignoring positions outside the lists. It records partIndex,
     * stops audio and hides both panels, renders according to the page code, and on the last page
     * stores a visit timestamp when a lesson number was given.
     */
    public final void showItem(int position) {
        if (position < 0 || position >= codes.size())
            return;

        partIndex = position;

        if (playerState != 3)
            stopPlayback();

        mediaPanel.setVisibility(View.INVISIBLE);
        alertPanel.setVisibility(View.GONE);

        // Loads the page image only to measure it; the scale maps bitmap pixels to the viewport
        // width in CSS pixels. Example: 1080 pixels at scaledDensity 2.625 give 411, and an
        // 822-pixel bitmap gives a scale of 0.5. scaledDensity includes the font scale, so the
        // width also follows the font setting.
        if (codes.get(position).equals("<bookviewer>")) {
            String fileName = values.get(position);
            String hotspotFile = fileName + ".med";
            try {
                InputStream pageStream = getAssets().open("Classroom/" + fileName + ".jpg");
                Bitmap bitmap = BitmapFactory.decodeStream(pageStream);
                pageStream.close();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int viewportWidth = (int) (displayMetrics.widthPixels / displayMetrics.scaledDensity);
                int bitmapWidth = bitmap.getWidth();
                float scale = (float) viewportWidth / bitmapWidth;

                // The background comes from the .med file's background record as "r;g;b"; fewer
                // than three parts or a failed parse leave white.
                int red = 255, green = 255, blue = 255;
                String bgColor = "#ffffff";
                try {
                    String bgString = readBackgroundColor(hotspotFile);
                    String[] parts = bgString.split(";");
                    if (parts.length > 2) {
                        red = Integer.parseInt(parts[0]);
                        green = Integer.parseInt(parts[1]);
                        blue = Integer.parseInt(parts[2]);
                        bgColor = String.format(Locale.ENGLISH, "#%02x%02x%02x", red, green, blue);
                    }
                } catch (Exception e) {
                }

                // The image and, after it, the hotspot links sit in one absolutely positioned div,
                // so hotspot coordinates share the image's origin.
                String html = "<html><body " +
                        "style=\"background-color: " + bgColor + "; margin: 0px; padding: 0px; width: 100%;\">" +
                        "<div style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px;\">" +
                        "<img src=\"" + fileName + ".jpg\" alt=\"\" " +
                        "style=\"position: absolute; left: 0px; top: 0px; " +
                        "margin: 0px 0px 0px 0px; padding: 0px; width: " + viewportWidth + "px;\" />";

                String hotspots = readHotspots(hotspotFile, scale, bitmapWidth);
                String closeHtml = html + hotspots + "</div></body></html>";
                // The Classroom/ base URL lets the relative image name resolve; hotspot button
                // images use absolute asset paths.
                contentWebView.loadDataWithBaseURL("file:///android_asset/Classroom/", closeHtml,
                        "text/html", "UTF-8", null);

                ConstraintLayout layout = findViewById(R.id.book_view_layout);
                // The layout behind the web view gets the page colour so any uncovered area blends
                // in; any failure above leaves the previous page showing.
                layout.setBackgroundColor(Color.rgb(red, green, blue));
            } catch (Exception e) {
            }
        } else if (codes.get(position).equals("<htmlviewer>") || codes.get(position).equals("<htmlviewer2>")) {
            // Both HTML codes load the value as a .htm asset.
            loadHtmlPage(values.get(position));
        } else if (codes.get(position).equals("<runclassroom>")) {
            showFabHideGrid();
            // Shows the loading page and runs LoadInAppRunnable 500 ms later on a new handler.
            try {
                showLoadingPage();
                new Handler().postDelayed(new LoadInAppRunnable(this), 500);
            } catch (Exception e) {
            }
        } else if (codes.get(position).equals("<runhelp>")) {
            showFabHideGrid();

            String html = buildPageHeader() +
                    "<div style=\"text-align: center; width: 100%; padding: 24px 0 0 0;\">" +
                    "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"\u0622\u06a9\u0627\u062f\u0645\u06cc \u0646\u0645\u0648\u0646\u0647\" />" +
                    "</div>" +
                    "<div style=\"text-align: justify;\">";
            // Appends a text asset to the page line by line; a byte-order mark is stripped from
            // the first line only.
            try {
                InputStream stream = getAssets().open("Data/res/ABE71D14.png");
                BufferedReader in = new BufferedReader(new InputStreamReader(stream, getFileCharset()));
                String line = in.readLine().replace(String.valueOf((char) 0xFEFF), "");
                while (line != null) {
                    html = html + line;
                    line = in.readLine();
                }
                in.close();
                stream.close();
            } catch (Exception e) {
            }
            html = html + "<div class=\"DivLogoFa\"><img src=\"ABF71D23.png\" /><span>\u062f\u0631\u0628\u0627\u0631\u0647 ...</span></div> <div class=\"DivBorder p-fa\"><p style=\"margin-top: 0;\">\u0643\u0644\u06cc\u0647 \u062d\u0642\u0648\u0642 \u0645\u0627\u062f\u06cc \u0648 \u0645\u0639\u0646\u0648\u06cc \u0627\u06cc\u0646 \u0627\u062b\u0631 \u0628\u0627 \u0627\u0633\u062a\u0646\u0627\u062f \u0628\u0647 \u0645\u0627\u062f\u0647 8 \u0642\u0627\u0646\u0648\u0646 \u062d\u0645\u0627\u06cc\u062a \u0627\u0632 \u067e\u062f\u06cc\u062f\u0622\u0648\u0631\u0646\u062f\u06af\u0627\u0646 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u0647\u0627\u06cc \u0631\u0627\u06cc\u0627\u0646\u0647 \u0627\u06cc \u0645\u0635\u0648\u0628 \u0645\u062c\u0644\u0633 \u0634\u0648\u0631\u0627\u06cc \u0627\u0633\u0644\u0627\u0645\u06cc \u0648 \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0627\u062c\u0631\u0627\u06cc\u06cc \u0642\u0627\u0646\u0648\u0646 \u0645\u0630\u0643\u0648\u0631 \u060c \u0645\u062d\u0641\u0648\u0638 \u0628\u0648\u062f\u0647 \u0648 \u0647\u0631\u06af\u0648\u0646\u0647 \u062a\u0643\u062b\u06cc\u0631 \u0648 \u062a\u0648\u0632\u06cc\u0639 \u0622\u0646 \u0628\u062f\u0648\u0646 \u0627\u062e\u0630 \u0645\u062c\u0648\u0632 \u0643\u062a\u0628\u06cc \u0646\u0627\u0634\u0631 \u067e\u06cc\u06af\u0631\u062f \u0642\u0627\u0646\u0648\u0646\u06cc \u062f\u0627\u0631\u062f." +
                    "</p><p>";
            html = html + "\u0646\u0634\u0627\u0646\u06cc \u0633\u0627\u06cc\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc:<br/> www.academy.example";
            html = html + "<br />";
            html = html + "\u0646\u0634\u0627\u0646\u06cc \u067e\u0633\u062a \u0627\u0644\u0643\u062a\u0631\u0648\u0646\u06cc\u0643:<br/> info@academy.example";
            html = html + "</p></div></div>";
            html = html + buildFooterHtml();
            html = html + "</body></html>";

            try {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // One tenth of the screen width in CSS pixels; elements of class WideImage get a
                // maximum width of nine tenths. Example: 411 gives 41, so the maximum is 369
                // pixels.
                int psw = (int) ((dm.widthPixels / dm.scaledDensity) / 10);
                html = html.replace("class=\"WideImage\"", "style=\"max-width:" + (psw * 9) + "px;\"");
            } catch (Exception e) {
            }

            contentWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
        } else if (codes.get(position).equals("<runreport>")) {
            showFabHideGrid();
            // The report lists every title with its value, except an entry whose title equals one
            // fixed escaped string, then each stored quiz result with its score, then the average
            // score.
            String html = buildPageHeader() +
                    "<div class=\"p-fa\" style=\"font-size: medium; margin-top: 1em;\">" +
                    "<p style=\"margin: .2em .5em .2em .5em;\">\u06af\u0632\u0627\u0631\u0634 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc " + classTitle + "</p>";
            html = html + "<p style=\"margin: .2em .5em .2em .5em;\">\u062a\u0627\u0631\u06cc\u062e : " + DateFormatter.format(Calendar.getInstance(), " ") + " </p>";
            html = html + "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u06af\u0632\u0627\u0631\u0634 \u0645\u0637\u0627\u0644\u0639\u0647 \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc</span></div>";
            html = html + "<div class=\"DivBorder p-fa\">" +
                    "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";
            for (int i = 0; i < titles.size(); i++) {
                if (!titles.get(i).equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")) {
                    html = html + "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">"
                            + titles.get(i).replace("|", "<br />") + "</td><td style=\"padding: .2em .5em .2em .5em; white-space: nowrap;\">"
                            + values.get(i) + "</td></tr>";
                }
            }
            html = html + "</table>";
            html = html + "</div>";
            html = html + "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>\u06af\u0632\u0627\u0631\u0634 \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc</span></div>";
            html = html + "<div class=\"DivBorder p-fa\">";
            int totalScore = 0;
            int totalCount = 0;
            QuestionStore dataStore = new QuestionStore(getApplicationContext());
            try {
                html = html + "<table border=\"1\" style=\"width:100%; border-collapse: collapse; font-size: small; direction: rtl;\">";
                // Scans a fixed 100 by 100 grid of stored quiz slots; only records with exactly
                // five fields count. A record whose first index has no title throws, and the catch
                // ends the scan with the table left open.
                for (int i = 0; i < 100; i++) {
                    for (int j = 0; j < 100; j++) {
                        ArrayList<String> loadedData = dataStore.loadQuestion(i, j);
                        if (loadedData.size() == 5) {
                            String qCode = loadedData.get(0);
                            String qDate = loadedData.get(1);
                            String qTime = loadedData.get(2);
                            int qTrue = Integer.parseInt(loadedData.get(3));
                            int qFalse = Integer.parseInt(loadedData.get(4));

                            html = html + "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #00ACC1;padding: .2em;\">";
                            html = html + titles.get(i).replace("|", "<br />") + "<hr />";
                            html = html + "[" + qCode.replace("|", "-") + "]";
                            html = html + "</td><td style=\"text-align: right;padding: .2em; white-space: nowrap;\">";
                            html = html + "\u062a\u0627\u0631\u06cc\u062e: " + qDate + "<br />";
                            html = html + "\u0645\u062f\u062a \u067e\u0627\u0633\u062e\u06af\u0648\u06cc\u06cc: " + qTime + " \u062b\u0627\u0646\u06cc\u0647 <br />";
                            int total = qTrue + qFalse;
                            html = html + "\u067e\u0627\u0633\u062e\u0647\u0627\u06cc \u0635\u062d\u06cc\u062d: " + qTrue + " \u0627\u0632 " + total + "<br />";
                            // Integer percentage of correct answers: 7 correct and 3 wrong give
                            // 70; a record with no answers scores 0.
                            int score = (total != 0) ? (qTrue * 100 / total) : 0;
                            html = html + "\u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0633\u0628 \u0634\u062f\u0647: " + score + " % ";
                            totalScore = totalScore + score;
                            totalCount++;
                            html = html + "</td></tr>";
                        }
                    }
                }
                html = html + "</table>";
            } catch (Exception e) {
            }
            // With no quiz records, a fixed notice replaces the results.
            if (totalCount < 1) {
                html = html + "<p style=\"text-align: right; color: #00838F;\">\u0634\u0645\u0627 \u0647\u0646\u0648\u0632 \u062f\u0631 \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u062f\u0631\u0633\u0647\u0627 \u0634\u0631\u06a9\u062a \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f \u0648 \u06cc\u0627 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0634\u0645\u0627 \u0641\u0627\u0642\u062f \u062a\u0645\u0631\u06cc\u0646\u0627\u062a \u0627\u0631\u0632\u0634\u06cc\u0627\u0628\u06cc \u0622\u0641\u0644\u0627\u06cc\u0646 \u0645\u06cc \u0628\u0627\u0634\u062f.</p>";
            }
            html = html + "</div>";
            if (totalCount > 0) {
                html = html + "<div style=\"text-align: center; color: #FFFF8D; background-color: #00695C; font-weight: bold; padding: .5em 1em .5em 1em;\">";
                // The average is integer division: scores 70 and 85 give 155 / 2 = 77.
                html = html + "\u062c\u0645\u0639 \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a \u06a9\u0633\u0628 \u0634\u062f\u0647: " + (totalScore / totalCount) + " % ";
                html = html + "</div>";
            }
            html = html + "</div>";
            html = html + buildFooterHtml();
            html = html + "</body></html>";
            contentWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
        }

        // Opening the last page stores a check mark and the date under "VisitedData[lesson]" in
        // preferences named after the package; apply writes it asynchronously and failures are
        // ignored.
        if (position == codes.size() - 1) {
            if (selectedLesson >= 0) {
                String timeStr = "\u2713 " + DateFormatter.format(Calendar.getInstance(), " ");
                Context applicationContext = getApplicationContext();
                int lesson = selectedLesson;
                try {
                    SharedPreferences.Editor editor = applicationContext.getSharedPreferences(applicationContext.getPackageName(),
                            Context.MODE_PRIVATE).edit();
                    editor.putString("VisitedData[" + lesson + "]", timeStr);
                    editor.apply();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Holds the activity for RecyclerTouchHandler, which is given it for taps on the page grid
     * rows.
     */
    public static final class BookViewHandler implements RecyclerTouchHandler.RecyclerClickListener {
        public final BookViewActivity owner;

        public BookViewHandler(BookViewActivity owner) {
            this.owner = owner;
        }
    }

    /**
     * Link client shared by both web views: every URL goes to handleLinkUrl, a false result falls
     * back to the default handling, and any exception blocks the load by returning true.
     */
    public final class BookViewWebClient extends WebViewClient {
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();
                if (!handleLinkUrl(BookViewActivity.this, url.trim()))
                    return super.shouldOverrideUrlLoading(view, request);
                else
                    return true;
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (!handleLinkUrl(BookViewActivity.this, url.trim()))
                    return super.shouldOverrideUrlLoading(view, url);
                else
                    return true;
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
            try {
                // Before Lollipop the request URL cannot be used, so the view's current URL stands
                // in.
                String currentUrl = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ? request.getUrl().toString() : view.getUrl();
                currentUrl = currentUrl.trim().toLowerCase();
                if (currentUrl.contains("/inapp")) {
                    Toast toast = Toast.makeText(getBaseContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f \u0628\u0647 \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc\n" + "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    view.stopLoading();
                    confirmExit();
                } else {
                    super.onReceivedError(view, request, error);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the main view with a waiting page built from the shared header and the asset
     * stylesheet.
     */
    public final void showLoadingPage() {
        String html = buildPageHeader() +
                "<div style=\"text-align: center; width: 100%; padding: 48px 0 24px 0;\">" +
                "<img src=\"ABF71D40.png\" style=\"width: 250px; height: auto;\" alt=\"\u0622\u06a9\u0627\u062f\u0645\u06cc \u0646\u0645\u0648\u0646\u0647\" />" +
                "</div>" +
                "<p class=\"p-fa-bold\" style=\"text-align: center; font-size: medium; color: #424242;\">" +
                "\u062f\u0631 \u062d\u0627\u0644 \u062e\u0648\u0627\u0646\u062f\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc" +
                "</p>" +
                "<p class=\"p-fa\" style=\"text-align: center; font-size: large; color: #616161;\">" +
                "\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f..." +
                "</p>" +
                "</body></html>";
        contentWebView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
    }

    /**
     * An .htm name loads at full overlay height. Another name is treated as an image scaled to the
     * screen width minus 10 dp, with the overlay as tall as the scaled image: a 600 by 900 bitmap
     * shown at 300 pixels wide asks for 450. If the image cannot be opened or decoded, the name is
     * loaded as a URL at full height.
     */
    public final void showMediaPage(String fileName) {
        boolean isImage = false;
        if (fileName.endsWith(".htm")) {
            resizeAlertWebView(FrameLayout.LayoutParams.MATCH_PARENT);
            alertWebView.loadUrl("file:///android_asset/Classroom/" + fileName);
        } else {
            try {
                InputStream imageStream = getAssets().open("Classroom/" + fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int viewportWidth = (int) ((displayMetrics.widthPixels - dpToPx(10)) / displayMetrics.scaledDensity);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                float scale = (float) viewportWidth / bitmapWidth;

                resizeAlertWebView((int) (scale * bitmapHeight));

                String html = "<html><body " +
                        "style=\"background-color: #ffffff; margin: 0px; padding: 0px; width: 100%;\">" +
                        "<div style=\"position: absolute; left: 0px; top: 0px; margin: 0px; padding: 0px;\">" +
                        "<img src=\"" + fileName + "\" alt=\"\" " +
                        "style=\"position: absolute; left: 0px; top: 0px; " +
                        "margin: 0px; padding: 0px; width: " + viewportWidth + "px;\" />";

                html = html + "</div></body></html>";
                alertWebView.loadDataWithBaseURL("file:///android_asset/Classroom/", html, "text/html", "UTF-8", null);
                isImage = true;
            } catch (Exception e) {
            }
            if (!isImage) {
                resizeAlertWebView(FrameLayout.LayoutParams.MATCH_PARENT);
                alertWebView.loadUrl("file:///android_asset/Classroom/" + fileName);
            }
        }
        // Scrolls to the top so a new page does not keep the last page's scroll position.
        alertWebView.scrollTo(0, 0);
        alertPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Returns UTF-8 on every version; the constant class is used only where it exists, from KitKat
     * on.
     */
    public final Charset getFileCharset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return Charset.forName("UTF-8");
        } else {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * Reads the .med asset as records of three lines: tag, target and "x;y" coordinates, passing
     * each record to buildHotspotHtml and joining the results. A tag line shorter than two
     * characters or an incomplete record ends the list. On any exception the HTML built so far is
     * returned; the close in the catch throws when the open failed, and that is ignored.
     */
    public final String readHotspots(String mediaFileName, float scale, int imageWidth) {
        String hotspots = "";
        InputStream stream = null;
        try {
            stream = getAssets().open("Classroom/" + mediaFileName);
            if (stream != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(stream, getFileCharset()));
                // Each entry takes three lines: tag, target, coordinates.
                String tagString = in.readLine();
                String medValue;
                String medCoords;
                while (tagString != null) {
                    // Strips the byte-order mark that can precede the first line.
                    tagString = tagString.replace(String.valueOf((char) 0xFEFF), "");
                    if (tagString.length() < 2)
                        break;
                    medValue = in.readLine();
                    if (medValue == null) break;
                    medCoords = in.readLine();
                    if (medCoords == null) break;
                    String[] coords = medCoords.split(";");

                    String htmlButton = buildHotspotHtml(tagString, medValue, coords, scale, imageWidth);
                    hotspots = hotspots + htmlButton;

                    tagString = in.readLine();
                }
                in.close();
                stream.close();
            }
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
        return hotspots;
    }

    /**
     * Loads the named lesson page from Classroom/ and sets a light grey layout background.
     */
    public final void loadHtmlPage(String lessonValue) {
        contentWebView.loadUrl("file:///android_asset/Classroom/" + lessonValue + ".htm");
        try {
            ConstraintLayout layout = findViewById(R.id.book_view_layout);
            layout.setBackgroundColor(Color.rgb(245, 245, 245));
        } catch (Exception e) {
        }
    }

    /**
     * Scans the same three-line records as readHotspots and returns the target of the first
     * background record, or white when none exists or reading fails.
     */
    public final String readBackgroundColor(String mediaFileName) {
        String backgroundColor = "255;255;255";
        try {
            InputStream stream = getAssets().open("Classroom/" + mediaFileName);
            if (stream != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(stream, getFileCharset()));
                String tagString = in.readLine();
                while (tagString != null) {
                    tagString = tagString.replace(String.valueOf((char) 0xFEFF), "");
                    if (tagString.length() < 2)
                        break;
                    String medValue = in.readLine();
                    if (medValue == null) break;
                    String medCoords = in.readLine();
                    if (medCoords == null) break;
                    if (tagString.equals("<background>")) {
                        backgroundColor = medValue;
                        break;
                    }
                    tagString = in.readLine();
                }
                in.close();
                stream.close();
            }
        } catch (Exception e) {
        }
        return backgroundColor;
    }

    /**
     * Hides the page grid's splitter and shows the second fab, used when a page takes over the
     * screen.
     */
    public final void showFabHideGrid() {
        View lessonsSplitter = findViewById(R.id.lessons_gridView_border);
        lessonsSplitter.setVisibility(View.GONE);
        View fab2 = findViewById(R.id.fab2);
        fab2.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the asset's byte range to the player and prepares it synchronously; the player must
     * already be reset to idle. Asset descriptors only work for uncompressed assets. Any failure
     * sets state 3 and leaves the panel hidden.
     */
    public final void prepareMedia() {
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("Classroom/" + audioFileName);
            long startOffset = descriptor.getStartOffset();
            long length = descriptor.getLength();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), startOffset, length);
            descriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            playerState = 3;
        }
    }

    /**
     * Opens an HTML document with the asset stylesheet and an opened body; callers must append
     * content and close the body and html tags.
     */
    public final String buildPageHeader() {
        String html = "<!DOCTYPE html> <html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta charset=\"utf-8\" /> ";
        html = html + "<title>\u0622\u06a9\u0627\u062f\u0645\u06cc \u0646\u0645\u0648\u0646\u0647</title>";
        html = html + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        html = html + "<meta http-equiv=\"Content-Language\" content=\"fa\" />";
        html = html + "<link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/>";
        html = html + "</head> <body> ";
        return html;
    }

    /**
     * Builds a row of four linked icons, each a sixth of the screen width in CSS pixels but at
     * most 96, with a quarter of that as the gap, then the version line. Example: 411 gives icons
     * of 68 and gaps of 17. The icon links pass through handleLinkUrl's http branch, and the
     * version stays 0 if the lookup fails.
     */
    public final String buildFooterHtml() {
        String html = "<br />";
        try {
            int imgWidth = 0;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            imgWidth = (int) ((dm.widthPixels / dm.scaledDensity) / 6);
            if (imgWidth > 96) imgWidth = 96;
            int margin = imgWidth / 4;

            html = html + "<div style=\"text-align: center; margin-top: 1em; padding-top: 1em; direction: ltr; " +
                    " border-top: 1px #dbdbdb solid; white-space: nowrap; overflow-x: hidden;\">";

            html = html + "<a href=\"http://www.academy.example\">";
            html = html + "<img alt=\"\" src=\"ABF71D41.png\" style=\"margin-right: " +
                    margin + "px; width: " + imgWidth + "px; height: auto;\" /></a>";

            html = html + "<a href=\"http://www.academy.example/eTest\">";
            html = html + "<img alt=\"\" src=\"ABF71D42.png\" style=\"margin-right: " +
                    margin + "px; width: " + imgWidth + "px; height: auto;\" /></a>";

            html = html + "<a href=\"http://www.academy.example/TChannel\">";
            html = html + "<img alt=\"\" src=\"ABF71D43.png\" style=\"margin-right: " +
                    margin + "px; width: " + imgWidth + "px; height: auto;\" /></a>";

            html = html + "<a href=\"http://www.academy.example/Course\">";
            html = html + "<img alt=\"\" src=\"ABF71D44.png\" style=\"width: " +
                    imgWidth + "px; height: auto;\" /></a>";

            html = html + "</div>";
        } catch (Exception e) {
        }

        html = html + "<div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\">";
        html = html + "<img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" />";
        html = html + "<p style=\"padding: 0 1em 0 1em;\">";
        html = html + "<span style=\"font-size: small;\">Sample Academy ver ";

        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        html = html + versionCode;

        html = html + "</span><br />All rights reserved," +
                " Copyright \u00a9 Sample Author 2001-2023.</p></div>";
        return html;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful recognizer results are shown; an empty result list or any exception
        // shows the recognition error message.
        if ((resultCode == RESULT_OK)) {
            try {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (thingsYouSaid == null || thingsYouSaid.isEmpty()) {
                    Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
                } else {
                    String sentence = thingsYouSaid.get(0);
                    // The match result appears in an indefinite snackbar 100 dp from the top,
                    // closed only by its CLOSE action; styling failures are ignored and the
                    // snackbar still shows.
                    if (requestCode == speechRequestCode) {
                        Snackbar snackbar = Snackbar.make(
                                findViewById(android.R.id.content),
                                android.text.Html.fromHtml(buildMatchResult(sentence, speechTarget)),
                                Snackbar.LENGTH_INDEFINITE
                        );

                        Snackbar.SnackbarLayout view = (Snackbar.SnackbarLayout) snackbar.getView();
                        try {
                            view.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
                            ((SnackbarContentLayout) view.getChildAt(0)).getMessageView().setTextColor(Color.WHITE);
                            ((SnackbarContentLayout) view.getChildAt(0)).getActionView().setTextColor(Color.LTGRAY);
                            snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);

                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            params.topMargin = dpToPx(100);
                            view.setLayoutParams(params);
                        } catch (Exception e) {
                        }
                        snackbar.setAction("CLOSE", new SnackbarCloseListener(snackbar));
                        snackbar.show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getText(R.string.recognition_error), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares lower-cased phrases with hyphens, slashes, commas, apostrophes and spaces removed,
     * returning the spoken text with a green tag on a match and an orange tag otherwise. Example:
     * "Good-morning" and "good morning" both reduce to "goodmorning" and match. A null input
     * throws inside the try and yields the no-match tag.
     */
    public static String buildMatchResult(String spokenText, String expectedText) {
        try {
            String spoken = spokenText.toLowerCase()
                    .replace("-", "")
                    .replace("/", "")
                    .replace(",", "")
                    .replace("'", "")
                    .replace(" ", "");
            String target = expectedText.toLowerCase()
                    .replace("-", "")
                    .replace("/", "")
                    .replace(",", "")
                    .replace("'", "")
                    .replace(" ", "");
            if (target.equals(spoken)) {
                return spokenText + "<br><small><font color='#81C784'>[\u062a\u0637\u0627\u0628\u0642 \u06a9\u0627\u0645\u0644]</font></small>";
            }
        } catch (Exception e) {
        }
        return spokenText + "<br><small><font color='#FF8A65'>[\u0639\u062f\u0645 \u062a\u0637\u0627\u0628\u0642]</font></small>";
    }
}
