package util;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import stubserver.FileServer;

/** Test helper: the stub server of the stubs module on a free localhost port, serving a new folder, as Java's HTTP proxy. */
public class StubSite
{
  public static File start() throws Exception
  {
    final File folder = Files.createTempDirectory(new File(System.getProperty("user.dir")).toPath(), "stubsite").toFile();
    ServerSocket free = new ServerSocket(0);
    final String port = String.valueOf(free.getLocalPort());
    free.close();
    Thread server = new Thread(() -> {
      try
      {
        FileServer.main(new String[] {port, folder.getPath()});
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });
    server.setDaemon(true);
    server.start();
    for (int i = 0; ; i++)
    {
      try
      {
        new Socket("localhost", Integer.parseInt(port)).close();
        break;
      }
      catch (Exception e)
      {
        if (i > 100)
          throw e;
        Thread.sleep(50);
      }
    }
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", port);
    return folder;
  }

  public static void stop()
  {
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  /** Writes a file of the site, making its folders. */
  public static File put(File folder, String path, byte[] data) throws Exception
  {
    File file = new File(folder, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), data);
    return file;
  }
}
