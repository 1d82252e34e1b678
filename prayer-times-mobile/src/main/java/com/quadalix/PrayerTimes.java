/*
 * Runs a MIDP prayer-times application. startApp shows a start ad through VservManager until
 * VservManager.startMainApp is set, after which it calls startMainApp; that method refreshes a
 * MainScreen and shows the settings form, the info form, an athan screen or the main screen.
 * constructorMainApp has to run before startMainApp because it builds the commands, stores the
 * static instance that showEndAd uses and creates mainScreen. commandAction routes menu commands
 * into MainScreen, and Exit goes through showEndAd, which calls destroyApp and then the end ad.
 * destroyApp registers a push alarm for the next entry whose alertOn flag is set.
 */
package com.quadalix;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PrayerTimes extends MIDlet implements CommandListener {
    public MainScreen mainScreen;
    public Display display;
    public Command startCommand;
    public Command infoCommand;
    public Command settingsCommand;
    public Command qiblaCommand;
    public Command loadCityCommand;
    public Command saveCityCommand;
    public Command customCitiesCommand;
    public Command prayerCalendarCommand;
    public Command dateConverterCommand;
    public Command islamicEventsCommand;
    public Command aboutCommand;
    public Command minimizeCommand;
    public Command exitCommand;
    public Command minimizeConfirmCommand;
    public Command backCommand;
	Form minimizeForm;    
    /**
     * Lets the static showEndAd reach this MIDlet; it stays null until constructorMainApp runs.
     */
    static PrayerTimes instance;
    static MIDlet vservMidlet=null;
    static Hashtable configHashTable=null;
    /**
     * startApp runs again after every resume, so this flag makes sure only one start-ad manager is
     * built; this class never clears it.
     */
    static boolean isStartInstanceRunning=false;
    /**
     * Makes sure only one end-ad manager is built, however many times Exit is chosen.
     */
    static boolean isEndInstanceRunning=false;

    public void constructorMainApp() {
        // A lower priority number means a more important command, so Minimize (98) and Exit (99)
        // sort last in the menu; About uses the HELP type instead.
        startCommand = new Command("Start",Command.SCREEN,1);
        infoCommand = new Command("Info",Command.SCREEN,1);
        settingsCommand = new Command("Settings",Command.SCREEN,2);
        qiblaCommand = new Command("Qibla Compass",Command.SCREEN,3);
        loadCityCommand = new Command("Load City",Command.SCREEN,4);
        saveCityCommand = new Command("Save City",Command.SCREEN,5);
        customCitiesCommand = new Command("Custom Cities",Command.SCREEN,6);
        prayerCalendarCommand = new Command("Prayer Calendar",Command.SCREEN,7);
        dateConverterCommand = new Command("Date Converter",Command.SCREEN,8);
        islamicEventsCommand = new Command("Islamic Events",Command.SCREEN,9);
        aboutCommand = new Command("About",Command.HELP,30);
        minimizeCommand = new Command("Minimize",Command.SCREEN,98);
        exitCommand = new Command("Exit",Command.SCREEN,99);
        minimizeConfirmCommand = new Command("Minimize", Command.SCREEN,1);
        backCommand = new Command("Back", Command.BACK,2);
        minimizeForm = null;       
        try {
            // instance is set before the screen is built, so showEndAd still has a target if
            // MainScreen construction throws. That exception is only printed, which leaves
            // mainScreen null, and commandAction checks for that.
            instance = this;
            mainScreen = null;
            initMainScreen();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private final void initMainScreen() {
        display = Display.getDisplay(this);
        mainScreen = new MainScreen(display, this);
        // Only Start and Exit are attached to the main screen here.
        mainScreen.addCommand(startCommand);
        mainScreen.addCommand(exitCommand);
        mainScreen.setCommandListener(this);
    }

    public final void startMainApp() {
    	try{
			mainScreen.refresh();
	        // Checked in the order noLocation, infoShown, athanDue. Only the final else sets mainStarted.
	        if (mainScreen.athanDue || mainScreen.noLocation || mainScreen.infoShown) {
	        	if (mainScreen.noLocation) {	        		
	        		display.setCurrent(mainScreen.settingsForm);
	        	}
	        	else if (mainScreen.infoShown) {
	        		display.setCurrent(mainScreen.infoForm);	        		
	        	}
	        	else if (mainScreen.athanDue) {
		            // A new AthanScreen replaces any earlier one, and athanDismissed is cleared so
		            // the new alert counts as not yet dismissed.
		            mainScreen.athanScreen = new AthanScreen(mainScreen,false,mainScreen.prayerNames,mainScreen.current);
		        	mainScreen.athanDismissed = false;
		        	// beforeAthan runs before the screen is shown, and soundAthan runs after it.
		        	mainScreen.beforeAthan();
		            display.setCurrent(mainScreen.athanScreen);
		            mainScreen.soundAthan();		        
	        	}
	        }
	        else {
	        	// None of the above, just start
	        	mainScreen.prepareStart();
	        	mainScreen.mainStarted = true;
	        	// An athan screen left over from an earlier run stays in front after a resume, and
	        	// beforeShow is called before it is displayed again.
	        	if (mainScreen.athanScreen != null) {
	        		mainScreen.athanScreen.beforeShow();
	        		display.setCurrent(mainScreen.athanScreen);
	        	}
	        	else
	        		display.setCurrent(mainScreen);
	        }
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    public final void pauseMainApp() {
   	 	if (mainScreen.athanScreen != null)
  	 		mainScreen.athanScreen.pause();
    }
    
    /**
     * The boolean is ignored; the athan screen is torn down first and then the next alarm is
     * registered.
     */
    public final void destroyApp(boolean param) {
   	 	if (mainScreen.athanScreen != null)
   	 		mainScreen.athanScreen.destroy();
   	 	scheduleAlarm();
    }
    
    public final void pauseApp() {
        // Until the ad flow has started the main app there is no screen state to pause.
        if(VservManager.startMainApp==false)
        	return;
        pauseMainApp();
    }

    protected void startApp() {
    	if(VservManager.startMainApp)
    		startMainApp();
    	else {
    		if(isStartInstanceRunning)
    			return;
    		isStartInstanceRunning=true;
    		// A new table is built on each first start; showEndAd later overwrites the same static
    		// field with its own settings.
    		configHashTable=new java.util.Hashtable();
    		configHashTable.put("staticAdOnlyOnFailure","false");
    		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
    		configHashTable.put("zoneId","YOUR_ZONE_ID");
    		configHashTable.put("viewMandatory","true");
    		configHashTable.put("staticAdPosition","0");
    		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
    		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
    		configHashTable.put("showAds","true");
    		VservManager vservManager=new VservManager(this, configHashTable);
    		vservManager.showAtStart();
    	}		   	
    }

    public final void commandAction(Command c, Displayable d) {
    	if (c == exitCommand)
    	{
   			 try {
				// Exit is handled before the mainScreen null check, so it still works when screen
				// construction failed. A MIDletStateChangeException from showEndAd is swallowed.
				showEndAd();
			} catch (MIDletStateChangeException e) {
			}
    		return;
    	}
    	
    	if (mainScreen != null) {
	        if (c == aboutCommand) {
	            mainScreen.showAbout();
	        }
	        else if (c == settingsCommand) {
	            mainScreen.showSettings();
	        }
		    else if (c == qiblaCommand) {
		        // Qibla and the six commands after it only show an alert that the feature is not
		        // available, and open nothing.
		        mainScreen.showAlert("Qibla compass gives you direction of Qibla from true North as well as from the position of the Sun. This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    }
		    else if (c == startCommand) {
		        mainScreen.start();
		    }
		    else if (c == infoCommand) {
		        mainScreen.showInfo();
		    }
		    else if (c == loadCityCommand) {
		        mainScreen.showAlert("This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    }
		    else if (c == saveCityCommand) {
		        mainScreen.showAlert("This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    }
		    else if (c == dateConverterCommand) {
		        mainScreen.showAlert("This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    } 
		    else if (c == customCitiesCommand) {
		        mainScreen.showAlert("This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    }
		    else if (c == prayerCalendarCommand) {
		        mainScreen.showAlert("This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    }
		    else if (c == islamicEventsCommand) {
		        mainScreen.showAlert("This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor-store.example", "This is a pro feature",2);
		    }            
		    else if (c == minimizeCommand) {
		    	// A new form is built on each request, and its listener is this MIDlet, so its
		    	// Minimize and Back commands come back to the branches below.
		    	minimizeForm = new Form("Run in background");
		    	minimizeForm.append("Please note: Minimizing prayer times will hide the application and run it in background to ensure you are alerted with Athan on time in case auto-alerts option is not preferred.\n\nThis is only for phones that cannot otherwise minimize applications as some can (e.g. Nokia 9x00)\n\nHowever this may not work on all phones.\n\nPlease also note that other Java applications will not run until Prayer times is closed.");
		    	minimizeForm.addCommand(minimizeConfirmCommand);
		    	minimizeForm.addCommand(backCommand);
		    	minimizeForm.setCommandListener(this);
		    	display.setCurrent(minimizeForm);
		    }
		    else if (c == minimizeConfirmCommand) {
		    	// The main screen is shown again and the event thread sleeps one second.
		    	// setCurrent(null) then asks MIDP to move the application to the background, which
		    	// a device is free to ignore.
		    	display.setCurrent(mainScreen);
		    	minimizeForm = null;
		    	try { Thread.sleep(1000); } catch (Exception ex) { }
		    	display.setCurrent(null);
		    }
		    else if (c == backCommand) {
		    	display.setCurrent(mainScreen);
		    }        
    	}
    }

    public static void showEndAd() throws MIDletStateChangeException{
    	// destroyApp runs before the isEndInstanceRunning check, so every Exit press tears down
    	// the athan screen and registers the alarm again, even while the end ad is already
    	// showing.
    	instance.destroyApp(true);
    	vservMidlet=instance;
		if(isEndInstanceRunning)
			return;
    	isEndInstanceRunning=true;
		configHashTable=new java.util.Hashtable();
		configHashTable.put("staticAdOnlyOnFailure","false");
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("viewMandatory","true");
		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition","0");
		configHashTable.put("staticAdTemplate","staticAd_end.txt");
		configHashTable.put("showAds","true");	            		
		VservManager vservManager=new VservManager(vservMidlet,configHashTable);
   		vservManager.showAtEnd();    	
    }

    /**
     * Returns the first index at or after start, wrapping around past the end, whose alertOn entry is
     * nonzero. Returns -1 if there is none.
     */
    private int findNextIndex(int start) {
        // i is the array index (start + k) mod length for each step k, so at most one full pass is
        // made. For example, with alertOn {1,0,0,0,0,1} and start 3, indexes 3 and 4 are skipped
        // and 5 is returned; with only alertOn[0] set, indexes 3, 4 and 5 are checked and then 0
        // is returned. An empty array returns -1.
        for (int k = 0, i = start; k < mainScreen.alertOn.length; k++, i = (start + k) % mainScreen.alertOn.length)
            if (mainScreen.alertOn[i] != 0) return i;
        return -1;
    }  

    // Registers a push alarm so the MIDlet is woken up for the next set entry
    private void scheduleAlarm() {
        try {
			mainScreen.refresh();
            // Wraps to 0 past the end of times. For example, with times.length 6 and current 5, scanning
            // starts at 0.
            int calculated = mainScreen.current + 1; 
            if (calculated >= mainScreen.times.length) calculated = 0; 
            // The search wraps; setAlarmDelay takes tomorrow's time for an entry that has passed today.
            int nextIndex = findNextIndex(calculated);
            // No alarm is registered when no location is set, when auto alerts are off, or when no
            // alertOn entry is set.
            if (!mainScreen.noLocation && mainScreen.autoAlertsOn && nextIndex != -1)
            {
				// registerAlarm needs the fully qualified name of a MIDlet class in this suite,
				// and getClass gives the runtime class name.
				String midletClassName = this.getClass().getName();
				Date d = new Date();
				// setAlarmDelay runs before the alarm time is read, and the alarm fires mainScreen.alarmDelay
				// milliseconds from now.
				mainScreen.setAlarmDelay(nextIndex);
				// registerAlarm takes an absolute time in milliseconds since the epoch. MIDP keeps
				// one alarm per MIDlet, so this call replaces any earlier alarm for this class.
				PushRegistry.registerAlarm(midletClassName, d.getTime() + mainScreen.alarmDelay);
            }
		} 
		catch (Exception e) {
			// Any failure here, such as a SecurityException or ConnectionNotFoundException from
			// registerAlarm, is only printed, and the application closes without an alarm.
			e.printStackTrace();
		}
    }

}
