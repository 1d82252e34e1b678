/*
 * Forwards mouse clicks on the Add button to AddBookmark.btnAdd_mouseClicked, with no logic of its
 * own.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AddBookmark_btnAdd_mouseAdapter extends MouseAdapter
{
  private AddBookmark adaptee;

  AddBookmark_btnAdd_mouseAdapter(AddBookmark adaptee)
  {
    this.adaptee=adaptee;
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
    adaptee.btnAdd_mouseClicked(mouseEvent);
  }
}
