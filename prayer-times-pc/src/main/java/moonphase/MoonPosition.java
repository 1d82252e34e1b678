package moonphase;

/**
 * The type of MoonPanel's position field; nothing sets or reads it.
 */
public class MoonPosition
{
}
