/*
 * Checks playback through the play/stop button, the song/pattern toggle and the New menu item,
 * watching Globals.PLAY_MODE, Globals.ACT_PATTERN and the bytes the app writes to its AudioTrack.
 * Playback starts by itself after start, so the first play/stop click stops it. buttonColour reads
 * one pixel of the button's background bitmap to tell its two images apart.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 10: play and stop, pattern or song mode, a new song. */
public class PlaybackTest extends AppTest {

    @Test
    public void playStopTogglesTheAudioAndALongPressRestartsTheSong() {
        start();
        // The app is playing after start, so this is the colour of the image shown while playing.
        int stopIcon = buttonColour();
        click(R.id.playStopButton);
        assertEquals(Globals.PLAY_MODE_STOP, Globals.PLAY_MODE);
        long stopped = audioBytes.get();
        runFor(200);
        assertEquals("no audio is written while stopped", stopped, audioBytes.get());
        assertTrue("the button shows the other image", buttonColour() != stopIcon);

        click(R.id.playStopButton);
        assertEquals(stopIcon, buttonColour());
        waitFor(() -> audioBytes.get() > stopped, "audio to be written again");

        // With two positions in the song, the long press switches to song mode, keeps playing and
        // goes back to the first position, shown in the centre slot.
        click(R.id.addButton);
        longPress(R.id.playStopButton);
        assertEquals("Restarting song from the start", ShadowToast.getTextOfLatestToast());
        assertEquals("Song", text(R.id.songPatternButton));
        assertEquals(Globals.PLAY_MODE_PLAY, Globals.PLAY_MODE);
        assertEquals("00", text(R.id.pos3TextView));
    }

    @Test
    public void songModeWalksTheSongPositions() {
        start();
        click(R.id.addButton);
        click(R.id.buttonNextPattern);                          // song 00 01
        runFor(100);
        // In pattern mode the player stays on the pattern on screen, here 01.
        assertEquals("the pattern mode plays the shown pattern", 1, Globals.ACT_PATTERN);

        click(R.id.songPatternButton);
        assertEquals("Song", text(R.id.songPatternButton));
        assertEquals("Playing song", ShadowToast.getTextOfLatestToast());
        // Song mode plays position 0 and then 1, and the pattern number and the centre slot follow
        // the player.
        waitFor(() -> Globals.ACT_PATTERN == 0, "the song to play pattern 00");
        waitFor(() -> text(R.id.patternNum).equals("00") && text(R.id.pos3TextView).equals("00"), "the strip to show position 0");
        waitFor(() -> text(R.id.patternNum).equals("01") && text(R.id.pos3TextView).equals("01"), "the strip to show position 1");

        click(R.id.songPatternButton);
        assertEquals("Patt", text(R.id.songPatternButton));
        // Back in pattern mode, the pattern being played must not change for 300 ms.
        int playing = Globals.ACT_PATTERN;
        runFor(300);
        assertEquals("the pattern mode stays on one pattern", playing, Globals.ACT_PATTERN);
    }

    @Test
    public void newEmptiesPatternsAndSongAndPlaysPatternZero() {
        start();
        touch(new int[] {4, 4});
        click(R.id.addButton);
        click(R.id.buttonNextPattern);
        touch(new int[] {5, 5});
        click(R.id.songPatternButton);
        // Song mode and stopped playback, so New has both to reset.
        click(R.id.playStopButton);

        popupMenuItem(R.id.itemNew);
        assertTrue(Globals.patterns.getPattern(0).isUnused());
        assertTrue(Globals.patterns.getPattern(1).isUnused());
        assertEquals(1, Globals.positions.getNumPositions());
        assertEquals("00", text(R.id.patternNum));
        assertEquals("Patt", text(R.id.songPatternButton));
        // New leaves pattern mode playing even though playback was stopped before.
        assertEquals(Globals.PLAY_MODE_PLAY, Globals.PLAY_MODE);
        long now = audioBytes.get();
        waitFor(() -> audioBytes.get() > now, "pattern 00 to play");
    }

    private int buttonColour() {
        return ((BitmapDrawable) main.findViewById(R.id.playStopButton).getBackground()).getBitmap().getPixel(0, 0);
    }
}
