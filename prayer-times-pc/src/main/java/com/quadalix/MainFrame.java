package com.quadalix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SimpleTimeZone;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import moonphase.MoonPanel;
import prayer.LocationSettings;
import prayer.PrayerTimes;
import update.UpdateChecker;

/**
 * The main window: the chosen city with today's six times, the qibla dial, the moon phase, the
 * city chooser and the dialog that adds or edits a city. Cities are kept in
 * PrayerTimesPC.prayerProps under "N?city", "N?latitude", "N?longitude", "N?timezone" and
 * "N?daylight" (N from 0 to CITY_LIMIT-1), the chosen one under "selectedcity".
 */
public class MainFrame extends JFrame
{
	static ResourceBundle bundle = ResourceBundle.getBundle("resources.StringResource", Locale.getDefault()); //$NON-NLS-1$

	/** Latitude and longitude of the Kaaba. */
	static final double KAABA_LATITUDE = 21.4225;
	static final double KAABA_LONGITUDE = 39.8262;

	static final String[] TIME_NAMES = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** Degrees from true north of the great-circle bearing to the Kaaba. */
	double qiblaAngle = 0;
	/** Screen unit vector of the qibla bearing: sin and minus cos. */
	double directionX = 0;
	double directionY = -1;
	/** Compass heading; -1: no compass. */
	int heading = -1;

	JComboBox<String> cityChooser = new JComboBox<String>();
	JLabel cityLabel = new JLabel();
	JLabel dateLabel = new JLabel();
	JLabel[] timeLabels = new JLabel[6];
	JLabel qiblaLabel = new JLabel();
	JLabel moonLabel = new JLabel();
	QiblaPanel qiblaPanel;
	MoonPanel moonPanel = new MoonPanel(35, 35);

	/** Key slots of the cities in the chooser, in its order. */
	private List<Integer> slots = new ArrayList<Integer>();
	private boolean filling = false;

