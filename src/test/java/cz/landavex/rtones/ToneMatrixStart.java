package cz.landavex.rtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app in its host as a phone would, lets it play for a moment, prints what the main
 * screen shows and how much audio was written, and writes a picture of the main screen to
 * target/main-screen.png. Run it with: mvn test -Dtest=ToneMatrixStart
 */
public class ToneMatrixStart extends AppTest {

    @Test
    public void startsAndPlays() throws Exception {
        start();
        runFor(1000);

        StringBuilder slots = new StringBuilder();
        for (String slot : strip()) slots.append('[').append(slot).append(']');
        System.out.println("pattern:        " + text(R.id.patternNum));
        System.out.println("song positions: " + slots);
        System.out.println("mode:           " + text(R.id.songPatternButton) + ", "
                + (Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY ? "playing" : "stopped"));
        System.out.println("sample icons:   " + sampleIcons().getChildCount());
        System.out.println("alert:          " + (alertMessage() == null ? "none" : alertMessage()));

        View screen = main.getWindow().getDecorView();
        View grid = main.findViewById(R.id.surfaceView1);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        Bitmap frame = ((ShadowDisplaySurface) Shadow.extract(grid)).getLastFrame();
        if (frame != null) canvas.drawBitmap(frame, at[0], at[1], null);
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        controller.pause().stop().destroy();
        controller = null;
        System.out.println("audio written:  " + audioBytes.get() + " bytes");
    }
}
