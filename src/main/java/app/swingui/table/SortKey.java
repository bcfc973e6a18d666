package app.swingui.table;

/**
 * One column of a compound sort. HeaderClickListener sets direction 1 for ascending and -1 for
 * descending.
 */
class SortKey
{
	/** Stores index of sorting column. */
	private int columnIndex;

	/** Stores sort direction. */
	private int sortDirection;

	public SortKey(int i, int d)
	{
		columnIndex = i;
		sortDirection = d;
	}

	static final int getColumnIndex(SortKey x)
	{
		return x.columnIndex;
	}

	static final int getSortDirection(SortKey x)
	{
		return x.sortDirection;
	}
}
