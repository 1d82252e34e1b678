/*
 * Checks a remote text file for a newer release than 1.05 and offers to open the download page,
 * then, when a main window is given, merges new reciters from a second remote list into the
 * "reciters" property and refreshes that window. The whole check runs inside the constructor. A
 * "lastcheck" property holding today's date limits silent checks to once a day, while a manual
 * check (onlyNew false) always runs and reports every outcome in a dialog.
 */
package util;

import com.quadalix.MainWindow;
import com.quadalix.PropertiesLoader;
import com.quadalix.QuranReciter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Auto updater that checks for new software updates.
 *
 */
public class AutoUpdater {

    /**
     * The first line of this file is the latest version number and the optional second line is a
     * one-line description of the update.
     */
    private String update_url = "http://www.reciter-updates.example/quranreciter/update.txt";
    /**
     * Each line of this file is expected as "name:details"; lines for unknown reciters are
     * appended to the "reciters" property in the same form.
     */
    private String reciters_url = "http://www.reciter-updates.example/quranreciter/reciters_v102.txt";
    private boolean onlyNew = false;
    /**
     * Only set by the two-argument constructor; while it stays null the reciter list step is
     * skipped.
     */
    MainWindow main = null;

    public AutoUpdater(boolean onlyNew, MainWindow main) {
        this.main = main;
        Check(onlyNew);
    }

    public AutoUpdater(boolean onlyNew) {
        Check(onlyNew);
    }

    private void Check(boolean onlyNew) {

        String lastcheck = QuranReciter.quranProps.getProperty("lastcheck");
        String todaydate = GetGregDate();

        // Runs if no check is recorded, the last check was on another day, or the check is manual;
        // a silent check already done today does nothing.
        if ((lastcheck == null) || !lastcheck.equals(todaydate) || !onlyNew) {
            try {

                this.onlyNew = onlyNew;

                URL update = new URL(update_url);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(update.openStream()));
                // A null here (empty file) throws when trimmed below, which lands in the outer
                // catch, so "lastcheck" is not saved and a manual check shows the connection
                // error.
                String versionLine = in.readLine();
                String updateDetails = "";
                try {
                    updateDetails = in.readLine();
                    if ((updateDetails != null) && (updateDetails.trim().length() > 0)) {
                        updateDetails = "Update includes: \n" + updateDetails;
                    } else {
                        updateDetails = "";
                    }
                } catch (Exception ex) {
                }
                // something different is in update cfg file; make sure it's newer
                if ("1.05".compareTo(versionLine.trim()) != 0
                        && Double.parseDouble("1.05") < Double.parseDouble(versionLine.trim())) {
                    // newer so open browser

                    int option = JOptionPane.showOptionDialog(null,
                            "There is a new update available: " + versionLine + ". Would you like to download the new update? " +
                            ((updateDetails != null) ? updateDetails : ""),
                            "New Update Found!", JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE, null,
                            null, null);

                    // The option dialog returns YES_OPTION only when the user picks yes; closing
                    // it or picking no leaves the browser closed.
                    if (option == JOptionPane.YES_OPTION) {
                        Browser.init();
                        Browser.displayURL("http://www.reciter-updates.example/quranreciter/download_reciter.php?download");
                    }
                } else if (!onlyNew) {
                    JOptionPane.showMessageDialog(null, "You have the latest version '1.05' installed. Please try again later.",
                            "No update found", JOptionPane.INFORMATION_MESSAGE);
                }

                try {
                    in.close();
                } catch (Exception ex) {
                }

                // For example, the line "Name A: some details" yields name "Name A" and details
                // "some details".
                if (main != null) {
                    //Now read and update reciters list
                    try {

                        URL reciters = new URL(reciters_url);
                        in = new BufferedReader(
                                new InputStreamReader(reciters.openStream()));
                        String line = null;
                        boolean new_reciter = false;
                        while ((line = in.readLine()) != null) {

                            // A line without a colon makes the second nextToken throw, which ends
                            // the loop in the catch below, so the window is not refreshed.
                            // Properties already set are still saved by the save after this block.
                            StringTokenizer st = new StringTokenizer(line, ":");
                            String reciterName = st.nextToken().trim();
                            String reciterDetails = st.nextToken().trim();

                            boolean found = false;
                            // Names are matched exactly against the string form of each list
                            // entry, so a difference in case or spacing counts as a new reciter.
                            for (int i = 0; i < main.reciter_list.size(); i++) {
                                if (String.valueOf(main.reciter_list
                                        .elementAt(i)).equals(reciterName)) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                String currReciters = QuranReciter.quranProps.getProperty("reciters", "");
                                if (currReciters == null) {
                                    currReciters = "";
                                }
                                QuranReciter.quranProps.setProperty("reciters", currReciters + "," +
                                        reciterName + ":" + reciterDetails);
                                new_reciter = true;
                            }

                        }
                        // Saving happens before the refresh calls, which suggests the window
                        // rebuilds its list from the stored properties. The calls run in this
                        // order: refresh reciters, get reciters, refresh the surah list, then
                        // update the surah.
                        if (new_reciter) {
                            PropertiesLoader.saveProperties();
                            main.RefreshReciters();
                            main.GetReciters();
                            main.RefreshSurahList();
                            main.UpdateSurah();
                            JOptionPane.showMessageDialog(null,
                                    "Qir'at Quran Reciter UPDATE: A new Reciter(s) has been added to the list!",
                                    "New Reciter(s) found",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }


                    } catch (Exception ex) {

                    } finally {
                        try {
                            in.close();
                        } catch (Exception ex) {
                        }
                    }
                }

                //done updating..
                QuranReciter.quranProps.setProperty("lastcheck", todaydate);
                // Reached only when the version file was read and parsed without error; reciter
                // list failures are swallowed above and do not stop this save.
                PropertiesLoader.saveProperties();
            } catch (Exception ex) {
                // Silent checks fail without a dialog, so a lost connection at startup goes
                // unnoticed by the user.
                if (!onlyNew) {
                    JOptionPane.showMessageDialog(null, "Could not connect to the internet. Please make sure the internet is on and that you're not behind a firewall. It could also be that the service is temporarily unavailable.",
                            "Error connection to server",
                            JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets today's date in the form dd-mm-yyyy
     * @return dd-mm-yyyy
     */
    private final String GetGregDate() {
        Calendar dateNow = Calendar.getInstance();
        StringBuffer strBuff = new StringBuffer();

        int todayMonth = dateNow.get(Calendar.MONTH);
        // Calendar.MONTH starts at 0 for January, so index 2 becomes 3 (March).
        todayMonth++; //month is 0-based.
        int todayDay = dateNow.get(Calendar.DAY_OF_MONTH);
        int todayYear = dateNow.get(Calendar.YEAR);

        // The day and month are zero-padded to two digits, so day 5 of month index 2 gives
        // "05-03-" followed by the four-digit year.
        if (todayDay < 10) {
            strBuff.append("0");
        }

        strBuff.append(todayDay);
        strBuff.append("-");
        if (todayMonth < 10) {
            strBuff.append("0");
        }
        strBuff.append(todayMonth);
        strBuff.append("-");
        strBuff.append(todayYear);

        return strBuff.toString();
    }
}
