/*
 * Writes the stored song to a WAV file under the given name, on its own thread.
 */
package cz.landavex.rtones;

public class ToneMatrixWaveRenderer extends Thread {
    private String fileName;

    public ToneMatrixWaveRenderer(String fn) {
        fileName = fn;
    }

    @Override
    public void run() {
        Globals.storage.renderToWav(fileName);
    }
}
