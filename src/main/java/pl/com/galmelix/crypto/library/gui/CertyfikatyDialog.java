/*
 * Shows the certificates used for signing and for time-stamping in a modal dialog, each as a short
 * HTML summary in its own titled panel, and opens a detailed certificate dialog when the user
 * clicks a panel's icon. The constructor stores both certificates and builds the generated layout.
 * It then replaces the built-in Polish texts with MessageManager resources, centres the window on
 * the screen, and fills or hides each panel depending on whether its certificate is null. The two
 * click handlers read the same stored fields, so they show whatever certificate was passed to the
 * constructor. The close button disposes the dialog.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.ui.dialogs.CertificateInfoDialog;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;

/**
 * Dialog wyświetlający certyfikaty stosowane do podpisywania
 * i znakowania czasem danych.
 */
public class CertyfikatyDialog extends javax.swing.JDialog {
		
	/** Certyfikat podpisu */
	private KeyCertInfo signingCertInfo = null;  
	
	/** Certyfikat znakowania czasem */ 
	private KeyCertInfo timestampingCertInfo = null; 
	
	/**
	 * Konstruktor
	 * @param signingCertInfo Certyfikat podpisu
	 * @param timestampingCertInfo Certyfikat znakowania czasem
	 */
	public CertyfikatyDialog(KeyCertInfo signingCertInfo, KeyCertInfo timestampingCertInfo) {
		// The fields are set before any component exists because the icon click handlers read them
		// later, not the constructor parameters.
		this.signingCertInfo = signingCertInfo;
		this.timestampingCertInfo = timestampingCertInfo;
		
		// Must come first: setRes2Components and the code below use the panels, labels and button,
		// which are null until initComponents creates them.
		initComponents();
		
		// Overwrites the hard-coded Polish border titles and button text from initComponents with
		// texts from MessageManager.
		setRes2Components();
		
		
		// The size here comes from the pack() at the end of initComponents, measured while the
		// labels still hold their placeholder texts.
		Dimension d = getSize();
	    // Centres the dialog on the screen as half the screen size minus half the dialog size. For
	    // example, a 1920x1080 screen and a 600x250 dialog give x = 960 - 300 = 660 and y = 540 -
	    // 125 = 415.
	    setLocation((int)(getToolkit().getScreenSize().getWidth() / 2 - d.getSize().getWidth() / 2),
	    		(int)(getToolkit().getScreenSize().getHeight() / 2 - d.getSize().getHeight() / 2));
	    
		setResizable(false);
		// The hand cursor marks both icon labels as clickable; their mouse listeners open the
		// detailed certificate view.
		labelSigningCertIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		labelTSSCertIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    
	    // A null certificate hides its whole panel, so its icon cannot be clicked and its handler
	    // is never given a null certificate from the UI.
	    if (signingCertInfo != null) {
		    labelSigningCert.setText(CryptoHelper.toShortHTML(signingCertInfo));
		    
		    // The icon is chosen from the certificate's qualified flag. When no icon is returned,
		    // the label keeps the placeholder text set in initComponents.
		    Icon icon = CryptoHelper.getIconForCertificate(signingCertInfo.getQualified());
	    	if (icon != null) {
	    		// Clears the placeholder text so only the icon is shown next to the summary.
	    		labelSigningCertIcon.setText("");
	    		labelSigningCertIcon.setIcon(icon);
	    	}
	    	
	    	panelSigningCert.setVisible(true);
	    } else {
	    	panelSigningCert.setVisible(false);
	    }
	    
	    // this.timestampingCertInfo holds the same value as the parameter, which was assigned at
	    // the start of the constructor.
	    if (this.timestampingCertInfo != null) {
		    labelTSSCert.setText(CryptoHelper.toShortHTML(timestampingCertInfo));
		    
		    Icon icon = CryptoHelper.getIconForCertificate(timestampingCertInfo.getQualified());
	    	if (icon != null) {
	    		labelTSSCertIcon.setText("");
	    		labelTSSCertIcon.setIcon(icon);
	    	}
	    	
	    	panelTSSCert.setVisible(true);
	    } else {
	    	panelTSSCert.setVisible(false);
	    }

	    // Packs again so the window size fits the filled HTML labels and drops the space of any
	    // panel hidden above. The location set earlier is kept.
	    this.pack();
	}
		
