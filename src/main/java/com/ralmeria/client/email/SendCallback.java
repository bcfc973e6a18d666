package com.ralmeria.client.email;

/**
 * Receives the finished email when Send is pressed in a ComposeFrame; MailWindow puts it in the
 * outbox.
 */
public interface SendCallback {
	public void send(Email message);
}
