package app.swingui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another model in the order of its sort keys. Clicks on the header set the
 * keys; the header renderer draws an arrow on each sorted column.
 */
public class SortableTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** The wrapped model, read in its own row order. */
	final TableModel dataModel;

	private JTableHeader header;

	private List sortKeys = new ArrayList();

	/** Comparators set by the owner, keyed by model column. */
	private Map comparators = new HashMap();

	/** View to model: the rows in sorted order, or null until needed. */
	private SortRow[] viewRows;

	/** Model to view, built with viewRows. */
	private int[] modelRows;

	public SortableTableModel(TableModel model, JTableHeader h)
	{
		dataModel = model;
		header = h;
		dataModel.addTableModelListener(new SortingModelListener(this));
		header.addMouseListener(new HeaderClickListener(this));
		header.setDefaultRenderer(new ColumnIconRenderer(this, header.getDefaultRenderer()));
	}

	public final void setComparator(int column, Comparator comparator)
	{
		comparators.put(Integer.valueOf(column), comparator);
	}

	/**
	 * A comparator set for the column wins; otherwise Comparable column classes sort naturally and
	 * the rest by their text.
	 */
	public final Comparator getComparator(int column)
	{
		Comparator comparator = (Comparator) comparators.get(Integer.valueOf(column));
		if (comparator != null)
		{
			return comparator;
		}
		if (Comparable.class.isAssignableFrom(dataModel.getColumnClass(column)))
		{
			return new NaturalComparator();
		}
		return new StringComparator();
	}

	public final boolean isSortingEnabled()
	{
		return sortKeys.size() != 0;
	}

	/**
	 * @return 1 for ascending, -1 for descending, 0 when the column is not a sort key
	 */
	public final int getColumnSortDirection(int column)
	{
		for (int i = 0; i < sortKeys.size(); i++)
		{
			SortKey key = (SortKey) sortKeys.get(i);
			if (SortKey.getColumnIndex(key) == column)
			{
				return SortKey.getSortDirection(key);
			}
		}
		return 0;
	}

	public final Icon getSortIcon(int column, int size)
	{
		for (int i = 0; i < sortKeys.size(); i++)
		{
			SortKey key = (SortKey) sortKeys.get(i);
			if (SortKey.getColumnIndex(key) == column)
			{
				return new SortArrowIcon(SortKey.getSortDirection(key) == 1, size, i);
			}
		}
		return null;
	}

	/**
	 * A column already among the keys keeps its place with the new direction; a new one is added
	 * last.
	 */
	public final void sortByColumn(int column, int direction)
	{
		SortKey newKey = new SortKey(column, direction);
		int i = 0;
		while (i < sortKeys.size() && SortKey.getColumnIndex((SortKey) sortKeys.get(i)) != column)
		{
			i++;
		}
		if (i < sortKeys.size())
		{
			sortKeys.set(i, newKey);
		}
		else
		{
			sortKeys.add(newKey);
		}
		sortChanged();
	}

	private void sortChanged()
	{
		invalidateSort(this);
		fireTableDataChanged();
		header.repaint();
	}

	private void sort()
	{
		viewRows = new SortRow[dataModel.getRowCount()];
		for (int i = 0; i < viewRows.length; i++)
		{
			viewRows[i] = new SortRow(this, i);
		}
		if (isSortingEnabled())
		{
			Arrays.sort(viewRows);
		}
		modelRows = new int[viewRows.length];
		for (int i = 0; i < viewRows.length; i++)
		{
			modelRows[SortRow.getRowIndex(viewRows[i])] = i;
		}
	}

	/**
	 * Converts a view row to the row of the wrapped model.
	 */
	public final int modelIndex(int viewIndex)
	{
		if (viewRows == null)
		{
			sort();
		}
		return SortRow.getRowIndex(viewRows[viewIndex]);
	}

	public final int getRowCount()
	{
		return dataModel.getRowCount();
	}

	public final int getColumnCount()
	{
		return dataModel.getColumnCount();
	}

	public final String getColumnName(int column)
	{
		return dataModel.getColumnName(column);
	}

	public final Class getColumnClass(int column)
	{
		return dataModel.getColumnClass(column);
	}

	public final Object getValueAt(int row, int column)
	{
		return dataModel.getValueAt(modelIndex(row), column);
	}

	static final void clearSortKeys(SortableTableModel m)
	{
		m.sortKeys.clear();
		m.sortChanged();
	}

	static final List getSortKeys(SortableTableModel m)
	{
		return m.sortKeys;
	}

	static final void invalidateSort(SortableTableModel m)
	{
		m.viewRows = null;
		m.modelRows = null;
	}

	static final int[] getSortCache(SortableTableModel m)
	{
		return m.modelRows;
	}

	/**
	 * Model to view, sorting first if needed.
	 */
	static final int[] getSortedRows(SortableTableModel m)
	{
		if (m.modelRows == null)
		{
			m.sort();
		}
		return m.modelRows;
	}
}
