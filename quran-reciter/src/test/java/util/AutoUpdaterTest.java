/*
 * Tests the update check against StubSite, where update.txt holds a version line followed by
 * notes. Each check rewrites or deletes that file, builds an AutoUpdater and returns the messages
 * its dialogs showed. A Swing timer closes each JOptionPane dialog, so no user is needed. The
 * messages show the installed version as 1.05.
 */
package util;

import static org.junit.Assert.*;

import com.quadalix.MainWindow;
import com.quadalix.QuranReciter;

import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AutoUpdaterTest
{
  private static File site;
  private final List<String> messages = new ArrayList<String>();
  private final Set<Window> seen = new HashSet<Window>();
  // Closes each message box that shows without a Yes, noting its message.
  private final Timer answerer = new Timer(50, e -> {
    for (Window w : Window.getWindows())
    {
      // The content pane's first child picks out dialogs built by JOptionPane; seen keeps a dialog
      // from being recorded twice on a later tick.
      if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
          && seen.add(w))
      {
        messages.add(String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()));
        w.dispose();
      }
    }
  });

  @BeforeClass
  public static void startServer() throws Exception
  {
    site = StubSite.start();
  }

  @AfterClass
  public static void stopServer()
  {
    StubSite.stop();
    new File("quran.props").delete();
  }

  @Before
  public void setUp()
  {
    // A fresh Properties drops the last-check date and the reciters that an earlier test stored.
    QuranReciter.quranProps = new Properties();
    answerer.start();
  }

  @After
  public void tearDown()
  {
    answerer.stop();
  }

  private List<String> check(String version, boolean onlyNew, MainWindow main) throws Exception
  {
    File update = new File(site, "www.reciter-updates.example/quranreciter/update.txt");
    // With no file the site answers 404, which the check reports as no connection.
    if (version == null)
      update.delete();
    else
      StubSite.put(site, "www.reciter-updates.example/quranreciter/update.txt", (version + "\nNew reciters\n").getBytes());
    messages.clear();
    new AutoUpdater(onlyNew, main);
    // A copy, because the next check clears messages.
    return new ArrayList<String>(messages);
  }

  @Test
  public void offersOnlyANewerVersion() throws Exception
  {
    List<String> shown = check("1.10", false, null);
    assertEquals(1, shown.size());
    assertTrue(shown.get(0), shown.get(0).startsWith("There is a new update available: 1.10."));
    assertTrue(shown.get(0).endsWith("Update includes: \nNew reciters"));
    for (String version : new String[] {"1.05", "1.04"})
    {
      shown = check(version, false, null);
      assertEquals(1, shown.size());
      assertTrue(shown.get(0), shown.get(0).startsWith("You have the latest version '1.05' installed."));
    }
  }

  @Test
  public void silentCheckSpeaksOnlyOfANewVersionOnceADay() throws Exception
  {
    // A silent check of the installed version shows nothing but stores today's date; a newer 1.06
    // stays silent that same day until the date is removed.
    assertEquals(0, check("1.05", true, null).size());
    assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), QuranReciter.quranProps.getProperty("lastcheck"));
    assertEquals(0, check("1.06", true, null).size());
    QuranReciter.quranProps.remove("lastcheck");
    assertEquals(1, check("1.06", true, null).size());

    assertEquals(0, check(null, true, null).size());
    // A missing update file is silent in a silent check and reported otherwise.
    List<String> shown = check(null, false, null);
    assertEquals(1, shown.size());
    assertTrue(shown.get(0), shown.get(0).startsWith("Could not connect to the internet."));
  }

  @Test
  public void addsEachNewReciterOnceToTheChooser() throws Exception
  {
    // The stored reciters asserted below hold only TestNew, so Husary in this list is not taken as
    // new.
    StubSite.put(site, "www.reciter-updates.example/quranreciter/reciters_v102.txt",
                 "Husary: Mahmoud Khalil Al-Husary\nTestNew: A new reciter\n".getBytes());
    MainWindow main = new MainWindow();
    List<String> shown = check("1.05", false, main);
    assertEquals(2, shown.size());
    assertTrue(shown.get(1), shown.get(1).contains("A new Reciter(s) has been added to the list!"));
    // A second check with the same list adds no notice, so a new reciter is announced once.
    assertEquals(1, check("1.05", false, main).size());
    // Stored as a comma before each name:description pair, with the space after the colon dropped.
    assertEquals(",TestNew:A new reciter", QuranReciter.quranProps.getProperty("reciters"));
    int found = 0;
    for (int i = 0; i < main.cmbReciter.getItemCount(); i++)
      if (main.cmbReciter.getItemAt(i).equals("TestNew"))
        found++;
    assertEquals(1, found);
    main.dispose();
  }
}
