package com.quadalix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.impl.Rectangle;

/**
 * Runs the MIDlet in MicroEmulator's headless host. Tests of the reader begin behind the expiry
 * check: they clear DuaCanvas.expired after constructing the MIDlet.
 */
public class ProphetsDuasTest
{
    /** Chapter 98 is replaced on the test class path by one with Arabic and long English paragraphs. */
    static final int LONG = 98;
    static final String TEXT = "This long paragraph stands in for the translation of a supplication and "
            + "runs over several lines of the small screen, so that it has to be wrapped at spaces.";
    static List<String> paragraphs = new ArrayList<String>();
    static Rectangle screen;

    ProphetsDuas app;
    DuaCanvas c;

    @BeforeClass
    public static void startEmulator() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.quadalix.ProphetsDuas"});
        // startApp shows the canvas, whose paint puts the expired form back
        waitFor(() -> ProphetsDuas.instance != null && "Copy has expired".equals(title(ProphetsDuas.instance)));
        screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();

        StringBuilder data = new StringBuilder();
        for (int n = 0; n <= 5; n++)
        {
            String arabic = "\u00c8\u00f1\u00af\u00a3 \u00d2\u00a5\u00dc\u00a7 \u00a3\u00af\u00c8 \u00d2\u00f2\u00a5 \u00dc\u00af\u00a3\u00c8 \u00af\u00a3 \u00d2\u00c8\u00f4\u00a5";
            if (n > 0)
            {
                data.append('\u0001').append(arabic).append(arabic.substring(11)).append('\n');
                paragraphs.add(arabic + arabic.substring(11));
            }
            for (String s : n == 0 ? new String[] {"hA heading"} : new String[] {"p" + n + ". " + TEXT, "nNarrated in a book " + n})
            {
                data.append('\u0002').append(s.charAt(0));
                for (char ch : s.substring(1).toCharArray())
                {
                    data.append(ch == ' ' ? ch : (char) (ch - 1));
                }
                data.append('\n');
                paragraphs.add(s.substring(1));
            }
        }
        File file = new File(new File(ProphetsDuasTest.class.getResource("/").toURI()), "duas/" + LONG + ".dat");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.toString().getBytes("ISO-8859-1"));
        out.close();
    }

    @Before
    public void defaultScreen()
    {
        screen.width = 176;
        screen.height = 176;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String title(ProphetsDuas midlet)
    {
        Displayable d = midlet.display.getCurrent();
        return d == null ? null : d.getTitle();
    }

    static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new MIDlet, behind the expiry check, on its index. */
    void openIndex() throws Exception
    {
        app = new ProphetsDuas();
        c = app.readerCanvas;
        c.expired = false;
        app.startApp();
        paint(c);
        c.keyPressed(Canvas.KEY_NUM1);
        assertTrue(DuaCanvas.listMode);
        paint(c);
    }

    void key(Canvas canvas, int gameAction) throws Exception
    {
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, canvas.getKeyCode(gameAction));
    }

    int[] paint(Canvas canvas) throws Exception
    {
        Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, img.getGraphics());
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    static int count(int[] rgb, int color)
    {
        int n = 0;
        for (int p : rgb)
        {
            n += ((p & 0xFFFFFF) == color) ? 1 : 0;
        }
        return n;
    }

    /** Selects the chapter in the index and opens it with the select key; waits for RenderTask. */
    void open(int chapter) throws Exception
    {
        DuaCanvas.chapter = chapter;
        c.updateSelector();
        c.keyPressed(Canvas.KEY_NUM5);
        waitFor(() -> DuaCanvas.pendingConfirm && app.display.getCurrent() == c);
    }

    /** Waits until the display shows a screen of the type, other than the one before. */
    Displayable shown(Class<?> type, Displayable before) throws InterruptedException
    {
        waitFor(() -> type.isInstance(app.display.getCurrent()) && app.display.getCurrent() != before);
        return app.display.getCurrent();
    }

    @Test
    public void expiredCopyShowsItsFormAndOkEndsTheMidlet() throws Exception
    {
        app = new ProphetsDuas();
        app.startApp();
        paint(app.readerCanvas);
        waitFor(() -> "Copy has expired".equals(title(app)));
        app.readerCanvas.loadChapter();
        assertNull(app.readerCanvas.worker);

        app.readerCanvas.commandAction((Command) field(app.readerCanvas, "okCommand"), app.display.getCurrent());
        assertNull(ProphetsDuas.instance);
    }

    @Test
    public void indexPagesThroughTheTitles() throws Exception
    {
        openIndex();
        for (int i = 0; i < 12; i++)
        {
            key(c, Canvas.DOWN);
        }
        assertEquals(13, DuaCanvas.chapter);
        assertEquals(2, field(c, "currentPage"));
        key(c, Canvas.UP);
        assertEquals(12, DuaCanvas.chapter);
        assertEquals(1, field(c, "currentPage"));

        app.commandAction(app.gotoEndCommand, c);
        assertEquals(99, DuaCanvas.chapter);
        assertEquals(field(c, "totalPages"), field(c, "currentPage"));
        paint(c);
        key(c, Canvas.DOWN);
        assertEquals(1, DuaCanvas.chapter);
        assertEquals(1, field(c, "currentPage"));
        key(c, Canvas.UP);
        assertEquals(99, DuaCanvas.chapter);
        app.commandAction(app.gotoStartCommand, c);
        assertEquals(1, DuaCanvas.chapter);
    }

    @Test
    public void indexMovesAcrossColumnsAndPagesOnAWideScreen() throws Exception
    {
        screen.width = 400;
        screen.height = 300;
        openIndex();
        assertEquals(2, field(c, "columnCount"));
        int rows = (Integer) field(c, "linesPerPage");
        key(c, Canvas.RIGHT);
        assertEquals(2, DuaCanvas.chapter);
        key(c, Canvas.DOWN);
        assertEquals(4, DuaCanvas.chapter);
        key(c, Canvas.LEFT);
        assertEquals(3, DuaCanvas.chapter);
        for (int i = 1; i < rows; i++)
        {
            key(c, Canvas.DOWN);
        }
        assertEquals(2 * rows + 1, DuaCanvas.chapter);
        assertEquals(2, field(c, "currentPage"));
        key(c, Canvas.UP);
        assertEquals(2 * rows - 1, DuaCanvas.chapter);
        assertEquals(1, field(c, "currentPage"));
    }

    @Test
    public void aDuaOpensAndDrawsItsPageWithFooterAndScrollBar() throws Exception
    {
        openIndex();
        open(1);
        assertEquals(1, DuaCanvas.lineCount);
        assertEquals(1, DuaCanvas.pageCount);
        int[] page = paint(c);
        assertTrue(count(page, 0xCC6600) > 20);    // heading
        assertTrue(count(page, 0x666666) > 20);    // footer title
        assertTrue(count(page, 0xCCCCCC) > 100);   // scroll bar thumb

        app.commandAction(app.indexFormCommand, c);
        open(LONG);
        assertTrue(DuaCanvas.pageCount >= 3);
        page = paint(c);
        assertTrue(count(page, 0x339933) > 50);    // Arabic glyphs
        int notes = 0;
        for (int p = 2; p <= DuaCanvas.pageCount + 1; p++)
        {
            key(c, Canvas.DOWN);
            assertEquals(Math.min(p, DuaCanvas.pageCount), DuaCanvas.pageIndex);
            notes += count(paint(c), 0x000080);
        }
        assertTrue(notes > 100);
        key(c, Canvas.UP);
        assertEquals(DuaCanvas.pageCount - 1, DuaCanvas.pageIndex);
    }

    @Test
    public void renderTaskWrapsParagraphsAndFillsPages() throws Exception
    {
        openIndex();
        open(LONG);
        int footerY = c.screenHeight - c.footerHeight;
        List<StringBuilder> joined = new ArrayList<StringBuilder>();
        for (int z = 0; z < DuaCanvas.lineCount; z++)
        {
            int entry = DuaCanvas.lineEntries[z + 1];
            int from = entry >> 10;
            boolean arabic = DuaCanvas.lineTypes[z + 1] == 1;
            int to = from + (entry & 0x3FF) + (arabic ? 1 : 0);
            int paragraph = DuaCanvas.lineParagraphs[z + 1];
            short style = DuaCanvas.paragraphStyles[paragraph];
            if (paragraph > joined.size())
            {
                joined.add(new StringBuilder());
                assertEquals(z, DuaCanvas.paragraphStarts[paragraph]);
            }
            StringBuilder line = new StringBuilder();
            int width = 0;
            for (int i = from; i < to; i++)
            {
                int b = DuaCanvas.textBytes[i] & 0xFF;
                char ch = (char) (arabic || b == ' ' ? b : b + 1);
                line.append(ch);
                width += arabic ? (b < 240 ? 8 : 0) : (style == DuaCanvas.headingStyle ? DuaCanvas.boldCharWidths : DuaCanvas.charWidths)[ch];
            }
            int x = arabic ? 3 : style == DuaCanvas.headingStyle ? 2 : style == DuaCanvas.noteStyle ? c.titleX + 8 : c.titleX;
            assertTrue(line.toString(), width <= c.screenWidth - c.scrollbarWidth - x);
            assertTrue(DuaCanvas.textBytes[to] == ' ' || DuaCanvas.textBytes[to] == '\n');
            if (DuaCanvas.textBytes[to] == ' ' && !arabic)
            {
                // the next word did not fit
                int next = to + 1;
                for (; DuaCanvas.textBytes[next] != ' ' && DuaCanvas.textBytes[next] != '\n'; next++)
                {
                    width += DuaCanvas.charWidths[(DuaCanvas.textBytes[next] & 0xFF) + 1];
                }
                assertTrue(width + DuaCanvas.charWidths[' '] > c.screenWidth - c.scrollbarWidth - x);
            }
            StringBuilder text = joined.get(paragraph - 1);
            text.append(text.length() > 0 ? " " : "").append(line);
            assertEquals(paragraph == 1 ? DuaCanvas.headingStyle : (paragraph % 3 == 1) ? DuaCanvas.noteStyle : 0, style);
        }
        for (int p = 0; p < paragraphs.size(); p++)
        {
            assertEquals(paragraphs.get(p), joined.get(p).toString());
        }

        assertEquals(0, DuaCanvas.pageStarts[1]);
        assertEquals(DuaCanvas.lineCount, DuaCanvas.pageStarts[DuaCanvas.pageCount + 1]);
        for (int p = 1; p <= DuaCanvas.pageCount; p++)
        {
            int y = c.textTop;
            int z = DuaCanvas.pageStarts[p];
            for (; z < DuaCanvas.pageStarts[p + 1]; z++)
            {
                assertTrue(y + height(z) <= footerY);
                y += height(z) + gap(z);
            }
            assertTrue(p == DuaCanvas.pageCount || y + height(z) > footerY);
        }
    }

    /** The height ReaderPainter gives line z, and the gap it adds after it. */
    int height(int z)
    {
        short style = DuaCanvas.paragraphStyles[DuaCanvas.lineParagraphs[z + 1]];
        return DuaCanvas.lineTypes[z + 1] == 1 ? 26 : (style == DuaCanvas.headingStyle || style == DuaCanvas.noteStyle) ? c.boldLineHeight : c.lineHeight;
    }

    int gap(int z)
    {
        return DuaCanvas.lineTypes[z + 1] == 2 && DuaCanvas.lineTypes[z + 2] == 1 ? 4 : 0;
    }

    @Test
    public void eachPageFindsItsParagraphAndTheParagraphItsPage() throws Exception
    {
        openIndex();
        open(LONG);
        for (int p = 1; p <= DuaCanvas.pageCount; p++)
        {
            DuaCanvas.pageIndex = p;
            int paragraph = c.getCurrentParagraph();
            assertTrue(p == 1 ? paragraph == 1 : DuaCanvas.paragraphStarts[paragraph] >= DuaCanvas.pageStarts[p] - 1);
            c.syncPageToParagraph(paragraph);
            assertEquals(p, DuaCanvas.pageIndex);
        }
        app.commandAction(app.indexFormCommand, c);
        open(2);
        c.syncPageToParagraph(5);
        assertEquals(1, DuaCanvas.pageIndex);
    }

    @Test
    public void bookmarkSavedOnPage2ReopensThere() throws Exception
    {
        try
        {
            RecordStore.deleteRecordStore(AppStrings.recordStoreName);
        }
        catch (Exception e)
        {
        }
        openIndex();
        open(LONG);
        key(c, Canvas.DOWN);
        int paragraph = c.getCurrentParagraph();
        app.commandAction(app.saveBookmarkCommand, c);
        BookmarkCanvas save = (BookmarkCanvas) shown(BookmarkCanvas.class, null);
        waitFor(() -> save.ready);
        key(save, Canvas.FIRE);
        RecordStore rs = RecordStore.openRecordStore(AppStrings.recordStoreName, false);
        assertArrayEquals(new byte[] {1, 1, LONG, 0, 0, (byte) (paragraph >> 4), (byte) (paragraph & 15)}, rs.getRecord(1));
        rs.closeRecordStore();

        // saving again asks before it overwrites
        BookmarkCanvas again = new BookmarkCanvas(c, 2);
        waitFor(() -> again.ready);
        key(again, Canvas.FIRE);
        Form ask = (Form) shown(Form.class, null);
        assertEquals("Overwrite Bookmark", ask.getTitle());
        again.commandAction((Command) field(again, "yesCommand"), ask);
        rs = RecordStore.openRecordStore(AppStrings.recordStoreName, false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();

        app.commandAction(app.indexFormCommand, c);
        open(1);
        app.commandAction(app.gotoBookmarkCommand, c);
        BookmarkCanvas list = (BookmarkCanvas) shown(BookmarkCanvas.class, null);
        waitFor(() -> list.ready);
        paint(list);
        key(list, Canvas.FIRE);
        waitFor(() -> DuaCanvas.pageCount > 1 && app.display.getCurrent() == c);
        paint(c);
        assertEquals(LONG, DuaCanvas.chapter);
        assertEquals(2, DuaCanvas.pageIndex);
    }

    @Test
    public void aboutShowsItsSevenForms() throws Exception
    {
        openIndex();
        app.commandAction(app.aboutCommand, c);
        AboutMenu about = (AboutMenu) shown(AboutMenu.class, null);
        paint(about);
        List<String> titles = new ArrayList<String>();
        Displayable form = null;
        for (int i = 0; i < 8; i++)
        {
            about.keyPressed(Canvas.KEY_NUM5);
            form = shown(Form.class, form);
            titles.add(form.getTitle());
            key(about, Canvas.DOWN);
        }
        assertEquals("[About Prophet (saw)'s Duas Basic, Legal Rights, Earn $$, Buy Other Products, Promote Lumen.example, "
                + "Support Lumen.example, Suggestions, Suggestions]", titles.toString());
    }

    @Test
    public void proFeaturesShowTheirAlert() throws Exception
    {
        openIndex();
        Displayable alert = null;
        for (Command pro : new Command[] {app.jumpToChapterCommand, app.zoomInCommand, app.zoomOutCommand})
        {
            app.commandAction(pro, c);
            alert = shown(Alert.class, alert);
            assertEquals(AppStrings.proFeatureTitle, alert.getTitle());
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        openIndex();
        app.commandAction(app.exitCommand, c);
        assertNull(ProphetsDuas.instance);
    }

    @Test
    public void aChapterWithoutDataShowsNotFound() throws Exception
    {
        openIndex();
        open(100);
        assertNull(DuaCanvas.textBytes);
        paint(c);
        assertEquals("Installation corrupt!", shown(Alert.class, null).getTitle());
        assertTrue(DuaCanvas.listMode);
    }

    /** Writes chapter n's data on the test class path, over its placeholder. */
    static void chapter(int n, String data) throws Exception
    {
        FileOutputStream out = new FileOutputStream(new File(new File(ProphetsDuasTest.class.getResource("/").toURI()), "duas/" + n + ".dat"));
        out.write(data.getBytes("ISO-8859-1"));
        out.close();
    }

    /** Paints the index and checks that the selector stands where updateSelector puts chapter. */
    void assertSelectorOnChapter() throws Exception
    {
        paint(c);
        Object x = field(c, "selectorX"), y = field(c, "selectorY");
        c.updateSelector();
        assertEquals(x, field(c, "selectorX"));
        assertEquals(y, field(c, "selectorY"));
    }

    @Test
    public void goToStartInOneColumnSelectsTheFirstItem() throws Exception
    {
        openIndex();
        key(c, Canvas.DOWN);
        app.commandAction(app.gotoStartCommand, c);
        assertEquals(1, DuaCanvas.chapter);
        assertSelectorOnChapter();
    }

    @Test
    public void goToEndFromTheRightColumnHighlightsTheLastItem() throws Exception
    {
        screen.width = 400;
        screen.height = 300;
        openIndex();
        key(c, Canvas.RIGHT);
        app.commandAction(app.gotoEndCommand, c);
        assertEquals(99, DuaCanvas.chapter);
        assertSelectorOnChapter();
    }

    @Test
    public void aLastLineWithoutNewlineIsDrawn() throws Exception
    {
        chapter(97, "\u0002h@ gd`chmf");    // the heading "A heading", with no '\n' after it
        openIndex();
        open(97);
        assertTrue(count(paint(c), 0xCC6600) > 20);
    }

    @Test
    public void anOrnamentLeavesTheRestOfItsArabicLine() throws Exception
    {
        chapter(96, "\u0001&\u00c8\u00f1\u00af\u00a3\n");
        openIndex();
        open(96);
        assertTrue(count(paint(c), 0x339933) > 20);
    }
}
