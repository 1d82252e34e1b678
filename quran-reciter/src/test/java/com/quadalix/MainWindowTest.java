/*
 * Tests reader tasks end to end on the window that QuranReciter.start builds. quran.props is
 * deleted before and after each test, so every test starts from empty settings. onEdt runs code on
 * the Swing thread and waits for it, while later only queues code that may open a modal message.
 * message then polls for that message, closes it and returns its text. Components are driven by
 * synthetic mouse clicks and by calling their listeners directly. Dialogs are then found among the
 * showing windows by class.
 */
package com.quadalix;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import SysTray.NativeSysTray;
import manager.DownloadManager;

/**
 * The reader's jobs through the window QuranReciter builds (working folder: target/).
 */
public class MainWindowTest
{
    /**
     * Replaced by launch, including during the restart in the bookmark test.
     */
    MainWindow w;

    @Before
    public void start() throws Exception
    {
        // Without this, bookmarks or other settings left by an earlier run would leak into the
        // test.
        new File("quran.props").delete();
        launch();
    }

    void launch() throws Exception
    {
        // Unlike main, this does not run the update check, so no network check starts during
        // tests.
        w = onEdt(new Callable<MainWindow>() { public MainWindow call() { return QuranReciter.start(); } });
    }

    @After
    public void close() throws Exception
    {
        dispose();
        new File("quran.props").delete();
    }

    void dispose() throws Exception
    {
        onEdt(new Callable<Object>() { public Object call() {
            // Playback is stopped first. Then every window is disposed, including dialogs a
            // failing test left open.
            w.StopPlayer();
            for (Window win : Window.getWindows()) win.dispose();
            return null;
        } });
    }

