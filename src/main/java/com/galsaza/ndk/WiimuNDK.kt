/*
 * Both public entry points load audio through readWav, which gives mono samples in -1..1 plus the
 * rate; the class keeps no state between calls. checkVideoIsValid works on 10 ms power frames. A
 * 10th-percentile floor sets the threshold that marks the sweep's span, and the verdict is picked
 * in a fixed order of checks. measureTest runs powerSpectrum (zero padding, then fft) on both
 * files and averages bins around each frequency with bandPower. It takes the frequencies and
 * targets from readCsv, or from a built-in log grid when the CSV yields nothing.
 */
package com.galsaza.ndk

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin

/**
 * The measurement maths of the room correction, on WAV files (PCM 8/16/24/32-bit or float):
 * checkVideoIsValid judges a recorded sweep (level, clipping, signal-to-noise, whether the sweep
 * lies whole in the recording) and answers it as JSON (DetectData, verdict codes of FftType);
 * measureTest measures a check recording's frequency response against the sweep played (FFT of
 * both) and writes it, beside the target curve of the analysis CSV, as FrequencyResultData JSON.
 */
class WiimuNDK {

    /**
     * The rate is what turns sample and frame indices into seconds, and FFT bins into hertz.
     */
    private class Wav(val samples: FloatArray, val sampleRate: Int)

    fun checkVideoIsValid(path: String?): String {
        val result = JSONObject()
        /**
         * A null path or unreadable file gives null, reported as CODE_OTHER_ERROR with only
         * detect_number set.
         */
        val wav = path?.let { readWav(File(it)) }
        if (wav == null || wav.samples.isEmpty()) {
            result.put("detect_number", CODE_OTHER_ERROR)
            return result.toString()
        }
        val s = wav.samples
        /**
         * Frames are a hundredth of a second, e.g. 480 samples at 48000 Hz; max keeps a frame at
         * least one sample for rates under 100 Hz.
         */
        val frame = max(1, wav.sampleRate / 100)
        /**
         * Trailing samples that fill no whole frame are left out of the frame analysis, but still
         * count in wave_dur_time and in clipping.
         */
        val frames = s.size / frame
        result.put("wave_dur_time", s.size.toDouble() / wav.sampleRate)
        /**
         * A recording shorter than one frame (under 480 samples at 48 kHz) gets a length error
         * after its duration is written.
         */
        if (frames == 0) {
            result.put("detect_number", CODE_LENGTH_ERROR)
            return result.toString()
        }
        val power = DoubleArray(frames) { f ->
            var sum = 0.0
            for (i in f * frame until (f + 1) * frame) sum += s[i].toDouble() * s[i]
            sum / frame
        }
        /**
         * The 1e-12 keeps a silent frame finite at -120 dB instead of taking log10(0).
         */
        val db = DoubleArray(frames) { 10 * log10(power[it] + 1e-12) }
        /**
         * The noise floor is the 10th-percentile frame level: with 300 frames it is the level at
         * sorted index 30. The threshold sits 10 dB above it.
         */
        val floor = db.sortedArray()[frames / 10]
        val threshold = floor + 10
        val first = db.indexOfFirst { it > threshold }
        val last = db.indexOfLast { it > threshold }
        var clip = 0
        /**
         * Clipping is counted over the whole recording after the channel mix. A full-scale sample
         * in one channel may therefore fall under the mark once averaged with the others.
         */
        for (v in s) if (v >= 0.999f || v <= -0.999f) clip++
        result.put("detect_clip", clip)
        /**
         * No frame above the threshold means nothing stands out from the noise. This is reported
         * as an SNR failure with only the duration and clip count written.
         */
        if (first < 0) {
            result.put("detect_number", CODE_SNR)
            return result.toString()
        }
        var signal = 0.0
        var noise = 0.0
        var noiseFrames = 0
        for (f in 0 until frames) {
            // Every frame outside first..last is at or under the threshold by how first and last
            // were found, so each lands in noise. Inside the span, quiet gaps still count as
            // signal.
            if (f in first..last) signal += power[f] else if (db[f] <= threshold) {
                noise += power[f]
                noiseFrames++
            }
        }
        /**
         * The mean signal power over the span, in dB: 100 frames with total power 1.0 give
         * 10·log10(0.01) = -20 dB.
         */
        val averageDb = 10 * log10(signal / (last - first + 1) + 1e-12)
        /**
         * noiseFrames is 0 only when the span covers every frame; the floor then stands in as the
         * noise level.
         */
        val noiseDb = if (noiseFrames > 0) 10 * log10(noise / noiseFrames + 1e-12) else floor
        val snr = averageDb - noiseDb
        /**
         * Frame indices become seconds: first = 50, with 480-sample frames at 48000 Hz, starts at
         * 0.5 s. end_time uses last + 1 so the last frame is included.
         */
        result.put("start_time", first * frame.toDouble() / wav.sampleRate)
        result.put("end_time", (last + 1) * frame.toDouble() / wav.sampleRate)
        result.put("dur_time", (last - first + 1) * frame.toDouble() / wav.sampleRate)
        result.put("average_db", averageDb)
        result.put("average_snr", snr)
        /**
         * The checks run in this order, so a clipped recording reports CODE_DB_HIGH even when its
         * SNR, length or level also fail. The length check fails when the span touches the first
         * or last frame, since the sweep may then be cut off.
         */
        val code = when {
            clip > CLIP_LIMIT -> CODE_DB_HIGH
            snr < MIN_SNR -> CODE_SNR
            first == 0 || last == frames - 1 -> CODE_LENGTH_ERROR
            averageDb < MIN_DB -> CODE_DB_LOW
            else -> CODE_SUCCEED
        }
        result.put("detect_number", code)
        return result.toString()
    }

