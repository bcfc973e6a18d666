/*
 * Lays out a fixed number of squares in rows within a 145-pixel span, paints them with colours
 * chosen from several counts, and maps a click point back to a square number. The constructor
 * fixes cell size, squares per row and row count from max. The count setters take effect at the
 * next paint, which also stores the width it is given. indexAt repeats paint's centring
 * arithmetic, including the shorter, re-centred last row, so its results match the last painted
 * layout.
 */
package game.titan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public class SquareGrid
{
    /**
     * Gap in pixels added after each cell, both across and down.
     */
    private static int spacing = 1;

    // current screen rectangle
    private Point     origin;
    /**
     * Only width is read, for centring. paint overwrites it, so indexAt uses the width from the
     * last paint.
     */
    private Dimension bounds;
    private Dimension cellSize;
    /**
     * Set by layout; total 0 gives perRow 0 with a single empty row.
     */
    private int       perRow;
    private int       rows;

    /**
     * Read only by paint, where rank 0 turns filled squares outside the green and blue prefixes
     * blue.
     */
    private int       rank;
    private int       total;
    /**
     * The last emptyCount squares are painted red; the rest count as filled.
     */
    private int       emptyCount;
    /**
     * greenCount, blueCount and darkCount are compared with square numbers from 1, so each marks a
     * leading run of squares. yellowCount instead counts empty squares past the filled ones.
     */
    private int       greenCount;
    private int       yellowCount;
    private int       blueCount;
    private int       darkCount;

    public SquareGrid(int left, int top, int width, int height, int rank, int max)
    {
        origin = new Point(left, top);
        bounds = new Dimension(width, height);

        this.rank = rank;
        total     = max;

        // Layout depends only on total, so later count changes never resize the grid.
        layout();
    }

    /**
     * Move the grid vertically
     */
    public final void setOriginY(int y)
    {
        origin.y = y;
    }

    /**
     *  Return the pixel height of the layout
     */
    public final int getPixelHeight()
    {
        // Example: 2 rows of 13-pixel cells give 2 * 14 = 28.
        return rows * (cellSize.height + spacing);
    }

    /**
     * Recalculate a layout
     */
    private void layout()
    {
        int spaceAvailable = 145;
        int edge           = 15;

        // The tests run in order and smaller totals overwrite larger ones. Edges come out as 6
        // above 45 squares, 8 for 31 to 45, 13 for 16 to 30 and 17 for 15 or fewer, so the initial
        // 15 is always replaced.
        if (total > 45)
        {
            edge = spaceAvailable / 20 - spacing;
        }
        if (total <= 45)
        {
            edge = spaceAvailable / 15 - spacing;
        }
        if (total <= 30)
        {
            edge = spaceAvailable / 10 - spacing;
        }
        if (total <= 15)
        {
            edge = spaceAvailable / 8 - spacing;
        }
        cellSize = new Dimension(edge, edge);

        // are we fitting on one row?
        if ((edge + spacing) * total < spaceAvailable)
        {
            // Example: 8 squares of 17 pixels need 8 * 18 = 144, under 145, so they fit on one
            // row.
            perRow = total;
            rows   = 1;
        }
        else
        {
            // Fit as many cells as 145 pixels allow and round the row count up: 10 squares of 17
            // pixels give perRow 8 and rows 2.
            perRow = spaceAvailable / (edge + spacing);
            rows   = total / perRow;
            if (total % perRow > 0)
            {
                rows++;
            }
        }
    }

    /**
     * Given an x,y what tile number in the grid is that (base 1)
     * @param point     What is the x,y of the click
     * @return          Which square is it, 0 if none
     */
    public final int indexAt(Point point)
    {
        // out of range tile
        if (point.y > (origin.y + getPixelHeight()) || point.y < origin.y)
        {
            return 0;
        }

        // row of the square
        int  index = (point.y - origin.y) / (cellSize.height + spacing);

        // reset left indentation per row
        int  set   = (bounds.width - perRow * (cellSize.width + spacing)) / 2;

        // The last row holds total % perRow squares, which is 0 when it is full. An odd count is
        // rounded up to even before the extra indent is computed. Example: perRow 8, total 13 and
        // an 18-pixel pitch give count 5, rounded to 6, so the indent grows by 18.
        int  count = perRow;
        if (rows > 1)
        {
            if (index == rows - 1)
            {
                count = total % perRow;
            }
        }

        // if it isn't a full row
        if (count != 0 && count != perRow)
        {
            if (count % 2 > 0)
            {
                count++;
            }
            set += ((perRow - count) * (cellSize.width + spacing)) / 2;
        }

        // Integer division truncates toward zero, so a point a few pixels left of the row start
        // still gives column 0; the test below rejects it.
        int i = (point.x - (origin.x + set)) / (cellSize.width + spacing);
        // Example: row 1, column 2 with perRow 8 gives square 11.
        int r = (index * perRow) + i + 1;

        // Squares are numbered from 1; 0 means none, as for a click left or right of the row.
        if (point.x < origin.x + set || i >= perRow || r > total)
        {
            // A y exactly on the bottom edge passes the first test but yields row index rows, so r
            // exceeds total and 0 is returned.
            return 0;
        }

        return r;
    }

    /**
     * Draw the grid using graphics at the given width
     */
    public final void paint(Graphics g, int width)
    {
        if (g == null)
        {
            return;
        }

        // Stored so that later indexAt calls centre with the same width.
        bounds.width = width;

        // running square number
        int square = 0;

        // Squares 1 to fill count as filled; the remaining emptyCount squares are empty.
        int fill   = total - emptyCount;

        // left justification
        int set    = (bounds.width - perRow * (cellSize.width + spacing)) / 2;

        // rows
        for (int i = 0; i < rows; i++)
        {
            int  sum   = set;
            int  count = perRow;

            // the last row may be shorter
            if (rows > 1)
            {
                if (i == rows - 1)
                {
                    count = total % perRow;
                }
            }

            // if it isn't a full row
            if (count != 0 && count != perRow)
            {
                if (count % 2 > 0)
                {
                    count++;
                }
                sum += (perRow - count) * (cellSize.width + spacing) / 2;
            }

            //  columns
            for (int j = 0; j < perRow; j++)
            {
                // on the last row, stop
                square += 1;
                if (square > total)
                {
                    break;
                }

                // padding
                int fx = sum + origin.x + j * (cellSize.width + spacing);
                int fy = origin.y + i * (cellSize.height + spacing);

                // white frame
                g.setColor(Color.white);
                g.fillRect(fx, fy, cellSize.width, cellSize.height);

                // Empty squares are red. Filled squares within both greenCount and blueCount are
                // green. Otherwise a square within greenCount is yellow, overridden by blue within
                // blueCount or when rank is 0. A filled square matching none keeps the white just
                // set and shows as a plain white square.
                if (square > fill)
                {
                    g.setColor(Color.red);
                }
                else if (square <= greenCount && square <= blueCount)
                {
                    g.setColor(Color.green);
                }
                else
                {
                    if (square <= greenCount)
                    {
                        g.setColor(Color.yellow);
                    }
                    if (square <= blueCount || rank == 0)
                    {
                        g.setColor(Color.blue);
                    }
                }

                // make a "raised square" effect
                g.fillRect(fx + 1, fy + 1, cellSize.width - 2, cellSize.height - 2);
                // Inner marks are inset a quarter of the cell on each side: dark green for filled
                // squares up to darkCount, and yellow for the first yellowCount empty squares.
                // Example: a 13-pixel cell gets a 7x7 mark offset by 3.
                if (square <= fill)
                {
                    // small dark square inside
                    if (square <= darkCount)
                    {
                        g.setColor(Color.green.darker());
                        int bx = cellSize.width / 4;
                        int by = cellSize.height / 4;
                        g.fillRect(fx + bx, fy + by, cellSize.width - bx * 2, cellSize.height - by * 2);
                    }
                }
                else
                {

                    // small yellow square inside
                    if (square <= fill + yellowCount)
                    {
                        g.setColor(Color.yellow);
                        int bx = cellSize.width / 4;
                        int by = cellSize.height / 4;
                        g.fillRect(fx + bx, fy + by, cellSize.width - bx * 2, cellSize.height - by * 2);
                    }
                }
            }
        }
        // Leaves the colour white for whatever draws next.
        g.setColor(Color.white);
    }

    public final int getRank()
    {
        return rank;
    }

    public final int getTotal()
    {
        return total;
    }

    public final int getEmptyCount()
    {
        return emptyCount;
    }

    public final int getYellowCount()
    {
        return yellowCount;
    }

    /**
     * None of the counts is range-checked: an emptyCount above total makes fill negative, so every
     * square is painted red.
     */
    public final void setEmptyCount(int x)
    {
        emptyCount = x;
    }

    public final void setGreenCount(int x)
    {
        greenCount = x;
    }

    public final void setBlueCount(int x)
    {
        blueCount = x;
    }

    public final void setDarkCount(int x)
    {
        darkCount = x;
    }

    public final void setYellowCount(int x)
    {
        yellowCount = x;
    }
}
