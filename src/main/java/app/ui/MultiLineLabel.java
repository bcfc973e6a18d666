package app.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * A Canvas that displays a multiline String in a label. This does all the work that would be needed to get a
 * JLabel to do this.
 *
 * This class has constructor args for the vertical and horizontal spacing for the text from the edge.
 *
 */
public class MultiLineLabel extends Canvas {
    /**
     * lines and lineWidths always have lineCount entries.
     */
    protected String[] lines;       // Broken into lines
    protected int lineCount;        // how many lines
    protected int horizontalPadding; // indents
    protected int verticalPadding;   // indents
    protected int lineHeight;
    protected int ascent;
    protected int[] lineWidths; // How wide each line is
    protected int maxWidth;     // The max line width = widest

    /** 0 = left, 1 = right, 2 = center justify */
    protected int alignment = 0;


    /** Useful constructor, gets all the info we need.
     * @param theHorizontalPadding - the horizontal padding, used for left and right justified lines and the preferred size
     * @param theVerticalPadding - the vertical padding, used for the preferred size (the text is centred vertically)
     * @param theAlignment - Justification: 0 = left, 1 = right, 2 = center
     */
    public MultiLineLabel(String text, int theHorizontalPadding, int theVerticalPadding, int theAlignment) {
        // Break the text into lines and compute how big we are.
        setLines(text);
        horizontalPadding = theHorizontalPadding;
        verticalPadding = theVerticalPadding;

        alignment = theAlignment;
    }

    /** Useful - left justify, 10x10 padding.
     */
    public MultiLineLabel(String text) {
        this(text, 10, 10, 0);
    }

    /** Allows the label to change it's text.
     */
    public final void setText(String newText) {
        setLines(newText);
        // Until the label is displayable, metrics are computed later by addNotify, so widths
        // stay zero meanwhile.
        if (isDisplayable()) {
            updateMetrics();
            repaint();
        }
    }

    private void setLines(String text) {
        // Runs of "\n" count as one delimiter, so blank lines vanish. Empty text gives zero lines.
        StringTokenizer st = new StringTokenizer(text, "\n");
        lineCount = st.countTokens();
        lines = new String[lineCount];
        // lineWidths is reallocated as zeros, while maxWidth keeps its old value until
        // updateMetrics runs.
        lineWidths = new int[lineCount];
        for(int i = 0; i < lineCount; i++) lines[i] = st.nextToken();
    }

    // Compute how big we are.
    protected final void updateMetrics() {
        FontMetrics fm = this.getFontMetrics(getFont());

        // Without metrics the previous sizes are kept.
        if (fm == null) return;     // isn't displayable

        lineHeight = fm.getHeight();
        ascent = fm.getAscent();
        // Starting at 1 keeps the preferred width above zero even with no lines.
        maxWidth = 1;

        // This loop determines how wide each line of text is, and the maximum
        // line width.  The maxWidth field is used by getPreferredSize().
        // The lineWidths[] array is used by paint() to align each line.
        for(int i = 0; i < lineCount; i++) {
            lineWidths[i] = fm.stringWidth(lines[i]);
            if (lineWidths[i] > maxWidth)
                maxWidth = lineWidths[i];
        }
    }

    // Automatically called when we are added to the screen
    @Override
    public final void addNotify() {
        super.addNotify();
        updateMetrics();
    }

    /** Tell the layout manager what size we want to be.
     */
    @Override
    public final Dimension getPreferredSize() {
        // For a widest line of 120, padding 10 and 3 lines of height 15, this gives 140 x 65.
        return new Dimension(maxWidth + 2*horizontalPadding,
                             (lineCount * lineHeight) + 2*verticalPadding);
    }

    /** Tell the layout manager what size we want to be, use lines minimum, no padding
     */
    @Override
    public final Dimension getMinimumSize() {
        return new Dimension(maxWidth, lineCount * lineHeight);
    }

    /** Draw the text in this component, align it horizontally and centre it vertically.
     */
    @Override
    public final void paint(Graphics g) {
        Dimension canvasSize = getSize();
        // First baseline. With a height of 65 and 3 lines of 15 the offset is 10. A canvas shorter
        // than the text makes the offset negative and clips the top.
        int y = ascent + (canvasSize.height - lineCount*lineHeight)/2;
        for(int i = 0; i < lineCount; i++, y += lineHeight) {
            int x = 0;

            // Any other alignment value leaves x at 0.
            switch(alignment) {
            case 0:     // left
                x = horizontalPadding;
                break;
            case 1:     // right
                x = canvasSize.width - horizontalPadding - lineWidths[i];
                break;
            case 2:     // center
                // Centring ignores horizontalPadding.
                x = (canvasSize.width - lineWidths[i])/2;
                break;
            }
            g.drawString(lines[i], x, y);
        }
    }
}
