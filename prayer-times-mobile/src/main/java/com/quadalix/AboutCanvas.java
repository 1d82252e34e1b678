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

/**
 * This class provides the Canvas that lists the entries 
 * of the About section. The user uses the arrow keys 
 * to navigate, or the pointer where the device has one. 
 * Selecting an entry shows a form with its text.
 */
public class AboutCanvas extends Canvas implements CommandListener {
    
    private MainScreen owner;
    
    private Form form = null;
    
    // number of entries in the list
    private final int itemCount = 6; 
    
    /**
     * Display order; itemCount must equal this array's length, and entry n is shown as "n." and
     * opened by case n in showSelected().
     */
    private String[] items = {    
    		"About Us",
    		"Legal Rights",
    		"Disclaimer",
    		"Other Softwares",
    		"Support",
    		"Suggestions/Bugs"
    		};
    /**
     * 1-based, from 1 to itemCount. It must stay paired with itemTop, which should always equal
     * itemY(selected).
     */
    private int selected = 1;
    private int itemTop = 0;
    
    // Y co-ordinate of first list item
    private int firstItemY = 0;
    // Y co-ordinate of the selection box on the last list item
    int lastItemY = 0;
    String label = null;
    
    int height = 0;
    int width = 0;
    
    String heading = "About Section";
    int headingWidth = 0;
    
    // the commands
    private final Command viewCommand = new Command("View", Command.SCREEN, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 2);
    private final Command formBackCommand = new Command("Back", Command.BACK, 1);

    /* 
     * constructor
     */    
    public AboutCanvas(MainScreen owner) {
    	
        
        this.owner = owner;
        height = owner.height;
        width = owner.width;
        
        // Worked example with owner.lineHeight = 20: firstItemY = 21, itemTop = 21 + 10 - 4 = 27, and
        // lastItemY = 27 + 100 = 127, which is itemY(6).
        firstItemY = owner.lineHeight+1;
        itemTop = firstItemY + (owner.lineHeight>>1) - 4;
        // The fixed factor 5 is itemCount - 1, so this needs changing if entries are added or
        // removed.
        lastItemY = firstItemY + (owner.lineHeight>>1) - 4+owner.lineHeight*5;
        
        headingWidth = owner.font.stringWidth(heading);
        
        addCommand(viewCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }
    

    /*
     * (non-Javadoc)
     * Paint the page content here
     */
    protected void paint(Graphics g) {

        // Background color - white
    	
        g.setColor(0xffffff);
        // Order matters: the box is drawn before the text so the item labels stay on top of it.
        g.fillRect(0, 0, width, height);


        // Selection box
        g.setColor(0xFFCC33);
        // The box is narrowed by owner.scrollBarWidth on the right as well as by the 1-pixel margins.
        g.fillRect(1, itemTop, width-2-owner.scrollBarWidth, owner.lineHeight);
        
        // Item list
        g.setColor(0x0000000);
        drawItems(g);
        
        // Heading
        g.setColor(0x009910);
        g.setFont(owner.font);
        g.drawString(heading, ((width-headingWidth)>>1), 0, 0);
    }
    
    /*
     * (non-Javadoc)
     * The method that is called whenever a command is made
     */
    public void commandAction(Command c, Displayable d)
    {
        // show the owner canvas         
    	if (c == backCommand) {
			// Both Back commands are labelled "Back", but listeners match by identity, so this one
			// leaves the About section while formBackCommand returns from a form.
			owner.display.setCurrent(owner);
			
		} else if (c == viewCommand) {
			showSelected();
			
		} else if (c == formBackCommand) {
			owner.display.setCurrent(this);
		}
    }

    
    /**
     * Draw items to canvas
     * @param g    
     */
    private void drawItems(Graphics g)
    {
        int y = firstItemY;

        // Rows are owner.lineHeight apart, so item i's text starts at firstItemY + owner.lineHeight*i.
        for (int i=0; i < itemCount; y+=owner.lineHeight, i++) 
        {
            g.drawString((i+1) + ". " + items[i], 5, y, 0);
        }    
    }
    
    /**
     * Listen for key entries
     */
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        
        // LF, CR, pound and star key codes open the selected item
        if (keyCode == 10 || keyCode == 13 || keyCode == KEY_POUND || keyCode == KEY_STAR) {
        	// LF, CR, pound and star are treated as FIRE.
        	action = Canvas.FIRE;
        }
        
        switch(action) 
        {
            // UP
            case UP: { 
                            // if reached first item
                            if (itemTop-owner.lineHeight < (firstItemY+(owner.lineHeight>>1)-4)) return;
                            
                            // check if requesting item previous to the first
                            if((selected-1) < 1) return;

                            // Go up on item
                            itemTop = itemTop - owner.lineHeight; 
                            selected--;    

                                                        
                            // repaint canvas
                            repaint();                            
                      } break;
                   
            
            // DOWN
            case DOWN: {     
         
                            // check if requesting item past the last
                            if((selected+1) > itemCount) return;
                                
                            // next item                             
                            itemTop = itemTop + owner.lineHeight;                            
                            // itemTop moves by the same step as selected, which keeps the two in
                            // line with itemY(selected).
                            selected++;
                            
                            // repaint canvas
                            repaint();
                      } break;  
            
            case KEY_POUND:
            case KEY_STAR:
            case Canvas.FIRE: {
                showSelected();
            } break;
            
            default: return;
        }
    }

