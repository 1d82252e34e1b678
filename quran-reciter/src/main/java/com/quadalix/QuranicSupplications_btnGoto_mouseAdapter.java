/*
 * Forwards each mouse click it receives to QuranicSupplications.btnGoto_mouseClicked on the window
 * given at construction; other mouse events are ignored.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class QuranicSupplications_btnGoto_mouseAdapter extends MouseAdapter {
  private QuranicSupplications adaptee;
  QuranicSupplications_btnGoto_mouseAdapter(QuranicSupplications adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent mouseEvent) {
    adaptee.btnGoto_mouseClicked(mouseEvent);
  }
}
