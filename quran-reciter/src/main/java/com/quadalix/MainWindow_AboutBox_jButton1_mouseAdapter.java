/*
 * Forwards clicks on the about dialog's Close button to MainWindow_AboutBox.jButton1_mouseClicked,
 * which disposes it.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainWindow_AboutBox_jButton1_mouseAdapter extends MouseAdapter
{
  private MainWindow_AboutBox adaptee;
  MainWindow_AboutBox_jButton1_mouseAdapter(MainWindow_AboutBox adaptee){ this.adaptee = adaptee;}
  
  public void mouseClicked(MouseEvent e) { adaptee.jButton1_mouseClicked(e); }
}