	/**
	 * Ustawianie zasobów
	 */
	private void setRes2Components() {
		// Only texts change here. The font and colours passed to createTitledBorder repeat those
		// from initComponents, so the borders look the same apart from their titles.
		setTitle(MessageManager.getMessage("CERTIFICATES"));
		// Each title is padded with a space on both sides so the text does not touch the border
		// line. The time-stamping panel uses a black title, the signing panel a dark grey one.
		panelTSSCert.setBorder(javax.swing.BorderFactory.createTitledBorder(null, " " + MessageManager.getMessage("CERTIFICATE_TO_TIMESTAMPING") + " ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 0)));
		jButton1.setText(MessageManager.getMessage("CLOSE"));
		panelSigningCert.setBorder(javax.swing.BorderFactory.createTitledBorder(null, " " + MessageManager.getMessage("CERTIFICATE_TO_SIGNING") + " ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 51, 51)));

	}
	
	/**
	* This method is called from within the constructor to
	* initialize the form.
	*/
    private void initComponents() {//GEN-BEGIN:initComponents
        // Generated form code: every label gets a placeholder text that the constructor later
        // replaces or leaves, depending on the certificate and icon.
        panelTSSCert = new javax.swing.JPanel();
        labelTSSCert = new javax.swing.JLabel();
        labelTSSCertIcon = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        panelSigningCert = new javax.swing.JPanel();
        labelSigningCert = new javax.swing.JLabel();
        labelSigningCertIcon = new javax.swing.JLabel();

        // Being modal, setVisible(true) on this dialog blocks the caller until the dialog is
        // disposed, either by the close button or by the window's close box.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        panelTSSCert.setBorder(javax.swing.BorderFactory.createTitledBorder(null, " Certyfikat do znakowania czasem ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 0))); // NOI18N

        labelTSSCert.setText("jLabel1"); // NOI18N

        labelTSSCertIcon.setText("jLabel1"); // NOI18N
        labelTSSCertIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labelTSSCertIconMouseClicked(evt);
            }
        });

        // The summary label takes the free width (preferred 507, unbounded maximum), while the
        // icon keeps its own size at the trailing edge.
        org.jdesktop.layout.GroupLayout panelTSSCertLayout = new org.jdesktop.layout.GroupLayout(panelTSSCert);
        panelTSSCert.setLayout(panelTSSCertLayout);
        panelTSSCertLayout.setHorizontalGroup(
            panelTSSCertLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelTSSCertLayout.createSequentialGroup()
                .add(labelTSSCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labelTSSCertIcon))
        );
        // The label is at least 75 pixels high. A flexible gap of at least 44 pixels pushes the
        // 31-pixel-high icon to the panel's bottom edge.
        panelTSSCertLayout.setVerticalGroup(
            panelTSSCertLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(labelTSSCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelTSSCertLayout.createSequentialGroup()
                .addContainerGap(44, Short.MAX_VALUE)
                .add(labelTSSCertIcon, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        jButton1.setText("Zamknij"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonClick(evt);
            }
        });

        jPanel1.add(jButton1);

        panelSigningCert.setBorder(javax.swing.BorderFactory.createTitledBorder(null, " Certyfikat do podpisywania ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new java.awt.Color(51, 51, 51))); // NOI18N

        labelSigningCert.setText("jLabel1"); // NOI18N

        labelSigningCertIcon.setText("jLabel2"); // NOI18N
        labelSigningCertIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labelSigningCertIconMouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout panelSigningCertLayout = new org.jdesktop.layout.GroupLayout(panelSigningCert);
        panelSigningCert.setLayout(panelSigningCertLayout);
        panelSigningCertLayout.setHorizontalGroup(
            panelSigningCertLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelSigningCertLayout.createSequentialGroup()
                .add(labelSigningCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labelSigningCertIcon))
        );
        // Same scheme as the time-stamping panel, with a 41-pixel minimum gap and a 34-pixel-high
        // icon.
        panelSigningCertLayout.setVerticalGroup(
            panelSigningCertLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelSigningCertLayout.createSequentialGroup()
                .addContainerGap(41, Short.MAX_VALUE)
                .add(labelSigningCertIcon, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(labelSigningCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        // The two certificate panels share a non-resizable parallel group, so both take the width
        // of the wider one. The button panel is aligned to the trailing edge.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                        .add(panelSigningCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(panelTSSCert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE))
                .addContainerGap())
        );
        // From the top: a fixed 26-pixel gap, the signing panel, then the time-stamping panel. A
        // flexible gap of at least 15 pixels then pushes the button panel to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(26, 26, 26)
                .add(panelSigningCert, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panelTSSCert, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 15, Short.MAX_VALUE)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // This pack gives the size the constructor uses for centring.
        pack();
    }//GEN-END:initComponents

    /**
     * Obsługa zdarzenia kliknięcia na przycisk zamknięcia okna
     * @param evt
     */
    private void buttonClick(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonClick
        // Disposing ends the modal loop, so the code that showed this dialog continues.
        dispose();       				
    }//GEN-LAST:event_buttonClick

    /**
     * Obsługa zdarzenia kliknięcia na ikonce certyfiaktu podpisu
     * @param evt obiekt z danymi zdarzenia
     */
    private void labelSigningCertIconMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labelSigningCertIconMouseClicked
        // The detail dialog is modal and owned by this one, so this dialog stays blocked until the
        // detail view is closed.
        CertificateInfoDialog certDlg = new CertificateInfoDialog(this, true, CryptoHelper.toCertificateInfoWrapper(signingCertInfo));
        certDlg.setVisible(true);
    }//GEN-LAST:event_labelSigningCertIconMouseClicked

    /**
     * Obsługa zdarzenia kliknięcia na ikonce certyfiaktu stemplownaia czasem
     * @param evt obiekt z danymi zdarzenia
     */
    private void labelTSSCertIconMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_labelTSSCertIconMouseClicked
        CertificateInfoDialog certDlg = new CertificateInfoDialog(this, true, CryptoHelper.toCertificateInfoWrapper(timestampingCertInfo));
        certDlg.setVisible(true);
    }//GEN-LAST:event_labelTSSCertIconMouseClicked

    
    // Variables declaration//GEN-BEGIN:variables
       private javax.swing.JButton jButton1;
       private javax.swing.JPanel jPanel1;
       /**
        * The two certificate labels receive the HTML summaries. The two icon labels carry the
        * click listeners.
        */
       private javax.swing.JLabel labelSigningCert;
       private javax.swing.JLabel labelSigningCertIcon;
       private javax.swing.JLabel labelTSSCert;
       private javax.swing.JLabel labelTSSCertIcon;
       private javax.swing.JPanel panelSigningCert;
       private javax.swing.JPanel panelTSSCert;
       // End of variables declaration//GEN-END:variables    

	/**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
	   // Queues an empty task on the event dispatch thread, so running this class directly creates
	   // no dialog.
	   java.awt.EventQueue.invokeLater(new Runnable() {
		   public void run() {
		   }
	   });
	 }
}
