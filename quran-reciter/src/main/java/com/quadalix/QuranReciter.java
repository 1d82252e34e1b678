package com.quadalix;

import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Starts Quran Reciter: loads quran.props from the working folder, shows the main window
 * and runs the silent once-a-day update check.
 */
public class QuranReciter
{
    /**
     * The program's settings (bookmarks, reciters added by updates, last update check), kept in
     * quran.props by PropertiesLoader.
     */
    public static Properties quranProps = new Properties();

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                start().CheckForUpdates(true);
            }
        });
    }

    /**
     * Loads the settings, then builds and shows the main window.
     */
    public static MainWindow start()
    {
        quranProps = PropertiesLoader.loadProperties();
        MainWindow mainWindow = new MainWindow();
        mainWindow.setVisible(true);
        return mainWindow;
    }
}
