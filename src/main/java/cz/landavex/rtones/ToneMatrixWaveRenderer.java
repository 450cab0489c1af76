package cz.landavex.rtones;

/**
 * Renders the stored pattern data to a WAV file off the calling thread.
 */
public class ToneMatrixWaveRenderer extends Thread {
    private String fileName;

    public ToneMatrixWaveRenderer(String fn) {
        fileName = fn;
    }

    @Override
    public void run() {
        long t1 = System.currentTimeMillis();
        Globals.storage.renderToWav(fileName);
        long t2 = System.currentTimeMillis();
    }
}
