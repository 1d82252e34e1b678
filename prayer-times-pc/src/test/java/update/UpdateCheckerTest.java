/*
 * Runs UpdateChecker with the JVM's HTTP proxy set to a FileServer on a local port, which answers
 * from a temporary folder laid out by host name and path. The server starts once for the class;
 * each test writes the version text to versionFile and starts a daemon thread that records the
 * title of each newly shown JDialog and disposes it on the event thread. Tests compare the
 * recorded titles in call order, and point the proxy at a port no one listens on to make the
 * connection fail.
 */
package update;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quadalix.PrayerTimesPC;

import stubserver.FileServer;

/**
 * Runs UpdateChecker against the stand-in server, reached as the HTTP proxy. Each dialog shown is
 * recorded by its title and closed, which answers No to the download offer.
 */
public class UpdateCheckerTest
{
	static File versionFile;
	static int port;
	/**
	 * Synchronized because the closer thread adds titles while the test thread reads the list.
	 */
	final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	Thread closer;

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port; closing the socket releases it for the server
		// or leaves it unused.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		final File folder = Files.createTempDirectory("updates").toFile();
		// The file sits under the update host name and path inside the served folder.
		versionFile = new File(folder, "www.vendor.example/prayertimes/app/update_basic.txt");
		versionFile.getParentFile().mkdirs();
		port = freePort();
		Thread t = new Thread() {
			public void run() {
				try {
					FileServer.main(new String[] { String.valueOf(port), folder.getPath() });
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		// Waits at most 100 times 50 ms, 5 seconds, until the server accepts a connection.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			}
			catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}

	@Before
	public void watchDialogs() {
		// Fresh properties, so no lastcheck from an earlier test stops a silent check.
		PrayerTimesPC.prayerProps = new Properties();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		closer = new Thread() {
			public void run() {
				Set<Window> seen = new HashSet<Window>();
				while (!isInterrupted()) {
					for (final Window w : Window.getWindows()) {
						// seen.add keeps a dialog from being recorded again while its dispose
						// waits on the event queue.
						if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
							dialogs.add(((JDialog) w).getTitle());
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									w.dispose();
								}
							});
						}
					}
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
						// An interrupt during sleep clears the flag, so the loop ends here rather
						// than at its test.
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
	}

	@After
	public void stop() {
		closer.interrupt();
	}

	void serve(String text) throws Exception {
		FileWriter w = new FileWriter(versionFile);
		w.write(text);
		w.close();
	}

	String today() {
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}

	/** From the menu: the three answers. Versions compare as numbers: 1.3 is newer than 1.22. */
	@Test
	public void newerSameAndNoServer() throws Exception {
		serve("1.3\nQibla for more cities\n");
		new UpdateChecker(false);
		// 1.22 counts as the same version and gets the no-update answer.
		serve("1.22\n");
		new UpdateChecker(false);
		// The freshly freed port has no listener, so the connection fails and the error dialog
		// shows.
		System.setProperty("http.proxyPort", String.valueOf(freePort()));
		new UpdateChecker(false);
		assertEquals("[New Update Found!, No update found, Error connection to server]", dialogs.toString());
	}

	/** At start: silent, once a day, and it speaks only of a newer version. */
	@Test
	public void silentCheckOnceADay() throws Exception {
		serve("1.22\n");
		// A silent check that finds no newer version shows nothing but still stores today's date
		// in lastcheck.
		new UpdateChecker(true);
		assertEquals(today(), PrayerTimesPC.prayerProps.getProperty("lastcheck"));
		serve("1.3\n");
		// The same day no check is made, so the newer 1.3 brings no dialog.
		new UpdateChecker(true);
		assertEquals("[]", dialogs.toString());
		// Removing lastcheck allows the check again, which now finds 1.3.
		PrayerTimesPC.prayerProps.remove("lastcheck");
		new UpdateChecker(true);
		System.setProperty("http.proxyPort", String.valueOf(freePort()));
		PrayerTimesPC.prayerProps.remove("lastcheck");
		// A silent check that cannot connect shows no error, so only one title is recorded.
		new UpdateChecker(true);
		assertEquals("[New Update Found!]", dialogs.toString());
	}
}