    /**
     * The check recording's response (recording spectrum over sweep spectrum, in dB, 1/6-octave
     * smoothed) at the CSV's frequencies, levelled to the target over 200 Hz to 2 kHz. 0 when
     * written, negative when a file is missing or unreadable.
     */
    fun measureTest(resultCsv: String?, sweepPath: String?, recordPath: String?, outputPath: String?): Int {
        // Each missing input has its own code: -1 for the sweep, -2 for the recording, -3 for the
        // output path. A missing or unusable CSV is not an error.
        val sweep = sweepPath?.let { readWav(File(it)) } ?: return -1
        val record = recordPath?.let { readWav(File(it)) } ?: return -2
        if (outputPath == null) return -3
        val rows = readCsv(resultCsv)
        // Without CSV rows the grid is 20·1000^(i/199): i = 0 gives 20 Hz and i = 199 gives 20000
        // Hz, with all targets 0.
        val frequencies = rows?.map { it.first } ?: List(POINTS) { 20.0 * 1000.0.pow(it / (POINTS - 1.0)) }
        val targets = rows?.map { it.second } ?: List(frequencies.size) { 0.0 }
        // Each file is transformed at its own length and rate; bandPower converts hertz to bins
        // separately for each.
        val sweepPower = powerSpectrum(sweep.samples)
        val recordPower = powerSpectrum(record.samples)
        val raw = frequencies.map { f ->
            val x = bandPower(sweepPower, sweep.sampleRate, f)
            val y = bandPower(recordPower, record.sampleRate, f)
            // A band with no power on either side gives a fixed -120 dB, never a log of zero or a
            // division by zero.
            if (x <= 0.0 || y <= 0.0) -120.0 else 10 * log10(y / x)
        }
        // The mean gap between target and raw over 200 Hz to 2 kHz is added to every raw value.
        // For example, targets of 0 with raw at -30 throughout that band give an offset of +30.
        // With no points in that range, the raw values stay as measured.
        val band = frequencies.indices.filter { frequencies[it] in 200.0..2000.0 }
        val offset = if (band.isEmpty()) 0.0 else band.sumOf { targets[it] - raw[it] } / band.size
        val out = JSONArray()
        for (i in frequencies.indices) {
            out.put(JSONObject().put("frequency", frequencies[i]).put("raw", raw[i] + offset)
                .put("target", targets[i]).put("parametric_eq", 0))
        }
        // A failed write maps to -4; 0 comes back only once the whole JSON has been written.
        return try {
            File(outputPath).writeText(out.toString())
            0
        } catch (e: Exception) {
            -4
        }
    }

