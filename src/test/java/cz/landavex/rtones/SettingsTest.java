/*
 * Drives the app through its Preferences screen and checks two things: that choosing highest
 * quality, scale 13, one octave down and 140 BPM recomputes the sound globals and regenerates the
 * note buffers, and that the same values come back on the next start. Both tests call start before
 * applySettings, which opens settings from the main screen's popup menu.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

/** Jobs 14 and 17: the settings rebuild the sounds, and are kept across starts. */
public class SettingsTest extends AppTest {

    @Test
    public void newSettingsRebuildTheSounds() {
        start();
        applySettings();
        assertEquals(44100, Globals.g_samplingRate);
        // One sound is a sixteenth note at 140 BPM: 60/140/4 ≈ 0.107 s, times 44100 gives roughly
        // 4725 samples, and the int cast truncates.
        assertEquals((int) (44100 * (60f / 140 / 4)), Globals.g_oneSoundSamples);
        assertEquals(Globals.g_oneSoundSamples * 2 * 8, Globals.g_bufferSize);
        assertSame(Globals.a_notes[13], Globals.notes);
        assertEquals("one octave down", -12, Globals.a_octaveShifts[Globals.g_octaveShift]);
        assertEquals(Globals.g_oneSoundBufSize, Globals.pcmBuffers[0][0].length);
        assertEquals(Globals.g_oneSoundBufSize, Globals.pcmBuffersSamples[0][0].length);
        boolean generated = false;
        // A nonzero byte in buffer 15 shows it holds generated sound rather than an empty array.
        for (byte b : Globals.pcmBuffers[15][0]) generated |= b != 0;
        assertTrue("the notes are generated again", generated);
        // Clearing audioRate makes the wait pass only after audio is opened again at 44100.
        audioRate = 0;
        waitFor(() -> audioRate == 44100, "audio at the new rate");
    }

    @Test
    public void appliedSettingsComeBackAtTheNextStart() {
        start();
        applySettings();
        controller.pause().stop().destroy();
        // The globals are zeroed, so passing the next asserts needs the second start to read them
        // back.
        Globals.g_audioQuality = Globals.g_pentatonicType = Globals.g_octaveShift = Globals.g_tempo = 0;

        start();
        assertEquals(4, Globals.g_audioQuality);
        assertEquals(13, Globals.g_pentatonicType);
        assertEquals(2, Globals.g_octaveShift);
        assertEquals(140, Globals.g_tempo);
        assertEquals(44100, Globals.g_samplingRate);
    }

    /** Highest quality, C major, one octave down and 140 BPM, chosen in Preferences. */
    private void applySettings() {
        popupMenuItem(R.id.itemSettings);
        Preferences screen = screenForResult(Preferences.class);
        ((ListPreference) screen.findPreference("audioQuality")).setValue("44100");
        ((ListPreference) screen.findPreference("pentaScale")).setValue("13");
        ((ListPreference) screen.findPreference("octaveShift")).setValue("-1");
        // The tempo preference's view is built so its SeekBar can be moved as a user would move
        // it.
        View tempo = screen.findPreference("tempo").getView(null, screen.getListView());
        ((SeekBar) tempo.findViewById(R.id.seekBarTempo)).setProgress(80);
        backWithResult(screen);
        // The main screen applies the result after back, and the sounds are rebuilt before the
        // asserts run.
        waitForSounds();
    }
}
