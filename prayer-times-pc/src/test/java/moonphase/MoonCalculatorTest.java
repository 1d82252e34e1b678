/*
 * Checks MoonCalculator at known phase instants and MoonPanel's text against the same calculation.
 * fraction runs calculate for a date and reads the fraction of the first MoonValues only, which is
 * 0 at new moon, near 0.5 at first quarter and 1 at full moon.
 */
package moonphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MoonCalculatorTest
{
	static double fraction(Date d) {
		MoonValues v = new MoonValues();
		// The other five MoonValues receive further results that these tests never read.
		MoonCalculator.calculate(MoonCalculator.toDateValue(d), v, new MoonValues(), new MoonValues(),
				new MoonValues(), new MoonValues(), new MoonValues());
		return v.fraction;
	}

	/** New moon 11 Jan 2024 11:57 UTC, first quarter 18 Jan 03:53, full moon 25 Jan 17:54. */
	@Test
	public void fractionAtKnownPhases() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The instants are given in UTC, so they are parsed in UTC.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(0, fraction(f.parse("2024-01-11 11:57")), 0.005);
		assertEquals(0.5, fraction(f.parse("2024-01-18 03:53")), 0.02);
		assertEquals(1, fraction(f.parse("2024-01-25 17:54")), 0.005);
	}

	@Test
	public void panelShowsTodaysPhase() {
		String text = new MoonPanel(35, 35).getPhaseText();
		Matcher m = Pattern.compile("Moon Phase: <b>(\\d+\\.\\d)% of Full</b>").matcher(text);
		assertTrue(text, m.find());
		// The panel prints the percentage with one decimal, and both values use the current time a
		// moment apart, so 0.2 points of difference is allowed.
		assertEquals(fraction(new Date()) * 100, Double.parseDouble(m.group(1)), 0.2);
	}
}
