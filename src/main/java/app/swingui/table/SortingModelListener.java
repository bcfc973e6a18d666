/*
 * Relays changes from the wrapped data model to the sorting model's listeners. When sorting is
 * off, or the change covers several rows or all columns, the cached sort is dropped and the change
 * is refired. A structure change, signalled by a first row of -1, also clears the sort keys.
 */
package app.swingui.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class SortingModelListener implements TableModelListener
{
	final SortableTableModel model;

	SortingModelListener(SortableTableModel m)
	{
		model = m;
	}

	public final void tableChanged(TableModelEvent e)
	{

		if (!model.isSortingEnabled())
		{
			SortableTableModel.invalidateSort(model);
			model.fireTableChanged(e);
		}
		else if (e.getFirstRow() == -1)
		{
			// TableStructureChange.
			SortableTableModel.clearSortKeys(model);
			model.fireTableChanged(e);
		}
		else
		{
			int column = e.getColumn();

			// A single-cell edit in an unsorted column cannot change the row order, so the cached
			// order is kept and only that cell's row index is remapped.
			if (e.getFirstRow() == e.getLastRow()
					&& column != TableModelEvent.ALL_COLUMNS
					&& model.getColumnSortDirection(column) == 0
					&& SortableTableModel.getSortCache(model) != null)
			{
				int row = SortableTableModel.getSortedRows(model)[e.getFirstRow()];

				// Translate from original row index to sorting row index.
				model.fireTableChanged(new TableModelEvent(model, row, row,
						column, e.getType()));
			}
			else
			{
				// General TableModelEvent.
				SortableTableModel.invalidateSort(model);
				model.fireTableDataChanged();
			}
		}
	}
}
