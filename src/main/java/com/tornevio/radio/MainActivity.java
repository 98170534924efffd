/*
 * Plays an authenticated Ogg audio stream through one MediaPlayer and lets the user pick one of up
 * to fifteen channels with buttons, a slide-up selection panel, previous/next arrows and
 * horizontal swipes. onCreate reads the stored credentials, chooses a layout and a starting
 * channel, wires the listeners and starts two self-rescheduling handler loops. getDuration runs
 * every 100 ms to drive the elapsed-time display and a stall counter, and timerDelay runs every
 * second to restart playback after buffering once the network is back. Channel changes go through
 * Set, which maps the number to streamName and the title and then rebuilds the player with
 * initializeMediaPlayer and startPlaying. Integer flags such as play, cancel, buffering,
 * serverCount and statusBuffer carry playback state between the loops and the click handlers. A
 * missing username, a stall of about a minute or an IO playback error opens the Login activity.
 */
package com.tornevio.radio;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Both play/pause images register this activity as their click listener, so the onClick method
 * below toggles playback for either of them.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView buttonPlay;
    private ImageView buttonPlay2;
    private Context context;
    /**
     * Base server address. initializeMediaPlayer builds the stream URI as urlStream + "/" +
     * streamName + ".ogg", so streamName pub1 gives a path ending in /pub1.ogg. individual()
     * replaces this value for a few accounts.
     */
    String urlStream = "http://stream.example:8000";
    private MediaPlayer player;
    /**
     * X coordinates where a touch went down (x1) and came up (x2). onTouchEvent treats the gesture
     * as a swipe only when they differ by more than MIN_DISTANCE pixels.
     */
    private float x1,x2;
    static final int MIN_DISTANCE = 150;
    /**
     * Current channel number as a decimal string from "1" to "15". The navigation methods parse it
     * with Integer.parseInt, so it must stay numeric.
     */
    String channel = "1";
    AudioManager audioManager;
    /**
     * play is 1 from playerStart until playback is stopped, and 0 while idle. getDuration only
     * counts and refreshes status while it is 1.
     */
    Integer play = 0;
    String password = "";
    String username = "";
    String streamName = "pub1";
    String stationName = "PUB1";
    /**
     * "1" while the channel selection panel is open and "0" after hidePanel. The panel tap handler
     * and onBackPressed use it to decide whether to open or close.
     */
    String selectpanel = "0";
    /**
     * startPlaying sets cancel to 1 to mark a requested toggle, and playerStart and Set clear it.
     * While play is 1 and cancel is still 1, getDuration calls startPlaying again on every tick
     * until the toggle goes through.
     */
    Integer cancel = 0;
    /**
     * getDuration overwrites this with the player position in milliseconds on every tick.
     * StartPlay treats any value below 1 as still connecting.
     */
    Integer buffering = 0;
    /**
     * Set by individual() for three specific usernames. individualId selects a dedicated layout in
     * onCreate and alternative streams on channels 6 to 8 in Set.
     */
    Integer individual = 0;
    Integer individualId = 0;
    /**
     * Wrap bounds for swipes. A left swipe wraps to channel 1 once the channel reaches
     * individualCount1, and a right swipe from channel 1 lands on individualCount2 - 1. With the
     * defaults 10 and 11, a left swipe from 10 goes to 1 and a right swipe from 1 goes to 10.
     */
    Integer individualCount1 = 10;
    Integer individualCount2 = 11;
    /**
     * serverResponse becomes 1 in playerStart. While it is 1, getDuration adds one to serverCount
     * per 100 ms tick. StartPlay clears both once playback advances, and a count above 590 (about
     * 59 seconds) stops playback and opens Login.
     */
    Integer serverResponse = 0;
    Integer serverCount = 0;
    /**
     * While this is 0, animateTextOut and animateTextIn keep blinking the status text. Any code
     * that sets it to 1 ends the blink chain at its next step.
     */
    Integer animationText = 0;
    /**
     * statusBuffer is 1 between the player's buffering-start and buffering-end info events.
     * statusBufferReconnect counts StartPlay calls made while the position is still below 1, and
     * reaching 20 forces playerStart.
     */
    Integer statusBuffer = 0;
    Integer statusBufferReconnect = 0;

    private GoogleApiClient client;

    /**
     * Shared handler for the getDuration, timerDelay and text-blink loops. onDestroy removes every
     * callback posted to it.
     */
    private final Handler handler = new Handler();


    /**
     * Elapsed listening time in milliseconds. StartPlay adds 100 for each tick that has real
     * playback, and Set resets it when switching channels during playback.
     */
    long starttime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Credentials saved by the login flow. getString returns null when nothing is stored, and
        // the null check further down relies on that.
        SharedPreferences spref = getSharedPreferences("com.tornevio.radionew.android", MODE_PRIVATE);
        username = spref.getString("username", null);
        password = spref.getString("password", null);

        // Must run before the layout choice below, because it sets individualId and may replace
        // urlStream and streamName.
        individual(username); // Sprawdza czy jest individualem

        // The three individual ids get their own layouts and skip setFirstStation, so channel
        // keeps its initial "1" and streamName comes from individual(). Every other account gets
        // the default layout, where setFirstStation hides the restricted channel buttons.
        if(individualId == 5113) {
            setContentView(R.layout.activity_main_ind_5013);  // setContentView - Ustawia layout
        } else if(individualId == 5112) {
            setContentView(R.layout.activity_main_ind_5012);  // setContentView - Ustawia layout
        } else if(individualId == 1089) {
            setContentView(R.layout.activity_main_ind_1089);  // setContentView - Ustawia layout
        } else {
            setContentView(R.layout.activity_main);  // setContentView - Ustawia layout
            setFirstStation(); // Ustawia pierwszy dostępny kanał
        }

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without stored credentials, Login is started with a slide animation. onCreate still
        // continues below, so this activity stays underneath with a player built from null
        // credentials.
        if(username == null){
            // Jeżeli brak autoryzacji, uruchómienie Activity Login.java
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            Intent slideactivity = new Intent (MainActivity.this,Login.class);
            startActivity(slideactivity, bndlanimation);
        }

        // The player has to exist before anything calls player.isPlaying, which Set, timerDelay
        // and getDuration all do.
        initializeUIElements(); // Inicjalizuje UI
        initializeMediaPlayer(); // Inicjalizuje Media Player

        // Ustawmienie custom fontu

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Lato-Regular.ttf");

        // Every layout chosen above must contain these ids. A missing one makes findViewById
        // return null, and the setTypeface call below then throws.
        TextView text1 = (TextView)findViewById(R.id.textView);
        TextView text2 = (TextView)findViewById(R.id.textView2);
        TextView text3 = (TextView)findViewById(R.id.textView3);
        TextView text4 = (TextView)findViewById(R.id.textView58);

        text1.setTypeface(custom_font);
        text2.setTypeface(custom_font);
        text3.setTypeface(custom_font);
        text4.setTypeface(custom_font);

        // Obsługa przycisków

        RelativeLayout buttonPanel = (RelativeLayout) findViewById(R.id.imageView8);
        // Toggles the selection panel. When it is closed, both overlay views are stretched to the
        // full screen height, the panel slides up from 1000 px while fading in, and the backdrop
        // fades to 0.8 alpha.
        buttonPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(selectpanel == "1"){
                    hidePanel();
                } else {
                    // Animacja otwierania panelu
                    RelativeLayout rel = (RelativeLayout)findViewById(R.id.SelectPanel);
                    RelativeLayout rel2 = (RelativeLayout)findViewById(R.id.rel3);
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int height = size.y;

                    rel.setVisibility(View.VISIBLE);
                    rel.getLayoutParams().height = height;
                    rel.setAlpha(0);
                    // The 1000 px start offset matches the offset hidePanel animates back to, so
                    // opening and closing mirror each other.
                    rel.setTranslationY(1000);
                    rel.animate().translationY(0).alpha(1.0f);

                    rel2.setVisibility(View.VISIBLE);
                    rel2.getLayoutParams().height = height;
                    rel2.setAlpha(0);
                    rel2.animate().alpha(0.8f);
                    // Marks the panel as open so the next tap on this view, or Back, closes it
                    // again.
                    selectpanel = "1";
                }
            }
        });

        // Obsługa guzików
        ImageView buttonClose = (ImageView) findViewById(R.id.imageView17);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                hidePanel();
            }
        });

        // The arrows use prevStation and nextStation, which skip channels the account cannot
        // access, unlike swipes.
        ImageView buttonPrevious = (ImageView) findViewById(R.id.imageView7);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                prevStation();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.imageView5);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                nextStation();
            }
        });

        // Przyciski kanałów

        RelativeLayout rel_button_1 = (RelativeLayout) findViewById(R.id.rel_button_1);
        // Set restarts playback only when a stream is already playing or has been requested. The
        // extra startPlaying call here starts playback from idle, so tapping a channel while
        // stopped also starts it.
        rel_button_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("1");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_2 = (RelativeLayout) findViewById(R.id.rel_button_2);
        rel_button_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("2");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_3 = (RelativeLayout) findViewById(R.id.rel_button_3);
        rel_button_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("3");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_4 = (RelativeLayout) findViewById(R.id.rel_button_4);
        rel_button_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("4");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_5 = (RelativeLayout) findViewById(R.id.rel_button_5);
        rel_button_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("5");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_6 = (RelativeLayout) findViewById(R.id.rel_button_6);
        rel_button_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("6");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_7 = (RelativeLayout) findViewById(R.id.rel_button_7);
        rel_button_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("7");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_8 = (RelativeLayout) findViewById(R.id.rel_button_8);
        rel_button_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("8");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_9 = (RelativeLayout) findViewById(R.id.rel_button_9);
        rel_button_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("9");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_10 = (RelativeLayout) findViewById(R.id.rel_button_10);
        rel_button_10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("10");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_11 = (RelativeLayout) findViewById(R.id.rel_button_11);
        rel_button_11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("11");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_12 = (RelativeLayout) findViewById(R.id.rel_button_12);
        rel_button_12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("12");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_13 = (RelativeLayout) findViewById(R.id.rel_button_13);
        rel_button_13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("13");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_14 = (RelativeLayout) findViewById(R.id.rel_button_14);
        rel_button_14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("14");
                if(play == 0) startPlaying();
            }
        });

        RelativeLayout rel_button_15 = (RelativeLayout) findViewById(R.id.rel_button_15);
        rel_button_15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Set("15");
                if(play == 0) startPlaying();
            }
        });

        // Ustawienie głośności i pobranie aktualnej głośności
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Forces the music stream to index 10 before the current level is read, so the seek bar
        // starts at whatever level the system reports after that call.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Inicjalizacja suwaka głośności i umieszczenie w nim pobranej wcześniej aktualnej głośnosci.
        SeekBar volume_seekBar = (SeekBar) findViewById(R.id.volume_seekBar);
        // The seek bar range equals the stream's index range, so its progress value can be passed
        // straight to setStreamVolume.
        volume_seekBar.setMax(maxVolume);
        volume_seekBar.setProgress(curVolume);

        // Obsługuje ruch za pomocą suwaka głośności
        volume_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            protected Void doInBackground(Void... params) {
                player.setLooping(true);
                player.setVolume(1.0f, 1.0f);
                player.start();
                return null;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                Log.i("SeekBar", "progress1=" + progress);
                // Flags value 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        /*
        * Timery umożliwiają wielokrotne wykonywanie się funkcji,
        * które nie powinny zatrzymywać się, dopóki ekran istnieje (usuwa je onDestroy)
        */
        handler.postDelayed(new Runnable() {
            public void run() {
                getDuration();
            }
        },1000);

        // animationText is still 0 here, so this starts the blinking idle status text.
        animateTextOut(); // funkcja animująca tekst statusu przy starcie

        // App Indexing client. onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Starts the once-per-second reconnect check, which keeps rescheduling itself until
        // onDestroy.
        timerDelay();
    }

    /**
     * Advances to the next channel, wrapping from 15 to 1, and recurses past channels that
     * checkAccess denies. checkAccess allows every channel from 6 to 15, so the recursion stops
     * there at the latest. For an account with no access to 1 to 5, starting on 15 goes 1, 2, 3,
     * 4, 5 and lands on 6.
     */
    private void nextStation(){
        int punct1 = Integer.parseInt(channel);
        Log.e("Current Set", punct1 + "-" + individualCount1);
        if(punct1 == 15){
            punct1 = 0;
        }
        punct1++;

        String set = Integer.toString(punct1);
        // channel is written before the access check so that a recursive call continues from the
        // rejected number.
        channel = set;
        Log.e("Current Set", channel + "-" + checkAccess(set));

        if(checkAccess(set)){
            Set(set);
        } else {
            nextStation();
        }
    }

    /**
     * Steps back one channel, wrapping from 1 to 15, and recurses downward past denied channels.
     * Starting on 6 with no access to 1 to 5, it tries 5, 4, 3, 2 and 1, and then wraps to 15.
     */
    private void prevStation(){
        int punct1 = Integer.parseInt(channel);
        if(punct1 == 1){
            punct1 = 16;
        }
        punct1--;

        String set = Integer.toString(punct1);
        channel = set;
        Log.e("Current Set", channel + "-" + checkAccess(set));

        if(checkAccess(set)){
            Set(set);
        } else {
            if(punct1 > 5){
                Set(set);
            } else {
                prevStation();
            }
        }
    }

    /* Sprawdza czy użytkownik ma przypisane ID */
    private void individual(String username){
        // Only the three listed usernames change state here: they set the individual flag and id,
        // a different server address, a default stream and tighter swipe bounds. A null or any
        // other username leaves the defaults untouched.
        if(username != null) {
            if(username.equals("5113") || username.equals("5112") || username.equals("1089")) {
                Log.e("Indyvidual", "1");
                individual = 1;
                individualId = Integer.parseInt(username);
                urlStream = "http://203.0.113.65:8000";
                if (username.equals("5113")) {
                    streamName = "naszsklep2";
                    stationName = "NASZ SKLEP2";
                    // With count1 = 1 and count2 = 2, a left swipe from 1 wraps to 0 and then 1,
                    // and a right swipe from 1 goes to 2 and then 1, so swipes stay on channel 1
                    // for this account.
                    individualCount2 = 2;
                    individualCount1 = 1;
                }

                if (username.equals("5112")) {
                    streamName = "holding";
                    stationName = "HOLDING";
                    individualCount2 = 4;
                    individualCount1 = 3;
                }
                if (username.equals("1089")) {
                    streamName = "holding";
                    stationName = "HOLDING";
                    individualCount2 = 3;
                    individualCount1 = 2;
                }
                Log.e("id individual", "" + individualId);
            }
        }
    }

    /* Ustawia warianty aplikacji, po wybraniu kanału */
    private void Set(String channel1){
        ImageView img = (ImageView) findViewById(R.id.imageView);
        ImageView img2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img4 = (ImageView) findViewById(R.id.imageView15);

        // Drawables are looked up by name, so every channel number needs channel_N,
        // channel_avatar_N and channel_avatar_mini_N. getIdentifier returns 0 when a name does not
        // exist.
        int id = getResources().getIdentifier("com.tornevio.radionew:drawable/channel_" + channel1 , null, null);
        int id2 = getResources().getIdentifier("com.tornevio.radionew:drawable/channel_avatar_" + channel1, null, null);
        int id3 = getResources().getIdentifier("com.tornevio.radionew:drawable/channel_avatar_mini_" + channel1, null, null);

        img2.setImageResource(id);
        img3.setImageResource(id2);
        img4.setImageResource(id3);

        TextView text2 = (TextView) findViewById(R.id.textView);
        TextView text3 = (TextView) findViewById(R.id.textView57);

        String station = "";
        Log.e("Channel2", channel1);

        int punct = Integer.parseInt(channel1);
        // Cleared first, so a number outside 1 to 15 leaves both streamName and the title empty.
        streamName = "";
        if(punct == 1){
            station = "STACJA 1700"; //STACJA 1700
            streamName = "stacja1700";
        }

        if(punct == 2){
            station = "STACJA 1800";
            streamName = "stacja1800";
        }

        if(punct == 3){
            station = "STACJA 1900";
            streamName = "stacja1900";
        }

        if(punct == 4){
            station = "ELEKTRO";
            streamName = "komputronik";
        }

        if(punct == 5){
            station = "ELEKTRO 2";
            streamName = "komputronik2";
        }

        // Channels 6 to 8 depend on the account: individual accounts get their own streams here in
        // place of the pub streams, and which ones depends on individualId.
        if(punct == 6){
            if(individualId == 5113){
                station = "NASZ SKLEP2";
                streamName = "naszsklep2";
            } else if(individualId == 5112){
                station = "HOLDING";
                streamName = "holding";
            } else if(individualId == 1089){
                station = "HOLDING";
                streamName = "holding";
            } else {
                station = "PUB1";
                streamName = "pub1";
            }
        }

        if(punct == 7){
            if(individualId == 5112){
                station = "NASZ SKLEP";
                streamName = "naszsklep";
            } else if(individualId == 1089){
                station = "NASZ SKLEP";
                streamName = "naszsklep";
            } else {
                station = "PUB2";
                streamName = "pub2";
            }
        }

        if(punct == 8){
            if(individualId == 5112){
                station = "NASZ SKLEP2";
                streamName = "naszsklep2";
            } else {
                station = "PUB3";
                streamName = "pub3";
            }
        }

        if(punct == 9){
            station = "FITNESS";
            streamName = "fitness";
        }

        if(punct == 10){
            station = "OUTLET";
            streamName = "outlet";
        }

        if(punct == 11){
            station = "CHILLOUT DELICATE";
            streamName = "chillout_delicate";
        }

        if(punct == 12){
            station = "CHILLOUT LUX";
            streamName = "chillout_lux";
        }

        if(punct == 13){
            station = "RESTAURANT";
            streamName = "restaurant";
        }

        if(punct == 14){
            station = "SHOP";
            streamName = "shop";
        }

        if(punct == 15){
            station = "CHRISTMAS";
            streamName = "Christmas";
        }

        text2.setText(station);
        text3.setText(station);
        stationName = station;

        // Crossfade: the new channel image fades in from 0 while the other image fades out.
        img2.setAlpha(0);
        img.setAlpha(1);

        img2.animate().alpha(1.0f);
        img.animate().alpha(0);

        // Clears any pending toggle so getDuration does not call startPlaying again for the new
        // channel.
        cancel = 0;

        Log.e("Cancel Playing", "" + 0);
        channel = channel1;

        TextView text5 = (TextView) findViewById(R.id.textView3);
        TextView text4 = (TextView) findViewById(R.id.textView58);

        // Restarts the stall timeout for the new stream.
        serverCount = 0;
        /*
        * Jeżeli MediaPlayer jest uruchomiony, gdy zostanie wybrany
        * kanał to wtedy uruchamia nowy MediaPlayer z kanałem.
        * Przy ładowaniu kanału uruchamia się animacja.
        */
        if(player.isPlaying()){
            buffering = 0;
            // stop, reset and release must happen before initializeMediaPlayer so the new instance
            // picks up the streamName chosen above.
            player.stop();
            player.reset();
            player.release();
            initializeMediaPlayer();
            // Setting animationText to 1 stops the blink loop while connecting, and starttime goes
            // back to 0 so the counter restarts at 0:00.
            animationText = 1;
            text5.setText("Łączenie...");
            text4.setText("Aktualnie wybrane");
            starttime = 0;
            startPlaying();
        } else {
            if(play == 0){
                text5.setText("Naciśnij PLAY, aby odtworzyć");
                text4.setText("Aktualnie wybrane");
                // The blink chain is restarted only if it had been stopped, which keeps two chains
                // from running at once.
                if(animationText == 1) {
                    animationText = 0;
                    animateTextOut();
                }
            } else {
                initializeMediaPlayer();
                startPlaying();
                Log.e("Channel 2", "3");
            }
        }
    }

    /* Inicjalizuje Play/Stop w UI */
    private void initializeUIElements() {
        // Capture our button from layout
        buttonPlay = (ImageView) findViewById(R.id.imageView4);
        // Register the onClick listener with the implementation above
        buttonPlay.setOnClickListener(this);

        // The large and small play images act as the same toggle.
        buttonPlay2 = (ImageView) findViewById(R.id.imageView16);
        // Register the onClick listener with the implementation above
        buttonPlay2.setOnClickListener(this);

    }

    /* Zdarzenie przy naciśnięciu guzika play/stop */
    public void onClick(View v) {
        animationText = 1;
        if(play == 0){
            TextView text3 = (TextView) findViewById(R.id.textView3);
            TextView text4 = (TextView) findViewById(R.id.textView58);

            text3.setText("Łączenie...");
            text3.setText("Łączenie...");
        }

        /*
        * Uruchamia funkcję startPlaying, która uruchamia Media Player
        */
        startPlaying();
    }

    /**
     * Toggles playback. If audio is playing, it stops, releases the player, builds a fresh
     * unprepared one for the current stream and shows the play icons. Otherwise it calls
     * playerStart.
     */
    private void startPlaying() {
        animationText = 1;
        // If the guard below blocks the toggle, cancel stays 1 and getDuration retries every 100
        // ms. For example, pausing while serverCount is 3 takes effect only after StartPlay resets
        // serverCount to 0.
        cancel = 1;
        Log.e("Cancel Playing",""+1);
        Log.e("set",urlStream);
        // While the stall counter is running (serverCount of 1 or more), toggles are deferred
        // instead of applied.
        if(serverCount < 1) {
            if (player.isPlaying()) {
                // Setting play to 0 first stops getDuration from counting stall ticks or
                // refreshing the timer for this stream.
                play = 0;

                TextView text3 = (TextView) findViewById(R.id.textView3);
                TextView text4 = (TextView) findViewById(R.id.textView58);

                text3.setText("Wstrzymano");
                text4.setText("Wstrzymano");

                player.stop();
                player.reset();
                player.release();

                initializeMediaPlayer();

                ImageView checkimg = (ImageView) findViewById(R.id.imageView4);
                checkimg.setImageResource(R.drawable.buttonplay);

                ImageView checkimg2 = (ImageView) findViewById(R.id.imageView16);
                checkimg2.setImageResource(R.drawable.playsmall_white);

            } else {
                playerStart();
            }
        }
    }

    /**
     * Starts a new connection. It builds a new player for the current streamName, sets the
     * playback flags, registers the error, prepared and completion listeners, and prepares
     * asynchronously. Audio starts in onPrepared, and the pause icons appear right away.
     */
    private void playerStart(){
        cancel = 0;

        Log.e("Cancel Playing",""+0);
        initializeMediaPlayer();

        // Runs once to refresh the status text before the flags below change.
        StartPlay();

        // Setting buffering to 1 lasts only until the next getDuration tick replaces it with the
        // player position.
        buffering = 1;
        play = 1;
        serverCount = 0;
        // Arms the stall counter in getDuration. StartPlay disarms it once the position advances.
        serverResponse = 1;

        TextView text3 = (TextView) findViewById(R.id.textView3);
        TextView text4 = (TextView) findViewById(R.id.textView58);

        text4.setText("Łączenie...");
        // Reacts only when extra equals MEDIA_ERROR_IO: it marks playback stopped, stops the
        // player if it was playing and opens Login. Returning false lets MediaPlayer go on to call
        // the completion listener as well.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.e("error", ""+extra);
                if (extra == MediaPlayer.MEDIA_ERROR_IO)
                {
                    play = 0;
                    if (player.isPlaying()) {
                        buffering = 0;
                        player.stop();
                        player.reset();
                    }
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                    Intent slideactivity = new Intent (MainActivity.this,Login.class);
                    startActivity(slideactivity, bndlanimation);
                }
                return false;
            }
        });
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // prepareAsync returns at once, and onPrepared below starts audio once the stream is
        // ready.
        player.prepareAsync(); // prepare async to not block main thread
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                Log.e("player", "onPrepared is reached");
                mp.start();
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("player", "onCompletion is reached");
            }
        });

        ImageView checkimg = (ImageView) findViewById(R.id.imageView4);
        checkimg.setImageResource(R.drawable.buttonpause);

        ImageView checkimg2 = (ImageView) findViewById(R.id.imageView16);
        checkimg2.setImageResource(R.drawable.pausesmall_white);

    }

    /* Ponowne połączenie, gdy player buforuje, a sieć jest dostępna */
    private void timerDelay() {
        if(player.isPlaying()){
            if(isNetworkAvailable()) {
                if (statusBuffer == 1) {
                    Log.e("Return Playining", "Reconnect");
                    statusBufferReconnect = 0;
                    playerStart();
                    statusBuffer = 0;
                }
            }
        }

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only the buffering start and end codes change state. Every other info code is
                // ignored.
                switch(what){
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        statusBuffer = 1;
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        statusBuffer = 0;
                        break;
                }
                return false;
            }
        });

        // Reschedules itself, so the check continues until onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                timerDelay();
            }
        },1000);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so this reports
        // false in that case.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*
    * Sprawdza które kanały są dostępne dla użytkownika.
    * Ustala go jako wybrany na start aplikacji.
    * Usuwa niedostępne kanały.
    * Ustawia wygląd UI.
    *
    * Wykorzystuje funkcję checkAccess()
    */

    private void setFirstStation(){
        channel = "6";
        streamName = "pub1";
        stationName = "PUB1";

        RelativeLayout rel_button_1 = (RelativeLayout) findViewById(R.id.rel_button_1);
        RelativeLayout rel_button_2 = (RelativeLayout) findViewById(R.id.rel_button_2);
        RelativeLayout rel_button_3 = (RelativeLayout) findViewById(R.id.rel_button_3);
        RelativeLayout rel_button_4 = (RelativeLayout) findViewById(R.id.rel_button_4);
        RelativeLayout rel_button_5 = (RelativeLayout) findViewById(R.id.rel_button_5);

        rel_button_1.setVisibility(View.GONE);
        rel_button_2.setVisibility(View.GONE);
        rel_button_3.setVisibility(View.GONE);
        rel_button_4.setVisibility(View.GONE);
        rel_button_5.setVisibility(View.GONE);

        // Sprawdza dostęp do kanału
        if(checkAccess("1") == true) { // Kanał 1
            channel = "1";
            streamName = "stacja1700";
            stationName = "STACJA 1700";
            rel_button_1.setVisibility(View.VISIBLE);
        } else if(checkAccess("2")) { // Kanał 2
            channel = "2";
            streamName = "stacja1800";
            stationName = "STACJA 1800";
            rel_button_2.setVisibility(View.VISIBLE);
        } else if(checkAccess("3")) { // Kanał 3
            channel = "3";
            streamName = "stacja1900";
            stationName = "STACJA 1900";
            rel_button_3.setVisibility(View.VISIBLE);
        } else if(checkAccess("4")) { // Kanał 4
            channel = "4";
            streamName = "komputronik";
            stationName = "ELEKTRO";
            rel_button_4.setVisibility(View.VISIBLE);
        } else if(checkAccess("5")) { // Kanał 5
            channel = "5";
            streamName = "komputronik2";
            stationName = "ELEKTRO 2";
            rel_button_5.setVisibility(View.VISIBLE);
        }

        // Updates the title views and channel images to match the channel chosen above, using the
        // same name-based drawable lookup as Set.
        ImageView img2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img4 = (ImageView) findViewById(R.id.imageView15);
        TextView textView = (TextView) findViewById(R.id.textView);
        TextView textView57 = (TextView) findViewById(R.id.textView57);
        textView.setText(stationName);

        textView57.setText(stationName);

        // Ustawia wygląd panelu
        int id = getResources().getIdentifier("com.tornevio.radionew:drawable/channel_" + channel, null, null);
        int id2 = getResources().getIdentifier("com.tornevio.radionew:drawable/channel_avatar_" + channel, null, null);
        int id3 = getResources().getIdentifier("com.tornevio.radionew:drawable/channel_avatar_mini_" + channel, null, null);

        img2.setImageResource(id);
        img3.setImageResource(id2);
        img4.setImageResource(id3);
    }

    /* Inicjalizuje Media Player */
    private void initializeMediaPlayer() {

        SharedPreferences spref = getSharedPreferences("com.tornevio.radionew.android", MODE_PRIVATE);
        String username = spref.getString("username", null);
        String password = spref.getString("password", null);
        String basicAuth = username + ":" + password;
        final byte[] data = basicAuth.getBytes();
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);

        // add header
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + encoded);

        Log.e("Channel", streamName);
        Log.e("Stream", urlStream);

        // The URI is built from the current urlStream and streamName, so callers must set
        // streamName before calling this.
        final Uri uri = Uri.parse(urlStream + "/" + streamName + ".ogg");
        // Any previous instance is released before the field is replaced. The new player has its
        // data source set but is not prepared, and callers prepare it through playerStart.
        if(player != null) {
            player.release();
        }
        player = new MediaPlayer();

        // setDataSource failures are only logged, which leaves the new player without a data
        // source.
        try {
            player.setDataSource(getApplicationContext(), uri, headers);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("Buff", "1");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("Buff2", "1");
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e("Buff3", "1");
        }
    }

    /*
    * Funkcja Main Loop.
    *
    * 1. Reconnect - Automatyczne ponowne połączenie w razie utraty połączenia z siecią.
    * 2. Wyświetlenie czasu licznika.
    * 3. Sprawdzenie czy połączenie z serwerem ciągle występuje.
    * 4. Pobranie pozycji Media Playera
    */
    private void getDuration() {
        buffering = player.getCurrentPosition();
        Log.i("Buffering",""+buffering);
        if(play == 1) {
            if (cancel == 1) {
                startPlaying();
            }
            if (serverResponse == 1) {

                serverCount++;
                Log.e("Server Response", "" + serverCount);
            }
            StartPlay();
        }
        // The check runs even when play is 0, but serverCount only grows while play is 1 and
        // serverResponse is 1.
        if(serverCount > 590){
            play = 0;
            serverCount = 0;
            serverResponse = 0;
            player.stop();
            player.reset();

            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            Intent slideactivity = new Intent (MainActivity.this,Login.class);
            startActivity(slideactivity, bndlanimation);
        }
        // The 100 ms interval here is what the 100 ms starttime increment in StartPlay assumes.
        handler.postDelayed(new Runnable() {
            public void run() {
                getDuration();
            }
        },100);
    }

    /*
    * Uruchomienie głównego procesu:
    *
    * 1. Sprawdzenie czy aplikacja się łączy.
    * 2. Aktualizacja licznika.
    * 3. Wyswietlenie czasu licznika w UI.
    * 4. Inicjalizaja animacji.
    * 5. Opcja ponownego połączenia, czyli uruchomienie playerStart() w razie utraty połączenia.
    */

    private void StartPlay() {
        animationText = 1;
        TextView text3 = (TextView) findViewById(R.id.textView3);
        TextView text4 = (TextView) findViewById(R.id.textView58);
        if(buffering < 1){
            statusBufferReconnect++; // zlicza czekanie na połączenie do czasu, gdy ponownie uruchomia Media Player
            text3.setText("Łączenie...");
            text4.setText("Łączenie...");
            Log.e("Trwa łączenie", "" + statusBufferReconnect);

            // opcja reconnect - jeżeli przy ładowaniu kanału licznik czekania dojdzie do 20,
            // to uruchomia Player ponownie.

            if(statusBufferReconnect == 20){
                // Resetting before playerStart gives the next attempt another 20 ticks.
                statusBufferReconnect = 0;
                playerStart();
            }
        } else {
            if (statusBuffer == 1) {
                text3.setText("Oczekiwanie na połączenie...");
                text4.setText("Oczekiwanie na połączenie...");
            } else {
                serverCount = 0;
                serverResponse = 0;
                starttime = starttime + 100;
                // For example, starttime 3725000 gives 3725 s, 62 min and 1 h, then 5 s and 2 min
                // after the modulo, so the display reads 1:02:05. Below one hour, 65000 gives
                // 1:05.
                int seconds = (int) (starttime / 1000);
                int minutes = seconds / 60;
                int hours = minutes / 60;
                seconds = seconds % 60;

                if (minutes > 59) {
                    minutes = minutes % 60;
                }
                if (starttime >= 3600000) {

                    text3.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
                    text4.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
                } else {

                    text3.setText(String.format("%d:%02d", minutes, seconds));
                    text4.setText(String.format("%d:%02d", minutes, seconds));
                }
            }
        }
    }

    /**
     * Reverses the open animation: the panel slides down 1000 px while fading out and the backdrop
     * fades from 0.8 to 0. After 350 ms, once the fades have had time to finish, both views are
     * set to GONE so they stop taking touches.
     */
    private void hidePanel(){
        RelativeLayout rel = (RelativeLayout)findViewById(R.id.SelectPanel);
        RelativeLayout rel2 = (RelativeLayout)findViewById(R.id.rel3);
        rel.setAlpha(1);
        rel.setTranslationY(0);
        rel.animate().translationY(1000).alpha(0);
        rel2.setAlpha(0.8f);
        rel2.animate().alpha(0);
        selectpanel = "0";
        // This local handler is not the field, so onDestroy's removeCallbacksAndMessages does not
        // cancel this delayed hide.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                RelativeLayout rel = (RelativeLayout)findViewById(R.id.SelectPanel);
                RelativeLayout rel2 = (RelativeLayout)findViewById(R.id.rel3);
                rel.setVisibility(View.GONE);
                rel2.setVisibility(View.GONE);
                Log.e("Hide", "1");
            }
        },350);
    }

    /* Obsługuje animację tekstu  */
    private void animateTextIn(){
        TextView text3 = (TextView) findViewById(R.id.textView3);
        text3.setAlpha(0);
        text3.animate().alpha(1.0f);
        if(animationText == 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    animateTextOut();
                    Log.e("Timer1", "1");
                }
            }, 1000);
        }
    }

    /**
     * Resets the text to opaque, and only while animationText is 0 fades it out and schedules
     * animateTextIn. This leaves the text visible whenever the chain stops.
     */
    private void animateTextOut(){
        TextView text3 = (TextView) findViewById(R.id.textView3);
        text3.setAlpha(1);
        if(animationText == 0) {
            text3.animate().alpha(0);

            handler.postDelayed(new Runnable() {
                public void run() {
                    animateTextIn();
                    Log.e("Timer2", "1");
                }
            }, 1000);
        }
    }

    /* Funkcja sprawdza czy użytkownik ma dostęp do kanału   */
    private Boolean checkAccess(String channel){
        Boolean accessResult = false;
        if("1".equals(channel)) { // kanał 1
            if("5491".equals(username)){ // tylko 5491
                accessResult = true;
            }

        } else if ("2".equals(channel)) {
            if ("6688".equals(username)) {
                accessResult = true;
            }
            if ("6573".equals(username)) {
                accessResult = true;
            }
            if ("6770".equals(username)) {
                accessResult = true;
            }
            if ("6855".equals(username)) {
                accessResult = true;
            }
            if ("6897".equals(username)) {
                accessResult = true;
            }
            if ("6877".equals(username)) {
                accessResult = true;
            }
            if ("6900".equals(username)) {
                accessResult = true;
            }
            if ("tester".equals(username)) {
                accessResult = true;
            }
        } else if ("3".equals(channel)) {
            if("1900".equals(username)){
                accessResult = true;
            }
        } else if ("4".equals(channel)) {
            if("4260".equals(username)){
                accessResult = true;
            }
            if("komputronik".equals(username)){
                accessResult = true;
            }
            if("komp".equals(username)){
                accessResult = true;
            }
        } else if ("5".equals(channel)) {
            if("4260".equals(username)){
                accessResult = true;
            }
            if("komputronik".equals(username)){
                accessResult = true;
            }
            if("komp".equals(username)){
                accessResult = true;
            }
        } else {
            accessResult = true;
        }
        return accessResult;
    }

    /**
     * Concatenates the word Basic directly with a URL-safe, unwrapped Base64 encoding of usr:pwd.
     */
    private String getBasicAuthValue(String usr, String pwd){
        String credentials = usr+":"+pwd;
        byte[] bytes = credentials.getBytes();
        return "Basic"+ Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the stored resume flag, which defaults to 0 when absent.
        SharedPreferences spref = getSharedPreferences("com.tornevio.radionew.android", MODE_PRIVATE);
        final int autoResume = spref.getInt("resume", 0);
        if(autoResume==1){
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before the player is released so that no pending tick calls into a
        // released player.
        handler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the panel open, Back only closes the panel. Otherwise the activity finishes with
        // the reverse slide animation applied after super.onBackPressed.
        if(selectpanel == "1"){
            hidePanel();
        }else {
            super.onBackPressed(); // <---- will actually slide out activity
            overridePendingTransition(R.layout.slide_back, R.layout.slide2_back); // <---- apply backward animation
        }
    }

    /* Pozwala przesuwać panel za pomocą ruchu wodząc palcem    */

    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction())
        {
            // when user first touches the screen we get x coordinate
            case MotionEvent.ACTION_DOWN: {
                x1 = touchevent.getX();
                Log.e("LeftX", ""+ x1);
                break;
            }
            case MotionEvent.ACTION_UP: {
                x2 = touchevent.getX();
                Log.e("LeftY", ""+ x2);

                float deltaX = x2 - x1;

                if (x2 > x1){
                    if (Math.abs(deltaX) > MIN_DISTANCE)
                    {
                        int punct1 = Integer.parseInt(channel);
                        if(punct1 == 1){
                            punct1 = individualCount2;
                        }
                        punct1--;

                        String set = Integer.toString(punct1);
                        if(checkAccess(set)) Set(set);
                    }
                    else
                    {
                    }
                }
                if (x1 > x2){
                    if (Math.abs(deltaX) > MIN_DISTANCE)
                    {
                        int punct1 = Integer.parseInt(channel);
                        if(punct1 >= individualCount1){
                            punct1 = 0;
                        }
                        punct1++;

                        String set = Integer.toString(punct1);
                        if(checkAccess(set)) Set(set);
                    }
                    else
                    {
                    }
                }

            }
        }
        return super.onTouchEvent(touchevent);
    }

    /**
     * Connects the App Indexing client and reports the start of the page view. onStop ends the
     * view before it disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW, // TODO: choose an action type.
                "Main Page", // TODO: Define a title for the content shown.
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.tornevio.radionew/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW, // TODO: choose an action type.
                "Main Page", // TODO: Define a title for the content shown.
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.tornevio.radionew/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
