/*
 * Writes an animated GIF89a stream in a fixed order. start stores the stream and writes the
 * signature. The first addFrame writes the logical screen descriptor, sized from that frame, and
 * the loop extension. Each frame then gets a local palette built from counted pixel colours, its
 * pixels mapped to their nearest palette entries, a graphic control extension, an image
 * descriptor, the colour table and LZW data. finish writes the trailer. setRepeat only takes
 * effect before the first addFrame. setDelay and setTransparent apply to frames added after them.
 * The LZW bit buffer and sub-block buffer are fields shared by writeLzw, writeCode and
 * writeDataByte.
 */
package app.dranoto.text.Classs;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Writes an animated GIF (GIF89a) frame by frame: call start(), set the options, add the frames
 * and call finish(). Each frame gets its own colour table of at most 256 colours (exact when the
 * frame has few colours, median cut otherwise) and is LZW-compressed.
 */
public class AnimatedGifEncoder {
    private OutputStream out;
    /**
     * Read only in writeHeader, so a change after the first addFrame is never written.
     */
    private int repeat = -1;         // -1 = no loop extension, 0 = loop forever
    /**
     * Step through the pixel array when counting colours: with 10, a 300 x 200 frame counts 6000
     * of its 60000 pixels. Every pixel is still mapped afterwards.
     */
    private int quality = 10;        // colour-sampling step
    /**
     * Stored in hundredths of a second, the unit the graphic control extension holds.
     */
    private int delay;               // 1/100 s
    private boolean hasTransparent;
    /**
     * A full ARGB value, compared with alpha included.
     */
    private int transparent;
    /**
     * addFrame uses this to write the header exactly once. start sets it back so the encoder can
     * write another stream.
     */
    private boolean firstFrame = true;

    // LZW output state
    private int bitBuf, bitCount, blockLen;
    /**
     * Buffer for one data sub-block; GIF sub-blocks hold at most 255 bytes, each preceded by its
     * length byte.
     */
    private final byte[] block = new byte[255];

    /**
     * Every writer in the class uses the stream stored here, so this must come before any other
     * call that writes.
     */
    public void start(OutputStream os) throws IOException {
        out = os;
        firstFrame = true;
        writeString("GIF89a");
    }

    /** Number of loops; 0 loops forever, a negative value writes no loop extension. */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /** Sampling step used when building the palettes; 1 samples every pixel. */
    public void setQuality(int q) {
        // Clamped to 1 so the sampling loop in writeFrame always advances.
        quality = Math.max(1, q);
    }

    /** Delay in milliseconds for the frames added after this call. */
    public void setDelay(int ms) {
        // For example, 215 ms becomes 21.5, which rounds to 22 hundredths. Negative values give 0,
        // and 65535 caps the 16-bit field.
        delay = Math.max(0, Math.min(65535, Math.round(ms / 10f)));
    }

    /** Pixels of this ARGB colour (any fully transparent pixel if its alpha is 0) become transparent. */
    public void setTransparent(int color) {
        transparent = color;
        // hasTransparent is never cleared, so it holds for every frame added later.
        hasTransparent = true;
    }

    public void addFrame(Bitmap im) throws IOException {
        if (firstFrame) {
            // The screen size comes from the first frame only; later frames carry their own size
            // in their image descriptors and are placed at offset 0, 0.
            writeHeader(im.getWidth(), im.getHeight());
        }
        int w = im.getWidth(), h = im.getHeight();
        int[] pixels = new int[w * h];
        // Row-major ARGB ints with a stride of w.
        im.getPixels(pixels, 0, w, 0, 0, w, h);
        writeFrame(pixels, w, h);
    }

    public void finish() throws IOException {
        // 0x3B is the GIF trailer. The stream is flushed but left open, so the caller closes it.
        out.write(0x3B);
        out.flush();
    }

    private void writeHeader(int w, int h) throws IOException {
        firstFrame = false;
        // logical screen descriptor, no global colour table
        writeShort(w);
        writeShort(h);
        // Packed field 0x70: no global colour table, colour resolution 8 bits per channel,
        // unsorted. Then background colour index 0 and aspect ratio 0.
        out.write(0x70);
        out.write(0);
        out.write(0);
        // Netscape application extension: introducer, label 0xFF, block size 11, the identifier, a
        // 3-byte sub-block with id 1, the loop count as a little-endian short, and a terminator.
        if (repeat >= 0) {
            out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
            writeString("NETSCAPE2.0");
            out.write(3);
            out.write(1);
            writeShort(repeat);
            out.write(0);
        }
    }

    private boolean isTransparent(int argb) {
        // Matches the exact ARGB value. If the chosen colour has alpha 0, any pixel with alpha 0
        // also matches whatever its RGB; for example, with setTransparent(0), the pixel 0x00FF0000
        // counts.
        return hasTransparent && (argb == transparent || (transparent >>> 24 == 0 && argb >>> 24 == 0));
    }

