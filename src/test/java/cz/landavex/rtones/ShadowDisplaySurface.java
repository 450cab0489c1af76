package cz.landavex.rtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for a phone's display surface. On a phone the holder of a SurfaceView hands out a valid
 * Surface and, about once a frame, a Canvas to draw the next frame on; here that Canvas is over a
 * Bitmap of the view's size, and unlockCanvasAndPost keeps it as the last frame shown.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

    private final DisplayHolder holder = new DisplayHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame posted to this view's surface, or null before the first. */
    public Bitmap getLastFrame() {
        return holder.lastFrame;
    }

    private class DisplayHolder extends FakeSurfaceHolder {

        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        private Bitmap drawing = null;
        private volatile Bitmap lastFrame = null;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            try {
                Thread.sleep(16);   // a phone hands out the next buffer once a frame
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drawing = Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastFrame = drawing;
        }
    }
}
