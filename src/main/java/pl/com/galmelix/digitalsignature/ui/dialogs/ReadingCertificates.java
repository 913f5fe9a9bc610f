/*
 * Stand-alone busy dialog showing a logo, a changeable message and an indeterminate progress bar,
 * laid out by form-builder code. It extends JDialog directly, so this class calls neither
 * addEscapeAction nor setLocationByFrame. The constructor and setMessage both keep the current
 * text when given null, so callers can update the message while the dialog is up.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import javax.swing.JDialog;

public class ReadingCertificates extends JDialog {

    /**
     * The modal argument goes to the JDialog constructor, but initComponents then calls
     * setModal(true), so every instance ends up modal.
     */
    public ReadingCertificates(java.awt.Frame parent, boolean modal, String message) {
        super(parent, modal);
        initComponents();
        if (message != null) {
            jLabel1.setText(message);
        }
    }

    /**
     * Null is ignored and does not clear the label.
     */
    public void setMessage(String message) {
        if (message != null) {
            jLabel1.setText(message);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        // The close box disposes the dialog, so the user can dismiss it before the caller does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Forces modality whatever the constructor was given. A modal setVisible(true) blocks its
        // caller until the dialog is hidden.
        setModal(true);
        setResizable(false);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The logo is loaded from the classpath by an absolute resource path, so the image must be
        // packaged with the application.
        jLabel8.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/crypto/library/gui/resources/logo2.gif"))); // NOI18N

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        jProgressBar1.setIndeterminate(true);

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Default text, kept when the constructor gets a null message.
        jLabel1.setText("Odczytuję certyfikaty z karty");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The bar stretches across the panel, at least 414 wide. The label sits between a flexible
        // left gap of at least 134 and a fixed 125-pixel right gap, so it stays 125 pixels from
        // the right edge and longer text grows leftward.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jProgressBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(134, Short.MAX_VALUE)
                .add(jLabel1)
                .add(125, 125, 125))
        );
        // Vertically the label is fixed at 14 pixels high, followed by a gap of at least 17, then
        // the bar.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 17, Short.MAX_VALUE)
                .add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Logo at the top, then 14 pixels, then the titled panel inset 10 pixels on each side.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jLabel8)
            .add(jPanel1Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(10, 10, 10))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel8)
                .add(14, 14, 14)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the dialog from these preferred sizes, and the dialog cannot be resized
        // afterwards.
        pack();
    }// </editor-fold>

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Preview launcher. It builds the dialog on the event dispatch thread with an
                // unshown JFrame as parent and a null message, so the default text appears.
                new ReadingCertificates(new javax.swing.JFrame(), true, null).setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    /**
     * Logo label. The message label that setMessage changes is jLabel1.
     */
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration//GEN-END:variables
}
