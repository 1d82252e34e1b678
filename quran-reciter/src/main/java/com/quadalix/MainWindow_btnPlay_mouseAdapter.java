/*
 * Forwards enter, exit, press, release and click events on the btnPlay button to the MainWindow
 * methods of matching name. It makes one call per event and adds no logic of its own.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainWindow_btnPlay_mouseAdapter extends MouseAdapter
{
  /**
   * Receives every forwarded event; fixed at construction.
   */
  private MainWindow adaptee;

  MainWindow_btnPlay_mouseAdapter(MainWindow adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {
    adaptee.btnPlay_mouseEntered(mouseEvent);
  }

  public void mouseReleased(MouseEvent mouseEvent)
  {
    adaptee.btnPlay_mouseReleased(mouseEvent);
  }

  public void mouseExited(MouseEvent mouseEvent)
  {
    adaptee.btnPlay_mouseExited(mouseEvent);
  }

  public void mousePressed(MouseEvent mouseEvent)
  {
    adaptee.btnPlay_mousePressed(mouseEvent);
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
    adaptee.btnPlay_mouseClicked(mouseEvent);
  }
}
