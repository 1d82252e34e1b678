/*
 * Dialog that lists the first totalBookmarks entries of MainWindow.savedBookmarks and lets the
 * user delete one. The list is filled once in jbInit from the MainWindow passed to the
 * constructor, so it shows the bookmarks as they were when the dialog opened. Deleting removes the
 * selected row from the list model, shifts the parallel savedBookmarks and savedBookmarksDetails
 * arrays up to close the gap, and then calls SaveBookmarks on MainWindow.
 */
package com.quadalix;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ManageBookmarks extends JDialog
{
    MainWindow main = null;

    public ManageBookmarks(MainWindow _main)
    {
	main = _main;
	try {
            jbInit();
	}
	catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
	getContentPane().setLayout( null );
	lstBookmarks.setBounds( new Rectangle( 3, 3, 270, 245 ) );
        lstBookmarks.setBorder(BorderFactory.createLineBorder(Color.black));

	btnCancel.setBounds( new Rectangle( 143, 252, 132, 26 ) );
	btnCancel.setText( "Close" );
	btnCancel.addMouseListener(new ManageBookmarks_btnCancel_mouseAdapter(this));
	btnDelete.addMouseListener(new ManageBookmarks_btnDelete_mouseAdapter(this));
	setTitle( "Manage Bookmarks" );
	getContentPane().add( btnDelete );
	getContentPane().add( btnCancel );
        getContentPane().add( scrollPane );
        scrollPane.getViewport().add(lstBookmarks);
	scrollPane.setBounds( new Rectangle( 3, 3, 270, 245 ) );
	btnDelete.setBounds( new Rectangle( 3, 252, 132, 26 ) );
	btnDelete.setText( "Delete Bookmark" );

        DefaultListModel listModel = new DefaultListModel();
        // Row i of the list shows savedBookmarks[i], so list indexes and array indexes stay
        // aligned, which btnDelete_mouseClicked relies on.
        for (int i = 0; i < main.totalBookmarks; i++)
	    listModel.addElement(main.savedBookmarks[i]);
        lstBookmarks.setModel(listModel);
        lstBookmarks.setSelectedIndex(0);
        // With no bookmarks there is nothing to delete, so the button starts disabled.
        if (main.totalBookmarks <= 0)
            btnDelete.setEnabled(false);
	setResizable(false);
    }
    JList lstBookmarks  = new JList();
    JButton btnDelete = new JButton();
    JButton btnCancel = new JButton();
    JScrollPane scrollPane = new JScrollPane();

    public void btnCancel_mouseClicked(MouseEvent mouseEvent)
    {
        dispose();
    }

    public void btnDelete_mouseClicked(MouseEvent mouseEvent)
    {
        DefaultListModel listModel = (DefaultListModel)lstBookmarks.getModel();
        int sel = lstBookmarks.getSelectedIndex();
        // No selection gives -1, which returns without touching the list or the arrays.
        if (sel < 0 || sel > 20)
	    return;
	try {
            listModel.remove(sel);
            main.savedBookmarks[sel] = null;
	    main.savedBookmarksDetails[sel] = null;

	    // Shift the following bookmarks up by one slot
	    for (int i = sel+1; i < 21; i++) {
                try {
                    if (i >= 20) {
                        main.savedBookmarks[i-1] = null;
			main.savedBookmarksDetails[i-1] = null;
                    }
		    else {
                        main.savedBookmarks[i-1] = main.savedBookmarks[i];
		        main.savedBookmarksDetails[i-1] = main.savedBookmarksDetails[i];
		    }
                }
        	catch (Exception ex) { ex.printStackTrace(); }
            }
	}catch (Exception ex) { ex.printStackTrace(); }
	main.SaveBookmarks();
        lstBookmarks.setModel(listModel);
	// Reselecting the same index highlights the row that moved into the deleted one's place; any
	// failure here is ignored.
	try { lstBookmarks.setSelectedIndex(sel); } catch (Exception ex) { }
    }
}
