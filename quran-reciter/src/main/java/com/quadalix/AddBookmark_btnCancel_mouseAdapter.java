/*
 * Forwards mouse clicks on the Cancel button to AddBookmark.btnCancel_mouseClicked, which disposes
 * the dialog.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AddBookmark_btnCancel_mouseAdapter extends MouseAdapter
{
  private AddBookmark adaptee;

  AddBookmark_btnCancel_mouseAdapter(AddBookmark adaptee)
  {
    this.adaptee=adaptee;
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
    adaptee.btnCancel_mouseClicked(mouseEvent);
  }
}
