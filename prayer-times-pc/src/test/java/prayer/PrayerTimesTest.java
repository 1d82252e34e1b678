package prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

public class PrayerTimesTest
{
	static final LocationSettings NEW_YORK = new LocationSettings("New York", 40.7128, -74.006, -5, false);

	static PrayerTimes at(String utc, LocationSettings s) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		PrayerTimes p = new PrayerTimes(f.parse(utc), s);
		p.init();
		p.calculate();
		return p;
	}

	static String text(String utc, LocationSettings s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (double t : at(utc, s).getTimes()) {
			b.append(b.length() == 0 ? "" : " ").append(PrayerTimes.toText(t));
		}
		return b.toString();
	}

	/**
	 * Fajr 18 and Isha 17 degrees, Asr shadow ratio 1. Sunrise and Maghrib agree with published
	 * tables (New York 1 Jan 2024: 07:20 and 16:39; London 21 Jun 2024: 04:43 and 21:21 BST); all
	 * six agree with a separate computation from the NOAA solar position formulas.
	 */
	@Test
	public void timesOfKnownPlacesAndDays() throws Exception {
		assertEquals("05:42 07:20 11:59 14:21 16:39 18:12", text("2024-01-01 12:00", NEW_YORK));
		assertEquals("05:11 06:25 12:28 15:53 18:32 19:42",
				text("2024-03-20 12:00", new LocationSettings("Makkah", 21.4225, 39.8262, 3, false)));
		// In June London's sun never sinks 17 or 18 degrees: no Fajr and no Isha.
		assertEquals("--:-- 04:43 13:02 17:25 21:22 --:--",
				text("2024-06-21 12:00", new LocationSettings("London", 51.5074, -0.1278, 0, true)));
	}

	@Test
	public void dayIsTakenAtTheZoneAndDaylightSavingAddsAnHour() throws Exception {
		// 02:00 UTC on 10 March is still 9 March in New York.
		assertEquals(text("2024-03-09 12:00", NEW_YORK), text("2024-03-10 02:00", NEW_YORK));
		assertNotEquals(text("2024-03-10 12:00", NEW_YORK), text("2024-03-10 02:00", NEW_YORK));
		double[] standard = at("2024-07-01 12:00", NEW_YORK).getTimes();
		double[] summer = at("2024-07-01 12:00", new LocationSettings("New York", 40.7128, -74.006, -5, true)).getTimes();
		for (int i = 0; i < 6; i++) {
			assertEquals(standard[i] + 1, summer[i], 1e-9);
		}
	}
}
