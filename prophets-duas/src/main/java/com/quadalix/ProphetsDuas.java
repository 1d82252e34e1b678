/*
 * Acts as the MIDlet entry point. Construction stores the running instance in a static field, gets
 * the Display and creates the DuaCanvas reader that every command is routed to. startApp puts that
 * canvas on screen. commandAction maps each command object, compared by identity, to a reader
 * method or to a pro-feature alert. Exit is handled first and goes through the static exitApp,
 * which relies on instance still being set.
 */
package com.quadalix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Prophets' Duas Book
 */
public class ProphetsDuas extends MIDlet implements CommandListener
{
    /**
     * Set in the constructor and cleared by exitApp, which needs it to be non-null.
     */
    static ProphetsDuas instance;
    public DuaCanvas readerCanvas;
    public Display display;

    public final Command saveBookmarkCommand = new Command("Save Bookmark", Command.SCREEN, 2);
    public final Command backCommand = new Command("Back", Command.BACK, 4);
    public final Command indexCommand = new Command("Index", Command.SCREEN, 5);
    public final Command indexFormCommand = new Command("Index", Command.BACK, 5);
    public final Command openDuaCommand = new Command("Open Dua", Command.SCREEN, 6);
    public final Command gotoBookmarkCommand = new Command("Goto Bookmark", Command.SCREEN, 7);
    public final Command gotoStartCommand = new Command("Goto Start", Command.SCREEN, 11);
    public final Command gotoEndCommand = new Command("Goto End", Command.SCREEN, 12);
    public final Command jumpToChapterCommand = new Command("Jump to Chapter", Command.SCREEN, 13);
    public final Command zoomInCommand = new Command("Zoom In", Command.SCREEN, 14);
    public final Command zoomOutCommand = new Command("Zoom Out", Command.SCREEN, 15);
    public final Command aboutCommand = new Command("About", Command.HELP, 30);
    public final Command exitCommand = new Command("Exit", Command.SCREEN, 99);


    /**
     * Errors are printed and swallowed, so readerCanvas can stay null; commandAction checks for
     * that.
     */
    public ProphetsDuas()
    {
        try
        {
            instance = this;
            readerCanvas = null;
            initScreen();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private final void initScreen()
    {
        display = Display.getDisplay(this);
        readerCanvas = new DuaCanvas(display, this);

        // Only these two commands are attached here; the rest are public fields that commandAction
        // also recognises.
        readerCanvas.addCommand(indexFormCommand);
        readerCanvas.addCommand(exitCommand);
        readerCanvas.setCommandListener(this);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    /**
     * MIDP calls this on first start and again after each resume, so resuming always shows the
     * reader canvas rather than whichever form was last on screen.
     */
    public final void startApp()
    {
        try
        {
            display.setCurrent(readerCanvas);
            readerCanvas.repaintScreen();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public final void commandAction(Command cmd, Displayable disp)
    {
        // Exit is tested before the null check so the app can still quit if the reader was never
        // created.
        if (cmd == exitCommand)
        {
            try
            {
                exitApp();
            }
            catch (MIDletStateChangeException msce)
            {
            }
            return;
        }
        if (readerCanvas == null)
        {
            return;
        }

        // Both index commands, one of BACK and one of SCREEN type, lead to the same startReading
        // call.
        if (cmd == indexFormCommand)
        {
            readerCanvas.startReading();
        }
        else if (cmd == indexCommand)
        {
            readerCanvas.startReading();
        }
        else if (cmd == gotoStartCommand)
        {
            readerCanvas.jumpToStart();
        }
        else if (cmd == gotoEndCommand)
        {
            readerCanvas.jumpToEnd();
        }
        else if (cmd == gotoBookmarkCommand)
        {
            readerCanvas.showGotoBookmark();
        }
        else if (cmd == saveBookmarkCommand)
        {
            readerCanvas.showSaveBookmark();
        }
        else if (cmd == aboutCommand)
        {
            readerCanvas.showAbout();
        }
        else if (cmd == jumpToChapterCommand)
        {
            // The jump and both zoom commands share one alert text and title from AppStrings.
            readerCanvas.showAlert(AppStrings.proFeatureMessage, AppStrings.proFeatureTitle, 2);
        }
        else if (cmd == zoomInCommand)
        {
            readerCanvas.showAlert(AppStrings.proFeatureMessage, AppStrings.proFeatureTitle, 2);
        }
        else if (cmd == zoomOutCommand)
        {
            readerCanvas.showAlert(AppStrings.proFeatureMessage, AppStrings.proFeatureTitle, 2);
        }
        else if (cmd == openDuaCommand)
        {
            readerCanvas.confirmChapter();
        }
    }

    /**
     * Must be called only while instance is set. It runs destroyApp, tells the platform the MIDlet
     * is destroyed, then clears instance.
     */
    public static void exitApp() throws MIDletStateChangeException
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
