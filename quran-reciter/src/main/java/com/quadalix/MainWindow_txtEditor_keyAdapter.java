/*
 * Passes each key press it receives to MainWindow.txtEditor_keyPressed on the MainWindow given at
 * construction.
 */
package com.quadalix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MainWindow_txtEditor_keyAdapter extends KeyAdapter
{
    private MainWindow adaptee;

    MainWindow_txtEditor_keyAdapter(MainWindow adaptee)
    {
        this.adaptee = adaptee;
    }

    public void keyPressed(KeyEvent keyEvent)
    {
        adaptee.txtEditor_keyPressed(keyEvent);
    }
}
