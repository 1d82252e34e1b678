/*
 * Drives a phone reader for 99 titled entries through three states: a splash image, a paged index
 * of the titles, and a chapter's text. layout runs lazily from the first paint. It measures fonts,
 * picks one column, two columns or wrapped single-column labels, and fills the static page tables
 * that the key handlers and updateSelector read. Selecting an entry calls loadChapter, which shows
 * a RenderTask and runs it on a new thread. ReaderPainter then draws pages from shared static
 * arrays such as textBytes and pageStarts. Byte codes from 160 up are shaped by context through
 * the lookup tables and drawn right to left as 8×16 images.
 */
package com.quadalix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Implements CommandListener so that the forms it builds (the expiry forms) send their commands
 * back here.
 */
public class DuaCanvas extends GameCanvas implements CommandListener {
   
   public Display display;
   
   private ReaderPainter renderer;
   
   /**
    * Copied from AppStrings when the class loads; it is only put into the reminder text. The real
    * comparison uses AppStrings.expiryCalendar.
    */
   public static String expiryDate = AppStrings.expiryDate;
   
   /**
    * The RenderTask most recently started by loadChapter; each load replaces it with a new
    * instance.
    */
   public RenderTask worker = null;

   public int fontSizeBase;
   public int numberWidth;
   
   /**
    * 1-based number of the selected entry, so topics[chapter - 1] is its label. It is static, so
    * it is shared with every other screen that reads it. The key handlers keep it in
    * 1..topics.length.
    */
   public static int chapter;
   
   /**
    * Number of the chapter whose text was last loaded. It is 0 after construction, so the first
    * selection never matches and always triggers loadChapter.
    */
   public static int lastChapter;
   public static String chapterTitle = null;
   public static int lineCount;
   /**
    * Number of text pages of the loaded chapter. It is static and is not computed in this class;
    * pageIndex runs from 1 to this value.
    */
   public static int pageCount;
   /**
    * 1-based text page being shown. UP and DOWN keep it between 1 and pageCount, and
    * syncPageToParagraph sets it from a paragraph.
    */
   public static int pageIndex;
   /**
    * Fixed at 2 by layout.
    */
   public int textTop;
   /**
    * Top edge of the footer band, set by layout as screenHeight - footerHeight.
    */
   public int footerY;
   /**
    * Horizontal offset from layout: half the width of "286" plus half the width of 'A'.
    */
   public int titleX;
   /**
    * Width of the number column in the index. layout sets it to numberWidth.
    */
   public int numberColumnWidth;
   
   /**
    * Text of the loaded chapter. shapeChar reads it as unsigned bytes, so values 128..255 are kept
    * as codes rather than negatives.
    */
   public static byte[] textBytes;
   public static char[] lineTypes;
   public static int[] lineEntries;
   /**
    * pageStarts[x] is the line position where text page x begins, counted from 1. It uses the same
    * index space as lineParagraphs and paragraphStarts, which syncPageToParagraph and
    * getCurrentParagraph compare directly.
    */
   public static short[] pageStarts;
   /**
    * Line position where each paragraph begins, indexed by paragraph number. It is sized 300 in
    * the static block.
    */
   public static short[] paragraphStarts;
   
   public static int savedChapter;
   public static int textLength;
   
   private boolean dirty = false;
   private boolean paused = false;
   private int pendingKey = 0;
   
   private boolean firstRun = true;
    
   /**
    * Built by the constructor only when expiry is less than ten days away. paint shows it once,
    * then clears showExpiryReminder so it does not return.
    */
   public Form expiryForm = null;
   public boolean showExpiryReminder = false;

   public int lineHeight;
   public int boldLineHeight;
   
   /**
    * Upper limit on the bytes readData reads in one call. The buffer it is given must hold at
    * least this many.
    */
   public int bufferSize = 0;
   
   /**
    * Number of index pages. layout computes it from linesPerPage, or from the wrapped-label tables
    * when labels wrap.
    */
   private int totalPages;
   /**
    * X of the item numbers in the first column. secondNumberX is the same for the second column.
    */
   private int numberX;
   private int secondNumberX;
   /**
    * 1-based index page currently shown. It is separate from pageIndex, which counts text pages.
    */
   private int currentPage;
   /**
    * contentTop is the first row's y, just under the title. contentBottom is screenHeight minus
    * the title height and 2, used for the bottom selector position.
    */
   private int contentTop;
   private int contentBottom;
   /**
    * Rows that fit on an index page. It starts at 1 so that arithmetic run before layout never
    * divides by zero.
    */
   private int linesPerPage;
   
   public int textX;
   private int secondTextX;
   public Image selectorImage;
   private Image titleImage;
   
   private Image ornamentImage;
   
   /**
    * selectorX is 0 for the left column, or secondNumberX - 4 for the right one. selectorY is the
    * selector image's top: contentTop + lineHeight/2 - 6 on the first row, then one lineHeight
    * lower per row.
    */
   private int selectorX;
   private int selectorY;
   
   private int titleWidth;
   
   /**
    * 1 or 2 index columns, chosen in layout. Much of the arithmetic shifts by columnCount - 1, so
    * any other value breaks the page and selector maths.
    */
   private int columnCount = 2;
   
   /**
    * Width of "10 " plus topics[54]. layout and paint use it as the one test that switches the
    * index into wrapped-label mode.
    */
   private int maxLabelWidth = 0;
   
   //Set once the layout has been computed
   public boolean layoutDone = false;
   
   /**
    * True once an entry has been selected, so paint stops showing the splash.
    */
   public static boolean chapterLoaded;
   /**
    * paint draws a chapter page only while this and chapterLoaded are true and listMode is false.
    * Code here only ever clears it, on selecting a different entry.
    */
   public static boolean pendingConfirm;

   /**
    * True while the index list is shown. It stays false during the splash and while a chapter is
    * read.
    */
   public static boolean listMode;
   
   /**
    * True from construction until the first key press or startReading. While it is set, paint
    * draws only the title image.
    */
   public boolean splashShowing;
   
   /**
    * When true, reselecting an entry keeps pageIndex instead of resetting it to 1. paint clears it
    * after drawing a chapter page.
    */
   public boolean keepPage;
   
   /**
    * When set before layout runs, layout places the selector through updateSelector instead of at
    * the top row. paint clears it after each paint.
    */
   public boolean needsRelayout = false;
   
   /**
    * Application object holding the shared Command instances that this canvas adds and removes as
    * it changes state.
    */
   ProphetsDuas commandSet = null;
   
   /**
    * One ScrollBar serves both index pages and text pages. paint resets its page count and
    * position every time it draws either view.
    */
   public ScrollBar navigator;
   
   /**
    * Width reserved on the right for the scrollbar. Index text widths and the narrow-screen title
    * centring subtract it.
    */
   public int scrollbarWidth;
   
   public int screenWidth;
   public int screenHeight;
   
   private int titleHeight;
   
   /**
    * Set in the constructor when the current time has reached the expiry time. It blocks
    * loadChapter and the bookmark screens, and makes commandAction react only to okCommand.
    */
   boolean expired = false;
   
   private Form expiredForm = null;
   
   public int fontSize = Font.SIZE_SMALL;
   
   /**
    * Starts at 12. layout replaces it with lineHeight + 3 once the body font is known.
    */
   public int footerHeight;
   
   //Define main font
   public Font bodyFont;
   /**
    * Bold variant at the same size as bodyFont. Its height and the widths of codes 0..126 are
    * cached by layout.
    */
   public Font boldFont;
   public Font titleFont;
   
   /**
    * Half the width of "286", used only to derive titleX.
    */
   int halfNumberWidth = 0;
   
   public int lineIndex = 0;
   
   public boolean isColorDevice = false;
   
   // Set by BookmarkCanvas: bookmarkPending holds until ReaderPainter has moved to the page of
   // bookmarkParagraph; the last two it only resets.
   public int bookmarkParagraph;
   /**
    * createFirstLast and chapterData are only reset by BookmarkCanvas.
    */
   public boolean bookmarkPending;
   public boolean createFirstLast;
   public byte[] chapterData;
   
   //Constructor
   public DuaCanvas(Display display, ProphetsDuas app) {
      // Key events are not suppressed
      super(false);
      
      //Save a reference for the display
      this.display = display;
      
      // Keeps the application so the handlers can reach its commands and exitApp. ReaderPainter
      // gets this canvas and reads its public layout fields when painting a chapter.
      commandSet = app;
      
      renderer = new ReaderPainter(this);
      
      Date current = new Date();
      // Remind ten days before expiry
      long tenDays = (long) (86400000) * (long) 10;
      
      // Expiry is checked once, at construction, against the device clock. A past expiry shows the
      // expired form at once. Being within ten days only builds the reminder, which paint shows
      // later. For example, with 864,000,000 ms in ten days, a device five days before expiry gets
      // the reminder, while one eleven days before gets neither form.
      Date expiryUTC = AppStrings.expiryCalendar.getTime();
      
      // The canvas is still fully initialised after this branch. paint keeps putting expiredForm
      // back on screen, so the index can never be reached.
      if (current.getTime() >= expiryUTC.getTime()) {
         expired = true;
         expiredForm = new Form("Copy has expired");
         expiredForm.append("Your copy has expired. Please get a FREE update from www.app-updates.example using your login details");
         expiredForm.addCommand(okCommand);
         expiredForm.setCommandListener(this);
         this.display.setCurrent(expiredForm);
      }
      else if ((current.getTime() + tenDays) >= expiryUTC.getTime()) {
         showExpiryReminder = true;
         expiryForm = new Form("Expiry Reminder");
         StringBuffer buffer = new StringBuffer();
         buffer.append("This copy will expire on ");
         buffer.append(expiryDate);
         buffer.append(". Please make sure you obtain a FREE update from www.app-updates.example. Simply download the program again and install over this version.");
         expiryForm.append(buffer.toString());
         expiryForm.addCommand(cancelCommand);
         expiryForm.setCommandListener(this);
      }
      // The static fields outlive any one instance, so each of them is reset here to a clean
      // start: index on entry 1, text page 1, and no chapter loaded.
      keepPage = false;
      splashShowing = true;
      chapterTitle = null;
      lastChapter = 0;
      savedChapter = 0;
      textLength = 0;
      pageIndex = 1;
      pendingConfirm = false;
      //Reset to first page
      chapter = 1;
      chapterLoaded = false;
      
      listMode = false;
      
      linesPerPage = 1;
      
      footerHeight = 12;
      
      fontSizeBase = 116;
      
      currentPage = 1;
      // defaultFontSize returns Font.SIZE_SMALL, which is the same as the field initialiser.
      fontSize = defaultFontSize();

      // Cap passed to readData: 38000 bytes per read.
      bufferSize = 38000;
   }
   
