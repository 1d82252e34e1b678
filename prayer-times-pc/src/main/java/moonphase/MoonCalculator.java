package moonphase;

import java.util.Date;

/**
 * The moon's illuminated fraction for a date, from the moon's phase angle in the low-precision
 * form of the mean elongation and the mean anomalies of the sun and the moon.
 */
public class MoonCalculator
{
	/**
	 * The Julian day of the moment.
	 */
	public static double toDateValue(Date date) {
		return date.getTime() / 86400000.0 + 2440587.5;
	}

	/**
	 * Puts the illuminated fraction at the Julian day dateValue into the fraction of each value.
	 */
	public static void calculate(double dateValue, MoonValues rise, MoonValues set, MoonValues transit,
			MoonValues nextRise, MoonValues nextSet, MoonValues nextTransit) {
		double t = (dateValue - 2451545.0) / 36525.0;
		double d = Math.toRadians(297.8501921 + 445267.1114034 * t);
		double m = Math.toRadians(357.5291092 + 35999.0502909 * t);
		double mm = Math.toRadians(134.9633964 + 477198.8675055 * t);
		double phaseAngle = Math.PI - d - Math.toRadians(6.289 * Math.sin(mm) - 2.100 * Math.sin(m)
				+ 1.274 * Math.sin(2 * d - mm) + 0.658 * Math.sin(2 * d) + 0.214 * Math.sin(2 * mm)
				+ 0.110 * Math.sin(d));
		double fraction = (1 + Math.cos(phaseAngle)) / 2;
		MoonValues[] all = { rise, set, transit, nextRise, nextSet, nextTransit };
		for (int i = 0; i < all.length; i++) {
			all[i].fraction = fraction;
		}
	}
}
