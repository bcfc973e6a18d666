/*
 * Wraps a row index so that rows can be ordered by the model's list of sort keys. compareTo walks
 * the keys in order, and the first column where the two rows differ decides. Null counts as less
 * than any value, and a key with direction -1 reverses the result. Rows that are equal on every
 * key compare as 0.
 */
package app.swingui.table;

import java.util.Comparator;
import java.util.Iterator;

class SortRow implements Comparable
{
	private int rowIndex;

	final SortableTableModel model;

	public SortRow(SortableTableModel m, int r)
	{
		model = m;
		rowIndex = r;
	}

	public final int compareTo(Object o)
	{
		// Get row indices of objects to be compared.
		int row1 = rowIndex;
		int row2 = ((SortRow) o).rowIndex;

		for (Iterator iter = SortableTableModel.getSortKeys(model).iterator(); iter.hasNext();)
		{
			SortKey sortingColumn = (SortKey) iter.next();

			int column = SortKey.getColumnIndex(sortingColumn);

			Object result1 = model.dataModel.getValueAt(row1, column);
			Object result2 = model.dataModel.getValueAt(row2, column);

			int comparisonResult = 0;
			if (result1 == null && result2 == null)
			{
				comparisonResult = 0;
			}
			else if (result1 == null) // Define null less than everything.
			{
				comparisonResult = -1;
			}
			else if (result2 == null)
			{
				comparisonResult = 1;
			}
			else
			{
				Comparator comparator = model.getComparator(column);

				// Inverting with sortDirection done in this method.
				comparisonResult = comparator.compare(result1, result2);
			}

			if (comparisonResult != 0)
			{

				// The negation also applies to the null cases, so under a descending key nulls
				// sort last. For example, a comparator result of -3 is returned as 3.
				if (SortKey.getSortDirection(sortingColumn) == -1)
				{
					comparisonResult = -comparisonResult;
				}

				return comparisonResult;
			}
		}

		return 0;
	}

	static final int getRowIndex(SortRow x)
	{
		return x.rowIndex;
	}
}
