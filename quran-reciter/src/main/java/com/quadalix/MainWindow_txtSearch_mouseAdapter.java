/*
 * Hands each mouse click it receives to MainWindow.txtSearch_mouseClicked; presses, releases and
 * other mouse events are ignored.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainWindow_txtSearch_mouseAdapter extends MouseAdapter {
  private MainWindow adaptee;
  MainWindow_txtSearch_mouseAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent mouseEvent) {
    adaptee.txtSearch_mouseClicked(mouseEvent);
  }
}
