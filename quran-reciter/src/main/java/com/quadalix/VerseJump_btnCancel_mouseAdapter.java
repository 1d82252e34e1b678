/*
 * Sends each mouse click it receives to VerseJump.btnCancel_mouseClicked on the dialog given at
 * construction; other mouse events are ignored.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class VerseJump_btnCancel_mouseAdapter extends MouseAdapter {
  private VerseJump adaptee;
  VerseJump_btnCancel_mouseAdapter(VerseJump adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent mouseEvent) {
    adaptee.btnCancel_mouseClicked(mouseEvent);
  }
}
