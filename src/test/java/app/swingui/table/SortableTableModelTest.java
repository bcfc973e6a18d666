/*
 * Checks SortableTableModel, which wraps a three-row DefaultTableModel and sorts it for a JTable
 * through the table's header. Header clicks set or flip a sort key, and a ctrl-click adds a
 * further key. Sorting by Integer class differs from sorting by text, a comparator can be set per
 * column, and rows added later take their sorted place. The second test calls sortByColumn
 * directly, without installing the sorter in the table.
 */
package app.swingui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/** Sorting a table through its header: keys, directions, comparators per column, changes below. */
public class SortableTableModelTest {

    /**
     * Only column 2 reports Integer, so only it sorts by number unless a comparator is set; the
     * other columns sort as text.
     */
    private final DefaultTableModel data = new DefaultTableModel(new Object[][] {
        {"c", 10, 1}, {"a", 9, 2}, {"b", null, 1}}, new Object[] {"name", "count", "group"}) {
        public Class getColumnClass(int column) {
            return column == 2 ? Integer.class : Object.class;
        }
    };
    private final JTable table = new JTable();
    private final SortableTableModel sorter = new SortableTableModel(data, table.getTableHeader());

    @Test
    public void headerClicksSortFlipAndCtrlAddsAKey() {
        table.setModel(sorter);
        // The first click sorts ascending; only column 0 gets an icon, and view row 0 maps to
        // model row 1, which is "a".
        click(0, 0);
        assertEquals("a b c", column(0));
        assertNotNull(sorter.getSortIcon(0, 12));
        assertNull(sorter.getSortIcon(1, 12));
        assertEquals(1, sorter.modelIndex(0));
        click(0, 0);
        assertEquals("c b a", column(0));
        assertEquals(-1, sorter.getColumnSortDirection(0));
        // A plain click on column 2 replaces the name key, leaving column 0 unsorted; groups 1 and
        // 1 keep c before b, then group 2 gives a.
        click(2, 0);
        assertEquals(0, sorter.getColumnSortDirection(0));
        assertEquals("c b a", column(0));
        // Ctrl adds name ascending under the group key: group 1 gives b then c, and group 2 gives
        // a.
        click(0, InputEvent.CTRL_DOWN_MASK);
        assertEquals("b c a", column(0));
        // The new row is in group 2 with name d, so it sorts after a without another click.
        data.addRow(new Object[] {"d", 1, 2});
        assertEquals("b c a d", column(0));
    }

    @Test
    public void comparatorsPerColumnAndNulls() {
        // column 1's class is Object, so unless told otherwise it sorts by text, nulls first
        sorter.sortByColumn(1, 1);
        // As text, "10" sorts before "9".
        assertEquals("null 10 9", column(1));
        sorter.setComparator(1, Comparator.comparingInt(value -> (Integer) value));
        sorter.sortByColumn(1, 1);
        assertEquals("null 9 10", column(1));
        sorter.sortByColumn(1, -1);
        assertEquals("10 9 null", column(1));
        // Makes the groups 12, 2 and 1, so a numeric sort and a text sort would order them
        // differently.
        data.setValueAt(12, 0, 2);
        SortableTableModel.clearSortKeys(sorter);
        sorter.sortByColumn(2, 1);
        assertEquals("1 2 12", column(2));
    }

    private void click(int column, int modifiers) {
        JTableHeader header = table.getTableHeader();
        // Clicks 5 pixels into the header cell so the header resolves the point to that column.
        int x = header.getHeaderRect(column).x + 5;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, 5, 1, false, MouseEvent.BUTTON1));
    }

    private String column(int column) {
        StringBuilder text = new StringBuilder();
        // Reads through the sorter, so the values come in view order.
        for (int row = 0; row < sorter.getRowCount(); row++) {
            text.append(row == 0 ? "" : " ").append(sorter.getValueAt(row, column));
        }
        return text.toString();
    }
}
