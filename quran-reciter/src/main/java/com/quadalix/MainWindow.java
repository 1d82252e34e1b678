/*
 * Shows one surah at a time in a Swing window, built from JSON resources, and plays a downloaded
 * recitation of it. The constructor reads the surah index, loads bookmarks from
 * QuranReciter.quranProps, builds the controls and renders the first surah. Surah choice,
 * prev/next, bookmarks, Go to Verse and window resizes all work the same way: they set the shared
 * fields selectedSurah, selectedTranslation and selectedVerse, then call UpdateSurah. UpdateSurah
 * rebuilds the document and records verseOffsets for later jumps. The updatingChoosers flag keeps
 * the choosers' listeners quiet while code sets their selection, and methods entered off the event
 * thread re-run themselves there through OnWindowThread. Playback keeps a single SoundPlayer
 * together with the path of the file it plays.
 */
package com.quadalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import SysTray.NativeSysTray;
import SysTray.SysTrayInterface;
import manager.DownloadManager;
import soundplayer.SoundPlayer;
import util.AutoUpdater;

/**
 * The main window of Quran Reciter: shows a surah (Arabic text with the chosen translation),
 * keeps the bookmarks and plays the chosen reciter's recitation of the shown surah.
 */
public class MainWindow extends JFrame
{
    // The Quran text (npm package quran-json, copied into the resources by the build)
    private static final String QURAN_PATH = "/quran/";
    // Reciters offered before any update adds more
    private static final String[] BUILTIN_RECITERS = {"Alafasy", "Husary", "Sudais"};
    /**
     * Order matters: UpdateSurah maps index 1 to the "transliteration" key and any other index to
     * "translation", and selectedTranslation is this chooser's index.
     */
    private static final String[] TRANSLATIONS = {"English", "Transliteration"};
    /**
     * The hint is marked by the grey foreground, not by this text; SearchText and the focus
     * handlers test the colour.
     */
    private static final String SEARCH_HINT = "Search";
    /**
     * Sets the size of both bookmark arrays and the range of property keys "bookmark0" to
     * "bookmark19" that are read, written and removed.
     */
    static final int MAX_BOOKMARKS = 20;

    /**
     * Transliterated names from index.json, filled in the constructor; used for the chooser
     * entries and the window title.
     */
    public String[] surah_list = new String[114];
    // Each surah's verse count, as text
    public String[] surah_lines = new String[114];
    // 0-based surah index
    public int selectedSurah = 0;
    // Verse to move to on the next UpdateSurah (1-based); 0 shows the surah from its start
    public int selectedVerse = 0;
    // 0 = English translation, 1 = transliteration
    public int selectedTranslation = 0;

    /**
     * Count of the filled slots from slot 0 on. LoadBookmarks stops at the first missing key and
     * SaveBookmarks at the first null, so bookmarks stay packed at the front.
     */
    public int totalBookmarks = 0;
    /**
     * The text before the first ':' of each details string; used as the menu label.
     */
    public String[] savedBookmarks = new String[MAX_BOOKMARKS];
    // "desc:surah:translation:scroll" for each bookmark
    public String[] savedBookmarksDetails = new String[MAX_BOOKMARKS];

    // 1 = replay the recitation when it ends
    public static int repeat_audio = 0;
    /**
     * Cleared and refilled on every GetReciters call, so it always reflects the current
     * properties.
     */
    public Vector reciter_list = new Vector();

    /**
     * Read-only pane whose document UpdateSurah replaces on every render.
     */
    public JTextPane txtEditor = new JTextPane() {
        // Long verses wrap at the window's width
        public boolean getScrollableTracksViewportWidth() { return true; }
    };
    /**
     * Its viewport width drives the Arabic row breaking, and bookmarkHandler restores a bookmark
     * through its vertical scroll bar.
     */
    public JScrollPane scrollEditorPane = new JScrollPane(txtEditor);
    /**
     * Starts with the hint text, grey from jbInit.
     */
    public JTextField txtSearch = new JTextField(SEARCH_HINT);
    /**
     * Entry index equals the 0-based surah index.
     */
    public JComboBox cmbSurah = new JComboBox();
    public JComboBox cmbTranslation = new JComboBox(TRANSLATIONS);
    public JComboBox cmbReciter = new JComboBox();
    /**
     * Range 0..100, starting at 80; the value goes to each new SoundPlayer and to SetVolume on
     * every change.
     */
    public JSlider sliderVolume = new JSlider(0, 100, 80);
    /**
     * Disabled here and by StopPlayer; on mouse release its value, in 0..300, is passed to the
     * player's SetSeek.
     */
    public JSlider mp3Slider = new JSlider(0, 300, 0);