    /**
     * Only UP and DOWN repeat, so holding FIRE does not open the same form again and again.
     */
    public final void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		if ((action == Canvas.DOWN) || (action == Canvas.UP))
			keyPressed(keyCode);
	}
    
    private int itemY(int itemNumber)
    {
        // itemY(1) is the starting itemTop and itemY(itemCount) is lastItemY.
        return firstItemY + (owner.lineHeight>>1) - 4 + owner.lineHeight*(itemNumber-1);  
    }    
    
    /**
     * Obtain item number at coordinate (x,y)
     * 
     * @param x
     * @param y
     * @return int - item number at coordinate
     */
    private int itemAt(int x, int y)
    {
        int yOffset = 0;
        int p = 1;

        // The scan starts at y = 0, not firstItemY, so the first band returns 0 and band k returns
        // k. With owner.lineHeight = 20 and y = 45, the loop stops at yOffset 40 and returns 2.
        while( yOffset <= lastItemY ) 
        {
            if( y >= yOffset && y <= yOffset+owner.lineHeight ) break;

            yOffset+=owner.lineHeight;
            p++;
        }

        return p-1;    
    }

    public void pointerPressed(int x, int y) {
        if (y >= firstItemY && y < firstItemY + owner.lineHeight*itemCount)
        {        
            selected = itemAt(x,y);

            // The box is re-placed from the chosen number rather than moved by steps.
            itemTop = itemY(selected);
            
            // repaint canvas
            repaint();
        }    
    }
    
    /**
     * Shows a form with the text of the selected item.
     */
    private final void showSelected()
    {
    	// A new Form is built on every call and replaces the previous one. Values outside 1 to 6
    	// show nothing.
    	switch (selected) {
		case 1: {
			Image aboutImage = null;
            // If the icon fails to load, the ImageItem is still built, just with a null image.
            try {
            	aboutImage = Image.createImage("/images/fileicon.png");
            }
            catch (IOException e) {
                // just don't load this one
            }
			form = new Form("About Halal Guide");
			ImageItem image = new ImageItem("\u00a9 www.acmeapps.example", aboutImage, ImageItem.LAYOUT_CENTER |ImageItem.LAYOUT_NEWLINE_BEFORE |ImageItem.LAYOUT_NEWLINE_AFTER, "");
			form.append(image);
			form.append("Mobile Halal Guide v0.02\n Find out what's halal and what's haram. A more detailed online version is also available at our website.\nAll rights reserved. Property of www.acmeapps.example");
			form.append("Email: support@acmeapps.example");
			form.append("URL: www.acmeapps.example");
			form.addCommand(formBackCommand);
			form.setCommandListener(this);
			owner.display.setCurrent(form);
    		break;
		}
		
		case 2: {
			form = new Form("Legal Rights");
			form.append("AcmeApps.example reserves ALL rights to this software. You may however distribute this software to anyone and everyone for free without any modification in any way.");
			
			form.addCommand(formBackCommand);
			form.setCommandListener(this);
			owner.display.setCurrent(form);
			break;
		}
		
		case 3: {
			form =  new Form("Disclaimer");
			form.append("Acme Apps has taken all steps necessary in order to ensure that data provided in this software is correct. The data is based upon research conducted by several European universities, a number of government organizations and Islamic bodies. However, Allah (sw) is the Supreme Judge and All Knower of everything, and we ask Him for forgiveness for any mistake that may have been made during the process.");
			form.addCommand(formBackCommand);
			form.setCommandListener(this);
			owner.display.setCurrent(form);
			break;
		}
		
		case 4: {
			form = new Form("Other Softwares");
			form.append("Please check out other free softwares by Acme Apps at:");
			form.append("URL: www.acmeapps.example");
			form.addCommand(formBackCommand);
			form.setCommandListener(this);
			owner.display.setCurrent(form);
			break;
		}
		
		case 5: {
			form = new Form("Support AcmeApps.example");
			form.append("Please make sincere dua for the AcmeApps.example team and remember us in your prayers.");
			form.addCommand(formBackCommand);
			form.setCommandListener(this);
			owner.display.setCurrent(form);
			break;
		}
		
		case 6: {
			form = new Form("Suggestions");
			form.append("If you have any suggestions or would like to report a bug, please send an email to support@acmeapps.example");
			form.addCommand(formBackCommand);
			form.setCommandListener(this);
			owner.display.setCurrent(form);
			break;
		}
		
		}
    }
    
}
