/*
 * Sets up a Windows tray icon with a popup menu through systray4j and ties it to the main window.
 * The constructor runs the setup only when no earlier instance has succeeded and os.name names a
 * Windows other than 95, 98 or ME. Success sets systrayworking and makes closing the window hide
 * it. Menu picks arrive in menuItemSelected, keyed by action command. A left click on the icon
 * toggles the window and swaps the menu item at index 2 between Hide and Restore. UpdateState and
 * iconLeftClicked use menu and mainWindow directly, so they rely on a successful construction.
 */
package SysTray;

import com.quadalix.MainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;
import snoozesoft.systray4j.SysTrayMenuListener;

import util.AutoUpdater;

public class NativeSysTray implements SysTrayMenuListener,ActionListener,ChangeListener,SysTrayInterface {
  /**
   * Set only at the end of a successful setup, so any later NativeSysTray skips setup and reports
   * IsWorking() as false.
   */
  static private NativeSysTray thisInst = null;

  SysTrayMenu menu = null;
  MainWindow mainWindow = null;
  public boolean systrayworking = false;
  
  SysTrayMenuItem menuAbout;
  SysTrayMenuItem menuExit;
  SysTrayMenuItem menuCheckUpdate;
  SysTrayMenuItem menuRestore;
  SysTrayMenuItem menuMinimize;
  
  final String Win95="windows 95";
  final String Win98="windows 98";
  final String WinME="windows me";
  final String WinNT="windows nt";
  
  public NativeSysTray(MainWindow mainwin) {
    try {
      String osname = System.getProperty("os.name").toLowerCase();
      // For example "windows xp" starts with "windows" and with none of the excluded prefixes, so
      // setup runs; "windows 98" or "linux" leave systrayworking false.
      if (thisInst==null && osname.startsWith("windows") && 
      		!(osname.startsWith(Win95) || osname.startsWith(Win98) || osname.startsWith(WinME)) ) {
        mainWindow = mainwin;
        // The icon comes from the classpath resource /images/favicon1.ico. A NoClassDefFoundError
        // from classForName is an Error, not an Exception, so the catch below does not take it.
        SysTrayMenuIcon icon = new SysTrayMenuIcon(classForName("SysTray.NativeSysTray").getResource("/images/favicon1.ico"));
        icon.addSysTrayMenuListener(this);
        menu =  new SysTrayMenu(icon, "Qir'at Quran Reciter");
  
    		menuAbout = new SysTrayMenuItem("About Qir'at Quran Reciter for PCs", "about");
    		menuAbout.addSysTrayMenuListener(this);
    
    		menuExit = new SysTrayMenuItem("Exit", "exit");
    		menuExit.addSysTrayMenuListener(this);
    
    		menuCheckUpdate = new SysTrayMenuItem("Check for updates", "update");
    		menuCheckUpdate.addSysTrayMenuListener(this);
    
    		menuRestore = new SysTrayMenuItem("Restore","restore");
    		menuRestore.addSysTrayMenuListener(this);
  
    		menuMinimize = new SysTrayMenuItem("Hide","minimize");
    		menuMinimize.addSysTrayMenuListener(this);
  
    		// Hide goes in at the position that UpdateState and iconLeftClicked replace by index
    		// 2, so changing this order changes which item they swap.
    		menu.addItem(menuExit);
    		menu.addSeparator();
    		menu.addItem(menuMinimize);
    		menu.addSeparator();
    		menu.addItem(menuCheckUpdate);
    		menu.addItem(menuAbout);
    		// With the tray working, closing the window only hides it, and the tray icon stays as
    		// the way back.
    		mainWindow.setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
        systrayworking = true;
        thisInst = this;
      }
    } catch (Exception ex) {
    	systrayworking = false;
    }
  }
  
  public boolean IsPopupSupported() {
  	return false;
  }
  
  public void SetToolTip(String tip) {
    if (systrayworking) menu.setToolTip(tip);
  }
  
  public void actionPerformed(ActionEvent e) {
  }
  
  public void stateChanged(ChangeEvent event) {
  }
  
  /**
   * Both "minimize" and "restore" call iconLeftClicked, which picks hide or show from the window's
   * current visibility, not from the command. "exit" ends the process only when the user answers
   * Yes.
   */
  public void menuItemSelected(SysTrayMenuEvent e) {
    if (e.getActionCommand().equals("exit")) {
      if (JOptionPane.showOptionDialog(mainWindow, 
        "Are you sure you want to exit the program?", 
        "Exit Qir'at Quran Reciter",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, null, null)!=JOptionPane.YES_OPTION) return;
      System.exit(0);
    } else if (e.getActionCommand().equals("about")) {
    } else if (e.getActionCommand().equals("update")) {
      new AutoUpdater(false);
    } else if (e.getActionCommand().equals("minimize")) {
      iconLeftClicked(null);
    } else if (e.getActionCommand().equals("restore")) {
      iconLeftClicked(null);  
    }
  }
  
	public void UpdateState() {
		if (mainWindow.isVisible()) {
			menu.removeItemAt(2); menu.addItem(menuMinimize,2);
		} else {
			menu.removeItemAt(2); menu.addItem(menuRestore, 2);  			
		}
	}
  
  /**
   * The event is not read, so menuItemSelected can pass null. Showing the window makes it visible,
   * un-minimizes it with setState(NORMAL), raises it, then moves focus to the editor.
   */
  public void iconLeftClicked(SysTrayMenuEvent e) {
    if (mainWindow.isVisible()) {
      mainWindow.setVisible(false); menu.removeItemAt(2); menu.addItem(menuRestore, 2);  
    } else {
      mainWindow.setVisible(true);
      mainWindow.requestFocus();
      mainWindow.setState(JFrame.NORMAL);
      mainWindow.toFront();
      menu.removeItemAt(2); menu.addItem(menuMinimize,2);
      mainWindow.txtEditor.requestFocus();
    }  
  }
  
  public boolean IsWorking() {
  	return systrayworking;
  }
    
  public void iconLeftDoubleClicked(SysTrayMenuEvent e) {
  }
  
  public void DisplayMessage(String msg,String title) {
  }
  
  static Class classForName(String className) {
	try {
		return (Class.forName(className));
	} catch (ClassNotFoundException cnfe) {
		throw new NoClassDefFoundError(cnfe.getMessage());
	}
  }
}
