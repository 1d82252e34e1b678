/*
 * Passes every focus gain and focus loss it receives to the matching txtSearch_focusGained or
 * txtSearch_focusLost method of the MainWindow given at construction.
 */
package com.quadalix;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MainWindow_txtSearch_focusAdapter extends FocusAdapter
{
    private MainWindow adaptee;

    MainWindow_txtSearch_focusAdapter(MainWindow adaptee)
    {
        this.adaptee = adaptee;
    }

    public void focusGained(FocusEvent focusEvent)
    {
        adaptee.txtSearch_focusGained(focusEvent);
    }

    public void focusLost(FocusEvent focusEvent)
    {
        adaptee.txtSearch_focusLost(focusEvent);
    }
}