    /** Frequency and target of each row; the target is the column headed "target", else the third. */
    private fun readCsv(path: String?): List<Pair<Double, Double>>? {
        // A missing path or file, or a file with no numeric rows, gives null so measureTest falls
        // back to its built-in grid.
        val file = path?.let { File(it) }
        if (file == null || !file.isFile) return null
        var targetColumn = 2
        val rows = ArrayList<Pair<Double, Double>>()
        file.readLines().forEach { line ->
            val cells = line.split(',', ';', '\t').map { it.trim() }
            val frequency = cells.getOrNull(0)?.toDoubleOrNull()
            // A row whose first cell is not a number counts as a header. Its "target" column, if
            // any, applies only to the rows after it.
            if (frequency == null) {
                val named = cells.indexOfFirst { it.equals("target", true) }
                if (named >= 0) targetColumn = named
                return@forEach
            }
            // A missing or non-numeric target cell reads as 0 dB instead of dropping the row.
            rows.add(Pair(frequency, cells.getOrNull(targetColumn)?.toDoubleOrNull() ?: 0.0))
        }
        return rows.ifEmpty { null }
    }

    /** Mean power of the bins within 1/12 octave either side of f. */
    private fun bandPower(power: DoubleArray, sampleRate: Int, f: Double): Double {
        // The FFT length is rebuilt from the half spectrum: 2049 bins mean n = 4096.
        val n = (power.size - 1) * 2
        // A frequency maps to bin f·n/sampleRate. At 1000 Hz, with n = 4096 at 48000 Hz,
        // f/2^(1/12) ≈ 943.9 Hz gives bin 80 and f·2^(1/12) ≈ 1059.5 Hz gives bin 90. coerceIn
        // keeps low off bin 0 and high at or above low, so at least one bin is averaged.
        val low = (f / 2.0.pow(1.0 / 12) * n / sampleRate).toInt().coerceIn(1, power.size - 1)
        val high = (f * 2.0.pow(1.0 / 12) * n / sampleRate).toInt().coerceIn(low, power.size - 1)
        var sum = 0.0
        for (k in low..high) sum += power[k]
        return sum / (high - low + 1)
    }

    /** |X(k)|² for k = 0..N/2 of the zero-padded signal (N a power of two). */
    private fun powerSpectrum(samples: FloatArray): DoubleArray {
        // The length is rounded up to a power of two for the radix-2 fft: 44100 samples become
        // 65536, the rest zeros.
        var n = 1
        while (n < samples.size) n = n shl 1
        val re = DoubleArray(n)
        val im = DoubleArray(n)
        for (i in samples.indices) re[i] = samples[i].toDouble()
        fft(re, im)
        // Only bins 0..n/2 are kept, since for real input the upper half mirrors them.
        return DoubleArray(n / 2 + 1) { re[it] * re[it] + im[it] * im[it] }
    }

