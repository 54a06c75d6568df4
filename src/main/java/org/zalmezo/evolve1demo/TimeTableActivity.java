/*
 * Builds a study timetable for one course as an HTML page and shows it in a WebView. Each lesson
 * title, except the fixed Persian catch-all title, gets a row with a day number, a date and its
 * value. Titles and values arrive as intent extras. The start date and the days per lesson are
 * restored from SharedPreferences in onCreate, changed through two spinners in a hidden settings
 * bar, and saved again in onDestroy. Leaving takes two presses within five seconds, handled by
 * handleBackExit.
 */
package org.zalmezo.evolve1demo;

import util.DateFormatter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTableActivity extends AppCompatActivity {

    public CustomWebView webView;
    public CountDownTimer exitTimer = null;
    /**
     * True while the next press should only arm the exit. The timer sets it back to true after
     * five seconds.
     */
    public boolean exitArmed = true;
    public ConstraintLayout mediaBar = null;

    public ArrayList<String> values, titles;
    public String classTitle = "";
    /**
     * Days between consecutive lessons. The duration spinner maps positions 0 to 5 onto 1 to 6.
     */
    public int durationDays = 1;
    /**
     * Date of the first lesson row. It stays at the current moment when nothing was saved.
     */
    public Calendar startDate = Calendar.getInstance();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        try {
            final SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The date is stored as yyyy-MM-dd by onDestroy. When it is absent or fails to parse,
            // startDate stays today and durationDays stays 1.
            String date = preferences.getString("TimeTableDate", "");
            if (!date.equals("")) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date myDate = dateFormat.parse(date);
                startDate.setTime(myDate);
                durationDays = preferences.getInt("TimeTableDuration", 1);
            }
        } catch (Exception ignored) {
        }

        webView = findViewById(R.id.timetable_webView);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // loadTimeTable reads values at each title's index, so both extras are expected, with
        // equal length.
        values = getIntent().getStringArrayListExtra("cValue");
        titles = getIntent().getStringArrayListExtra("cTitle");
        // Replaces each "|" with ": " in place, so the spinner and the table both show the
        // reformatted titles; for example "A|B" becomes "A: B".
        for (int i = 0; i < titles.size(); i++)
            titles.set(i, titles.get(i).replace("|", ": "));
        classTitle = getIntent().getStringExtra("cClassTitle");

        mediaBar = findViewById(R.id.timetable_mediabar);
        // The settings bar starts hidden. setFab opens it, and confirmFab or the close button
        // hides it again.
        mediaBar.setVisibility(View.GONE);

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackExit();
            }
        });

        final ExtendedFloatingActionButton setFab = findViewById(R.id.setfab);
        setFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaBar.setVisibility(View.VISIBLE);
                setFab.hide();
            }
        });

        final ExtendedFloatingActionButton confirmFab = findViewById(R.id.confirmfab);
        confirmFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaBar.setVisibility(View.GONE);
                setFab.show();
                // Spinner positions are zero-based, so adding 1 gives the lesson number and the
                // day count. An empty spinner yields INVALID_POSITION (-1), so the sum is 0, which
                // the clamps below raise to 1.
                int startLesson = ((Spinner) findViewById(R.id.lesson_spinner)).getSelectedItemPosition() + 1;
                durationDays = ((Spinner) findViewById(R.id.duration_spinner)).getSelectedItemPosition() + 1;
                if (startLesson < 1) startLesson = 1;
                if (durationDays < 1) durationDays = 1;
                // Move the start date back so that the chosen lesson falls on today
                startDate = Calendar.getInstance();
                // Example: lesson 3 with 2 days per lesson moves the start back 4 days, so the
                // first three rows fall on today-4, today-2 and today, provided no skipped title
                // comes before it.
                startDate.add(Calendar.DATE, -(durationDays * (startLesson - 1)));
                loadTimeTable();
            }
        });

        findViewById(R.id.btnDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaBar.setVisibility(View.GONE);
                setFab.show();
            }
        });

        Spinner spinner = findViewById(R.id.lesson_spinner);
        // Backed by the same titles list, so spinner positions match title indices.
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles);
        spinner.setAdapter(dataAdapter);

        spinner = findViewById(R.id.duration_spinner);
        // Six labels; position plus one gives one to six days.
        ArrayList<String> dValues = new ArrayList<>();
        dValues.add("یک روز");
        dValues.add("دو روز");
        dValues.add("سه روز");
        dValues.add("چهار روز");
        dValues.add("پنج روز");
        dValues.add("شش روز");
        final ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dValues);
        spinner.setAdapter(dataAdapter2);

        // Draws the table at once with the restored or default start date.
        loadTimeTable();
    }

    @Override
    public final void onDestroy() {
        try {
            final SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Only the date part is stored, matching the pattern onCreate parses.
            String currentDateandTime = dateFormat.format(startDate.getTime());
            editor.putString("TimeTableDate", currentDateandTime);
            editor.putInt("TimeTableDuration", durationDays);
            editor.apply();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    public final void loadTimeTable() {
        // Cloned so that advancing current row by row leaves startDate unchanged for later redraws
        // and for saving in onDestroy.
        Calendar current = (Calendar) startDate.clone();
        int days = durationDays;
        int day = 1;
        // The stylesheet and image links are relative and resolve against the asset base URL
        // passed to loadDataWithBaseURL at the end.
        String html = "<!DOCTYPE html> <html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta charset=\"utf-8\" /> <title>Sample Academy</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Content-Language\" content=\"fa\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"ABF71D15.css\" media=\"all\"/></head> <body> <div class=\"p-fa\" style=\"font-size: medium; margin-top:1em;\"><p style=\"margin: .2em .5em .2em .5em;\">جدول برنامه ریزی دوره آموزشی " + classTitle + "</p>";
        html += "<p style=\"margin: .2em .5em .2em .5em;\">تاریخ : " + DateFormatter.format(Calendar.getInstance(), " ") + " </p>";
        html += "<div class=\"DivLogoFa\"><img src=\"ABF71D51.png\" /><span>جدول برنامه ریزی درسهای دوره آموزشی</span></div>";
        html += "<div class=\"DivBorder p-fa\">";
        html += "<table border=\"1\" style=\"width:100%; border-collapse: collapse; \">";
        html += "<tr>";
        html += "<td colspan=\"2\" style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">";
        html += "تاریخ</td>";
        html += "<td style=\"text-align: center; color: #FFFFFF; background-color: #1E88E5; padding: .5em;\">";
        html += "سر فصل</td>";
        html += "</tr>";

        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            // Rows with the catch-all title are skipped without advancing day or date, so
            // numbering and dates stay consecutive.
            if (!title.equals("سایر درسها")) {

                html += "<tr><td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small; white-space: nowrap;\">";
                html += "روز " + day + "</td>";
                html += "<td style=\"text-align: center; color: #FFFFFF; background-color: #2196F3; padding: .2em .5em .2em .5em; font-size: small;\">";

                // day moves in steps of durationDays. With 2 days per lesson the rows read day 1,
                // 3, 5, and each date is 2 days after the previous one.
                day += days;
                html += DateFormatter.format(current, "<br />") + "</td>";
                current.add(Calendar.DATE, days);

                html += "<td style=\"text-align: right; color: #212121;padding: .2em 1em .2em 1em; line-height: 150%; font-size: small;\">";
                html += title + "<br />";
                // The value is shown left-to-right in parentheses, with "|" reformatted as in the
                // titles.
                html += "<span style=\"direction: ltr;\">(" + values.get(i).replace("|", ": ") + ")</span>";
                html += "</td></tr>";
            }
        }

        html += "</table>";
        html += "</div></div>";

        html += "<br /><div style=\"font-size: x-small; margin: 1em .5em 0 .5em; border-top: 1px #dbdbdb solid; border-bottom: 1px #dbdbdb solid; padding: .5em; color: #757575; min-height: 48px;\"><img alt=\"\" src=\"ABF71D10.png\" style=\"float: left; margin-right: 1em; width: 48px; height: auto;\" /><p style=\"padding: 0 1em 0 1em;\"><span style=\"font-size: small;\">Sample Academy ver ";
        int verCode = 0;
        try {
            // The version shown falls back to 0 if the package lookup throws.
            verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        html += verCode + "</span><br />All rights reserved, Copyright © Sample Author 2001-2023.</p></div>";
        html += "</body></html>";

        // The base URL points into the app's assets, so the page's relative css and png references
        // load from there.
        webView.loadDataWithBaseURL("file:///android_asset/Data/res/", html, "text/html", "UTF-8", null);
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open settings bar and shows setFab again. Only when the bar is
        // hidden does it go through the double-press exit.
        if (mediaBar.getVisibility() == View.VISIBLE) {
            mediaBar.setVisibility(View.GONE);
            findViewById(R.id.setfab).setVisibility(View.VISIBLE);
        } else
            handleBackExit();
    }

    // Leaving requires a second press while the five second timer is running
    public final void handleBackExit() {
        final Toast toast = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        // First press: shows the toast, starts a 5000 ms timer and disarms. The timer's onFinish
        // re-arms, so a press after five seconds starts the cycle again instead of leaving.
        if (exitArmed) {
            toast.show();

            exitTimer = new CountDownTimer(5000, 5000) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                public void onFinish() {
                    exitArmed = true;
                }
            }.start();

            exitArmed = false;
        } else {
            // Second press within the window: the timer is cancelled so its onFinish cannot run
            // after finish, then the activity closes.
            if (exitTimer != null) {
                exitTimer.cancel();
                toast.cancel();
                exitTimer = null;
            }

            finish();
        }
    }

}