   /**
    * Only asks for a repaint; paint runs later on the UI thread, so state changed after this call
    * still shows in that paint.
    */
   public final void repaintScreen() {
      this.repaint();
   }
   
   /**
    * Needs a Graphics to obtain fonts, so paint calls it on first use and again whenever
    * titleImage is null while the splash is showing. Besides geometry, it resets currentPage,
    * pageIndex and chapter to 1, and it rebuilds every glyph image. Calling it again therefore
    * loses the reader's position.
    */
   private final void layout(Graphics g)
   {
      
      //Clear all images
      selectorImage	= null;
      // Clearing first means a failed load below leaves null rather than images from an earlier
      // layout.
      ornamentImage	= null;
      titleImage		= null;
      chapterList		= null;
      
      //Load the fonts
      this.bodyFont = (g.getFont()).getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
      
      this.boldFont = (g.getFont()).getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
      
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      
      this.maxLabelWidth = this.bodyFont.stringWidth("10 " + topics[54]);
      
      //Get half width to allign with number center
      this.halfNumberWidth = this.bodyFont.stringWidth("286") >> 1;
      
      //Inititalize navigator
      navigator			= new ScrollBar(this.screenWidth, this.screenHeight);
      // The navigator is recreated with the current screen size, and its bar width is then
      // subtracted from every right-hand limit below.
      scrollbarWidth		= navigator.getBarWidth();
      
      //############################
      //## INITIALIZE GRAPHICS
      //############################	
      try{
         // The three images share one try block: if an earlier load throws, the later ones are
         // skipped and stay null.
         this.selectorImage	= Image.createImage("/images/selector.png");
         
         titleImage		= Image.createImage("/images/title.png");
         
         ornamentImage	= Image.createImage("/images/ornament.png");
         
      }
      catch(IOException ex){
         ex.printStackTrace();
      }
      
      //Cache character widths
      short mch = 0;
      // Caches the widths of codes 0..126 in the 127-entry static arrays. paint's label splitting
      // indexes charWidths with raw label bytes, so labels may only use codes below 127.
      for(mch = 0; mch < 127; mch ++){
         DuaCanvas.charWidths[mch] = (short)this.bodyFont.charWidth((char)mch);
         DuaCanvas.boldCharWidths[mch] = (short)this.boldFont.charWidth((char)mch);
      }
      
      //Get test width for text for columns
      String test = "99 ";
      // Two sample rows, each with a "99 " prefix, stand for one two-column row. If that width
      // plus 5 exceeds the space left of the scrollbar, or the screen is under 176 px wide, one
      // column is used. For example, a 240 px screen with a 6 px bar allows 234, so a 220 px test
      // (225 with padding) keeps two columns.
      test += "When heart is filled with emotion  ";
      test += "99 ";
      test += "When heart is filled with emotion";
      columnCount = 2;
      
      int testWidth = this.bodyFont.stringWidth(test) + 5;
      
      if ((screenWidth < 176)||(testWidth > screenWidth - scrollbarWidth)) {
         //If we can't fit in two columns, use one
         columnCount = 1;
      }
      
      // Small bold title on screens up to 128 px wide, medium bold otherwise. titleWidth is
      // measured so paint can centre the title.
      if (this.screenWidth <= 128) {
         this.titleFont = (g.getFont()).getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
         this.titleHeight	= this.titleFont.getHeight();
         this.titleWidth = this.titleFont.stringWidth("Prophet's Duas [Basic]");
      }
      else {
         this.titleFont = (g.getFont()).getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
         this.titleHeight	= this.titleFont.getHeight();
         this.titleWidth = this.titleFont.stringWidth("Prophet's Duas [Basic]");
      }
      
      //Get panel height
      this.lineHeight		= this.bodyFont.getHeight();
      
      // Bold rows may be taller than plain ones; ReaderPainter can use either height.
      this.boldLineHeight	= this.boldFont.getHeight();
      
      this.footerHeight		= this.lineHeight + 3;
      
      // Three digits are measured so numbers up to 99, and any three-digit number, fit the number
      // column.
      this.numberWidth			= this.bodyFont.stringWidth("288");
      
      this.titleX				= this.halfNumberWidth + (DuaCanvas.charWidths[65] >> 1);
      this.footerY			= this.screenHeight - this.footerHeight;
      
      this.textTop = 2;
      //Get content height left
      this.contentBottom = screenHeight - (this.titleHeight + 2);
      
      // linesPerPage is contentBottom / lineHeight, plus one row when the remainder is at least
      // lineHeight - 1. For example, 303 / 16 = 18 with remainder 15, which is at least 15, so 19
      // rows; 300 / 16 leaves 12, so 18 rows.
      this.contentTop = this.titleHeight;
      this.linesPerPage = this.contentBottom / this.lineHeight;
      
      if ((this.contentBottom % this.lineHeight) >= this.lineHeight - 1) {
         this.linesPerPage += 1;
      }
      
      this.numberColumnWidth = this.numberWidth;
      
      // Adding padding
      this.numberX = 5;
      
      // Text starts 2 px after the number column. The second column sits just right of centre,
      // pulled left by the scrollbar. For example, width 240, numberWidth 18 and bar 6 give textX
      // 25, secondNumberX 120 + 12 - 2 - 6 = 124, and secondTextX 144.
      this.textX = this.numberX + this.numberColumnWidth + 2;
      this.secondNumberX = (this.screenWidth >> 1) + (this.textX >> 1) - 2 - scrollbarWidth;
      this.secondTextX = this.secondNumberX + this.numberColumnWidth + 2;
      
      // Pages are a ceiling division of rows by linesPerPage. One column has one row per item. Two
      // columns count 99 >> 1 = 49 rows, so with 18 rows per page 49 / 18 = 2, and 36 < 49 gives 3
      // pages.
      if (this.columnCount == 1) {
         this.totalPages = topics.length / this.linesPerPage;
         
         if (totalPages * this.linesPerPage < topics.length ) {
            this.totalPages ++;
         }
      }
      else { 
         this.totalPages = (topics.length>>1) / this.linesPerPage;
         
         if (totalPages * this.linesPerPage < topics.length / 2 ) {
            this.totalPages ++;
         }
      }
      
      // The index page, text page and selected entry all go back to 1, so whatever called layout
      // loses its place.
      this.currentPage = 1;
      
      pageIndex = 1;
      
      //Reset chapter
      chapter = 1;
      
      if (!needsRelayout) {
         this.selectorX = 0;
         // The same top-row formula reappears in updateSelector, jumpToStart, findItemAt and the
         // key handlers. Changing it means changing all of them.
         this.selectorY = contentTop + (this.lineHeight>>1) - 6;
      }
      else {
         // updateSelector works from chapter, which has just been set to 1 above.
         updateSelector();
      }
      
      //Layout completed here
      layoutDone = true;
      
      // glyphImages[s] holds the image for code 160 + s, covering codes 160..254. It is rebuilt on
      // each layout.
      for (short s = 0; s < glyphImages.length; s++) {
         glyphImages[s] = createGlyphImage((short) (160 + s));
      }
      
      // 400-byte scratch buffer, replaced on every layout.
      lineBuffer = new byte[400];
      
      // Check if maximum width of a label exceed location of second column
      if (maxLabelWidth >= (this.screenWidth - scrollbarWidth) - 5 - textX) {

         //Top of content area
         int topY = contentTop;
         
         // This local pageCount counts index pages and hides the static pageCount, which counts
         // text pages.
         int pageCount = 0;
         
         //Row of the item within its page
         int row = 0;
         
         short itemCount;
         
         for (itemCount = 0; itemCount < topics.length; itemCount++) {
            
            // itemPages holds each item's 0-based index page and lineBreaks marks two-line labels.
            // pageEnds holds, per page, one past the index of the page's last item. pageEnds has
            // only 40 entries.
            itemPages[itemCount] = (short) pageCount;
            
            // A label counts as two lines when its full width reaches the space between textX and
            // 5 px before the scrollbar. itemRows keeps the row where the item starts.
            if (bodyFont.stringWidth(topics[itemCount]) >= (this.screenWidth - scrollbarWidth) - 5 - textX) {
               //Label takes two lines
               lineBreaks[itemCount] = 1;
               itemRows[itemCount] = (short) row;
               
               //Advance Y
               topY += lineHeight << 1;
               
               row ++;
               row ++;
               
               // A page closes once the next row would pass screenHeight - contentTop. For
               // example, with screenHeight 160, contentTop 16 and lineHeight 14, the limit is
               // 144. After nine single-line items topY is 142, 142 + 14 > 144, so pageEnds[0] =
               // 9.
               if ((topY + this.lineHeight) > this.screenHeight - contentTop) {
                  //Now we move to new page
                  pageEnds[pageCount] = (short) (itemCount + 1);
                  topY = contentTop;
                  pageCount ++;
                  row = 0;
               }
               
            } else {
               lineBreaks[itemCount] = 0;
               
               //Advance Y
               topY += lineHeight;
               
               itemRows[itemCount] = (short) row;
               
               row ++;
               
               if ((topY + this.lineHeight) > this.screenHeight - contentTop) {
                  //Now we move to new page
                  pageEnds[pageCount] = (short) (itemCount + 1);
                  topY = contentTop;
                  pageCount ++;
                  row = 0;
               }
            }
         }

         // The final partial page becomes pageCount - 1. Its own pageEnds entry stays 0, and the
         // end count lands one slot later. Every reader of pageEnds treats 0 as topics.length,
         // which covers this last page.
         pageCount ++;
         pageEnds[pageCount] = itemCount;
         
         //Count the lines of all labels
         int totalL = 0;
         for (int s = 0; s < topics.length; s++) {
            
            if (bodyFont.stringWidth(topics[s]) >= (this.screenWidth - scrollbarWidth) - 5 - textX) {
               totalL += 2;
               
            } else {
               
               totalL += 1;
            }
            
         }
         
         // In wrap mode the page count comes from the tables above and replaces the ceiling
         // division computed earlier.
         this.totalPages = pageCount;
      }
      
   }
   
