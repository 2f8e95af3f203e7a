// Stand-in for the host program's Swing library: only what this plug-in calls.
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes only insertions leaving a decimal number, or the start of one ("-",
 * "."); removing part of such text always leaves another.
 */
public class DecimalNumberDocument extends PlainDocument {

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        String text = getText(0, getLength());
        String result = text.substring(0, offset) + str + text.substring(offset);
        if (result.matches("-?\\d*\\.?\\d*")) {
            super.insertString(offset, str, a);
        }
    }
}
