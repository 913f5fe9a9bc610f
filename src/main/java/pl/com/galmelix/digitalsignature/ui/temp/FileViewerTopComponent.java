/*
 * A NetBeans window-system component that lays out a read-only file path field on top, a bordered
 * view area in the middle, and right-aligned sign ("Podpisz") and verify ("Weryfikuj") buttons at
 * the bottom. Callers get it through findInstance, which asks WindowManager for the component
 * registered under PREFERRED_ID and falls back to the lazily created getDefault instance.
 * Serialization swaps the component for ResolvableHelper, whose readResolve returns getDefault
 * again, so a read stream yields that shared instance. PERSISTENCE_NEVER keeps the window system
 * from saving it between sessions.
 */
package pl.com.galmelix.digitalsignature.ui.temp;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.ErrorManager;
import org.openide.awt.Mnemonics;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.commandline.Command;

/**
 * Topcomponent obs³uguj¹cy przegl¹danie wybranego pliku.
 */
public final class FileViewerTopComponent extends TopComponent {

    /**
     * Created lazily by getDefault; the static methods that touch it are synchronized, so two
     * threads cannot both create it.
     */
    private static FileViewerTopComponent instance;
    /**
     * The path to the icon used by the component and its open action.
     */
    static final String ICON_FILE = "icon-viewer16.gif"; // NOI18N
    /**
     * Returned by preferredID for registration and used by findInstance for lookup, so the window
     * system finds this component under the same id.
     */
    private static final String PREFERRED_ID = "FileViewerTopComponent"; // NOI18N
    private Command cmd = null;

    public FileViewerTopComponent(Command cmd) {
    }

    /**
     * Builds three stacked panels (top with the path field, middle view area, bottom with the
     * buttons), each with its own GroupLayout, then stacks them in this component.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents

    private void initComponents() {

        topPanel = new JPanel();
        fileTextField = new JTextField();
        viewPanel = new JPanel();
        bottomPanel = new JPanel();
        buttonPanel = new JPanel();
        signatureButton = new JButton();
        verificationButton = new JButton();

        // The field only displays the path; the user cannot edit it.
        fileTextField.setEditable(false);
        fileTextField.setFont(new Font("Arial", 0, 11));

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        // Horizontally the field fills the panel between the standard container gaps, starting at
        // 540 pixels and growing up to Short.MAX_VALUE.
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().addContainerGap().add(fileTextField, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE).addContainerGap()));
        // Vertically the field keeps its preferred height; the trailing gap may grow, so extra
        // height goes below the field.
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().addContainerGap().add(fileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // A 1x1 grid makes whatever single component is added stretch over the whole view area.
        viewPanel.setLayout(new GridLayout(1, 1));
        viewPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        // Right-aligned flow puts the two buttons at the right edge of the bottom panel.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        signatureButton.setFont(new Font("Arial", 0, 11));
        Mnemonics.setLocalizedText(signatureButton, "Podpisz");
        // Minimum, preferred and maximum are all 80x23, so both buttons keep the same fixed size
        // whatever their label.
        signatureButton.setMaximumSize(new Dimension(80, 23));
        signatureButton.setMinimumSize(new Dimension(80, 23));
        signatureButton.setPreferredSize(new Dimension(80, 23));
        signatureButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                signatureButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(signatureButton);

        verificationButton.setFont(new Font("Arial", 0, 11));
        Mnemonics.setLocalizedText(verificationButton, "Weryfikuj");
        verificationButton.setMaximumSize(new Dimension(80, 23));
        verificationButton.setMinimumSize(new Dimension(80, 23));
        verificationButton.setPreferredSize(new Dimension(80, 23));
        verificationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                verificationButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(verificationButton);

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(buttonPanel, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE).addContainerGap()));
        // The button panel starts 33 pixels high and is anchored to the trailing (bottom) edge of
        // its panel.
        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup().addContainerGap().add(buttonPanel, GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE).addContainerGap()));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // All three panels stretch to the full width; the view panel supplies the 560 pixel
        // default width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(viewPanel, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE));
        // Top and bottom panels keep their preferred heights, while the view panel (278 pixels by
        // default) takes all remaining height when the window is resized.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(viewPanel, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    }// </editor-fold>//GEN-END:initComponents

private void verificationButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_verificationButtonActionPerformed
}//GEN-LAST:event_verificationButtonActionPerformed

private void signatureButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_signatureButtonActionPerformed
}//GEN-LAST:event_signatureButtonActionPerformed

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files
     * only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized FileViewerTopComponent getDefault() {
        if (instance == null) {
            // Created with a null command.
            instance = new FileViewerTopComponent(null);
        }
        return instance;
    }

    /**
     * Obtain the FileViewerTopComponent instance. Never call {@link #getDefault}
     * directly!
     */
    public static synchronized FileViewerTopComponent findInstance() {
        // The window system looks the component up by id among the components it knows about.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        // Not registered: a warning is logged and the lazily created default instance is returned
        // instead.
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find FileViewer component. It will not be located properly in the window system."); // NOI18N
            return getDefault();
        }
        // Registered and of this class: the window system's own instance is returned.
        if (win instanceof FileViewerTopComponent) {
            return (FileViewerTopComponent) win;
        }
        // The id is taken by a component of another class, so the shared default instance is used
        // after a warning.
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + //NOI18N
                "' ID. That is a potential source of errors and unexpected behavior."); //NOI18N
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system never stores this component, so it is not restored at the next start.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Replaces this object in the stream with a serialized form.
     */
    public Object writeReplace() {
        // The helper carries no state; on reading it resolves to getDefault.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return FileViewerTopComponent.getDefault();
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel bottomPanel;
    private JPanel buttonPanel;
    /**
     * Shows the file path; it is set read-only in initComponents.
     */
    private JTextField fileTextField;
    private JButton signatureButton;
    private JPanel topPanel;
    private JButton verificationButton;
    /**
     * Bordered centre area; its 1x1 grid layout lets one added component fill it.
     */
    private JPanel viewPanel;
    // End of variables declaration//GEN-END:variables
}