    private void writeFrame(int[] pixels, int w, int h) throws IOException {
        // count the sampled colours
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        // Counts by RGB alone, with alpha dropped. Colours missed by sampling are still mapped to
        // their nearest entry later.
        for (int i = 0; i < pixels.length; i += quality) {
            if (!isTransparent(pixels[i])) {
                Integer key = pixels[i] & 0xFFFFFF;
                Integer c = counts.get(key);
                counts.put(key, c == null ? 1 : c + 1);
            }
        }
        // A frame with no sampled opaque pixel gets a one-entry black palette, so nearest always
        // has an entry to return.
        if (counts.isEmpty()) {
            counts.put(0, 1);
        }
        // With transparency, one index is kept free for the transparent entry, which is placed
        // after the colours.
        int max = hasTransparent ? 255 : 256;
        int[] palette;
        // At most max distinct colours: each becomes an entry in map iteration order, so every
        // sampled colour maps back exactly.
        if (counts.size() <= max) {
            palette = new int[counts.size()];
            int n = 0;
            for (Integer c : counts.keySet()) {
                palette[n++] = c;
            }
        } else {
            palette = medianCut(counts, max);
        }
        // The transparent index is one past the last colour, and its table slot stays all zero.
        // Without transparency, 0 is written but the flag is off.
        int transIndex = hasTransparent ? palette.length : 0;
        int used = palette.length + (hasTransparent ? 1 : 0);
        // Smallest bits with 2^bits >= used: 200 colours plus transparency gives 201 and 8 bits, 3
        // colours give 2, and 1 colour gives 1.
        int bits = 1;
        while ((1 << bits) < used) {
            bits++;
        }

        // map every pixel to its nearest palette entry
        HashMap<Integer, Integer> cache = new HashMap<Integer, Integer>();
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            if (isTransparent(pixels[i])) {
                indexed[i] = (byte) transIndex;
                continue;
            }
            Integer rgb = pixels[i] & 0xFFFFFF;
            Integer idx = cache.get(rgb);
            if (idx == null) {
                idx = nearest(palette, rgb);
                cache.put(rgb, idx);
            }
            // Indices up to 255 are stored as signed bytes; writeLzw reads them back with & 0xFF.
            indexed[i] = (byte) (int) idx;
        }

