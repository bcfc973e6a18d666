/*
 * Compares values by their toString text, so objects of any types can be ordered together.
 */
package app.swingui.table;

import java.util.Comparator;

final class StringComparator implements Comparator
{
	public final int compare(Object a, Object b)
	{
		return a.toString().compareTo(b.toString());
	}
}