   //Draws the splash screen, the chapter list or the current chapter
   public final void paint(Graphics g) {
      // Kept so other code can draw during this paint. A MIDP Graphics passed to paint is only
      // valid while paint runs.
      currentGraphics = g;
      
      try {
         
         // With a chapter loaded, listMode false and pendingConfirm false, none of this runs and
         // paint draws nothing.
         if ((!chapterLoaded) || (pendingConfirm) || (listMode)) {
            // The expiry forms replace the canvas instead of being drawn on it. The reminder is
            // shown once because its flag is cleared; the expired form is put back on every paint.
            if (expired || showExpiryReminder) {
               if (showExpiryReminder) {
                  showExpiryReminder = false;
                  display.setCurrent(expiryForm);
               }
               else {
                  display.setCurrent(expiredForm);
               }
               
            } else {
               //Check if we've laid out yet
               if (!layoutDone) {
                  layout(g);
                  
                  layoutDone = true;
               }
               
               // Clears the whole screen to white before any view is drawn on it.
               g.setColor(0xFFFFFF);
               
               g.fillRect(0, 0, this.screenWidth, screenHeight);
               
               // The splash image is centred assuming it is 128×128. On a 240×320 screen it goes
               // to (56, 96).
               if (splashShowing) {
                  if (titleImage == null) {
                     layout(g);
                  }
                  g.drawImage(titleImage, (this.screenWidth -128)>>1, (screenHeight - 128)>>1, Graphics.LEFT|Graphics.TOP); 
               }
               else{
                  // These commands are swapped on every paint outside the splash, so the command
                  // set follows the current view.
                  this.removeCommand(commandSet.backCommand);
                  this.removeCommand(commandSet.indexCommand);
                  
                  this.addCommand(commandSet.indexFormCommand);
                  
                  //############################
                  //## LOAD TEXT
                  //############################
                  if ((chapterLoaded)&&(pendingConfirm) && (!listMode)) {
                     this.removeCommand(commandSet.openDuaCommand);
                     
                     this.addCommand(commandSet.saveBookmarkCommand);
                     
                     if ((pendingConfirm)) {
                        //Repaint
                        renderer.render(g);
                     }
                     
                     // Cleared after drawing a page, so a later reselection of another entry
                     // starts on page 1.
                     keepPage = false;
                     g.setColor(0x000000);
                     
                     // A rectangle of height 0 draws a single horizontal line, which separates the
                     // footer.
                     g.drawRect(0, screenHeight - this.footerHeight, this.screenWidth - scrollbarWidth - 1, 0);
                     
                     g.setColor(0x666666);
                     g.setFont(this.bodyFont);
                     
                     //Display chapter title
                     chapterTitle = ""+ (chapter) + ". " + topics[chapter - 1];
                     
                     // The footer shows "N. label" for the 1-based chapter. Its y centres a line
                     // of text in the footer band: footerHeight 19 and lineHeight 16 give
                     // screenHeight - 9 - 8.
                     if ((chapterTitle != null) && (chapterTitle.length() != 0)) {
                        g.drawString(chapterTitle, 4, screenHeight - (this.footerHeight >> 1) - (this.lineHeight >> 1), 0);
                     }
                     
                     // The scrollbar shows text pages here. In list mode, further down, it shows
                     // index pages.
                     this.navigator.setPageCount(pageCount);
                     this.navigator.goToPage(pageIndex);
                     this.navigator.drawBar(g);
                  }
                  
                  //If not in list mode, don't paint list layout stuff
                  if (listMode) {
                     this.removeCommand(commandSet.saveBookmarkCommand);
                     
                     //Paint and display Index
                     g.setColor(0x009910);
                     g.setFont(this.titleFont);
                     // On narrow screens the title is centred in the space left of the scrollbar;
                     // wider screens centre it across the full width.
                     if (this.screenWidth <= 128) {
                        g.drawString("Prophet's Duas [Basic]", (this.screenWidth - titleWidth - this.scrollbarWidth)>>1, 1, 0);
                     }
                     else {
                        g.drawString("Prophet's Duas [Basic]", (this.screenWidth - titleWidth)>>1, 1, 0);
                     }
                     
                     // Index of the first entry on the page. Two columns put linesPerPage × 2
                     // entries on a page, so page 2 with 18 rows starts at entry index 36; one
                     // column starts at index 18.
                     int firstItem = (currentPage - 1) * (linesPerPage << 1);
                     if (columnCount == 1) {
                        firstItem = (currentPage - 1) * linesPerPage;
                     }
                     
                     int cnt = 0;
                     int lcnt = firstItem;
                     int topY = contentTop;
                     
                     g.setFont(bodyFont);
               
                     // The flag is set on every list paint. The key handlers and updateSelector
                     // branch on the value left by the most recent paint.
                     if (maxLabelWidth >= (this.screenWidth - scrollbarWidth) - textX - 5) {
                        wrapping = true;
                        
                        //Now we line our chapterItem to the current page
                        short startItem = (currentPage == 1) ? (0) : (pageEnds[currentPage - 1 - 1]);
                        
                        // The page starts at the previous page's exclusive end in pageEnds. Page 1
                        // starts at 0, and a start past the list falls back to the first entry.
                        if (startItem >= topics.length) {
                           startItem = 0;
                        }
                        
                        int endItem = pageEnds[currentPage - 1];
                        if (endItem <= 0) {
                           endItem = topics.length;
                        }
                        
                        int count = startItem;
                        // y counts screen rows and count is the 0-based entry. Drawing stops at
                        // the end of the list or at the same bottom limit layout used, so the
                        // items drawn match layout's page tables.
                        for(int y = 0; y < linesPerPage; y++){
                           if (count == topics.length) {
                              break;
                           }
                           
                           if (lineBreaks[count] == 1) {
                              // A two-line label is skipped, and the page ended, when even half a
                              // row no longer fits.
                              if((topY + (lineHeight >> 1)) >= screenHeight - contentTop){
                                 break;
                              }
                              
                              int w = 0;
                              String s = topics[count];
                              int pos = 0;
                              byte[] chArr = s.getBytes();
                              boolean breakMe = false;
                              
                              // Adds cached character widths until the available width is reached.
                              // The label is then split at the last space seen so far: the part
                              // before it goes on the first row, the rest on the second.
                              for (int qq = 0; qq < chArr.length; qq++) {
                                 w = w + charWidths[chArr[qq]];
                                 
                                 if (chArr[qq] == 32) {
                                    pos = qq;
                                 }
                                 
                                 if (w >= ((this.screenWidth - scrollbarWidth) - 5 - textX)) {
                                    
                                    //Split the label at the last space
                                    g.setColor(0x009910);
                                    g.drawString(String.valueOf(count + 1), numberX, topY, 0);
                                    
                                    g.setColor(0x000000);
                                    g.drawString(s.substring(0, pos), textX, topY, 0);
                                    topY += lineHeight;
                                    
                                    // The extra y++ accounts for the label's second row; the for
                                    // loop's own increment covers the first.
                                    y ++;
                                    count ++;
                                    
                                    g.drawString(s.substring(pos + 1, s.length()), textX, topY, 0);
                                    
                                    topY += lineHeight;
                                    
                                    if((topY + lineHeight) > screenHeight - contentTop){
                                       breakMe = true;
                                    }
                                    
                                    break;
                                 }
                              }
                              if (breakMe) {
                                 break;
                              }
                           }
                           else{
                              
                              g.setColor(0x000000);
                              
                              g.drawString(topics[count], textX, topY, 0);
                              g.setColor(0x009910);
                              g.drawString(String.valueOf(count + 1), numberX, topY, 0);
                              
                              topY += lineHeight;
                              count ++;
                              
                              if((topY + lineHeight) > screenHeight - contentTop){
                                 break;
                              }
                           }
                        }
                        
                        // 0-based index of the last entry drawn on this page.
                        this.lastVisibleItem = count - 1;
                     }
                     else{
                        wrapping = false;
                        // Each row draws entry lcnt and, with two columns, lcnt + 1 beside it.
                        // Numbers shown are index + 1, so the columns read 1 2, 3 4, and so on.
                        for(int y = firstItem; (y < firstItem + linesPerPage) && (cnt <= (linesPerPage << 1)); y++){
                           try {
                              g.setColor(0x000000);
                              
                              g.drawString(topics[lcnt], textX, topY, 0);
                              
                              //ADD COLUMNS
                              if (((columnCount) == 2) && (lcnt+1 < topics.length)) {
                                 g.drawString(topics[lcnt + 1], secondTextX, topY, 0);
                              }
                              
                              g.setColor(0x009910);
                              
                              g.drawString(String.valueOf(lcnt + 1), numberX, topY, 0);
                              
                              if (((columnCount) == 2) && (lcnt+1 < topics.length)) {
                                 g.drawString(String.valueOf(lcnt + 2), secondNumberX, topY, 0);
                              }
                              
                           } catch (Exception ex) {
                              ex.printStackTrace();
                              break;
                           }
                           
                           lcnt += columnCount;
                           cnt += columnCount;
                           topY += lineHeight;
                           
                           //Out of range
                           if (lcnt >= topics.length) {
                              // Setting cnt to topics.length - 1 (98) also ends the loop through
                              // its cnt <= linesPerPage × 2 test, for any page shorter than 49
                              // rows.
                              lcnt = topics.length - 1;
                              cnt = topics.length - 1;
                           }
                        }
                     }
                     
                     //Draw selector to indicate selected item
                     g.setColor(0x0);
                     g.setFont(this.bodyFont);
                     
                     // If the selector sits below the last row drawn, for example after jumpToEnd
                     // placed it at contentBottom + 6, it is pulled back onto that row, whose top
                     // is topY - lineHeight.
                     if (selectorY > topY - lineHeight) {
                        selectorY = topY - lineHeight + (lineHeight>>1) - 6;
                     }
                     g.drawImage(selectorImage, selectorX, selectorY, Graphics.LEFT|Graphics.TOP); 
                     
                     //Run and draw navigator
                     this.navigator.setPageCount(totalPages);
                     this.navigator.goToPage(currentPage);
                     this.navigator.drawBar(g);
                  }
                  
               }
               
               // Cleared after any painted view, so the updateSelector placement inside layout
               // applies only to the next layout.
               if (needsRelayout) {
                  needsRelayout = false;
               }
            }
         }
      }catch(Exception ex){
         // Paint errors are printed and swallowed, so a failure leaves the screen part-drawn
         // rather than ending the application.
         ex.printStackTrace();
      }
   }
   
   
   
