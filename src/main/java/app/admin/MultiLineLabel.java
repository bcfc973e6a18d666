/*
 * A vertical box of JLabels, one for each line of text split at newline characters. The labels are
 * kept in a list so that colour changes reach every line. setLines reuses the labels for new text,
 * adding labels when there are more lines and blanking leftover labels instead of removing them.
 */
package app.admin;

import java.awt.Color;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class MultiLineLabel extends Box {

    Vector labels = new Vector();
    Color background;
    Color foreground;

    public MultiLineLabel(final String text, Color color, Color bcolor) {
        super(BoxLayout.Y_AXIS);


        this.background = bcolor;
        this.foreground = color;

        super.setBackground(background);
        super.setForeground(foreground);

        String nl = "\n";
        // Without returned delimiters, runs of newlines collapse into one, so empty lines are
        // dropped here.
        StringTokenizer t = new StringTokenizer(text,nl);

        while ( t.hasMoreTokens() ) {
            String s = t.nextToken();

            JLabel l = new JLabel(s);
            labels.addElement(l);
            l.setBackground(background);
            l.setForeground(foreground);
            add(l);

        }
    }

    public MultiLineLabel(final String text) {
        super(BoxLayout.Y_AXIS);

        String nl = "\n";
        StringTokenizer t = new StringTokenizer(text,nl);

        while ( t.hasMoreTokens() ) {
            String s = t.nextToken();

            JLabel l = new JLabel(s);
            labels.addElement(l);
            add(l);

        }
    }



/**
 * Overridden so that a colour set on the box also reaches every line label.
 */
@Override
public final void setForeground(Color color) {
    super.setForeground(color);

    Enumeration e = labels.elements();
    while (e.hasMoreElements()) {
        JLabel l = (JLabel) e.nextElement();
        l.setForeground(color);
    }
}



@Override
public final void setBackground(Color color) {
    super.setBackground(color);

    Enumeration e = labels.elements();
    while (e.hasMoreElements()) {
        JLabel l = (JLabel) e.nextElement();
        l.setBackground(color);
    }
}


public final void setLines(final String text) {

    String nl = "\n";
    // Returning the newlines as tokens lets the loop see blank lines. For example, "a\n\nb" yields
    // a, newline, newline, b, and the second newline sets the middle label to a single space.
    StringTokenizer t = new StringTokenizer(text,nl, true);
    int i = 0;
    boolean lastnl = false;
    String s = null;
    
    while ( t.hasMoreTokens() ) {
        s = t.nextToken();

        if (i >= labels.size() ) {
            JLabel l = new JLabel(s);
            labels.addElement(l);
            // Only a label built with the three-argument constructor has colours to copy; with the
            // one-argument constructor both fields stay null.
            if (background != null) {
                l.setBackground(background);
                l.setForeground(foreground);
            }                   
            add(l);
        }                    

        // two newlines in a row give an empty line
        if ( s.equals(nl) )   {
            if ( lastnl )   {
                 ((JLabel)labels.elementAt(i++)).setText(" ");
            }
            lastnl = true;
        } else {
            lastnl = false;
            ((JLabel)labels.elementAt(i++)).setText(s);
        }
    }
    // Labels past the last line used are blanked, so an earlier, longer text leaves no stale lines
    // behind.
    int j = i;
    int n = labels.size();    
    while ( j < n ) {
         ((JLabel)labels.elementAt(j++)).setText("  ");
    }

}

}
