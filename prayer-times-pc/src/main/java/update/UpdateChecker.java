/*
 * Checks a remote text file for a newer version when constructed: the first line is the version
 * and an optional second line describes the update. If the version is newer, the user is asked
 * whether to open the download page through UrlOpener. A completed check stores today's date under
 * lastcheck in the shared prayerProps and saves it, which limits silent checks to one per day.
 */
package update;

import com.quadalix.PrayerProps;
import com.quadalix.PrayerTimesPC;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class UpdateChecker
{
	private String url = "";
	private boolean silent = false;
	
	/**
	 * Checks for a newer version and offers to download it.
	 * A silent check runs at most once a day and shows no messages unless an update is found.
	 */
	public UpdateChecker(boolean silent) {
		url = "http://www.vendor.example/prayertimes/app/update_basic.txt"; //$NON-NLS-1$
		URL sourceURL;
		BufferedReader in = null;

		String lastCheck = PrayerTimesPC.prayerProps.getProperty("lastcheck");
		String today = formatToday();
		
		// Only silent checks are skipped; a manual check always contacts the server.
		if (lastCheck != null && lastCheck.endsWith(today) && silent) {
			return;
		}
		
		try {
			this.silent = silent;
			sourceURL = new URL(url);
			in = new BufferedReader(new InputStreamReader(sourceURL.openStream()));

			String newVersion = in.readLine();
			String comment = "";
			try {
				comment = in.readLine();
				if (comment != null && comment.trim().length() > 0)
					comment = "Update includes: \n" + comment; //$NON-NLS-1$
				else
					comment = "";
			}
			catch (Exception e) {

			}

			// Both tests must pass, so only a numerically higher version is offered; compared as
			// decimals, 1.3 counts as higher than 1.22.
			if (PrayerTimesPC.version.compareTo(newVersion.trim()) != 0
					&& Double.parseDouble(PrayerTimesPC.version) < Double.parseDouble(newVersion.trim())) {
				if (JOptionPane.showOptionDialog(null, "There is a new update available: " + newVersion //$NON-NLS-1$
						+ ". Would you like to download the new update? " + (comment != null ? comment : ""),
						"New Update Found!", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION) {
					UrlOpener.init();
					UrlOpener.open("http://www.vendor.example/prayertimes/app/");
				}
			}
			else {
				if (!silent)
					JOptionPane.showMessageDialog(null, "You have the latest version '" + PrayerTimesPC.version
							+ "' installed. Please try again later.", "No update found", JOptionPane.INFORMATION_MESSAGE);
			}
			in.close();
			
			// Reached only when the check finishes without an exception, so a failed silent check
			// is not recorded and can run again the same day.
			PrayerTimesPC.prayerProps.setProperty("lastcheck", today);
			PrayerProps.save();
			
		}
		catch (Exception e) {
			if (!silent)
				JOptionPane.showMessageDialog(null, "Could not connect to the internet. " //$NON-NLS-1$
						+ "Please make sure the internet is on and that you're not behind a firewall. " //$NON-NLS-1$
						+ "It could also be that the service is temporarily unavailable.", "Error connection to server", //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
		}
		finally {
			// Closes the reader even when an exception skipped the earlier close; errors from
			// close are ignored.
			try {
				if (in != null)
					in.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Zero-pads day and month to give day-month-year, adding 1 because Calendar.MONTH counts from
	 * 0.
	 */
	private final String formatToday() {
		Calendar c = Calendar.getInstance();
		StringBuffer today = new StringBuffer();
		int mo = c.get(Calendar.MONTH) + 1;
		int da = c.get(Calendar.DATE);
		int yr = c.get(Calendar.YEAR);
		if (da < 10)
			today.append("0"); //$NON-NLS-1$
		today.append(da);
		today.append("-"); //$NON-NLS-1$
		if (mo < 10)
			today.append("0"); //$NON-NLS-1$
		today.append(mo);
		today.append("-"); //$NON-NLS-1$
		today.append(yr);
		return today.toString();
	}
}
