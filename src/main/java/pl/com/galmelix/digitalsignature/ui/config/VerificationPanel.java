package pl.com.galmelix.digitalsignature.ui.config;

import pl.com.galmelix.digitalsignature.config.Profile;

/**
 * Configuration page with no controls, so both directions of sync do nothing. The layout only
 * reserves a 550 by 345 area, the same as the preferred size of TimeStampingPanel.
 */
public class VerificationPanel extends AbstractConfigPanel {

    /** Creates new form VerificationPanel */
    public VerificationPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        params2Components();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 550, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 345, Short.MAX_VALUE));
    }// </editor-fold>//GEN-END:initComponents

    private void params2Components() {
    }

    @Override
    public void components2params() {
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    // End of variables declaration//GEN-END:variables
}
