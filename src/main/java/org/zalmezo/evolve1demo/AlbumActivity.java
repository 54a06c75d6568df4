/*
 * Shows a lesson as flash cards read from an asset list, then can run a three-choice quiz over the
 * same cards and save the quiz score when the screen closes. setupViews parses the list into four
 * parallel lists, wires the buttons and hands the per-card extras to an AudioPlayer. Every
 * navigation step goes through showCurrentItem, which reads currentIndex and quizMode. With more
 * than three cards, moving forward past the last card switches into quiz mode, and moving back
 * from the first quiz card returns to browsing. markChoice writes each answer into results, which
 * onDestroy summarizes.
 */
package org.zalmezo.evolve1demo;

import util.DateFormatter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AudioPlayer;
import app.ui.QuestionStore;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AlbumActivity extends AppCompatActivity {
    public ImageView albumImage;
    public TextView titleView;
    public ImageButton playButton, recordButton, stopButton;
    public RadioGroup radioGroup;
    public RadioButton choice1, choice2, choice3;
    public AudioPlayer player = null;
    /**
     * False while browsing cards with their labels shown; true during the quiz, when the label is
     * hidden and the radio choices are shown.
     */
    public boolean quizMode = false;
    /**
     * Index of the card on screen; showCurrentItem ignores any value outside
     * 0..fileNames.size()-1.
     */
    public int currentIndex = 0;
    public android.os.CountDownTimer timer = null;

    /**
     * Parallel lists with one entry per parsed line: entry i of each describes card i, and
     * results[i] holds whether the last quiz answer for card i was correct.
     */
    public final ArrayList<String> labels = new ArrayList<>();
    public final ArrayList<String> extras = new ArrayList<>();
    public final ArrayList<String> fileNames = new ArrayList<>();
    public final ArrayList<Boolean> results = new ArrayList<>();

    public int lessonIndex = 0;
    public int partIndex = 0;
    /**
     * Captured when the activity object is built; onDestroy measures the session length from it.
     */
    public final Date startTime = Calendar.getInstance().getTime();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // setupViews runs right away when recording is already allowed, otherwise only after
            // the permission dialog answers.
            if (ContextCompat.checkSelfPermission(AlbumActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        100);
            } else
                setupViews();
        } else
            setupViews();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Views are set up whether or not the permission was granted.
        setupViews();
    }

    public final void setupViews() {
        BufferedReader br;
        String line;
        albumImage = findViewById(R.id.Album_ImageView);
        radioGroup = findViewById(R.id.album_rg);
        titleView = findViewById(R.id.AlbumTitle);
        playButton = findViewById(R.id.AlbumPlay);
        recordButton = findViewById(R.id.AlbumRecord);
        stopButton = findViewById(R.id.AlbumStop);
        choice1 = findViewById(R.id.album_rb1);
        choice2 = findViewById(R.id.album_rb2);
        choice3 = findViewById(R.id.album_rb3);

        lessonIndex = getIntent().getIntExtra("SelectedLesson", -1);
        partIndex = getIntent().getIntExtra("SelectedPart", -1);
        try {
            // Each asset line reads label;fileName;extra, e.g. "Apple;a.png;x" gives label
            // "Apple", file "a.png" and extra "x". Parsing stops at the first line without a ';',
            // and a read error leaves the lists as parsed so far.
            br = new BufferedReader(new InputStreamReader(getAssets().open("Classroom/" + getIntent().getStringExtra("param")),
                    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT ? Charset.forName("UTF-8") : StandardCharsets.UTF_8));
            while ((line = br.readLine()) != null) {
                // Removes every char with code 65279 before splitting, so it cannot end up inside
                // the first label.
                line = line.replace(String.valueOf((char) 65279), "");
                int ind = line.indexOf(';');
                if (ind < 0)
                    break;
                String par = line.substring(0, ind);
                try {
                    // A label of zero or one character is stored as an empty string.
                    if (par.length() > 1)
                        labels.add(par);
                    else
                        labels.add("");
                    line = line.substring(ind + 1);
                    ind = line.indexOf(';');
                    if (ind < 0) {
                        // Drops the label just added when the second ';' is missing, so all four
                        // lists keep the same length.
                        labels.remove(labels.size() - 1);
                        break;
                    }
                    fileNames.add(line.substring(0, ind));
                    line = line.substring(ind + 1);
                    if (line != null)
                        extras.add(line);
                    else
                        extras.add("");
                    // Every card starts unanswered, which onDestroy counts as incorrect.
                    results.add(false);
                } catch (Exception e) {
                    break;
                }
            }
            br.close();
        } catch (Exception e) {
        }


        // The listeners read player only when clicked, so it is enough that player is created
        // below before showCurrentItem runs.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play(currentIndex);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!player.recording) {
                    player.startRecording(currentIndex, false);
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.skipToNext();
            }
        });
        ImageButton button = findViewById(R.id.AlbumBack);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back while browsing stops at the first card; Back from the first quiz card
                // leaves quiz mode and returns to the last card.
                if (currentIndex > 0) {
                    currentIndex--;
                } else {
                    if (!quizMode)
                        return;
                    quizMode = false;
                    currentIndex = fileNames.size() - 1;
                }
                showCurrentItem();
            }
        });
        button = findViewById(R.id.AlbumForward);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex + 1 < fileNames.size()) {
                    currentIndex++;
                } else {
                    // At the last card, a finished quiz or a deck of three or fewer labels leads
                    // to the exit prompt; otherwise the quiz starts at card 0. The size guard also
                    // lets the choice loop in showCurrentItem always find two distinct wrong
                    // labels.
                    if (quizMode || labels.size() <= 3) {
                        handleExit();
                        return;
                    }
                    Toast toast = Toast.makeText(getBaseContext(),
                            "در آزمون فلش کارت شرکت نموده و عبارتهای آموخته شده را تمرین کنید.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    quizMode = true;
                    currentIndex = 0;
                }
                showCurrentItem();
            }
        });
        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are checked and unchecked by hand, clearing the other two highlights
                // before the new answer is marked.
                choice2.setChecked(false);
                choice3.setChecked(false);
                choice2.setBackgroundColor(Color.TRANSPARENT);
                choice3.setBackgroundColor(Color.TRANSPARENT);

                choice1.setChecked(true);
                markChoice(AlbumActivity.this, choice1);
            }
        });
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice1.setChecked(false);
                choice3.setChecked(false);
                choice1.setBackgroundColor(Color.TRANSPARENT);
                choice3.setBackgroundColor(Color.TRANSPARENT);

                choice2.setChecked(true);
                markChoice(AlbumActivity.this, choice2);
            }
        });
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice1.setChecked(false);
                choice2.setChecked(false);
                choice1.setBackgroundColor(Color.TRANSPARENT);
                choice2.setBackgroundColor(Color.TRANSPARENT);

                choice3.setChecked(true);
                markChoice(AlbumActivity.this, choice3);
            }
        });
        // Created after the card lists are filled, since it receives extras, and before
        // showCurrentItem, which calls into it.
        player = new AudioPlayer(this, extras);
        currentIndex = 0;
        showCurrentItem();
    }

    @Override
    public final void onBackPressed() {
        handleExit();
    }

    /**
     * True when the next exit request only shows the prompt; false during the 5-second window in
     * which a second request closes the activity.
     */
    public boolean once = true;

    public final void handleExit() {
        final Toast toastExit = Toast.makeText(getBaseContext(), "جهت خروج گزینه بازگشت را مجددا انتخاب نمایید.", Toast.LENGTH_SHORT);
        // First request: show the prompt and start a 5000 ms timer whose onFinish re-arms it, so a
        // second request within that window finishes the activity.
        if (once) {
            toastExit.show();
            timer = new android.os.CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long currentTime) {
                    toastExit.show();
                }

                @Override
                public void onFinish() {
                    once = true;
                }
            };
            timer.start();
            once = false;

        } else {
            // Stops the pending timer and prompt before finishing.
            if (timer != null) {
                timer.cancel();
                toastExit.cancel();
                timer = null;
            }
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        QuestionStore qs = new QuestionStore(getApplicationContext());
        // Session length in whole seconds, since both times are in milliseconds.
        long duration = (Calendar.getInstance().getTime().getTime() - startTime.getTime()) / 1000;
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add("فلش کارت");
        dataList.add(DateFormatter.format(Calendar.getInstance(), " "));
        dataList.add(String.valueOf(duration));
        int corrects = 0;

        for (int i = 0; i < results.size(); i++)
            if (results.get(i))
                corrects++;
        int incorrects = results.size() - corrects;
        // Integer percentage correct, 0 with no cards; e.g. 3 correct of 10 gives 30 and is saved,
        // while 2 of 10 gives 20 and is not. Only quiz answers set results to true, so a session
        // without quiz answers scores 0 and saves nothing.
        int grade = results.isEmpty() ? 0 : corrects * 100 / results.size();
        // The saved record holds the fixed label, the date, the duration, then the correct and
        // incorrect counts, stored under the selected lesson and part.
        if (grade > 25) {
            dataList.add(String.valueOf(corrects));
            dataList.add(String.valueOf(incorrects));
            qs.saveQuestion(lessonIndex, partIndex, dataList);
        }
        // player is still null if the activity closes before setupViews ran, e.g. while the
        // permission dialog is open.
        if (player != null)
            player.skipToNext();
        super.onDestroy();
    }

    public final void showCurrentItem() {
        // Stops the previous card's activity and clears its recording path before switching cards.
        player.skipToNext();
        player.recordPath = "";
        stopButton.setVisibility(View.GONE);
        // An out-of-range index leaves the previous card's image and title on screen.
        if (currentIndex < fileNames.size() && currentIndex >= 0) {
            try {
                InputStream inputstream = getAssets().open("Classroom/" + fileNames.get(currentIndex));
                albumImage.setImageBitmap(BitmapFactory.decodeStream(inputstream));
                inputstream.close();
            } catch (Exception e) {
            }
            try {
                // The title shows a 1-based position, e.g. index 2 of 5 gives "[3/5]", followed by
                // the label, or by "?" in the quiz; labels.size() equals fileNames.size() because
                // parsing fills them together.
                titleView.setText("[" + (currentIndex + 1) + "/" + labels.size() + "]  " + (!quizMode ? labels.get(currentIndex) : "?"));
                // Cards with an empty extra get no play, record or stop buttons.
                if (extras.get(currentIndex).equals("")) {
                    playButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                }
                if (!quizMode) {
                    radioGroup.setVisibility(View.GONE);
                    // While browsing, the card's extra is played at once through the play button's
                    // listener.
                    playButton.performClick();
                } else {
                    radioGroup.clearCheck();
                    choice1.setBackgroundColor(Color.TRANSPARENT);
                    choice2.setBackgroundColor(Color.TRANSPARENT);
                    choice3.setBackgroundColor(Color.TRANSPARENT);
                    radioGroup.setVisibility(View.VISIBLE);
                    ArrayList<Integer> nums = new ArrayList<>(3);
                    Random random = new Random();
                    // Slot 0, 1 or 2 where the correct label is inserted.
                    int i = random.nextInt(1000) % 3;

                    // pick two distinct wrong answers, then insert the right one at a random slot
                    while (nums.size() < 2) {
                        // Offset by currentIndex and wrapped; k equals currentIndex when the
                        // random part is 0, and such picks and repeats are retried. E.g. 5 labels,
                        // card 2, picks 4 then 0 and slot 1 give nums [4, 2, 0].
                        int k = (random.nextInt(labels.size()) + currentIndex) % labels.size();
                        if (k != currentIndex && !nums.contains(k))
                            nums.add(k);
                    }
                    nums.add(i, currentIndex);
                    choice1.setText(labels.get(nums.get(0)));
                    choice2.setText(labels.get(nums.get(1)));
                    choice3.setText(labels.get(nums.get(2)));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares the clicked choice's text with the current card's label, so a wrong card that has
     * the same label also counts as correct. A later click overwrites results for that card, so
     * only the last answer counts.
     */
    public static void markChoice(AlbumActivity activity, RadioButton button) {
        if (button.getText().equals(activity.labels.get(activity.currentIndex))) {
            button.setBackgroundColor(0xFF689F38);   // green
            activity.results.set(activity.currentIndex, true);
        } else {
            button.setBackgroundColor(0xFFE64A19);   // orange
            activity.results.set(activity.currentIndex, false);
        }
    }
}
