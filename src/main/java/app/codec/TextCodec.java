package app.codec;

/**
 * Converts any byte[] into a suitable String requiring only basic text.
 *
 * The string starts with the data length and a comma. Each byte is then written as a letter (value mod 51),
 * preceded by a base digit 0 to 5 (value / 51) whenever the base changes from the previous byte.
 * Lines are broken with CR LF once they reach 65 characters.
 * When decoding, an '=' followed by two hex digits is also read as a single character.
 *
 */
public class TextCodec {

    /* test stuff */
    public static final void main(String[] args) {
        byte[] dat = new byte[10024];
        for (int i = 0; i < dat.length; ++i) {
            dat[i] = (byte) (i % 255);
        }
        String codedData = TextCodec.toText(dat);
        System.out.println("Coded data is :\n" + codedData);
        byte[] newDat = TextCodec.fromText(codedData);
        for (int i = 0; i < dat.length; ++i) {
            if (dat[i] != newDat[i]) {
                System.out.println("DECODE FAILED got " + newDat[i] + " when expected " + dat[i]);
            }
        }

        final String in = "Titan3aa0255Titan2aa2550TitanTitan";
        final String codedIn = TextCodec.toText(in.getBytes());
        System.out.println("Coded data is :\n" + codedIn);
        byte[] newB = TextCodec.fromText(codedIn);
        String unCoded = new String(newB);
        System.out.println("uncoded is " + unCoded);
    }

    /* static access */
    public static final String toText(byte[] inDat) {
        // The decimal byte count and a comma go first, and fromText sizes its output from them.
        StringBuffer buff = new StringBuffer("" + inDat.length + ",");
        int endLastLine = 0;
        // A space never equals a base digit, so the first byte always writes its base.
        char lastBase = ' ';
        char thisBase = ' ';
        // Only the first 51 letters are ever used, since val%51 is 0 to 50, so 'Z' is never
        // written.
        char[] keyChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        for (int i = 0; i < inDat.length; ++i) {
            int val = inDat[i] & 0xff;
            // For example 200 gives base '3' (3*51 = 153) and suffix keyChars[47] = 'V'. 255 gives
            // '5' and 'a'.
            thisBase = (char)('0' + val/51);
            char suffix = keyChars[val%51];
            // The line length is checked before the base and again before the letter, so no line
            // runs past 65 characters. The first line counts the size prefix too.
            if (buff.length() >= endLastLine + 65) {
                // then the line is long enough, so we can start a new line here
                buff.append("\r\n");
                endLastLine = buff.length();
            }
            if (thisBase != lastBase) {
                // then we need to add the base
                buff.append(thisBase);
            }
            if (buff.length() >= endLastLine + 65) {
                // then we have to give new line now, before adding the suffix
                buff.append("\r\n");
                endLastLine = buff.length();
            }
            // A run of bytes with the same base shares one digit, so 0 to 50 in a row write '0'
            // once.
            lastBase = thisBase;
            buff.append(suffix);
        }
        return buff.toString();
        
    }
    public static final byte[] fromText(String in) {
        byte[] outDat = null;
        try {
            String dataLenStr;
            int dataStart, dataLen;
            dataStart = in.indexOf(",");
            // A missing comma (-1) or a comma at index 0 is rejected.
            if (dataStart < 1) {
                throw new Exception("Bad format in JpgMimeCodec.decodeIntoData!\nSize was not found at start of string");
            } else {
                dataLenStr = in.substring(0, dataStart).trim();
                // A non-numeric size throws here and ends with null below.
                dataLen = Integer.parseInt(dataLenStr);
                outDat = new byte[dataLen];
                int outCursor = 0;
                byte[] dat = in.getBytes();
                int baseVal = 0;
                int inCursor = dataStart+1;
                // Starting at 'a' ensures the first character is never treated as following an
                // '='.
                char lastChar = 'a';
                while (inCursor < dat.length) {
                    char dataChar;
                    dataChar = (char) dat[inCursor];
                    // This applies only after an '=' that is not a line break, and only while one
                    // more character remains, so the read below stays in bounds.
                    if (lastChar == '=' && dataChar != '\r' && dataChar != '\n' && inCursor < dat.length-1) {
                        // then we absorb 2 characters into 1
                        char c1 = dataChar;
                        inCursor++;
                        char c2 = (char) dat[inCursor];
                        // hexVal gives 0 for a non-hex character, so bad digits are not rejected.
                        int conv = hexVal(c1)*16 + hexVal(c2);
                        dataChar = (char) conv;
                        System.out.println("Converted =" + dat[inCursor-1] + "" + dat[inCursor] + " to val " + conv + " char " + dataChar);
                    }
                    lastChar = dataChar;
                    // CR, LF and space are skipped, so the line breaks written by toText are
                    // ignored.
                    if (dataChar == '\r' || dataChar == '\n' || dataChar == ' ' || dataChar == '=') {
                        // just pass on, as not wanted
                    } else if (dataChar >= '0' && dataChar <= '5') {
                        // A digit sets the base for every following letter until the next digit.
                        baseVal = (dataChar - '0') * 51;
                    } else {
                        int keyIndex = keyIndex(dataChar);
                        if (keyIndex < 0) {
                            throw new java.lang.NumberFormatException("BAD DATA");
                        }
                        // More letters than the size prefix throws and ends with null. Fewer
                        // leaves trailing zero bytes. Base 5 with a letter of index above 0 gives
                        // over 255, which wraps in the byte cast.
                        outDat[outCursor] = (byte) (keyIndex + baseVal);
                        outCursor++;
                    }
                    inCursor++;
                }
            }
        } catch (Exception exc) {
            System.out.println("Got bad input string in decodeIntoData");
            exc.printStackTrace(System.out);
            return null;
        }
        return outDat;
    }

    private static int hexVal(char c) {
        int ret = 0;
        if (c >= '0' && c <= '9') {
            ret = c-'0';
        } else if (c >= 'A' && c <= 'F') {
            ret = 10 + c-'A';
        } else if (c >= 'a' && c <= 'f') {
            ret = 10 + c-'a';
        }
        return ret;
    }
    private static int keyIndex(char c) throws Exception {
        if (c >= 'a' && c <= 'z') {
            return c-'a';
        } else if (c >= 'A' && c <= 'Z') {
            // 'A' maps to 26 through 'Z' to 51, after the 26 lower case letters.
            return (c-'A') + 'z' - 'a' + 1;
        } else {
            String msg = "Could not locate the character " + c + " or " + ((int) c) + " as part of key string";
            System.out.println(msg);
            throw new Exception(msg);
        }
    }
}
