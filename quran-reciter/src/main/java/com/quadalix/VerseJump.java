/*
 * Dialog that moves the caret of MainWindow.txtEditor to a verse of the currently selected surah.
 * The user types a number into a numeric-masked field. The Goto handler checks that number against
 * the surah's verse count from MainWindow.surah_lines, then searches the editor's text for it and
 * places the caret at the first match.
 */
package com.quadalix;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.Document;

public class VerseJump extends JDialog
{
    MainWindow main;

    public VerseJump(MainWindow _main)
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
        jLabel1.setText( "Goto Verse:" );
	setResizable( false );
	setTitle( "Add Bookmark" );
	getContentPane().setLayout( flowLayout1 );
	txtVerse.setPreferredSize( new Dimension( 70, 20 ) );
	txtVerse.setToolTipText( "Enter Bookmark Description" );
	btnGoto.setText( "  Goto  " );
	btnGoto.addMouseListener(new VerseJump_btnGoto_mouseAdapter(this));
	btnCancel.setText( "Cancel" );
	btnCancel.addMouseListener(new VerseJump_btnCancel_mouseAdapter(this));
	getContentPane().add( jLabel1, null );
	getContentPane().add( txtVerse, null );
	getContentPane().add( btnGoto, null );
	getContentPane().add( btnCancel, null );
        // The digits mask refuses the surah name, so the field starts empty.
        txtVerse.setText(this.main.surah_list[this.main.selectedSurah]);
        // Selecting the whole text means anything typed replaces it.
        txtVerse.setSelectionStart(0);
        txtVerse.setSelectionEnd(txtVerse.getText().length());
    }
    JLabel jLabel1 = new JLabel();
    FlowLayout flowLayout1 = new FlowLayout();
    JSMaskedTextField txtVerse = new JSMaskedTextField(JSMaskedTextField.MASK_NUMERIC);
    JButton btnGoto = new JButton();
    JButton btnCancel = new JButton();

    public void btnCancel_mouseClicked(MouseEvent mouseEvent)
    {
        dispose();
    }

    public void btnGoto_mouseClicked(MouseEvent mouseEvent)
    {
	if (txtVerse.getText().trim().length() == 0)
	    return;
	int ayah = Integer.parseInt(txtVerse.getText().trim());

        // surah_lines holds each surah's verse count as text, indexed like surah_list by the
        // zero-based selectedSurah.
        int surah_verses = Integer.parseInt(this.main.surah_lines[this.main.selectedSurah]);

        // Accepted values run from 1 to the smaller of 286 and the surah's count; a rejected
        // number leaves the dialog open for another try.
        if (ayah <= 0 || ayah > 286 || ayah > surah_verses) {
            JOptionPane.showMessageDialog(this, "Incorrect verse number supplied", "Verse not found", JOptionPane.ERROR_MESSAGE);
	    return;
	}

	Document doc = main.txtEditor.getDocument();
	try {
            String pageText = doc.getText(0, doc.getLength());
            // Find the first occurence of the ayah verse number after the bismilla
            int offset = pageText.indexOf(String.valueOf(ayah), 40);
            // If the number is not found, indexOf gives -1, setCaretPosition throws
            // IllegalArgumentException, and the catch leaves the caret where it was; the dialog
            // still closes.
            main.txtEditor.setCaretPosition(offset);
	    main.txtEditor.invalidate();
	    main.txtEditor.repaint();
	} catch (Exception ex) { }
	dispose();
    }
}
