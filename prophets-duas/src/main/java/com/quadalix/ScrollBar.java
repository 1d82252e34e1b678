/*
 * Draws a vertical page bar on the right edge of the screen, with a thumb whose height and
 * position follow pageCount and currentPage, and maps touch positions back to pages. setPageCount
 * resets to page 1, so callers set the count before moving to a page. paintTrack works out the
 * thumb again from the current page on each draw.
 */
package com.quadalix;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
	private int barWidth;
	private int barHeight;
	private int barX;
	private int barY;

	private int pageCount;
	private int currentPage;
	private int thumbHeight;
	private int thumbY;

	private int trackLength;
	private int screenWidth, screenHeight;

	public ScrollBar(int swidth, int sheight)
	{
		screenWidth = swidth;
		screenHeight = sheight;

		// Bar width depends on screen width: 6 up to 128 pixels, 15 from 350, and 9 in between.
		if (screenWidth <= 128)
			barWidth = 6;
		else if (screenWidth >= 350)
			barWidth = 15;
		else
			barWidth = 9;

		barHeight = screenHeight - 1;
		barX = screenWidth - barWidth;
		barY = 0;
		trackLength = screenHeight - 8;

	}

	public void setPageCount(int c)
	{
		try
		{
			pageCount = c;
			if (pageCount <= 0)
				pageCount = 1;
			currentPage = 1;
			thumbY = 0;
			thumbHeight = (screenHeight - 8) / pageCount + 8;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getBarWidth()
	{
		return barWidth;
	}

	public final void drawBar(Graphics g)
	{
		paintTrack(g);
	}

	public final void nextPage()
	{
		if (currentPage + 1 <= pageCount)
			currentPage++;
		else
			return;
	}

	public final void goToPage(int pageNum)
	{
		// Accepts 0 through pageCount; any other value leaves the page unchanged.
		if (!(pageNum + 1 <= (pageCount + 1)) || !(pageNum >= 0))
			return;
		currentPage = pageNum;
	}

	public final void previousPage()
	{
		if (currentPage - 1 <= 0)
			return;
		currentPage--;
	}

	public boolean hitsThumb(int x, int y)
	{
		return (x >= barX && y >= thumbY && y <= (thumbY + thumbHeight));
	}

	public boolean isInTrackColumn(int x, int y)
	{
		return (x >= barX);
	}

	public int pageAtY(int y)
	{
		if (pageCount == 1)
			return 1;

		if (y >= screenHeight)
			return pageCount;
		else if (y <= 0)
			return 1;

		// A y inside the thumb keeps the current page.
		if (y < thumbY || y > (thumbY + thumbHeight))
		{
			if (y >= screenHeight)
				return currentPage;

			// Maps y to a page proportionally. Example: y 100, 4 pages, trackLength 200 gives
			// 100 * 4 / 200 + 1 = 3.
			int page = ((y * pageCount) / trackLength) + 1;
			if (page > pageCount)
				return pageCount;
			else
				return page;
		}
		else
		{
			return currentPage;
		}
	}

	private void paintTrack(Graphics g)
	{
		try
		{
			g.setColor(0xFFFFFF);
			g.fillRect(barX, barY, barWidth - 1, barHeight);
			g.setColor(0);
			g.drawRect(barX, barY, barWidth - 1, barHeight);
			// Example: trackLength 200 and 4 pages give a 58-pixel thumb, and page 3 places it at
			// 2 * 200 / 4 = 100.
			thumbHeight = trackLength / pageCount + 8;

			if (currentPage - 1 <= 0)
				thumbY = 0;
			else
				thumbY = ((currentPage - 1) * trackLength) / pageCount;

			// Shortens the thumb so it ends at the bar's bottom edge.
			if ((thumbY + thumbHeight) > barHeight)
				thumbHeight = barHeight - thumbY;

			g.drawRect(barX, thumbY, barWidth, thumbHeight);

			g.setColor(0xCCCCCC);
			g.fillRect(barX + 1, thumbY + 1, barWidth - 2, thumbHeight - 1);

			g.setColor(0);
			int centerY = thumbY + (thumbHeight >> 1);
			g.drawLine(barX + 2, centerY, barX + barWidth - 3, centerY);
			// Adds two more grip lines only when the thumb is tall enough to hold them.
			if (centerY - 2 > thumbY + 1)
			{
				g.drawLine(barX + 2, centerY - 2, barX + barWidth - 3, centerY - 2);
				g.drawLine(barX + 2, centerY + 2, barX + barWidth - 3, centerY + 2);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
