/*
 * Forwards window closing and closed events to the DownloadManager given at construction, which
 * handles them in this_windowClosing and this_windowClosed.
 */
package manager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DownloadManager_this_windowAdapter
  extends WindowAdapter
{
  private DownloadManager adaptee;
  DownloadManager_this_windowAdapter(DownloadManager adaptee)
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing(e);
  }

  public void windowClosed(WindowEvent e)
  {
    adaptee.this_windowClosed(e);
  }
}
