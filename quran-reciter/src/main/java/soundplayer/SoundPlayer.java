/*
 * Wraps a BasicPlayer to play one audio file and keeps a MainWindow's seek slider in step with
 * playback. The constructor opens the file and registers this object as the player's listener;
 * play, pause, resume and stop drive the player and record the shared static STATE. The opened
 * callback stores the total bytes and duration and enables the slider, progress moves the slider
 * on a 0 to 300 scale, and SetSeek maps that scale back to a byte position. At end of media it
 * stops through the window and replays the same file when repeat is on.
 */
package soundplayer;

import com.quadalix.MainWindow;

import java.io.File;
import java.util.Map;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

public class SoundPlayer implements BasicPlayerListener
{

  BasicPlayer player = null;
  BasicController control = null;
  String filePath = null;
  long lengthInSeconds = 0;
  long totalBytes = 0;
  // 1 = playing, 2 = paused, 3 = stopped
  public static int STATE = 0;
  private MainWindow mainWindow = null;
  int pos_bytes = 0;

  public SoundPlayer(String filePath, MainWindow main, int vol)
  {
    mainWindow = main;
    player = new BasicPlayer();
    control = player;
    player.addBasicPlayerListener(this);

    this.filePath = filePath;

    try
    {
      // A failure to open is only printed; the constructor still returns normally.
      control.open(new File(filePath));
      control.setPan(0.0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void play()
  {
    try
    {
      control.play();
      STATE = 1;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

  }

  public void resume()
  {
    try
    {
      control.resume();
      STATE = 1;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void playAsync()
  {
    play();
  }

  public void stop()
  {
    try
    {
      control.stop();
      STATE = 3;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public float pause()
  {
    try
    {
      control.pause();
      STATE = 2;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Returns 0.0 whether or not the pause succeeded.
    return 0.0f;
  }


  //sets volume relative to the maximum value of the slider
  public void SetVolume(float value)
  {
    try
    {
      //Gain as a fraction of the slider's maximum
      float gain = (value == 0 ? 0: value/mainWindow.sliderVolume.getMaximum() );
        control.setGain(gain);
    }
    catch(Exception ex)
    {
      //couldn't set the volume
    }
  }

  public long GetTotalSeconds()
  {
    return lengthInSeconds;
  }

  public void display(String msg)
  {
  }
  public void opened(Object stream, Map properties)
  {
    totalBytes=Long.parseLong(properties.get("audio.length.bytes").toString());
    lengthInSeconds = ( (Long) properties.get("duration")).longValue() / 1000000; //duration is in microseconds, lengthInSeconds is in seconds
    mainWindow.mp3Slider.setEnabled(true);
  }

  public void progress(int bytesread,
                              long microseconds,
                              byte[] pcmdata,
                              Map properties)
  {
    pos_bytes = Integer.parseInt(properties.get("mp3.position.byte").toString()); //in bytes
    // Example: with totalBytes 3,000,000 and a position of 1,500,000 the slider goes to 150;
    // totalBytes is set in opened, so this scaling depends on opened having run first.
    int sliderValue = Math.round(((float)pos_bytes/totalBytes) * 300);
    mainWindow.mp3Slider.setValue(sliderValue);
  }

  public long GetTotalBytes()
  {
    return totalBytes;
  }

  public int GetByteValue()
  {
    return pos_bytes;
  }

  public void stateUpdated(BasicPlayerEvent event)
  {
    if (event.toString().startsWith("EOM"))
    {
      //end of file: reset the slider, stop, and replay if repeat is on
      System.out.println("END OF FILE: " + MainWindow.repeat_audio);
      mainWindow.mp3Slider.setValue(300);
      mainWindow.mp3Slider.setEnabled(false);
      mainWindow.StopPlayer();
      if (MainWindow.repeat_audio == 1)
      {
        System.out.println("Playing again...");
        mainWindow.PlayPlayer(filePath);
      }

    }
  }
  public void setController(BasicController controller)
  {
  }

  //This function sets the seek value to the given value (using a value range from 0 to 300)
  public void SetSeek(int val)
  {
    // Example: val 150 with totalBytes 3,000,000 seeks to byte 1,500,000; a failed seek is ignored
    // and playback stays where it was.
    long bytePosition = Math.round(( (float) val / 300) * totalBytes);
    try
    {
      control.seek(bytePosition);
    }
    catch(Exception ex)
    {
    }
  }


}
