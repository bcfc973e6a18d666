package app.codec;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Handles generic deflation/inflation.
 * java.util.zip.Inflater and java.util.zip.Deflater do the job nicely.
 */
public class DeflateCodec {

    /* test stuff */
    public static final void main(String[] args) {
        byte[] dat = new byte[10024];
        for (int i = 0; i < dat.length; ++i) {
            dat[i] = (byte) (i % 255);
        }
        byte[] coded = DeflateCodec.deflate(dat);
        System.out.println("Coded data is " + coded.length + " byte, while original was " + dat.length);
        byte[] newDat = DeflateCodec.inflate(coded);
        for (int i = 0; i < dat.length; ++i) {
            if (dat[i] != newDat[i]) {
                System.out.println("DECODE FAILED got " + newDat[i] + " when expected " + dat[i]);
            }
        }

        final String in = "Titan3aa0255Titan2aa2550TitanTitan";
        newDat = DeflateCodec.deflate(in.getBytes());
        newDat = DeflateCodec.inflate(newDat);
    }

    /* static access */
    public static final byte[] deflate(byte[] input) {
        Deflater zip = new Deflater();
        // The first feed passes up to 5000 bytes, and for input of 5000 bytes or less it also
        // calls finish.
        int cursor = feedDeflater(zip, input, 0);
        
        int outEnd = 0;
        byte[] buff = new byte[1000];
        // Growth below is exact, so the array is longer than outEnd only while it is still this
        // 1-byte placeholder.
        byte[] outDat = new byte[1];      // ie instead of setting this to null, just set it to a small buffer instead
        while (!zip.finished()) {
            // Each call writes at most 1000 bytes, the size of buff.
            int bytes = zip.deflate(buff);
            if (bytes > 0) {
                if (outDat.length < outEnd + bytes) {
                    byte[] newDat = new byte[outEnd + bytes];
                    System.arraycopy(outDat, 0, newDat, 0, outEnd);
                    outDat = newDat;
                }
                System.arraycopy(buff, 0, outDat, outEnd, bytes);
                outEnd += bytes;
            }
            // finish is only called once the last chunk is set, so finished() cannot turn true
            // before all input is given.
            if (zip.needsInput()) {
                cursor = feedDeflater(zip, input, cursor);
            }
        }
        if (outDat.length > outEnd) {
            // then we need to trim, as the last block was smaller than we expected
            byte[] newDat = new byte[outEnd];
            System.arraycopy(outDat, 0, newDat, 0, outEnd);
            outDat = newDat;
        }
        zip.end();
        return outDat;
    }
    /**
     * Feeds the next chunk of at most 5000 bytes from cursor and returns the new cursor. For 10024
     * bytes the chunks are 5000, 5000 and 24, with finish after the third. Empty input calls
     * finish at once.
     */
    private static int feedDeflater(Deflater zip, byte[] input, int cursor) {
        int inLen = 5000;
        if (inLen + cursor > input.length) {
            inLen = input.length - cursor;
        }
        zip.setInput(input, cursor, inLen);
        cursor += inLen;
        if (cursor >= input.length) {
            zip.finish();
        }
        return cursor;
    }

    public static final byte[] inflate(byte[] input) {
        // A null input passes through as null.
        if (input == null) {
            return null;
        }
        Inflater zip = new Inflater();
        int cursor = feedInflater(zip, input, 0);
        
        int outEnd = 0;
        byte[] buff = new byte[1000];
        byte[] outDat = new byte[1];      // ie instead of setting this to null, just set it to a small buffer instead
        try {
            while (!zip.finished()) {
                int bytes = zip.inflate(buff);
                // Nothing more comes out when the input ran out, or a dictionary is asked for,
                // before the end of the stream.
                if (bytes == 0 && !zip.finished() && (zip.needsDictionary() || zip.needsInput() && cursor >= input.length)) {
                    throw new DataFormatException("Deflate data ends too soon");
                }
                if (bytes > 0) {
                    if (outDat.length < outEnd + bytes) {
                        byte[] newDat = new byte[outEnd + bytes];
                        System.arraycopy(outDat, 0, newDat, 0, outEnd);
                        outDat = newDat;
                    }
                    System.arraycopy(buff, 0, outDat, outEnd, bytes);
                    outEnd += bytes;
                }
                if (zip.needsInput()) {
                    cursor = feedInflater(zip, input, cursor);
                }
            }
            if (outDat.length > outEnd) {
                // then we need to trim, as the last block was smaller than we expected
                byte[] newDat = new byte[outEnd];
                System.arraycopy(outDat, 0, newDat, 0, outEnd);
                outDat = newDat;
            }
        } catch (DataFormatException exc) {
            System.out.println("Got bad input string in unshrink - DataFormatException from zip.inflater");
            exc.printStackTrace(System.out);
            // On corrupt data null is returned.
            outDat = null;
        } finally {
            zip.end();
        }
        return outDat;
    }
    /**
     * There is no finish call here: the end is marked inside the deflate stream.
     */
    private static int feedInflater(Inflater zip, byte[] input, int cursor) {
        int inLen = 5000;
        if (inLen + cursor > input.length) {
            inLen = input.length - cursor;
        }
        zip.setInput(input, cursor, inLen);
        cursor += inLen;
        return cursor;
    }
}
