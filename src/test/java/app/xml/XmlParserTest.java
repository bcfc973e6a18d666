/*
 * Feeds a short document to XmlParser and records each handler event as text, checking how it
 * parses quoted attribute values, empty elements and character references.
 */
package app.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XmlParserTest {

    @Test
    public void quotedValuesEmptyElementsAndCharacterReferences() throws Exception {
        final StringBuilder events = new StringBuilder();
        XmlParser parser = new XmlParser();
        parser.setHandler(new XmlHandler() {
            public void onAttribute(String name, String value, boolean first) {
                events.append(name + "=" + value + ";");
            }

            public void onCharacters(char[] data, int off, int len) {
                events.append(data, off, len);
            }

            public void onStartElement(String name) {
                events.append("<" + name + ">");
            }

            public void onEndElement(String tag) {
                events.append("</" + tag + ">");
            }

            public void onDocumentStart() {
            }

            public void onDocumentEnd() {
                events.append("end");
            }
        });
        // The attribute value keeps its two spaces, and A is written in empty-element form.
        String xml = "<T NOTE=\"north  gate\" ID=\"5\"><A/><B>caf&#233; &#x41;&copy;</B></T>";
        parser.parse(null, null, new ByteArrayInputStream(xml.getBytes("ISO-8859-1")), null);
        // Attributes are reported before their element's start, A gets a start and an end, decimal
        // 233 and hex 41 are decoded, and the named copy entity passes through as text.
        assertEquals("NOTE=north  gate;ID=5;<T><A></A><B>caf\u00e9 A&copy;</B></T>end", events.toString());
    }
}
