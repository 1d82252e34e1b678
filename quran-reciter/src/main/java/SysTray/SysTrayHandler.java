/*
 * Constructing it always throws an Exception, so callers must catch it.
 */
package SysTray;

import com.quadalix.MainWindow;

public class SysTrayHandler
{
	public SysTrayHandler(MainWindow mainwin) throws Exception
	{
		throw new Exception("exex");
	}
}
