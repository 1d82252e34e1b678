/*
 * Forwards each mouse click it receives to QuranicSupplications.btnClose_mouseClicked on the
 * window given at construction; other mouse events are ignored.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class QuranicSupplications_btnClose_mouseAdapter extends MouseAdapter {
  private QuranicSupplications adaptee;
  QuranicSupplications_btnClose_mouseAdapter(QuranicSupplications adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent mouseEvent) {
    adaptee.btnClose_mouseClicked(mouseEvent);
  }
}
