package com.quadalix;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's VservManager, which can't be had. It shows no ads: showAtStart hands
 * the MIDlet over to its constructorMainApp() and startMainApp(), showAtEnd ends the MIDlet.
 * The MIDlet's methods are called by reflection because this module compiles without the MIDlet.
 */
public class VservManager {
    public static boolean startMainApp = false;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        try {
            midlet.getClass().getMethod("constructorMainApp").invoke(midlet);
            midlet.getClass().getMethod("startMainApp").invoke(midlet);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
