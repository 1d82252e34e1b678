/*
 * Shows one Download per surah for the reciter picked in the main window, in a table whose model
 * reads straight from the downloads array, and lets the user start, pause, resume or cancel the
 * selected row. The window observes every Download. Each change is passed back to the Swing
 * thread, where that row is redrawn and the buttons are re-enabled to match its status. The array
 * must be filled before jbInit builds the table. Closing disposes the frame, and the closed
 * handler unhooks the observers and cancels any row still downloading or paused.
 */
package manager;

import com.quadalix.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The download manager window: lists the 114 surahs of the reciter chosen in the main window, each a Download
 * observed for its status and progress, and downloads, pauses, resumes or cancels the chosen row.
 * Closing the window cancels the downloads it has not finished.
 */
public class DownloadManager extends JFrame implements Observer
{
  private static final String COLUMNS[] = {"Surah", "Size", "Progress", "Status"};

  /**
   * Read once in the constructor, so changing the reciter in the main window later does not affect
   * an open download manager.
   */
  private String reciter = null;
  /**
   * Row i of the table is array entry i and surah number i + 1.
   */
  Download downloads[] = new Download[114];
  JTable tblDownloads = null;
  AbstractTableModel tableModel = null;
  JButton btnDownload = new JButton("Download");
  JButton btnPause = new JButton("Pause");
  JButton btnResume = new JButton("Resume");
  JButton btnCancel = new JButton("Cancel");

  public DownloadManager(MainWindow main)
  {
    reciter = String.valueOf(main.cmbReciter.getSelectedItem());
    for (int i = 0; i < downloads.length; i++)
    {
      // Whether the surah's mp3 already exists at this path is the only thing that decides the
      // starting status: COMPLETE if it exists, NOT_DOWNLOADED if not.
      File mp3 = new File(MainWindow.RecitationFile(reciter, i + 1));
      downloads[i] = new Download(reciter, String.valueOf(i + 1), main.surah_list[i],
                                  mp3.exists() ? Download.COMPLETE : Download.NOT_DOWNLOADED);
      // Observers are attached before jbInit, so every Download is already watched when the table
      // first paints.
      downloads[i].addObserver(this);
    }
    jbInit();
    // Must come after jbInit, because tblDownloads is null until then. The main window's
    // zero-based surah index is also the row index here, and selecting the row fires updateButtons
    // through the selection listener.
    tblDownloads.setRowSelectionInterval(main.selectedSurah, main.selectedSurah);
    // Scrolls a deep row into view, for example surah 67 at row 66.
    tblDownloads.scrollRectToVisible(tblDownloads.getCellRect(main.selectedSurah, 0, true));
    setLocationRelativeTo(main);
  }