        // graphic control extension
        out.write(new byte[]{0x21, (byte) 0xF9, 4});
        // Disposal method 2 in bits 2 to 4 plus the transparency flag in bit 0 gives 0x09. Without
        // transparency, the byte is 0.
        out.write(hasTransparent ? (2 << 2) | 1 : 0);
        writeShort(delay);
        out.write(transIndex);
        out.write(0);
        // image descriptor with local colour table
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        // 0x80 flags a local colour table, and the low three bits are bits - 1, meaning 2^bits
        // entries. The table below has 3 << bits bytes, so unused entries are zero.
        out.write(0x80 | (bits - 1));
        byte[] table = new byte[3 << bits];
        for (int i = 0; i < palette.length; i++) {
            table[i * 3] = (byte) (palette[i] >> 16);
            table[i * 3 + 1] = (byte) (palette[i] >> 8);
            table[i * 3 + 2] = (byte) palette[i];
        }
        out.write(table);
        // GIF sets a minimum LZW code size of 2, so 1-bit frames are coded with 2.
        writeLzw(indexed, Math.max(2, bits));
    }

    /**
     * Uses squared RGB distance and keeps the first index on ties. The search stops at an exact
     * match. Example: for 0x102030 against {0x000000, 0x102031}, the distances are 256 + 1024 +
     * 2304 = 3584 and 1, so it returns 1.
     */
    private static int nearest(int[] palette, int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int best = 0, bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length && bestDist > 0; i++) {
            int dr = r - ((palette[i] >> 16) & 0xFF), dg = g - ((palette[i] >> 8) & 0xFF), db = b - (palette[i] & 0xFF);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** Median cut: split the box with the widest channel at its weighted median until max boxes. */
    private static int[] medianCut(final HashMap<Integer, Integer> counts, int max) {
        // cols is sorted in place slice by slice; each box is a contiguous range [from, to) of it.
        Integer[] cols = counts.keySet().toArray(new Integer[0]);
        List<int[]> boxes = new ArrayList<int[]>(); // {from, to, range, shift}
        boxes.add(makeBox(cols, 0, cols.length));
        // Each round splits the box with the widest single-channel range. A box of range 0 holds
        // one colour and cannot split, so the loop can end below max.
        while (boxes.size() < max) {
            int best = -1;
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i)[2] > 0 && (best < 0 || boxes.get(i)[2] > boxes.get(best)[2])) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            int[] box = boxes.get(best);
            // 0 selects blue, 8 green and 16 red.
            final int shift = box[3];
            Arrays.sort(cols, box[0], box[1], new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return ((a >> shift) & 0xFF) - ((b >> shift) & 0xFF);
                }
            });
            long total = 0, acc = 0;
            for (int i = box[0]; i < box[1]; i++) {
                total += counts.get(cols[i]);
            }
            // The split falls after the first colour at which the running count reaches half the
            // box's weight, and always leaves at least one colour on each side. With weights 5, 1,
            // 1, 1 (total 8), acc = 5 gives 10 >= 8, so the halves are {5} and {1, 1, 1}.
            int split = box[1] - 1;
            for (int i = box[0]; i < box[1] - 1; i++) {
                acc += counts.get(cols[i]);
                if (acc * 2 >= total) {
                    split = i + 1;
                    break;
                }
            }
            // The first half replaces the box and the second is appended; makeBox recomputes each
            // half's range and channel.
            boxes.set(best, makeBox(cols, box[0], split));
            boxes.add(makeBox(cols, split, box[1]));
        }
        // each box becomes the weighted average of its colours
        int[] palette = new int[boxes.size()];
        for (int i = 0; i < palette.length; i++) {
            int[] box = boxes.get(i);
            long r = 0, g = 0, b = 0, n = 0;
            for (int j = box[0]; j < box[1]; j++) {
                int c = cols[j], k = counts.get(cols[j]);
                r += ((c >> 16) & 0xFF) * k;
                g += ((c >> 8) & 0xFF) * k;
                b += (c & 0xFF) * k;
                n += k;
            }
            // Adding n / 2 before dividing rounds to nearest: red values 10 and 11 with weight 1
            // each give (21 + 1) / 2 = 11. n is at least 1 because every box holds a counted
            // colour.
            palette[i] = (int) ((r + n / 2) / n) << 16 | (int) ((g + n / 2) / n) << 8 | (int) ((b + n / 2) / n);
        }
        return palette;
    }

    /**
     * Scans blue, then green, then red, and keeps the channel with the largest max - min. Ties
     * keep the earlier channel, so blue wins ties.
     */
    private static int[] makeBox(Integer[] cols, int from, int to) {
        int range = 0, shift = 0;
        for (int s = 0; s <= 16; s += 8) {
            int lo = 255, hi = 0;
            for (int i = from; i < to; i++) {
                int v = (cols[i] >> s) & 0xFF;
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            if (hi - lo > range) {
                range = hi - lo;
                shift = s;
            }
        }
        return new int[]{from, to, range, shift};
    }

    /** GIF-flavoured LZW: variable code size up to 12 bits, clear code when the table is full. */
    private void writeLzw(byte[] data, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        // With min 8: clear is 256, end is 257, the first free code is 258, and codes start at 9
        // bits.
        int clear = 1 << minCodeSize, end = clear + 1;
        int codeSize = minCodeSize + 1, next = end + 1;
        HashMap<Integer, Integer> dict = new HashMap<Integer, Integer>();
        // The bit state is shared across frames, so it is reset for each one.
        bitBuf = bitCount = blockLen = 0;
        writeCode(clear, codeSize);
        // Data with no bytes still emits code 0 as its only code.
        int prefix = data.length > 0 ? data[0] & 0xFF : 0;
        for (int i = 1; i < data.length; i++) {
            int k = data[i] & 0xFF;
            // The key joins the current code (below 4096) with the next byte; shifting by 8 keeps
            // every pair distinct.
            Integer key = (prefix << 8) | k;
            Integer code = dict.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            // 4096 is the 12-bit limit. When the table is full, a clear code is written and the
            // table and code size restart; k begins the next string.
            if (next < 4096) {
                dict.put(key, next++);
                // Example at 9 bits: adding code 511 makes next 512, which is not > 512. Adding
                // 512 makes next 513, so later codes use 10 bits.
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                writeCode(clear, codeSize);
                dict.clear();
                next = end + 1;
                codeSize = minCodeSize + 1;
            }
            prefix = k;
        }
        writeCode(prefix, codeSize);
        // the decoder adds one more entry after the last code, which may widen the end code
        if (next == (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        writeCode(end, codeSize);
        // Leftover bits are padded with zeros to a whole byte.
        if (bitCount > 0) {
            writeDataByte(bitBuf & 0xFF);
        }
        // The partial sub-block goes out with its length prefix; the zero-length block after it
        // ends the image data.
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
        }
        out.write(0); // block terminator
    }

    private void writeCode(int code, int size) throws IOException {
        // Codes are packed least significant bit first. bitCount is below 8 after every call, so a
        // 12-bit code shifted by it fits in an int.
        bitBuf |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeDataByte(bitBuf & 0xFF);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeDataByte(int b) throws IOException {
        // A full 255-byte sub-block is written as soon as it fills, with its length prefix.
        block[blockLen++] = (byte) b;
        if (blockLen == 255) {
            out.write(255);
            out.write(block, 0, 255);
            blockLen = 0;
        }
    }

    /**
     * Little-endian, as GIF stores 16-bit values.
     */
    private void writeShort(int v) throws IOException {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // The cast keeps only the low byte, which suits the ASCII strings written here.
            out.write((byte) s.charAt(i));
        }
    }
}
