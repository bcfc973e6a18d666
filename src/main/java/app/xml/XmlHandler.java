/*
 * Callbacks that XmlParser calls as it reads tags, attributes, text, and the document's start and
 * end.
 */
package app.xml;

public interface XmlHandler {
    public void onAttribute(String name, String value, boolean first);
    public void onCharacters(char [] data, int off, int len);
    public void onStartElement(String name);
    public void onEndElement(String tag);

    public void onDocumentStart();
    public void onDocumentEnd();

}