   /**
    * Any first key on the splash only leaves it: it adds the reader's commands, enters list mode
    * and is otherwise consumed. After that, select keys and game actions drive either the index or
    * the text view, depending on listMode.
    */
   public final void keyPressed(int key) {
      
      if (splashShowing) {
         this.addCommand(commandSet.aboutCommand);
         this.addCommand(commandSet.openDuaCommand);
         this.addCommand(commandSet.gotoBookmarkCommand);
         this.addCommand(commandSet.gotoStartCommand);
         this.addCommand(commandSet.gotoEndCommand);
         this.addCommand(commandSet.jumpToChapterCommand);
         this.addCommand(commandSet.zoomInCommand);
         this.addCommand(commandSet.zoomOutCommand);
         
         splashShowing = false;
         this.listMode = true;
         titleImage = null;
         chapter = 1;
         this.updateSelector();
         this.repaintScreen();
         return;
      }
      
      // Raw codes 10 and 13 (line feed and carriage return), 5, # and * are tested before game
      // actions and return early. A FIRE press from another key reaches the switch below.
      int action = getGameAction(key);
      
      
      // Select keys open the chapter
      if ((key == 10) || (key == 13) || (key == Canvas.KEY_NUM5) || (key == Canvas.KEY_POUND) || (key == Canvas.KEY_STAR)) {
         
         // In the text view a select key goes back to the index. In the index it opens the
         // selected entry.
         if (!listMode) {
            startReading();
         }
         else{
            
            // Reselecting the entry already on screen keeps pendingConfirm and its page. Any other
            // entry clears pendingConfirm and restarts at page 1, unless keepPage is set.
            if ((pendingConfirm) && (lastChapter == chapter)) {
               
            }
            else {
               pendingConfirm = false;
               if (!keepPage) {
                  pageIndex = 1;
               }
            }
            
            chapterLoaded = true;
            
            // Text is reloaded only when the entry changed. loadChapter puts the RenderTask on
            // screen and parses on a new thread.
            if (lastChapter != chapter) {
               //go to be parsed
               loadChapter();
            }
            
            lastChapter = chapter;
            listMode = false;
         }
         
         this.repaintScreen();
         return;
      }
      
      switch (action)
      {
      case Canvas.DOWN:
         if (!listMode) {
            // Text view: move one page forward; the last page does not wrap.
            if(pageIndex < pageCount) {
               pageIndex ++;
               this.navigator.nextPage();
               this.repaint();
            }
         }
         else {
            // Shift binds looser than minus, so this is linesPerPage << (columnCount - 1): the
            // 1-based number of the last entry on the page. Eighteen rows and two columns give 36
            // on page 1. In wrap mode it is pageEnds, whose exclusive 0-based end equals the last
            // 1-based number.
            int last = ((linesPerPage << columnCount - 1) * currentPage);
            if (wrapping) {
               last = (pageEnds[currentPage - 1]);
            }
            if (last == 0) {
               last = topics.length;
            }
            
            if (last > topics.length) {
               last = topics.length;
            }
            // If chapter + columnCount is still on this page, the selector moves down one row. In
            // wrap mode it moves two rows when the current entry is a two-line label. Otherwise
            // the next page opens at its top row.
            if ((chapter + columnCount) <= (last)) {
               if (wrapping) {
                  if(lineBreaks[chapter - 1] == 1){
                     selectorY += lineHeight << 1;
                  }
                  else{
                     selectorY += lineHeight;
                  }
               }
               else{
                  selectorY += lineHeight;
               }
            }
            //Change page
            else {
               selectorY = contentTop + (lineHeight >> 1) - 6;
               
               currentPage ++;
               if (currentPage > totalPages) {
                  
                  // Past the last page, wrap to page 1. chapter is set so the addition below lands
                  // in the same column: -1 + 2 = 1 for the left column, 0 + 2 = 2 for the right.
                  if (selectorX == 0) {
                     chapter = 1 - columnCount;
                  }
                  else {
                     chapter = 2 - columnCount;
                  }
                  currentPage = 1;
                  
               }
            }
            
            chapter += columnCount;
            
            this.navigator.nextPage();
            // Without wrapping, the selector position is recomputed from chapter. In wrap mode the
            // selectorY adjusted above is kept.
            if (!wrapping) updateSelector();
            this.repaint();
         }
         break;
      case Canvas.UP:
         if (!listMode) {
            // Text view: move one page back; page 1 does not wrap.
            if(pageIndex > 1) {
               pageIndex --;
               this.navigator.previousPage();
               this.repaint();
            }
         }
         else {
            if (wrapping) {
               // The previous item is on the same index page when both share an itemPages value. In
               // that case the selector moves up by that item's height.
               if ((((chapter - 1) > 0)&&(itemPages[chapter - 1 - 1] == itemPages[chapter - 1]))) {
                  if(lineBreaks[chapter - 1 - 1] == 1){
                     selectorY -= (lineHeight << 1);
                  }
                  else{
                     selectorY -= lineHeight;
                  }
               }
               else {
                  //Get the correct page
                  if ((chapter - 1) <= 0) {
                     // Opens the page of the previous entry, or of the last entry when leaving
                     // entry 1. The selector then moves to that page's last entry, which becomes
                     // chapter after the decrement below.
                     currentPage = itemPages[topics.length - 1] + 1;
                  }
                  else {
                     currentPage = itemPages[chapter - 1 - 1] + 1;
                  }
                  
                  //Now we line our chapterItem to the current page
                  short startItem = (currentPage == 1) ? (0) : (pageEnds[currentPage - 1 - 1]);
                  // endItem is one before the exclusive end, so the loop below sums the heights of
                  // the entries above the page's last one. On the final page pageEnds is 0, so
                  // endItem becomes topics.length and the selector passes the last entry; paint's
                  // clamp then pulls it back onto the last row drawn.
                  int endItem = pageEnds[currentPage - 1] - 1;
                  
                  if (endItem <= 0) {
                     endItem = topics.length;
                  }
                  
                  selectorY = contentTop + (lineHeight >> 1) - 6;
                  
                  //Move the selector below the items that come before it on the page
                  for(int count = startItem; count < endItem; count++){
                     if(lineBreaks[count] == 1){
                        selectorY += (lineHeight << 1);
                     }
                     else{
                        selectorY += lineHeight;
                     }
                  }

               }
               
            }
            else {
               // Without wrapping, the selector moves up one row while it stays within the page.
               // Otherwise it goes to the previous page. updateSelector below recomputes the exact
               // position from chapter in either case.
               if (selectorY - lineHeight >= contentTop + (lineHeight >> 1) - 6) {
                  selectorY -= lineHeight;
               }
               else{
                  selectorY = (contentBottom + 6);
                  
                  currentPage -= 1;
                  if (currentPage < 1) {
                     
                     if (selectorX == 0) {
                        // Before page 1, wrap to the last page. The subtraction below then gives
                        // the last entry of the same column: 99 + 2 - 2 = 99 on the left, 98 + 2 -
                        // 2 = 98 on the right. One column gives 99.
                        chapter = topics.length + columnCount;
                     }
                     else {
                        chapter = topics.length - 1 + columnCount;
                     }
                     currentPage = totalPages;
                     
                  }
               }
               
            }
            
            chapter -= columnCount;
            
            // Guards the wrap-mode case where moving up from entry 1 leaves 0: selection returns
            // to entry 99.
            if (chapter <= 0) {
               chapter = topics.length;
            }
            
            this.navigator.previousPage();
            
            if (!wrapping) this.updateSelector();
            
            this.repaint();
         }
         
         break;	
         
      case Canvas.LEFT:
         if (listMode) {
            //Move selector highlight here
            if (columnCount > 1) {
               // Left-column entries are odd and right-column ones even, so moving left goes back
               // one entry.
               if (this.selectorX != 0) {
                  this.selectorX = 0;
                  chapter --;
                  
                  this.repaint();
               }
            }
         }
         
         break;
         
      case Canvas.RIGHT:
         
         if (listMode) {
            //Move selector highlight here
            if (columnCount > 1) {
               // Moves right only when a right-hand neighbour exists. Entry 99 sits alone in the
               // left column of the last row and stays put. selectorX works out to secondNumberX -
               // 4, for example 124 - 4 = 120.
               if ((((chapter)) + 1) <= topics.length) {
                  if (this.selectorX == 0) {
                     this.selectorX = secondTextX - 4 - 2 - numberColumnWidth;
                     chapter ++;
                     
                     this.repaint();
                  }
               }
            }
         }
         
         break;	
         
      case Canvas.FIRE:
      case Canvas.KEY_POUND:
      case Canvas.KEY_STAR:
            // Same open-or-return logic as the raw select keys above, reached through the FIRE
            // game action.
            if (!listMode) {
               
               startReading();
            }
            else{
               if ((pendingConfirm) && (lastChapter == chapter)) {
                  
               }
               else {
                  pendingConfirm = false;
                  if (!keepPage) {
                     pageIndex = 1;
                  }
               }
               
               chapterLoaded = true;
               
               if (lastChapter != chapter) {
                  //go to be parsed
                  loadChapter();
               }
               
               lastChapter = chapter;
               listMode = false;
            }
         
         this.repaint();
         break;
         
      case Canvas.GAME_B:
         // GAME_B returns from the text view to the index and does nothing in list mode.
         if (!listMode) {
            startReading();
            this.repaint();
         }
         break;
         
      }
      
   }
   
   /**
    * Only up and down repeat while held, so scrolling auto-repeats but a held select does not
    * reopen the entry.
    */
   public final void keyRepeated(int key) {
      int action = getGameAction(key);
      switch (action)
      {
      case UP:
      case DOWN:
         
         this.keyPressed(key);
         break;
      }
   }
   
   /**
    * Converts a y coordinate into the 1-based number of the entry drawn there on the current
    * wrapped page, or 0 when none is. cnt is the 1-based row holding y, counted from the
    * selector's top-row position. If no row contains y, cnt runs past the page and nothing
    * matches.
    */
   private int findItemAt(int y){
      int topY = contentTop + (this.lineHeight>>1) - 6;
      
      //Line on the page that contains y
      int cnt = 1;
      while((topY <= this.screenHeight)&&(!((y >= topY)&&(y <= (topY + lineHeight))))){
         cnt ++;
         topY += lineHeight;
      }
      
      short startItem = (currentPage == 1) ? (0) : (pageEnds[currentPage - 1 - 1]);
      int endItem = pageEnds[currentPage - 1];
      
      if (endItem <= 0) {
         endItem = topics.length;
      }
      
      int cnt2 = 0;
      // Rows are counted entry by entry; a two-line entry matches on either of its rows. For
      // example, a page starting at entry 10 (single line) followed by entry 11 (two lines) maps
      // rows 2 and 3 to 11.
      for(int count = startItem + 1; count <= endItem; count++){
         
         if(lineBreaks[count - 1] == 1){
            //A wrapped item covers two lines
            cnt2 ++;
            
            if (cnt == cnt2) {
               return count;
            }
            
            cnt2 ++;
         }
         else {
            cnt2 ++;
         }
         
         if (cnt == cnt2) {
            return count;
         }
      }
      
      //Item not found, return no select
      return 0;
   }
   
   /**
    * Returns to the index from the splash or from a chapter. The selected entry is kept, and the
    * selector is only recomputed when leaving the splash.
    */
   public final void startReading() {
      if (splashShowing) {
         this.addCommand(commandSet.aboutCommand);
         this.addCommand(commandSet.gotoBookmarkCommand);
         this.addCommand(commandSet.gotoStartCommand);
         this.addCommand(commandSet.gotoEndCommand);
         this.addCommand(commandSet.jumpToChapterCommand);
         this.addCommand(commandSet.zoomInCommand);
         this.addCommand(commandSet.zoomOutCommand);
         
         titleImage = null;

         //Reset to first chapter
         chapter = 1;
         
         //Update selector
         this.updateSelector();
      }
      
      // The open command is added here. The key path out of the splash adds it as part of its own
      // set.
      this.removeCommand(commandSet.backCommand);
      this.addCommand(commandSet.openDuaCommand);
      
      splashShowing = false;
      listMode = true;
      
      this.repaint();
   }
   
