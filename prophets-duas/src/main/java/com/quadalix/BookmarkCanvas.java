/*
 * Shows a one-slot bookmark list that either jumps to a saved bookmark (mode 1) or stores the
 * owner's current chapter and paragraph in it (mode 2). The constructor copies the position and
 * layout from the owner, then starts a thread whose run loads the slot-to-record ids from the
 * record store and sets ready so that paint draws the rows. Keys and commands move the cursor or
 * call gotoBookmark or saveBookmark. A save on a non-empty store first shows an overwrite form,
 * and its Yes repeats the save with overwrite. After a save, leaving makes the next paint hand the
 * display back to the owner.
 */
package com.quadalix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/*
 * GOTO BOOKMARK
 */

public class BookmarkCanvas
    extends Canvas
    implements Runnable, CommandListener
{

	// Varibales for Bookmark
	private DuaCanvas owner;

	// 1 = goto bookmark, 2 = set bookmark
	int mode = 0;
	int savedChapter = 0;
	/**
	 * Copied from the owner at construction; these are the values saveBookmark writes, and
	 * gotoBookmark replaces them with the values it reads back.
	 */
	int savedOffset = 1;

	String title = null;
	int screenHeight = 0;
	int screenWidth = 0;

	int gotoTitleWidth = 0;
	int saveTitleWidth = 0;
	private int firstRowY = 0;
	private int pageCount = 0;
	private int currentPage = 1;
	int spare = 0;

	// New Bookmark stuff
	private final int SLOT_COUNT = 1;
	int rowsPerPage = 0;
	/**
	 * Record-store ids indexed by slot number minus one; -1 marks a slot with no bookmark record.
	 */
	private short[] recordIds = new short[SLOT_COUNT];
	/**
	 * One-based slot under the cursor; it becomes the record's slot byte and, minus one, the index
	 * into recordIds.
	 */
	private int selectedSlot = 1;
	private int cursorY = 0;
	int lastRowY = 0;
	int topY = 0;
	boolean ready = false;
	private boolean flag = false;

	private final Command selectCommand = new Command("Select", Command.SCREEN, 1);
	private final Command yesCommand = new Command("Yes", Command.OK, 1);
	private final Command noCommand = new Command("No", Command.CANCEL, 1);
	private final Command cancelCommand = new Command("Cancel", Command.BACK, 2);
	private final StringItem messageItem = new StringItem("", "Overwrite existing bookmark?");
	private Form overwriteForm = null;

	/**
	 * Set after a save so that the next paint switches the display back to the owner instead of
	 * drawing this list.
	 */
	boolean leaving = false;

	public BookmarkCanvas(DuaCanvas owner, int mode)
	{
		this.owner = owner;
		this.mode = mode;
		screenHeight = owner.screenHeight;
		screenWidth = owner.screenWidth;
		savedChapter = DuaCanvas.chapter;
		savedOffset = owner.getCurrentParagraph();

		firstRowY = 1 + owner.lineHeight;
		topY = 1 + owner.lineHeight;

		// The pointer sits half a line below the row top, raised by 6 pixels; every cursor move in
		// keyPressed uses the same offset.
		cursorY = firstRowY + (owner.lineHeight >> 1) - 6;
		lastRowY = firstRowY + (owner.lineHeight >> 1) - 6 + (owner.lineHeight * 0);

		addCommand(selectCommand);
		addCommand(cancelCommand);
		setCommandListener(this);

		gotoTitleWidth = owner.titleFont.stringWidth("Goto Bookmark");
		saveTitleWidth = owner.titleFont.stringWidth("Save Bookmark");

		if (mode == 2)
		{
			overwriteForm = new Form("Overwrite Bookmark");
			overwriteForm.append(messageItem);
			overwriteForm.addCommand(yesCommand);
			overwriteForm.addCommand(noCommand);
			overwriteForm.setCommandListener(this);
		}

		for (int i = 0; i < SLOT_COUNT; i++)
		{
			recordIds[i] = -1;
		}

		// Counts the rows that fit between topY and the footer, and a remainder of at least
		// lineHeight - 1 pixels adds one more row. Example: 183 free pixels with lineHeight 16
		// gives 11 rows, and the remainder of 7 adds none.
		rowsPerPage = (screenHeight - owner.footerHeight - topY) / owner.lineHeight;
		if (((screenHeight - owner.footerHeight - topY) % owner.lineHeight) >= owner.lineHeight - 1)
		{
			rowsPerPage++;
		}

		// Ceiling of SLOT_COUNT / rowsPerPage, so a partial last page still counts as a page.
		pageCount = (SLOT_COUNT / rowsPerPage);

		// With one slot and 11 rows, 1 / 11 = 0, and 0 * 11 < 1 raises the count to 1.
		if ((pageCount * rowsPerPage) < SLOT_COUNT)
			pageCount++;

		if (pageCount == 0)
			pageCount = 1;
		else
		{
			// Starts on page one with the pointer on the first row and the scroll bar on that
			// page.
			currentPage = 1;
			cursorY = topY + (owner.lineHeight >> 1) - 6;
			owner.navigator.goToPage(currentPage);
		}

		(new Thread(this)).start();
	}

	protected void paint(Graphics g)
	{
		// The owner is repainted and made current again, and nothing of this canvas is drawn.
		if (leaving)
		{
			owner.repaint();
			owner.display.setCurrent(owner);
			return;
		}

		if (ready)
		{
			drawPage(g);

			// Draw pointer
			g.drawImage(owner.selectorImage, 0, cursorY, Graphics.LEFT | Graphics.TOP);

			// Scroll bar
			owner.navigator.setPageCount(pageCount);
			// setPageCount resets the bar to page 1, so goToPage has to follow it on every paint.
			owner.navigator.goToPage(currentPage);
			owner.navigator.drawBar(g);
		}
	}

	private void drawPage(Graphics g)
	{
		try
		{
			int x = 0;
			int y = topY;
			int leftX = 5;
			// Slot range [nextRow, lastRow) for the current page, clamped to SLOT_COUNT; page 1
			// with 11 rows gives 0 to 1.
			int nextRow = (currentPage - 1) * rowsPerPage;
			int lastRow = (currentPage * rowsPerPage);

			if (lastRow > SLOT_COUNT)
				lastRow = SLOT_COUNT;

			g.setColor(0xFFFFFF);
			// Clears the whole screen to white before the green title and the black rows are
			// drawn.
			g.fillRect(x, 0, screenWidth, screenHeight);
			g.setColor(0x009910);

			if (mode == 1)
			{
				g.setFont(owner.titleFont);
				g.drawString("Goto Bookmark", (screenWidth - gotoTitleWidth) >> 1, 0, 0);
			}
			else if (mode == 2)
			{
				g.setFont(owner.titleFont);
				g.drawString("Save Bookmark", (screenWidth - saveTitleWidth) >> 1, 0, 0);
			}

			g.setColor(0);
			if (ready)
			{
				drawRows(g, nextRow, lastRow);
			}
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory while drawing shows an alert instead of propagating the error.
			owner.showAlert("Not enough memory to perform action", "Not enough memory", 2);

		}
	}

	public void run()
	{
		// Runs on the thread the constructor starts; until ready is set, paint draws nothing.
		loadBookmarks();
		ready = true;
		repaint();
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			owner.display.setCurrent(owner);
		}
		else if (c == selectCommand)
		{
			if (mode == 1)
			{
				gotoBookmark();
			}
			else if (mode == 2)
			{
				saveBookmark(false);
			}
		}
		else if (c == yesCommand)
		{
			saveBookmark(true);
		}
		else if (c == noCommand)
		{
			// No goes back to this list without saving.
			owner.display.setCurrent(this);
		}
	}

	private void drawRows(Graphics g, int nextRow, int lastRow)
	{
		int textY = firstRowY;
		int textX = 5;
		String rowString = null;
		byte recordChapter = 0;
		int recordOffset = 1;
		RecordStore store = null;
		byte[] data = null;

		// Each slot with a record id reopens the store and reads that record; bytes 2 to 6 hold
		// the chapter and the offset.
		for (int i = nextRow; i < lastRow; i++)
		{
			if (recordIds[i] != -1)
			{
				try
				{
					store = RecordStore.openRecordStore("PDUABAS_record", true);
					if (store.getNumRecords() != 0)
					{
						try
						{
							data = store.getRecord(recordIds[i]);
							recordChapter = data[2];
							// Reverses the packing in saveBookmark: for offset 5 the bytes are 0,
							// 0, 0, 5, so (0 << 12) | (0 << 8) | (0 << 4) | 5 = 5.
							recordOffset = (data[3] << 12) | (data[4] << 8) | (data[5] << 4)
									| (data[6]);
						}
						catch (Exception e)
						{
						}
					}
					store.closeRecordStore();
				}
				catch (Exception e)
				{
				}

				// A chapter of 0 means the record could not be read, so the slot's id is dropped
				// and the row shows as empty.
				if (recordChapter == 0)
				{
					recordIds[i] = -1;
					rowString = (i + 1) + ". <empty>";
					g.drawString(rowString, textX, textY, 0);
				}
				else
				{
					// Wide screens show the topic title cut to at most 20 characters. Narrow
					// screens show [chapter:offset].
					if (owner.screenWidth > 170)
					{
						rowString = (i + 1) + ". "
								+ owner.topics[recordChapter - 1].substring(0, Math.min(20, owner.topics[recordChapter - 1].length())) + ".., Line "
								+ recordOffset + "";
						g.drawString(rowString, textX, textY, 0);
					}
					else
					{
						rowString = (i + 1) + ". " + " [" + recordChapter + ":" + recordOffset
								+ "]";
						g.drawString(rowString, textX, textY, 0);
					}
				}
			}
			else
			{
				rowString = (i + 1) + ". <empty>";
				g.drawString(rowString, textX, textY, 0);
			}

			textY += owner.lineHeight;
		}

		// Records the y just below the last row drawn.
		lastRowY = textY;
	}

	public final void keyPressed(int keyCode)
	{
		int gameKey = getGameAction(keyCode);

		// Line feed, carriage return, pound and star act as select
		if (keyCode == 10 || keyCode == 13 || keyCode == KEY_POUND || keyCode == KEY_STAR)
		{
			if (mode == 1)
			{
				gotoBookmark();
			}
			else if (mode == 2)
			{
				saveBookmark(false);
			}

			return;
		}

		switch (gameKey)
		{
			case UP:
				// Moves up within the page while the pointer is not above the first row and the
				// slot is not 1. Otherwise it goes to the bottom row of the previous page, or
				// wraps from page 1 to the last slot.
				if (cursorY - owner.lineHeight >= (topY + (owner.lineHeight >> 1) - 6)
						&& (selectedSlot - 1) >= 1)
				{
					cursorY -= owner.lineHeight;
					selectedSlot--;
				}
				else
				{
					if ((currentPage - 1) >= 1)
					{
						cursorY = topY + (owner.lineHeight >> 1) - 6 + (owner.lineHeight * ((rowsPerPage) - 1));
						currentPage--;
						selectedSlot--;
						owner.navigator.previousPage();
					}
					else
					{
						currentPage = pageCount;
						selectedSlot = SLOT_COUNT;
						// Puts the pointer on the last slot's row within its page; with one slot
						// this is row 0, the first row.
						cursorY = topY + (owner.lineHeight >> 1) - 6 + (owner.lineHeight * ((SLOT_COUNT - 1) - ((currentPage - 1) * rowsPerPage)));
						owner.navigator.goToPage(currentPage);
					}
				}
				repaint();
				return;

			case DOWN: {
					// Last slot number on this page; moving past it goes to the next page or wraps
					// to slot 1 on page 1. With one slot, DOWN always wraps back to slot 1.
					int bottomRow = rowsPerPage * currentPage;
					if (bottomRow > SLOT_COUNT)
						bottomRow = SLOT_COUNT;

					if (selectedSlot + 1 <= bottomRow)
					{
						cursorY += owner.lineHeight;
						selectedSlot++;
					}
					else
					{
						if ((currentPage + 1) <= pageCount)
						{
							cursorY = topY + (owner.lineHeight >> 1) - 6;
							currentPage++;
							selectedSlot++;
							owner.navigator.nextPage();
						}
						else
						{
							currentPage = 1;
							selectedSlot = 1;
							cursorY = topY + (owner.lineHeight >> 1) - 6;
							owner.navigator.goToPage(currentPage);
						}
					}
				}
				repaint();
				return;
			case LEFT:
				return;
			case RIGHT:
				return;
			case FIRE:
			case KEY_POUND:
			case KEY_STAR:
				if (mode == 1)
				{
					gotoBookmark();
				}
				else if (mode == 2)
				{
					saveBookmark(false);
				}
				return;
		}
	}

	public final void keyRepeated(int keyCode)
	{
		int gameKey = getGameAction(keyCode);
		// Only UP and DOWN repeat, so holding a select key does not save or jump more than once.
		if (gameKey == UP || gameKey == DOWN)
			keyPressed(keyCode);
	}

	private final void loadBookmarks()
	{
		RecordStore rs = null;
		int i = 0;

		try
		{
			rs = RecordStore.openRecordStore("PDUABAS_record", true);
			byte[] data = null;

			// Resets every slot, then scans record ids 1 to getNumRecords. Each record whose first
			// byte is 1 is stored under its slot byte, and records that fail to read are skipped.
			for (i = 0; i < SLOT_COUNT; i++)
			{
				recordIds[i] = -1;
			}
			for (i = 1; i <= rs.getNumRecords(); i++)
			{
				try
				{
					data = rs.getRecord(i);
					if (data[0] == 1)
					{
						recordIds[data[1] - 1] = (short) i;
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			try
			{
				// Closing in finally releases the store even when reading failed.
				if (rs != null)
					rs.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}

	private final void gotoBookmark()
	{
		RecordStore store = null;
		byte[] data = null;
		boolean isOK = false;

		try
		{
			store = RecordStore.openRecordStore("PDUABAS_record", true);

			if (store.getNumRecords() != 0)
			{
				try
				{
					// The id comes from loadBookmarks. An unread slot or a missing record leaves
					// isOK false, and the method returns after finally closes the store.
					data = store.getRecord(recordIds[selectedSlot - 1]);
					isOK = true;
				}
				catch (Exception e1)
				{
				}
			}

			if (!isOK)
				return;
		}
		catch (Exception e2)
		{
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception sv)
			{
			}
		}

		savedChapter = data[2];
		savedOffset = (data[3] << 12) | (data[4] << 8) | (data[5] << 4) | (data[6]);
		owner.bookmarkParagraph = savedOffset;
		owner.bookmarkPending = true;

		// Only chapters 1 to 114 with an offset of at least 1 are opened; anything else shows an
		// alert.
		if ((savedChapter < 1 || savedChapter > 114) || (savedOffset < 1))
		{
			owner.showAlert("No bookmark found!", "Bookmark not found", 1);
			return;
		}

		// Moves the owner out of list and splash mode and clears its cached chapter data before
		// loadChapter reads the new chapter.
		owner.chapter = savedChapter;
		owner.updateSelector();
		owner.createFirstLast = false;
		owner.chapterLoaded = true;
		owner.listMode = false;
		owner.splashShowing = false;
		owner.keepPage = true;
		owner.createFirstLast = false;
		owner.chapterData = null;
		owner.chapterTitle = null;

		owner.loadChapter();
		owner.lastChapter = owner.chapter;

		owner.repaint();
	}

	private final void saveBookmark(boolean overwrite)
	{
		RecordStore store = null;
		// Record layout: byte 0 is the marker 1 that loadBookmarks looks for, byte 1 the slot,
		// byte 2 the chapter, and bytes 3 to 6 the offset shifted right by 12, 8, 4 and 0, the
		// last masked to 4 bits.
		byte[] data = new byte[7];
		int offset = 1;
		try
		{
			data[0] = 0x01;
			data[1] = (byte) selectedSlot;
			data[2] = (byte) savedChapter;
			offset = savedOffset;
			data[3] = (byte) (offset >> 12);
			data[4] = (byte) (offset >> 8);
			data[5] = (byte) (offset >> 4);
			data[6] = (byte) (offset & 0xF);

			store = RecordStore.openRecordStore("PDUABAS_record", true);
			// An empty store gets a new record; any other store asks for confirmation first, and
			// Yes calls back with overwrite true.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				try
				{
					if (overwrite)
						store.setRecord(recordIds[selectedSlot - 1], data, 0, data.length);
					else
					{
						owner.display.setCurrent(overwriteForm);
						// Returns before loadBookmarks and leaving, so the form stays current and
						// this canvas stays behind it.
						return;
					}
				}
				catch (Exception e2)
				{
					// setRecord throws for a slot whose id is -1, so the bookmark is added as a
					// new record instead.
					store.addRecord(data, 0, data.length);
				}
			}
		}
		catch (Exception e1)
		{
			owner.showAlert("Could not save bookmark! Make sure there's enough space.",
					"Bookmark not set", 1);
		}
		finally
		{
			try
			{
				if (store != null)
					store.closeRecordStore();
			}
			catch (Exception sv)
			{
			}
		}

		// Brings recordIds in line with the store; leaving then makes the next paint return to the
		// owner.
		loadBookmarks();

		leaving = true;
		owner.display.setCurrent(owner);
	}

}
