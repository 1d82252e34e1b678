package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// An adapter for the MainWindow class, handles the mouse events for the
// background when the mouse is pressed
class MainWindow_bgBackground_mouseAdapter extends MouseAdapter
{
  /**
   * Only presses are forwarded. Clicks, releases and hover over the background are ignored.
   */
  private MainWindow adaptee;

  MainWindow_bgBackground_mouseAdapter(MainWindow adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mousePressed(MouseEvent mouseEvent)
  {
    adaptee.bgBackground_mousePressed(mouseEvent);
  }
}
