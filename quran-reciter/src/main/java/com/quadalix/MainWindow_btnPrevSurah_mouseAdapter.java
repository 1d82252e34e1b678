/*
 * Forwards enter, exit, press, release and click events on the btnPrevSurah button to the
 * MainWindow methods of matching name. It makes one call per event and adds no logic of its own.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainWindow_btnPrevSurah_mouseAdapter extends MouseAdapter
{
  /**
   * The window that receives every forwarded event, fixed at construction.
   */
  private MainWindow adaptee;

  MainWindow_btnPrevSurah_mouseAdapter(MainWindow adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {
    adaptee.btnPrevSurah_mouseEntered(mouseEvent);
  }

  public void mouseReleased(MouseEvent mouseEvent)
  {
    adaptee.btnPrevSurah_mouseReleased(mouseEvent);
  }

  public void mouseExited(MouseEvent mouseEvent)
  {
    adaptee.btnPrevSurah_mouseExited(mouseEvent);
  }

  public void mousePressed(MouseEvent mouseEvent)
  {
    adaptee.btnPrevSurah_mousePressed(mouseEvent);
  }

  public void mouseClicked(MouseEvent mouseEvent)
  {
    adaptee.btnPrevSurah_mouseClicked(mouseEvent);
  }
}
