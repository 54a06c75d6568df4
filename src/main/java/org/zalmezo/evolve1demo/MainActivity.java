/*
 * Loads the course description stored in the Classroom/cls asset into a BookCatalog and lists its
 * lessons with drawer navigation and top-bar buttons. It also launches BookViewActivity, share
 * intents or browser intents from the static handlers and URL helpers. onCreate must run first,
 * because the handlers and onResume all read classroom.catalog. Each time the activity returns to
 * the foreground, onResume rebuilds classroom.lessonTitles from shared preferences, so the list
 * shows whatever VisitedData entries are stored at that moment. The back button closes the drawer
 * first and otherwise needs two presses within five seconds to leave.
 */
package org.zalmezo.evolve1demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.CourseClickListener;
import app.ui.HelpClickListener;
import app.ui.LessonListAdapter;
import app.ui.NavListener;
import app.ui.ReportClickListener;
import app.ui.SchoolClickListener;
import app.ui.ShareClickListener;
import app.ui.TimetableClickListener;

import java.io.DataInputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    public static final int NONE_FLAG = 0;

    /**
     * True when the next back press counts as a first press. It is cleared when the exit window
     * opens and set again by the timer's onFinish.
     */
    public boolean exitArmed = true;
    /**
     * Timer for the exit window opened by the last first press. It is null before any press and
     * after a second press cancels it.
     */
    public CountDownTimer exitTimer = null;

    /**
     * Assigned in onCreate and null until then, which is why onResume checks it before rebuilding
     * the list.
     */
    public BookCatalog classroom = null;
    public ListView lessonListView;

    // Top-bar button handlers.
    public static void openClassroom(MainActivity ctx) {
        // Any failure while reading connectivity counts as offline, so the centered error toast is
        // shown instead of launching the viewer.
        boolean connected;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            connected = false;
        }
        try {
            if (!connected) {
                Toast toast = Toast.makeText(ctx.getBaseContext(),
                        "\u062e\u0637\u0627 \u062f\u0631 \u0648\u0631\u0648\u062f \u0628\u0647 \u0622\u0645\u0648\u0632\u0634\u06af\u0627\u0647 \u0645\u062c\u0627\u0632\u06cc\n\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The viewer receives three parallel lists (code, title, value), here holding one
                // item each; the marker code is the only content, and SelectedLesson is -1, which
                // is never a valid index into catalog.titles.
                ArrayList<String> codes = new ArrayList<>();
                ArrayList<String> titles = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                codes.add("<runclassroom>");
                titles.add("");
                values.add("");
                Intent intent = new Intent(ctx, BookViewActivity.class);
                intent.putStringArrayListExtra("cCode", codes);
                intent.putStringArrayListExtra("cValue", values);
                intent.putStringArrayListExtra("cTitle", titles);
                intent.putExtra("cClassTitle", ctx.classroom.catalog.classTitle);
                intent.putExtra("SelectedLesson", -1);
                ctx.startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    public static void shareCourse(MainActivity ctx) {
        try {
            // The shared text is the subtitle, the class title and a fixed site line, separated by
            // newlines; any failure, such as no app handling ACTION_SEND, is swallowed.
            String text = ctx.classroom.catalog.subtitle + "\n" + ctx.classroom.catalog.classTitle
                    + "\n\n\nwww.course-provider.example/\n";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            ctx.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the same launch as openClassroom with the help marker code, but without a
     * connectivity check and without a try block, so exceptions reach the caller.
     */
    public static void openHelp(MainActivity ctx) {
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        codes.add("<runhelp>");
        titles.add("");
        values.add("");
        Intent intent = new Intent(ctx, BookViewActivity.class);
        intent.putStringArrayListExtra("cCode", codes);
        intent.putStringArrayListExtra("cValue", values);
        intent.putStringArrayListExtra("cTitle", titles);
        intent.putExtra("cClassTitle", ctx.classroom.catalog.classTitle);
        intent.putExtra("SelectedLesson", -1);
        ctx.startActivity(intent);
    }

    //<editor-fold desc="Back-button: double-tap-to-exit">
    @Override
    public final void onBackPressed() {
        // An open drawer consumes the press and leaves exitArmed and exitTimer untouched, so
        // closing the drawer never counts as the first press.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        final Toast toast = Toast.makeText(getBaseContext(), "\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT);

        if (exitArmed) {
            // First press: arm exit, show hint.
            toast.show();
            // Total and interval are both 5000 ms, so onFinish re-arms exit five seconds after the
            // first press; a second press inside that window takes the else branch.
            exitTimer = new CountDownTimer(5000L, 5000L) {
                @Override
                public void onFinish() {
                    exitArmed = true;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }
            };
            exitTimer.start();
            exitArmed = false;
        } else {
            // Second press: cancel the pending toast and exit.
            if (exitTimer != null) {
                // Cancelling the timer keeps onFinish from re-arming exit after the activity has
                // begun finishing.
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }
            super.onBackPressed();
        }
    }
    //</editor-fold>

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Stays true unless reading the asset throws; an empty asset, where available() is 0,
        // leaves title, subtitle and lists empty but still counts as ready.
        boolean classReady = true;

        classroom = new BookCatalog(this);
        BookCatalog.BookEntry catalog = classroom.catalog;
        // Blank defaults so the toolbar shows empty text when the asset holds nothing.
        catalog.subtitle = "";
        catalog.classTitle = "";
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(
                    classroom.context.getResources().getAssets().open("Classroom/cls"));
            // Read order is class title, subtitle, two skipped ints, alternating lesson titles and
            // values up to "null", a fallback string, the entry list up to "null", then each
            // lesson's code/title/value triples.
            if (stream.available() > 0) {
                catalog.classTitle = BookCatalog.readString(stream);
                catalog.subtitle = BookCatalog.readString(stream);
                try {
                    // Both ints are read only to move past them; a failure reading either one is
                    // ignored and parsing goes on.
                    stream.readInt();
                } catch (Exception ignored) {
                }
                try {
                    stream.readInt();
                } catch (Exception ignored) {
                }

                // Lesson titles and details alternate until a "null" marker.
                boolean toTitles = false;
                String line;
                while (!(line = BookCatalog.readString(stream)).equals("null")) {
                    // Flipping before the add sends the first string to titles, the second to
                    // values, and so on; for A, a, B, "null" the titles are A and B and the values
                    // are a.
                    toTitles = !toTitles;
                    (toTitles ? catalog.titles : catalog.values).add(line);
                }

                // Entry list; an empty entry falls back to the first value read.
                String fallback = BookCatalog.readString(stream);
                String entry;
                // Example: with fallback F followed by X, "", "null", the entries become X and F.
                while (!(entry = BookCatalog.readString(stream)).equals("null")) {
                    if (entry.equals("")) {
                        entry = fallback;
                    }
                    classroom.entries.add(entry);
                }

                // Lesson contents: code/title/value triples, one lesson per "null" or empty marker.
                BookCatalog.LessonLists lesson = classroom.new LessonLists();
                while (true) {
                    String code = BookCatalog.readString(stream);
                    // A "null" or empty code closes the current lesson. An empty lesson stops
                    // parsing; otherwise a new lesson starts only while fewer lessons than titles
                    // are stored.
                    if (code.equals("null") || code.equals("")) {
                        if (lesson.codes.size() < 1) {
                            break;
                        }
                        catalog.entries.add(lesson);
                        if (catalog.entries.size() < catalog.titles.size()) {
                            lesson = classroom.new LessonLists();
                            continue;
                        }
                        break;
                    }
                    String title = BookCatalog.readString(stream);
                    String value = BookCatalog.readString(stream);
                    if (code.equals("<bookviewer>")) {
                        // Value holds "prefix-first-last"; expand to one entry per page.
                        String prefix = value.substring(0, value.indexOf('-'));
                        String range = value.substring(value.indexOf('-') + 1);
                        int first = Integer.parseInt(range.substring(0, range.indexOf('-')));
                        int last = Integer.parseInt(range.substring(range.indexOf('-') + 1));
                        for (; first <= last; first++) {
                            lesson.codes.add(code);
                            lesson.titles.add(title);
                            lesson.values.add(prefix + first);
                        }
                        continue;
                    }
                    lesson.codes.add(code);
                    lesson.titles.add(title);
                    lesson.values.add(value);
                }
            }
        } catch (Exception ex) {
            // Any exception during parsing marks the class as not ready; whatever was parsed
            // before the failure stays in the catalog.
            classReady = false;
        } finally {
            try {
                // close runs in the finally block even after a failure; if opening the asset
                // threw, stream is still null, and the resulting exception is ignored.
                stream.close();
            } catch (Exception ignored) {
            }
        }

        if (!classReady) {
            Toast.makeText(
                    this,
                    "\u0644\u0637\u0641\u0627 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u0643\u0627\u0645\u0644 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u062e\u0648\u062f \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                    Toast.LENGTH_LONG
            ).show();
            // finish() does not leave onCreate, so the view setup below still runs for a finishing
            // activity.
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(classroom.catalog.classTitle);
        ((TextView) findViewById(R.id.toolbar_subtitle)).setText(classroom.catalog.subtitle);
        setSupportActionBar(toolbar);

        // Drawer navigation
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colors instead of applying one uniform tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                new NavListener(this));

        lessonListView = findViewById(R.id.lesson_ListView);

        LessonListAdapter listAdapter;
        // After loading, two entries and one title are appended; that title is the same literal
        // onResume matches to give the row a fixed label instead of visit data.
        classroom.entries.add("c_n");
        classroom.catalog.titles.add("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627");
        classroom.entries.add("c_more");
        // lessonTitles is still empty here; onResume fills it before the list is first shown.
        listAdapter = new LessonListAdapter(
                this,
                classroom.catalog.titles,
                classroom.lessonTitles,
                classroom.entries
        );
        lessonListView.setAdapter(listAdapter);
        lessonListView.setOnItemClickListener(
                new MainItemClickListener(
                        this
                )
        );

        // Top-bar buttons
        ((ImageButton) findViewById(R.id.btnSchool)).setOnClickListener(new SchoolClickListener(this));
        ((ImageButton) findViewById(R.id.btnHelp)).setOnClickListener(new HelpClickListener(this));
        ((ImageButton) findViewById(R.id.btnTimeTable)).setOnClickListener(new TimetableClickListener(this));
        ((ImageButton) findViewById(R.id.btnReport)).setOnClickListener(new ReportClickListener(this));
        ((ImageButton) findViewById(R.id.btnWindows)).setOnClickListener(new CourseClickListener(this));
        ((ImageButton) findViewById(R.id.btnShare)).setOnClickListener(new ShareClickListener(this));

        // A failure to switch on the speakerphone is ignored, so it never blocks startup.
        try {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
        } catch (Exception ex) {
        }
    }

    //<editor-fold desc="Lifecycle">
    @Override
    public final void onResume() {
        if (classroom != null) {
            Context mContext = classroom.context;
            classroom.lessonTitles.clear();
            // Fills one label per catalog title, index for index: the title added in onCreate gets
            // a fixed description, and every other title gets VisitedData[i] from the
            // package-named preferences, or a fixed mark when none is stored. Example: with titles
            // A and B and only VisitedData[1] saved as "x", the labels are the mark and "x".
            for (int i = 0; i < classroom.catalog.titles.size(); i++) {
                String label = "";
                if (classroom.catalog.titles.get(i).equals("\u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627")) {
                    label = "\u0645\u0634\u0627\u0647\u062f\u0647 \u0633\u0627\u06cc\u0631 \u062f\u0631\u0633\u0647\u0627\u06cc \u062f\u0648\u0631\u0647 \u0622\u0645\u0648\u0632\u0634\u06cc";
                } else {
                    try {
                        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        label = prefs.getString("VisitedData[" + i + "]", "");
                    } catch (Exception ex) {
                    }
                    if (label.equals("")) {
                        label = "\u2715";
                    }
                }
                classroom.lessonTitles.add(label);
            }
            ((LessonListAdapter) lessonListView.getAdapter()).notifyDataSetChanged();
        }
        super.onResume();
    }
    //</editor-fold>

    //<editor-fold desc="Nav intents">
    /**
     * Appends UTM tracking parameters to a URL.
     */
    public final String addTrackingParams(String url) {
        try {
            StringBuilder params = new StringBuilder();
            // The query holds utm_source, utm_medium (the app name lowercased with spaces removed,
            // or elearning on failure), utm_campaign and utm_version (versionCode, or 0 on
            // failure); an app named "My App" at version 7 gives medium myapp and version 7.
            params.append("utm_source=android"
                    + "&utm_medium=");
            try {
                params.append(
                        getResources()
                                .getString(R.string.app_name)
                                .toLowerCase()
                                .replace(" ", "")
                                .trim()
                );
            } catch (Exception ignored) {
                params.append("elearning");
            }
            params.append(
                    "&utm_campaign=android_application"
                            + "&utm_version="
            );
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                params.append(
                        packageInfo.versionCode
                );
            } catch (Exception ignored) {
                params.append(0);
            }

            // A URL that already has a query gets the parameters after '&'. Otherwise a trailing
            // '/' is ensured before '?', so "host/page" becomes
            // "host/page/?utm_source=android&...".
            if (url.contains("?")) {
                url += "&" + params.toString();
            } else {
                if (!url.endsWith("/")) {
                    url += "/";
                }
                url += "?" + params.toString();
            }
        } catch (Exception ignored) {
        }
        // On any exception the URL is returned as it stood at that point.
        return url;
    }

    public final void openUrl(String url, boolean addURLparam) {
        try {
            // Tracking parameters are added only when addURLparam is true; failures, including no
            // app for ACTION_VIEW, are swallowed.
            Uri uri = Uri.parse(
                    addURLparam ? addTrackingParams(url) : url
            );
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
        }
    }
    //</editor-fold>
}
