/*
 * Single-method contract; EmailTableModel implements refresh to redraw its table.
 */
package com.ralmeria.client.email;

public interface MailboxListener {
	public void refresh();
}
