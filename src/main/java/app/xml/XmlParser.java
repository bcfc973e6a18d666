/*
 * Reads a byte stream as a simple subset of XML and reports it to the handler through four states:
 * outside tags, inside a tag, in text after a start tag, and inside an entity reference. Tag text
 * collects in metabuf, and processTag turns it into attribute, start and end events. Text collects
 * in buf and goes to onCharacters when the next '<' arrives, with entity references replaced as
 * each one ends. setHandler must come before parse.
 */
package app.xml;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Use the event callback driver to efficiently parse an XML stream
 */

public class XmlParser
{
    XmlHandler handler;

    DataInputStream stream;
    /**
     * Holds the text between tags. It grows in steps of 500, and the parse fails once it passes
     * 100000 chars.
     */
    char [] buf=new char[2048];
    
    /**
     * Chars between '<' and '>', with the brackets left out; cleared when a tag begins from
     * outside and after each tag.
     */
    StringBuffer metabuf=new StringBuffer();
    /**
     * Chars between '&' and ';'.
     */
    StringBuffer entityBuf=new StringBuffer();
    
    /**
     * Count of chars in buf; reset to 0 after every tag.
     */
    int bufPtr=0;

    /**
     * Actually parse the stream data with the XmlHandler set previously
     */

    public final void parse(String root, String lang, InputStream ins, String enc) throws IOException
    {
        stream=new DataInputStream(ins);

        boolean bHeader=true;

        // Any value but -1 lets the loop start.
        int input=8;
        int state=STATE_OUTSIDE;

        try
        {
            while (input!=-1)
            {
                // Each byte becomes one char, read as ISO-8859-1 as XmlWriter writes it.
                input = stream.read();

                if (input == -1) break;

                if (null == handler) continue;

                char inputChar= (char) input;

                switch (state)
                {
                    case STATE_OUTSIDE:
                        // Text after an end tag or a self-closing tag lands here and is dropped,
                        // so in <a>x<b/>y</a> only x reaches onCharacters.
                        if (inputChar == '<')
                        {
                            bufPtr=0;
                            metabuf.setLength(0);
                            state=STATE_METATAG;
                        }
                        break;

                    case STATE_METATAG:
                        if (inputChar == '>')
                        {
                            // onDocumentStart is sent at the first '>', so an empty stream gets
                            // onDocumentEnd without it.
                            if (bHeader)
                            {
                                handler.onDocumentStart();
                                bHeader=false;
                            }

                            if (processTag())
                                state = STATE_BETWEEN;
                            else
                                state = STATE_OUTSIDE;
                            
                            bufPtr=0;
                            metabuf.setLength(0);                            
                        }
                        else
                            metabuf.append(inputChar);
                        break;

                    case STATE_BETWEEN:
                        if (inputChar == '<')
                        {
                            // A handler must copy the chars it keeps, since buf is reused after
                            // this call; len is 0 between adjacent tags such as <a><b>.
                            handler.onCharacters(buf, 0, bufPtr);
                            state = STATE_METATAG;
                        }
                        else if (inputChar=='&')
                        {
                            entityBuf.setLength(0);
                            state = STATE_AMPERSAND;                            
                        }
                        else
                        {
                            ensureCapacity(bufPtr);                            
                            buf[bufPtr++] = inputChar;                            
                        }
                        break;

                    case STATE_AMPERSAND:
                        if (inputChar==';')
                        {
                            state = STATE_BETWEEN;
                            // Worked example: &lt; rebuilds s as "&lt;", which equals ENTITIES[1],
                            // so index 1 of "&<>'\"" adds '<'.
                            String s = "&"+entityBuf.toString()+";";
                            int start = bufPtr;
                            
                            for (int i=0;i<XmlWriter.ENTITIES.length;i++)
                            {
                                if (s.equals(XmlWriter.ENTITIES[i]))
                                {
                                    ensureCapacity(bufPtr);                                    
                                    buf[bufPtr++]= "&<>'\"".charAt(i);
                                }
                            }
                            // A numeric reference gives its character; any other entity is kept
                            // as written.
                            if (bufPtr == start)
                            {
                                // &#x41; parses 41 as hex, giving 65, and &#65; parses decimal 65;
                                // both give "A", and a number that fails to parse throws and ends
                                // the parse.
                                if (s.startsWith("&#x")) s = new String(Character.toChars(Integer.parseInt(s.substring(3, s.length()-1), 16)));
                                else if (s.startsWith("&#")) s = new String(Character.toChars(Integer.parseInt(s.substring(2, s.length()-1))));
                                // A code point above U+FFFF yields a surrogate pair, which is two
                                // chars.
                                for (int i=0;i<s.length();i++)
                                {
                                    ensureCapacity(bufPtr);
                                    buf[bufPtr++]= s.charAt(i);
                                }
                            }
                        }
                        else entityBuf.append(inputChar);
                        break;
                }
            }
        }
        catch(Exception e)
        {
            // Any exception ends the parse and reaches the caller; onDocumentEnd is not called.
            throw new IOException("Acme XMLInputParser failure:" + e.getMessage(), e);
        }

        // Reached only when the stream ends without an exception.
        handler.onDocumentEnd();
    }