   /**
    * In the index it jumps to the top of page 1. In the text view it goes to text page 1. On the
    * splash it does nothing.
    */
   public final void jumpToStart() {
      if (listMode) {
         this.selectorY = contentTop + (this.lineHeight>>1) - 6;
         currentPage = 1;
         
         // In two columns it stays in the current column: an even chapter goes to item 2, an odd
         // one to item 1. One column always goes to item 1. selectorX is left unchanged.
         if (((chapter % 2) == 0)&&(this.columnCount == 2)) {
            // selectorX is left as it is, so in two columns the selector stays in its column,
            // matching the even or odd entry chosen here.
            chapter = 2;
         }
         else {
            chapter = 1;
         }
      
         this.repaint();
         return;
      }
      
      if ((!listMode)&&(!splashShowing)){
         pageIndex = 1;
         
         this.navigator.goToPage(1);
         this.repaint();
         return;
      }
   }
   /**
    * In the index it selects entry 99 on the last page. In the text view it shows the last text
    * page. On the splash it does nothing.
    */
   public final void jumpToEnd() {
      if (listMode) {
         this.selectorY = contentBottom + 6;
         // The last item, 99, is in the left column.
         this.selectorX = 0;
         // selectorY is placed below the content so that paint's clamp moves it onto the last row
         // actually drawn.
         this.currentPage = this.totalPages;
         
         // Both branches give the same result, entry 99.
         if ((chapter % 2) == 0) {
            chapter = topics.length;
         }
         else {
            chapter = topics.length;
         }
         
         if (wrapping) {
            // With wrapped labels the last item's page comes from itemPages, not from totalPages.
            this.currentPage = (itemPages[topics.length - 1] + 1);
         }
         
         
         this.repaint();
         return;
      }
      
      if ((!listMode)&&(!splashShowing)){
         // The navigator is moved here as well, although paint syncs it from pageIndex again.
         pageIndex = pageCount;
         
         this.navigator.goToPage(pageIndex);
         this.repaint();
         return;
      }
   }
   
   
   public final void showGotoBookmark() {
      //If expired return
      if (expired) return;
      
      // A new BookmarkCanvas in mode 1 opens the saved bookmarks. showSaveBookmark below passes
      // mode 2 to save one. Neither opens once the copy has expired.
      bookmarkScreen = new BookmarkCanvas(this, 1);
      display.setCurrent(bookmarkScreen);
   }
   
   public final void showSaveBookmark() {
      //If expired return
      if (expired) return;
      
      bookmarkScreen = new BookmarkCanvas(this, 2);
      display.setCurrent(bookmarkScreen);
   }
   
   //Respond to commands, including exit
   public void commandAction(Command c, Displayable s) {
      
      // Handles the commands of forms that name this canvas as their listener. Any exception is
      // swallowed, leaving the current screen as it was.
      try{
         if (expired) {
            // Once expired, only the expired form's Ok does anything, and it exits the
            // application.
            if (c == okCommand) {
               commandSet.exitApp();
            }
            return;
         }
         
         // chapterOkCommand and okCommand both read "Ok". They are separate instances, so the
         // identity test tells the chapter form apart from the expired form.
         if (c == this.chapterOkCommand) {
            //Chapter confirmation
            int chap = 0;
            // Any exception from reading or parsing the field, a non-number for instance, shows
            // the error alert and leaves the selection unchanged.
            try{
               chap = Integer.parseInt(this.chapterField.getString());
            }catch(Exception ex){
               showAlert("Chapter not found", "Invalid chapter", 1);
               return;
            }
            //Check Limits
            if ((chap >= 1) && (chap <= topics.length)) {
               // Only 1..99 are accepted. Out-of-range numbers get the same alert.
               chapter = chap;
            }
            else{
               showAlert("Chapter not found", "Invalid chapter", 1);
               return;
            }
            
            if (lastChapter != chapter) {
               // A different entry is loaded and shown from page 1.
               chapterLoaded = true;
               loadChapter();
               lastChapter = chapter;
               listMode = false;
               pendingConfirm = false;
               
               pageIndex = 1;
               
               this.repaint();
               updateSelector();
               display.setCurrent(this);
               lastChapter = chapter;
               return;
            }
            
            // The same entry is loaded again, but pageIndex and pendingConfirm are left as they
            // were.
            this.addCommand(commandSet.saveBookmarkCommand);
            this.repaint();
            updateSelector();
            
            chapterLoaded = true;
            loadChapter();
            lastChapter = chapter;
            listMode = false;
            display.setCurrent(this);
         }
         
         else if (c == this.cancelCommand) {
            // Cancel on the expiry reminder, and Back, just return to this canvas.
            display.setCurrent(this);
         }
         
         else if (c == this.backCommand) {
            display.setCurrent(this);
         }
         
      }catch(Exception ex){
      }
   }
   
   
   public final void showAbout() {
      // A new AboutMenu is built on each call and made current.
      helpScreen = new AboutMenu(this);
      display.setCurrent(helpScreen);
   }
   
   //Shows an alert; type 1 is an error, type 2 an information
   public final void showAlert(String message, String title, int type) {
      // Type 1 gives an error alert and type 2 an info alert; callers here pass 1. With
      // Alert.FOREVER the user must dismiss it, and MIDP then returns to the screen that was
      // current before it.
      Alert alert = null;
      
      if (type == 1) {
         alert = new Alert(title, message, null, AlertType.ERROR);
      }
      else if (type == 2) {
         alert = new Alert(title, message, null, AlertType.INFO);
      }
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
   }
   
   //Loader class loads the chapter
   public final void loadChapter()
   {
      //Check if expired
      if (expired) {
         // An expired copy never loads text.
         return;
      }
      
      listMode = false;
      
      // Uses the screen size cached by layout, so layout must have run first or the task is built
      // with zero dimensions. The task is both the shown screen and the Runnable run on a new
      // thread.
      worker = new RenderTask(this, display, screenWidth, screenHeight, 1);
      
      display.setCurrent(worker);
      //Start a new reader thread
      new java.lang.Thread(worker).start();
   }
   
   /**
    * Page x covers text positions pageStarts[x] to pageStarts[x + 1] - 1. A position past every
    * page maps to the last page, and any exception resets to page 1.
    */
   public void syncPageToParagraph(int paragraph) {
      try{
         int pageType = 0;
         // With a single page there is nothing to search, so page 1 is used.
         if (pageCount == 1) {
            pageType = 2;
            pageIndex = 1;
         }
         
         if (pageType != 2) {
            //Get the text position of the paragraph
            int index = DuaCanvas.paragraphStarts[paragraph] + 1;
            
            int pageBookmark = 1;
            
            //Loop through pages and check whether our position is available
            for (short x = 1; x <= pageCount; x++) {
               //If position falls between a page, get the page and display there
               if ((index >= DuaCanvas.pageStarts[x]) && (index <= DuaCanvas.pageStarts[x + 1] - 1)) {
                  pageBookmark = x;
                  
                  pageIndex = x;
                  
                  break;
               }
               else{
                  
                  //End of last page
                  if (x == pageCount) {
                     pageBookmark = x;
                     pageIndex = pageBookmark;
                     
                     break;
                  }
               }
            }
         }
         else{
            pageIndex = 1;
         }
      }catch(Exception ex){
         ex.printStackTrace();
         pageIndex = 1;
      }
   }
   
   /**
    * Derives currentPage and selectorY from chapter. In two columns, even entries go to the right
    * column. In wrap mode only the page comes from itemPages, and the selector stays on that
    * page's top row. Exceptions, for example chapter 0 indexing itemPages, are swallowed and leave
    * the fields part-updated.
    */
   public final void updateSelector() {
      try{
         this.selectorX = 0;
         this.selectorY = contentTop + (this.lineHeight>>1) - 6;
         
         if ((chapter % 2 == 0)&&(this.columnCount == 2)) {
            selectorX = secondTextX - 4 - 2 - numberColumnWidth;
         }
         else {
            selectorX = 0;
         }
         
         if (wrapping) {
            currentPage = (itemPages[chapter - 1]+1);
         }
         else{
            // Page = ceiling of rows before the entry / linesPerPage. With 18 rows and two
            // columns, entry 37: 37 >> 1 = 18 and 18 / 18 = 1. 1 × 18 equals 37 / 2 = 18 and 37 is
            // odd, so page 2. Entry 36 also gives 18 but is even, so it stays on page 1.
            currentPage = (chapter >> (columnCount - 1)) / linesPerPage;
            
            if ((currentPage * linesPerPage) < ((chapter) / (columnCount + 1 - 1))) {
               currentPage ++;
            }
            else if (((currentPage * linesPerPage) == ((chapter) / (columnCount + 1 - 1)))) {
               if ((chapter % columnCount) != 0) {
                  currentPage++;
               }
            }
            
            if (currentPage == 0) {
               currentPage = 1;
            }
            
            //Get right offSet
            int offset = (currentPage - 1) * (linesPerPage << columnCount - 1);
            
            // Entry position within the page, turned into a 1-based row. Entry 37 on page 2:
            // offset 36, itemOffset 1, 1 >> 1 = 0, rounded up to 1, so the top row. Entry 36 on
            // page 1: 36 >> 1 = 18, so row 18, the last one.
            int itemOffset = chapter - offset;
            
            if (itemOffset == 0) {
               itemOffset = 0;
            }
            else {
               itemOffset = (itemOffset >> (columnCount - 1));
               
               if ((itemOffset << (columnCount - 1) < chapter - offset)) {
                  itemOffset ++;
               }
            }
            
            //Add off sets now
            selectorY = selectorY + (lineHeight * (itemOffset-1));
         }
         
      }catch(Exception ex){
      }
   }

   private int defaultFontSize() {
      return Font.SIZE_SMALL;
   }
   
   
   /**
    * Same open-or-keep logic as the select keys, callable from other screens. It also loads only
    * when chapter differs from lastChapter.
    */
   public void confirmChapter() {
      if ((pendingConfirm) && (lastChapter == chapter)) {
         
      }
      else {
         pendingConfirm = false;
         if (!keepPage) {
            pageIndex = 1;
         }
      }
      
      chapterLoaded = true;
      
      
      if (lastChapter != chapter) {
         //go to be parsed
         loadChapter();
      }
      
      lastChapter = chapter;
      listMode = false;
      
      this.repaint();
   }
   
