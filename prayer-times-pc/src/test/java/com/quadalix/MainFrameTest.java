/*
 * JUnit tests drive MainFrame directly against a settings store that each test starts empty, then
 * read back its labels and fields. Several tests mimic a restart by saving or closing, reloading
 * PrayerTimesPC.prayerProps and building a second frame, which must take its city and choice from
 * the reloaded properties alone. Expected times and bearings come from PrayerTimes and
 * MainFrame.qiblaBearing or from known values, so the tests check the frame's wiring of cities,
 * chooser, slots and labels.
 */
package com.quadalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import prayer.LocationSettings;
import prayer.PrayerTimes;

public class MainFrameTest
{
	/**
	 * Longitudes west of Greenwich are negative and the offset is in hours; the last argument
	 * false means no daylight-saving hour is added.
	 */
	static final LocationSettings NEW_YORK = new LocationSettings("New York", 40.7128, -74.006, -5, false);
	static final LocationSettings KARACHI = new LocationSettings("Karachi", 24.8607, 67.0011, 5, false);

	private MainFrame frame;

	@Before
	public void freshSettings() {
		// Deleting the file makes load start with no cities, which citiesWithAGap checks with an
		// empty getCities.
		new File("prayer.props").delete();
		PrayerTimesPC.prayerProps = PrayerProps.load();
		// The silent update check of the start has run today: it stops before any request.
		PrayerTimesPC.prayerProps.setProperty("lastcheck", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
	}

	@After
	public void close() {
		if (frame != null) {
			frame.dispose();
		}
	}

	@Test
	public void startShowsTodaysTimesOfTheChosenCity() {
		// The frame is saved, reloaded, disposed and built again, so the second frame must read
		// New York from the reloaded properties.
		frame = new MainFrame();
		frame.storeCity(0, NEW_YORK);
		PrayerProps.save();
		PrayerTimesPC.prayerProps = PrayerProps.load();
		frame.dispose();
		frame = new MainFrame();
		assertEquals("New York", frame.cityLabel.getText());
		// The times are computed for the same day and city with init before calculate, so only the
		// frame's use of them is tested.
		PrayerTimes p = new PrayerTimes(new Date(), NEW_YORK);
		p.init();
		p.calculate();
		// One label for each of the six times getTimes returns.
		for (int i = 0; i < 6; i++) {
			assertEquals(PrayerTimes.toText(p.getTimes()[i]), frame.timeLabels[i].getText());
		}
	}

	/** Closing saves, the next start shows the same cities and choice. */
	@Test
	public void addTwoCitiesChooseAndKeepThem() {
		frame = new MainFrame();
		// freeSlot gives 0 and then 1; after two cities it reports -1.
		frame.storeCity(frame.freeSlot(), NEW_YORK);
		frame.storeCity(frame.freeSlot(), KARACHI);
		assertEquals(-1, frame.freeSlot());
		// Storing a city selects it, so the label follows the last stored.
		assertEquals("Karachi", frame.cityLabel.getText());
		frame.cityChooser.setSelectedIndex(0);
		assertEquals("New York", frame.cityLabel.getText());
		frame.cityChooser.setSelectedIndex(1);
		// No save is called here: windowClosing itself stores the cities and the chosen index 1
		// that the reloaded frame shows.
		frame.windowClosing(null);
		frame.dispose();

		PrayerTimesPC.prayerProps = PrayerProps.load();
		frame = new MainFrame();
		assertEquals(2, frame.cityChooser.getItemCount());
		assertEquals("Karachi", frame.cityLabel.getText());
		assertEquals("Karachi", frame.cityChooser.getSelectedItem());
	}

	/** getCities compacts; the frame still maps the chooser to the key slot. */
	@Test
	public void citiesWithAGap() {
		assertEquals(0, PrayerProps.getCities().length);
		// Keys carry the slot number before '?'; slot 0 stays empty, so chooser index 0 maps to
		// slot 1, selectedcity becomes "1" and freeSlot finds the gap at 0.
		PrayerTimesPC.prayerProps.setProperty("1?city", "Karachi");
		PrayerTimesPC.prayerProps.setProperty("1?latitude", "24.8607");
		PrayerTimesPC.prayerProps.setProperty("1?longitude", "67.0011");
		PrayerTimesPC.prayerProps.setProperty("1?timezone", "5");
		assertArrayEquals(new String[] { "Karachi" }, PrayerProps.getCities());
		frame = new MainFrame();
		assertEquals("Karachi", frame.cityLabel.getText());
		assertEquals(0, frame.freeSlot());
		frame.cityChooser.setSelectedIndex(0);
		assertEquals("1", PrayerTimesPC.prayerProps.getProperty("selectedcity"));
	}

	/** Published bearings: New York 58.5, London 119.0, Sydney 277.5 degrees. */
	@Test
	public void qiblaOfTheChosenCity() {
		frame = new MainFrame();
		frame.storeCity(0, NEW_YORK);
		// directionX and directionY are the sine and minus cosine of the bearing, about (0.853,
		// -0.523) for 58.48 degrees.
		assertEquals(58.48, frame.qiblaAngle, 0.02);
		assertEquals(Math.sin(Math.toRadians(58.48)), frame.directionX, 0.001);
		assertEquals(-Math.cos(Math.toRadians(58.48)), frame.directionY, 0.001);
		// The label shows whole degrees: 58.48 gives 58.
		assertEquals("Qibla: 58\u00b0 from TRUE North", frame.qiblaLabel.getText());
		// qiblaBearing is static and takes latitude, then longitude.
		assertEquals(118.99, MainFrame.qiblaBearing(51.5074, -0.1278), 0.02);
		assertEquals(277.50, MainFrame.qiblaBearing(-33.8688, 151.2093), 0.02);
	}
}
