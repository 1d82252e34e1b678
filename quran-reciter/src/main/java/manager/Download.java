package manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

import javax.swing.JOptionPane;

// This class downloads a file from a URL.
    class Download extends Observable implements Runnable
    {
        // Max size of download buffer.
        private static final int MAX_BUFFER_SIZE = 1024;

        // These are the status names.
        public static final String STATUSES[] = {" Downloading", " Paused",
          " Complete", " Cancelled", " Error Connecting", " Not Downloaded"};

        // These are the status codes.
        public static final int DOWNLOADING = 0;
        public static final int PAUSED = 1;
        public static final int COMPLETE = 2;
        public static final int CANCELLED = 3;
        public static final int ERROR = 4;
        public static final int NOT_DOWNLOADED=5;

        private URL url; // download URL
        private int size; // size of download in bytes
        private int downloaded; // number of bytes downloaded
        private int status; // current status of download
        private String reciterName=null; // Name of reciter for this download
        private String surahName=null;   // Name of surah for this download
        private String surahNum=null;    // Surah index number for this download
        private int currState=-1;    // The state (DOWNLOADING, PAUSED, CANCELLED, etc.) of current download
        private static String defaultDownloadLink = "http://recitations.example/quranreciter/recitation/"; //The default download link
        private String downloadURLLink=null; //The full download link fetched by GetDownloadLink(), or null if none was found

        // Constructor for Download.
        public Download(String reciter, String surahNum, String surahName, int currState)
        {
            this.reciterName=reciter;
            this.surahName=surahName;
            this.surahNum=surahNum;
            this.currState=currState;

            size =-1;
            downloaded = 0;
            status = currState;
        }

        //Helper function to get a  file download link given reciter
        private void GetDownloadLink()
        {
            downloadURLLink=null;
            String reciterLink = "http://recitations.example/quranreciter/getdownloadlink.php?reciter=" + reciterName + "&surah=" + surahNum;
            try
            {
                URL query=new URL(reciterLink);
                BufferedReader in = new BufferedReader(new InputStreamReader(query.openStream()));
                String downloadLink=null;

                try
                {
                    downloadLink=in.readLine();
                    if (downloadLink!=null && downloadLink.trim().length()>0 && verifyUrl(downloadLink))
                        downloadURLLink=downloadLink;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                in.close();
            }
            catch (Exception e)
            {
            }
        }

      private boolean verifyUrl(String url)
      {
        // Only allow HTTP URLs.
        if (!url.toLowerCase().startsWith("http://"))
          return false;

        // Verify format of URL.
        URL verifiedUrl = null;
        try
        {
          verifiedUrl = new URL(url);
        }
        catch (Exception e)
        {
          return false;
        }

        // Make sure URL specifies a file.
        if (verifiedUrl.getFile().length() < 2)
          return false;

        return true;
      }


        // Get this download's URL.
        public String getUrl()
        {
            return url.toString();
        }

        // Get this download's name.
        public String getName()
        {
            return surahName;
        }

        // Get this download's size.
        public int getSize()
        {
            return size;
        }

        // Get this download's progress.
        public float getProgress()
        {
          float temp=0;
          try
          {
            temp=((float)(downloaded)/size)*100;
          }
          catch(Exception ex)
          {
            temp=0;
          }
          return temp;
        }

        // Get this download's status.
        public int getStatus()
        {
            return status;
        }

        // Pause this download.
        public void pause()
        {
            status = PAUSED;
            stateChanged();
        }

        // Resume this download.
        public void resume()
        {
            status = DOWNLOADING;
            stateChanged();
            download();
        }

        // Cancel this download.
        public void cancel()
        {
            status = CANCELLED;
            stateChanged();
        }

        // Mark this download as having an error.
        private void error()
        {
            status = ERROR;
            stateChanged();
        }

        // Mark this download as having not downloaded.
        private void not_downloaded()
        {
            status =NOT_DOWNLOADED;
            stateChanged();
        }

        // Start or resume downloading.
        private void download()
        {
            Thread thread = new Thread(this);
            thread.start();
        }

        // Path of the partial file named after the URL's file, in the reciter's folder (made if missing).
        private String getFileName(URL url)
        {
            String fileName = url.getFile();

            File folder = new File (System.getProperty("user.dir") + File.separatorChar + "recitation" + File.separatorChar + reciterName);
            if (!folder.exists())
            {
              folder.mkdirs();
            }

            return System.getProperty("user.dir") + File.separatorChar + "recitation" + File.separatorChar + reciterName + File.separatorChar + fileName.substring(fileName.lastIndexOf('/') + 1) + ".part";
        }


        // Rename the newly finished downloaded file
        private boolean renameFile(String filename)
        {
          String actualName = System.getProperty("user.dir") + File.separatorChar + "recitation" + File.separatorChar + reciterName + File.separatorChar + surahNum + ".mp3";

          File finishedFile = new File(actualName);
          File partFile=new File(filename);

          try
          {
            finishedFile.delete();
          }
          catch(Exception ex)
          {
            //file was not existing: ignore
          }

          try
          {
            return partFile.renameTo(new File(actualName));
          }
          catch(Exception ex)
          {

            ex.printStackTrace();
            return false;
          }

        }



        //Thread.  Download file.
        public void run()
        {
            RandomAccessFile file = null;
            InputStream stream = null;

            if (status==COMPLETE)
              return;
            //Initialize talking to the web server

            if (status==DOWNLOADING)
            {
              try
              {
                  //Try to get the current relevant download link for this reciter....
                  GetDownloadLink();
                  if (downloadURLLink!=null)
                  {
                    //ok, we got a link
                    url=new URL(downloadURLLink);
                  }
                  else
                  {
                    url= new URL(defaultDownloadLink + reciterName + "/" + surahNum + ".mp3");
                  }
              }
              catch(Exception ex)
              {
                ex.printStackTrace();
              }
            }

            try
            {
                // Open connection to URL.
                HttpURLConnection connection =(HttpURLConnection) url.openConnection();

                // Specify what portion of file to download.
                connection.setRequestProperty("Range", "bytes=" +
                  downloaded + "-");

                // Connect to server.
                connection.connect();

                // Make sure response code is in the 200 range.
                if (connection.getResponseCode() / 100 != 2)
                {
                  error();
                }

                // Check for valid content length.
                int contentLength = connection.getContentLength();
                if (contentLength < 1) {
                  error();
                }

                /* Set the size for this download if it
                hasn't been already set. */
                if (size == -1) {
                  size = contentLength;
                  stateChanged();
                }

                // Open file and seek to the already downloaded position.
                file = new RandomAccessFile(getFileName(url), "rw");
                file.seek(downloaded);

                stream = connection.getInputStream();
                while (status == DOWNLOADING && downloaded < size) {
                  /* Size buffer according to how much of the
                  file is left to download. */
                  byte buffer[];
                  if (size - downloaded > MAX_BUFFER_SIZE) {
                    buffer = new byte[MAX_BUFFER_SIZE];
                  } else {
                    buffer = new byte[size - downloaded];
                  }

                  // Read from server into buffer.
                  int read = stream.read(buffer);
                  if (read == -1)
                    break;

                  // Write buffer to file.
                  file.write(buffer, 0, read);
                  downloaded += read;
                  stateChanged();
                }

                }
            catch (Exception e)
              {
                e.printStackTrace();
                error();
              }
            finally
            {
              // Close file.
              if (file != null)
              {
                try
                {
                  file.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
              }

                // Close connection to server.
              if (stream != null)
              {
                try
                {
                  stream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
              }

              //Rename the file we just finished downloading (provided the download complete)
              if (status==DOWNLOADING)
              {
                if ( renameFile(getFileName(url)))
                {
                  status=COMPLETE;
                  stateChanged();
                }
                else
                {
                  JOptionPane.showOptionDialog(null, "File could not be downloaded. Please make sure you have the relevant permissions.", "Error downloading file", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null);
                }
              }
              else if((status==CANCELLED) || (status==NOT_DOWNLOADED)) //Stopped prematurely: delete file
              {
                try
                {
                  File partialFile = new File(getFileName(url));
                  partialFile.delete();
                  status=NOT_DOWNLOADED;
                  downloaded=0;
                }
                catch (Exception ex)
                {
                  //Cannot delete file? Entire directory may be read only: Do nothing
                }
                downloaded=0;
              }
            }


        }

        // Notify observers that this download's status has changed.
        private void stateChanged()
        {
            setChanged();
            notifyObservers();
        }
    }
