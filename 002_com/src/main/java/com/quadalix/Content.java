package com.quadalix;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JTextPane;

class Content implements Printable
{
	JTextPane pane;
	public Content(JTextPane pane) { this.pane=pane; }
	
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		// Always a single page. There is no pagination, so the pane is drawn once onto page 0.
		if (pageIndex>0) return NO_SUCH_PAGE;
		Graphics2D g2d=(Graphics2D)g;
		// Moves the origin inside the printable margins before drawing.
		g2d.translate(pf.getImageableX(),pf.getImageableY());
		try { pane.print(g2d); } catch (Exception e) { e.printStackTrace(); }
    return PAGE_EXISTS;
	}
}
