package com.quadalix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import prayer.LocationSettings;

/**
 * The main screen: today's six prayer times for the saved location, with the current one marked.
 * It also builds the settings and info forms and, while the app runs, sounds the athan alert at
 * each prayer time whose alert is on. The canvas's commands go to the MIDlet; this class listens
 * only to its settings form. The phone's clock is taken to show the location's time, so the times
 * are compared with it. A time that does not occur that day (the sun does not reach its angle) is
 * never the current or the next prayer.
 */
public class MainScreen extends Canvas implements CommandListener {
    private static final String STORE = "settings";
    private static final long DAY = 86400000L;
    // A start counts as started by the alarm within this time after a prayer time.
    private static final long ATHAN_WINDOW = 60000L;
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec" };

    Display display;
    private PrayerTimes app;

    String[] prayerNames = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };
    // today's times in decimal hours on the location's clock, Fajr to Isha
    double[] times = new double[6];
    // index of the current prayer
    int current;
    // alert on/off per prayer, nonzero = on
    int[] alertOn = { 1, 0, 1, 1, 1, 1 };
    // auto-alerts on
    boolean autoAlertsOn = true;
    // no location saved yet; settingsForm is the settings form shown then
    boolean noLocation;
    Form settingsForm;
    // the info screen was showing when the app paused
    boolean infoShown;
    Form infoForm;
    // started at a prayer time whose alert is on
    boolean athanDue;
    AthanScreen athanScreen;
    // athan alert dismissed
    boolean athanDismissed;
    // main screen started
    boolean mainStarted;
    // milliseconds from now to the alarm, set by setAlarmDelay
    long alarmDelay;
    // height, width, line height, font and scroll-bar width (no scroll bar is drawn here)
    int height, width, lineHeight, scrollBarWidth;
    Font font;

    private LocationSettings location;
    // the phone's midnight of today, and today's times as instants (Long.MAX_VALUE: does not occur)
    private long dayStart;
    private long[] when = new long[6];
    // sounds the athan at the next time while the app runs: refresh drops it, and each start, resume
    // and save sets it again, so none is left once the MIDlet is destroyed
    private Timer timer;
    private TimerTask nextTime;
    // Start was chosen
    private boolean started;

    private TextField city, latitude, longitude, zone;
    private ChoiceGroup daylight, autoAlerts, alerts;
    final Command saveCommand = new Command("Save", Command.OK, 1);

    public MainScreen(Display display, PrayerTimes app) {
        this.display = display;
        this.app = app;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight() + 2;
        width = getWidth();
        height = getHeight();
    }

    /**
     * Loads the settings and computes today's times, the current prayer and whether this start
     * is at a prayer time whose alert is on.
     */
    public void refresh() {
        if (nextTime != null)
            nextTime.cancel();
        infoShown = infoForm != null && display.getCurrent() == infoForm;
        load();
        noLocation = location == null;
        if (noLocation) {
            if (settingsForm == null)
                settingsForm = newSettingsForm();
            return;
        }
        long now = System.currentTimeMillis();
        compute(now);
        current = indexAt(now);
        boolean atTime = now >= when[current] && now - when[current] < ATHAN_WINDOW;
        athanDue = atTime && alertOn[current] != 0 && !athanDismissed;
        if (!atTime)
            athanDismissed = false;
        if (infoShown) {
            info();
            schedule(now);
        }
    }

    /** Prepares the main screen for a normal start. */
    public void prepareStart() {
        width = getWidth();
        height = getHeight();
        repaint();
        schedule(System.currentTimeMillis());
    }

    /** Runs before the athan screen is shown: behind it, the main screen shows the times. */
    public void beforeAthan() {
        showTimes();
        schedule(System.currentTimeMillis());
    }

    /** Runs after the athan screen is shown: sounds the alert. */
    public void soundAthan() {
        display.vibrate(3000);
        AlertType.ALARM.playSound(display);
    }

    /** Start: leaves the start view and shows the times with the full menu. */
    public void start() {
        showTimes();
        display.setCurrent(this);
    }

    public void showInfo() {
        info();
        display.setCurrent(infoForm);
    }

    public void showSettings() {
        settingsForm = newSettingsForm();
        display.setCurrent(settingsForm);
    }

    public void showAbout() {
        display.setCurrent(new AboutCanvas(this));
    }

    /** Shows an alert: type 1 is an error, 2 is information. */
    public void showAlert(String text, String title, int type) {
        Alert alert = new Alert(title, text, null, type == 1 ? AlertType.ERROR : AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /**
     * Sets alarmDelay to the milliseconds until prayer i, tomorrow's when it has passed today; when that
     * time does not occur, until the next time after it that occurs and whose alert is on.
     */
    public void setAlarmDelay(int i) {
        long now = System.currentTimeMillis();
        alarmDelay = instant(after(i, now, true)) - now;
    }

    public void commandAction(Command command, Displayable d) {
        if (command == saveCommand) {
            try {
                location = new LocationSettings(city.getString().trim(),
                        Double.parseDouble(latitude.getString()), Double.parseDouble(longitude.getString()),
                        Double.parseDouble(zone.getString()), daylight.isSelected(0));
            }
            catch (NumberFormatException e) {
                showAlert("Latitude, longitude and time zone must be numbers.", "Invalid settings", 1);
                return;
            }
            autoAlertsOn = autoAlerts.isSelected(0);
            for (int i = 0; i < alertOn.length; i++)
                alertOn[i] = alerts.isSelected(i) ? 1 : 0;
            save();
            refresh();
            prepareStart();
        }
        display.setCurrent(this);
    }

    protected void paint(Graphics gr) {
        gr.setColor(0xffffff);
        gr.fillRect(0, 0, width, height);
        gr.setFont(font);
        gr.setColor(0x009910);
        gr.drawString("Prayer Times", width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        if (location == null)
            return;
        gr.setColor(0);
        gr.drawString(location.getName(), width >> 1, lineHeight, Graphics.TOP | Graphics.HCENTER);
        gr.drawString(date(), width >> 1, lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
        int y = lineHeight * 4;
        if (!started) {
            gr.drawString("Select Start", width >> 1, y, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        current = indexAt(System.currentTimeMillis());
        for (int i = 0; i < prayerNames.length; i++, y += lineHeight) {
            if (i == current) {
                gr.setColor(0xFFCC33);
                gr.fillRect(1, y, width - 2 - scrollBarWidth, lineHeight);
            }
            gr.setColor(0);
            gr.drawString(prayerNames[i], 5, y, Graphics.TOP | Graphics.LEFT);
            gr.drawString(prayer.PrayerTimes.toText(times[i]), width - 5 - scrollBarWidth, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private void showTimes() {
        started = true;
        removeCommand(app.startCommand);
        addCommand(app.infoCommand);
        addCommand(app.settingsCommand);
        addCommand(app.qiblaCommand);
        addCommand(app.loadCityCommand);
        addCommand(app.saveCityCommand);
        addCommand(app.customCitiesCommand);
        addCommand(app.prayerCalendarCommand);
        addCommand(app.dateConverterCommand);
        addCommand(app.islamicEventsCommand);
        addCommand(app.aboutCommand);
        addCommand(app.minimizeCommand);
        repaint();
    }

    private void info() {
        long now = System.currentTimeMillis();
        int next = after(0, now, false);
        long left = instant(next) - now;
        infoForm = new Form("Info");
        infoForm.append("Date: " + date() + "\n");
        infoForm.append("Place: " + location.getName() + "\n");
        infoForm.append("Next prayer: " + prayerNames[next % prayerNames.length] + " at " + clock(now + left) + "\n");
        infoForm.append("Time left: " + left / 3600000 + " h " + left / 60000 % 60 + " min");
        infoForm.addCommand(app.backCommand);
        infoForm.setCommandListener(app);
    }

    private Form newSettingsForm() {
        boolean none = location == null;
        Form form = new Form("Settings");
        city = new TextField("City", none ? "" : location.getName(), 32, TextField.ANY);
        latitude = new TextField("Latitude (north +)", none ? "" : "" + location.getLatitude(), 12, TextField.DECIMAL);
        longitude = new TextField("Longitude (east +)", none ? "" : "" + location.getLongitude(), 12, TextField.DECIMAL);
        zone = new TextField("Time zone (hours from GMT)", none ? "" : "" + location.getTimeZone(), 8, TextField.DECIMAL);
        daylight = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { "Daylight saving" }, null);
        daylight.setSelectedIndex(0, !none && location.isDaylightSaving());
        autoAlerts = new ChoiceGroup(null, Choice.MULTIPLE, new String[] { "Auto-alerts" }, null);
        autoAlerts.setSelectedIndex(0, autoAlertsOn);
        alerts = new ChoiceGroup("Alerts", Choice.MULTIPLE, prayerNames, null);
        for (int i = 0; i < alertOn.length; i++)
            alerts.setSelectedIndex(i, alertOn[i] != 0);
        form.append(city);
        form.append(latitude);
        form.append(longitude);
        form.append(zone);
        form.append(daylight);
        form.append(autoAlerts);
        form.append(alerts);
        form.addCommand(saveCommand);
        if (!none)
            form.addCommand(app.backCommand);
        form.setCommandListener(this);
        return form;
    }

    private void load() {
        location = null;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                location = new LocationSettings(in.readUTF(), in.readDouble(), in.readDouble(),
                        in.readDouble(), in.readBoolean());
                autoAlertsOn = in.readBoolean();
                for (int i = 0; i < alertOn.length; i++)
                    alertOn[i] = in.readByte();
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(location.getName());
            out.writeDouble(location.getLatitude());
            out.writeDouble(location.getLongitude());
            out.writeDouble(location.getTimeZone());
            out.writeBoolean(location.isDaylightSaving());
            out.writeBoolean(autoAlertsOn);
            for (int i = 0; i < alertOn.length; i++)
                out.writeByte(alertOn[i]);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
            showAlert("The settings could not be saved.", "Error", 1);
        }
    }

    private void compute(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dayStart = calendar.getTime().getTime();
        times = timesOf(dayStart);
        for (int i = 0; i < times.length; i++)
            when[i] = instant(i);
    }

    /**
     * At the next time that occurs, marks it current and, when its alert is on, shows the athan
     * as a start at that time does. Replaces the time set before.
     */
    private void schedule(long now) {
        if (nextTime != null)
            nextTime.cancel();
        nextTime = new TimerTask() {
            public void run() {
                long now = System.currentTimeMillis();
                compute(now);
                current = indexAt(now);
                if (alertOn[current] != 0) {
                    athanScreen = new AthanScreen(MainScreen.this, false, prayerNames, current);
                    athanDismissed = false;
                    // beforeAthan repaints the times and sets the next time
                    beforeAthan();
                    display.setCurrent(athanScreen);
                    soundAthan();
                }
                else {
                    repaint();
                    schedule(now);
                }
            }
        };
        if (timer == null)
            timer = new Timer();
        timer.schedule(nextTime, new Date(instant(after(0, now, false))));
    }

    /** The six times at the location on the phone's day that starts at start. */
    private double[] timesOf(long start) {
        // noon of that date at the location's standard time
        long noon = start + TimeZone.getDefault().getRawOffset() + DAY / 2
                - (long) (location.getTimeZone() * 3600000);
        prayer.PrayerTimes times = new prayer.PrayerTimes(new Date(noon), location);
        times.init();
        times.calculate();
        return times.getTimes();
    }

    /** The last prayer whose time has come; before the first, yesterday's last that occurs. */
    private int indexAt(long now) {
        int index = -1, last = 0;
        for (int i = 0; i < times.length; i++) {
            if (when[i] <= now)
                index = i;
            if (when[i] != Long.MAX_VALUE)
                last = i;
        }
        return index < 0 ? last : index;
    }

    /**
     * Steps from today's prayer i through today's later times, then tomorrow's, to the first that
     * occurs after now and, if alerted, has its alert on. Returns its step: the index, plus
     * times.length for tomorrow; -1 if there is none.
     */
    private int after(int i, long now, boolean alerted) {
        for (int k = i; k < 2 * times.length; k++) {
            long t = instant(k);
            if (t > now && t != Long.MAX_VALUE && (!alerted || alertOn[k % times.length] != 0))
                return k;
        }
        return -1;
    }

    /** The instant of a step (see after); Long.MAX_VALUE for a time that does not occur. */
    private long instant(int k) {
        double t = (k < times.length ? times : timesOf(dayStart + DAY))[k % times.length];
        return Double.isNaN(t) ? Long.MAX_VALUE : dayStart + k / times.length * DAY + Math.round(t * 60) * 60000L;
    }

    /** The clock time of an instant today or tomorrow, "HH:MM". */
    private String clock(long t) {
        return prayer.PrayerTimes.toText((t - dayStart) / 3600000.0);
    }

    private String date() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dayStart));
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[calendar.get(Calendar.MONTH)] + " "
                + calendar.get(Calendar.YEAR);
    }
}
