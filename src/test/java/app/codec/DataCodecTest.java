package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class DataCodecTest {

    @Test
    public void reportBodyRoundTrips() {
        byte[] body = body();
        String text = DataCodec.encode(body);
        assertArrayEquals(body, DataCodec.decode(text));
        // whitespace and line breaks inside the coded text are ignored
        assertArrayEquals(body, DataCodec.decode(text.replace("\r\n", "\n  ")));
        // a letter written as = and its two hex digits, as a mailer may send it
        int at = text.indexOf('b');
        assertArrayEquals(body, DataCodec.decode(text.substring(0, at) + "=62" + text.substring(at + 1)));
    }

    @Test
    public void malformedTextGivesNull() {
        assertNull(DataCodec.decode("no length here"));
    }

    @Test(timeout = 10000)
    public void cutShortTextGivesNull() {
        byte[] body = body();
        String text = DataCodec.encode(body);
        // half the letters lost: the missing bytes are read as zeros
        assertNull(DataCodec.decode(text.substring(0, text.length() / 2)));
        // the compressed data cut in half, with a size that matches
        byte[] packed = DeflateCodec.deflate(body);
        assertNull(DataCodec.decode(TextCodec.toText(Arrays.copyOf(packed, packed.length / 2))));
    }

    private static byte[] body() {
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; ++i) {
            body[i] = (byte) (i * 7 % 251);
        }
        return body;
    }
}
