// Stand-in for snoozesoft systray4j's SysTrayMenu (the library is not served by any registry):
// keeps the tray menu's items in order and hands them on to java.awt.SystemTray where the
// desktop has a tray; elsewhere the menu is kept but not shown.
package snoozesoft.systray4j;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class SysTrayMenu
{
    /** A null entry stands for a separator. */
    private final List<SysTrayMenuItem> items = new ArrayList<SysTrayMenuItem>();
    private final SysTrayMenuIcon icon;
    private TrayIcon trayIcon = null;

    public SysTrayMenu(SysTrayMenuIcon icon, String toolTip)
    {
        this.icon = icon;
        try {
            if (SystemTray.isSupported()) {
                Image image = icon.getLocation() != null
                    ? Toolkit.getDefaultToolkit().getImage(icon.getLocation())
                    : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                trayIcon = new TrayIcon(image, toolTip, new PopupMenu());
                trayIcon.setImageAutoSize(true);
                trayIcon.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() != MouseEvent.BUTTON1) return;
                        if (e.getClickCount() == 2) SysTrayMenu.this.icon.fireIconLeftDoubleClicked();
                        else SysTrayMenu.this.icon.fireIconLeftClicked();
                    }
                });
                SystemTray.getSystemTray().add(trayIcon);
            }
        } catch (Exception ex) {
            trayIcon = null;
        }
    }

    public void addItem(SysTrayMenuItem item)
    {
        addItem(item, items.size());
    }

    public void addItem(SysTrayMenuItem item, int index)
    {
        items.add(index, item);
        rebuild();
    }

    public void addSeparator()
    {
        items.add(null);
        rebuild();
    }

    public void removeItemAt(int index)
    {
        items.remove(index);
        rebuild();
    }

    public void setToolTip(String tip)
    {
        if (trayIcon != null) trayIcon.setToolTip(tip);
    }

    private void rebuild()
    {
        if (trayIcon == null) return;
        PopupMenu popup = trayIcon.getPopupMenu();
        popup.removeAll();
        for (final SysTrayMenuItem item : items) {
            if (item == null) { popup.addSeparator(); continue; }
            MenuItem mi = new MenuItem(item.getLabel());
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { item.fireMenuItemSelected(); }
            });
            popup.add(mi);
        }
    }
}
