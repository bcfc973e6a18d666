package app.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Special document used for FilteredTextFields, it disallows things based on type. Using the settings in the text field (works this strange way because the field is the one that new()s the Document).
 *
 */
class FilteredDocument extends PlainDocument {

    FilteredTextField owner;        // assigned by constructor

    public FilteredDocument(FilteredTextField aParentField) {
        // Only the reference is kept. Settings are read from the field on each insert.
        this.owner = aParentField;
    }

    /** Special method used by the docuemnt to add things. Main reason for extending, we check stuff in here!
     */
    @Override
    public final void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
        // Perform first checks
        if (str == null) {
            return;
        } else if (owner.getColumns() > 0 && (owner.getText().length() + str.length()) >= owner.getColumns()) {        // take into consideration the length limit
            // This branch is also entered when the text exactly fills the limit. With a limit of
            // 5, 3 characters present and "abcd" inserted, "ab" is kept. Columns 0 set no limit.
            int sizeRemaining = owner.getColumns() - owner.getText().length();
            if (sizeRemaining <= 0) {
                return;
            } else {
                str = str.substring(0,sizeRemaining);
            }
        }
        int mode = owner.getFilterMask();
        String extraAllowed = owner.getAllowedChars();
        String extraBanned = owner.getBannedChars();

        boolean isOK = false;

        // Exactly 255 skips every check, including banned characters.
        if (mode == 255) {      // everything allowed
            super.insertString(offs, str, attr);
        } else {
            char[] st = str.toCharArray();      // now checks char by char
            for (int i = 0; i < st.length; i++) {
                char c = st[i];
                isOK = false;
                // bit 2 = letters in lower case, bit 4 = letters in upper case, bit 8 = digits
                if (Character.isLetter(c) && (((mode & 2) != 0) || ((mode & 4) != 0))) {
                    if (((mode & 2) != 0) && ((mode & 4) != 0)) {
                        ;       // if both, then do nothing
                    } else {
                        if ((mode & 2) > 0) {
                            c = Character.toLowerCase(c);
                        } else {
                            c = Character.toUpperCase(c);
                        }
                        st[i] = c;
                    }
                    isOK = true;
                }
                if (!isOK && Character.isDigit(c) && (mode & 8) > 0) {
                    isOK = true;
                }
                // The allowed list only matters for characters the mask refused.
                if (!isOK && extraAllowed != null && extraAllowed.length() > 0 && extraAllowed.indexOf(c) >= 0) {
                    isOK = true;
                }

                // The banned list overrides the mask and the allowed list.
                if (extraBanned != null && extraBanned.length() > 0 && extraBanned.indexOf(c) >= 0) {
                    isOK = false;
                }

                if (!isOK) {
                    // One refused character rejects the whole string, and nothing is inserted.
                    break;
                }
            }
            if (!isOK){
                System.out.println("Banning the string " + str);
            } else {
                // The string is inserted with any case conversion applied.
                String okString = new String(st);
                super.insertString(offs, okString, attr);
            }
        }
    }
}
