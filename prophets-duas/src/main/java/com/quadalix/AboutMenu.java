/*
 * Shows a fixed seven-entry information menu on a Canvas, below a centred title, with a selector
 * image marking the current row. The selection is kept twice: as the 1-based selectedItem and as
 * the selector's pixel position selectedY. Every key and pointer handler updates both together.
 * Opening a row, by the View command, FIRE or a select key, calls showSelected. That builds a
 * fresh read-only Form and makes it current. The form's Back returns here, while the menu's own
 * Back returns to the reader canvas. All layout comes from the reader's line height, fonts and
 * screen size, read once at construction.
 */
package com.quadalix;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class AboutMenu extends Canvas implements CommandListener
{
    /**
     * Source of the display, fonts, line height, screen size and selector image, and the screen
     * the menu's Back command returns to.
     */
    private DuaCanvas reader;
    private Form aboutForm = null;


    /**
     * Must match the length of menuItems. The draw loop, the Down limit and the pointer bounds all
     * use it, so adding a row means changing both.
     */
    private final int itemCount = 7;

    private String[] menuItems = {"About Us", "Legal Rights", "Earn $$", "Quran, Hadith, Prayer Times", "Promotion", "Support", "Suggestion/bug"};

    private final Command viewCommand;
    private final Command backCommand;
    /**
     * Kept separate from backCommand although both are labelled Back: commandAction compares by
     * identity, so this one returns from a form to the menu while backCommand leaves the menu for
     * the reader.
     */
    private final Command formBackCommand;

    /**
     * 1-based row index matching the switch cases in showSelected, so 1 selects the first row.
     */
    private int selectedItem = 1;

    /**
     * Top of the selector image, always moved in step with selectedItem; its starting value is set
     * in the constructor.
     */
    private int selectedY = 0;
    private int firstItemY = 0;
    /**
     * Selector Y of the last row; only itemIndexAt uses it, as the limit of its scan.
     */
    int lastItemY = 0;
    String pendingText = null;
    int canvasHeight = 0;
    int canvasWidth = 0;
    String sectionTitle = "About Section";
    int titleWidth = 0;

    public AboutMenu(DuaCanvas reader)
    {
        viewCommand = new Command("View", Command.SCREEN, 1);
        backCommand = new Command("Back", Command.BACK, 2);
        formBackCommand = new Command("Back", Command.BACK, 1);
        this.reader = reader;
        canvasHeight = reader.screenHeight;
        canvasWidth = reader.screenWidth;
        // Rows start one pixel below the title line, which paint draws at y 0.
        firstItemY = reader.lineHeight + 1;
        // Centres the selector on the first row: with a line height of 20, firstItemY is 21 and
        // selectedY is 21 + 10 - 4 = 27, the same value itemY(1) returns.
        selectedY = firstItemY + (reader.lineHeight >> 1) - 4;
        // Same formula as itemY(itemCount): with a line height of 20 this is 27 + 20 * 6 = 147.
        lastItemY = firstItemY + (reader.lineHeight >> 1) - 4 + reader.lineHeight * (itemCount - 1);
        // Measured once with bodyFont, the font paint sets before drawing the title, so the
        // centring stays correct.
        titleWidth = reader.bodyFont.stringWidth(sectionTitle);


        addCommand(viewCommand);

        addCommand(backCommand);
        setCommandListener(this);
    }

    protected void paint(Graphics g)
    {
        // clear the background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        g.setColor(0x0);

        drawMenuItems(g);
        // draw title
        g.setColor(0x009910);
        g.setFont(reader.bodyFont);
        g.drawString(sectionTitle, (canvasWidth - titleWidth) >> 1, 0, 0);
        // Drawn last so the selector sits on top of the row text it marks.
        g.drawImage(reader.selectorImage, 0, selectedY, Graphics.LEFT | Graphics.TOP);
    }

    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd == backCommand)
        {
            //Go back to the reader canvas...
            reader.display.setCurrent(reader);
        }

        else if (cmd == viewCommand)
        {
            showSelected();
        }
        else if (cmd == formBackCommand)
        {
            // go back to this menu
            reader.display.setCurrent(this);
        }


    }

    /**
     * Rows are numbered from 1 and spaced by the reader's line height from firstItemY; anchor 0
     * places each string by its top-left corner.
     */
    private void drawMenuItems(Graphics g)
    {
        int y = firstItemY;
        for (int i = 0; i < itemCount; i++)
        {
            g.drawString((i + 1) + ". " + menuItems[i], 5, y, 0);
            y += reader.lineHeight;
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Raw key codes are tested before the game-action switch. The return after showSelected
        // stops a key that also maps to FIRE from opening the item a second time.
        int code = getGameAction(keyCode);
        // line feed, carriage return, '5', '#' and '*' open the selected item
        if (keyCode == 10 || keyCode == 13 || keyCode == KEY_NUM5 || keyCode == KEY_POUND || keyCode == KEY_STAR)
        {
            showSelected();
            return;
        }

        switch (code)
        {
            case Canvas.FIRE:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
                showSelected();
                break;
            case Canvas.UP:
                // Moves up only while the selector would stay at or below the first row's position
                // and the index would stay at least 1, so both limits stop at row 1.
                if (selectedY - reader.lineHeight >= firstItemY + (reader.lineHeight >> 1) - 4 && selectedItem - 1 >= 1)
                {
                    selectedY -= reader.lineHeight;
                    selectedItem -= 1;
                    repaint();
                }

                break;
            case Canvas.DOWN:
                // Down is limited only by the index, and selectedY moves with it, so at row 7
                // neither value changes.
                if (selectedItem + 1 <= itemCount)
                {
                    selectedY += reader.lineHeight;
                    selectedItem += 1;
                    repaint();
                }
                break;


        }
    }

    /**
     * Only Up and Down repeat while a key is held, so holding a select key opens the item just
     * once.
     */
    public final void keyRepeated(int keyCode)
    {
        int code = getGameAction(keyCode);
        if (code == Canvas.UP || code == Canvas.DOWN)
        {
            keyPressed(keyCode);
        }
    }

    /**
     * Inverse of itemIndexAt: gives the pixel Y of the selector for a 1-based row. For example,
     * row 3 with a line height of 20 gives 27 + 40 = 67.
     */
    private int itemY(int item)
    {
        return firstItemY + (reader.lineHeight >> 1) - 4 + reader.lineHeight * (item - 1);
    }

    /**
     * Scans line-height bands from y 0, counting the title band as band 1, and returns the band
     * number minus one, so the first menu row comes out as 1. With a line height of 20, a tap at y
     * 50 misses 0..20 and 20..40, then matches 40..60 as band 3 and returns 2. x is not used, and
     * the caller must check the bounds first, as pointerPressed does.
     */
    private int itemIndexAt(int x, int y)
    {
        int itemY = 0;
        int item = 1;
        while (itemY <= lastItemY)
        {
            if (y >= itemY && y <= itemY + reader.lineHeight)
            {
                break;
            }
            itemY += reader.lineHeight;
            item++;
        }
        return item - 1;
    }

    public void pointerPressed(int x, int y)
    {
        // Taps on the title line, or below the last row, are ignored.
        if (y < firstItemY || y >= firstItemY + reader.lineHeight * itemCount)
        {
            return;
        }
        // Recomputing selectedY from the new index keeps later Up and Down moves aligned with the
        // tapped row.
        selectedItem = itemIndexAt(x, y);
        selectedY = itemY(selectedItem);
        repaint();
    }

    /**
     * Each call builds a new Form in aboutForm, replacing any earlier one. It attaches
     * formBackCommand and this listener so Back returns here, then makes the form current. A
     * selectedItem outside 1 to 7 does nothing.
     */
    private final void showSelected()
    {
        Image logoImage = null;
        switch (selectedItem)
        {
            case 1:
                //about content
                String content = null;
                // A missing or unreadable logo only leaves logoImage null; the form is still built
                // and shown.
                try
                {
                    logoImage = Image.createImage("/images/fileicon.png");
                }
                catch (IOException e)
                {
                }

                aboutForm = new Form("About Prophet (saw)'s Duas Basic");
                ImageItem logoItem = new ImageItem("\u00A9 www.Lumen.example", logoImage,
                        Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE, "");
                // The version and the expiry text are read each time this item is opened, not when
                // the menu is built.
                content = "Prophet (saw)'s Duas Basic v" + AppStrings.version + "\nArabic with English Translation of the Supplications of Prophet (saw)" + "\nAll rights reserved. Property of www.Lumen.example" + "" + AppStrings.emptyText1 +
                        "\nThis copy expires on: " + DuaCanvas.expiryDate;
                // Both fields are uneditable, so the user can see and select the address and URL
                // but not change them.
                TextField email = new TextField("Email:", "reader@Lumen.example", 22, TextField.EMAILADDR | TextField.UNEDITABLE);
                TextField url = new TextField("URL:", "www.Lumen.example", 27, TextField.URL | TextField.UNEDITABLE);
                aboutForm.append(logoItem);
                aboutForm.append(content);
                aboutForm.append(email);
                aboutForm.append(url);
                aboutForm.addCommand(formBackCommand);

                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            case 2:
                //Legal copyright
                content = "Lumen.example reserves ALL rights to this software.\n\n" +
                        "By using this software you agree to abide by the " + "" + AppStrings.emptyText1 + "End User Lisense Agreement (EULA)." + "" + AppStrings.emptyText1 + "\n\nYou may not distribute this software to anyone " + "" + AppStrings.emptyText2 + "without the permission and prior approval " + "" + AppStrings.emptyText3 + "from www.Lumen.example.\n\n" +
                        "For more information please write to: support@lumen.example";
                aboutForm = new Form("Legal Rights");
                aboutForm.append(content);
                aboutForm.addCommand(formBackCommand);

                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            case 3:
                //partnerships
                content = "Become a Retailer!\n\nIf you are interested in becoming a Lumen.example reseller in your country, " +
                        "write to us at support@lumen.example with details about your company or website, the products you're interested in, " +
                        "the country & cities you'll wish to sell our products in, and your sales forecast for each product. " +
                        "We will go through the request and get back to you shortly.\n\n\n";
                String content2 = "Become an Affiliate!\n\nIf you are interested in earning some quick $$ and wouldn't mind promoting our products " +
                        "on your website, write to us at support@lumen.example with details about your website/company and the average volume " +
                        "of visitors you receive per week and we'll provide you with more details. " +
                        "Your request will be considered and you'll receive a response shortly thereafter.\n";
                aboutForm = new Form("Earn $$");
                aboutForm.append(content);
                aboutForm.append(content2);
                aboutForm.addCommand(formBackCommand);

                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            case 4:
                //other products(link)
                content = "Do you enjoy using Prophets (saw)'s Duas? Please checkout our other products:" +
                        " Quran Reader, Hadith Reader and Prayer Times for Mobiles at:";
                TextField urlField = new TextField("URL:", "www.Lumen.example/buy", 30, TextField.URL | TextField.UNEDITABLE);
                content2 = "You can now read and search through the complete collection of Sahih Bukhari and the Noble Qur'an on your mobile phone!";
                aboutForm = new Form("Buy Other Products");
                aboutForm.append(content);
                aboutForm.append(urlField);
                aboutForm.append(content2);
                aboutForm.addCommand(formBackCommand);

                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            case 5:
                //promotion
                content = "Promote Quran Reader and other great products available at www.Lumen.example by telling your friends and " +
                        "family about them. You can use the 'Tell a Friend' feature from the main Menu to send a SMS message to a friend about " +
                        "Quran Reader Pro";
                aboutForm = new Form("Promote Lumen.example");
                aboutForm.append(content);
                aboutForm.addCommand(formBackCommand);

                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            case 6:
                //support the team
                content = "Please make sincere dua for the Lumen.example team and remember us in your prayers.";
                aboutForm = new Form("Support Lumen.example");
                aboutForm.append(content);
                aboutForm.addCommand(formBackCommand);
                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            case 7:
                //Share suggestion
                aboutForm = new Form("Suggestions");
                content = "If you have any suggestions or would like to report a bug, please send an email to support@lumen.example";
                aboutForm.append(content);
                aboutForm.addCommand(formBackCommand);
                aboutForm.setCommandListener(this);
                reader.display.setCurrent(aboutForm);
                break;
            default:
        }
    }
}
