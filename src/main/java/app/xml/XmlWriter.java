/*
 * Writes an XML document as ISO-8859-1 text to a stream, and every write method flushes. startTag
 * pushes each open name on a stack and endTag or endTagWithText pops it, so ends must come in
 * reverse order of starts. The write*Element methods emit whole elements and leave the stack
 * alone. escape replaces the five characters that XmlParser turns back from ENTITIES.
 */
package app.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 * A writer for simple XML documents.  The main function included with this
 * file shows how the calls are used.
 */


public class XmlWriter
{
    /**
     * Shared with XmlParser: each entry's index must match its char's index in "&<>'\"", both in
     * escape and in the parser.
     */
    static final String [] ENTITIES =
    {  "&amp;", "&lt;", "&gt;", "&apos;", "&quot;" };

    /**
     * Names of open tags; endTag pops the innermost.
     */
    private Stack tags = new Stack();
    private PrintWriter out;


    /**
     * Writes a sample document to the file named in args[0]; the three endTag calls close
     * WITH_ATTRIBS, EL_TITAN and One, in that order.
     */
    public static final void main(String [] args)
    {
        if (args.length != 1)
        {
            System.out.println("Usage:  XmlOutputFilter op_file_name");
            System.exit(1);
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(
                new File(args[0]));
            XmlWriter p = new XmlWriter(fos);

            p.startTag("One");

            p.writeComment("A comment");
            p.writeElement("Tag_two","This is data");
            p.writeIntElement("Tag_num", 1);
            p.writeDoubleElement("Tag_double", 2.45);

            String [][] attrs = new String [1][2];
            attrs[0][0] = "attrib";
            attrs[0][1] = "titan id goes here";
            // Replaces the value set on the line above, so the tag is written as <EL_TITAN
            // attrib="1">.
            attrs[0][1] = "1";
            p.startTag("EL_TITAN",attrs);

            // startTag writes attribute values as given, so this value is escaped first and
            // becomes with&amp;some&apos;punct.
            String [][] attr2=new String[][]{ { "attr1","val1"},{"attr2",escape("with&some'punct")} };
            p.startTag("WITH_ATTRIBS",attr2);
            p.writeText("My real name is <Alex Sample> that is");
            p.endTag();

            p.endTag();

            p.endTag();

            p.flush();
            p.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * The declaration is written and flushed at once, so it precedes every element. Text is
     * written in the ISO-8859-1 that it declares.
     */
    public XmlWriter (OutputStream ostr) {
        out =  new PrintWriter(new OutputStreamWriter(ostr, StandardCharsets.ISO_8859_1));
        out.print("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        out.flush();
    }

    public final void startTag(String tag )
    {
        startTag(tag,null);
    }

    public final void startTag(String tag, String [][] attrs)
    {
        // Neither the name nor the attribute values are escaped here, so callers must pass escaped
        // values.
        out.print("<" + tag );

        if (attrs != null)
        for (int i = 0; i < attrs.length; i++)
             out.print(" " + attrs[i][0]+ "=\"" + attrs[i][1]+"\"");

         out.print(">");

         tags.push(tag);
         out.flush();
    }


    public final void endTagWithText(String s)
    {
        // s is written as given, without escaping, and popping with no open tag throws
        // EmptyStackException.
        out.print(s + "</" + tags.pop() +">");
        out.flush();
    }

    public final void endTag()
    {
        out.print( "</" + tags.pop() +">");
        out.flush();
    }


    public final void writeText(String s)
    {
        out.print(escape(s));
        out.flush();
    }


    public final void writeEscaped(String s)
    {
        out.print(escape(s));
        out.flush();
    }

    public final void flush()
    {
        out.flush();
    }


    public final void close()
    {
        out.flush();
        // Closing the PrintWriter also closes the OutputStream given to the constructor.
        out.close();

    }

    public final void writeComment(String comment)
    {
        out.print("<!--" + comment + "-->");
        out.flush();
    }



    /**
     * Returns "" for null, and s itself when nothing needs escaping. ENTITIES is in the same order
     * as the character list, so "a<b" becomes "a&lt;b".
     */
    public static final String escape(String s)
    {
        if (s == null) return "";

        StringBuffer buf = null;
        int offset=0;

        for (int idx=0; idx < s.length(); idx++)
        {
            int entityIndex = "&<>'\"".indexOf(s.charAt(idx));
            if (entityIndex>=0)
            {
                if (buf==null) buf=new StringBuffer();
                if (idx>offset) buf.append(s.substring(offset,idx));
                offset=idx+1;
                buf.append(ENTITIES[entityIndex]);
            }
        }

        // For "a<b" the loop appends "a" and "&lt;" and leaves offset at 2, so this line adds the
        // final "b".
        if (buf!=null&&offset<s.length()) buf.append(s.substring(offset));

        return buf!=null ? buf.toString() : s;
    }

    public final void writeElement(String tagName, String value) {
        out.print("<" + tagName + ">" + escape(value) + "</" + tagName + ">" );
        out.flush();
    }

    /**
     * space is printed unchanged in front of the element.
     */
    public final void writeNestedElement(String space, String tagName, String value) {
        out.print( space + "<" + tagName + ">" + escape(value) + "</" + tagName + ">");
        out.flush();
    }

    public final void writeIntElement(String tagName, int value) {
        out.print( "<" + tagName + ">" + value + "</" + tagName + ">");
        out.flush();
    }

    public final void writeNestedElement(String space, String tagName, int value) {
        out.print( space + "<" + tagName + ">" + value + "</" + tagName + ">");
        out.flush();
    }

    public final void writeDoubleElement(String tagName, double value)
    {
        String data = Double.toString(value);
        int dot = data.indexOf(".");

        // Double.toString has no dot only for NaN and the infinities, which become "NaN.00" or
        // "Infinity.00".
        if (dot <0)
            data += ".00";
        else
        {
           // digits counts the dot as well: 2.45 gives "2.45" with digits 3, and the cut keeps
           // "2.4", one decimal place.
           int digits = data.length() - dot;

           if (digits > 2) data = data.substring(0,dot+2);
           if (digits < 2) {
                while (digits<2) {
                    digits++;
                    data += "0";
                    }
                }
        }

        out.print("<" + tagName + ">" + data + "</" + tagName + ">");
        out.flush();
    }
}
