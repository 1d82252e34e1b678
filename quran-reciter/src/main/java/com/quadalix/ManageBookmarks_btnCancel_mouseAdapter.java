/*
 * Sends each mouse click it receives to ManageBookmarks.btnCancel_mouseClicked on the dialog given
 * at construction; other mouse events are ignored.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ManageBookmarks_btnCancel_mouseAdapter extends MouseAdapter {
  private ManageBookmarks adaptee;
  ManageBookmarks_btnCancel_mouseAdapter(ManageBookmarks adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent mouseEvent) {
    adaptee.btnCancel_mouseClicked(mouseEvent);
  }
}
