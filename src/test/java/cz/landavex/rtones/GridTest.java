/*
 * Checks what a touch on the grid does to the shown pattern, what the screen draws and plays for
 * it, and how tapping or long-pressing a sample icon picks the sample later touches paint with. A
 * set cell holds the index of the icon active when it was touched: 0 for icon 0, 1 for the
 * bassdrum, 2 for icon 2. Drawing is checked through cellPixel, which reads the last frame kept by
 * ShadowDisplaySurface and is polled until it shows the cell's colour.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 4: painting the grid, picking a sample, choosing a drum variant or wave form. */
public class GridTest extends AppTest {

    @Test
    public void tapsAndDragsSetAndClearCellsThatAreDrawnAndHeard() {
        start();
        sampleIcon(1).performClick();                       // bassdrum
        // Pattern 0 is the one on screen after start.
        ToneMatrix shown = Globals.patterns.getPattern(0);
        touch(new int[] {3, 4});
        assertEquals(1, shown.get(3, 4));
        int bassdrum = main.getResources().getColor(R.color.matrix_bd);
        waitFor(() -> cellPixel(3, 4) == bassdrum, "the set cell to be drawn in the bassdrum's colour");
        // loudBytes counts non-zero bytes written to the AudioTrack, so any count above 0 means
        // the drum is audible.
        waitFor(() -> loudBytes.get() > 0, "the drum to be heard");

        touch(new int[] {3, 4});                             // a tap on a filled cell clears it
        assertTrue(shown.isEmpty(3, 4));
        touch(new int[] {5, 0}, new int[] {6, 0}, new int[] {7, 0});   // a drag paints what it crosses
        for (int x = 5; x <= 7; x++) assertEquals(1, shown.get(x, 0));
        // The drag starts on the filled cell 5,0, so it erases 5,0 and 6,0, while 7,0 outside the
        // drag stays set.
        touch(new int[] {5, 0}, new int[] {6, 0});          // a drag from a filled cell erases
        assertTrue(shown.isEmpty(5, 0));
        assertTrue(shown.isEmpty(6, 0));
        assertEquals(1, shown.get(7, 0));
    }

    @Test
    public void aTappedSampleIconToastsItsNameAndPaintsWithIt() {
        start();
        sampleIcon(2).performClick();
        assertEquals("DNB snare1", ShadowToast.getTextOfLatestToast());
        touch(new int[] {1, 1});
        sampleIcon(0).performClick();
        assertEquals("Bipolar Sinus", ShadowToast.getTextOfLatestToast());
        touch(new int[] {2, 2});
        // Each cell keeps the sample active when it was touched: 1,1 got icon 2 and 2,2 got icon
        // 0.
        assertEquals(2, Globals.patterns.getPattern(0).get(1, 1));
        assertEquals(0, Globals.patterns.getPattern(0).get(2, 2));
    }

    @Test
    public void aLongPressChoosesTheDrumVariantOrTheWaveForm() {
        start();
        sampleIcon(1).performLongClick();
        assertEquals("Pick a sample for bassdrum", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // pcmBuffersSamples[0] holds the bassdrum's blocks, so a changed first block shows that
        // the chosen variant was loaded.
        byte[] before = Globals.pcmBuffersSamples[0][0].clone();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, Globals.soundBank.getActSample(1));
        assertEquals("Hiphop bassdrum", ShadowToast.getTextOfLatestToast());
        assertFalse(Arrays.equals(before, Globals.pcmBuffersSamples[0][0]));

        sampleIcon(0).performLongClick();
        assertEquals("Pick a wave form for Sine", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A new wave form regenerates the tone buffers under the progress dialog, so the
        // comparison waits for that dialog to close.
        byte[] sine = Globals.pcmBuffers[0][0].clone();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Dialog progress = shadowOf(main).getDialogById(Globals.DIALOG_PROGRESS);
        assertTrue("Generating sounds... shows again", progress.isShowing());
        waitForSounds();
        assertFalse(Arrays.equals(sine, Globals.pcmBuffers[0][0]));
        assertEquals(3, Globals.soundBank.getActSample(0));
        sampleIcon(0).performClick();
        assertEquals("Bipolar Square", ShadowToast.getTextOfLatestToast());
    }

    private int cellPixel(int x, int y) {
        View grid = main.findViewById(R.id.surfaceView1);
        Bitmap frame = ((ShadowDisplaySurface) Shadow.extract(grid)).getLastFrame();
        // An earlier frame, or none at all, yields 0, and waitFor simply polls again.
        if (frame == null || frame.getWidth() != grid.getWidth()) return 0;    // no frame of the laid-out view yet
        float[] at = cellCentre(grid, new int[] {x, y});
        return frame.getPixel((int) at[0], (int) at[1]);
    }
}
