/*
 * Draws a 16x16 grid of cells for the highlighted pattern in Globals.patterns on a SurfaceView
 * from a background thread, and edits that pattern from touch input. onResumeMySurfaceView starts
 * the loop in run, which redraws every frame while running is true, and onPauseMySurfaceView
 * clears the flag and waits for the thread to end. onSizeChanged must run before any touch is
 * handled, because cell sizes come from the view size and the touch code divides by them. Touches
 * are mapped through the inverse of the zoom matrix to cell indices, then the cell is set to the
 * selected sample or cleared. The render thread writes myMatrix and the canvas size, and the UI
 * thread reads them when it handles touches.
 */
package cz.landavex.rtones;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class ToneMatrixSurfaceView extends SurfaceView implements Runnable {
	private Thread thread = null;
	/**
	 * Written by the UI thread and read by the render loop on every pass, so a cleared flag ends
	 * the loop.
	 */
	volatile boolean running = false;

	/**
	 * Set by the render thread on each frame and used by the touch code to clamp panning; both
	 * stay 0 until the first frame is drawn.
	 */
	volatile int canvas_width = 0;
	volatile int canvas_height = 0;
	private SurfaceHolder surfaceHolder;

    private int width = 0;
    private int height = 0;
    /**
     * XsquareSize is the spacing of one column (w / 16), and the inner size is 4 less; with the
     * left offset of 2 this leaves a 2-pixel gap on each side. For example, a width of 1080 gives
     * a spacing of 67 and an inner size of 63, so cell 0 spans 2 to 65.
     */
    private int XinSquareSize=0;
    private int XacSquareSize=0;
    private int YinSquareSize=0;
    private int YacSquareSize=0;
    private int XsquareSize=0;
    private int YsquareSize=0;

    private Paint paint_empty = null;
    private Paint paint_column = null;
    private Paint paint_beat = null;
    private Paint paint_column_act = null;
    private Paint paint = null;
	private Paint background = null;

    /**
     * 1 means paint cells with sampleSelected and 2 means clear them; the value is chosen on
     * ACTION_DOWN and then used by MOVE and UP.
     */
    private int drawMode = 1;
    private final RectF rect = new RectF();

    private ArrayList<Paint> p_samples = new ArrayList<>();

    private byte sampleSelected = 0;
    /**
     * While true, the next press starts in paint mode even on a filled cell; every ACTION_DOWN
     * clears it.
     */
    private boolean sampleChanged = true;

	private static int NONE = 0;
	private static int DRAG = 1;
	private static int ZOOM = 2;
	private int mode;
	private boolean zoomed = false;
	private boolean dragged = false;


	/**
	 * Holds the scale followed by the translation that is applied to the canvas when zoomed; its
	 * inverse maps touches back to grid coordinates. Without zoom it is the identity, so touches
	 * map one to one.
	 */
	private Matrix myMatrix = null;
	private Matrix matrixInvert = null;
	float[] points = null;

	// Remember some things for zooming
	private float scaleFactor = 1.f;
	private static float MIN_ZOOM = 1.f;
	private static float MAX_ZOOM = 4.f;
	private long downTouch = 0;
	private long pointerDownTouch = 0;
	private long downMoveTimeDiff = 0;

    private long upTouch = 0;
    private long pointerUpTouch = 0;
    private long moveTouch = 0;
	private long pointerUpMoveTimeDiff = 0;
	private long pointerDownMoveTimeDiff = 0;
	private long pointerUpTouchUpDiff = 0;
	private float startX = 0;
	private float startY = 0;
    private float downX = 0;
    private float downY = 0;
	private float translateX = 0;
	private float translateY = 0;
	private float previousTranslateX = 0;
	private float previousTranslateY = 0;

    public ToneMatrixSurfaceView(Context context) {
		super(context);
        init();
	}

	public ToneMatrixSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public ToneMatrixSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

	public void onResumeMySurfaceView() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Loops until join returns without being interrupted. onResumeMySurfaceView must have run
	 * first, because thread is null until then.
	 */
	public void onPauseMySurfaceView() {
		boolean retry = true;
		running = false;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

    private void init() {

        if(Globals.patterns != null) {
            Globals.patterns.initPatterns();
        }

        initView();
        initPaints();
    }


    private void initPaints() {
		// bg
		background = new Paint();
		background.setColor(getResources().getColor(R.color.matrix_bg));

		// samples
        for (int i = 0; i < Globals.soundBank.getNumSamples(); i++) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setStrokeWidth(1.f);
            p.setColor(getResources().getColor(Globals.soundBank.getSampleColor(i)));
            p_samples.add(p);
        }

        // square idle
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1.f);
        paint.setColor(getResources().getColor(R.color.matrix_si));

        // empty
		paint_empty = new Paint();
		paint_empty.setAntiAlias(true);
		paint_empty.setColor(getResources().getColor(R.color.matrix_empty));

        // column
		paint_column = new Paint();
		paint_column.setAntiAlias(true);
		paint_column.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_column.setStrokeWidth(1.f);
        paint_column.setColor(getResources().getColor(R.color.matrix_col));

        // +4 beat
		paint_beat = new Paint();
		paint_beat.setAntiAlias(true);
		paint_beat.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_beat.setStrokeWidth(1.f);
        paint_beat.setColor(getResources().getColor(R.color.matrix_beat));

        // column activated by a note
		paint_column_act = new Paint();
		paint_column_act.setAntiAlias(true);
		paint_column_act.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_column_act.setStrokeWidth(1.f);
        paint_column_act.setColor(getResources().getColor(R.color.matrix_col_act));

    }


    private void initView() {
		surfaceHolder = getHolder();

		myMatrix = new Matrix();
		matrixInvert = new Matrix();
		points = new float[2];
	}

    public void setSampleChanged() {
        this.sampleChanged = true;
    }

    public void setSample(byte sample) {
        this.sampleSelected = sample;
    }

	/**
	 * Turning zoom off resets the scale and the matrix so that touches map one to one again.
	 * Turning it on only sets a scale of 1.5, and doDraw rebuilds the matrix on the next frame.
	 * The translation is left unchanged in both cases.
	 */
	public void toggleZoom() {

		if(this.zoomed) {
            this.zoomed = false;
            scaleFactor = 1;
            myMatrix.reset();
        } else {
            this.zoomed = true;
            scaleFactor = 1.5f;
        }
	}

	@Override
	public void run() {
		Canvas canvas;
		while (running) {
			// While the surface is not valid, the loop skips drawing and checks again at once.
			if (surfaceHolder.getSurface().isValid()) {
				canvas = surfaceHolder.lockCanvas();
				canvas_width = canvas.getWidth();
				canvas_height = canvas.getHeight();
				doDraw(canvas);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void doDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.save();

		if(zoomed) {
			// Set the translation of the differents matrixs

			myMatrix.setScale(scaleFactor, scaleFactor);
			myMatrix.postTranslate(translateX, translateY);

			// change the matrix of the canvas
			canvas.setMatrix(myMatrix);
		}

        drawMatrix(canvas);
        drawHilightedColumn(canvas);

		canvas.restore();
	}


    private void drawMatrix(Canvas canvas) {

        // Draw the 16x16 pattern grid
        for (int x = 0; x < 16; x++) {
            // In columns 0, 4, 8 and 12, empty cells use the beat paint.
            Paint p_column = (x % 4 == 0) ? paint_beat : paint_empty;

            for (int y = 0; y < 16; y++) {

                if(Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).isEmpty(x, y)) {
                    int l = 2 + (XsquareSize * x);
                    int t = 2 + (YsquareSize * y);

                    rect.set(l, t, l + XinSquareSize, t + YinSquareSize);
                    canvas.drawRoundRect(rect, 2, 2, p_column);
                } else {
                    byte sampleId = Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).get(x, y);
                    // The stored byte is used as an index into p_samples, so it must be below
                    // getNumSamples().
                    Paint ps = p_samples.get(sampleId);

                    int l = 2 + (XsquareSize * x);
                    int t = 2 + (YsquareSize * y);

                    rect.set(l, t, l + XinSquareSize, t + YinSquareSize);
                    canvas.drawRoundRect(rect, 2, 2, ps);
                }

            }
        }
    }

    /**
     * Called after drawMatrix, so it paints over the playing column: empty cells get the column
     * paint and filled cells get the activated paint.
     */
    private void drawHilightedColumn(Canvas canvas) {
        for (int y = 0; y < 16; y++) {
            if(Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).isEmpty(Globals.ACT_COLUMN_HL, y)) {
                int l = 2 + (XsquareSize * Globals.ACT_COLUMN_HL);
                int t = 2 + (YsquareSize * y);

                rect.set(l, t, l + XinSquareSize, t + YinSquareSize);
                canvas.drawRoundRect(rect, 2, 2, paint_column);
            } else {
                int l = 2 + (XsquareSize * Globals.ACT_COLUMN_HL);
                int t = 2 + (YsquareSize * y);

                rect.set(l, t, l + XinSquareSize, t + YinSquareSize);
                canvas.drawRoundRect(rect, 2, 2, paint_column_act);
            }
        }
    }


	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		// width always gets the shorter side and height the longer side.
		if(w < h) {
			width = w;
			height = h;
		} else {
			width = h;
			height = w;
		}

        // Cell sizes come from the actual w and h, not from the sorted values. For example,
        // 1080x1920 gives 67x120.
        XsquareSize = w / 16;
        YsquareSize = h / 16;
        XacSquareSize = XsquareSize - 2;
        XinSquareSize = XsquareSize - 4;
        YacSquareSize = YsquareSize - 2;
        YinSquareSize = YsquareSize - 4;

		super.onSizeChanged(w, h, oldw, oldh);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downTouch = System.currentTimeMillis();
			mode = DRAG;

			// Stores the touch point minus the last translation, so that on MOVE the value event -
			// start is the total pan offset.
			startX = event.getX() - previousTranslateX;
			startY = event.getY() - previousTranslateY;

			// Do click here
			points[0] = event.getX();
			points[1] = event.getY();

			// Maps the screen point back into grid space by inverting the current zoom transform.
			myMatrix.invert(matrixInvert);
			matrixInvert.mapPoints(points);
			int x = (int) points[0];
			int y = (int) points[1];

            // Plain division truncates toward zero, so a point such as x = -10 still gives column
            // 0. The cell is stored in downX/downY even when it is off the grid.
            int cx = x / XsquareSize;
            int cy = y / YsquareSize;

            downX = cx;
            downY = cy;

            // Check touch coordinates
			if (cx >= 0 && cx < 16 && cy >= 0 && cy < 16) {

                // Pressing an empty cell, or pressing right after a sample change, starts paint
                // mode; pressing a filled cell starts erase mode.
                if(Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).isEmpty(cx, cy) || sampleChanged) {
                    drawMode = 1;
                } else {
                    drawMode = 2;
                }
			}

            sampleChanged = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// A positive translation is clamped to 0, so the grid can only move left or up from
			// its origin.
			translateX = event.getX() - startX;
			translateY = event.getY() - startY;

			// Dont allow x translation when the matrix fits the canvas width
			boolean canMove = (scaleFactor * 16 * XsquareSize < canvas_width);
			if (translateX * -1 < 0) {
				translateX = 0;
			// Make sure we cant drag screen off edge when zoomed
			} else if (canMove) {
				translateX = 0;
			} else if (translateX * -1 > (scaleFactor - 1) * canvas_width) {
				translateX = (1 - scaleFactor) * canvas_width;
			}

			// Dont allow y translation when the matrix fits the canvas height
			boolean canMoveY = (scaleFactor * 16 * YsquareSize < canvas_height);
			if (translateY * -1 < 0) {
				translateY = 0;
			// Make sure we cant drag screen off edge when zoomed
			} else if (canMoveY) {
				translateY = 0;
			} else if (translateY * -1 > (scaleFactor * 16 * YsquareSize) - canvas_height) {
				translateY = -((scaleFactor * 16 * YsquareSize) - canvas_height);
			}

			if ((float) Math.sqrt(Math.pow(event.getX() -
											(startX + previousTranslateX), 2) +
											Math.pow(event.getY() -
											(startY + previousTranslateY), 2)) > 0) {
				dragged = true;
			}

			// Do click here
			points[0] = (int) event.getX();
			points[1] = (int) event.getY();

			myMatrix.invert(matrixInvert);
			matrixInvert.mapPoints(points);
			int xx = (int) points[0];
			int yy = (int) points[1];

			// Check touch coordinates
			int mcx = Math.floorDiv(xx, XsquareSize);
			int mcy = Math.floorDiv(yy, YsquareSize);

			// Dragging paints or erases only when not zoomed; when zoomed, a drag only pans.
			if (zoomed == false && mcx >= 0 && mcx < 16 && mcy >= 0 && mcy < 16) {
                if(drawMode == 1) {
                    Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).set(mcx, mcy, sampleSelected);
                } else {
                    Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).reset(mcx, mcy);
                }
			}

			break;

		case MotionEvent.ACTION_UP:

			upTouch = System.currentTimeMillis();

			// Record previous translate positions
			previousTranslateX = translateX;
			previousTranslateY = translateY;

			// Do click here
			points[0] = (int) event.getX();
			points[1] = (int) event.getY();

			myMatrix.invert(matrixInvert);
			matrixInvert.mapPoints(points);
			int tx = (int) points[0];
			int ty = (int) points[1];

			// Check touch coordinates
			int tcx = Math.floorDiv(tx, XsquareSize);
			int tcy = Math.floorDiv(ty, YsquareSize);

			// A tap is shorter than 300 ms and ends on the cell where it started, and it applies
			// the draw mode even when zoomed. For example, a press at cell (3,5) lifted 120 ms
			// later at (3,5) edits that cell.
			if (upTouch - downTouch < 300 && tcx == downX && tcy == downY && tcx >= 0 && tcx < 16 && tcy >= 0 && tcy < 16) {
                if(drawMode == 1) {
                    Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).set(tcx, tcy, sampleSelected);
                } else {
                    Globals.patterns.getPattern(Globals.ACT_PATTERN_HL).reset(tcx, tcy);
                }
			}

			mode = NONE;
			dragged = false;
			break;
		}

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

}
