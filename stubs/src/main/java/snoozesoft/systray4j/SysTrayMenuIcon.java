// Stand-in for snoozesoft systray4j's SysTrayMenuIcon (the library is not served by any
// registry): the tray icon's image location and the listeners told of clicks on it.
package snoozesoft.systray4j;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SysTrayMenuIcon
{
    private final URL location;
    private final List<SysTrayMenuListener> listeners = new ArrayList<SysTrayMenuListener>();

    public SysTrayMenuIcon(URL location)
    {
        this.location = location;
    }

    public URL getLocation()
    {
        return location;
    }

    public void addSysTrayMenuListener(SysTrayMenuListener listener)
    {
        listeners.add(listener);
    }

    void fireIconLeftClicked()
    {
        SysTrayMenuEvent e = new SysTrayMenuEvent(this, null);
        for (SysTrayMenuListener l : new ArrayList<SysTrayMenuListener>(listeners))
            l.iconLeftClicked(e);
    }

    void fireIconLeftDoubleClicked()
    {
        SysTrayMenuEvent e = new SysTrayMenuEvent(this, null);
        for (SysTrayMenuListener l : new ArrayList<SysTrayMenuListener>(listeners))
            l.iconLeftDoubleClicked(e);
    }
}
