package update;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an address in the desktop's browser: through java.awt.Desktop where it can browse, else
 * through the system's opener command (rundll32 on Windows, open on Mac OS, xdg-open elsewhere).
 */
public class UrlOpener
{
	private static String[] command = null;

	/**
	 * Chooses the way open will use.
	 */
	public static void init() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			command = null;
			return;
		}
		String os = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		if (os.startsWith("windows")) { //$NON-NLS-1$
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler" }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (os.startsWith("mac")) { //$NON-NLS-1$
			command = new String[] { "open" }; //$NON-NLS-1$
		}
		else {
			command = new String[] { "xdg-open" }; //$NON-NLS-1$
		}
	}

	public static void open(String url) {
		try {
			if (command == null) {
				Desktop.getDesktop().browse(new URI(url));
			}
			else {
				String[] cmd = new String[command.length + 1];
				System.arraycopy(command, 0, cmd, 0, command.length);
				cmd[command.length] = url;
				Runtime.getRuntime().exec(cmd);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
