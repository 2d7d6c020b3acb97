package com.eldelor.jp.client.message;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal message dialogs. They stay on top, as the progress windows do, so the user sees them.
 */
public class MessageBox
{
	/**
	 * Shows msg under title; type is a JOptionPane message type (0 error, 1 information).
	 */
	public static void AfxMessage(String msg, String title, int type)
	{
		show(new JOptionPane(msg, type), title);
	}

	/**
	 * Asks a yes/no question and returns 0 for yes.
	 */
	public static int AfxConfirmMessage(String msg)
	{
		JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		show(pane, "");
		Object value = pane.getValue();
		// A dialog closed without a choice leaves a non-Integer value, which maps to CLOSED_OPTION
		// (-1).
		return value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
	}

	private static void show(JOptionPane pane, String title)
	{
		JDialog dialog = pane.createDialog(title);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		// setVisible blocks until the modal dialog is closed, so dispose runs only after the user
		// answers.
		dialog.dispose();
	}
}
