/*
 * Robolectric tests of the player screen. Each test stores a login with open(), builds
 * MainActivity through setup(), and drives it by taps, swipes, back presses and main-looper time.
 * It then checks labels, drawables, the visible channel buttons and which MediaPlayer plays. The
 * StreamServer shadow decides which stream URLs and accounts succeed; recordPlayers resets it
 * before every test, and a test reconfigures it with serve before opening the screen. Tests that
 * open several screens destroy each controller before the next, so the earlier screen's loops and
 * players stop.
 */
package com.tornevio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SERVER = "http://stream.example:8000/";

    /**
     * Every MediaPlayer created during the test, in creation order; JUnit builds a new test
     * instance per method, so the list starts empty each time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // The create listener is how the tests reach players the activity makes internally, for
        // playing() and for the stall test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // With no accounts and no URLs, every stream request is refused and connections is zeroed
        // until a test calls serve itself.
        StreamServer.serve(Map.of());
    }

    private static ActivityController<MainActivity> open(String username, String password) {
        // commit() writes synchronously, so the login is stored before setup() runs onCreate,
        // which decides between the player and the Login redirect.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.tornevio.radionew.android", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle(long millis) {
        // The main looper is paused, so nothing posted with a delay runs until this advances its
        // clock; animations and the activity's timed loops only progress here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks up ids by name, so a number can be built into names like rel_button_7 or
     * channel_avatar_3; an unknown name yields 0.
     */
    private static int resource(String type, String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static int picture(MainActivity activity, int id) {
        // Drawables are compared by the resource id they were loaded from, since the image objects
        // themselves differ.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void assertMatches(String pattern, String text) {
        assertTrue(text, text.matches(pattern));
    }

    /**
     * Returns the source URI of the single playing player, or null if none plays; a second playing
     * player fails the test, which is how every test also checks that streams never overlap.
     */
    private String playing() {
        String uri = null;
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                assertNull("one stream at a time", uri);
                uri = shadowOf(player).getSourceUri().toString();
            }
        }
        return uri;
    }

    /** The channels that the panel offers (it is closed at start: a button and its parents up to it are visible). */
    private static List<Integer> channels(MainActivity activity) {
        List<Integer> shown = new ArrayList<>();
        // The panel holds buttons rel_button_1 through rel_button_15.
        for (int n = 1; n <= 15; n++) {
            View v = activity.findViewById(resource("id", "rel_button_" + n));
            // Climbs until it reaches the panel or a hidden view; for example, if rel_button_3's
            // row is GONE the walk stops at that row, its id is not SelectPanel, and 3 is left
            // out.
            while (v.getId() != R.id.SelectPanel && v.getVisibility() == View.VISIBLE) {
                v = (View) v.getParent();
            }
            if (v.getId() == R.id.SelectPanel) {
                shown.add(n);
            }
        }
        return shown;
    }

    @Test
    public void savedLoginOpensThePlayerScreenWithItsLayout() {
        MainActivity ordinary = open("6688", "pw").get();
        assertNull(shadowOf(ordinary).getNextStartedActivity());
        assertTrue((ordinary.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Account 6688 has no entry of its own in the later tables; it shows the same label as the
        // tester account's start channel.
        assertEquals("STACJA 1800", text(ordinary, R.id.textView));

        // Each row holds a username, the label expected on both title views, and the exact list of
        // channel buttons the panel must offer.
        Object[][] individuals = {{"5113", "NASZ SKLEP2", List.of(6)}, {"5112", "HOLDING", List.of(6, 7, 8)},
                {"1089", "HOLDING", List.of(6, 7)}};
        for (Object[] individual : individuals) {
            ActivityController<MainActivity> controller = open((String) individual[0], "pw");
            MainActivity activity = controller.get();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(individual[1], text(activity, R.id.textView));
            assertEquals(individual[1], text(activity, R.id.textView57));
            assertEquals(individual[2], channels(activity));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anAccountStartsOnTheFirstOfChannelsOneToFiveThatItMayHear() {
        Object[][] accounts = {{"5491", 1, "STACJA 1700"}, {"tester", 2, "STACJA 1800"}, {"1900", 3, "STACJA 1900"},
                {"komp", 4, "ELEKTRO"}, {"anyone", 6, "PUB1"}};
        // Channels 6 to 15 are offered to every account; each row gives the start channel and its
        // label.
        List<Integer> forEverybody = List.of(6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        for (Object[] account : accounts) {
            ActivityController<MainActivity> controller = open((String) account[0], "pw");
            MainActivity activity = controller.get();
            int channel = (Integer) account[1];
            assertEquals(account[2], text(activity, R.id.textView));
            assertEquals(account[2], text(activity, R.id.textView57));
            assertEquals(resource("drawable", "channel_" + channel), picture(activity, R.id.imageView2));
            assertEquals(resource("drawable", "channel_avatar_" + channel), picture(activity, R.id.imageView3));
            assertEquals(resource("drawable", "channel_avatar_mini_" + channel), picture(activity, R.id.imageView15));
            List<Integer> offered = new ArrayList<>(forEverybody);
            // An account whose start channel is below 6 also gets that channel in front; for
            // example, 1900 starting on 3 expects [3, 6, 7, …, 15], while anyone starting on 6
            // gets only the shared ten.
            if (channel < 6) {
                offered.add(0, channel);
            }
            assertEquals(offered, channels(activity));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theBarOpensTheChannelPanelAndTheBarOrCloseButtonClosesIt() {
        MainActivity activity = open("anyone", "pw").get();
        View panel = activity.findViewById(R.id.SelectPanel);
        View dim = activity.findViewById(R.id.rel3);
        // The bar imageView8 opens the panel together with the dimming layer rel3; imageView17
        // closes both.
        tap(activity, R.id.imageView8);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, dim.getVisibility());
        tap(activity, R.id.imageView17);
        // Closing hides the views only after the looper has run the close animation, so visibility
        // is checked after 400 ms.
        idle(400);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, dim.getVisibility());
        tap(activity, R.id.imageView8);
        // A second bar tap on an open panel closes it again.
        tap(activity, R.id.imageView8);
        idle(400);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void pickingAChannelFromThePanelShowsAndPlaysIt() {
        // komp may hear exactly these two URLs; the panel's buttons 4 and 5 are expected to map to
        // the first and second.
        StreamServer.serve(Map.of("komp", "pw"), SERVER + "komputronik.ogg", SERVER + "komputronik2.ogg");
        MainActivity activity = open("komp", "pw").get();
        tap(activity, R.id.imageView8);
        tap(activity, R.id.rel_button_5);
        idle(1000);
        assertEquals("ELEKTRO 2", text(activity, R.id.textView));
        assertEquals("ELEKTRO 2", text(activity, R.id.textView57));
        assertEquals(R.drawable.channel_5, picture(activity, R.id.imageView2));
        assertEquals(R.drawable.channel_avatar_5, picture(activity, R.id.imageView3));
        assertEquals(R.drawable.channel_avatar_mini_5, picture(activity, R.id.imageView15));
        assertEquals(SERVER + "komputronik2.ogg", playing());

        // Snapshot of the connection count, so the switch to channel 4 must open exactly one new
        // connection rather than several.
        int connections = StreamServer.connections;
        tap(activity, R.id.rel_button_4);
        idle(1000);
        assertEquals("ELEKTRO", text(activity, R.id.textView));
        assertEquals(SERVER + "komputronik.ogg", playing());
        assertEquals(connections + 1, StreamServer.connections);
    }

    @Test
    public void nextAndPreviousWrapAroundAndSkipChannelsTheAccountMayNotHear() {
        // For 1900 the order is [3, 6…15]. imageView5 moves forward from 3 straight to PUB1,
        // skipping 4 and 5. imageView7 moves back, and from 3 it wraps to the end of the list.
        // imageView5 from the end wraps to 3.
        MainActivity activity = open("1900", "pw").get();
        tap(activity, R.id.imageView5);
        assertEquals("PUB1", text(activity, R.id.textView));
        tap(activity, R.id.imageView7);
        assertEquals("STACJA 1900", text(activity, R.id.textView));
        tap(activity, R.id.imageView7);
        assertEquals("CHRISTMAS", text(activity, R.id.textView));
        tap(activity, R.id.imageView5);
        assertEquals("STACJA 1900", text(activity, R.id.textView));
    }

    private static void swipe(MainActivity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and a y of 300; only x changes, 100 ms apart, so
        // the swipe length is toX − fromX.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void aLongSwipeChangesTheStationWithinTheAccountsRange() {
        ActivityController<MainActivity> controller = open("5491", "pw");
        MainActivity activity = controller.get();
        // A 300 px swipe right from 5491's start moves to OUTLET, and a 300 px swipe left returns
        // to STACJA 1700. A 100 px swipe changes nothing.
        swipe(activity, 100, 400);
        assertEquals("OUTLET", text(activity, R.id.textView));
        swipe(activity, 400, 100);
        assertEquals("STACJA 1700", text(activity, R.id.textView));
        swipe(activity, 400, 300);
        assertEquals("STACJA 1700", text(activity, R.id.textView));
        // After a previous-button tap, a left swipe still lands on STACJA 1700.
        tap(activity, R.id.imageView7);
        swipe(activity, 400, 100);
        assertEquals("STACJA 1700", text(activity, R.id.textView));
        controller.pause().stop().destroy();

        MainActivity other = open("anyone", "pw").get();
        // For an account starting on channel 6, a right swipe leaves PUB1 in place.
        swipe(other, 100, 400);
        assertEquals("PUB1", text(other, R.id.textView));
    }

    @Test
    public void playStreamsTheChannelAndCountsTheTimeUntilStopped() {
        StreamServer.serve(Map.of("6688", "pw"), SERVER + "stacja1800.ogg");
        MainActivity activity = open("6688", "pw").get();
        // imageView4 starts playback: the status reads connecting at once, and both play buttons
        // switch to their pause images before any stream is ready.
        tap(activity, R.id.imageView4);
        assertEquals("Łączenie...", text(activity, R.id.textView3));
        assertEquals("Łączenie...", text(activity, R.id.textView58));
        assertEquals(R.drawable.buttonpause, picture(activity, R.id.imageView4));
        assertEquals(R.drawable.pausesmall_white, picture(activity, R.id.imageView16));

        idle(3000);
        assertEquals(SERVER + "stacja1800.ogg", playing());
        // Once the stream plays, the status shows elapsed time as minutes and seconds.
        assertMatches("0:0\\d", text(activity, R.id.textView3));
        // The status counts the turns of the 100 ms loop, which lag the clock: wait until it shows hours.
        for (int minute = 0; minute < 90 && text(activity, R.id.textView58).split(":").length < 3; minute++) {
            // The loop is capped at 90 minutes of clock time, so a counter that never reaches
            // hours fails the assertion instead of looping forever.
            idle(60 * 1000);
        }
        idle(90 * 1000);
        // After hours appear, 90 more seconds must put the count at 1:01 or 1:02; the range allows
        // for the lag of the counting loop.
        assertMatches("1:0[12]:\\d\\d", text(activity, R.id.textView58));

        // The small button imageView16 stops playback; both buttons return to their play images.
        tap(activity, R.id.imageView16);
        assertEquals("Wstrzymano", text(activity, R.id.textView3));
        assertEquals("Wstrzymano", text(activity, R.id.textView58));
        assertEquals(R.drawable.buttonplay, picture(activity, R.id.imageView4));
        assertEquals(R.drawable.playsmall_white, picture(activity, R.id.imageView16));
        assertNull(playing());
    }

    @Test
    public void aStalledStreamReconnectsToOneStream() {
        StreamServer.serve(Map.of("6688", "pw"), SERVER + "stacja1800.ogg");
        MainActivity activity = open("6688", "pw").get();
        tap(activity, R.id.imageView4);
        idle(1000);
        // The newest player is the one created by the play tap.
        MediaPlayer stalled = players.get(players.size() - 1);
        // Buffering start simulates a stalled stream; the screen must show the waiting status
        // within 100 ms.
        shadowOf(stalled).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        idle(100);
        assertEquals("Oczekiwanie na połączenie...", text(activity, R.id.textView3));
        idle(1000);
        assertFalse(stalled.isPlaying());
        // After a second, the stalled player has stopped and another plays the same URL, with
        // playing() confirming there is only one.
        assertEquals(SERVER + "stacja1800.ogg", playing());
    }

    @Test
    public void leavingThePlayerScreenStopsItsStreamAndLoops() {
        StreamServer.serve(Map.of("6688", "pw"), SERVER + "stacja1800.ogg");
        ActivityController<MainActivity> controller = open("6688", "pw");
        MainActivity activity = controller.get();
        tap(activity, R.id.imageView4);
        idle(3000);
        controller.pause().stop().destroy();
        // The status is captured after destroy; if it is unchanged 3 s later, the timed loops
        // stopped with the screen.
        String status = text(activity, R.id.textView3);
        idle(3000);
        assertNull(playing());
        assertEquals(status, text(activity, R.id.textView3));
    }

    @Test
    public void aRefusedLoginLeadsBackToTheLoginScreen() {
        // The saved password differs from the served account's. StreamServer posts MEDIA_ERROR_IO
        // once preparing starts, and 100 ms of looper time lets the activity react by starting
        // Login.
        StreamServer.serve(Map.of("6688", "right"), SERVER + "stacja1800.ogg");
        MainActivity activity = open("6688", "wrong").get();
        tap(activity, R.id.imageView4);
        idle(100);
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSliderShowsAndSetsTheMusicVolume() {
        MainActivity activity = open("anyone", "pw").get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar slider = activity.findViewById(R.id.volume_seekBar);
        // The slider's range and position mirror STREAM_MUSIC.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), slider.getProgress());
        // A progress set from code, not by touch, must still reach the AudioManager.
        slider.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backClosesAnOpenPanelElseLeavesWithTheSlideBack() {
        MainActivity activity = open("anyone", "pw").get();
        tap(activity, R.id.imageView8);
        // With the panel open, the first back press only closes it; the second finishes the
        // activity and registers slide_back as the enter transition.
        activity.onBackPressed();
        idle(400);
        assertEquals(View.GONE, activity.findViewById(R.id.SelectPanel).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.layout.slide_back, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