    private void ensureCapacity(int off) throws IOException
    {
        // With the initial 2048 chars, growth first happens at bufPtr 2046 and makes 2546 chars;
        // the check runs before each write, so that write always has room.
        if (bufPtr >= buf.length - 2)
        {
            char [] grownBuf = new char[bufPtr+500];
            System.arraycopy(buf, 0, grownBuf, 0, bufPtr);
            buf = grownBuf;
        }

        // Fails the parse.
        if (buf.length > 100000) {
            throw new IOException("Got a huge data element, aborting");
        }
    }

    private boolean processTag()
    {
        boolean bStart = false;

        // metabuf holds no brackets, and trimming lets "< a >" and "</a >" match.
        String s = metabuf.toString().trim();
        if (s.startsWith("!--")) return false; // comment
        if (s.startsWith("?")) return false; // header

        // A self-closing tag such as <A/> is reported as a start and an end.
        boolean bEmpty = s.endsWith("/");
        if (bEmpty) s = s.substring(0, s.length() - 1).trim();

        // Splitting on whitespace takes the first token as the tag name and each later name=value
        // token as an attribute; tokens with no '=' or starting with '=' are skipped.
        StringTokenizer st = new StringTokenizer(s, " \t\r\n");

        // Attributes are reported before onStartElement for their tag.
        if (st.countTokens() > 1)
        {
            String tag = st.nextToken();

            while (st.hasMoreTokens())
            {
                String name = st.nextToken();
                int i = name.indexOf("=");

                if (i > 0)
                {
                    String prop = name.substring(0, i);
                    i++;
                    // Worked example: for a="x y" the tokens are a="x and y", so val starts as "x.
                    // The next call adds the space and y up to the quote, and the last call adds
                    // the quote itself. The quotes are then stripped, leaving x y.
                    String val = name.substring(i);

                    // A quoted value runs on to its closing quote, spaces included.
                    if (val.startsWith("\"") && (val.length() == 1 || !val.endsWith("\"")) && st.hasMoreTokens())
                        val += st.nextToken("\"") + st.nextToken(" \t\r\n");

                    // Entity references in values are passed on as written.
                    if (val.startsWith("\"") && val.endsWith("\""))
                        val = val.substring(1, val.length() - 1);

                    try
                    {
                        // first is true for every attribute, and a handler exception skips only
                        // this attribute.
                        handler.onAttribute(prop, val, true);
                    }
                    catch (Exception e) {}
                }
            }
            s = tag;
        }

        try
        {
            if (s.startsWith("/"))
            {
                handler.onEndElement(s.substring(1));
            }
            else
            {
                // A handler exception below is dropped, and bStart, already set, still sends the
                // following text to buf.
                bStart = !bEmpty;
                handler.onStartElement(s);
                if (bEmpty) handler.onEndElement(s);
            }
        }
        catch (Exception e) {}

        // True only for start tags that are not self-closing; it tells parse() whether to collect
        // the text that follows.
        return bStart;
    }

    final public void setHandler(XmlHandler h)
    {
         handler = h;
    }

    //---------------------------------------------------------------------
    // finite state machine for xml document:
    //---------------------------------------------------------------------
    private static final int STATE_OUTSIDE = 0;
    private static final int STATE_METATAG = 1;
    private static final int STATE_BETWEEN = 2;
    private static final int STATE_AMPERSAND = 3;
}
