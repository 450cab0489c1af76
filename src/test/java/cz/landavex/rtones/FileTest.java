/*
 * Drives the save, render and open screens as a user would and checks both the files written to
 * the app's external files directory and the song state read back into Globals. The private save
 * and open helpers pick the menu item, take the screen the main screen started for a result, act
 * on it and return its result through backWithResult. Each helper call therefore leaves the main
 * screen resumed. Each test starts the app and builds its own song with touches and button clicks.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 11, 12 and 13: saving a song, rendering it to WAV, opening a song. */
public class FileTest extends AppTest {

    @Test
    public void saveWritesASongThatOpensAsItWas() {
        start();
        touch(new int[] {1, 2});
        click(R.id.addButton);
        // Add appended a second position showing pattern 00, then Next turned that position to
        // pattern 01, so the song holds two positions.
        click(R.id.buttonNextPattern);                          // song 00 01
        sampleIcon(3).performClick();
        touch(new int[] {3, 4});
        // Raw bytes of both patterns, kept to compare after the song is emptied and read back.
        byte[] zero = Globals.patterns.getBytes(0), one = Globals.patterns.getBytes(1);

        save("mysong", false);
        File file = new File(main.getExternalFilesDir(null), "mysong.tmx");
        assertTrue(file.isFile());
        assertNull(alertMessage());

        // New empties patterns and song first, so equal bytes afterwards can only come from the
        // file.
        popupMenuItem(R.id.itemNew);
        open("mysong.tmx");
        assertArrayEquals(zero, Globals.patterns.getBytes(0));
        assertArrayEquals(one, Globals.patterns.getBytes(1));
        assertEquals(2, Globals.positions.getNumPositions());
        assertEquals(1, Globals.positions.getPositionAt(1));

        // A modification time of 0 lets the wait below tell when the Yes answer has rewritten the
        // file.
        file.setLastModified(0);
        save("mysong", false);
        assertEquals("Target file exists, overwrite?", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> file.lastModified() > 0, "Yes to overwrite the file");

        popupMenuItem(R.id.itemSave);
        ToneMatrixSaveDialog screen = screenForResult(ToneMatrixSaveDialog.class);
        // The name field of this fresh save screen is empty, so the click must leave the screen
        // open and write nothing; the count shows mysong.tmx is still the only match.
        screen.findViewById(R.id.search).performClick();        // an empty name does nothing
        assertFalse(screen.isFinishing());
        assertEquals(1, main.getExternalFilesDir(null).list((d, n) -> n.startsWith("mysong")).length);
    }

    @Test
    public void saveAsWavRendersTheSong() throws Exception {
        start();
        touch(new int[] {0, 5});
        click(R.id.addButton);                                  // two positions of pattern 00
        save("render", true);
        waitFor(() -> "Finished.".equals(alertMessage()), "Finished.");

        byte[] wav = Files.readAllBytes(new File(main.getExternalFilesDir(null), "render.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Two positions of 16 blocks of g_oneSoundBufSize bytes each, after the usual 44-byte
        // RIFF/WAVE header read little-endian.
        int dataSize = 2 * 16 * Globals.g_oneSoundBufSize;
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertEquals(1, header.getShort(22));                   // mono
        assertEquals(Globals.g_samplingRate, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(dataSize, header.getInt(40));
        // The RIFF size counts everything after its own 8 bytes: the data plus the other 36 header
        // bytes.
        assertEquals(dataSize + 36, header.getInt(4));
        assertEquals(44 + dataSize, wav.length);
        boolean sound = false;
        for (int i = 44; i < wav.length; i++) sound |= wav[i] != 0;
        assertTrue("the note is rendered", sound);
    }

    @Test
    public void openListsSongsAndReportsFilesThatAreNoSong() throws Exception {
        start();
        File dir = main.getExternalFilesDir(null);
        Files.write(new File(dir, "junk.tmx").toPath(), "not a song at all, just text".getBytes());
        // Four bytes starting with the TM3 header, so the header check passes and the size check
        // fails.
        Files.write(new File(dir, "tiny.tmx").toPath(), new byte[] {'T', 'M', '3', 0});
        touch(new int[] {6, 6});
        byte[] shown = Globals.patterns.getBytes(0);

        open("junk.tmx");
        assertEquals("Not a TMX file!", alertMessage());
        open("tiny.tmx");
        assertEquals("File too small!", alertMessage());
        assertArrayEquals("the current song stays", shown, Globals.patterns.getBytes(0));
        assertEquals("Patt", text(R.id.songPatternButton));

        // The demo song written at start opens in song mode without starting playback;
        // pos3TextView is the strip's centre slot.
        open("demosong.tmx");
        assertEquals(4, Globals.positions.getNumPositions());
        assertFalse(Globals.patterns.getPattern(2).isUnused());
        assertEquals("Song", text(R.id.songPatternButton));
        assertEquals(Globals.PLAY_MODE_STOP, Globals.PLAY_MODE);
        assertEquals("00", text(R.id.pos3TextView));
        assertEquals("01", text(R.id.pos4TextView));
        // While stopped no audio may reach the track, so the byte count must not move during 200
        // ms.
        long stopped = audioBytes.get();
        runFor(200);
        assertEquals("the opened song stays stopped", stopped, audioBytes.get());
    }

    /**
     * With wav set, the WAV radio button is chosen before the name is typed; the search button
     * submits the form.
     */
    private void save(String name, boolean wav) {
        popupMenuItem(R.id.itemSave);
        ToneMatrixSaveDialog screen = screenForResult(ToneMatrixSaveDialog.class);
        if (wav) screen.findViewById(R.id.rbSaveWAV).performClick();
        ((EditText) screen.findViewById(R.id.saveFilename)).setText(name);
        screen.findViewById(R.id.search).performClick();
        backWithResult(screen);
    }

    private void open(String name) {
        optionsMenuItem(R.id.itemOpen);
        ToneMatrixOpenDialog screen = screenForResult(ToneMatrixOpenDialog.class);
        ListView list = screen.getListView();
        // The row is found through Globals.FILES, and the assert checks that the adapter shows
        // that same name at that row.
        int at = java.util.Arrays.asList(Globals.FILES).indexOf(name);
        assertEquals(name, list.getAdapter().getItem(at));
        shadowOf(list).performItemClick(at);
        backWithResult(screen);
    }
}