   /**
    * Builds the 8×16 image for code ch from the 16 glyphBitmaps entries starting at (ch - 160) ×
    * 16. Entries 1..15 become rows 0..14 and entry 0 becomes the bottom row. In each entry bit 0
    * is the rightmost pixel and bit 7 the leftmost, so 0x81 lights columns 0 and 7. Set bits take
    * the colour chosen below; clear bits are fully transparent.
    */
   private static Image createGlyphImage(short ch) {
      if (ch < 160) {
         return null;
      }
      //create image here
      int[] rgb = new int[128]; //8 pixel width
      
      int start = ((ch - 160) << 4);
      short y = 1;
      
      int wordColor = 0xff339933;
      
      // Codes from 240 up get a second opaque colour, so marks stand out from base glyphs.
      if (ch >= 240) {
         wordColor = 0xff000066;
      }
      
      while(y < 16){
         short data = DuaCanvas.glyphBitmaps[start+y];
         
         for (int q = 7; q >= 0; q--) {
            if ((data&0x01) == 1) {
               rgb[(q) + ((y - 1) << 3)] = wordColor; 
            }
            else {
               rgb[(q) + ((y - 1) << 3)] = 0;
            }
            data = (short) (data >> 1);
         }
         y ++;
      }
      
      //The first entry holds the bottom row
      short data = DuaCanvas.glyphBitmaps[start];
      
      for (int q = 7; q >= 0; q--) {
         if ((data&0x01) == 1) {
            rgb[(q) + ((15 << 3))] = wordColor;
         }
         else {
            rgb[(q) + ((15 << 3))] = 0;
         }
         data = (short) (data >> 1);
      }
      
      return Image.createRGBImage(rgb, 8, 16, true);
   }
   
   private void drawGlyph(Graphics g, int x, int y, short ch) {
      // '&' (38) draws the ornament image, '#' draws nothing, and other codes under 160 are not
      // drawn by this method. Glyph codes are drawn 7 px left of x, covering codes 160..254 of
      // glyphImages.
      if (ch == 38) {
         //Draw image ornament
         g.drawImage(this.ornamentImage, x - 7, y + 2, Graphics.LEFT|Graphics.TOP); 
         return;
      }
      else if (ch == '#') {
         return;
      }
      else if(ch < 160){
         return;
      }
      
      g.drawImage(this.glyphImages[ch - 160], x - 7, y, Graphics.LEFT|Graphics.TOP); 
   }
   
   /**
    * Returns the display code for textBytes[i], chosen by its neighbours. The previous and next
    * non-mark codes are found by skipping codes from 240 up. Then pendingGlyph, the 220 pair rule
    * and the two shapeForms lookups are applied in order. bools[0], when given, is set true when
    * the result connects toward the next glyph.
    */
   public short shapeChar(int i, boolean[] bools) {
      short ch = (short) (textBytes[i] & 0xff);
      
      if (bools != null) {
         bools[0] = false;
      }
      
      if (ch < 160) {
         return ch;
      }
      
      short prevChar = 0;
      int test = i - 1;
      
      while((test >= 0)&&((textBytes[test] & 0xff) >= 240)){
         test --;
      }
      
      if (test < 0) {
         test = 0;
      }
      
      //Find the previous character that is not a diacritic
      
      if (test != 0) {
         // When the byte before the previous character is 1 or 2, prevChar is only taken for
         // positions past 2; otherwise it stays 0 and no joining applies. At i = 0 the scan clamps
         // to 0 and reads the character itself.
         if ((test >= 1) && ((textBytes[test - 1] == 1)||(textBytes[test - 1] == 2))) {
            if (((textBytes[test - 1] == 1)||(textBytes[test - 1] == 2)) && (test > 2)) {
               prevChar = (short) (textBytes[test] & 0xff);
            }
         }
         else{
            prevChar = (short) (textBytes[test] & 0xff);
         }
      }
      else{
         prevChar = (short) (textBytes[test] & 0xff);
      }
      
      short nextChar = 0;
      int nextTest = 0;
      nextTest = i + 1;
      
      // The forward scan has no bound, so textBytes must hold a code below 240 somewhere after i.
      while((textBytes[nextTest] & 0xff) >= 240){
         nextTest ++;
      }
      
      nextChar = (short) (textBytes[nextTest] & 0xff);
      
      //Handle diacritics
      if (pendingGlyph > 0) {
         // A held pendingGlyph is swapped in. A mark takes the held code and is held in its place;
         // a base character takes it and ends the hold. Both cases drop prevChar, so nothing joins
         // backward.
         if (ch >= 240) {
            short backup = ch;
            ch = pendingGlyph;
            pendingGlyph = backup;
         }
         else{
            ch = pendingGlyph;
            pendingGlyph = 0;
         }
         
         //Revert prevChar
         prevChar = 0;
      }
      
      // Marks are returned unchanged. bools[0] is set when both neighbours connect, except for
      // code 240 and for a mark inside a 220 pair.
      if (ch >= 240) {
         if ((prevChar == 220)&&((nextChar == 175)||(nextChar == 165)||(nextChar == 167)||(nextChar == 170))) {
         }
         else if ((bools != null) && (ch != 240)&& (nextChar >= 160) && (prevChar >= 160) && (acceptsConnection[nextChar - 160] != 0)&&(!(connectsForward[prevChar - 160] == 0))) {
            bools[0] = true;
         }
         return ch;
      }
      else{
         // 220 followed by 175, 165, 167 or 170 becomes 238 and is still shaped below. The
         // follower, after a 220, is returned at once as 237, 234, 235 or 236 respectively.
         if ((ch == 220)&&((nextChar == 175)||(nextChar == 165)||(nextChar == 167)||(nextChar == 170))) {
            ch = 238;
         }
         else if (prevChar == 220) {
            if(ch == 175) return 237;
            if(ch == 165) return 234;
            if(ch == 167) return 235;
            if(ch == 170) return 236;
         }
      }
      
      short newChar = 0;
      int forms = 0;
      
      // shapeForms[0] applies when the next code accepts a connection, and shapeForms[1] when the
      // previous one connects forward. A 0 entry keeps the code. The second lookup uses the result
      // of the first, so both forms can chain.
      if ((nextChar >= 160) && acceptsConnection[nextChar - 160] != 0) {
         //Now we check if we are forming
         newChar = DuaCanvas.shapeForms[0][ch - 160];
         
         if (newChar != 0) {
            ch = newChar;
            forms = 1;
            if (bools != null) {
               bools[0] = true;
            }
         }
      }
      
      if ((prevChar >= 160) && (!(connectsForward[prevChar - 160] == 0))) {
         //Now we check if we are joining
         newChar = DuaCanvas.shapeForms[1][ch - 160];
         
         if (newChar != 0) {
            ch = newChar;
            forms = 1;
         }
      }
      
      return ch;
   }
   
   /**
    * Same shaping as shapeChar, but on the given array instead of textBytes. At position 0 it
    * clears prevChar rather than reading the character itself. It shares pendingGlyph with
    * shapeChar.
    */
   public short shapeCharAt(int i, byte[] bytes, boolean[] bools, int adjustment) {
      short ch = (short) (bytes[i] & 0xff);
      
      if (bools != null) {
         bools[0] = false;
      }
      
      if (ch < 160) {
         return ch;
      }
      
      short prevChar = 0;
      int test = i - 1;
      
      while((test >= 0)&&(bytes[test] != 32)&&((bytes[test] & 0xff) >= 240)){
         test --;
      }
      
      if (test < 0) {
         test = 0;
      }
      
      //Find the previous character that is not a diacritic
      
      if (test != 0) {
         if ((test >= 1) && ((bytes[test - 1] == 1)||(bytes[test - 1] == 2))) {
            if (((bytes[test - 1] == 1)||(bytes[test - 1] == 2)) && (test > 2)) {
               prevChar = (short) (bytes[test] & 0xff);
            }
         }
         else{
            prevChar = (short) (bytes[test] & 0xff);
         }
      }
      else{
         prevChar = (short) (bytes[test] & 0xff);
      }
      
      // At the start of the array there is no previous character, so the code can't join backward.
      if (i == 0) {
         //Handle start of text
         prevChar = 0;
      }
      
      short nextChar = 0;
      int nextTest = 0;
      nextTest = i + 1;
      
      // As in shapeChar, bytes needs a code below 240 after i, or the scan runs off the array.
      while((bytes[nextTest] & 0xff) >= 240){
         nextTest ++;
      }
      
      nextChar = (short) (bytes[nextTest] & 0xff);
      
      //Handle diacritics
      if (pendingGlyph > 0) {
         if (ch >= 240) {
            short backup = ch;
            ch = pendingGlyph;
            pendingGlyph = backup;
         }
         else{
            ch = pendingGlyph;
            pendingGlyph = 0;
         }
         
         //Revert prevChar
         prevChar = 0;
      }
      
      if (ch >= 240) {
         if ((prevChar == 220)&&((nextChar == 175)||(nextChar == 165)||(nextChar == 167)||(nextChar == 170))) {
         }
         else if ((bools != null) && (ch != 240)&& (nextChar >= 160) && (prevChar >= 160) && (acceptsConnection[nextChar - 160] != 0)&&(!(connectsForward[prevChar - 160] == 0))) {
            bools[0] = true;
         }
         return ch;
      }
      else{
         if ((ch == 220)&&((nextChar == 175)||(nextChar == 165)||(nextChar == 167)||(nextChar == 170))) {
            ch = 238;
         }
         else if (prevChar == 220) {
            if(ch == 175) return 237;
            if(ch == 165) return 234;
            if(ch == 167) return 235;
            if(ch == 170) return 236;
         }
      }
      
      short newChar = 0;
      int forms = 0;
      
      if ((nextChar >= 160) && acceptsConnection[nextChar - 160] != 0) {
         //Now we check if we are forming
         newChar = DuaCanvas.shapeForms[0][ch - 160];
         
         if (newChar != 0) {
            ch = newChar;
            forms = 1;
            if (bools != null) {
               bools[0] = true;
            }
         }
      }
      
      if ((prevChar >= 160) && (!(connectsForward[prevChar - 160] == 0))) {
         //Now we check if we are joining
         newChar = DuaCanvas.shapeForms[1][ch - 160];
         
         if (newChar != 0) {
            ch = newChar;
            forms = 1;
         }
      }
      
      return ch;
   }
   
