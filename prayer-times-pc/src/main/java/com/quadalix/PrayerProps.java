/*
 * Writes the shared PrayerTimesPC.prayerProps settings to a properties file and reads them back,
 * and getCities lists the saved city names. The PrayerTimesPC constructor assigns that static
 * field from load, which must happen before save or getCities, because both read it.
 */
package com.quadalix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class PrayerProps {
	static ResourceBundle bundle = ResourceBundle.getBundle("resources.StringResource", Locale.getDefault());

	/**
	 * Relative path, so the file is resolved against the process's current working directory.
	 */
	private static String fileName = "prayer.props"; //$NON-NLS-1$

	/**
	 * Writes all of prayerProps. An error is shown in a message box, so the user knows the save did
	 * not happen.
	 */
	public static void save() {
		try {
			FileOutputStream fos = null;
			File f = null;
			f = new File(fileName);
			f.createNewFile();
			fos = new FileOutputStream(f);

			PrayerTimesPC.prayerProps.store(fos, bundle.getString("PrayerTimesPC")); //$NON-NLS-1$

			try {
				fos.close();
			}
			catch (Exception e1) {
			}
		}
		catch (Exception e1) {
			JOptionPane.showMessageDialog(null, bundle.getString("Save_failed"), bundle.getString("PrayerTimesPC"), //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
		}
		finally {}
	}

	/**
	 * Any failure, such as a missing file on first run, is swallowed, so the caller gets whatever
	 * was read before the failure and never null.
	 */
	public static Properties load() {
		Properties p = new Properties();
		File f = null;
		FileInputStream fis = null;
		try {
			f = new File(fileName);
			fis = new FileInputStream(f);
			p.load(fis);
			try {
				fis.close();
			}
			catch (Exception e1) {
			}

		}
		catch (Exception e) {
		}
		catch (Throwable e) {
		}

		return p;
	}
	
	/**
	 * Keys are the slot index followed by "?city", e.g. "0?city". Empty or missing slots are
	 * skipped and the rest are packed together, so with only slot 1 set the result has length 1.
	 */
	public static String[] getCities() {
		String [] cities = new String [PrayerTimesPC.CITY_LIMIT];		
		int i = 0;
		String s = null;
		for (int k=0;k<PrayerTimesPC.CITY_LIMIT;k++) {
			s = PrayerTimesPC.prayerProps.getProperty(k+"?city"); //$NON-NLS-1$
			if (s == null || s.length() == 0) {
				// no city
			}
			else {
				cities[i++] = PrayerTimesPC.prayerProps.getProperty(k+"?city"); //$NON-NLS-1$
			}
		}
		String [] found = new String [i];
		for (int j=0;j<i;j++) {
			found[j] = cities[j];
		}
		
		return found;
	}
}
