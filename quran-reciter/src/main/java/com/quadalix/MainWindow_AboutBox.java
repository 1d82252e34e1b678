/*
 * Fixed-size About dialog with absolutely placed labels and a Close button. Both the Close button
 * and the window's close control dispose it.
 */
package com.quadalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MainWindow_AboutBox extends JDialog
{
	public MainWindow_AboutBox() {
		try {
			// The window's close control disposes the dialog instead of the JDialog default of
			// hiding it.
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			jbInit();
		} catch (Exception exception) { exception.printStackTrace(); }
	}
	
	private void jbInit() throws Exception
	{
		// Places the dialog at the screen origin at 410 by 154; with setResizable(false) below,
		// the user cannot change that size.
		this.setBounds(0,0,410,154);
		jLabel1.setFont(new Font("Arial", Font.BOLD, 16));
		jLabel1.setForeground(new Color(0, 138, 201));
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setText("Qir'at Quran Reciter");
		jLabel1.setBounds(new Rectangle(3, 5, 195, 20));
		// With no layout manager, each component appears only where its own setBounds puts it.
		this.getContentPane().setLayout(null);
		this.getContentPane().setBackground(new Color(255, 255, 220));
		this.setResizable(false);
		this.setTitle("About Qir'at Quran Reciter for PCs");
		jLabel3.setFont(new Font("Arial", Font.BOLD, 9));
		jLabel3.setForeground(new Color(255, 125, 0));
		jLabel3.setText("v1.04");
		jLabel3.setBounds(new Rectangle(185, 10, 75, 16));
		jLabel5.setFont(new Font("Arial", Font.PLAIN, 10));
		jLabel5.setText("Copyrights 2007 reciter-software.example All rights reserved.");
		jLabel5.setBounds(new Rectangle(3, 64, 306, 23));
		// jLabel2 is added before its font, text and bounds are set at the end of jbInit; those
		// later settings still apply to the added component.
		this.getContentPane().add(jLabel2);
		jButton1.setBounds(new Rectangle(110, 89, 96, 27));
		jButton1.setText("Close");
		jButton1.addMouseListener(new MainWindow_AboutBox_jButton1_mouseAdapter(this));
		jLabel4.setFont(new Font("Arial", Font.PLAIN, 10));
		jLabel4.setText("The Quranic data and its English translations have been certified by Darussalam");
		jLabel4.setBounds(new Rectangle(3, 42, 420, 23));
		this.getContentPane().add(jLabel1, null);
		this.getContentPane().add(jLabel3);
		this.getContentPane().add(jButton1);
		this.getContentPane().add(jLabel5);
		this.getContentPane().add(jLabel4);
		jLabel2.setFont(new Font("Arial", Font.ITALIC, 9));
		jLabel2.setText("for Windows, Mac OS X, Solaris and Linux");
		jLabel2.setBounds(new Rectangle(25, 21, 197, 20));
	}
	/**
	 * Field initializers run before the constructor body, so these exist when jbInit runs.
	 */
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JButton jButton1 = new JButton();
	JLabel jLabel5 = new JLabel();
	
	public void jButton1_mouseClicked(MouseEvent e)
	{
		dispose();
	}
}
