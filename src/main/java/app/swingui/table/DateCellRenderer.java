/*
 * Shows Date cells through Email.formatDate; any other value reaches the base renderer unchanged.
 */
package app.swingui.table;

import java.util.Date;

import com.ralmeria.client.email.Email;

public class DateCellRenderer extends NoFocusCellRenderer
{
	private static final long serialVersionUID = 1L;

	public final void setValue(Object value)
	{
		if (value instanceof Date)
		{
			value = Email.formatDate((Date) value);
		}
		super.setValue(value);
	}
}
