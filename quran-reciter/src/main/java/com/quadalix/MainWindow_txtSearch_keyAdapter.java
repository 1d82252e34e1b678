/*
 * Hands each key press it receives to MainWindow.txtSearch_keyPressed on the MainWindow supplied
 * at construction.
 */
package com.quadalix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MainWindow_txtSearch_keyAdapter extends KeyAdapter {
  private MainWindow adaptee;
  MainWindow_txtSearch_keyAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void keyPressed(KeyEvent keyEvent) {
    adaptee.txtSearch_keyPressed(keyEvent);
  }
}
