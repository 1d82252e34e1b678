package com.quadalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BookmarkHandler implements ActionListener
{
  private MainWindow adaptee;
	/**
	 * One handler serves every bookmark menu item and passes the event to MainWindow.
	 */
	BookmarkHandler(MainWindow adaptee)
	{
		this.adaptee=adaptee;
	}
	
	// Handle all bookmark selection request from the menu
	public void actionPerformed(ActionEvent e) { adaptee.bookmarkHandler(e); }
}