   /**
    * Draws txt[0..len], len included, right to left from x and returns the next free x. Each base
    * glyph moves x 8 px left, and marks (240 up) are drawn over the glyph just placed without
    * moving x. For example, x = 200 with three base glyphs ends at 176 and returns 168, which
    * leaves an 8 px gap. A negative len returns x unchanged, and an exception stops drawing
    * silently.
    */
   public int drawText(final Graphics g, final byte[] txt, final int len, int y, boolean bool, int x) {
      try{
         if (len < 0) {
            return x;
         }
         
         int i = 0;
         
         for (int j = 0; j <= len; j++)
         {
            //Step is always 8
            int step =  8;
            
            //Get the short character
            short ch = (short) (txt[j] & 0xff);
            
            // '#' is skipped completely, so it takes no width.
            if (ch == '#') {
               continue;
            }
            
            if (ch >= 240) {
               //Marks are placed relative to the preceding glyph
               int extra = 0;
               
               // x has already moved past the previous glyph, so x + 8 puts a mark back over it.
               // Codes 248 and 243 sit 4 px below, 250 3 px above and 1 px right. A mark after
               // 250, other than 240, sits 6 px up so the two stack. Code 246 sits 5 px up and the
               // rest 4 px up.
               if ((ch == 248)||(ch == 243)) {
                  drawGlyph(g, x + step - extra - 2, y + 4, ch);
               }
               else if (ch == 250) {
                  drawGlyph(g, x + step - extra + 1, y - 3, ch);
               }
               else if ((j > 0) && (ch != 240) && ((txt[j - 1] & 0xff) == 250)) {
                  drawGlyph(g, x + step - extra - 3, y - 6, ch);
               }
               else if (ch == 246) {
                  drawGlyph(g, x + step - extra - 2, y - 5, ch);
               }
               else{
                  drawGlyph(g, x + step - extra - 2, y - 4, ch);
               }
               
            }
            else{
               // Codes under 160 other than '&' draw nothing but still take a step of width.
               drawGlyph(g, x, y, ch);
               
               //Text runs right to left
               x -= step;
               
            }
         }
      }catch(Exception ex){
      }
      // The extra 8 px separates this run from whatever is drawn after it.
      return x - 8;
   }
   
   /**
    * Returns the lineParagraphs value of the first position on the current page whose value differs
    * from the position before it. If none differs, it returns the value at the page start, and
    * page 1 always gives 1. pageStarts[pageIndex] must be at least 1.
    */
   public int getCurrentParagraph() {
      int paragraph = 1;
      
      if (pageIndex == 1) {
         return paragraph;
      }
      
      //Get first line of the page
      int start = DuaCanvas.pageStarts[pageIndex];
      // A page that starts at a paragraph boundary returns the new paragraph at once. For example,
      // lineParagraphs[39] = 4 and [40] = 5 with the page starting at 40 give 5.
      if (DuaCanvas.lineParagraphs[start] != DuaCanvas.lineParagraphs[start - 1]) {
         return DuaCanvas.lineParagraphs[start];
      }
      else{
         // Otherwise the lines after the page start are scanned for the first paragraph change.
         int end = start + 1;
         if (DuaCanvas.pageStarts.length >= pageIndex + 1) {
            end = DuaCanvas.pageStarts[pageIndex + 1] - 1;
         }
         
         for (short k = (short) (start + 1); k < end; k++) {
            if (DuaCanvas.lineParagraphs[k] != DuaCanvas.lineParagraphs[k - 1]) {
               return DuaCanvas.lineParagraphs[k];
            }
         }
         
         //Fallback
         paragraph = DuaCanvas.lineParagraphs[start];
      }
      
      return paragraph;
   }
   
   //Reads up to bufferSize bytes from the stream into the buffer
   public int readData(byte[] buffer, InputStream stream) {
      int total = 0;
      int read = 0;
      try {
         // Reads until bufferSize bytes, end of stream, or, once some bytes have arrived,
         // available() reports none waiting. For example, a 12,000-byte stream delivered in one
         // read stops at 12,000. The first read blocks until data comes. EOFException keeps the
         // bytes read; any other exception returns 0, even after a partial read. The stream is not
         // closed here.
         while (total != bufferSize && read != -1) {
            if (total > 0 && stream.available() <= 0) {
               read = -1;
               continue;
            }
            read = stream.read(buffer, total, bufferSize - total);
            if (read != -1) {
               total += read;
            }
         }
         return total;
      } catch (EOFException ex) {
         return total;
      } catch (Exception ex) {
         return 0;
      }
   }
   
   
   /**
    * Set at the start of each paint.
    */
   private Graphics currentGraphics = null;
   
   /**
    * Code held between shapeChar or shapeCharAt calls by the swap logic; 0 means nothing is held.
    */
   public short pendingGlyph;
   
   public static final int LINE_GAP = 24;
   
   
   private static int margin = 20;
   
   
   /**
    * Offered only on the expired form; it exits the application.
    */
   private final Command okCommand = new Command("Ok", Command.OK, 1);
   
   private final Command chapterOkCommand = new Command("Ok", Command.OK, 1);
   
   private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
   
   /**
    * Read by chapterOkCommand. A null or non-numeric field leads to the error alert.
    */
   private TextField chapterField = null;
   
   
   /**
    * Separate from commandSet.backCommand; commandAction tests identity, so the two are not
    * interchangeable.
    */
   private final Command backCommand = new Command("Back", Command.CANCEL, 2);
   
   //Screen for bookmarks and options
   public BookmarkCanvas bookmarkScreen = null;
   
   //About screen
   public AboutMenu helpScreen = null;
   
   /**
    * Cleared by layout.
    */
   public List chapterList = null;
   
   /**
    * Index labels in display order; entry number n is topics[n - 1]. Since widths are cached only
    * for codes 0..126, labels must stay within that range.
    */
   public static final String[] topics = {
      /* 1 */			"For morning & Evening",
      /* 2 */			"Difficulty in sleeping",
      /* 3 */			"After a bad/good dream",
      /* 4 */			"On awakening from sleep",
      /* 5 */			"When entering the toilet",
      /* 6 */			"When coming out of toilet",
      /* 7 */			"Beginning of wudu",
      /* 8 */			"During wudu",
      /* 9 */			"Completion of wudu",
      /* 10 */			"Going for Fajr prayer",
      /* 11 */			"Entering the Masjid",
      /* 12 */			"After praying in Masjid",
      /* 13 */			"On hearing the Athan",
      /* 14 */			"Upon hearing the Muazzin",
      /* 15 */			"After witr prayer",
      /* 16 */			"After the forenoon prayer",
      /* 17 */			"After Fajr & Maghrib",
      /* 18 */			"When entering ones home",
      /* 19 */			"When leaving the house",
      /* 20 */			"When entering the Market",
      /* 21 */			"Buying/selling in market",
      /* 22 */			"Before meals",
      /* 23 */			"After meals",
      /* 24 */			"Lifting the table cloth",
      /* 25 */			"When drinking milk",
      /* 26 */			"Meal time at someone",
      /* 27 */			"Leaving host's residence",
      /* 28 */			"When drinking water",
      /* 29 */			"When drinking Zam Zam",
      /* 30 */			"When breaking the fast",
      /* 31 */			"After Iftaar",
      /* 32 */			"Iftaar at someone's place",
      /* 33 */			"When dressing",
      /* 34 */			"When wearing new clothes",
      /* 35 */			"Seeing a Muslim in new clothes",
      /* 36 */			"Looking in the mirror",
      /* 37 */			"Arrival of the bride",
      /* 38 */			"Arrival of a new animal",
      /* 39 */			"Congratulating bridegroom",
      /* 40 */			"Intention to be with wife",
      /* 41 */			"Upon emission of sperm",
      /* 42 */			"When child begins to talk",
      /* 43 */			"When sighting the new moon",
      /* 44 */			"Duas concering journeys",
      /* 45 */			"When someone's in difficulty",
      /* 46 */			"Seeing a muslim laughing",
      /* 47 */			"When fearing the enemy",
      /* 48 */			"When the enemy surrounds",
      /* 49 */			"Before rising from a gathering",
      /* 50 */			"When you're in difficulty",
      /* 51 */			"For the progression of wealth",
      /* 52 */			"Dua for the Night of Power",
      /* 53 */			"Loving someone/when one helps",
      /* 54 */			"When one sees things one loves",
      /* 55 */			"When emotion fills the heart",
      /* 56 */			"When something is lost",
      /* 57 */			"When one talks too fast",
      /* 58 */			"Eating new fruit of the season",
      /* 59 */			"At time of anger",
      /* 60 */			"Hearing a donkey or a dog",
      /* 61 */			"Dua for rain",
      /* 62 */			"When one sees heavy clouds",
      /* 63 */			"At the time of rain",
      /* 64 */			"Rain exceeding the limits",
      /* 65 */			"At the time of thunder",
      /* 66 */			"At the time of heavy wind",
      /* 67 */			"Talbiya of Hajj",
      /* 68 */			"Dua read at Arafat",
      /* 69 */			"When making Tawaaf",
      /* 70 */			"Whem making Qurbani",
      /* 71 */			"When meeting another Muslim",
      /* 72 */			"Returning Salaam",
      /* 73 */			"Sneezing",
      /* 74 */			"Hearing someone sneeze",
      /* 75 */			"Upon thought of a bad omen",
      /* 76 */			"Dua to pay off debts",
      /* 77 */			"Dua after salaat of need",
      /* 78 */			"Istikhara",
      /* 79 */			"When visiting the sick",
      /* 80 */ 		"For any calamity",
      /* 81 */ 		"The cure of any illness",
      /* 82 */ 		"To soothe ill children",
      /* 83 */ 		"Dua when one is ill",
      /* 84 */ 		"When death is eminent",
      /* 85 */ 		"When soul leaving the body",
      /* 86 */ 		"When soul has left the body",
      /* 87 */ 		"Going to deceased's house",
      /* 88 */ 		"When someone's child dies",
      /* 89 */ 		"When burrying the dead",
      /* 90 */ 		"When entering the cemetery",
      /* 91 */ 		"When consoling someone",
      /* 92 */ 		"At the time of fire",
      /* 93 */ 		"When animal becomes sick",
      /* 94 */ 		"For pain of the eye",
      /* 95 */ 		"For kidney/uninary problems",
      /* 96 */ 		"When fever/pain increases",
      /* 97 */ 		"Dua on a burn injury",
      /* 98 */ 		"When down/depressed",
      /* 99 */ 		"Istikhara for marriage",
   };
   
   //Glyph table
   public static Image[] glyphImages = new Image[95];
   
   /**
    * Created by layout with 400 bytes.
    */
   public byte[] lineBuffer;
   
