/*
 * Sorts a SortableTableModel when its table header is clicked. The clicked view column is mapped
 * to its model column, and the direction is flipped from the column's current one: 1 becomes -1,
 * and anything else becomes 1.
 */
package app.swingui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class HeaderClickListener extends MouseAdapter
{
	final SortableTableModel model;

	HeaderClickListener(SortableTableModel m)
	{
		super();
		model = m;
	}

	public final void mouseClicked(MouseEvent e)
	{
		JTableHeader h = (JTableHeader) e.getSource();
		TableColumnModel colModel = h.getColumnModel();
		int viewColIndex = colModel.getColumnIndexAtX(e.getX());
		int modelColIndex = viewColIndex == -1 ? -1 : colModel.getColumn(viewColIndex).getModelIndex();

		if (modelColIndex != -1)
		{
			int sortDirection = model.getColumnSortDirection(modelColIndex);

			// A plain click replaces all sort keys; a Ctrl-click keeps them, building a compound
			// sort.
			if (!e.isControlDown())
			{
				SortableTableModel.clearSortKeys(model);
			}

			// Toggle between ascending (1) and descending (-1).
			if (sortDirection == 1)
			{
				sortDirection = -1;
			}
			else
			{
				sortDirection = 1;
			}

			model.sortByColumn(modelColIndex, sortDirection);
		}
	}
}
