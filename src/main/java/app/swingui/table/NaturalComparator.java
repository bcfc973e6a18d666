/*
 * Orders values by their own compareTo, so both values must be mutually Comparable.
 */
package app.swingui.table;

import java.util.Comparator;

final class NaturalComparator implements Comparator
{
	public final int compare(Object a, Object b)
	{
		return ((Comparable) a).compareTo(b);
	}
}
