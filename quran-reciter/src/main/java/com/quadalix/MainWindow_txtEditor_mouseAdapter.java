/*
 * Passes each mouse press it receives to MainWindow.txtEditor_mousePressed on the MainWindow given
 * at construction; other mouse events use MouseAdapter's empty defaults.
 */
package com.quadalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MainWindow_txtEditor_mouseAdapter extends MouseAdapter
{
    private MainWindow adaptee;

    MainWindow_txtEditor_mouseAdapter(MainWindow adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent mouseEvent)
    {
        adaptee.txtEditor_mousePressed(mouseEvent);
    }
}
