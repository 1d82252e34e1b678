// Stand-in for snoozesoft systray4j's SysTrayMenuItem (the library is not served by any
// registry): a labelled tray menu entry that tells its listeners when it is chosen.
package snoozesoft.systray4j;

import java.util.ArrayList;
import java.util.List;

public class SysTrayMenuItem
{
    private final String label;
    private final String actionCommand;
    private final List<SysTrayMenuListener> listeners = new ArrayList<SysTrayMenuListener>();

    public SysTrayMenuItem(String label, String actionCommand)
    {
        this.label = label;
        this.actionCommand = actionCommand;
    }

    public String getLabel()
    {
        return label;
    }

    public void addSysTrayMenuListener(SysTrayMenuListener listener)
    {
        listeners.add(listener);
    }

    void fireMenuItemSelected()
    {
        SysTrayMenuEvent e = new SysTrayMenuEvent(this, actionCommand);
        for (SysTrayMenuListener l : new ArrayList<SysTrayMenuListener>(listeners))
            l.menuItemSelected(e);
    }
}
