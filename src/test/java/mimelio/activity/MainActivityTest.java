/*
 * Robolectric tests of MainActivity's grid and of the playback driven by its ButtonAdapter, seen
 * through the item views, the adapter's RingtonePlayer and the shadows of every MediaPlayer
 * created. Taps go through helpers that click a view and then idle the main looper, and a sound
 * ends once the looper clock passes DURATION. The tests cover toggling, switching between items,
 * rstrelica_btn, pausing the activity, and the ad that replaces the tenth play.
 */
package mimelio.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.melledex.mimelio.R;

import mimelio.adapter.ButtonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every sound reports 1000 ms, so idle(DURATION) lets a started sound complete.
     */
    private static final int DURATION = 1000;

    /**
     * Shadows in creation order, so the last entry belongs to the sound that was set most
     * recently.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        // Robolectric decodes no audio: the "device" knows each sound's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid);
        // Runs any pending startup work before a test starts.
        idle(0);
    }

    @Test
    public void opensWithOneItemPerShippedRingtone() {
        // Items follow the sorted file names: high_tone, low_tone, mid_tone.
        assertEquals(R.raw.class.getFields().length, grid.getChildCount());
        assertEquals("High tone", text(0));
        assertEquals("Low tone", text(1));
        assertEquals("Mid tone", text(2));
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(R.drawable.ringtone_default, image(i));
            assertEquals(View.VISIBLE, item(i).findViewById(R.id.rstrelica_btn).getVisibility());
        }
    }

    @Test
    public void tapPlaysTheRingtoneUntilItEnds() {
        tapImage(1);
        assertTrue(playing());
        assertEquals(R.raw.low_tone, lastPlayer().getSourceResId());
        assertEquals(R.drawable.ringtone_active, image(1));

        // Once 1000 ms pass, the sound completes and the item's image goes back to default.
        idle(DURATION);
        assertFalse(playing());
        assertEquals(R.drawable.ringtone_default, image(1));
    }

    @Test
    public void tapOnThePlayingRingtoneStopsIt() {
        tapImage(0);
        // Tapping the name of the item whose image started the sound stops it.
        tapName(0);
        assertFalse(playing());
        assertEquals(R.drawable.ringtone_default, image(0));
    }

    @Test
    public void tapOnAnotherRingtoneSwitchesToIt() {
        tapImage(0);
        tapImage(2);
        assertTrue(playing());
        assertEquals(R.raw.mid_tone, lastPlayer().getSourceResId());
        assertEquals(R.drawable.ringtone_active, image(2));
        assertEquals(R.drawable.ringtone_default, image(0));

        // A name tap also switches away from an item that was started from its image.
        tapName(1);
        assertTrue(playing());
        assertEquals(R.raw.low_tone, lastPlayer().getSourceResId());
        assertEquals(R.drawable.ringtone_active, image(1));
        assertEquals(R.drawable.ringtone_default, image(2));

        // Only the last sound is still running, and its end resets item 1.
        idle(DURATION);
        assertFalse(playing());
        assertEquals(R.drawable.ringtone_default, image(1));
    }

    @Test
    public void arrowStopsThePlayingRowWithoutPlaying() {
        tapImage(0);
        // Clicking rstrelica_btn of the playing item stops the sound without starting another.
        item(0).findViewById(R.id.rstrelica_btn).performClick();
        idle(0);
        assertFalse(playing());
        assertEquals(R.drawable.ringtone_default, image(0));

        // Idling past the duration checks that nothing started later.
        idle(DURATION);
        assertFalse(playing());
    }

    @Test
    public void leavingTheAppStopsTheSound() {
        tapImage(0);
        // pause runs MainActivity.onPause, which stops the player.
        controller.pause().stop();
        assertFalse(playing());
    }

    @Test
    public void tenthTapShowsAnAdInsteadOfPlaying() {
        // Nine name taps each play with no dialog, idling DURATION between them so each sound
        // ends.
        for (int tap = 1; tap <= 9; tap++) {
            tapName(0);
            assertTrue("tap " + tap, playing());
            assertNull(ShadowDialog.getLatestDialog());
            idle(DURATION);
        }
        // The tenth tap shows a dialog instead, and the count kept in "aclnFile" reads "10".
        tapName(0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertFalse(playing());
        assertEquals("10", activity.read("aclnFile"));
    }

    @Test
    public void aFocusChangeReachesTheAdapterAndReturns() {
        ((ButtonAdapter) grid.getAdapter()).onWindowFocusChanged(true);
    }

    private View item(int position) {
        return grid.getChildAt(position);
    }

    private String text(int position) {
        return ((Button) item(position).findViewById(R.id.ringtone_text_btn)).getText().toString();
    }

    private int image(int position) {
        ImageView view = item(position).findViewById(R.id.ringtone_btn);
        // getCreatedFromResId gives the drawable resource the image was loaded from, for
        // comparison with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void tapImage(int position) {
        item(position).findViewById(R.id.ringtone_btn).performClick();
        // Lets work posted by the click run before the test checks state.
        idle(0);
    }

    private void tapName(int position) {
        item(position).findViewById(R.id.ringtone_text_btn).performClick();
        idle(0);
    }

    private boolean playing() {
        return ((ButtonAdapter) grid.getAdapter()).getRingtonePlayer().isPlaying();
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /**
     * Runs what is due, then lets every MediaPlayer made so far throw when used in a wrong state,
     * as on a device (MediaPlayer.create fails under Robolectric if this is set before).
     */
    private void idle(long millis) {
        // Advances the looper clock by millis and runs everything due, including the completion of
        // any sound whose time ran out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (ShadowMediaPlayer player : players) {
            player.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        }
    }
}