	public MainFrame() {
		setTitle(PrayerTimesPC.strTitle + " " + PrayerTimesPC.version); //$NON-NLS-1$
		setIconImage(new ImageIcon(MainFrame.class.getResource("/images/smallicon.png")).getImage()); //$NON-NLS-1$
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				MainFrame.this.windowClosing(e);
			}
		});

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu(bundle.getString("File")); //$NON-NLS-1$
		fileMenu.add(menuItem("Check_for_Updates", new ActionListener() { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e) {
				new UpdateChecker(false);
			}
		}));
		fileMenu.add(menuItem("Exit", new ActionListener() { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e) {
				windowClosing(new WindowEvent(MainFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		}));
		JMenu cityMenu = new JMenu(bundle.getString("City")); //$NON-NLS-1$
		ActionListener add = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCity();
			}
		};
		ActionListener edit = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editCity(getSelectedSlot());
			}
		};
		cityMenu.add(menuItem("Add_City", add)); //$NON-NLS-1$
		cityMenu.add(menuItem("Edit_City", edit)); //$NON-NLS-1$
		menuBar.add(fileMenu);
		menuBar.add(cityMenu);
		setJMenuBar(menuBar);

		JPanel top = new JPanel();
		top.add(new JLabel(bundle.getString("City_"))); //$NON-NLS-1$
		top.add(cityChooser);
		JButton addButton = new JButton(bundle.getString("Add_City")); //$NON-NLS-1$
		addButton.addActionListener(add);
		JButton editButton = new JButton(bundle.getString("Edit_City")); //$NON-NLS-1$
		editButton.addActionListener(edit);
		top.add(addButton);
		top.add(editButton);
		cityChooser.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX"); //$NON-NLS-1$
		cityChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!filling && cityChooser.getSelectedIndex() >= 0) {
					chooseCity(cityChooser.getSelectedIndex());
				}
			}
		});

		JPanel heading = new JPanel(new GridLayout(0, 1, 0, 6));
		cityLabel.setFont(cityLabel.getFont().deriveFont(Font.BOLD, 16f));
		heading.add(cityLabel);
		heading.add(dateLabel);
		heading.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
		JPanel times = new JPanel(new GridLayout(0, 2, 10, 6));
		for (int i = 0; i < 6; i++) {
			timeLabels[i] = new JLabel();
			timeLabels[i].setFont(timeLabels[i].getFont().deriveFont(Font.BOLD, 14f));
			times.add(new JLabel(bundle.getString(TIME_NAMES[i])));
			times.add(timeLabels[i]);
		}
		JPanel left = new JPanel(new BorderLayout());
		left.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
		JPanel column = new JPanel(new BorderLayout());
		column.add(heading, BorderLayout.NORTH);
		column.add(times, BorderLayout.CENTER);
		left.add(column, BorderLayout.NORTH);

		fillChooser();
		// Until a city is added the dial gets a place of its own; refreshDisplay swaps in the city.
		LocationSettings s = currentSettings();
		qiblaPanel = new QiblaPanel(this, s != null ? s : new LocationSettings("", 0, 0, 0, false)); //$NON-NLS-1$
		qiblaPanel.setPreferredSize(new Dimension(340, 261));
		JPanel right = new JPanel(new BorderLayout());
		right.add(qiblaPanel, BorderLayout.CENTER);
		qiblaLabel.setHorizontalAlignment(JLabel.CENTER);
		right.add(qiblaLabel, BorderLayout.SOUTH);

		moonPanel.setPreferredSize(new Dimension(35, 35));
		JPanel bottom = new JPanel();
		bottom.add(moonPanel);
		bottom.add(moonLabel);

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(left, BorderLayout.CENTER);
		getContentPane().add(right, BorderLayout.EAST);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		refreshDisplay();
		setSize(700, 420);
		setLocationRelativeTo(null);

		Thread check = new Thread(new Runnable() {
			public void run() {
				new UpdateChecker(true);
			}
		});
		check.setDaemon(true);
		check.start();
	}

	private JMenuItem menuItem(String key, ActionListener listener) {
		JMenuItem item = new JMenuItem(bundle.getString(key));
		item.addActionListener(listener);
		return item;
	}

	/**
	 * Saves prayer.props. With an event (the window is being closed) the program then exits; with
	 * null it only saves.
	 */
	public void windowClosing(WindowEvent e) {
		PrayerProps.save();
		if (e != null) {
			System.exit(0);
		}
	}

	/**
	 * The settings of the city in the given key slot, or null when it has none or they don't
	 * parse.
	 */
	static LocationSettings settingsOf(int slot) {
		String name = PrayerTimesPC.prayerProps.getProperty(slot + "?city"); //$NON-NLS-1$
		if (name == null || name.length() == 0) {
			return null;
		}
		try {
			return new LocationSettings(name,
					Double.parseDouble(PrayerTimesPC.prayerProps.getProperty(slot + "?latitude")), //$NON-NLS-1$
					Double.parseDouble(PrayerTimesPC.prayerProps.getProperty(slot + "?longitude")), //$NON-NLS-1$
					Double.parseDouble(PrayerTimesPC.prayerProps.getProperty(slot + "?timezone")), //$NON-NLS-1$
					"true".equals(PrayerTimesPC.prayerProps.getProperty(slot + "?daylight"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * The key slot of the chosen city, or -1 when there is no city.
	 */
	int getSelectedSlot() {
		try {
			int slot = Integer.parseInt(PrayerTimesPC.prayerProps.getProperty("selectedcity", "")); //$NON-NLS-1$ //$NON-NLS-2$
			if (slots.contains(slot)) {
				return slot;
			}
		}
		catch (NumberFormatException e) {
		}
		return slots.isEmpty() ? -1 : slots.get(0);
	}

	LocationSettings currentSettings() {
		int slot = getSelectedSlot();
		return slot < 0 ? null : settingsOf(slot);
	}

	/**
	 * Lists the cities that getCities returns, in the same order, and selects the chosen one.
	 */
	void fillChooser() {
		filling = true;
		slots.clear();
		cityChooser.removeAllItems();
		String[] cities = PrayerProps.getCities();
		for (int k = 0; k < PrayerTimesPC.CITY_LIMIT; k++) {
			String s = PrayerTimesPC.prayerProps.getProperty(k + "?city"); //$NON-NLS-1$
			if (s != null && s.length() > 0) {
				slots.add(k);
			}
		}
		for (int i = 0; i < cities.length; i++) {
			cityChooser.addItem(cities[i]);
		}
		int slot = getSelectedSlot();
		cityChooser.setSelectedIndex(slots.indexOf(slot));
		filling = false;
	}

	/**
	 * Makes the city at the given chooser index the chosen one and keeps the choice.
	 */
	void chooseCity(int index) {
		PrayerTimesPC.prayerProps.setProperty("selectedcity", String.valueOf(slots.get(index))); //$NON-NLS-1$
		PrayerProps.save();
		refreshDisplay();
	}

	/**
	 * Stores a city in the given key slot, chooses it and saves prayer.props.
	 */
	void storeCity(int slot, LocationSettings s) {
		PrayerTimesPC.prayerProps.setProperty(slot + "?city", s.getName()); //$NON-NLS-1$
		PrayerTimesPC.prayerProps.setProperty(slot + "?latitude", String.valueOf(s.getLatitude())); //$NON-NLS-1$
		PrayerTimesPC.prayerProps.setProperty(slot + "?longitude", String.valueOf(s.getLongitude())); //$NON-NLS-1$
		PrayerTimesPC.prayerProps.setProperty(slot + "?timezone", String.valueOf(s.getTimeZone())); //$NON-NLS-1$
		PrayerTimesPC.prayerProps.setProperty(slot + "?daylight", String.valueOf(s.isDaylightSaving())); //$NON-NLS-1$
		PrayerTimesPC.prayerProps.setProperty("selectedcity", String.valueOf(slot)); //$NON-NLS-1$
		PrayerProps.save();
		fillChooser();
		refreshDisplay();
	}

	/**
	 * The first free key slot, or -1 when CITY_LIMIT cities are kept.
	 */
	int freeSlot() {
		for (int k = 0; k < PrayerTimesPC.CITY_LIMIT; k++) {
			if (!slots.contains(k)) {
				return k;
			}
		}
		return -1;
	}

	void addCity() {
		int slot = freeSlot();
		if (slot < 0) {
			JOptionPane.showMessageDialog(this, MessageFormat.format(bundle.getString("City_limit"), //$NON-NLS-1$
					new Object[] { String.valueOf(PrayerTimesPC.CITY_LIMIT) }));
			return;
		}
		editCity(slot);
	}

	/**
	 * Asks for the city of the given key slot (empty fields for a new one) and stores it.
	 */
	void editCity(int slot) {
		if (slot < 0) {
			addCity();
			return;
		}
		LocationSettings s = settingsOf(slot);
		JTextField name = new JTextField(s == null ? "" : s.getName(), 15); //$NON-NLS-1$
		JTextField latitude = new JTextField(s == null ? "" : String.valueOf(s.getLatitude())); //$NON-NLS-1$
		JTextField longitude = new JTextField(s == null ? "" : String.valueOf(s.getLongitude())); //$NON-NLS-1$
		JTextField timeZone = new JTextField(s == null ? "" : String.valueOf(s.getTimeZone())); //$NON-NLS-1$
		JCheckBox daylight = new JCheckBox(bundle.getString("Daylight_saving"), s != null && s.isDaylightSaving()); //$NON-NLS-1$
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel(bundle.getString("Name"))); //$NON-NLS-1$
		panel.add(name);
		panel.add(new JLabel(bundle.getString("Latitude"))); //$NON-NLS-1$
		panel.add(latitude);
		panel.add(new JLabel(bundle.getString("Longitude"))); //$NON-NLS-1$
		panel.add(longitude);
		panel.add(new JLabel(bundle.getString("Time_zone"))); //$NON-NLS-1$
		panel.add(timeZone);
		panel.add(new JLabel());
		panel.add(daylight);
		String title = bundle.getString(s == null ? "Add_City" : "Edit_City"); //$NON-NLS-1$ //$NON-NLS-2$
		if (JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		try {
			if (name.getText().trim().length() == 0) {
				throw new NumberFormatException();
			}
			storeCity(slot, new LocationSettings(name.getText().trim(), Double.parseDouble(latitude.getText().trim()),
					Double.parseDouble(longitude.getText().trim()), Double.parseDouble(timeZone.getText().trim()),
					daylight.isSelected()));
		}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, bundle.getString("Invalid_city"), title, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * The great-circle bearing, in degrees from true north (0 to 360), from the place to the
	 * Kaaba.
	 */
	static double qiblaBearing(double latitude, double longitude) {
		double lat = Math.toRadians(latitude);
		double lat2 = Math.toRadians(KAABA_LATITUDE);
		double dLon = Math.toRadians(KAABA_LONGITUDE - longitude);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon),
				Math.cos(lat) * Math.tan(lat2) - Math.sin(lat) * Math.cos(dLon)));
		return (bearing + 360) % 360;
	}

	/**
	 * Shows the chosen city: its date and times, the qibla and the moon phase.
	 */
	public void refreshDisplay() {
		LocationSettings s = currentSettings();
		if (s == null) {
			cityLabel.setText(bundle.getString("No_city")); //$NON-NLS-1$
			dateLabel.setText(""); //$NON-NLS-1$
			qiblaLabel.setText(""); //$NON-NLS-1$
			for (int i = 0; i < 6; i++) {
				timeLabels[i].setText("--:--"); //$NON-NLS-1$
			}
		}
		else {
			qiblaAngle = qiblaBearing(s.getLatitude(), s.getLongitude());
			directionX = Math.sin(Math.toRadians(qiblaAngle));
			directionY = -Math.cos(Math.toRadians(qiblaAngle));

			// The day shown is the one on the city's clock.
			double offset = s.getTimeZone() + (s.isDaylightSaving() ? 1 : 0);
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM yyyy"); //$NON-NLS-1$
			format.setTimeZone(new SimpleTimeZone((int) Math.round(offset * 3600000), "")); //$NON-NLS-1$
			PrayerTimes prayerTimes = new PrayerTimes(
					new Date(now.getTime() + (s.isDaylightSaving() ? 3600000L : 0)), s);
			prayerTimes.init();
			prayerTimes.calculate();
			double[] t = prayerTimes.getTimes();
			cityLabel.setText(s.getName());
			dateLabel.setText(format.format(now));
			for (int i = 0; i < 6; i++) {
				timeLabels[i].setText(PrayerTimes.toText(t[i]));
			}
			qiblaLabel.setText(bundle.getString("Qibla") + Math.round(qiblaAngle) //$NON-NLS-1$
					+ bundle.getString("_from_TRUE_North")); //$NON-NLS-1$
			if (qiblaPanel != null) {
				qiblaPanel.setSettings(s);
				qiblaPanel.refreshTimes();
			}
		}
		moonLabel.setText(moonPanel.getPhaseText());
		if (qiblaPanel != null) {
			qiblaPanel.repaint();
		}
	}
}
