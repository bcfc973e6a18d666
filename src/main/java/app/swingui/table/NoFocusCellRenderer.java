/*
 * Renders cells exactly as the default renderer does, except that focus is always passed as false,
 * so the focused cell never gets a focus border.
 */
package app.swingui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NoFocusCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public final Component getTableCellRendererComponent(JTable jTable, Object obj,
			boolean isSelected, boolean isFocused, int row, int col)
	{
		// ignore focused boolean argument
		return super.getTableCellRendererComponent(jTable, obj, isSelected, false, row,
				col);
	}
}
