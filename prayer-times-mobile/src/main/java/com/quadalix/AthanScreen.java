package com.quadalix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The athan alert screen: tells that it is time for a prayer. Back dismisses it and returns to
 * the main screen.
 */
public class AthanScreen extends Canvas implements CommandListener {
    private MainScreen owner;
    private String name;
    private String time;
    private final Command backCommand = new Command("Back", Command.BACK, 1);

    public AthanScreen(MainScreen owner, boolean fullScreen, String[] names, int index) {
        this.owner = owner;
        name = names[index];
        time = prayer.PrayerTimes.toText(owner.times[index]);
        setFullScreenMode(fullScreen);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /** Runs before the screen is shown again. */
    public void beforeShow() {
        repaint();
    }

    /** The app pauses: the alert stops sounding. */
    public void pause() {
        owner.display.vibrate(0);
    }

    /** The app is destroyed. */
    public void destroy() {
        pause();
    }

    protected void paint(Graphics gr) {
        int width = getWidth();
        gr.setColor(0xffffff);
        gr.fillRect(0, 0, width, getHeight());
        gr.setFont(owner.font);
        gr.setColor(0x009910);
        gr.drawString("Athan", width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        gr.setColor(0);
        gr.drawString("It is time for", width >> 1, owner.lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
        gr.drawString(name + " (" + time + ")", width >> 1, owner.lineHeight * 3, Graphics.TOP | Graphics.HCENTER);
    }

    public void commandAction(Command c, Displayable d) {
        owner.athanDismissed = true;
        owner.athanScreen = null;
        pause();
        owner.display.setCurrent(owner);
    }
}
