// Stand-in for snoozesoft systray4j's SysTrayMenuEvent (the library is not served by any
// registry): the event handed to a SysTrayMenuListener, carrying the item's action command.
package snoozesoft.systray4j;

import java.util.EventObject;

public class SysTrayMenuEvent extends EventObject
{
    private final String actionCommand;

    public SysTrayMenuEvent(Object source, String actionCommand)
    {
        super(source);
        this.actionCommand = actionCommand;
    }

    public String getActionCommand()
    {
        return actionCommand;
    }
}
