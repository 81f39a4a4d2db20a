/*
 * Draws one page of a PagePrintable at a chosen zoom for an on-screen preview. Painting calls the
 * source's print for the current page and keeps its result, and nextPage paints synchronously so
 * it can read that result and step back when the page does not exist.
 */
package zalrerix;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

import calvovan.szoveg.TextLayout;

public final class PagePreviewPanel extends JPanel {

	private PagePrintable printable;


	private PageFormat pageFormat;


    /**
	 * Aktuális oldal.
	 */
	private int pageIndex = 0;


    /**
	 * Az utolsó print() hívás eredménye.
	 */
	private int lastPrintResult = Printable.PAGE_EXISTS;


	private double scale = 1.0;


	public PagePreviewPanel(PagePrintable printable, PageFormat pageFormat) {
		this.printable = printable;
		this.pageFormat = pageFormat;
		setForeground(TextLayout.printBackground);
		// The preferred size is the page size at scale 1; setScale recomputes it.
		setPreferredSize(new Dimension((int) pageFormat.getWidth(),
				(int) pageFormat.getHeight()));
		repaint();
	}


	public final int getPageIndex() {
		return pageIndex;
	}


	public final void setPageIndex(int value) {
		if (value >= 0 && value < printable.getPageCount())
			pageIndex = value;
		// Out-of-range values are ignored, but the panel is still repainted.
		paintImmediately(0, 0, getWidth(), getHeight());
	}


	/**
	 * Mutatja az k\u00F6vetkez\u0151 oldalt.
	 */
	public final void nextPage() {
		pageIndex++;
		// Painted at once so lastPrintResult reflects the new page before it is tested.
		paintImmediately(0, 0, getWidth(), getHeight());
		if (lastPrintResult == Printable.NO_SUCH_PAGE) {
			pageIndex--;
			repaint();
		}
	}


	/**
	 * Mutatja az el\u0151z\u0151 oldalt.
	 */
	public final void previousPage() {
		if (pageIndex > 0) {
			pageIndex--;
			paintImmediately(0, 0, getWidth(), getHeight());
		}
	}


	public final void setScale(double value) {
		scale = value;
		// At scale 1.5 a 600 by 800 page prefers 900 by 1200, so the scroll pane can size to it.
		setPreferredSize(new Dimension(
				(int) (pageFormat.getWidth() * scale),
				(int) (pageFormat.getHeight() * scale)));
		repaint();
	}


	public final double getScale() {
		return scale;
	}


	/**
	 * Fel\u00FCl\u00EDr\u00E1s
	 * A <I>print()</I> metódus három argumentuma a <I>Graphics2D</I>, az
	 * oldalformátum (teljes oldal mérete) és az oldalindex (kezdő érték nulla).
	 */
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		Graphics2D g2 = (Graphics2D) graphics;
		// Scaling first lets the background fill and the page drawing both use page coordinates.
		g2.scale(scale, scale);
		g2.setColor(TextLayout.printBackground);
		g2.fillRect(0, 0, (int) pageFormat.getWidth(),
				(int) pageFormat.getHeight());
		try {
			// An exception from print leaves the previous result in place.
			lastPrintResult = printable.print(g2, pageFormat,
					pageIndex);
		} catch (Exception ignore) {
		}
	}
}