    /** In-place iterative radix-2 FFT. */
    private fun fft(re: DoubleArray, im: DoubleArray) {
        val n = re.size
        // Bit-reversal permutation: j tracks the reversed index of i by adding one from the top
        // bit down, and each pair is swapped once, when i < j. With n = 8, 1 swaps with 4 and 3
        // swaps with 6.
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j or bit
            if (i < j) {
                var t = re[i]; re[i] = re[j]; re[j] = t
                t = im[i]; im[i] = im[j]; im[j] = t
            }
        }
        // Butterfly passes run over blocks of 2, 4 and so on up to n. Within a block the twiddle
        // factor is advanced by multiplying by e^(-2πi/len), not recomputed with cos and sin for
        // each k.
        var len = 2
        while (len <= n) {
            val angle = -2 * PI / len
            val wRe = cos(angle)
            val wIm = sin(angle)
            var start = 0
            while (start < n) {
                var curRe = 1.0
                var curIm = 0.0
                for (k in 0 until len / 2) {
                    val a = start + k
                    val b = a + len / 2
                    // With t = w·X[b], the pair becomes X[a] - t and X[a] + t; X[b] is written
                    // first because it needs the old X[a].
                    val tRe = re[b] * curRe - im[b] * curIm
                    val tIm = re[b] * curIm + im[b] * curRe
                    re[b] = re[a] - tRe
                    im[b] = im[a] - tIm
                    re[a] += tRe
                    im[a] += tIm
                    val next = curRe * wRe - curIm * wIm
                    curIm = curRe * wIm + curIm * wRe
                    curRe = next
                }
                start += len
            }
            len = len shl 1
        }
    }

    /** The WAV's samples, channels mixed to mono, in -1..1; null when it is no readable WAV. */
    private fun readWav(file: File): Wav? {
        if (!file.isFile) return null
        // The whole file is read into memory, and every multi-byte field is read little-endian.
        val buffer = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        // A file under 12 bytes, or without the expected tags at offsets 0 and 8, is rejected.
        if (buffer.remaining() < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) return null
        var pos = 12
        var format = 0
        var channels = 0
        var sampleRate = 0
        var bits = 0
        // Each chunk has an 8-byte header, an id then a size. Chunks are skipped until the sample
        // data, so the chunk giving format, channels, rate and bits must come first; otherwise the
        // zero check below rejects the file.
        while (pos + 8 <= buffer.limit()) {
            val id = buffer.getInt(pos)
            val size = buffer.getInt(pos + 4)
            val body = pos + 8
            if (id == 0x20746d66) {
                format = buffer.getShort(body).toInt()
                channels = buffer.getShort(body + 2).toInt()
                sampleRate = buffer.getInt(body + 4)
                bits = buffer.getShort(body + 14).toInt()
                // getShort sign-extends, so 0xFFFE is compared as -2. For that tag, with at least
                // 26 bytes, the format code is taken from offset 24 of the chunk, so 32-bit float
                // still reads as format 3.
                if (format == 0xFFFE.toShort().toInt() && size >= 26) format = buffer.getShort(body + 24).toInt()
            } else if (id == 0x61746164) {
                if (channels <= 0 || sampleRate <= 0 || bits <= 0) return null
                // A size that is zero, negative or runs past the end is cut to the end of the
                // file, so a truncated recording still loads.
                val end = if (size <= 0 || body + size > buffer.limit()) buffer.limit() else body + size
                val bytes = bits / 8
                // Only whole frames count: 1000 bytes of 16-bit stereo give 1000 / 4 = 250
                // samples.
                val count = (end - body) / (bytes * channels)
                val out = FloatArray(count)
                for (i in 0 until count) {
                    var sum = 0f
                    for (c in 0 until channels) sum += sample(buffer, body + (i * channels + c) * bytes, bits, format)
                    out[i] = sum / channels
                }
                return Wav(out, sampleRate)
            }
            // Odd-sized chunks carry a pad byte, hence the size and 1. A negative size ends the
            // walk with null.
            pos = body + size + (size and 1)
            if (size < 0) return null
        }
        return null
    }

    /**
     * Float is read only for format 3 at 32 bits; other 32-bit data is integer. 8-bit is unsigned
     * with 128 as zero, so byte 0 gives -1.0. 24-bit builds three little-endian bytes with the
     * sign from the top byte: 00 00 80 gives -8388608, so -1.0. Other depths read as 0.
     */
    private fun sample(b: ByteBuffer, at: Int, bits: Int, format: Int): Float = when {
        format == 3 && bits == 32 -> b.getFloat(at)
        bits == 8 -> ((b.get(at).toInt() and 0xFF) - 128) / 128f
        bits == 16 -> b.getShort(at) / 32768f
        bits == 24 -> ((b.get(at).toInt() and 0xFF) or ((b.get(at + 1).toInt() and 0xFF) shl 8) or (b.get(at + 2).toInt() shl 16)) / 8388608f
        bits == 32 -> (b.getInt(at) / 2147483648.0).toFloat()
        else -> 0f
    }

    private companion object {
        // The verdict codes of FftType.
        const val CODE_SUCCEED = 0
        const val CODE_DB_LOW = 1
        const val CODE_DB_HIGH = 2
        const val CODE_SNR = 3
        const val CODE_LENGTH_ERROR = 4
        const val CODE_OTHER_ERROR = 5
        /**
         * More than 100 samples near full scale fail the check as too loud. An SNR under 15 dB
         * fails as too noisy, and an average under -45 dB as too quiet. POINTS is the size of the
         * built-in frequency grid.
         */
        const val CLIP_LIMIT = 100
        const val MIN_SNR = 15.0
        const val MIN_DB = -45.0
        const val POINTS = 200
    }
}
