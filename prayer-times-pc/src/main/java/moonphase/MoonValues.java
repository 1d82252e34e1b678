package moonphase;

/**
 * One result of MoonCalculator.calculate: the moon's illuminated fraction, 0 (new) to 1 (full).
 */
public class MoonValues
{
	public double fraction;
}
