/*
 * Calls the storage, song and sound generator classes directly to pin down the rules the screen
 * tests rest on. song builds song files byte by byte, and load writes one as rule.tmx and returns
 * the code from ToneMatrixStorage.loadSong, compared with the Globals constants. The mixing test
 * replaces the sound buffers in Globals with tiny hand-made blocks. The WAV test renders the
 * one-position start song with the sampling rate set to 44100.
 */
package cz.landavex.rtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Test;

/** The rules the jobs rest on: the song file's checks, the song positions, mixing, the WAV header. */
public class RulesTest extends AppTest {

    private ToneMatrixStorage storage;

    @Test
    public void songFileChecksRejectBadFilesAndLeaveTheSongAsItWas() throws Exception {
        start();
        // A note in pattern 0, so the later assert can show that failed loads left the song
        // untouched.
        touch(new int[] {2, 2});
        byte[] shown = Globals.patterns.getBytes(0);
        storage = new ToneMatrixStorage(new Handler(Looper.getMainLooper()), main);
        storage.initStorageDirs();

        // Only the header differs from a good one-pattern file, so the header check rejects XYZ.
        assertEquals(Globals.STORAGE_NOT_A_TMX_FILE, load(song("XYZ", 1, 0, 8, 1, 0)));
        // The full file is 20 bytes (3 header, 5 settings, 1 count, 1 position, 1 sample count, 8
        // samples, 1 pattern count), cut here to 12.
        assertEquals(Globals.STORAGE_FILE_TOO_SMALL, load(Arrays.copyOf(song("TM3", 1, 0, 8, 0), 12)));
        assertEquals("positions over 99", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 100, 0, 8, 0)));
        // A 22-byte file claiming 3 positions, cut to 14 bytes.
        assertEquals("a position past the end", Globals.STORAGE_CORRUPT_DATA, load(Arrays.copyOf(song("TM3", 3, 0, 8, 0), 14)));
        assertEquals("a pattern over 99", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 1, 100, 8, 0)));
        assertEquals("a pattern byte of 128", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 1, 128, 8, 0)));
        // 12 bytes padded with zeros to 20, the length of a whole file with eight samples and no
        // patterns, so the result is corrupt data rather than too small.
        assertEquals("no samples", Globals.STORAGE_CORRUPT_DATA, load(Arrays.copyOf(song("TM3", 1, 0, 0, 0), 20)));
        assertEquals("more samples than the bank", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 1, 0, 9, 0)));
        assertEquals("patterns over 100", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 1, 0, 8, 101)));
        // One pattern of 1 index byte and 256 cells makes the file 277 bytes; cutting it to 200
        // ends the file inside that pattern.
        assertEquals("a pattern past the end", Globals.STORAGE_CORRUPT_DATA, load(Arrays.copyOf(song("TM3", 1, 0, 8, 1, 0), 200)));
        assertEquals("a pattern index over 99", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 1, 0, 8, 1, 100)));
        // ByteArrayOutputStream.write keeps the low 8 bits, so -1 is stored as the byte 255.
        assertEquals("a negative pattern index", Globals.STORAGE_CORRUPT_DATA, load(song("TM3", 1, 0, 8, 1, -1)));
        assertArrayEquals(shown, Globals.patterns.getBytes(0));
        // The position count is still the start song's 1.
        assertEquals(1, Globals.positions.getNumPositions());

        // A file of the first format has no settings bytes, so loading it must set prefTempo back
        // to BPM_INIT.
        Globals.prefTempo = 150;
        assertEquals("a TMX song of the first format has no settings", Globals.STORAGE_DATA_OK, load(song("TMX", 2, 7, 8, 1, 7)));
        assertEquals(Globals.BPM_INIT, Globals.prefTempo);
        // Both positions of the file point at pattern 7, which holds the sine note at 0,0.
        assertEquals(7, Globals.positions.getPositionAt(1));
        assertEquals(0, Globals.patterns.getPattern(7).get(0, 0));
        // A song listing every pattern index from 0 to 99 loads.
        assertEquals("a song of all 100 patterns", Globals.STORAGE_DATA_OK, load(song("TM3", 1, 0, 8, 100, IntStream.range(0, 100).toArray())));
        assertEquals(0, Globals.patterns.getPattern(99).get(0, 0));
    }

    @Test
    public void songPositionsInsertAddDeleteAndWrap() {
        // A new song has one position, pattern 0.
        ToneMatrixSong song = new ToneMatrixSong();            // 0
        assertEquals(1, song.add((byte) 0, (byte) 3));          // 0 3
        // add inserts after the given position and returns the new index, so 5 lands between 0 and
        // 3.
        assertEquals(1, song.add((byte) 0, (byte) 5));          // 0 5 3: added after the position
        // insert puts the pattern at the given index and returns that same index.
        assertEquals(0, song.insert((byte) 0, (byte) 9));       // 9 0 5 3
        // getBytes gives the position count first, then the patterns in order.
        assertArrayEquals(new byte[] {4, 9, 0, 5, 3}, song.getBytes());
        // Both lookups wrap: before the first comes the last, and after the last comes the first.
        assertEquals(3, song.getPrevPosition((byte) 0));
        assertEquals(0, song.getNextPosition((byte) 3));
        assertEquals(0, song.delete((byte) 0));                 // 0 5 3
        // Deleting the last of three positions returns the one before it.
        assertEquals(1, song.delete((byte) 2));                 // 0 5
        assertArrayEquals(new byte[] {2, 0, 5}, song.getBytes());
        song.delete((byte) 1);
        // Deleting the only position leaves it in place.
        assertEquals(0, song.delete((byte) 0));                 // the last position stays
        assertEquals(1, song.getNumPositions());
    }

    @Test
    public void mixingTwoOrMoreSoundsKeepsTheSumInRange() {
        // A 4-byte block holds two 16-bit little-endian samples, small enough to check by hand;
        // reInit runs after the size change.
        Globals.g_oneSoundBufSize = 4;
        ToneMatrixSoundGenerator.reInit();
        Globals.pcmBuffers = new byte[16][8][];
        // Tone ids 0 to 15 index pcmBuffers, sample ids from 16 index pcmBuffersSamples at id
        // minus 16, and a_soundSpans has a row per id.
        Globals.pcmBuffersSamples = new byte[7][9][];
        Globals.a_soundSpans = new byte[23][2];
        sound(0, 20000, 10000);
        sound(1, 20000, 10000);
        sound(2, -20000, 20000);
        sound(3, -20000, -5000);
        sound(16, 10000, 10000);                                // the bassdrum,
        Globals.pcmBuffersSamples[0][2] = pcm(1234, 1234);      // its third block
        Globals.a_soundSpans[16][1] = 6;                        // playing now

        // With no sounds the result is one block of silence.
        assertArrayEquals(new byte[4], ToneMatrixSoundGenerator.mixSoundsBytes(new ArrayList<>()));
        // A lone sound passes through unchanged.
        assertArrayEquals(pcm(1234, 1234), ToneMatrixSoundGenerator.mixSoundsBytes(list(16)));
        // Two sounds are not simply added: 20000 and 20000 give 27793 within the 16-bit range, and
        // 10000 and 10000 give 16949.
        assertArrayEquals(pcm(27793, 16949), ToneMatrixSoundGenerator.mixSoundsBytes(list(0, 1)));
        assertArrayEquals(pcm(-27793, 15000), ToneMatrixSoundGenerator.mixSoundsBytes(list(2, 3)));
        // Opposite samples cancel to exactly 0.
        assertArrayEquals(pcm(0, 23897), ToneMatrixSoundGenerator.mixSoundsBytes(list(0, 2)));
        // Three sounds, one of them silent: the other two give 21777.
        assertArrayEquals(pcm(21777, 21777), mixOf(16949, 10000));
    }

    @Test
    public void theWavHeaderGivesRateBitsChannelsAndSizes() throws Exception {
        start();
        // Playback is stopped before the render.
        click(R.id.playStopButton);
        storage = new ToneMatrixStorage(new Handler(Looper.getMainLooper()), main);
        int rate = Globals.g_samplingRate;
        Globals.g_samplingRate = 44100;                         // over 32767: the rate's high byte is set
        // renderToWav writes header.wav into the external files directory, read back below.
        storage.renderToWav("header.wav");
        Globals.g_samplingRate = rate;

        byte[] wav = Files.readAllBytes(new File(main.getExternalFilesDir(null), "header.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The start song has one position, so the data is 16 blocks.
        int size = 16 * Globals.g_oneSoundBufSize;
        assertEquals("fmt ", new String(wav, 12, 4));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));                   // PCM
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // The byte rate is the rate times 2 bytes per mono 16-bit sample, 44100 × 2 = 88200, and
        // the block align at offset 32 is 2.
        assertEquals(88200, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(size, header.getInt(40));
        assertEquals(size + 36, header.getInt(4));
        assertEquals(44 + size, wav.length);
    }

    /** A song file: header, settings (but for TMX), positions, samples, then patterns with a sine note each. */
    private static byte[] song(String header, int positions, int pattern, int samples, int patterns, int... indexes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.getBytes());
        // Five settings bytes follow every header but TMX.
        if (!header.equals("TMX")) out.writeBytes(new byte[] {0, 120, 2, 5, 1});
        out.write(positions);
        // The count byte may exceed 99, but at most 99 position bytes follow it; 100 writes 99.
        for (int i = 0; i < Math.min(positions, 99); i++) out.write(pattern);
        out.write(samples);
        for (int i = 0; i < samples; i++) out.write(0);
        out.write(patterns);
        // Each index byte is followed by 256 cells, all -1 except cell 0, which holds 0.
        for (int index : indexes) {
            out.write(index);
            byte[] cells = new byte[256];
            Arrays.fill(cells, (byte) -1);
            cells[0] = 0;
            out.writeBytes(cells);
        }
        return out.toByteArray();
    }

    private int load(byte[] file) throws Exception {
        // Each load overwrites the same file.
        Files.write(new File(main.getExternalFilesDir(null), "rule.tmx").toPath(), file);
        return storage.loadSong("rule.tmx");
    }

    private static void sound(int id, int first, int second) {
        // Every block slot of the sound gets the same byte array.
        byte[][] blocks = id < 16 ? Globals.pcmBuffers[id] : Globals.pcmBuffersSamples[id - 16];
        Arrays.fill(blocks, pcm(first, second));
        // Both span entries are set to 8.
        Globals.a_soundSpans[id][0] = 8;
        Globals.a_soundSpans[id][1] = 8;
    }

    private static byte[] mixOf(int a, int b) {
        sound(4, a, a);
        sound(5, b, b);
        sound(6, 0, 0);
        return ToneMatrixSoundGenerator.mixSoundsBytes(list(4, 5, 6));
    }

    private static ArrayList<Byte> list(int... ids) {
        ArrayList<Byte> list = new ArrayList<>();
        for (int id : ids) list.add((byte) id);
        return list;
    }

    /**
     * Packs each value as a little-endian 16-bit sample; the cast to short cuts values outside
     * that range.
     */
    private static byte[] pcm(int... samples) {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int s : samples) buffer.putShort((short) s);
        return buffer.array();
    }
}
