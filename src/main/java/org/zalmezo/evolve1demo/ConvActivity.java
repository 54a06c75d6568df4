/*
 * Runs a three-stage conversation drill read from a text asset under "Classroom/": stage 1 lists
 * all lines, stage 2 shows one line at a time, and stage 3 asks for a role before recording.
 * currentIndex drives the stages: 0 is stage 1, 1 through englishLines.size() are stage 2, and
 * size()+1 is stage 3; updateStage redraws the screen after every change. AudioPlayer handles
 * playback and recording for each line index. loadConversation must run before any button works,
 * so it is called only once the record-audio permission has been checked or answered. On destroy,
 * progress is saved through QuestionStore when enough lines were recorded.
 */
package org.zalmezo.evolve1demo;

import util.DateFormatter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AudioPlayer;
import app.ui.QuestionStore;
import app.ui.TextListAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

public class ConvActivity extends AppCompatActivity {
    public TextView titleView;
    public RadioGroup roleGroup;
    public RadioButton r1;

    public ListView conversationList;
    public ScrollView textScrollView;

    public ImageButton playButton;
    public ImageButton recordButton;
    public ImageButton stopButton;

    public AudioPlayer recorder = null;

    public String labelA;
    public String labelB;


    /**
     * Stage pointer, kept between 0 and englishLines.size()+1 by the forward and back handlers.
     */
    public int currentIndex =0;
    /**
     * Timer and flag for the double-press exit in confirmExit; exitArmed true means the next press
     * only warns.
     */
    public CountDownTimer exitTimer=null;
    public boolean exitArmed= true;

    /**
     * Parallel lists: entry i of each belongs to dialogue line i, so all three always grow
     * together in the read loop.
     */
    public final ArrayList<String> englishLines = new ArrayList<String>();
    public final ArrayList<String> persianLines = new ArrayList<String>();
    public final ArrayList<Boolean> lineDone = new ArrayList<Boolean>();

    /**
     * Line targeted by play and record; -1 outside stage 2.
     */
    public int selectedLine=-1;

    /**
     * Both ids come from the launching intent and default to -1 there; they key the saved progress
     * in onDestroy.
     */
    public int lessonId=0;
    public int partId=0;

