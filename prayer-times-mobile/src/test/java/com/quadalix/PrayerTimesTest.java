/*
 * Runs the MIDlet end to end in a headless emulator and checks what the user sees and which alarms
 * it registers. All tests share the static app, its in-memory record store and the recorded alarm
 * list, so each test starts from the settings the one before saved. The helpers save and at fill
 * the real settings form and press Save, restart calls startApp again, and waitFor, shown and
 * current poll the display because screens change on other threads. JUnit makes a new instance per
 * test, so s and place start afresh each time.
 */
package com.quadalix;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.io.PushRegistryDelegate;

import prayer.LocationSettings;

/**
 * Runs the MIDlet in MicroEmulator's headless host, on a phone whose clock is in GMT. The first
 * start (empty record store) is the emulator's own; later starts go through startApp again.
 * Tests run in name order: the first needs the first start, Exit ends the MIDlet last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrayerTimesTest {
    /**
     * An hour in milliseconds, kept as a double so expected delays written in decimal hours
     * multiply straight into milliseconds.
     */
    static final double HOUR = 3600000;
    static PrayerTimes app;
    // registerAlarm calls: MIDlet class name and time
    static List<Object[]> alarms = new ArrayList<Object[]>();
    /**
     * Set from app.mainScreen in each test or helper, because a new test instance starts with it
     * null.
     */
    MainScreen s;
    // the place that save fills in: city, latitude, longitude
    String[] place = { "Makkah", "21.4225", "39.8262" };

    @BeforeClass
    public static void startEmulator() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // With the phone in GMT its midnight and its raw offset in timesOf are zero-based, so noon
        // there is dayStart plus 12 hours minus the zone hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Field impl = PushRegistry.class.getDeclaredField("impl");
        impl.setAccessible(true);
        // Every method called on the delegate is recorded, so the registerAlarm call from
        // scheduleAlarm lands in alarms as its argument array: the MIDlet class name, then the
        // alarm time.
        impl.set(null, Proxy.newProxyInstance(PrayerTimesTest.class.getClassLoader(),
                new Class[] { PushRegistryDelegate.class }, (proxy, method, args) -> {
                    alarms.add(args);
                    return 0L;
                }));
        // The memory record store makes the first start see no saved location. The system class
        // loader makes PrayerTimes.instance read here the same static the MIDlet sets.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.quadalix.PrayerTimes" });
        waitFor(() -> PrayerTimes.instance != null && PrayerTimes.instance.display.getCurrent() != null);
        app = PrayerTimes.instance;
    }

    /**
     * Checks at least once and returns at once if already true; otherwise polls every 20 ms and
     * fails with "timed out" after 5 seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void shown(Displayable d) throws InterruptedException {
        waitFor(() -> app.display.getCurrent() == d);
    }

    static Displayable current() {
        return app.display.getCurrent();
    }

    /**
     * Read by reflection, because getCommands is not public on Displayable.
     */
    static Vector<?> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** Fills the settings form (the place, Makkah unless set) as a user does and saves it. */
    void save(double zone, boolean daylight, boolean auto, int... alerts) throws Exception {
        s = app.mainScreen;
        // Once a location exists, Settings builds a new form; on the first start the form refresh
        // built is already on screen.
        if (!s.noLocation)
            app.commandAction(app.settingsCommand, s);
        // Items 0 to 6 follow the append order of newSettingsForm: city, latitude, longitude,
        // zone, daylight, auto-alerts, alerts.
        Form form = s.settingsForm;
        shown(form);
        for (int i = 0; i < place.length; i++)
            ((TextField) form.get(i)).setString(place[i]);
        ((TextField) form.get(3)).setString(BigDecimal.valueOf(zone).setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString());
        ((ChoiceGroup) form.get(4)).setSelectedIndex(0, daylight);
        ((ChoiceGroup) form.get(5)).setSelectedIndex(0, auto);
        ChoiceGroup choice = (ChoiceGroup) form.get(6);
        // All six flags are cleared first, so only the listed alerts end up on.
        choice.setSelectedFlags(new boolean[6]);
        for (int i : alerts)
            choice.setSelectedIndex(i, true);
        // Save runs save, refresh and prepareStart, then returns to the main screen, which shown
        // waits for.
        s.commandAction(s.saveCommand, form);
        shown(s);
    }

    /**
     * Saves a time zone that puts now `after` hours past prayer i (taken ten seconds into the
     * current minute), with the given alerts on.
     */
    void at(int i, double after, int... alerts) throws Exception {
        // The first save, with zone 0, sets s.times to the GMT times that the zone below is
        // measured from.
        save(0, false, true, alerts);
        Calendar now = Calendar.getInstance();
        // Past second 45 it sleeps to one second into the next minute, so the saves stay within
        // the minute and the start stays inside the 60-second athan window.
        if (now.get(Calendar.SECOND) > 45) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000);
            now = Calendar.getInstance();
        }
        double minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The prayer moves by the zone, so it lands after hours before now plus ten seconds.
        // Example: at 14:20, Dhuhr 9.5 and after 0.5 give zone 14.3361 - 0.5 - 9.5 = 4.3361, which
        // puts Dhuhr at 13:50.
        save((minute + 1 / 6.0) / 60 - after - s.times[i], false, true, alerts);
    }

    /** Starts the MIDlet again as the phone does: startApp, through the ad stand-in. */
    void restart() {
        // Clearing both flags sends startApp through the start-ad branch again instead of
        // returning at the running guard.
        VservManager.startMainApp = false;
        PrayerTimes.isStartInstanceRunning = false;
        app.startApp();
        s = app.mainScreen;
    }

    @Test
    public void a_firstStartAsksLocationThenStartShowsTimes() throws Exception {
        s = app.mainScreen;
        // The empty record store left no location, so startMainApp showed the settings form.
        assertTrue(s.noLocation);
        shown(s.settingsForm);
        save(0, false, true, 0, 2, 3, 4, 5);
        assertFalse(s.noLocation);
        app.commandAction(app.startCommand, s);
        Vector<?> menu = commands(s);
        assertFalse(menu.contains(app.startCommand));
        for (Command c : new Command[] { app.infoCommand, app.settingsCommand, app.qiblaCommand, app.loadCityCommand,
                app.saveCityCommand, app.customCitiesCommand, app.prayerCalendarCommand, app.dateConverterCommand,
                app.islamicEventsCommand, app.aboutCommand, app.minimizeCommand, app.exitCommand })
            assertTrue(c.getLabel(), menu.contains(c));
        // With zone 0 on a GMT phone, the library's times for today's date must equal the screen's
        // exactly.
        prayer.PrayerTimes times = new prayer.PrayerTimes(new Date(), new LocationSettings("Makkah", 21.4225, 39.8262, 0, false));
        times.init();
        times.calculate();
        assertArrayEquals(times.getTimes(), s.times, 0);
    }

    @Test
    public void b_settingsKeptInRecordStore() throws Exception {
        save(-5.5, true, false, 1, 4);
        // A fresh screen has default fields, so what it shows can only come from record 1 read
        // back by load.
        MainScreen fresh = new MainScreen(app.display, app);
        fresh.refresh();
        assertFalse(fresh.noLocation);
        assertFalse(fresh.autoAlertsOn);
        assertArrayEquals(new int[] { 0, 1, 0, 0, 1, 0 }, fresh.alertOn);
        fresh.showSettings();
        assertEquals("Makkah", ((TextField) fresh.settingsForm.get(0)).getString());
        assertEquals(-5.5, Double.parseDouble(((TextField) fresh.settingsForm.get(3)).getString()), 0);
        assertTrue(((ChoiceGroup) fresh.settingsForm.get(4)).isSelected(0));
    }

    @Test
    public void c_infoShowsNextPrayer() throws Exception {
        // Half an hour after Dhuhr with every alert off: info ignores alerts, so the next prayer
        // is Asr.
        at(2, 0.5);
        app.commandAction(app.infoCommand, s);
        shown(s.infoForm);
        String text = "";
        for (int i = 0; i < s.infoForm.size(); i++)
            text += ((StringItem) s.infoForm.get(i)).getText();
        assertTrue(text, text.contains("Place: Makkah"));
        assertTrue(text, text.contains("Next prayer: Asr at " + prayer.PrayerTimes.toText(s.times[3])));
        assertTrue(text, text.contains("Time left: "));
        app.commandAction(app.backCommand, s.infoForm);
        shown(s);
    }

    @Test
    public void d_proFeaturesShowTheAlert() throws Exception {
        s = app.mainScreen;
        for (Command c : new Command[] { app.qiblaCommand, app.loadCityCommand, app.saveCityCommand,
                app.customCitiesCommand, app.prayerCalendarCommand, app.dateConverterCommand, app.islamicEventsCommand }) {
            // Each showAlert builds a new Alert, so comparing by identity tells each command's
            // alert from the one before.
            Displayable before = current();
            app.commandAction(c, s);
            waitFor(() -> current() != before && current() instanceof Alert);
            assertEquals("This is a pro feature", current().getTitle());
        }
    }

    @Test
    public void e_aboutOpensSixForms() throws Exception {
        s = app.mainScreen;
        app.commandAction(app.aboutCommand, s);
        waitFor(() -> current() instanceof AboutCanvas);
        AboutCanvas about = (AboutCanvas) current();
        String[] titles = { "About Halal Guide", "Legal Rights", "Disclaimer", "Other Softwares",
                "Support AcmeApps.example", "Suggestions" };
        // a tap on the heading leaves the first entry chosen
        about.pointerPressed(5, 1);
        for (int i = 0; i < titles.length; i++) {
            if (i > 0)
                about.keyPressed(about.getKeyCode(Canvas.DOWN));
            about.keyPressed(10);
            waitFor(() -> current() instanceof Form);
            assertEquals(titles[i], current().getTitle());
            about.commandAction((Command) commands(current()).get(0), current());
            shown(about);
        }
        // Back is found by its type, not its place in the menu.
        for (Object c : commands(about))
            if (((Command) c).getCommandType() == Command.BACK)
                about.commandAction((Command) c, about);
        shown(s);
    }

    @Test
    public void f_minimizeAndBack() throws Exception {
        s = app.mainScreen;
        app.commandAction(app.minimizeCommand, s);
        shown(app.minimizeForm);
        app.commandAction(app.backCommand, app.minimizeForm);
        shown(s);
        app.commandAction(app.minimizeCommand, s);
        // Confirm sleeps one second and then asks for the background, dropping the form.
        app.commandAction(app.minimizeConfirmCommand, app.minimizeForm);
        assertNull(app.minimizeForm);
    }

    @Test
    public void g_athanOnlyAtAnEnabledPrayerTime() throws Exception {
        // Dhuhr ten seconds ago with its alert on: inside the window, so the restart sounds the
        // athan and Back marks it dismissed.
        at(2, 0, 2);
        restart();
        assertTrue(s.athanDue);
        waitFor(() -> current() instanceof AthanScreen);
        AthanScreen athan = s.athanScreen;
        athan.commandAction((Command) commands(athan).get(0), athan);
        shown(s);
        assertTrue(s.athanDismissed);

        // Same moment, but only Asr's alert is on, so nothing is due and the main screen shows.
        at(2, 0, 3);
        restart();
        assertFalse(s.athanDue);
        shown(s);

        // Two minutes past is outside the window, so nothing is due and refresh clears the
        // dismissed flag.
        at(2, 2 / 60.0, 2);
        restart();
        assertFalse(s.athanDue);
    }

    @Test
    public void h_currentPrayerAndAlarmForTheNextEnabledOne() throws Exception {
        // half an hour after Asr, with only Fajr's alert on: tomorrow's Fajr
        at(3, 0.5, 0);
        s.refresh();
        assertEquals(3, s.current);
        app.destroyApp(false);
        // Fajr today has passed, so the alarm is for tomorrow's: 24 + Fajr - Asr - 0.5 hours. The
        // three-minute slack covers minute rounding and tomorrow's Fajr shifting slightly.
        assertEquals((24 + s.times[0] - s.times[3] - 0.5) * HOUR, s.alarmDelay, 180000);
        // an hour before Fajr, Isha is current and the alarm is for Fajr today
        at(0, -1, 0);
        s.refresh();
        // No time has come yet today, so indexAt falls back to the last one that occurs, Isha.
        assertEquals(5, s.current);
        app.destroyApp(false);
        // current 5 wraps to 0, findNextIndex gives Fajr, and it is still ahead today.
        assertEquals(HOUR, s.alarmDelay, 120000);
    }

    /** Sleeps until the phone's clock reaches the next minute, then a little longer. */
    static void nextMinute() throws InterruptedException {
        // GMT minutes line up with the epoch, so this lands half a second past the minute.
        Thread.sleep(60000 - System.currentTimeMillis() % 60000 + 500);
    }

    @Test
    public void i_whileRunningTheAthanShowsAtAnEnabledPrayerTimeOnly() throws Exception {
        // With now ten seconds into the minute, fifty seconds ahead puts Dhuhr exactly on the next
        // minute, where the scheduled task fires.
        at(2, -50 / 3600.0, 2);
        assertEquals(1, s.current);
        nextMinute();
        waitFor(() -> current() instanceof AthanScreen);
        assertEquals(2, s.current);
        AthanScreen athan = s.athanScreen;
        athan.commandAction((Command) commands(athan).get(0), athan);
        shown(s);

        at(2, -50 / 3600.0, 3);
        nextMinute();
        waitFor(() -> s.current == 2);
        // With Dhuhr's alert off the task only repaints and reschedules; the pause gives a wrong
        // screen change time to show.
        Thread.sleep(500);
        assertSame(s, current());
    }

    String info() throws Exception {
        app.commandAction(app.infoCommand, s);
        shown(s.infoForm);
        String text = "";
        for (int i = 0; i < s.infoForm.size(); i++)
            text += ((StringItem) s.infoForm.get(i)).getText();
        app.commandAction(app.backCommand, s.infoForm);
        return text;
    }

    @Test
    public void j_timesThatDoNotOccurAreNeverCurrentNextOrAlarmed() throws Exception {
        // a place where today the sun does not reach the Fajr and Isha angles (Ushuaia in December)
        for (double latitude : new double[] { -54.8019, 54.8019, -60, 60, -66, 66, -72, 72, -78, 78 }) {
            prayer.PrayerTimes times = new prayer.PrayerTimes(new Date(), new LocationSettings("", latitude, -68.303, -3, false));
            times.init();
            times.calculate();
            double[] t = times.getTimes();
            if (Double.isNaN(t[0]) && Double.isNaN(t[5]) && !Double.isNaN(t[1]) && !Double.isNaN(t[4])) {
                place = new String[] { "Ushuaia", "" + latitude, "-68.303" };
                break;
            }
        }
        assertEquals("Ushuaia", place[0]);
        // midway from Sunrise to Dhuhr: Sunrise is current, Dhuhr next and alarmed today
        at(1, 0.5, 0, 2, 3, 4, 5);
        double after = (s.times[2] - s.times[1]) / 2;
        at(1, after, 0, 2, 3, 4, 5);
        assertEquals(1, s.current);
        assertTrue(info().contains("Next prayer: Dhuhr at " + prayer.PrayerTimes.toText(s.times[2])));
        app.destroyApp(false);
        assertEquals(1, s.current);
        // Dhuhr's alarm is today; the Fajr that does not occur is never chosen.
        assertEquals((s.times[2] - s.times[1] - after) * HOUR, s.alarmDelay, 120000);
        // after Maghrib: tomorrow's Sunrise is next, and the alarm is for tomorrow's Dhuhr
        at(4, 0.5, 0, 2, 3, 4, 5);
        assertEquals(4, s.current);
        String text = info();
        assertTrue(text, text.contains("Next prayer: Sunrise at "));
        app.destroyApp(false);
        // findNextIndex picks Isha, but setAlarmDelay's search skips today's Isha and tomorrow's
        // Fajr as not occurring and tomorrow's Sunrise as alert off, and stops at tomorrow's
        // Dhuhr.
        assertEquals((24 + s.times[2] - s.times[4] - 0.5) * HOUR, s.alarmDelay, 180000);
    }

    @Test
    public void z_exitRegistersTheAlarmAndEnds() throws Exception {
        at(3, 0.5, 2, 4);
        alarms.clear();
        // Exit runs showEndAd, whose destroyApp registers the alarm: the next alerted prayer is
        // Maghrib today.
        app.commandAction(app.exitCommand, s);
        assertEquals("com.quadalix.PrayerTimes", alarms.get(0)[0]);
        double left = (Long) alarms.get(0)[1] - System.currentTimeMillis();
        assertEquals((s.times[4] - s.times[3] - 0.5) * HOUR, left, 120000);
        // The MIDlet counts as ended once the emulator reports another current MIDlet.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
    }
}