   //Glyph bitmaps, 16 rows of 8 pixels for each glyph
   public static short[] glyphBitmaps = {0, 0, 0, 0, 0, 8, 0, 0, 2, 3, 65, 65, 97, 126, 60, 0, 0, 0, 0, 0, 0, 0, 0, 4, 8, 16, 28,
      24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 8, 16, 28, 24, 0, 24, 0, 0, 0, 0, 0, 0, 0, 124, 198, 192, 96, 48, 48, 0,
      48, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 54, 48, 30, 56, 0, 0, 0, 0, 0, 0, 60, 64, 8, 24, 24, 24, 24,
      24, 24, 24, 16, 0, 0, 0, 0, 0, 60, 64, 8, 24, 24, 24, 24, 24, 31, 15, 0, 0, 0, 0, 0, 8, 16, 24, 16, 8, 24,
      24, 24, 24, 24, 24, 16, 0, 0, 0, 0, 8, 16, 24, 16, 8, 24, 24, 24, 24, 31, 15, 0, 0, 0, 0, 0, 0, 0, 4, 8, 12,
      8, 2, 5, 9, 15, 7, 1, 6, 124, 56, 0, 0, 0, 8, 24, 24, 24, 24, 24, 24, 24, 16, 8, 16, 24, 16, 0, 0, 0, 8, 24,
      24, 24, 24, 24, 24, 31, 15, 16, 32, 48, 32, 0, 0, 0, 0, 16, 32, 48, 34, 3, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0,
      0, 64, 128, 195, 135, 8, 16, 158, 130, 194, 252, 120, 0, 0, 0, 0, 0, 0, 16, 32, 48, 32, 0, 67, 131, 193,
      255, 126, 0, 0, 0, 0, 8, 24, 24, 24, 24, 24, 24, 24, 24, 16, 0, 0, 0, 0, 0, 0, 8, 24, 24, 24, 24, 24, 24,
      31, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 1, 255, 254, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 66, 131, 129,
      255, 126, 0, 0, 8, 0, 0, 0, 0, 5, 0, 0, 6, 7, 9, 9, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 2, 3, 1, 255,
      254, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 66, 131, 129, 255, 126, 0, 0, 0, 0, 0, 0, 0, 16, 0, 40, 0, 2, 3, 1,
      255, 254, 0, 0, 0, 0, 0, 0, 0, 8, 0, 20, 0, 66, 131, 129, 255, 126, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, 44,
      6, 255, 254, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 48, 76, 31, 35, 64, 72, 96, 127, 62, 0, 0, 0, 0, 0, 0, 0, 24,
      44, 6, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 76, 31, 35, 64, 64, 96, 127, 62, 0, 0, 0, 0, 16, 0, 0,
      24, 44, 6, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 48, 76, 31, 35, 64, 64, 96, 127, 62, 0, 0, 0, 0, 0, 0,
      4, 6, 3, 33, 63, 30, 0, 0, 0, 0, 0, 0, 0, 0, 16, 0, 4, 6, 3, 33, 63, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      2, 3, 1, 1, 1, 6, 124, 56, 0, 0, 0, 0, 0, 4, 0, 0, 2, 3, 1, 1, 1, 6, 124, 56, 0, 0, 0, 0, 0, 0, 0, 0, 1, 37,
      255, 218, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 37, 191, 154, 144, 144, 240, 96, 0, 0, 0, 0, 4, 0, 10, 0,
      1, 37, 255, 218, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 10, 0, 1, 37, 191, 154, 144, 144, 240, 96, 0, 0, 0, 0, 0, 0,
      0, 6, 41, 49, 255, 222, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 9, 49, 191, 158, 144, 144, 240, 96, 0, 0, 0, 0,
      4, 0, 0, 6, 41, 49, 255, 222, 16, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 6, 9, 49, 191, 158, 144, 144, 240, 96, 0, 0,
      0, 32, 48, 32, 32, 38, 41, 49, 255, 254, 0, 0, 0, 0, 0, 0, 0, 32, 50, 32, 32, 38, 41, 49, 255, 254, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 28, 34, 48, 24, 254, 252, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 32, 32, 30, 28, 32, 64, 64,
      96, 127, 62, 0, 0, 0, 0, 0, 0, 0, 14, 31, 14, 255, 251, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 62, 28, 39, 67,
      64, 96, 127, 62, 0, 0, 0, 16, 0, 0, 28, 34, 48, 24, 254, 252, 0, 0, 0, 0, 0, 0, 16, 0, 0, 28, 32, 32, 30,
      28, 32, 64, 64, 96, 127, 62, 0, 0, 0, 0, 4, 0, 0, 14, 31, 14, 255, 251, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 28,
      62, 28, 39, 67, 64, 96, 127, 62, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 2, 0, 0, 2, 5, 9,
      15, 1, 255, 254, 0, 0, 0, 0, 0, 0, 2, 0, 0, 2, 5, 73, 143, 129, 255, 126, 0, 0, 0, 0, 0, 0, 9, 0, 0, 2, 5,
      9, 15, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 2, 5, 9, 79, 71, 97, 126, 60, 0, 0, 0, 0, 1, 6, 24, 48,
      24, 6, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0, 1, 3, 11, 19, 91, 147, 131, 255, 126, 0, 0, 0, 0, 0, 0, 0, 1, 3, 3,
      3, 3, 3, 3, 255, 254, 0, 0, 0, 0, 0, 0, 0, 1, 3, 3, 3, 3, 3, 3, 67, 67, 99, 126, 60, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 6, 11, 249, 253, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 59, 121, 109, 102, 96, 96, 64, 0, 0, 0, 0, 8, 0,
      0, 2, 3, 1, 255, 254, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 2, 3, 65, 65, 97, 126, 60, 0, 0, 0, 0, 0, 0, 0,
      56, 28, 38, 25, 255, 238, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 7, 9, 9, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
      6, 10, 20, 255, 255, 18, 14, 6, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 9, 15, 7, 1, 6, 124, 56, 0, 0, 0, 0, 0, 0, 3,
      7, 8, 16, 158, 130, 194, 252, 120, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 67, 131, 193, 255, 126, 0, 0, 0, 0, 0,
      0, 0, 0, 2, 3, 1, 255, 254, 0, 0, 36, 0, 72, 0, 0, 0, 0, 0, 3, 7, 8, 16, 158, 130, 194, 252, 120, 0, 72, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 67, 131, 193, 255, 126, 0, 0, 0, 0, 0, 15, 16, 3, 3, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0,
      0, 0, 16, 34, 51, 35, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 0, 0, 0, 1, 19, 32, 48, 32, 0, 0, 0,
      0, 0, 2, 3, 3, 0, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 8, 12, 12, 8, 136, 200, 88, 48, 200, 240, 0, 0, 0, 0, 0, 0,
      8, 24, 24, 24, 152, 216, 124, 55, 227, 192, 0, 0, 0, 0, 0, 18, 36, 72, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 18, 36, 72, 0, 0, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 102, 170, 238, 68, 136, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 36, 72, 0, 0, 2, 4, 8, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
      4, 8, 16, 0, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 6, 10, 14, 4, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10,
      14, 4, 8, 0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 8, 16, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 255, 255, 0, 4, 8, 16, 0, 0, 2, 74, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 74, 52, 0, 0,
      0, 0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 6, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10, 12, 0, 0, 0,
      0, 0, 255, 255, 0, 0, 0, 0, 0, 0, 0, 8, 16, 24, 22, 7, 9, 9, 15, 14, 0, 0, 0, 0, 0, 0, 18, 36, 72, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0};
   
   /**
    * Indexed by code - 160 for the previous character: nonzero lets the next glyph join to it.
    */
   public static byte[] connectsForward = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0};
   
   /**
    * Indexed by code - 160 for the next character: nonzero lets the current glyph take its forward
    * form.
    */
   public static byte[] acceptsConnection = {1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0};
   
   /**
    * Row 0 holds forward forms and row 1 backward-joining forms, both indexed by code - 160; 0
    * keeps the code.
    */
   public static short[][] shapeForms = {{223, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 172, 172, 0, 0, 0, 177, 0, 0, 180, 0, 182, 0,
      184, 0, 186, 0, 188, 0, 0, 0, 0, 0, 194, 0, 196, 0, 198, 0, 200, 0, 0, 0, 204, 0, 206, 0, 208, 0, 210, 0, 0,
      213, 0, 215, 0, 217, 0, 219, 0, 221, 0, 223, 0, 225, 0, 0, 231, 231, 0, 231, 231, 0, 0, 0, 0, 0, 0, 241,
      241, 242, 243, 245, 245, 247, 247, 249, 249, 251, 251, 253, 253, 0, 241},
      {0, 0, 0, 0, 0, 166, 0, 168, 0, 0, 171, 0, 0, 174, 0, 176, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 206, 207, 0, 0, 210, 211, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      227, 0, 0, 0, 230, 0, 0, 233, 0, 0, 0, 0, 0, 239, 0, 241, 241, 242, 243, 245, 245, 247, 247, 249, 249, 251,
      251, 253, 253, 0, 241}};
   
   public static byte[] symbolCodes = {41, 39, 23, 56, 54, 49, 45, 66, 29, 27, 25, 30, 37, 35, 72, 18, 60, 15, 21, 64, 62, 58,
      42, -1, 31, 13, 4, 9, 32, 78, 69, 19, 68, 33, 43, -2, 5, 7, 10};
   
   public static short headingStyle = 1;
   public static short noteStyle = 2;
   
   /**
    * Widths of codes 0..126 in bodyFont, filled by layout and indexed by raw label bytes in paint.
    */
   public static short[] charWidths;
   public static short[] boldCharWidths;
   
   /**
    * Paragraph number of each line, in the index space of pageStarts; getCurrentParagraph compares
    * neighbouring entries.
    */
   public static char[] lineParagraphs;
   private int lastVisibleItem = -1;
   /**
    * Set by each list paint, and read by the key handlers and updateSelector between paints.
    */
   private boolean wrapping = false;
   
   /**
    * 1 when an entry's label takes two rows in wrap mode. itemPages holds each entry's 0-based
    * index page.
    */
   private static char[] lineBreaks;
   private static short[] itemPages;
   
   public static short[] paragraphStyles;
   
   /**
    * pageEnds holds the exclusive end per wrapped index page, 0 for the last page. itemRows holds
    * each entry's starting row on its page.
    */
   private static short[] pageEnds;
   private static short[] itemRows;
   
   static {
      // 127 entries match the width-caching loop. paragraphStarts is indexed by paragraph number, and
      // pageEnds limits wrapped index pages to 40.
      charWidths = new short[127];
      // The sizes are fixed here. A chapter that needs more lines, pages or paragraphs than these
      // arrays hold throws ArrayIndexOutOfBoundsException wherever an index passes the end.
      boldCharWidths = new short[127];
      lineEntries = new int[11800];
      pageStarts = new short[4000];
      lineTypes = new char[11800];
      lineParagraphs = new char[11800];
      paragraphStarts = new short[300];
      paragraphStyles = new short[300];
      lineBreaks = new char[topics.length];
      itemPages = new short[topics.length];
      pageEnds = new short[40];
      itemRows = new short[topics.length];
   }
}