    /**
     * Captured when the activity object is built, so onDestroy can measure time spent on the
     * screen.
     */
    public final java.util.Date startTime= Calendar.getInstance().getTime();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conv);

        // On API 23+ a missing RECORD_AUDIO grant defers loading to onRequestPermissionsResult
        // (request code 100); otherwise loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int  recordPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                String permission[]={Manifest.permission.RECORD_AUDIO};
                requestPermissions(permission,100);
            }else loadConversation();
        }else loadConversation();
    }

    public final void loadConversation()
    {
        conversationList = findViewById(R.id.conversation_ListView);
        roleGroup=findViewById(R.id.conv_rg);
        titleView = findViewById(R.id.ConvTitle);
        playButton = findViewById(R.id.ConvPlay);
        recordButton = findViewById(R.id.ConvRecord);
        stopButton = findViewById(R.id.ConvStop);
        r1=findViewById(R.id.conv_rb1);
        RadioButton r2=findViewById(R.id.conv_rb2);
        textScrollView=findViewById(R.id.ConvTextBar);

        lessonId =getIntent().getIntExtra("SelectedLesson",-1);
        partId =getIntent().getIntExtra("SelectedPart",-1);


        String fileName =getIntent().getStringExtra("param");
        ArrayList<String> audioLines=new ArrayList<String>();

        InputStream is = null;
        try {
            AssetManager assetManager = getAssets();
            is = assetManager.open("Classroom/"+fileName);
            BufferedReader reader;
            // StandardCharsets needs API 19, so older devices look the same UTF-8 charset up by
            // name.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
            {
                Charset cn=Charset.forName("UTF-8");
                reader = new BufferedReader(new InputStreamReader(is, cn));
            }
            else reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));



            // First line is the audio base name, optionally ending in "_N" to set the number of
            // the first clip.
            String line = reader.readLine();
            // drop the byte order mark
            line=line.replace(String.valueOf( (char)65279),"");
            int urlId=1;
            if(line !=null)
            {
                // Example: "Talk_3" gives separator 4, urlId 3 and audioBase "Talk"; a leading "_"
                // (index 0) is left untouched.
                int separator=line.lastIndexOf('_');
                if(separator>0)
                {
                    try {
                        urlId=Integer.parseInt(line.substring(separator+1));
                        line=line.substring(0,separator);
                    }
                    // no number after the last '_': keep the whole name and start at 1
                    catch (Exception ex){}
                }
                String audioBase=line;
                // Second line holds the two speaker labels split at the first ';', e.g.
                // "Ali;Sara". With no ';' or one at index 0, the labels stay unset and the radio
                // buttons keep their layout text.
                line = reader.readLine();
                int labelSeparator=line.indexOf(';');
                if(labelSeparator>0)
                {
                    labelA=line.substring(0,labelSeparator);
                    labelB=line.substring(labelSeparator+1);
                    // Identical labels would make the two speakers look the same, so both are
                    // replaced by "A" and "B".
                    if(labelA.equals(labelB))
                    {
                        labelA="A";
                        labelB="B";
                    }
                    r1.setText(labelA);
                    r2.setText(labelB);

                }

                // Remaining lines are read in pairs, English then Persian; a trailing English line
                // gets an empty Persian entry. Each pair takes the next clip name, so with base
                // "Talk" and urlId 3 the pairs map to Talk_3.mp3, Talk_4.mp3 and so on.
                while ((line = reader.readLine()) != null) {
                    englishLines.add(line);
                    line = reader.readLine();
                    if (line==null) persianLines.add("");
                    else persianLines.add(line);
                    lineDone.add(false);
                    audioLines.add(audioBase + "_" + urlId + ".mp3");
                    urlId++;
                }
            }


        ListAdapter texts=new TextListAdapter(this,englishLines,persianLines,labelA,labelB);
        conversationList.setAdapter(texts);
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // While recording, the tapped row is unchecked and nothing plays; otherwise
                // skipToNext is called before playing the tapped position.
                if(position<0) return;
                if(recorder.recording) conversationList.setItemChecked(position,false);
                else {
                    recorder.skipToNext();
                    recorder.play(position);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.play(selectedLine);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a recording are ignored. r1.isChecked() tells the recorder which
                // role the user took.
                if(recorder.recording) return;
                recorder.startRecording(selectedLine,r1.isChecked());
                // Only stage-2 recordings (selectedLine >= 0) count as done; stage-3 recordings
                // use -1 and are not counted.
                if(selectedLine>=0)lineDone.set(selectedLine,true);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.skipToNext();
            }
        });

        stopButton.setVisibility(View.GONE);

        ImageButton forward = findViewById(R.id.ConvForward);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.skipToNext();
                // Steps up to size()+1 at most; a press while already at stage 3 goes to
                // confirmExit instead. Example with 4 lines: indices run 0 to 5, with a toast on
                // reaching 1 (entering stage 2) and on reaching 5 (entering stage 3).
                if(currentIndex<englishLines.size()+1)
                {
                    currentIndex++;

                    if(currentIndex==1)
                    {
                        Toast toast=Toast.makeText(getBaseContext(),"\u0645\u062a\u0646 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u062a\u0641\u06a9\u06cc\u0644\u06cc \u06af\u0648\u0634 \u062f\u0627\u062f\u0647 \u0648 \u062a\u0645\u0631\u06cc\u0646 \u06a9\u0646\u06cc\u062f.",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }else if(currentIndex==englishLines.size()+1)
                    {
                        Toast toast=Toast.makeText(getBaseContext(),"\u0628\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06cc\u06a9\u06cc \u0627\u0632 \u0646\u0642\u0634\u0647\u0627\u060c \u062f\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0628\u06cc\u0647 \u0633\u0627\u0632 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0634\u0631\u06a9\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                    updateStage();
                }else confirmExit();
            }
        });


        ImageButton back = findViewById(R.id.ConvBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.skipToNext();
                // Stops at 0. Landing on size() means stepping back from stage 3 to the last line,
                // which repeats the stage-2 toast.
                if(currentIndex>0) {
                    currentIndex--;
                    if(currentIndex==englishLines.size())
                    {
                        Toast toast=Toast.makeText(getBaseContext(),"\u0645\u062a\u0646 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u062a\u0641\u06a9\u06cc\u0644\u06cc \u06af\u0648\u0634 \u062f\u0627\u062f\u0647 \u0648 \u062a\u0645\u0631\u06cc\u0646 \u06a9\u0646\u06cc\u062f.",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }else if(currentIndex==englishLines.size()+1)
                    {
                        Toast toast=Toast.makeText(getBaseContext(),"\u0628\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06cc\u06a9\u06cc \u0627\u0632 \u0646\u0642\u0634\u0647\u0627\u060c \u062f\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0628\u06cc\u0647 \u0633\u0627\u0632 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0634\u0631\u06a9\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }

                    updateStage();
                }
            }
        });

        // audioLines shares its indexing with englishLines, so a list position or selectedLine
        // picks that line's clip.
        recorder=new AudioPlayer(this,audioLines);
        currentIndex=0;
        updateStage();

        } catch (Exception ex) {
            return;
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
    }

    public final void updateStage() {
        // Cleared on every stage change so a recording path from the previous stage is not carried
        // over.
        recorder.recordPath="";
        if(currentIndex==0||currentIndex==englishLines.size()+1)
        {
            if(currentIndex==0){
                titleView.setText("\u0645\u0631\u062d\u0644\u0647 1:\n\u062d\u062f\u0627\u0642\u0644 \u062f\u0648 \u0628\u0627\u0631 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u0631\u0627 \u0628\u0627 \u062f\u0642\u062a \u06af\u0648\u0634 \u06a9\u0646\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u062e\u0627\u062a\u0645\u0647\u060c \u0628\u0647 \u0645\u0631\u062d\u0644\u0647 \u0628\u0639\u062f \u0645\u0631\u0627\u062c\u0639\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                recordButton.setVisibility(View.GONE);
                roleGroup.setVisibility(View.GONE); }
            else {
                titleView.setText("\u0645\u0631\u062d\u0644\u0647 3:\n\u0646\u0642\u0634 \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f. \u06af\u0632\u06cc\u0646\u0647 \u0636\u0628\u0637 \u0631\u0627 \u06a9\u0644\u06cc\u06a9 \u0648 \u062f\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0628\u06cc\u0647 \u0633\u0627\u0632 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0634\u0631\u06a9\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                recordButton.setVisibility(View.VISIBLE);
                roleGroup.setVisibility(View.VISIBLE);}


            // In stages 1 and 3 no single line is selected, so playback and recording get -1.
            selectedLine=-1;
            conversationList.setVisibility(View.VISIBLE);
            textScrollView.setVisibility(View.GONE);
        }
        else if(currentIndex>0&&currentIndex<englishLines.size()+1)
        {
            titleView.setText("\u0645\u0631\u062d\u0644\u0647 2:\n\u0645\u062a\u0646 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0632 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0631\u0627 \u0628\u0627 \u062f\u0642\u062a \u06af\u0648\u0634 \u06a9\u0646\u06cc\u062f. \u0628\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06af\u0632\u06cc\u0646\u0647 \u0636\u0628\u0637 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0639\u0628\u0627\u0631\u062a \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u062f\u0631 \u0645\u062f\u062a \u0632\u0645\u0627\u0646 \u067e\u06cc\u0634 \u0628\u06cc\u0646\u06cc \u0634\u062f\u0647\u060c \u0628\u06cc\u0627\u0646 \u06a9\u0646\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u062e\u0627\u062a\u0645\u0647\u060c \u0628\u0647 \u0645\u0631\u062d\u0644\u0647 \u0628\u0639\u062f \u0645\u0631\u0627\u062c\u0639\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
            recordButton.setVisibility(View.VISIBLE);
            roleGroup.setVisibility(View.GONE);
            textScrollView.setVisibility(View.VISIBLE);
            conversationList.setVisibility(View.GONE);

            // Line index is one less than currentIndex. Even indexes are spoken by labelA and odd
            // ones by labelB; e.g. currentIndex 3 of 4 gives index 2, header "[3/4]" and labelA.
            int index=currentIndex-1;
            String lineTexts="["+currentIndex+"/"+englishLines.size()+"]\n\n";
            if(index%2==0)lineTexts=lineTexts+labelA+":  ";
            else lineTexts=lineTexts+labelB+":  ";
            lineTexts+=englishLines.get(index);
            ((TextView)findViewById(R.id.ConvTextEn)).setText(lineTexts);
            ((TextView)findViewById(R.id.ConvTextFa)).setText(persianLines.get(index));
            selectedLine=index;
        }
    }

    @Override
    public final void onBackPressed() {
        // The back key goes through the same double-press confirmation as the last forward press.
        confirmExit();
    }

    @Override
    public final void onPause() {
        // recorder is null until loadConversation creates it, for example while the permission
        // request is still open.
        if(recorder!=null) recorder.skipToNext();
        super.onPause();
    }

    @Override
    public final void onDestroy() {

        QuestionStore questionStore=new QuestionStore(getApplicationContext());
        java.util.Date now=java.util.Calendar.getInstance().getTime();
        // Elapsed whole seconds since startTime.
        long duration=(now.getTime()-startTime.getTime())/1000;
        ArrayList<String> dataList=new ArrayList<>();
        // Saved entry order: fixed title, current date, duration, then the done and not-done
        // counts.
        dataList.add("\u0634\u0628\u06cc\u0647 \u0633\u0627\u0632 \u0645\u06a9\u0627\u0644\u0645\u0647");
        dataList.add(DateFormatter.format(Calendar.getInstance()," "));
        dataList.add(String.valueOf(duration));
        int done=0;
        for(int i=0;i<lineDone.size();i++)
        {
            if(lineDone.get(i)) done++;
        }
        int notDone=lineDone.size()-done;
        // Integer percentage must exceed 25; e.g. 2 of 8 lines gives 25 and is not saved, while 3
        // of 8 gives 37 and is saved. The size check avoids dividing by zero when nothing was
        // loaded.
        if(lineDone.size()>0 && done*100/lineDone.size()>25){
            dataList.add(String.valueOf(done));
            dataList.add(String.valueOf(notDone));
            questionStore.saveQuestion(lessonId,partId,dataList);
        }
        if(recorder!=null) recorder.skipToNext();
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loading runs whatever the request code or grant results are.
        loadConversation();
    }

    public final void confirmExit()
    {
        final Toast toast=Toast.makeText(getBaseContext(),"\u062c\u0647\u062a \u062e\u0631\u0648\u062c \u06af\u0632\u06cc\u0646\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT);
        // First press shows the warning, disarms, and starts a 5-second timer whose onFinish
        // re-arms. A second press within those 5 seconds cancels the timer and toast and finishes
        // the activity.
        if (exitArmed )
        {
            toast.show();
            exitTimer= new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }
                @Override
                public void onFinish() {
                    exitArmed=true;
                }
            };
            exitTimer.start();
            exitArmed=false;
        }
        else
        {
            if(exitTimer!=null)
            {
                exitTimer.cancel();
                toast.cancel();
                exitTimer =null;
            }
            finish();
        }
    }
}
