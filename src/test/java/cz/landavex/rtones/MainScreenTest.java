/*
 * Checks the first screen after start, that playback starts by itself, and that How to and About
 * open their screens from both the popup menu and the options menu. assertShows builds the started
 * screen from its intent and searches its whole view tree for a piece of its text.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1, 15 and 16: the start of the main screen, How to and About. */
public class MainScreenTest extends AppTest {

    @Test
    public void startGeneratesSoundsShowsTheScreenAndPlays() {
        start();
        assertEquals(8, sampleIcons().getChildCount());
        assertEquals("00", text(R.id.patternNum));
        assertEquals("the current song position", "00", text(R.id.pos3TextView));
        assertNull(alertMessage());
        // Start writes the demo song into the external files directory.
        assertTrue(new File(main.getExternalFilesDir(null), "demosong.tmx").isFile());

        runFor(200);
        assertTrue("audio is written while playing", audioBytes.get() > 0);
        // An empty pattern still writes audio, but every byte of it is zero.
        assertEquals("an empty pattern plays silence", 0, loudBytes.get());
        touch(new int[] {2, 5});
        waitFor(() -> loudBytes.get() > 0, "the note to be heard");
    }

    @Test
    public void howToAndAboutOpenTheirScreensFromBothMenus() {
        start();
        popupMenuItem(R.id.itemHowTo);
        assertShows(ToneMatrixHelp.class, "Grid: tap an empty cell");
        optionsMenuItem(R.id.itemHowTo);
        assertShows(ToneMatrixHelp.class, "Grid: tap an empty cell");
        popupMenuItem(R.id.itemAbout);
        assertShows(ToneMatrixAbout.class, "Version 1.3.0");
        optionsMenuItem(R.id.itemAbout);
        assertShows(ToneMatrixAbout.class, "Version 1.3.0");
    }

    private void assertShows(Class<? extends Activity> screen, String text) {
        // Each call takes the next intent from the shadow's queue of started activities, so the
        // checks must follow the order in which the menus were used.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, started).setup().get();
        assertTrue(containsText(shown.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search through the view tree, true at the first TextView whose text contains the
     * string.
     */
    private static boolean containsText(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (containsText(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