    /**
     * Content pane: the top bar, the scrolled text and the player bar sit in its north, centre and
     * south.
     */
    JPanel bgBackground = new JPanel(new BorderLayout());
    JButton btnPrevSurah = new JButton("<< Previous");
    JButton btnNextSurah = new JButton("Next >>");
    JButton btnPlay = new JButton("Play");
    JButton btnPause = new JButton("Pause");
    JButton btnRepeat = new JButton("Repeat");
    /**
     * Rebuilt in full by RefreshBookmarksMenu after every load or save.
     */
    JMenu menuBookmarks = new JMenu("Bookmarks");
    /**
     * One listener shared by all bookmark items; the item's action command tells which slot was
     * picked.
     */
    BookmarkHandler bookmarkMenuHandler = new BookmarkHandler(this);
    /**
     * Still null while the constructor renders the first surah, so UpdateSurah skips the tooltip
     * then.
     */
    SysTrayInterface sysTray = null;

    /**
     * At most one player at a time; null whenever nothing is loaded.
     */
    SoundPlayer player = null;
    /**
     * Path the current player was made for; btnPlay compares it to decide between resuming and
     * starting afresh.
     */
    String playerFile = null;
    // Offset of each shown verse's Arabic text in txtEditor
    int[] verseOffsets = new int[0];
    // Set while the choosers are filled by code, so their listeners do not act
    boolean updatingChoosers = false;
    // A font that shows every letter of the Arabic text, where the machine has one
    String arabicFont = null;
    // The width the Arabic rows were broken for
    int rowsWidth = 0;

    /**
     * Order matters: surah_list must be filled before RefreshSurahList and UpdateSurah read it,
     * and jbInit must build the choosers before they are filled. Any exception stops the remaining
     * steps, but the tray is still created.
     */
    public MainWindow()
    {
        try {
            // Reads the first 114 entries; an index with fewer entries throws and skips everything
            // after it in the try.
            JsonArray index = ReadQuranFile("index.json").getAsJsonArray();
            for (int i = 0; i < 114; i++) {
                JsonObject surah = index.get(i).getAsJsonObject();
                surah_list[i] = surah.get("transliteration").getAsString();
                surah_lines[i] = surah.get("total_verses").getAsString();
            }
            // Must come before RefreshBookmarksMenu, which lists totalBookmarks slots.
            LoadBookmarks();
            jbInit();
            RefreshReciters();
            RefreshSurahList();
            RefreshBookmarksMenu();
            // Renders surah index 0 from its start, since selectedVerse is still 0.
            UpdateSurah();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The tray switches itself on only on Windows; there closing the window only hides it.
        sysTray = new NativeSysTray(this);
    }

    /**
     * Builds the menus, the two control bars and the layout, and wires every listener; called once
     * from the constructor.
     */
    private void jbInit() throws Exception
    {
        setTitle("Quran Reciter");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(new Dimension(860, 700));

        JMenuBar menuBar = new JMenuBar();
        JMenu menuFile = new JMenu("File");
        AddMenuItem(menuFile, "Print...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { PrintSurah(); }
        });
        menuFile.addSeparator();
        AddMenuItem(menuFile, "Exit", new ActionListener() {
            // The player is stopped before the process exits.
            public void actionPerformed(ActionEvent e) { StopPlayer(); System.exit(0); }
        });
        JMenu menuQuran = new JMenu("Quran");
        AddMenuItem(menuQuran, "Go to Verse...", new ActionListener() {
            // Width 0 makes ShowWindow pack the dialog to its preferred size.
            public void actionPerformed(ActionEvent e) { ShowWindow(new VerseJump(MainWindow.this), 0, 0); }
        });
        AddMenuItem(menuQuran, "Quranic Supplications...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { ShowWindow(new QuranicSupplications(MainWindow.this), 360, 460); }
        });
        JMenu menuRecitation = new JMenu("Recitation");
        AddMenuItem(menuRecitation, "Download Manager", new ActionListener() {
            // Opened directly rather than through ShowWindow, so it keeps its own size and
            // position.
            public void actionPerformed(ActionEvent e) { new DownloadManager(MainWindow.this).setVisible(true); }
        });
        AddMenuItem(menuRecitation, "Check for Updates", new ActionListener() {
            // false asks for a check that reports its result even when nothing new is found.
            public void actionPerformed(ActionEvent e) { CheckForUpdates(false); }
        });
        JMenu menuHelp = new JMenu("Help");
        AddMenuItem(menuHelp, "About", new ActionListener() {
            public void actionPerformed(ActionEvent e) { ShowWindow(new MainWindow_AboutBox(), 410, 154); }
        });
        menuBar.add(menuFile);
        menuBar.add(menuQuran);
        menuBar.add(menuBookmarks);
        menuBar.add(menuRecitation);
        menuBar.add(menuHelp);
        setJMenuBar(menuBar);

