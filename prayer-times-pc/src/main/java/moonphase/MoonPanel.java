package moonphase;

import com.quadalix.PrayerTimesPC;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * paint only draws the fixed moonphase image; drawMoon renders into the off-screen buffers.
 */
public class MoonPanel extends JPanel {
    protected Image grabBuffer;
    protected Image mapBuffer;
    protected Image baseImage;
    protected Image overlayImage;
    protected boolean overlayDrawn;
    protected double phase;
    protected int[] pixels;
    protected Color[] palette;
    Image iconImage;
    Image maskImage;
    Image shadowImage;
    Image moonImage = null;
    protected MoonPosition position;
    int year = 0;
    int month = 0;
    int day = 0;
    int percent = 0;
    int baseWidth = 0;
    int baseHeight = 0;
    int panelWidth = 0;
    int panelHeight = 0;
    Date date = null;
    boolean enlarged = false;
    boolean atDefault = true;

    public void loadMoonImage() {
    	moonImage = new ImageIcon(PrayerTimesPC.class.getResource("/images/moonphase.png")).getImage();
    }
    
    /**
     * Index 0 is empty so that Calendar.DAY_OF_WEEK values 1 to 7 index the array directly.
     */
    String[] dayNames = { // Provide day names.
    		"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    /**
     * Zero-based, matching Calendar.MONTH.
     */
    String[] monthNames = { // Provide month names.
    		"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };    
    
    /**
     * Names of the eight phases of the Moon, starting with the new Moon and continuing through a complete cycle of phases.
     */
    private static final String phaseNames[] = { "New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full Moon", "Waning Gibbous", "Third Quarter", "Waning Crescent" };
    
    public double getPhase() {
        return phase;
    }

    public void update(Graphics g) {
        paint(g);
    }
    
    public void setData(double phase, int mo, int da, int yr, double fraction, Date d) {
        this.phase = phase;
        this.year = yr;
        this.month = mo;
        this.day = da;
        // The fraction is truncated to a whole percentage: 0.456 gives 45.
        this.percent = (int) (fraction * 100);
        this.date = d;

    }

    /**
     * Draws the moon phase image.
     * 
     * @param g
     *            the current canvas to paint the moon on.
     */
    public void paint(Graphics g) {
    	g.drawImage(moonImage, 0, 0, null);
    }

    /**
     * Only clears the flag and repaints; the size is left as it is.
     */
    public void resetSize() {
        atDefault = true;
        repaint();

    }

    /**
     * Enlarges the size of this panel.
     */
    public void enlarge() {
        enlarged = true;
        atDefault = false;
        setSize(35, 35);
        this.repaint();
    }

    /**
     * Sets the moon panel back to its small size.
     */
    public void shrink() {
        enlarged = false;
        atDefault = false;
        setSize(30, 30);
        this.repaint();
    }
    
    /**
     * Draws the moon image using the current phase. Computes the image terminator line, and copies pixels from the base image into a int array, darkening the unlit portion.
     */
    public void drawMoon() {

        // createImage returns null while the panel is not displayable, so creation is retried on
        // each call until it succeeds.
        if (mapBuffer == null) {
            mapBuffer = createImage(512, 256);
            grabBuffer = createImage(512, 256);
        }
        // No graphics context for image buffers? Exit.
        if (mapBuffer == null)
            return;
        Graphics grabGraphics = grabBuffer.getGraphics();
        Graphics moonGraphics = mapBuffer.getGraphics();
        // Draw the base image into the secondary buffer
        moonGraphics.drawImage(baseImage, 0, 0, this);
        // Special case for no-moon
        if (Math.abs(phase - 180) < 0.125) {
            grabGraphics.dispose();
            moonGraphics.dispose();
            return;
        }

        // The overlay is drawn once, into the right half of the 512-wide buffer at x 256; the moon
        // uses the left half.
        if (!overlayDrawn) {
            // Draw the moon shadow area in the secondary buffer
            if (overlayImage != null && mapBuffer != null) {
                moonGraphics.drawImage(overlayImage, 256, 0, this);
                overlayDrawn = true;
                // Grab the pixels into an array for faster access to pixel values
                if (pixels == null)
                    pixels = new int[256 * 512];
                // The scan size is 512, so a pixel's index is y*512 + x.
                PixelGrabber pixelGrabber = new PixelGrabber(grabBuffer, 0, 0, 512, 256, pixels, 0, 512);
    
                try {
                    // If the grab fails or is interrupted, pixels stays null: edge shading is
                    // skipped and correct becomes 1.
                    if (!pixelGrabber.grabPixels())
                        pixels = null;
    
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    pixels = null;
                }
                // Create a simple grayscale palette
                if (palette == null)
                    palette = new Color[256];
                // Gray level i: 0x010101*i sets R, G and B to i, so 128 gives 0x808080.
                for (int i = 0; i < 256; i++)
                    palette[i] = new Color(0x010101 * i);
            }

        }
        // Ranges from 2 at phase 0, through 1 at 90, to 0 at 180.
        double percentShowing = Math.cos((phase) * Math.PI / 180.0) + 1.0;
        int correct = (pixels != null) ? 0 : 1;
        int shadowEdge = 0;
        // The disc has radius 109 and is centred at (128,128), so rows run from 19 to 237. xOnEdge
        // is the half-chord, 109 at y=0.
        for (int y = -109; y <= 109; y++) {
            int lineY = y + 128;
            double xOnEdge = Math.sqrt(109 * 109 - y * y);
            // Unlit area is east of full for Waxing phases, and west of full for Waning phases.
            // This routine computes the area of the unlit part, and copies the pixels twice.
            int xStartLit, xStartDark;
            int atEdge;
            if (phase < 180) {
                double edge = 128 - xOnEdge;
                double terminator = edge + xOnEdge * percentShowing;
                // The span extends 3 px past the limb so the disc's outer edge is covered.
                xStartLit = (int) (edge - 3.0);
                xStartDark = (int) (terminator + correct);
                // The terminator's fractional part, scaled to 0..255, blends the boundary pixel.
                // For example, 150.4 gives 102.
                atEdge = (int) (255.0 * (terminator - Math.floor(terminator)));
            } else {
                double edge = 128 + xOnEdge;
                double terminator = edge - xOnEdge * percentShowing;
                xStartDark = (int) (edge + 3.0);
                xStartLit = (int) (terminator - correct);
                atEdge = 255 - (int) (255.0 * (terminator - Math.floor(terminator)));
            }

            // Within 0.125 degrees of phase 0, the span is widened by one pixel on each side.
            if (phase > 359.875 || phase < 0.125) {
                xStartLit--;
                xStartDark++;
            }

            if (overlayDrawn) {

                // Copies the span from the overlay half, 256 px to the right, back onto the moon
                // half.
                moonGraphics.copyArea(xStartLit + 256, lineY, xStartDark - xStartLit, 1, -256, 0);
            } else {
                moonGraphics.drawLine(xStartLit, lineY, xStartDark, lineY);
            }

            // The location at the edge is darkened on a gradiant.
            if (pixels != null) {
                int indexOfXDark;
                if (phase < 180)
                    indexOfXDark = lineY * 512 + xStartDark;
                else
                    indexOfXDark = lineY * 512 + xStartLit - 1;
                // Takes the green byte of the ARGB pixel as its gray level.
                int shade = (pixels[indexOfXDark] >> 8) & 0xff;
                // Adding 256 picks the same pixel in the overlay half.
                int shade2 = (pixels[indexOfXDark + 256] >> 8) & 0xff;
                // This weighted blend never exceeds 255. For example, shade 200, shade2 40 and
                // atEdge 102 give 16 + 120 = 136.
                shade = shade2 * atEdge / 255 + shade * (255 - atEdge) / 255;
                if (shade > 255)
                    shade = 255;
                if (palette == null) {
                    grabGraphics.dispose();
                    moonGraphics.dispose();
                    return;
                }
                moonGraphics.setColor(palette[shade]);
               
                if (phase < 180)
                    moonGraphics.drawLine(xStartDark, lineY, xStartDark, lineY);
                else
                    moonGraphics.drawLine(xStartLit - 1, lineY, xStartLit - 1, lineY);
                // Resets the colour to black for later drawing.
                moonGraphics.setColor(Color.black);
            }
        }
        grabGraphics.dispose();
        moonGraphics.dispose();

    }
        
    public boolean isLeapYear(int yr) {
        // Gregorian rule: 2000 is a leap year and 1900 is not.
        return yr % 4 == 0 && ((yr % 400) == 0 || yr % 100 != 0);
    }

    /**
     * Constructs the moon panel with the given base width and height.
     */
    public MoonPanel(int w, int h) {

        baseWidth = w;
        baseHeight = h;
        panelWidth = 35;
        panelHeight = 35;
        baseImage = null;
        overlayImage = null;
        overlayDrawn = false;
        phase = 0.0;
        pixels = null;
        loadMoonImage();
        overlayDrawn = false;
        // Not yet displayable here, so these are typically null; drawMoon creates them later.
        mapBuffer = createImage(512, 256);
        grabBuffer = createImage(512, 256);
    }

    /**
     * Keeps one digit after the point, truncating: 45.678 gives "45.6". Strings with at most one
     * decimal digit are returned unchanged.
     */
    private String formatOneDecimal(double value) {
        String temp = String.valueOf(value);
        int index = temp.indexOf('.');
        if (index != -1 && index + 2 < temp.length())
            return temp.substring(0, index + 2);
        else
            return temp;
    }

    public String getPhaseText() {
        
          MoonValues RiseTime = new MoonValues();
          MoonValues SetTime = new MoonValues();
          MoonValues TransitTime = new MoonValues();
          MoonValues NextRiseTime = new MoonValues();
          MoonValues NextSetTime = new MoonValues();
          MoonValues NextTransitTime = new MoonValues();
          double dateValue = MoonCalculator.toDateValue(new Date());
          MoonCalculator.calculate(dateValue, RiseTime, SetTime, TransitTime, NextRiseTime, NextSetTime, NextTransitTime);
        
        // RiseTime.fraction is scaled by 100 for display.
        return "<html>Moon Phase: <b>" + formatOneDecimal(RiseTime.fraction * 100) + "% of Full</b></html>";
        	
    }

}
