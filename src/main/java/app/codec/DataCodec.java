package app.codec;

/**
 * Gives static access to <b>encode</b> and <b>decode</b>, which are basically a wrapper to the DeflateCodec and TextCodec classes.
 * This means that:
 * <ul>
 * <li>raw data is deflated, ie compressed,</li>
 * <li>then it is converted to simple characters, ie letters, the digits 0 to 5 and line breaks</li>
 * <li>a size is put at the start of the string</li>
 * </ul>
 * and when decoding, the opposite is done
 * <ul>
 * <li>the size is used to size the data buffer correctly, after being snipped off the front of the string</li>
 * <li>the remaining text is decoded back to raw, ie uncompressed, data</li>
 * </ul>
 *
 * <h2>USAGE</h2>
 * <p>The methods are static, so where you want to do DataCodec.encode(myDataByteArray) you would need to import app.codec.DataCodec,
 * then once you have performed this encode you have a simple String to use anywhere.<br />
 * And when you want to do DataCodec.decode(codedString) you get the raw data back, or null if the string could not be read.</p>
 *
 * <p>The coded String is guaranteed to be ASCII, which removes any worries about regional setting on where it may be written/read</p>
 *
 */
public class DataCodec {

    /**
     * Test harness that round trips 10024 bytes of a repeating 0 to 254 ramp and prints each byte
     * that differs.
     */
    public static final void main(String[] args) {
        byte[] dat = new byte[10024];
        for (int i = 0; i < dat.length; ++i) {
            dat[i] = (byte) (i % 255);
        }
        String codedData = DataCodec.encode(dat);
        System.out.println("Coded data is :\n" + codedData);
        byte[] newDat = DataCodec.decode(codedData);
        for (int i = 0; i < dat.length; ++i) {
            if (dat[i] != newDat[i]) {
                System.out.println("DECODE FAILED got " + newDat[i] + " when expected " + dat[i]);
            }
        }

        final String in = "Titan3aa0255Titan2aa2550TitanTitan";
        // getBytes and new String both use the platform default charset, so this round trip only
        // holds within one machine's settings.
        final String codedIn = DataCodec.encode(in.getBytes());
        System.out.println("Coded data is :\n" + codedIn);
        byte[] newB = DataCodec.decode(codedIn);
        String unCoded = new String(newB);
        System.out.println("uncoded is " + unCoded);
    }
    /** Basically just a combination of deflate and toText */
    public static final String encode(byte[] raw) {
        // Deflate comes first and text second, so decode must undo them in the reverse order.
        return TextCodec.toText(DeflateCodec.deflate(raw));
    }

    /** Basically just a combination of fromText and inflate */
    public static final byte[] decode(String txt) {
        // fromText gives null for any malformed text, and inflate for a bad or cut-short deflate
        // stream.
        byte[] dat = TextCodec.fromText(txt);
        if (dat == null) {
            return null;
        } else {
            return DeflateCodec.inflate(dat);
        }
    }
}
