package app.ui;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * <blockquote>A text field in which you can filter the input based on a bit mask:
 * <ul>
 * <li><b>2</b>, letters, shown in lower case</li>
 * <li><b>4</b>, letters, shown in upper case (with 2 as well, letters are kept as typed)</li>
 * <li><b>8</b>, digits</li>
 * <li><b>255</b>, any character (the default)</li>
 * </ul>
 * Characters in getAllowedChars() are also accepted, those in getBannedChars() are refused.
 * The number of characters is limited to getColumns(), when that is above 0.
 * </blockquote>
 * You can retrieve the int value with getIntValue().
 */
public class FilteredTextField extends JTextField {
    /**
     * 255 means no filtering. Only that exact value disables it.
     */
    private int filterMask = 255;
    /**
     * -1 makes getColumns fall back to Swing's column count.
     */
    private int maxLength = -1;
    private String allowedChars = "";
    private String bannedChars = "";

    /** Default constructor, nothing special done
     */
    public FilteredTextField() {
        super();
    }
    /** Constructor that allows the max length to be set
     */
    public FilteredTextField(int textLen) {
        // textLen becomes the column count, which FilteredDocument also uses as the length limit.
        super(textLen);
    }
    /** Used to set the filter from outside, 255 allows anything.
     */
    public final void setFilterMask(int m) {
        // Bits other than 2, 4 and 8 have no effect unless the value is exactly 255.
        filterMask = m;
    }
    // Used by FilteredDocument
    public final int getFilterMask() {
        return filterMask;
    }
    /** To get the maximum number of characters allowed in the textfield
     The return value is an integer.
     @return Returns the number of chars that can appear (this is the columns value in swing)
     */
    @Override
    public final int getColumns() {
        // The same number sets both the visible width and the maximum number of characters.
        if (maxLength != -1) {
            return maxLength;
        } else {
            return super.getColumns();
        }
    }
    /** As it says on the tin
     @return Returns the string of chars that are allowed, even if the mask prevents them - this parameter is a string like "aeiouxfg" for instance.
     */
    public final String getAllowedChars() {
        return allowedChars;
    }
    /** As it says on the tin
     @return Returns the Set of chars that are banned, even if the mask allows them - this parameter is a string like "aeiouxfg" for instance.
     */
    public final String getBannedChars() {
        return bannedChars;
    }
    /** Returns the numeric value - ie when you know it's a numbers only (fully filtered) value
     @return int value of the field, 0 if it is empty
     @exception RuntimeException Thrown if the field contents are not an integer value.
     */
    public final int getIntValue() {
        // An empty field reads as 0.
        if (getText().length() < 1) {
            return 0;
        } else {
            try {
                // parseInt accepts a leading sign, so "-12" parses if the filter let '-' in.
                return Integer.parseInt(getText());
            } catch (NumberFormatException exc) {
                throw new RuntimeException("Call to FilteredTextFld.getFieldVal failed because field is not NUMERIC, actual val was " + getText());
            }
        }
    }
    /** We overwrite this so that the field uses the filtering document
     */
    @Override
    protected final Document createDefaultModel() {
        // JTextField's constructor calls this before this class's fields are initialised, so the
        // document must not read settings here.
        return new FilteredDocument(this);
    }
}
