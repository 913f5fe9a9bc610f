/*
 * Shows a fixed mock-up of a step list in a window that ends the JVM when closed. The constructor
 * builds every component and its GroupLayout arrangement in one pass, then packs the frame to the
 * preferred sizes. Two step rows, each a text label to the left of a 27-pixel icon label, are
 * stacked in one panel above an empty titled panel whose caption comes from MessageManager. main
 * is the only launcher and creates the frame on the Swing event thread.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class SupporterPanels extends JFrame {

	private static final long serialVersionUID = -7237970627969755705L;

	/** 
     * Creates new form SupporterPanels
     */
    public SupporterPanels() {
        // All fields stay null until initComponents runs, so any code added here must come after
        // this call.
        initComponents();
    }

    /** 
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        panelAllStep = new JPanel();
        panelOneStep = new JPanel();
        labelOneActionDescription = new JLabel();
        labelOneActionIcon = new JLabel();
        extraPanel = new JPanel();
        labelOneActionIcon2 = new JLabel();
        labelOneActionDescription2 = new JLabel();
        panelSteps = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        labelOneActionDescription.setText("Akcja");

        labelOneActionIcon.setText("Ikona");

        GroupLayout panelOneStepLayout = new GroupLayout(panelOneStep);
        panelOneStep.setLayout(panelOneStepLayout);
        // The description label absorbs spare width (preferred 174, unbounded maximum) while the
        // icon label stays at exactly 27 pixels.
        panelOneStepLayout.setHorizontalGroup(
            panelOneStepLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, panelOneStepLayout.createSequentialGroup()
                .add(labelOneActionDescription, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(labelOneActionIcon, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        );
        // BASELINE alignment lines up the text of the two labels; both may grow taller than their
        // preferred 22 pixels.
        panelOneStepLayout.setVerticalGroup(
            panelOneStepLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelOneStepLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(labelOneActionIcon, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .add(labelOneActionDescription, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE))
        );

        labelOneActionIcon2.setText("Ikona");

        labelOneActionDescription2.setText("Akcja");

        GroupLayout extraPanelLayout = new GroupLayout(extraPanel);
        extraPanel.setLayout(extraPanelLayout);
        // Unlike the first row, the description is fixed at 164 pixels and the gap before the icon
        // (preferred 16, unbounded) takes the spare width, so the icon is pushed to the right
        // edge.
        extraPanelLayout.setHorizontalGroup(
            extraPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, extraPanelLayout.createSequentialGroup()
                .add(labelOneActionDescription2, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
                .add(labelOneActionIcon2, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        );
        // Both labels in this row are fixed at 22 pixels high.
        extraPanelLayout.setVerticalGroup(
            extraPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(extraPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(labelOneActionIcon2, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .add(labelOneActionDescription2, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout panelAllStepLayout = new GroupLayout(panelAllStep);
        panelAllStep.setLayout(panelAllStepLayout);
        // Both rows stretch to the full width of panelAllStep.
        panelAllStepLayout.setHorizontalGroup(
            panelAllStepLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelOneStep, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(extraPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Rows stack at preferred height with a related gap between them, then a trailing gap that
        // prefers 172 pixels and can grow.
        panelAllStepLayout.setVerticalGroup(
            panelAllStepLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelAllStepLayout.createSequentialGroup()
                .add(panelOneStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(extraPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(172, Short.MAX_VALUE))
        );

        // Font style 0 is Font.PLAIN, and the caption is looked up by key through MessageManager
        // at construction time.
        panelSteps.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage("REALIZED_JOB"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 0)));

        GroupLayout panelStepsLayout = new GroupLayout(panelSteps);
        panelSteps.setLayout(panelStepsLayout);
        // panelSteps has no children, so these gaps alone reserve a preferred area of 191 by 158
        // pixels that can grow without bound.
        panelStepsLayout.setHorizontalGroup(
            panelStepsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 191, Short.MAX_VALUE)
        );
        panelStepsLayout.setVerticalGroup(
            panelStepsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 158, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The non-resizable parallel group keeps the column at its preferred width, and both
        // panels, having unbounded maxima, fill it, so they share one width; a trailing gap
        // preferring 178 pixels takes the rest.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, panelAllStep, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, panelSteps, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(178, Short.MAX_VALUE))
        );
        // Vertically panelAllStep sits above panelSteps, each at preferred height, followed by a
        // growable trailing gap of preferred 91 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(panelAllStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelSteps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(91, Short.MAX_VALUE))
        );

        // pack must follow all setLayout calls, since it sizes the frame from the preferred sizes
        // those layouts report.
        pack();
    }// </editor-fold>

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Construction and display are posted to the event dispatch thread, because Swing
        // components are meant to be created and shown there.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new SupporterPanels().setVisible(true);
            }
        });
    }
    // Variables declaration
    private JLabel labelOneActionDescription;
    private JLabel labelOneActionDescription2;
    private JLabel labelOneActionIcon;
    private JLabel labelOneActionIcon2;
    private JPanel panelAllStep;
    private JPanel panelOneStep;
    private JPanel panelSteps;
    private JPanel extraPanel;
    // End of variables declaration
}
