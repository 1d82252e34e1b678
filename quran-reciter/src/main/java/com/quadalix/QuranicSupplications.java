/*
 * Window that shows supplication verses as a tree of topics and moves the MainWindow given to the
 * constructor to the verse the user picks. jbInit unpacks each entry of duaTopicAyahs into a surah
 * and an ayah, builds a leaf labelled with the surah name from MainWindow.surah_list plus the
 * numbers, and hangs it under its topic. The Goto button reads those numbers back out of the
 * selected leaf's text and writes them into MainWindow's selectedSurah and selectedVerse before
 * calling UpdateSurah.
 */
package com.quadalix;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Show's a Tree containing the Supplications / Duas found in the Noble Qur'an.
 */
public class QuranicSupplications extends JFrame
{
    MainWindow main = null;

    /**
     * Topic names, parallel to the rows of duaTopicAyahs: name i labels row i, and both hold
     * twelve entries.
     */
    private static final String[] duaTopics = {"Faith", "Submission", "Praise", "Patience", "Guidance",
					       "Forgiveness", "Family", "Provisions", "Knowledge", "Thanks",
					       "Protection", "Others" };
    // Each entry packs the surah number in the high 16 bits and the ayah number in the low 16 bits
    private static int[][] duaTopicAyahs = {
	// Faith
	{131211, 196661, 458841, 786540, 1179662, 2555915 },
	// Submission
	{131228, 196628, 393295, 393378, 458948, 720952, 721019, 917542, 1638458, 1704014, 2555950, 4390941 },
	// Praise
	{196799, 262215, 393316, 458806, 983138, 1114220, 1507342, 1638461, 1966097, 2359379, 2621504, 2818130, 2818133, 3604558, 3866647, 4194305, 4390913, 5701633, 7208963 },
	// Patience
	{131322, 458878, 786518, 917516, 1048703, 1114208, 2883596 }, 
	// Guidance
	{196616, 393293, 458799, 1179658, 1835030 }, 
	// Forgiveness
	{131357, 131358, 196755, 196801, 196624, 458775, 458895, 1376343, 1507446, 1835024, 3932164, 4325384, 4325405 }, 
	// Family
	{131200, 196646, 917544, 1114136, 1376345, 1638474, 2424932, 3014671, 4653084 }, 
	// Provisions
	{131273, 196802, 327794, 1310745, 1835032 }, 
	// Knowledge
	{1310834, 1704019 },
	// Thanks
	{458795, 1769512, 1835078, 2555970, 2949156 }, 
	// Protection
	{589950, 655445, 720943, 786496, 786533, 1507425, 1638465, 2228265, 7405569, 7471105 }, 
	// Others
	{458908, 2621441 }
    };

    JScrollPane scrollPane = new JScrollPane();
    /**
     * Built in jbInit; until then it is null.
     */
    JTree treeMain = null;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton btnClose = new JButton();
    JButton btnGoto = new JButton();

    public QuranicSupplications(MainWindow _main)
    {
	main = _main;
	try {
            jbInit();
            setIconImage(new ImageIcon(QuranicSupplications.class.getResource("/images/smallicon.png")).getImage());
	}
	catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Supplication Categories");
        int surah, ayah;
        for (int i = 0; i < duaTopics.length; i++) {
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(duaTopics[i]);
            root.add(child);
	    for (int j = 0; j < duaTopicAyahs[i].length; j++) {
		// For 131211, 131211 >> 16 gives 2 and 131211 & 0xffff gives 139, so the leaf reads surah
		// 2, ayah 139.
		surah = duaTopicAyahs[i][j] >> 16;
		ayah = duaTopicAyahs[i][j] & 0x0000ffff;
            	// Surah numbers are 1-based, so surah - 1 indexes surah_list. The text must keep the
            	// "Name [surah:ayah]" form that btnGoto_mouseClicked parses.
            	DefaultMutableTreeNode grandChild = new DefaultMutableTreeNode(
				main.surah_list[surah - 1] + " [" + surah + ":" + ayah + "]");
	        child.add(grandChild);
	    }
	}
	treeMain = new JTree(root);
	treeMain.addTreeSelectionListener(new QuranicSupplications_jTree1_treeSelectionAdapter(this));
	btnClose.setText("    Close    ");
	btnClose.addMouseListener(new QuranicSupplications_btnClose_mouseAdapter(this));
	setResizable(false);
	setTitle("Dua's in the Noble Qur'an");
	btnGoto.addMouseListener(new QuranicSupplications_btnGoto_mouseAdapter(this));
        btnGoto.setText("Goto Verse");
	getContentPane().add( scrollPane, BorderLayout.CENTER);
	getContentPane().add( jPanel1, BorderLayout.SOUTH );
	jPanel1.add(btnGoto, null);
        jPanel1.add(btnClose, null);
	scrollPane.getViewport().add(treeMain);
    }

    /**
     * Selection changes do nothing by themselves; navigation happens only when the Goto button is
     * clicked.
     */
    public void jTree1_valueChanged(TreeSelectionEvent e)
    {
    }

    /**
     * Works only on a leaf: for a topic or the root there is no '[', so the second nextToken
     * throws, and the catch makes the click a no-op, as it does when nothing is selected.
     */
    public void btnGoto_mouseClicked(MouseEvent mouseEvent)
    {
	try {
	    // Node text has the form "Name [surah:ayah]"
	    String node = treeMain.getLastSelectedPathComponent().toString();
	    StringTokenizer st = new StringTokenizer(node, "[");
	    st.nextToken();
	    // For "Name [2:139]" the tokens are "2:139]", then "2" and "139]", then "139".
	    String token = st.nextToken().trim();
	    st = new StringTokenizer(token, ":");
	    token = st.nextToken();
	    int surah = Integer.parseInt(token);
	    st = new StringTokenizer(st.nextToken(), "]");
	    token = st.nextToken();
	    int ayah = Integer.parseInt(token);

	    // selectedSurah is zero-based like surah_list, while the ayah is kept as parsed; both are
	    // set before UpdateSurah so that call sees the new position.
	    main.selectedSurah = surah - 1;
	    main.selectedVerse = ayah;
            main.UpdateSurah();
	}
	catch (Exception ex) {}
    }

    public void btnClose_mouseClicked(MouseEvent mouseEvent)
    {
        dispose();
    }
}
