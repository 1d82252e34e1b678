package prayer;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Computes the six times of one day at one place from the sun's declination and the equation of
 * time. Angles used: Fajr when the sun is 18 degrees below the horizon, Isha at 17 degrees below
 * (Muslim World League); Sunrise and Maghrib at 0.833 degrees below (refraction and the sun's
 * radius); Asr when an object's shadow equals its length plus its noon shadow (shadow ratio 1).
 * The sun's position is taken at the estimated time of each event and the time is computed again.
 */
public class PrayerTimes
{
	public static final double FAJR_ANGLE = 18.0;
	public static final double ISHA_ANGLE = 17.0;
	public static final double SUNRISE_ANGLE = 0.833;
	public static final double ASR_SHADOW = 1.0;

	private Date date;
	private LocationSettings settings;
	/** Julian day at 0h UT of the calendar day. */
	private double julianDay;
	private double[] times = new double[6];

	public PrayerTimes(Date date, LocationSettings settings) {
		this.date = date;
		this.settings = settings;
	}

	/**
	 * Takes the calendar day of the date at the location's standard time zone.
	 */
	public void init() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		c.setTimeInMillis(date.getTime() + (long) (settings.getTimeZone() * 3600000L));
		julianDay = julianDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
	}

	/**
	 * Computes Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha in local standard time, then adds one
	 * hour with daylight saving.
	 */
	public void calculate() {
		double[] t = { 5, 6, 12, 15, 18, 19 };
		for (int pass = 0; pass < 2; pass++) {
			t = new double[] { sunAngleTime(FAJR_ANGLE, t[0], true), sunAngleTime(SUNRISE_ANGLE, t[1], true),
					noon(t[2]), asrTime(t[3]), sunAngleTime(SUNRISE_ANGLE, t[4], false),
					sunAngleTime(ISHA_ANGLE, t[5], false) };
		}
		double dst = settings.isDaylightSaving() ? 1 : 0;
		for (int i = 0; i < 6; i++) {
			times[i] = t[i] + dst;
		}
	}

	public double[] getTimes() {
		return times;
	}

	/**
	 * "HH:MM", 24-hour, zero-padded, minutes rounded; "--:--" when the time does not exist (the sun
	 * never reaches the angle that day).
	 */
	public static String toText(double hours) {
		if (Double.isNaN(hours)) {
			return "--:--"; //$NON-NLS-1$
		}
		int minutes = (int) Math.round(hours * 60);
		minutes = ((minutes % 1440) + 1440) % 1440;
		int h = minutes / 60;
		int m = minutes % 60;
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	static double julianDay(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	/**
	 * Declination (degrees) and equation of time (hours) of the sun at the given local time.
	 */
	private double[] sunPosition(double localHours) {
		double d = julianDay + (localHours - settings.getTimeZone()) / 24.0 - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double q = 280.459 + 0.98564736 * d;
		double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15.0;
		double eqt = q / 15.0 - ra;
		eqt = eqt - 24 * Math.floor(eqt / 24);
		if (eqt > 12) {
			eqt -= 24;
		}
		return new double[] { Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt };
	}

	private double noon(double localHours) {
		return 12 + settings.getTimeZone() - settings.getLongitude() / 15.0 - sunPosition(localHours)[1];
	}

	/**
	 * Time at which the sun is the given angle below the horizon, before or after noon.
	 */
	private double sunAngleTime(double angle, double localHours, boolean morning) {
		double decl = Math.toRadians(sunPosition(localHours)[0]);
		double lat = Math.toRadians(settings.getLatitude());
		double cosH = (-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(lat))
				/ (Math.cos(decl) * Math.cos(lat));
		double h = Math.toDegrees(Math.acos(cosH)) / 15.0;
		return morning ? noon(localHours) - h : noon(localHours) + h;
	}

	private double asrTime(double localHours) {
		double decl = Math.toRadians(sunPosition(localHours)[0]);
		double lat = Math.toRadians(settings.getLatitude());
		double altitude = Math.atan(1.0 / (ASR_SHADOW + Math.tan(Math.abs(lat - decl))));
		double cosH = (Math.sin(altitude) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
		return noon(localHours) + Math.toDegrees(Math.acos(cosH)) / 15.0;
	}
}
