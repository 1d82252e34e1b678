/*
 * Forwards enter, exit and click events on the btnRepeat button to the matching MainWindow
 * methods. Press and release fall to MouseAdapter's empty defaults.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainWindow_btnRepeat_mouseAdapter extends MouseAdapter
{
  /**
   * Receives every forwarded event; fixed at construction.
   */
  private MainWindow adaptee;

  MainWindow_btnRepeat_mouseAdapter(MainWindow adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {
    adaptee.btnRepeat_mouseEntered(mouseEvent);
  }

  public void mouseExited(MouseEvent mouseEvent)
  {
    adaptee.btnRepeat_mouseExited(mouseEvent);
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
    adaptee.btnRepeat_mouseClicked(mouseEvent);
  }
}
