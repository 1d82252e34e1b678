/*
 * Dialog that adds one bookmark to MainWindow's shared arrays. It opens with the selected surah's
 * name, fully selected. Add checks the text, then stores it with the surah, translation and scroll
 * position at index totalBookmarks. It then increments the count and calls SaveBookmarks.
 */
package com.quadalix;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
  * Provides an interface to add a bookmark
  */
public class AddBookmark extends JDialog
{
	/**
	 * Owner window whose bookmark arrays, counter and selection fields this dialog reads and
	 * writes.
	 */
	MainWindow main = null;
  
	public AddBookmark(MainWindow _main)
	{
		main=_main;
		try { jbInit(); }
		catch (Exception ex) { ex.printStackTrace(); }
	}

	private void jbInit() throws Exception
	{
	    jLabel1.setText("Description:");
		setResizable(false);
		setTitle("Add Bookmark");
		this.getContentPane().setLayout(flowLayout1);
	    this.txtBookmarkDesc.setPreferredSize(new Dimension(150, 20));
	    this.txtBookmarkDesc.setToolTipText("Enter Bookmark Description");
		btnAdd.setText("  Add  ");
		// Clicks reach btnAdd_mouseClicked and btnCancel_mouseClicked through the two adapter
		// classes.
		btnAdd.addMouseListener(new AddBookmark_btnAdd_mouseAdapter(this));
		btnCancel.setText("Cancel");
		btnCancel.addMouseListener(new AddBookmark_btnCancel_mouseAdapter(this));
		this.getContentPane().add(jLabel1, null);
		this.getContentPane().add(txtBookmarkDesc);
		this.getContentPane().add(btnAdd);
		this.getContentPane().add(btnCancel);
		
		txtBookmarkDesc.setText(main.surah_list[main.selectedSurah]);
		txtBookmarkDesc.setSelectionStart(0);
		txtBookmarkDesc.setSelectionEnd(txtBookmarkDesc.getText().length());		
	}
	
	/**
	 * Field initializers run before the constructor body, so these components already exist when
	 * jbInit uses them.
	 */
	JLabel jLabel1 = new JLabel();
  FlowLayout flowLayout1 = new FlowLayout();
  JTextField txtBookmarkDesc = new JTextField();
  JButton btnAdd = new JButton();
  JButton btnCancel = new JButton();
  
	public void btnCancel_mouseClicked(MouseEvent mouseEvent)
	{
		dispose();
	}

	public void btnAdd_mouseClicked(MouseEvent mouseEvent)
	{
		// Nothing is stored when totalBookmarks has reached MainWindow.MAX_BOOKMARKS or the
		// trimmed description is empty.
		if (main.totalBookmarks>=MainWindow.MAX_BOOKMARKS ||
		    txtBookmarkDesc.getText().trim().length()==0) {
			JOptionPane.showMessageDialog(this,
        "You cannot add more bookmarks, please delete a few in order to add more",
        "Cannot Add Bookmark",
        JOptionPane.WARNING_MESSAGE);
        return;
		}
		
		String booktext = txtBookmarkDesc.getText().trim();
    // Colons separate the fields of the detail record, so they are stripped from the description:
    // "Al-Fatiha: 1" becomes "Al-Fatiha 1". Text of 30 or more characters is cut to its first 30.
    booktext = booktext.replace(":", "");
    if (booktext.length()>=30) booktext = booktext.substring(0,30);
		
		// Store the bookmark details: description, surah, translation and scroll position
		main.savedBookmarksDetails[main.totalBookmarks] =
		  booktext + ":" +
		  main.selectedSurah + ":" + main.selectedTranslation+":"+
		  main.scrollEditorPane.getVerticalScrollBar().getValue();
		  
		// Store the short bookmark description for the menu
		main.savedBookmarks[main.totalBookmarks] = booktext;
    
    // Note the number of bookmarks stored
    main.totalBookmarks++;
    
    // Save the bookmarks to disk
		main.SaveBookmarks();
    
    JOptionPane.showMessageDialog(this,
      "Bookmark added successfully",
      "Bookmark Added",
      JOptionPane.INFORMATION_MESSAGE);
    dispose();		
	}
}
