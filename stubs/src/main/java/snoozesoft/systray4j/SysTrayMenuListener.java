// Stand-in for snoozesoft systray4j's SysTrayMenuListener (the library is not served by any
// registry): the callbacks that NativeSysTray implements.
package snoozesoft.systray4j;

public interface SysTrayMenuListener
{
    void menuItemSelected(SysTrayMenuEvent e);

    void iconLeftClicked(SysTrayMenuEvent e);

    void iconLeftDoubleClicked(SysTrayMenuEvent e);
}
