package util;

import update.UrlOpener;

/**
 * Opens a web page in the user's browser; AutoUpdater uses it for the download page of a new version.
 * The work is done by update.UrlOpener of the Prayer Times program, so there is one implementation.
 */
public class Browser
{
  public static void init()
  {
    UrlOpener.init();
  }

  public static void displayURL(String url)
  {
    UrlOpener.open(url);
  }
}
