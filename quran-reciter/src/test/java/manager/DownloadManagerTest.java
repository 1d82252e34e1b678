/*
 * Tests the download window and single downloads against StubSite, which serves a local folder as
 * the HTTP proxy. Class setup writes one block of random bytes as surahs 2 and 3 of a test
 * reciter. Each test checks the files in recitation/TestReciter under the working directory, which
 * is emptied after every test. Pause and cancel are triggered from an observer on the download's
 * own thread, and every wait polls for at most ten seconds.
 */
package manager;

import static org.junit.Assert.*;

import com.quadalix.MainWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.StubSite;

public class DownloadManagerTest
{
  private static final String RECITER = "TestReciter";
  private static final File RECITATIONS = new File(System.getProperty("user.dir"), "recitation/" + RECITER);
  private static byte[] mp3 = new byte[100000];
  private static File site;

  @BeforeClass
  public static void startServer() throws Exception
  {
    // A fixed seed gives the same 100000 bytes on every run, so a failed comparison can be
    // repeated.
    new Random(7).nextBytes(mp3);
    site = StubSite.start();
    for (int surah = 2; surah <= 3; surah++)
      StubSite.put(site, "recitations.example/quranreciter/recitation/" + RECITER + "/" + surah + ".mp3", mp3);
  }

  @AfterClass
  public static void stopServer()
  {
    StubSite.stop();
  }

  @After
  public void deleteRecitations()
  {
    // Files are deleted before the folders because a folder that still holds files is not deleted;
    // listFiles gives null when no test created the folder.
    File files[] = RECITATIONS.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
      files[i].delete();
    RECITATIONS.delete();
    RECITATIONS.getParentFile().delete();
  }

  @Test
  public void downloadsTheShownSurahOfTheChosenReciter() throws Exception
  {
    final MainWindow main = new MainWindow();
    SwingUtilities.invokeAndWait(() -> {
      main.cmbReciter.addItem(RECITER);
      main.cmbReciter.setSelectedItem(RECITER);
    });
    main.selectedSurah = 1;
    // Puts a one-byte surah 1 on disk before the manager is built, so that row 0 reads Complete;
    // the asserts show that row 1 is the one saved as 2.mp3.
    StubSite.put(RECITATIONS.getParentFile(), RECITER + "/1.mp3", new byte[1]);
    final DownloadManager manager = new DownloadManager(main);
    assertEquals(" Complete", manager.tableModel.getValueAt(0, 3));
    assertEquals(1, manager.tblDownloads.getSelectedRow());
    assertEquals(" Not Downloaded", manager.tableModel.getValueAt(1, 3));

    SwingUtilities.invokeAndWait(() -> manager.btnDownload.doClick());
    waitFor(manager.downloads[1], Download.COMPLETE);
    // Runs only after any table updates that the download thread queued on the event thread, so
    // the cells read below are current.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals(" Complete", manager.tableModel.getValueAt(1, 3));
    assertEquals(100f, manager.tableModel.getValueAt(1, 2));
    assertFalse(manager.btnDownload.isEnabled());
    assertArrayEquals(mp3, Files.readAllBytes(new File(RECITATIONS, "2.mp3").toPath()));
    // Data goes to a .part file while the download runs; completion must leave only the final
    // name.
    assertFalse(new File(RECITATIONS, "2.mp3.part").exists());
    manager.dispose();
    main.dispose();
  }

  @Test
  public void resumeContinuesFromTheByteReached() throws Exception
  {
    Download download = new Download(RECITER, "3", "x", Download.NOT_DOWNLOADED);
    stopAtFirstBytes(download, false);
    assertEquals(Download.PAUSED, download.getStatus());
    long reached = new File(RECITATIONS, "3.mp3.part").length();
    // The pause must fall inside the file, or the resume below would have nothing left to fetch.
    assertTrue(reached > 0 && reached < mp3.length);

    download.resume();
    waitFor(download, Download.COMPLETE);
    assertArrayEquals(mp3, Files.readAllBytes(new File(RECITATIONS, "3.mp3").toPath()));
  }

  @Test
  public void cancelDeletesThePartFileAndStartsAgainFromTheStart() throws Exception
  {
    Download download = new Download(RECITER, "3", "x", Download.NOT_DOWNLOADED);
    stopAtFirstBytes(download, true);
    assertEquals(Download.NOT_DOWNLOADED, download.getStatus());
    assertFalse(new File(RECITATIONS, "3.mp3.part").exists());
    assertFalse(new File(RECITATIONS, "3.mp3").exists());

    download.resume();
    waitFor(download, Download.COMPLETE);
    assertArrayEquals(mp3, Files.readAllBytes(new File(RECITATIONS, "3.mp3").toPath()));
  }

  @Test
  public void resumeEndsAtTheSizeFirstGivenWhenTheServerSendsMore() throws Exception
  {
    String path = "recitations.example/quranreciter/recitation/" + RECITER + "/4.mp3";
    StubSite.put(site, path, mp3);
    Download download = new Download(RECITER, "4", "x", Download.NOT_DOWNLOADED);
    stopAtFirstBytes(download, false);
    // Example: the server's copy grows from 100000 to 105000 bytes after the pause, yet the
    // resumed file must be exactly the first 100000.
    StubSite.put(site, path, Arrays.copyOf(mp3, mp3.length + 5000));
    download.resume();
    waitFor(download, Download.COMPLETE);
    assertArrayEquals(mp3, Files.readAllBytes(new File(RECITATIONS, "4.mp3").toPath()));
  }

  // Starts the download, pauses or cancels it on its own thread once its first bytes are written, and waits for that thread.
  private static void stopAtFirstBytes(final Download download, final boolean cancel) throws Exception
  {
    // A one-element array lets the anonymous observer hand the download thread back to this
    // method.
    final Thread thread[] = new Thread[1];
    download.addObserver(new Observer()
    {
      public void update(Observable o, Object arg)
      {
        // Progress above zero means some bytes are on disk; the null check and the removal below
        // make the stop happen once.
        if (thread[0] == null && download.getStatus() == Download.DOWNLOADING && download.getProgress() > 0)
        {
          thread[0] = Thread.currentThread();
          download.deleteObserver(this);
          if (cancel)
            download.cancel();
          else
            download.pause();
        }
      }
    });
    download.resume();
    // Polls at most 200 times 50 ms, ten seconds; if the observer never fired, thread[0] is still
    // null and the join throws, failing the test.
    for (int i = 0; thread[0] == null && i < 200; i++)
      Thread.sleep(50);
    // Waiting for the download thread means the pause or cancel has finished before the caller
    // reads the status and the files.
    thread[0].join(10000);
  }

  private static void waitFor(Download download, int status) throws Exception
  {
    for (int i = 0; download.getStatus() != status && i < 200; i++)
      Thread.sleep(50);
    assertEquals(Download.STATUSES[status], Download.STATUSES[download.getStatus()]);
  }
}
