package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataCodecTest {

    @Test
    public void reportBodyRoundTrips() {
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; ++i) {
            body[i] = (byte) (i * 7 % 251);
        }
        String text = DataCodec.encode(body);
        assertArrayEquals(body, DataCodec.decode(text));
        // whitespace and line breaks inside the coded text are ignored
        assertArrayEquals(body, DataCodec.decode(text.replace("\r\n", "\n  ")));
    }

    @Test
    public void malformedTextGivesNull() {
        assertNull(DataCodec.decode("no length here"));
    }
}