        // Surah chooser, previous/next surah, translation chooser and search
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPanel.setOpaque(false);
        cmbSurah.setMaximumRowCount(20);
        cmbSurah.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The index test skips the -1 selection an empty chooser reports; updatingChoosers
                // skips selections made by code.
                if (!updatingChoosers && cmbSurah.getSelectedIndex() >= 0) ChangeSurah(cmbSurah.getSelectedIndex());
            }
        });
        cmbTranslation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Picking the translation already shown does nothing, so no needless rebuild
                // happens.
                if (updatingChoosers || cmbTranslation.getSelectedIndex() == selectedTranslation) return;
                selectedTranslation = cmbTranslation.getSelectedIndex();
                UpdateSurah();
            }
        });
        txtSearch.setPreferredSize(new Dimension(160, 24));
        // Grey matches the starting hint text, which marks the field as showing the hint.
        txtSearch.setForeground(Color.gray);
        txtSearch.addFocusListener(new MainWindow_txtSearch_focusAdapter(this));
        txtSearch.addKeyListener(new MainWindow_txtSearch_keyAdapter(this));
        txtSearch.addMouseListener(new MainWindow_txtSearch_mouseAdapter(this));
        btnPrevSurah.addMouseListener(new MainWindow_btnPrevSurah_mouseAdapter(this));
        btnNextSurah.addMouseListener(new MainWindow_btnNextSurah_mouseAdapter(this));
        topPanel.add(btnPrevSurah);
        topPanel.add(cmbSurah);
        topPanel.add(btnNextSurah);
        topPanel.add(new JLabel("  Translation:"));
        topPanel.add(cmbTranslation);
        topPanel.add(new JLabel("  "));
        topPanel.add(txtSearch);

        // Not editable, but the caret and selection still work, which SearchText relies on.
        txtEditor.setEditable(false);
        txtEditor.addKeyListener(new MainWindow_txtEditor_keyAdapter(this));
        txtEditor.addMouseListener(new MainWindow_txtEditor_mouseAdapter(this));

        // Reciter chooser and the player's controls
        JPanel playerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        playerPanel.setOpaque(false);
        btnPlay.addMouseListener(new MainWindow_btnPlay_mouseAdapter(this));
        btnPause.addMouseListener(new MainWindow_btnPause_mouseAdapter(this));
        btnRepeat.addMouseListener(new MainWindow_btnRepeat_mouseAdapter(this));
        mp3Slider.setEnabled(false);
        mp3Slider.setPreferredSize(new Dimension(250, 24));
        // Seeks to where the slider is let go; the player's progress moves it meanwhile
        mp3Slider.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // valueForXPosition exists only on BasicSliderUI, so other slider looks, a missing
                // player or a disabled slider leave the seek alone.
                if (player == null || !mp3Slider.isEnabled() || !(mp3Slider.getUI() instanceof BasicSliderUI)) return;
                // Turns the release point into a slider value, so the seek goes to where the mouse
                // was let go, not to where the drag model left the value.
                int value = ((BasicSliderUI) mp3Slider.getUI()).valueForXPosition(e.getX());
                mp3Slider.setValue(value);
                player.SetSeek(value);
            }
        });
        sliderVolume.setPreferredSize(new Dimension(100, 24));
        sliderVolume.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The volume changes live while the slider moves; with no player it takes effect
                // at the next PlayPlayer.
                if (player != null) player.SetVolume(sliderVolume.getValue());
            }
        });
        playerPanel.add(new JLabel("Reciter:"));
        playerPanel.add(cmbReciter);
        playerPanel.add(btnPlay);
        playerPanel.add(btnPause);
        playerPanel.add(btnRepeat);
        playerPanel.add(mp3Slider);
        playerPanel.add(new JLabel("Volume:"));
        playerPanel.add(sliderVolume);

        JButton[] buttons = {btnPrevSurah, btnNextSurah, btnPlay, btnPause, btnRepeat};
        // All five buttons start flat, with no border or fill, and never paint a focus ring.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setFocusPainted(false);
            ButtonLook(buttons[i], 0);
        }

        bgBackground.setBackground(new Color(255, 255, 220));
        bgBackground.addMouseListener(new MainWindow_bgBackground_mouseAdapter(this));
        bgBackground.add(topPanel, BorderLayout.NORTH);
        bgBackground.add(scrollEditorPane, BorderLayout.CENTER);
        bgBackground.add(playerPanel, BorderLayout.SOUTH);
        setContentPane(bgBackground);

        // A new width breaks the Arabic rows anew, keeping the verse at the top of the view
        scrollEditorPane.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Width changes under 20 pixels are ignored. For example, rows broken for 760 and
                // a new width of 770 differ by 10, so there is no rebuild.
                if (Math.abs(RowsWidth() - rowsWidth) < 20) return;
                // Document offset at the top-left of the visible area.
                int top = txtEditor.viewToModel(scrollEditorPane.getViewport().getViewPosition());
                int verse = 0;
                while (verse < verseOffsets.length && verseOffsets[verse] <= top) verse++;
                selectedVerse = verse;
                UpdateSurah();
            }
        });

        // The tray menu offers Hide or Restore to match the window
        addComponentListener(new ComponentAdapter() {
            // Both showing and hiding tell a working tray to refresh its menu state.
            public void componentShown(ComponentEvent e) { if (sysTray != null && sysTray.IsWorking()) sysTray.UpdateState(); }
            public void componentHidden(ComponentEvent e) { if (sysTray != null && sysTray.IsWorking()) sysTray.UpdateState(); }
        });
    }

    private void AddMenuItem(JMenu menu, String text, ActionListener action)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        menu.add(item);
    }

    /**
     * Shows a dialog or window of the program beside this one; a width of 0 packs it.
     */
    private void ShowWindow(java.awt.Window window, int width, int height)
    {
        // A width of 0 means pack; otherwise the given size is used as is.
        if (width == 0) window.pack();
        else window.setSize(width, height);
        window.setLocationRelativeTo(this);
        window.setVisible(true);
    }

    private static JsonElement ReadQuranFile(String name) throws Exception
    {
        // Resource path under /quran/. A missing resource makes the reader's constructor throw,
        // and callers catch the exception.
        Reader in = new InputStreamReader(MainWindow.class.getResourceAsStream(QURAN_PATH + name), "UTF-8");
        try { return JsonParser.parseReader(in); }
        finally { in.close(); }
    }

    /**
     * Runs the update check of util.AutoUpdater away from the window's thread; onlyNew keeps it
     * silent unless a new version or new reciters are found.
     */
    public void CheckForUpdates(final boolean onlyNew)
    {
        new Thread(new Runnable() {
            // The AutoUpdater object is not kept; creating it on this background thread is what
            // runs the check.
            public void run() { new AutoUpdater(onlyNew, MainWindow.this); }
        }).start();
    }

    /**
     * Runs the task on the window's thread and waits for it; false when already there.
     */
    private boolean OnWindowThread(Runnable task)
    {
        // Already on the event thread, the caller goes on inline.
        if (SwingUtilities.isEventDispatchThread()) return false;
        // Blocks the calling thread until the re-entered method has finished on the event thread.
        try { SwingUtilities.invokeAndWait(task); }
        catch (Exception ex) { ex.printStackTrace(); }
        // true even after a failure, so the caller still returns instead of running its body off
        // the event thread.
        return true;
    }

    /**
     * Shows selectedSurah in selectedTranslation: a bismillah header, then each verse's number,
     * Arabic text and translation. Moves to selectedVerse when it is set.
     */
    public void UpdateSurah()
    {
        // Entered from another thread, the whole method runs again on the event thread and this
        // call ends.
        if (OnWindowThread(new Runnable() { public void run() { UpdateSurah(); } })) return;
        try {
            String translationKey = selectedTranslation == 1 ? "transliteration" : "translation";
            // The header verse is always the first verse of surah file 1, whatever surah is shown.
            JsonObject bismillah = ReadQuranFile("1.json").getAsJsonObject()
                .getAsJsonArray("verses").get(0).getAsJsonObject();
            // Files are named by 1-based number, so selectedSurah 0 reads "1.json".
            JsonArray verses = ReadQuranFile((selectedSurah + 1) + ".json").getAsJsonObject().getAsJsonArray("verses");
            // The font search runs once and is cached. "" means none was found; it is not null, so
            // later calls do not search again and keep the default font.
            if (arabicFont == null) arabicFont = ArabicFont(bismillah.get("text").getAsString());

            SimpleAttributeSet header = new SimpleAttributeSet();
            StyleConstants.setAlignment(header, StyleConstants.ALIGN_CENTER);
            StyleConstants.setFontSize(header, 20);
            StyleConstants.setForeground(header, new Color(0, 100, 0));
            SimpleAttributeSet arabic = new SimpleAttributeSet();
            StyleConstants.setAlignment(arabic, StyleConstants.ALIGN_RIGHT);
            StyleConstants.setFontSize(arabic, 24);
            arabic.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
            // Copies the header's centre alignment, size 20 and green colour; only the Arabic font
            // is added below.
            SimpleAttributeSet headerArabic = new SimpleAttributeSet(header);
            if (arabicFont.length() > 0) {
                StyleConstants.setFontFamily(arabic, arabicFont);
                StyleConstants.setFontFamily(headerArabic, arabicFont);
            }
            SimpleAttributeSet translation = new SimpleAttributeSet();
            StyleConstants.setAlignment(translation, StyleConstants.ALIGN_LEFT);
            StyleConstants.setFontSize(translation, 15);
            StyleConstants.setSpaceBelow(translation, 10);

            // A fresh document each time, so nothing from the previous surah or translation is
            // left.
            DefaultStyledDocument doc = new DefaultStyledDocument();
            AddParagraph(doc, bismillah.get("text").getAsString(), headerArabic);
            AddParagraph(doc, bismillah.get(translationKey).getAsString(), header);
            // Records the width the rows are broken for, which the resize listener compares
            // against.
            rowsWidth = RowsWidth();
            verseOffsets = new int[verses.size()];
            for (int i = 0; i < verses.size(); i++) {
                JsonObject verse = verses.get(i).getAsJsonObject();
                // Start of this verse's Arabic paragraph, taken before it is added; used by verse
                // jumps and by the resize listener.
                verseOffsets[i] = doc.getLength();
                // getFont resolves the arabic attributes to the same font that will draw the text,
                // so the measurements match.
                AddParagraph(doc, ArabicRows(verse.get("text").getAsString(), doc.getFont(arabic)), arabic);
                // The translation is prefixed with the 1-based verse number, for example "(1) ".
                AddParagraph(doc, "(" + (i + 1) + ") " + verse.get(translationKey).getAsString(), translation);
            }
            txtEditor.setDocument(doc);
            txtEditor.setCaretPosition(0);
            // The pane is laid out first, so modelToView in the deferred task sees real positions.
            scrollEditorPane.validate();
            // Only verse numbers within the surah jump; selectedVerse 5 uses verseOffsets[4].
            if (selectedVerse > 0 && selectedVerse <= verseOffsets.length) {
                final int offset = verseOffsets[selectedVerse - 1];
                txtEditor.setCaretPosition(offset);
                // After the caret has been shown: the verse goes to the top of the view
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            Rectangle verse = txtEditor.modelToView(offset);
                            verse.y = Math.max(0, verse.y - 8);
                            verse.height = scrollEditorPane.getViewport().getHeight();
                            txtEditor.scrollRectToVisible(verse);
                        }
                        catch (BadLocationException ex) { }
                    }
                });
            }
            // Cleared so a later rebuild, such as a translation change, starts from the top unless
            // a verse is set again.
            selectedVerse = 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The flag makes the two choosers' listeners ignore these selections, which would
        // otherwise call ChangeSurah or UpdateSurah again. It runs even when loading failed.
        updatingChoosers = true;
        cmbSurah.setSelectedIndex(selectedSurah);
        cmbTranslation.setSelectedIndex(selectedTranslation);
        updatingChoosers = false;
        String title = "Surah " + (selectedSurah + 1) + ": " + surah_list[selectedSurah];
        setTitle("Quran Reciter - " + title);
        if (sysTray != null) sysTray.SetToolTip("Quran Reciter - " + title);
    }

    /**
     * Breaks Arabic text into rows that fit the view: Swing's own wrapping of right-to-left
     * paragraphs lets a row run past the window's edge.
     */
    private String ArabicRows(String text, Font font)
    {
        // Metrics of the actual Arabic font, so widths match the drawn text.
        FontMetrics metrics = txtEditor.getFontMetrics(font);
        int space = metrics.stringWidth(" ");
        StringBuilder rows = new StringBuilder();
        int rowWidth = 0;
        // Splits on single spaces; two spaces in a row give an empty word of width 0.
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            int width = metrics.stringWidth(words[i]);
            // A word that would pass rowsWidth starts a new row, but the first word of a row is
            // placed even when wider. With rowsWidth 300, a space of 5, a row at 280 and a word of
            // 30, 315 > 300 breaks the row. Each '\n' becomes its own paragraph in the document,
            // all with the arabic attributes.
            if (rowWidth > 0 && rowWidth + space + width > rowsWidth) { rows.append('\n'); rowWidth = 0; }
            else if (rowWidth > 0) { rows.append(' '); rowWidth += space; }
            rows.append(words[i]);
            rowWidth += width;
        }
        return rows.toString();
    }

    private int RowsWidth()
    {
        int width = scrollEditorPane.getViewport().getWidth();
        // Viewport width less a 40-pixel margin. Before the viewport is laid out its width is 0,
        // so the frame width less 20 is used instead: 860 gives 800.
        return (width > 0 ? width : getWidth() - 20) - 40;
    }

    private static String ArabicFont(String sample)
    {
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < families.length; i++)
            if (new Font(families[i], Font.PLAIN, 12).canDisplayUpTo(sample) < 0) return families[i];
        // "" tells UpdateSurah to keep the pane's default font.
        return "";
    }

    private void AddParagraph(DefaultStyledDocument doc, String text, SimpleAttributeSet attributes)
        throws BadLocationException
    {
        int start = doc.getLength();
        // The trailing newline closes the paragraph, so each call gives at least one paragraph of
        // its own.
        doc.insertString(start, text + "\n", attributes);
        // Alignment and spacing are paragraph attributes, which character attributes alone would
        // not set; the span covers the text and its newline, and false merges the attributes.
        doc.setParagraphAttributes(start, text.length() + 1, attributes, false);
    }

    /**
     * Shows another surah from its start; its recitation is not the one playing.
     */
    void ChangeSurah(int surah)
    {
        // Out-of-range or unchanged surahs are ignored, so Previous on the first surah and Next on
        // the last do nothing.
        if (surah < 0 || surah >= 114 || surah == selectedSurah) return;
        // Stops playback before switching, since the recitation belongs to the old surah.
        StopPlayer();
        selectedSurah = surah;
        selectedVerse = 0;
        UpdateSurah();
    }

    /**
     * Fills the surah chooser from surah_list and selects the shown surah.
     */
    public void RefreshSurahList()
    {
        // Entered from another thread, the whole method runs again on the event thread and this
        // call ends.
        if (OnWindowThread(new Runnable() { public void run() { RefreshSurahList(); } })) return;
        updatingChoosers = true;
        cmbSurah.removeAllItems();
        for (int i = 0; i < surah_list.length; i++)
            cmbSurah.addItem((i + 1) + ". " + surah_list[i]);
        cmbSurah.setSelectedIndex(selectedSurah);
        updatingChoosers = false;
    }

    /**
     * Fills reciter_list with the built-in reciters and those the updates stored in quranProps
     * "reciters" (",name:details" each).
     */
    public Vector GetReciters()
    {
        // Starts from the built-in names each call, so the list never carries over stale entries.
        reciter_list.clear();
        for (int i = 0; i < BUILTIN_RECITERS.length; i++)
            reciter_list.add(BUILTIN_RECITERS[i]);
        // StringTokenizer skips empty tokens, so the leading comma of each entry gives no blank
        // name.
        StringTokenizer st = new StringTokenizer(QuranReciter.quranProps.getProperty("reciters", ""), ",");
        while (st.hasMoreTokens()) {
            // Only the part before the first ':' is kept and trimmed. For example,
            // ",NewReciter:x,Husary:y" adds NewReciter but not Husary, which is already listed.
            String name = new StringTokenizer(st.nextToken(), ":").nextToken().trim();
            if (name.length() > 0 && !reciter_list.contains(name)) reciter_list.add(name);
        }
        return reciter_list;
    }

    /**
     * Fills the reciter chooser from GetReciters(), keeping the chosen reciter.
     */
    public void RefreshReciters()
    {
        // Entered from another thread, the whole method runs again on the event thread and this
        // call ends.
        if (OnWindowThread(new Runnable() { public void run() { RefreshReciters(); } })) return;
        // Read before the chooser is emptied, so the choice can be restored after refilling.
        Object chosen = cmbReciter.getSelectedItem();
        GetReciters();
        cmbReciter.removeAllItems();
        for (int i = 0; i < reciter_list.size(); i++)
            cmbReciter.addItem(reciter_list.elementAt(i));
        // When the old choice is no longer listed, the first entry, selected by the first addItem,
        // stays chosen.
        if (chosen != null) cmbReciter.setSelectedItem(chosen);
    }

    /**
     * Reads the bookmarks ("bookmark0".. in quranProps, each "desc:surah:translation:scroll").
     */
    private void LoadBookmarks()
    {
        totalBookmarks = 0;
        for (int i = 0; i < MAX_BOOKMARKS; i++) {
            String details = QuranReciter.quranProps.getProperty("bookmark" + i);
            // Stops at the first missing key, so the slots after a gap are never read.
            if (details == null) break;
            savedBookmarksDetails[i] = details;
            // For example, "Morning:17:0:1200" is labelled "Morning"; bookmarkHandler reads the
            // three numbers after the label.
            savedBookmarks[i] = details.substring(0, details.indexOf(':'));
            totalBookmarks++;
        }
    }

    /**
     * Counts the filled bookmark slots, stores them in quran.props and rebuilds the Bookmarks menu.
     */
    public void SaveBookmarks()
    {
        totalBookmarks = 0;
        // Counts leading non-null slots, so nulls left at the end by a deletion shrink the count.
        while (totalBookmarks < MAX_BOOKMARKS && savedBookmarksDetails[totalBookmarks] != null)
            totalBookmarks++;
        for (int i = 0; i < MAX_BOOKMARKS; i++) {
            if (i < totalBookmarks) QuranReciter.quranProps.setProperty("bookmark" + i, savedBookmarksDetails[i]);
            else QuranReciter.quranProps.remove("bookmark" + i);
        }
        // Writes the changed properties to disk before the menu is rebuilt.
        PropertiesLoader.saveProperties();
        RefreshBookmarksMenu();
    }

    private void RefreshBookmarksMenu()
    {
        // The menu is cleared and rebuilt from the two fixed items and the current slots.
        menuBookmarks.removeAll();
        AddMenuItem(menuBookmarks, "Add Bookmark...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { ShowWindow(new AddBookmark(MainWindow.this), 0, 0); }
        });
        AddMenuItem(menuBookmarks, "Manage Bookmarks...", new ActionListener() {
            public void actionPerformed(ActionEvent e) { ShowWindow(new ManageBookmarks(MainWindow.this), 290, 320); }
        });
        // A separator is added only when bookmark items follow it.
        if (totalBookmarks > 0) menuBookmarks.addSeparator();
        for (int i = 0; i < totalBookmarks; i++) {
            JMenuItem item = new JMenuItem(savedBookmarks[i]);
            // The slot number travels in the action command to bookmarkHandler.
            item.setActionCommand(String.valueOf(i));
            item.addActionListener(bookmarkMenuHandler);
            menuBookmarks.add(item);
        }
    }

    /**
     * Opens the bookmark whose slot is the menu item's action command: its surah, translation and
     * scroll position.
     */
    public void bookmarkHandler(ActionEvent e)
    {
        // The numbers are read from the end, so a label containing ':' still works: "Dua:
        // evening:1:0:350" splits into 5 parts and gives surah 1, translation 0, scroll 350.
        String[] details = savedBookmarksDetails[Integer.parseInt(e.getActionCommand())].split(":");
        int n = details.length;
        int surah = Integer.parseInt(details[n - 3]);
        // Playback continues when the bookmark is in the surah already shown.
        if (surah != selectedSurah) StopPlayer();
        selectedSurah = surah;
        selectedTranslation = Integer.parseInt(details[n - 2]);
        final int scroll = Integer.parseInt(details[n - 1]);
        // Cleared so no verse jump competes with the restored scroll position.
        selectedVerse = 0;
        UpdateSurah();
        // After the caret of the new text has been shown, which scrolls to the top
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The layout runs first so the scroll bar's maximum fits the new text; a larger
                // value would be clamped.
                scrollEditorPane.validate();
                scrollEditorPane.getVerticalScrollBar().setValue(scroll);
            }
        });
    }

    /**
     * Selects the next match of txtSearch's text in the shown surah, from the selection on and
     * then from the start; says so when there is none.
     */
    void SearchText()
    {
        // The search text and the page are both lowercased, so the match ignores case.
        String text = txtSearch.getText().trim().toLowerCase();
        // Empty input and the grey hint are not searched.
        if (text.length() == 0 || txtSearch.getForeground() == Color.gray) return;
        try {
            String page = txtEditor.getDocument().getText(0, txtEditor.getDocument().getLength()).toLowerCase();
            // Searching from the end of the selection makes each repeat move to the next match,
            // and the second search wraps to the start.
            int found = page.indexOf(text, txtEditor.getSelectionEnd());
            if (found < 0) found = page.indexOf(text);
            if (found < 0) {
                JOptionPane.showMessageDialog(this, "\"" + txtSearch.getText().trim() + "\" was not found in this surah",
                    "Search", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            txtEditor.select(found, found + text.length());
            // The selection is made visible even though the focus may still be in the search
            // field.
            txtEditor.getCaret().setSelectionVisible(true);
        }
        catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    private void PrintSurah()
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        // The pane's content is what gets printed.
        job.setPrintable(new Content(txtEditor));
        try {
            // Printing happens only if the user confirms the print dialog.
            if (job.printDialog()) job.print();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "The surah could not be printed: " + ex,
                "Print", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * recitation/<reciter>/<surah number>.mp3 under the working folder, where manager.Download
     * puts a reciter's recitation of a surah (1..114).
     */
    public static String RecitationFile(Object reciter, int surah)
    {
        // The reciter's text is used as the folder name: reciter "Husary" and surah 2 give
        // <user.dir>/recitation/Husary/2.mp3.
        return System.getProperty("user.dir") + File.separatorChar + "recitation" + File.separatorChar +
            reciter + File.separatorChar + surah + ".mp3";
    }

    /**
     * Plays the file from its start at the volume of sliderVolume.
     */
    public void PlayPlayer(String file)
    {
        // Stops any current player, so at most one plays.
        StopPlayer();
        playerFile = file;
        player = new SoundPlayer(file, this, sliderVolume.getValue());
        player.play();
        // The volume is set again once playback has started.
        player.SetVolume(sliderVolume.getValue());
    }

    public void StopPlayer()
    {
        // With no player this only resets the fields and the slider.
        if (player != null) player.stop();
        player = null;
        playerFile = null;
        mp3Slider.setValue(0);
        mp3Slider.setEnabled(false);
    }

    /**
     * Normal (0), hover (1) or pressed (2) look of a player or surah button; Repeat stays filled
     * while it is on.
     */
    private void ButtonLook(JButton button, int look)
    {
        // The border shows on hover and press; the fill shows while pressed, and on Repeat while
        // repeat is on.
        button.setBorderPainted(look > 0);
        button.setContentAreaFilled(look == 2 || (button == btnRepeat && repeat_audio == 1));
    }

    public void btnPlay_mouseEntered(MouseEvent e) { ButtonLook(btnPlay, 1); }
    public void btnPlay_mouseExited(MouseEvent e) { ButtonLook(btnPlay, 0); }
    public void btnPlay_mousePressed(MouseEvent e) { ButtonLook(btnPlay, 2); }
    public void btnPlay_mouseReleased(MouseEvent e) { ButtonLook(btnPlay, 1); }

    /**
     * Resumes the paused recitation of the shown surah, else plays it; opens the download
     * manager when it has not been downloaded.
     */
    public void btnPlay_mouseClicked(MouseEvent e)
    {
        // The file of the chosen reciter for the shown surah, numbered from 1.
        String file = RecitationFile(cmbReciter.getSelectedItem(), selectedSurah + 1);
        // The same file: it resumes when STATE is 2, returns when STATE is then 1, and in any
        // other state falls through and starts again from the beginning.
        if (player != null && file.equals(playerFile)) {
            if (SoundPlayer.STATE == 2) player.resume();
            if (SoundPlayer.STATE == 1) return;
        }
        // A recitation that is not on disk opens the download manager instead of playing.
        if (!new File(file).exists()) {
            new DownloadManager(this).setVisible(true);
            return;
        }
        PlayPlayer(file);
    }

    public void btnPause_mouseEntered(MouseEvent e) { ButtonLook(btnPause, 1); }
    public void btnPause_mouseExited(MouseEvent e) { ButtonLook(btnPause, 0); }
    public void btnPause_mousePressed(MouseEvent e) { ButtonLook(btnPause, 2); }
    public void btnPause_mouseReleased(MouseEvent e) { ButtonLook(btnPause, 1); }

    public void btnPause_mouseClicked(MouseEvent e)
    {
        // Pauses only when SoundPlayer.STATE is 1.
        if (player != null && SoundPlayer.STATE == 1) player.pause();
    }

    public void btnRepeat_mouseEntered(MouseEvent e) { ButtonLook(btnRepeat, 1); }
    public void btnRepeat_mouseExited(MouseEvent e) { ButtonLook(btnRepeat, 0); }

    public void btnRepeat_mouseClicked(MouseEvent e)
    {
        // The field is static, so the setting is shared across instances.
        repeat_audio = repeat_audio == 1 ? 0 : 1;
        btnRepeat.setText(repeat_audio == 1 ? "Repeat On" : "Repeat");
        // Look 1 because the mouse is still over the button, which now shows filled when repeat is
        // on.
        ButtonLook(btnRepeat, 1);
    }

    public void btnNextSurah_mouseEntered(MouseEvent e) { ButtonLook(btnNextSurah, 1); }
    public void btnNextSurah_mouseExited(MouseEvent e) { ButtonLook(btnNextSurah, 0); }
    public void btnNextSurah_mousePressed(MouseEvent e) { ButtonLook(btnNextSurah, 2); }
    public void btnNextSurah_mouseReleased(MouseEvent e) { ButtonLook(btnNextSurah, 1); }
    /**
     * On the last surah ChangeSurah ignores index 114.
     */
    public void btnNextSurah_mouseClicked(MouseEvent e) { ChangeSurah(selectedSurah + 1); }

    public void btnPrevSurah_mouseEntered(MouseEvent e) { ButtonLook(btnPrevSurah, 1); }
    public void btnPrevSurah_mouseExited(MouseEvent e) { ButtonLook(btnPrevSurah, 0); }
    public void btnPrevSurah_mousePressed(MouseEvent e) { ButtonLook(btnPrevSurah, 2); }
    public void btnPrevSurah_mouseReleased(MouseEvent e) { ButtonLook(btnPrevSurah, 1); }
    /**
     * On the first surah ChangeSurah ignores index -1.
     */
    public void btnPrevSurah_mouseClicked(MouseEvent e) { ChangeSurah(selectedSurah - 1); }

    /**
     * A press on the window's background gives the keyboard back to the surah text.
     */
    public void bgBackground_mousePressed(MouseEvent e)
    {
        // Focus returns to the editor, whose key listener handles F3.
        txtEditor.requestFocusInWindow();
    }

    public void txtEditor_mousePressed(MouseEvent e)
    {
        // Clicking the text gives it the focus so F3 reaches it.
        txtEditor.requestFocusInWindow();
    }

    /**
     * F3 finds the next match of the search text.
     */
    public void txtEditor_keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_F3) SearchText();
    }

    /**
     * Enter finds the next match of the search text.
     */
    public void txtSearch_keyPressed(KeyEvent e)
    {
        // Enter and F3 both search, so repeating either moves through the matches.
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F3) SearchText();
    }

    /**
     * The grey hint gives way to the user's text.
     */
    public void txtSearch_focusGained(FocusEvent e)
    {
        // Only the grey hint is cleared; text the user typed is kept and selected for replacement.
        if (txtSearch.getForeground() == Color.gray) {
            txtSearch.setText("");
            txtSearch.setForeground(Color.black);
        }
        txtSearch.selectAll();
    }

    public void txtSearch_focusLost(FocusEvent e)
    {
        // An empty field gets the hint back in grey, so SearchText ignores it.
        if (txtSearch.getText().trim().length() == 0) {
            txtSearch.setForeground(Color.gray);
            txtSearch.setText(SEARCH_HINT);
        }
    }

    public void txtSearch_mouseClicked(MouseEvent e)
    {
        // Each click selects all the text, so typing replaces the previous search.
        txtSearch.selectAll();
    }
}
