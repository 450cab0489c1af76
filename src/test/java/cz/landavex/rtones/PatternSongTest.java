/*
 * Exercises the pattern buttons, the song position buttons and the tempo dialog through clicks on
 * the main screen and checks Globals.patterns, Globals.positions and the texts shown. The strip's
 * five slots are centred on the current song position in pos3TextView, and empty slots read two
 * spaces. In song mode the editing buttons only show a toast and change nothing.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: editing patterns, arranging the song, the pattern tempo. */
public class PatternSongTest extends AppTest {

    @Test
    public void patternButtonsPickClearCopyAndPastePatterns() {
        start();
        // Prev at pattern 00 stays at 00 instead of wrapping.
        click(R.id.buttonPrevPattern);
        assertEquals("00", text(R.id.patternNum));
        click(R.id.buttonNextPattern);
        assertEquals("01", text(R.id.patternNum));
        // Next also sets the current song position to the pattern it shows.
        assertEquals("the song position takes the shown pattern", 1, Globals.positions.getPositionAt(0));
        // 120 clicks from 01 would pass 99, so the number stops at 99; 98 clicks back then reach
        // 01.
        for (int i = 0; i < 120; i++) click(R.id.buttonNextPattern);
        assertEquals("99", text(R.id.patternNum));
        for (int i = 0; i < 98; i++) click(R.id.buttonPrevPattern);
        assertEquals("01", text(R.id.patternNum));

        touch(new int[] {0, 0});                                // a sine note
        sampleIcon(1).performClick();
        touch(new int[] {1, 15});                               // a bassdrum
        click(R.id.buttonCopy);
        // Copy comes first, so the clipboard holds both notes before the pattern is cleared.
        longPress(R.id.buttonClear);
        ToneMatrix one = Globals.patterns.getPattern(1);
        // Value 0 is a sine note, which a long press on Clear keeps.
        assertEquals("a long press keeps the sine notes", 0, one.get(0, 0));
        assertTrue("and drops the drums", one.isEmpty(1, 15));
        click(R.id.buttonClear);
        assertTrue(one.isUnused());

        click(R.id.buttonNextPattern);
        click(R.id.buttonPaste);
        ToneMatrix two = Globals.patterns.getPattern(2);
        assertEquals(0, two.get(0, 0));
        assertEquals(1, two.get(1, 15));

        click(R.id.songPatternButton);
        for (int id : new int[] {R.id.buttonPrevPattern, R.id.buttonNextPattern, R.id.buttonClear, R.id.buttonCopy,
                R.id.buttonPaste, R.id.insButton, R.id.addButton, R.id.delButton}) {
            // A reset before each click makes sure every button shows its own toast, not the one
            // left by the previous button.
            ShadowToast.reset();
            click(id);
            assertEquals("Not available in the SONG mode", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        longPress(R.id.buttonClear);
        assertEquals("Not available in the SONG mode", ShadowToast.getTextOfLatestToast());
        // None of the refused buttons changed the shown pattern or its notes.
        assertEquals("02", text(R.id.patternNum));
        assertEquals(1, two.get(1, 15));
    }

    @Test
    public void insAddAndDelArrangeTheSongShownInTheStrip() {
        start();
        click(R.id.addButton);                                  // song 00 00, at 1
        click(R.id.buttonNextPattern);                          // song 00 01
        assertStrip("  ", "00", "01", "  ", "  ");
        // Ins puts a copy of the current position's pattern at the current index, so the song
        // becomes 00 01 01 and stays at position 1.
        click(R.id.insButton);                                  // song 00 01 01, at 1
        click(R.id.buttonNextPattern);                          // song 00 02 01
        assertStrip("  ", "00", "02", "01", "  ");
        click(R.id.posNextButton);
        assertStrip("00", "02", "01", "  ", "  ");
        // From position 2, the last of three, Next wraps to position 0, and the pattern number
        // follows the position.
        click(R.id.posNextButton);                              // the last wraps to the first
        assertStrip("  ", "  ", "00", "02", "01");
        assertEquals("00", text(R.id.patternNum));
        click(R.id.posPrevButton);                              // the first wraps to the last
        assertStrip("00", "02", "01", "  ", "  ");
        assertEquals("01", text(R.id.patternNum));

        // Deleting position 2 removes it and moves to position 1.
        click(R.id.delButton);                                  // song 00 02, at 1
        assertStrip("  ", "00", "02", "  ", "  ");
        click(R.id.delButton);
        click(R.id.delButton);                                  // the last position stays
        assertEquals(1, Globals.positions.getNumPositions());
        assertStrip("  ", "  ", "00", "  ", "  ");
    }

    @Test
    public void theBpmButtonEditsThePatternTempo() {
        start();
        click(R.id.buttonNextPattern);
        click(R.id.button2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit pattern tempo", shadowOf(dialog).getTitle());
        TextView bpm = dialog.findViewById(R.id.bpmSeekTextView);
        // A pattern starts at 120 BPM.
        assertEquals("BPM: 120", bpm.getText().toString());
        ((SeekBar) dialog.findViewById(R.id.tempoPrefLayout)).setProgress(40);
        // Only pattern 1, shown when the dialog opened, takes the new tempo.
        assertEquals(100, Globals.patterns.getPatternBPM(1));
        assertEquals(120, Globals.patterns.getPatternBPM(0));
        assertEquals("BPM: 100", bpm.getText().toString());
    }

    private void assertStrip(String... slots) {
        assertArrayEquals("the song position slots", slots, strip());
    }
}
