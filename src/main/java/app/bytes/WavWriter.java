/*
 * Builds a PCM WAV header from size and format values and writes byte arrays over the start of a
 * file. buildHeader turns its arguments into a WavHeader and serializes it with ByteUtils.
 * writeToFile is a separate step that writes any byte array at offset 0. Write failures are logged
 * under RoomCorrection and never thrown, so callers get no signal of success.
 */
package app.bytes;

import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import logging.Logger2;

public final class WavWriter {

    public static final class WavHeader {

        private int totalSize;
        private int sampleRate;
        private short channels;
        private int byteRate;
        private short blockAlign;
        private final short audioFormat = 1; // PCM
        private final int fmtChunkSize = 16;
        private final String riffId = "RIFF";
        private final String waveId = "WAVE";
        private final String fmtId = "fmt ";
        private final String dataId = "data";
        private int dataSize;
        private short bitsPerSample;

        public WavHeader(int totalSize, int sampleRate, short channels, short bitsPerSample) {
            this.totalSize = totalSize;
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.bitsPerSample = bitsPerSample;
            // Example for 44100 Hz, 16-bit stereo: 44100 * 16 / 8 * 2 = 176400 bytes per second,
            // and blockAlign below is 2 * 16 / 8 = 4 bytes per sample frame.
            byteRate = sampleRate * bitsPerSample / 8 * channels;
            blockAlign = (short) (channels * bitsPerSample / 8);
            // totalSize is taken as the whole file length including a 44-byte header, so a
            // totalSize of 44 gives a data size of 0.
            dataSize = totalSize - 44;
        }

        public final byte[] toBytes() {
            final ByteUtils util = ByteUtils.INSTANCE;

            byte[] bytes = util.stringToBytes(riffId);
            // The RIFF size field leaves out the 8 bytes of the RIFF id and of this field itself.
            bytes = util.concat(bytes, util.intToBytes(totalSize - 8));
            bytes = util.concat(bytes, util.stringToBytes(waveId));
            bytes = util.concat(bytes, util.stringToBytes(fmtId));
            bytes = util.concat(bytes, util.intToBytes(fmtChunkSize));
            bytes = util.concat(bytes, util.shortToBytes(audioFormat));
            bytes = util.concat(bytes, util.shortToBytes(channels));
            bytes = util.concat(bytes, util.intToBytes(sampleRate));
            bytes = util.concat(bytes, util.intToBytes(byteRate));
            bytes = util.concat(bytes, util.shortToBytes(blockAlign));
            bytes = util.concat(bytes, util.shortToBytes(bitsPerSample));
            bytes = util.concat(bytes, util.stringToBytes(dataId));
            bytes = util.concat(bytes, util.intToBytes(dataSize));
            return bytes;
        }
    }

    public static final WavWriter INSTANCE = new WavWriter();

    private WavWriter() {
    }

    public final byte[] buildHeader(int totalSize, int sampleRate, int channels, int bitsPerSample) {
        // Both values are narrowed to short, so anything above 32767 wraps.
        final WavHeader header = new WavHeader(totalSize, sampleRate, (short) channels, (short) bitsPerSample);
        return header.toBytes();
    }

    public final void writeToFile(File file, byte[] bytes) {

        // If prepareFile reports false, nothing is written and nothing is logged.
        if (!AudioFileHelper.instance.prepareFile(file)) {
            return;
        }

        RandomAccessFile inputFile = null;
        try {
            try {
                inputFile = new RandomAccessFile(file, "rw");
                // Mode rw does not truncate, so bytes past the written array keep their old
                // content and only the first bytes of an existing file are replaced.
                inputFile.seek(0);
                inputFile.write(bytes);
                inputFile.close();
            } catch (Exception e) {
                Logger2.log("RoomCorrection", String.valueOf(e.getMessage()));
            }
        } finally {
            // Closing again here covers the path where write threw before the close in the try
            // block ran.
            try {
                if (inputFile != null) {
                    inputFile.close();
                }
            } catch (IOException ex) {
                Logger2.log("RoomCorrection", String.valueOf(ex.getMessage()));
            }
        }
    }
}