    static <T> T onEdt(final Callable<T> task) throws Exception
    {
        // Carries the task's result out of the Runnable, which cannot return a value itself.
        final AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            // Checked exceptions are wrapped so they can leave run(). invokeAndWait then reports
            // them to the test as an InvocationTargetException.
            try { result.set(task.call()); } catch (Exception ex) { throw new RuntimeException(ex); }
        } });
        // A second, empty round on the event thread lets events queued by the task, such as
        // invokeLater refreshes, run before the result is returned.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        return result.get();
    }

    /** Runs the task on the window thread and leaves it there: it may open a modal message. */
    static void later(Runnable task) { SwingUtilities.invokeLater(task); }

    /** Waits for a JOptionPane message, closes it and returns its text. */
    static String message() throws Exception
    {
        // Polls up to 100 times, 50 ms apart, so a message has about five seconds to appear.
        for (int i = 0; i < 100; i++) {
            String text = onEdt(new Callable<String>() { public String call() {
                for (Window win : Window.getWindows())
                    if (win instanceof JDialog && win.isShowing()) {
                        JOptionPane pane = find(win, JOptionPane.class);
                        // Disposing the modal dialog releases the code that was blocked showing
                        // it, so the task queued with later goes on.
                        if (pane != null) { win.dispose(); return String.valueOf(pane.getMessage()); }
                    }
                return null;
            } });
            if (text != null) return text;
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached; Java still requires one.
        fail("no message shown");
        return null;
    }

    static <C> C find(Component c, Class<C> type)
    {
        // Depth-first search that returns the first match, which may be c itself.
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                C found = find(child, type);
                if (found != null) return found;
            }
        return null;
    }

    static <C> C shown(Class<C> type)
    {
        // Only windows that are showing count, so disposed dialogs are skipped; null means none is
        // open.
        for (Window win : Window.getWindows())
            if (type.isInstance(win) && win.isShowing()) return type.cast(win);
        return null;
    }

    static void click(Component c)
    {
        // A lone MOUSE_CLICKED reaches only mouseClicked handlers. A button's ActionListeners are
        // driven by press and release, so this works for handlers wired as mouse adapters. It must
        // be called on the Swing thread.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    void menu(String text) throws Exception
    {
        // Looks only at items placed directly in each top-level menu; getItem gives null for
        // separators, hence the null check.
        for (int m = 0; m < w.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = w.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                final JMenuItem item = menu.getItem(i);
                // doClick is queued with later because the item may open a modal dialog.
                // onEdt(nothing()) still returns once that dialog is up, since a modal dialog
                // keeps dispatching queued events.
                if (item != null && item.getText().equals(text)) { later(new Runnable() { public void run() { item.doClick(); } }); onEdt(nothing()); return; }
            }
        }
        fail("no menu item " + text);
    }

    static Callable<Object> nothing() { return new Callable<Object>() { public Object call() { return null; } }; }

    String text() throws Exception
    {
        return w.txtEditor.getDocument().getText(0, w.txtEditor.getDocument().getLength());
    }

    /**
     * Calls the field's own focus and key listeners directly instead of sending real input:
     * focusGained first, then the text, then Enter. It is queued with later because a miss shows a
     * modal message.
     */
    void enter(final String search) throws Exception
    {
        later(new Runnable() { public void run() {
            for (FocusListener l : w.txtSearch.getFocusListeners()) l.focusGained(new FocusEvent(w.txtSearch, FocusEvent.FOCUS_GAINED));
            w.txtSearch.setText(search);
            for (KeyListener l : w.txtSearch.getKeyListeners())
                l.keyPressed(new KeyEvent(w.txtSearch, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        } });
        onEdt(nothing());
    }

    @Test
    public void showsSurahAndChangesItWithButtonsAndChooser() throws Exception
    {
        String t = text();
        assertTrue(t.startsWith("\u0628\u0650\u0633\u06e1\u0645\u0650"));
        assertTrue(t.contains("(2) [All] praise is [due] to Allah, Lord of the worlds"));
        assertTrue(t.contains("\n\u0671\u0644\u06e1\u062d\u064e\u0645\u06e1\u062f\u064f "));
        assertEquals(114, w.cmbSurah.getItemCount());
        // The first surah has 7 verses, and its count is held as a string.
        assertEquals("7", w.surah_lines[0]);

        // Previous on the first surah keeps index 0; it does not wrap around.
        onEdt(new Callable<Object>() { public Object call() { click(w.btnPrevSurah); return null; } });
        assertEquals(0, w.selectedSurah);
        // Index 112 is surah 113, the first one whose translation is checked here.
        onEdt(new Callable<Object>() { public Object call() { w.cmbSurah.setSelectedIndex(112); return null; } });
        assertEquals(112, w.selectedSurah);
        assertTrue(text().contains("(1) Say, \"I seek refuge in the Lord of daybreak"));
        // From index 112, the first Next reaches 113 and the second leaves it there, because there
        // is no wrap past the last surah.
        onEdt(new Callable<Object>() { public Object call() { click(w.btnNextSurah); click(w.btnNextSurah); return null; } });
        assertEquals(113, w.selectedSurah);
        assertEquals("114. An-Nas", w.cmbSurah.getSelectedItem());
        assertTrue(text().contains("(6) From among the jinn and mankind"));
    }

    @Test
    public void switchesTranslation() throws Exception
    {
        // Index 1 replaces the English text with the transliteration, as the two checks below
        // show.
        onEdt(new Callable<Object>() { public Object call() { w.cmbTranslation.setSelectedIndex(1); return null; } });
        assertEquals(1, w.selectedTranslation);
        assertTrue(text().contains("(2) Alhamdu lillahi rabbi alAAalameena"));
        assertFalse(text().contains("Lord of the worlds"));
    }

    void jump(final String verse) throws Exception
    {
        menu("Go to Verse...");
        final VerseJump jump = shown(VerseJump.class);
        // Queued with later because a wrong verse number opens a modal message.
        later(new Runnable() { public void run() { jump.txtVerse.setText(verse); click(jump.btnGoto); } });
    }

    @Test
    public void verseJumpMovesWithinTheSurahAndRefusesOthers() throws Exception
    {
        jump("5");
        onEdt(nothing());
        // The caret ends up one past the start of the marker; for example, "(5)" at offset 200
        // puts the caret at 201.
        assertEquals(text().indexOf("(5)") + 1, w.txtEditor.getCaretPosition());
        assertNull(shown(VerseJump.class));
        // The first surah has 7 verses, so 0 and 8 are both out of range. The dialog stays open
        // after the message and is closed by hand.
        for (String wrong : new String[] {"0", "8"}) {
            jump(wrong);
            assertEquals("Incorrect verse number supplied", message());
            assertNotNull(shown(VerseJump.class));
            shown(VerseJump.class).dispose();
        }
    }

    @Test
    public void searchSelectsNextMatchWrapsAndReportsMiss() throws Exception
    {
        String t = text().toLowerCase();
        int first = t.indexOf("merciful"), last = t.lastIndexOf("merciful");
        enter("Merciful");
        assertEquals(first, w.txtEditor.getSelectionStart());
        // The selection covers the 8 characters of "merciful".
        assertEquals(first + 8, w.txtEditor.getSelectionEnd());
        enter("Merciful");
        assertEquals(t.indexOf("merciful", first + 1), w.txtEditor.getSelectionStart());
        // split with limit -1 keeps trailing empty pieces, so length - 1 is the number of matches.
        // Starting from the second match, this loop reaches the last one; with 4 matches it
        // presses Enter twice more.
        for (int i = 2; i < t.split("merciful", -1).length - 1; i++) enter("Merciful");
        assertEquals(last, w.txtEditor.getSelectionStart());
        // One more search after the last match wraps around to the first.
        enter("Merciful");
        assertEquals(first, w.txtEditor.getSelectionStart());
        enter("camel");
        assertEquals("\"camel\" was not found in this surah", message());
    }

    void addBookmark(final String desc) throws Exception
    {
        menu("Add Bookmark...");
        final AddBookmark add = shown(AddBookmark.class);
        later(new Runnable() { public void run() { add.txtBookmarkDesc.setText(desc); click(add.btnAdd); } });
    }

    @Test
    public void bookmarkIsKeptAndReopensAfterRestart() throws Exception
    {
        onEdt(new Callable<Object>() { public Object call() {
            // Index 39 is surah 40, set directly and then redrawn by UpdateSurah.
            w.selectedSurah = 39;
            w.selectedTranslation = 1;
            w.UpdateSurah();
            return null;
        } });
        onEdt(new Callable<Object>() { public Object call() { w.scrollEditorPane.getVerticalScrollBar().setValue(900); return null; } });
        addBookmark("Ghafir: middle");
        assertEquals("Bookmark added successfully", message());
        // Read back from the file. The colon was dropped from the description, and the value has
        // the form name:surah:translation:scroll.
        assertEquals("Ghafir middle:39:1:900", PropertiesLoader.loadProperties().getProperty("bookmark0"));

        // A full restart shows that the bookmark survives in quran.props. The surah itself is not
        // kept, so the window opens at index 0.
        dispose();
        launch();
        assertEquals(0, w.selectedSurah);
        // Each saved bookmark appears as a menu item named by its description.
        menu("Ghafir middle");
        onEdt(nothing());
        assertEquals(39, w.selectedSurah);
        assertEquals(1, w.selectedTranslation);
        assertEquals(900, w.scrollEditorPane.getVerticalScrollBar().getValue());
    }

    @Test
    public void bookmarksRefuseBlankAndTheTwentyFirst() throws Exception
    {
        addBookmark("   ");
        assertEquals("You cannot add more bookmarks, please delete a few in order to add more", message());
        shown(AddBookmark.class).dispose();
        // Fills all 20 slots directly and saves them, so the twenty-first add must be refused and
        // bookmark20 never written.
        for (int i = 0; i < 20; i++) w.savedBookmarksDetails[i] = "b" + i + ":0:0:0";
        w.SaveBookmarks();
        assertEquals(20, w.totalBookmarks);
        addBookmark("one more");
        assertEquals("You cannot add more bookmarks, please delete a few in order to add more", message());
        assertNull(PropertiesLoader.loadProperties().getProperty("bookmark20"));
    }

    @Test
    public void deletingABookmarkShiftsTheOthers() throws Exception
    {
        // Three bookmarks with different surah numbers, so the shift after deleting the first one
        // can be seen in the file.
        for (int i = 0; i < 3; i++) { w.savedBookmarks[i] = "b" + i; w.savedBookmarksDetails[i] = "b" + i + ":" + i + ":0:0"; }
        w.SaveBookmarks();
        menu("Manage Bookmarks...");
        final ManageBookmarks manage = shown(ManageBookmarks.class);
        // After deleting index 0, the remaining entries move up one place, the last key is removed
        // from the file, and the list keeps index 0 selected on the entry that moved up.
        onEdt(new Callable<Object>() { public Object call() { manage.lstBookmarks.setSelectedIndex(0); click(manage.btnDelete); return null; } });
        assertEquals(2, w.totalBookmarks);
        assertEquals("b1", w.savedBookmarks[0]);
        assertEquals("b2:2:0:0", PropertiesLoader.loadProperties().getProperty("bookmark1"));
        assertNull(PropertiesLoader.loadProperties().getProperty("bookmark2"));
        assertEquals(0, manage.lstBookmarks.getSelectedIndex());
        assertEquals("b1", manage.lstBookmarks.getModel().getElementAt(0));
    }

    @Test
    public void supplicationOpensItsVerse() throws Exception
    {
        menu("Quranic Supplications...");
        final QuranicSupplications dua = shown(QuranicSupplications.class);
        // The root's third child is a topic node, and Goto on it leaves the surah unchanged.
        TreeNode praise = ((TreeNode) dua.treeMain.getModel().getRoot()).getChildAt(2);
        final TreePath topic = new TreePath(((DefaultMutableTreeNode) praise).getPath());
        onEdt(new Callable<Object>() { public Object call() { dua.treeMain.setSelectionPath(topic); click(dua.btnGoto); return null; } });
        assertEquals(0, w.selectedSurah);
        // The verse labelled 40:64 maps to zero-based surah 39 and verseOffsets[63].
        DefaultMutableTreeNode ghafir = (DefaultMutableTreeNode) praise.getChildAt(10);
        assertEquals("Ghafir [40:64]", ghafir.toString());
        final TreePath verse = new TreePath(ghafir.getPath());
        onEdt(new Callable<Object>() { public Object call() { dua.treeMain.setSelectionPath(verse); click(dua.btnGoto); return null; } });
        onEdt(nothing());
        assertEquals(39, w.selectedSurah);
        assertEquals(w.verseOffsets[63], w.txtEditor.getCaretPosition());
        assertTrue(w.scrollEditorPane.getVerticalScrollBar().getValue() > 0);
    }

    /** File > Print's Printable on the shown surah, each Letter page drawn onto an image, up to NO_SUCH_PAGE. */
    List<BufferedImage> printed() throws Exception
    {
        // Each page is 612 by 792 points, which is Letter size at 72 points per inch. Pages are
        // drawn with the default PageFormat at index pages.size() until the Printable reports
        // NO_SUCH_PAGE.
        return onEdt(new Callable<List<BufferedImage>>() { public List<BufferedImage> call() {
            List<BufferedImage> pages = new ArrayList<BufferedImage>();
            Content content = new Content(w.txtEditor);
            while (true) {
                BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = page.getGraphics();
                // A white background means only what print draws can count as dark.
                g.setColor(java.awt.Color.white);
                g.fillRect(0, 0, 612, 792);
                if (content.print(g, new PageFormat(), pages.size()) == Printable.NO_SUCH_PAGE) return pages;
                pages.add(page);
            }
        } });
    }

    /** Dark pixels of the page between columns from (inclusive) and to (exclusive). */
    static int dark(BufferedImage page, int from, int to)
    {
        int dark = 0;
        // A blue channel below 128 counts as dark.
        for (int x = from; x < to; x++) for (int y = 0; y < page.getHeight(); y++) if ((page.getRGB(x, y) & 0xff) < 128) dark++;
        return dark;
    }

    @Test
    public void printsTheShownSurahWithinThePrintableWidthOverAsManyPagesAsItTakes() throws Exception
    {
        List<BufferedImage> pages = printed();
        assertEquals(1, pages.size());
        assertTrue(dark(pages.get(0), 400, 540) > 500);
        // The default PageFormat has one-inch margins, so its printable width ends at 540 (72 +
        // 468), and nothing may be drawn to the right of it.
        assertEquals(0, dark(pages.get(0), 540, 612));

        // Index 66 is surah 67, long enough to need more than two pages, each of which must stay
        // within the margins.
        onEdt(new Callable<Object>() { public Object call() { w.cmbSurah.setSelectedIndex(66); return null; } });
        pages = printed();
        assertTrue(pages.size() > 2);
        for (BufferedImage page : pages) {
            assertTrue(dark(page, 72, 540) > 500);
            assertEquals(0, dark(page, 540, 612));
        }
    }

    @Test
    public void aboutOpensAndCloses() throws Exception
    {
        menu("About");
        final MainWindow_AboutBox about = shown(MainWindow_AboutBox.class);
        assertTrue(about.getTitle().startsWith("About"));
        onEdt(new Callable<Object>() { public Object call() { click(about.jButton1); return null; } });
        // Once the button has disposed the dialog, isDisplayable is false.
        assertFalse(about.isDisplayable());
    }

    @Test
    public void trayStaysOffOffWindowsAndTogglesTheWindowOnIt() throws Exception
    {
        assertFalse(w.sysTray.IsWorking());
        assertEquals(JFrame.EXIT_ON_CLOSE, w.getDefaultCloseOperation());
        String os = System.getProperty("os.name");
        // os.name is faked so that NativeSysTray takes its Windows path; the finally block
        // restores it for the other tests.
        System.setProperty("os.name", "Windows 10");
        try {
            final NativeSysTray tray = onEdt(new Callable<NativeSysTray>() { public NativeSysTray call() { return new NativeSysTray(w); } });
            assertTrue(tray.IsWorking());
            assertEquals(JFrame.HIDE_ON_CLOSE, w.getDefaultCloseOperation());
            // Each left click on the tray icon toggles whether the main window is visible.
            onEdt(new Callable<Object>() { public Object call() { tray.iconLeftClicked(null); return null; } });
            assertFalse(w.isVisible());
            onEdt(new Callable<Object>() { public Object call() { tray.iconLeftClicked(null); return null; } });
            assertTrue(w.isVisible());
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    public void playWithoutTheRecitationOpensTheDownloadManagerAndRepeatToggles() throws Exception
    {
        // With no recitation file in the fresh working folder, Play opens the download manager.
        // repeat_audio is static, so its value carries over between tests in the same run.
        onEdt(new Callable<Object>() { public Object call() { click(w.btnPlay); click(w.btnRepeat); return null; } });
        assertNotNull(shown(DownloadManager.class));
        assertEquals(1, MainWindow.repeat_audio);
        onEdt(new Callable<Object>() { public Object call() { click(w.btnRepeat); return null; } });
        assertEquals(0, MainWindow.repeat_audio);
    }
}
