/*
 * Entry point: main sets the system look and feel on the Swing event thread and then builds an
 * instance. The constructor loads saved settings into the static prayerProps, which other classes
 * read, and shows the MainFrame.
 */
package com.quadalix;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PrayerTimesPC
{

	static ResourceBundle res = ResourceBundle.getBundle("resources.StringResource", //$NON-NLS-1$
			Locale.getDefault());

	static public final int CITY_LIMIT = 2;
	public static final boolean IS_BASIC = true;
	public static final String version = "1.22"; //$NON-NLS-1$
	public static final String strTitle = AppInfo.title;

	boolean packFrame = false;
	/**
	 * Assigned from PrayerProps.load in the constructor; PrayerProps.save, getCities and
	 * UpdateChecker read it, so it stays null until an instance is built.
	 */
	public static Properties prayerProps;

	private static PrayerTimesPC instance = null;

	public static boolean sworn = false;
	
	//Construct the application
	public PrayerTimesPC() {
		prayerProps = PrayerProps.load();
		if (prayerProps.getProperty("sworn") != null && prayerProps.getProperty("sworn") == "") { //$NON-NLS-1$ //$NON-NLS-2$
			

		}

		// Set to true just before the check below, so the constructor always creates and shows the
		// MainFrame.
		sworn = true;

		if (sworn) {
			MainFrame frame = new MainFrame();
			//Validate frames that have preset sizes
			//Pack frames that have useful preferred size info, e.g. from their layout
			if (packFrame) {
				frame.pack();
			} else {
				frame.validate();
			}
			frame.setVisible(true);
			frame.windowClosing(null);
		} else {
			System.exit(0);
		}

	}

	//Main method
	public static void main(String[] args) {
		// Runs on the event dispatch thread so the look and feel is set before any component is
		// built; if that fails, the stack trace is printed and the default look stays.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				new PrayerTimesPC();

			}

		});
	}
}