  private void jbInit()
  {
    setTitle("Download Manager - " + reciter);
    // The title bar's close does nothing by itself, so the window listener added next decides what
    // closing does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new DownloadManager_this_windowAdapter(this));

    tableModel = new AbstractTableModel()
    {
      public int getRowCount()
      {
        return downloads.length;
      }

      public int getColumnCount()
      {
        return COLUMNS.length;
      }

      public String getColumnName(int col)
      {
        return COLUMNS[col];
      }

      public Object getValueAt(int row, int col)
      {
        Download download = downloads[row];
        switch (col)
        {
          case 0:
            // For example, row 0 shows "1. " followed by the surah's name.
            return (row + 1) + ". " + download.getName();
          case 1:
            // A negative size leaves the cell blank. Integer division drops the remainder, so
            // 1,537,000 bytes shows "1500 KB".
            return download.getSize() < 0 ? "" : (download.getSize() / 1024) + " KB";
          case 2:
            // Finished rows always show 100, whatever the progress value holds.
            if (download.getStatus() == Download.COMPLETE)
              return Float.valueOf(100);
            // Rows with no positive size yet, or that were cancelled, show 0, so a cancelled
            // download's old progress is not left on screen.
            boolean started = download.getSize() > 0 && download.getStatus() != Download.CANCELLED;
            return Float.valueOf(started ? download.getProgress() : 0);
          default:
            // The status is used as an index into STATUSES, so every status value must be a valid
            // index there.
            return Download.STATUSES[download.getStatus()];
        }
      }
    };
    tblDownloads = new JTable(tableModel);
    tblDownloads.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // One progress bar is shared by every cell of the Progress column. The renderer sets its value
    // for each row just before that cell is painted.
    final JProgressBar progressBar = new JProgressBar(0, 100);
    progressBar.setStringPainted(true);
    tblDownloads.getColumnModel().getColumn(2).setCellRenderer(new TableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                     boolean hasFocus, int row, int column)
      {
        // The Float comes from getValueAt above; intValue truncates, so 99.7 is drawn as 99.
        progressBar.setValue(((Float) value).intValue());
        return progressBar;
      }
    });
    tblDownloads.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        updateButtons();
      }
    });

    // One listener serves all four buttons and tells them apart by comparing the event source.
    ActionListener buttonListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int row = tblDownloads.getSelectedRow();
        if (row < 0)
          return;
        if (e.getSource() == btnPause)
          downloads[row].pause();
        else if (e.getSource() == btnCancel)
          downloads[row].cancel();
        else
          downloads[row].resume(); // Download starts a download the same way Resume continues one
        // Updates the buttons at once instead of waiting for the download to notify.
        updateButtons();
      }
    };
    JPanel buttonsPanel = new JPanel(new FlowLayout());
    JButton buttons[] = {btnDownload, btnPause, btnResume, btnCancel};
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].addActionListener(buttonListener);
      buttonsPanel.add(buttons[i]);
    }
    getContentPane().add(new JScrollPane(tblDownloads), BorderLayout.CENTER);
    getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    setSize(520, 460);
    // No row is selected yet here, so every button starts disabled.
    updateButtons();
  }

  // Enables the buttons that suit the status of the chosen row.
  void updateButtons()
  {
    int row = tblDownloads.getSelectedRow();
    // With no selection the status counts as COMPLETE, which disables every button.
    int status = row < 0 ? Download.COMPLETE : downloads[row].getStatus();
    btnDownload.setEnabled(status == Download.NOT_DOWNLOADED || status == Download.CANCELLED || status == Download.ERROR);
    btnPause.setEnabled(status == Download.DOWNLOADING);
    btnResume.setEnabled(status == Download.PAUSED);
    btnCancel.setEnabled(status == Download.DOWNLOADING || status == Download.PAUSED);
  }

  // A download changed its status or progress (called on its own thread).
  public void update(Observable o, Object arg)
  {
    // Searches for the row that belongs to the notifying Download; an Observable that matches no
    // entry is ignored.
    for (int i = 0; i < downloads.length; i++)
    {
      if (downloads[i] == o)
      {
        final int row = i;
        // Table model events and button states belong to the Swing event thread, so the refresh is
        // queued there instead of run on the caller's thread.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            tableModel.fireTableRowsUpdated(row, row);
            updateButtons();
          }
        });
        return;
      }
    }
  }

  void this_windowClosing(WindowEvent e)
  {
    // Because the close operation is DO_NOTHING_ON_CLOSE, this dispose is what actually closes the
    // frame and lets a windowClosed event follow.
    dispose();
  }

  void this_windowClosed(WindowEvent e)
  {
    for (int i = 0; i < downloads.length; i++)
    {
      // Removing the observer first means notifications from the cancels below no longer reach the
      // closed window. Only rows that are downloading or paused are cancelled; finished, failed
      // and untouched rows are left as they are.
      downloads[i].deleteObserver(this);
      if (downloads[i].getStatus() == Download.DOWNLOADING || downloads[i].getStatus() == Download.PAUSED)
        downloads[i].cancel();
    }
  }
}
