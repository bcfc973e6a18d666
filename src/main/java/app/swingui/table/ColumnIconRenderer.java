/*
 * Wraps another header renderer and, when that renderer returns a JLabel, adds the model's sort
 * icon with the text on its left. The icon is looked up by model column index and sized from the
 * label's font, so it stays with the column when columns are reordered.
 */
package app.swingui.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ColumnIconRenderer implements TableCellRenderer
{
	final SortableTableModel model;

	private TableCellRenderer renderer;

	public ColumnIconRenderer(SortableTableModel m,
			TableCellRenderer r)
	{
		model = m;
		renderer = r;
	}

	public final Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Component comp = renderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		if (comp instanceof JLabel)
		{
			JLabel label = (JLabel) comp;

			label.setHorizontalTextPosition(JLabel.LEFT);
			int modelColumn = table.convertColumnIndexToModel(column);
			Icon icon = model.getSortIcon(modelColumn, label.getFont()
					.getSize());
			label.setIcon(icon);
		}

		return comp;
	}

	static final TableCellRenderer getInnerRenderer(ColumnIconRenderer x)
	{
		return x.renderer;
	}
}
