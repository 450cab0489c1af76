package cz.landavex.rtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Starts ToneMatrixMain as a phone does (external storage mounted), counts the audio it writes to
 * its AudioTrack, and closes it after each test so that no sound thread outlives the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final AtomicLong audioBytes = new AtomicLong();
    protected final AtomicLong loudBytes = new AtomicLong();
    protected volatile int audioRate = 0;
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        audioRate = format.getSampleRate();
        audioBytes.addAndGet(data.length);
        for (byte b : data) if (b != 0) loudBytes.incrementAndGet();
    };
    protected ActivityController<ToneMatrixMain> controller;
    protected ToneMatrixMain main;
    private ShadowActivity.IntentForResult request;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /** Creates, starts and resumes the launcher activity and waits until its sounds are generated. */
    protected ToneMatrixMain start() {
        controller = Robolectric.buildActivity(ToneMatrixMain.class).setup();
        main = controller.get();
        waitForSounds();
        return main;
    }

    /** Waits until "Generating sounds..." has closed. */
    protected void waitForSounds() {
        Dialog progress = shadowOf(main).getDialogById(Globals.DIALOG_PROGRESS);
        waitFor(() -> !progress.isShowing(), "Generating sounds... to close");
    }

    /** Shows the screen that the main screen started for a result, the main screen stopped behind it. */
    protected <T extends Activity> T screenForResult(Class<T> type) {
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop();
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Brings the main screen back with the result of that screen, as Android does. */
    protected void backWithResult(Activity screen) {
        controller.restart();
        main.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the grid: a tap on one cell, or a drag from the first cell over the others. */
    protected void touch(int[]... cells) {
        View grid = main.findViewById(R.id.surfaceView1);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(cellEvent(grid, t, MotionEvent.ACTION_DOWN, cells[0]));
        for (int i = 0; cells.length > 1 && i < cells.length; i++) {
            grid.dispatchTouchEvent(cellEvent(grid, t, MotionEvent.ACTION_MOVE, cells[i]));
        }
        grid.dispatchTouchEvent(cellEvent(grid, t, MotionEvent.ACTION_UP, cells[cells.length - 1]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent cellEvent(View grid, long t, int action, int[] cell) {
        float[] at = cellCentre(grid, cell);
        return MotionEvent.obtain(t, t, action, at[0], at[1], 0);
    }

    /** The centre of a grid cell, in the grid view's pixels. */
    protected static float[] cellCentre(View grid, int[] cell) {
        return new float[] {(cell[0] + 0.5f) * (grid.getWidth() / 16), (cell[1] + 0.5f) * (grid.getHeight() / 16)};
    }

    /** Clicks the view with this id. */
    protected void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the view with this id. */
    protected void longPress(int id) {
        main.findViewById(id).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sample selector, which holds the sample icons. */
    protected ViewGroup sampleIcons() {
        return main.findViewById(R.id.linearLayoutSampleSelector);
    }

    /** The sample icon at this index of the sample selector. */
    protected View sampleIcon(int index) {
        return sampleIcons().getChildAt(index);
    }

    /** The text of the TextView with this id. */
    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The texts of the five song position slots, left to right. */
    protected String[] strip() {
        int[] ids = {R.id.pos1TextView, R.id.pos2TextView, R.id.pos3TextView, R.id.pos4TextView, R.id.pos5TextView};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = text(ids[i]);
        return texts;
    }

    /** Picks an item of the on-screen menu (the popup behind the Menu button). */
    protected void popupMenuItem(int itemId) {
        click(R.id.menuButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the options menu. */
    protected void optionsMenuItem(int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest alert dialog's message, or null when none is showing. */
    protected static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
    }

    /** Runs the main looper, as a phone's UI thread does, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app run for the given time, its main looper running. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end, "time to pass");
    }
}
