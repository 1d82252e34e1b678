package com.quadalix;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

class Content implements Printable
{
	JTextPane pane;
	public Content(JTextPane pane) { this.pane=pane; }
	
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		// The pane is scaled to the printable width and printed over as many pages as its height takes;
		// a page ends below the last paragraph that it holds whole, and the next paragraph starts the next page.
		double scale=pf.getImageableWidth()/pane.getWidth(), top=0, bottom=0;
		try {
			for (int page=0; page<=pageIndex; page++)
			{
				top=bottom;
				if (top>=pane.getHeight()) return NO_SUCH_PAGE;
				bottom=top+pf.getImageableHeight()/scale;
				int cut=pane.getStyledDocument().getParagraphElement(pane.viewToModel(new Point(0,(int)bottom))).getStartOffset();
				Rectangle end=cut>0 ? pane.modelToView(cut-1) : null;
				if (bottom<pane.getHeight() && end!=null && end.y>top && end.y+end.height<bottom) bottom=end.y+end.height;
			}
		} catch (BadLocationException e) { e.printStackTrace(); }
		Graphics2D g2d=(Graphics2D)g;
		// Moves the origin inside the printable margins, then shows this page's strip of the pane.
		g2d.translate(pf.getImageableX(),pf.getImageableY());
		g2d.scale(scale,scale);
		g2d.clip(new Rectangle2D.Double(0,0,pane.getWidth(),bottom-top));
		g2d.translate(0,-top);
		try { pane.print(g2d); } catch (Exception e) { e.printStackTrace(); }
    return PAGE_EXISTS;
	}
}
