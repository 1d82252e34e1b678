/*
 * Draws a qibla compass dial: a white disc with twelve ticks, a center dot, a line to north and a
 * line toward the qibla, with the app icon at the qibla line's tip. The qibla direction comes from
 * the owning MainFrame's directionX, directionY and qiblaAngle. init fixes the geometry, loads the
 * images and calls refreshTimes, which builds a PrayerTimes from the current time and settings.
 * Painting does nothing until both the frame and that PrayerTimes exist.
 */
package com.quadalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import prayer.LocationSettings;
import prayer.PrayerTimes;

public class QiblaPanel extends JPanel
{
	static ResourceBundle bundle = ResourceBundle.getBundle("resources.StringResource", Locale.getDefault());
	private MainFrame frame = null;

	/**
	 * Diameter of the dial in pixels; together with originX and originY it defines the square the
	 * disc is drawn in.
	 */
	private int size = 0;

	private int originX = 0;
	private int originY = 0;

	double scale = .1;
	String label = null;
	StringBuffer buffer = null;
	double angle = 0;
	Image iconImage = null;
	Image sunImage = null;

	private final String northLabel = bundle.getString("North"); //$NON-NLS-1$

	private int padding = 0;
	BorderLayout layout = new BorderLayout();

	private LocationSettings settings;
	private PrayerTimes prayerTimes;

	private Date time;

	/**
	 * Only stores the settings; refreshTimes must run before prayerTimes reflects them.
	 */
	public void setSettings(LocationSettings settings) {
		this.settings = settings;
	}

	public QiblaPanel(MainFrame frame, LocationSettings settings) {

		this.frame = frame;

		this.settings = settings;

		try {
			init();
			if (frame != null) {
				frame.refreshDisplay();
			}
			repaint();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints directly without the default clear, since paintComponent fills the whole background
	 * itself.
	 */
	public void update(Graphics g) {
		paintComponent(g);
	}

	public void paintComponent(Graphics g) {
		if (frame == null || prayerTimes == null) {
			return;
		}

		// Called on every repaint, before the dial is drawn.
		prayerTimes.init();

		prayerTimes.calculate();

		g.setColor(new Color(0xefefef));
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(new Color(0x336600));

		g.setColor(new Color(0xffffff));
		g.fillArc(originX, originY, size, size, 0, 360);

		g.setColor(new Color(0x0));
		double norm = ((size >> 1) - 1);
		int qiblaEndX = originX + (size >> 1) + (int) (frame.directionX * norm);
		int qiblaEndY = originY + (size >> 1) + (int) (frame.directionY * norm);
		int ticksPerHour = 1;

		int centerX = originX + (size >> 1);
		int centerY = originY + (size >> 1);

		int innerX = 0, innerY = 0;

		// Hour ticks around the dial; every third one is longer
		for (int i = 1; i < (ticksPerHour > 1 ? 13 * ticksPerHour : 13); i++) {

			// The angle is i*30 degrees clockwise from the top: sine gives x and cosine gives y,
			// and y is subtracted when drawing because screen y grows downward.
			int outerX = (int) (((size >> 1)) * Math.sin(i * 2 * Math.PI / (12 * ticksPerHour)));
			int outerY = (int) (((size >> 1)) * Math.cos(i * 2 * Math.PI / (12 * ticksPerHour)));

			if (ticksPerHour == 1) {
				// Ticks at 3, 6, 9 and 12 o'clock start at 0.8 of the radius and the others at
				// 0.9, so the quarter ticks are longer.
				if (i % 3 != 0) {
					innerX = (int) (0.9 * ((size >> 1)) * Math.sin(i * 2 * Math.PI / (12 * ticksPerHour)));
					innerY = (int) (0.9 * ((size >> 1)) * Math.cos(i * 2 * Math.PI / (12 * ticksPerHour)));
				} else {
					innerX = (int) (0.8 * ((size >> 1)) * Math.sin(i * 2 * Math.PI / (12 * ticksPerHour)));
					innerY = (int) (0.8 * ((size >> 1)) * Math.cos(i * 2 * Math.PI / (12 * ticksPerHour)));
				}
			} else {
				innerX = (int) (0.8 * ((size >> 1)) * Math.sin(i * 2 * Math.PI / (12 * ticksPerHour)));
				innerY = (int) (0.8 * ((size >> 1)) * Math.cos(i * 2 * Math.PI / (12 * ticksPerHour)));
			}

			g.drawLine(centerX + outerX, centerY - outerY, centerX + innerX, centerY - innerY);

		}

		/*
		 * Now draw center
		 */

		g.fillArc(originX + (size >> 1) - 2, originY + (size >> 1) - 2, 4, 4, 0, 360);

		if (frame.heading != -1) {
		}

		/*
		 * Now draw here
		 */
		g.setColor(new Color(0x3300ff));
		// qiblaEndY adds directionY, so a positive directionY points down the screen.
		g.drawLine(originX + (size >> 1), originY + (size >> 1), qiblaEndX, qiblaEndY);

		/*
		 * Draw True north
		 */
		g.drawLine(originX + (size >> 1), originY + (size >> 1), originX + (size >> 1), originY);

		g.setColor(new Color(0x3300ff));
		
		// AWT arcs count counterclockwise from 3 o'clock, so starting at 90-qiblaAngle with extent
		// qiblaAngle fills the wedge from north clockwise by qiblaAngle. With size 230 the wedge
		// is 28 pixels wide (230>>3) and is offset by 14 pixels (230>>4) to center it.
		g.fillArc(originX + (size >> 1) - (size >> 4), originY + (size >> 1) - (size >> 4), (size >> 3), (size >> 3),
				(90 - ((int) frame.qiblaAngle)), ((int) frame.qiblaAngle));
		
		g.setColor(new Color(0x00));

		// Translating to the line end lets negative half-size offsets center the icon on that
		// point; the reverse translate restores the origin.
		g.translate(qiblaEndX, qiblaEndY);
		g.drawImage(iconImage, -iconImage.getWidth(null) / 2, -iconImage.getHeight(null) / 2, null);
		g.translate(-qiblaEndX, -qiblaEndY);

	}

	/**
	 * Component initialization
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {


		// Fixed 340 by 261 bounds; the disc is centered horizontally, e.g. (340-230)>>1 gives
		// originX 55.
		this.setBounds(0, 0, 340, 261);

		size = 230;

		originX = (340 - size) >> 1;
		originY = 13;

		iconImage = new ImageIcon(QiblaPanel.class.getResource("/images/smallicon.png")).getImage();
		sunImage = new ImageIcon(QiblaPanel.class.getResource("/images/sun.png")).getImage();

		refreshTimes();
		
	}
	
	/**
	 * When daylight saving is on, one hour is subtracted from the current time before it is passed
	 * to PrayerTimes.
	 */
	public void refreshTimes() {
		time = new Date(System.currentTimeMillis());
		if (settings.isDaylightSaving()) {
			time = new Date(System.currentTimeMillis() - 60*60*1000);
		}
		prayerTimes = new PrayerTimes(time, settings);
	}
}
