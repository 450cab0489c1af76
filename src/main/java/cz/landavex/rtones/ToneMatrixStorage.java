/*
 * Saves and loads songs as a compact binary format through one reusable byte buffer, lists song
 * files, copies a bundled demo song, reads raw sample streams and renders the arranged song to a
 * WAV file. Saving serializes the shared song state in Globals into the buffer and then writes it
 * out. Loading reads the file into the buffer, validates it with checkSongBuffer, and only then
 * rebuilds Globals from it. Each file operation refreshes the storage flags and app directory
 * first. Rendering reports progress to the supplied Handler.
 */
package cz.landavex.rtones;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ToneMatrixStorage {

    // Handler
    Handler handler = null;
    // Application context
    private Context myContext = null;

    // Check state of external stonage
    boolean mExternalStorageAvailable = false;
    /**
     * Both flags are only meaningful after initStorageState; the save, load, list and render paths
     * call it first, so the flags reflect the mount state at that moment.
     */
    boolean mExternalStorageWriteable = false;

    // Buffer
    private byte[] buffer = null;
    /**
     * Count of valid bytes in buffer: set by convertSongToBuffer when saving and by
     * loadFileToBuffer when loading. The parsers bound-check against it rather than against
     * buffer.length.
     */
    private int buflen =0;

    // Files
    private String[] filenames = null;

    // WAV header (synamic part included)
    private static byte[] WAV_HEADER = { 'R', 'I', 'F', 'F', 36, 8, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm',
            't', ' ', 16, 0, 0, 0, 1, 0, 1, 0, 34, 86, 0, 0, 0, 0, 0, 0, 2, (byte) 0, 16, 0, 'd', 'a',
            't', 'a', 0, 8, 0, 0 };
    /**
     * Hex digits indexed by a nibble value, used only by dumpWaveHeader; WAV_HEADER above is
     * static and rewritten by setWaveHeader, so its contents reflect the last call on any
     * instance.
     */
    private static final byte[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F' };

    // Directory of app storage
    private File _sdCard = null;
    /**
     * Set by initStorageDirs; getFullPath concatenates it, so it must be initialized before any
     * path is built.
     */
    private File _appDir = null;

    // Constructor
    public ToneMatrixStorage (Handler h, Context context) {

        // Allocated once at maximum size and reused for every save and load, so a song larger than
        // MAX_BUFFLEN cannot be held.
        buffer = new byte[Globals.MAX_BUFFLEN];
        handler = h;
        myContext = context;
    }

    // Initialize storage state
    public void initStorageState () {

        String state = Environment.getExternalStorageState();

        // Mounted means read and write; read-only mounted means available but not writeable; any
        // other state clears both flags.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // A) R/W
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // B) Read only
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        else {
            // C) N/A
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }
    }

    // Get size of buffer (size of data to save)
    public int getBufferSize() {

        // Reports the buffer capacity, not buflen, so it does not depend on whether a song has
        // been serialized yet.
        return buffer.length;
    }

    // Is storage available
    public boolean isStorageAvailable () { return mExternalStorageAvailable; }

    // Is storage writeable
    public boolean isStorageWriteable () { return mExternalStorageWriteable; }

    // Init required application folders / directories
    public void initStorageDirs () {

        _sdCard = Environment.getExternalStorageDirectory();
        _appDir = myContext.getExternalFilesDir(null);
        // Creates the directory if missing; the result of mkdirs is ignored, and a later file open
        // reports any failure.
        _appDir.mkdirs();
    }

    // Does file exist
    public boolean fileExists (String fname) {

        File file= new File(fname);
        if(file.exists()) {
            return true;
        }
        return false;
    }

    /*****
     * SONG HANDLING
     *****/

    // Save song. Returns value according the result (0-ok, others-error)
    public int saveSong (String fname) {

        int rc;
        if (fname.equals("") == true) {
            return 3;
        }
        // Serialization always precedes the write, so the file gets the current in-memory song
        // rather than stale buffer contents.
        convertSongToBuffer();
        rc = saveBufferToFile(fname);
        return rc;
    }

    // Load song. Returns value according the result (0-ok, others-error)
    public int loadSong (String fname) {

        int rc;
        // Codes pass through unchanged from each stage: 1, 3, 4, 5, 7 or 8 from reading, 9 or 10
        // from validation. On success the result is 11, not 0, because convertBufferToSong's code
        // is returned directly.
        rc = loadFileToBuffer(fname);
        if (rc !=0 ) {
            return rc;
        }
        // Validation runs before conversion because conversion clears positions and patterns
        // first; a malformed file is rejected while the current song is still intact.
        rc = checkSongBuffer();
        if (rc !=11 ) {
            return rc;
        }
        rc = convertBufferToSong();
        return rc;
    }

    // Save data from buffer into file. Returns value according the result (0-ok, others-error)
    private int saveBufferToFile (String fname) {

        initStorageState ();
        if (mExternalStorageAvailable == true) {

            if (mExternalStorageWriteable == true) {

                initStorageDirs();
                File f = new File(getFullPath(fname));
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    // Only the first buflen bytes are written, so the file holds exactly the last
                    // serialized song.
                    fos.write(buffer, 0, buflen);
                } catch (Exception e) {
                    // Any failure to open or write yields 12; the finally block still tries to
                    // flush and close, ignoring its own errors.
                    return 12;
                }
                finally {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {}
                }
                return 0;
            }
            return 2;
        }
        return 1;
    }

    // Load data from file into buffer. Returns value according the result (0-ok, others-error)
    /* 4 - file not existing, 5 - read error, 7 - file too large, 8 - file too small */
    private int loadFileToBuffer (String fname) {

        int rc;
        String fpath = getFullPath(fname);

        if (fname == null || fname.equals("")) {
            return 3;
        }

        initStorageState();
        if (mExternalStorageAvailable == true) {

            if (fileExists(fpath) == true) {

                File file = new File(fpath);
                // The file length is compared to MIN_BUFFLEN and MAX_BUFFLEN before reading:
                // shorter returns 8, longer returns 7.
                int len = (int) file.length();
                if (len < Globals.MIN_BUFFLEN) {
                    return 8;
                }
                FileInputStream fins = null;
                try {
                    fins = new FileInputStream(file);
                    if (len <= Globals.MAX_BUFFLEN) {

                        // A single read call must return the whole file; a short or end-of-stream
                        // read yields 5 rather than looping for the rest.
                        rc = fins.read(buffer, 0, len);
                        if (rc == -1 || rc < len) {
                            return 5;
                        }
                        // Records the loaded length so the parsers do not read past the file's
                        // real data in the reused buffer.
                        buflen = rc;
                    } else {
                        return 7;
                    }
                }
                catch(FileNotFoundException e) {
                    return 4;
                }
                catch (IOException e) {
                    return 5;
                }
                finally {
                    try {
                        if (fins != null) {
                            fins.close();
                        }
                    } catch(IOException e) {
                        return 5;
                    }
                }
            }
            else {
                return 4;
            }
        }
        else {
            return 1;
        }
        return 0;
    }

    // Convert in-memory song into the buffer
    private void convertSongToBuffer () {

        // The header text comes from s_headerVersions at featureVersion; index 0 writes only the
        // header, index 1 or higher adds five settings bytes.
        int posPanFileHeader = Globals.featureVersion;
        String panFileHeader = Globals.s_headerVersions[posPanFileHeader];
        System.arraycopy(panFileHeader.getBytes(), 0, buffer, 0, panFileHeader.getBytes().length);
        int pos = panFileHeader.getBytes().length;

        if (posPanFileHeader >=1) {

            // Tempo is stored big-endian in two bytes, e.g. 120 becomes 0x00 0x78; quality,
            // pentatonic type and octave shift follow as single bytes.
            buffer[pos] = (byte) ((Globals.g_tempo >> 8) & 0xFF); buffer[pos+1] = (byte) (Globals.g_tempo & 0xFF);
            buffer[pos+2] = (byte) (Globals.g_audioQuality & 0xFF);
            buffer[pos+3] = (byte) (Globals.g_pentatonicType & 0xFF);
            buffer[pos+4] = (byte) (Globals.g_octaveShift & 0xFF);
            pos += 5;
        }

        // Copy arrayList of positions in-memory
        byte[] posBuf = Globals.positions.getBytes ();
        System.arraycopy(posBuf, 0, buffer, pos, posBuf.length);
        pos +=posBuf.length;

        // Copy soundBank in-memory
        byte[] sndBuf = Globals.soundBank.getBytes ();
        System.arraycopy(sndBuf, 0, buffer, pos, sndBuf.length);
        pos += sndBuf.length;

        // Number of USED patterns, written once all patterns are copied
        int numPatternsPos = pos;
        pos++;
        int numUsedPatterns = 0;

        // Copy arrayList of used patterns in-memory, each preceded by its index
        for (int i = 0; i<100; i++) {
            if (!Globals.patterns.getPattern(i).isUnused()) {

                numUsedPatterns++;
                buffer[pos++] = (byte) (i);
                byte[] ch = Globals.patterns.getPattern(i).getBytes();
                System.arraycopy(ch, 0, buffer, pos, ch.length);
                pos += ch.length;
            }
        }
        buffer[numPatternsPos] = (byte) numUsedPatterns;
        buflen = pos;
        return;
    }

    // Convert buffer into the actual memory structures. Returns value >= 9
    // according the result
    /* 9-wrong header, 10-wrong data, 11-ok */
    private int convertBufferToSong () {

        int posPanFileHeader = Globals.featureVersion;
        String panFileHeader = new String(buffer, 0, Globals.HEADER_LEN);
        // The first HEADER_LEN bytes must match one of three tags; TMX maps to version 0, TM2 to
        // 1, TM3 to 2.
        if (!panFileHeader.equals("TMX") && !panFileHeader.equals("TM2") && !panFileHeader.equals("TM3")) {
            return 9;
        }
        posPanFileHeader = panFileHeader.equals("TMX")? 0 : posPanFileHeader;
        posPanFileHeader = panFileHeader.equals("TM2")? 1 : posPanFileHeader;
        posPanFileHeader = panFileHeader.equals("TM3")? 2 : posPanFileHeader;

        final int len = Globals.HEADER_LEN;

        // Initialize in-memory structures
        Globals.positions.initEmpty();
        // Clearing happens before parsing; a later return of 10 leaves positions and patterns
        // partly filled, which is why checkSongBuffer runs first in loadSong.
        Globals.patterns.initPatterns();

        int pos = len;
        if (posPanFileHeader >=1) {

            final short MASK_BYTE = 0xFF;
            // Rebuilds tempo from two big-endian bytes, e.g. 0x01 0x2C gives 300; the loaded
            // settings are also copied into the matching preference fields.
            Globals.g_tempoLoaded =  (short) (( buffer[pos++] & MASK_BYTE ) << 8   | ( buffer[pos++] & MASK_BYTE ));
            Globals.g_audioQualityLoaded =  (byte) (buffer[pos++] & MASK_BYTE);
            Globals.g_pentatonicTypeLoaded = (byte) (buffer[pos++] & MASK_BYTE);
            Globals.g_octaveShiftLoaded = (byte) (buffer[pos++] & MASK_BYTE);

            Globals.prefAudioQuality = Globals.g_audioQualityLoaded;
            Globals.prefPentatonicType = Globals.g_pentatonicTypeLoaded;
            Globals.prefOctaveShift = Globals.g_octaveShiftLoaded;
        }
        else {
            // Version 0 files carry no settings, so tempo falls back to BPM_INIT and the other
            // preferences keep their current values.
            Globals.g_tempoLoaded = Globals.BPM_INIT;
        }
        Globals.prefTempo = Globals.g_tempoLoaded;

        // Load positions
        byte numPositions = buffer[pos++];

        if (numPositions < 0 || numPositions > 99) {
          return 10;
        }

        // Ensures all position bytes lie within the loaded data before any are read.
        if (pos+numPositions > buflen) {
            return 10;
        }

        for (int i = 0; i < numPositions; i++ ) {

            byte bval = buffer[pos++];

            if (bval < 0 || bval > 99) {
                return 10;
            }
            Globals.positions.addAtEnd(bval);
        }

        // Load sounds
        byte numSamples = buffer[pos++];
        // Sample count must be 1 to 127 and no more than the sound bank's slot count; each
        // following byte is stored into slot i.
        if (numSamples == 0 || numSamples < 0 || numSamples > 127) {
            return 10;
        }


        if (numSamples > 127) {
            return 10;
        }

        if (pos+numSamples > buflen) {
            return 10;
        }

        if (numSamples > Globals.soundBank.getNumSamples()) {
            return 10;
        }

        for (int i = 0; i < (int) numSamples; i++ ) {

            Globals.soundBank.setActSample(i, buffer[pos++]);
        }

        // Load patterns (each is an index byte followed by 256 data bytes)
        byte[] bs = new byte[256];
        // Pattern count is checked against MAX_PATTERNS, then the whole pattern block is
        // bounds-checked up front at 257 bytes per pattern.
        byte numPatterns = buffer[pos++];
        if (numPatterns < 0 || numPatterns > Globals.MAX_PATTERNS) {
            return 10;
        }

        if (pos+numPatterns*257 > buflen) {
            return 10;
        }
        for (int i = 0; i < numPatterns; i++ ) {

            byte index = buffer[pos++];

            if (index > Globals.MAX_BUFFLEN-1) {
                return 10;
            }

            if (index < 0 || index > 99) {
                return 10;
            }

            // Copies 256 data bytes into a scratch array that is reused for every pattern;
            // bytesToPattern receives the target slot index.
            System.arraycopy(buffer, pos, bs, 0, 256);
            Globals.patterns.bytesToPattern(index, bs);
            pos += 256;
        }

        // Initialize sound spans and load samples
        Globals.soundBank.initSoundSpans();
        Globals.soundBank.loadSamples(false);
        return 11;
    }

    // Check content of the file buffer. Returns value >= 9
    // according the result
    private int checkSongBuffer () {

        // Performs the same header, count, range and length checks as convertBufferToSong on the
        // same layout, but only advances pos and never changes Globals.
        int posPanFileHeader = Globals.featureVersion;
        String panFileHeader = new String(buffer, 0, Globals.HEADER_LEN);
        if (!panFileHeader.equals("TMX") && !panFileHeader.equals("TM2") && !panFileHeader.equals("TM3")) {
            return 9;
        }
        posPanFileHeader = panFileHeader.equals("TMX")? 0 : posPanFileHeader;
        posPanFileHeader = panFileHeader.equals("TM2")? 1 : posPanFileHeader;
        posPanFileHeader = panFileHeader.equals("TM3")? 2 : posPanFileHeader;

        final int len = Globals.HEADER_LEN;

        int pos = len;
        if (posPanFileHeader >=1) {
            // Skips the five settings bytes present from version 1 onward, matching the layout
            // written by convertSongToBuffer.
            pos += 5;
        }

        // Check positions
        byte numPositions = buffer[pos++];
        if (numPositions < 0 || numPositions > 99) {
            return 10;
        }

        if (pos+numPositions > buflen) {
            return 10;
        }

        for (int i = 0; i < numPositions; i++ ) {

            byte bval = buffer[pos++];
            if (bval < 0 || bval > 99) {
                return 10;
            }
        }

        // Check sounds
        byte numSamples = buffer[pos++];
        if (numSamples == 0 || numSamples < 0 || numSamples > 127) {
            return 10;
        }

        if (numSamples > 127) {
            return 10;
        }

        if (pos+numSamples > buflen) {
            return 10;
        }

        if (numSamples > Globals.soundBank.getNumSamples()) {
            return 10;
        }

        // Sample bytes are not range-checked here, only skipped; their count was already validated
        // against buflen.
        for (int i = 0; i < (int) numSamples; i++ ) {
            pos++;
        }

        // Check patterns
        byte numPatterns = buffer[pos++];
        if (numPatterns < 0 || numPatterns > Globals.MAX_PATTERNS) {
            return 10;
        }

        if (pos+numPatterns*257 > buflen) {
            return 10;
        }
        for (int i = 0; i < numPatterns; i++ ) {

            // Reads the index without advancing, then steps over index byte plus 256 data bytes in
            // one move.
            byte index = buffer[pos];

            if (index > Globals.MAX_BUFFLEN-1) {
                return 10;
            }

            if (index < 0 || index > 99) {
                return 10;
            }

            pos += 257;
        }
        return 11;
    }

    // Read sorted list of song files. Returns value according the result (0-ok, others-error)
    public int initSongsFilenames () {

        // Lists entries of the app directory accepted by a FileFilter built with ".tmx", sorted by
        // name; the result is cached in filenames for getSongsFilenames.
        FileFilter filter = new FileFilter (".tmx");
        initStorageState();
        if (mExternalStorageAvailable == true) {

            initStorageDirs();
            filenames = _appDir.list (filter);
            Arrays.sort(filenames);
            return 0;
        }
        return 1;
    }

    // Get list of song files, null if there are none
    public String[] getSongsFilenames() {

        // An empty listing is reported as null, so callers handle null and never a zero-length
        // array.
        if (filenames == null || filenames.length == 0) {
            return  null;
        }

        return filenames;
    }

    //Copy demo song from assets into the storage
    public int copyDemoSong(Context context) {

        final String DEMO_SONG_FILENAME = "demosong.tmx";
        // Builds the target path from _appDir, so initStorageDirs must have run first; an existing
        // file is left untouched and 0 returned.
        String fname = getFullPath (DEMO_SONG_FILENAME);
        int rc = 0;

        if (fileExists(fname) == true) {
            return rc;
        }

        // Streams the asset in 1024-byte chunks; any IOException yields 1.
        AssetManager am = context.getAssets();

        try {
            InputStream is = am.open(DEMO_SONG_FILENAME);
            File file=new File(fname);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            is.close();
        }
        catch(IOException e) {
            rc = 1;
        }

        return rc;
    }

    public String getFullPath (String fname) {

        // Path separator is hard-coded; with _appDir unset the concatenation produces a path
        // starting with "null".
        return _appDir + "/" + fname;
    }

    /*****
     ***** SAMPLING HANDLING
     *****/

    // Load wav file from input stream. Returns array of bytes (with sample data) and null if error
    public byte[] loadSample (InputStream is) {

        DataInputStream dis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream sampleBaos = null;
        byte[] sampleData = null;

        try {

            // Reads the entire stream into memory in 4096-byte chunks without parsing it, so any
            // WAV header in the input is kept in the returned bytes.
            bis = new BufferedInputStream(is);
            dis = new DataInputStream(bis);

            // load audio data into byte array
            sampleBaos = new ByteArrayOutputStream();
            byte[] databuffer = new byte[4096];
            int rc = 0;
            while ((rc = dis.read(databuffer)) > 0 ) {
                sampleBaos.write(databuffer, 0, rc);
            }
            sampleBaos.flush();
            sampleBaos.close();
            dis.close();
        }
        catch(IOException e) {

            sampleData = null;
            return sampleData;
        }
        // Runs only when reading succeeded; an IOException returns null instead.
        sampleData = sampleBaos.toByteArray();
        return sampleData;
    }

    // dump WAV hex header
    private static final String dumpWaveHeader() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < WAV_HEADER.length; i++) {
            // Breaks the dump into groups of four bytes, with extra breaks at offsets 20, 22 and
            // 34 so two-byte fields sit on their own lines.
            if (i % 4 == 0 || i == 20 || i == 22 || i == 34) {
                sb.append("\n");
            }
            sb.append("0x").append((char) HEX_CHAR[(WAV_HEADER[i] & 0xF0) >> 4])
                    .append((char) HEX_CHAR[WAV_HEADER[i] & 0x0F]).append(" ");
        }
        return sb.toString();
    }

    // set WAV header
    public void setWaveHeader (int channels, int sampleRate, int bits, int size) {

        // Byte rate is sampleRate * channels * bits / 8; e.g. 44100 Hz, mono, 16-bit gives 88200.
        int byteRate = sampleRate * channels * bits / 8;
        int descentSize = size + 36;
        // Per the RIFF WAV layout, offset 22 holds channel count, 24 sample rate, 28 byte rate, 34
        // bits per sample, all little-endian.
        WAV_HEADER[22] = (byte) (channels & 0xFF);
        WAV_HEADER[23] = 0;
        WAV_HEADER[24] = (byte) (sampleRate & 0xFF);
        WAV_HEADER[25] = (byte) ((sampleRate >> 8) & 0xFF);
        WAV_HEADER[34] = (byte) (bits & 0xFF);
        WAV_HEADER[35] = 0;
        // Offset 40 holds the data chunk size in little-endian order, e.g. 70000 becomes 0x70 0x11
        // 0x01 0x00.
        WAV_HEADER[40] = (byte) (size & 0xFF);
        WAV_HEADER[41] = (byte) ((size >> 8) & 0xFF);
        WAV_HEADER[42] = (byte) ((size >> 16) & 0xFF);
        WAV_HEADER[43] = (byte) ((size >> 24) & 0xFF);
        // The RIFF size at offset 4 is the data size plus 36, the header bytes that follow that
        // field before the sample data.
        WAV_HEADER[4] = (byte) (descentSize & 0xFF);
        WAV_HEADER[5] = (byte) ((descentSize >> 8) & 0xFF);
        WAV_HEADER[6] = (byte) ((descentSize >> 16) & 0xFF);
        WAV_HEADER[7] = (byte) ((descentSize >> 24) & 0xFF);
        WAV_HEADER[28] = (byte) (byteRate & 0xFF);
        WAV_HEADER[29] = (byte) ((byteRate >> 8) & 0xFF);
        WAV_HEADER[30] = (byte) ((byteRate >> 16) & 0xFF);
        WAV_HEADER[31] = (byte) ((byteRate >> 24) & 0xFF);
    }

    // render mix to wav. Returns value according the result (0-ok, others-error)
    public int renderToWav (String fname) {

        final int numSounds = Globals.soundBank.getTotalNumSounds();
        int retCode = 0;
        byte[][] soundSpans = new byte[numSounds][2];
        ArrayList<Byte> songSounds = new ArrayList<Byte> ();

        // Backup existing soundSpans (other array)
        Globals.multiArrayCopy(Globals.a_soundSpans, soundSpans);

        // reset spans
        Globals.soundBank.resetSoundSpans ();

        initStorageState ();

        // Each position contributes 16 steps; the header declares positions * 16 *
        // g_oneSoundBufSize bytes of mono 16-bit data.
        final int numTotalSteps = Globals.positions.getNumPositions() * 16;
        int numStep = 0;
        // Set WAV header
        setWaveHeader (1, Globals.g_samplingRate, 16, Globals.positions.getNumPositions() * 16 * Globals.g_oneSoundBufSize);

        if (mExternalStorageAvailable == true) {

            if (mExternalStorageWriteable == true) {

                initStorageDirs();
                File f = new File(getFullPath(fname));
                BufferedOutputStream bos = null;

               try {

                    // The original spans are copied aside and reset before writing, and restored
                    // afterwards on every path, so rendering does not disturb live playback state.
                    FileOutputStream fos = new FileOutputStream(f);
                    bos = new BufferedOutputStream(fos);

                    // Write wav header
                    bos.write(WAV_HEADER, 0, WAV_HEADER.length);

                    for (int i = 0; i< Globals.positions.getNumPositions(); i++) {

                        final byte pos = Globals.positions.getPositionAt(i);
                        for (int j = 0; j< 16; j++) {

                            // Each step's column value is a bitmask with bit n set when sound n
                            // triggers on that step.
                            final int colVal = Globals.patterns.getPattern(pos).getColumnValue(j);

                            songSounds.clear();

                            for (int soundId =0; soundId < Globals.soundBank.getTotalNumSounds(); soundId++) {

                                // A trigger reloads the sound's remaining count from its span
                                // length in column 0; without a trigger a nonzero count is
                                // decremented by one.
                                if ((colVal & (1 << soundId)) != 0) {
                                    Globals.a_soundSpans[soundId][1] = Globals.a_soundSpans[soundId][0];
                                }
                                else if ((colVal & (1 << soundId)) != 0 || Globals.a_soundSpans[soundId][1] != 0) {

                                    Globals.a_soundSpans[soundId][1]--;
                                }

                                // Sounds with a remaining count above zero are mixed into this
                                // step, so a sound with span 3 triggered once plays on three
                                // consecutive steps.
                                if (Globals.a_soundSpans[soundId][1] > 0) {

                                    songSounds.add((byte)soundId);
                                }
                            }

                            // One mixed buffer per step is appended to the file in order.
                            final byte[] sndBuffer = ToneMatrixSoundGenerator.mixSoundsBytes(songSounds);
                            bos.write(sndBuffer, 0, sndBuffer.length);

                            // Show progress
                            Message msg = handler.obtainMessage();
                            msg.what = Globals.MSG_RENDER_PROGRESS;
                            // Progress is the share of completed steps; with 4 positions, 64 steps
                            // total, after the 32nd step arg1 is 50.
                            msg.arg1 = (int) (((numStep+1)/ (float)(numTotalSteps) * 100));
                            handler.sendMessage(msg);

                            numStep++;
                        }
                    }
                    retCode = 0;
                }
                catch (Exception e) {
                    // Any failure during writing yields 12; the stream is still flushed and closed
                    // in the finally block.
                    retCode = 12;
                    e.printStackTrace();
                }
                finally {
                    if (bos != null) {
                        try {
                            bos.flush();
                            bos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            else {
                retCode = 2;
            }
        }
        else {
            retCode = 1;
        }

        // Restore soundSpans
        Globals.multiArrayCopy(soundSpans, Globals.a_soundSpans);

        // Complete progess bar
        Message msg = handler.obtainMessage();
        msg.what = Globals.MSG_RENDER_PROGRESS;
        // arg1 of 101 marks completion, distinct from any in-progress percentage, and arg2 carries
        // the result code; it is sent on every outcome, including 1 and 2.
        msg.arg1 = 101;
        msg.arg2 = retCode;
        handler.sendMessage(msg);

        return retCode;
    }
}
