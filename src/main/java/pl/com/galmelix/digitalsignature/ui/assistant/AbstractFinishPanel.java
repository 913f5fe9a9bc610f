/*
 * A base for the last page of a task assistant, offering a choice between running the task now and
 * adding it to a queue. The constructor builds the whole layout at once, and the header comes from
 * the inherited getHeaderPanel, which calls the subclass's getTitle, getDescription and getIcon.
 * Those methods therefore run while the superclass is being constructed, before the subclass's own
 * fields are assigned. The selected radio button is the only state, and isExecuteTask reads it.
 */
package pl.com.galmelix.digitalsignature.ui.assistant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public abstract class AbstractFinishPanel extends AbstractTaskAssistantPanel {
    private static final String BDL_EXECUTE_TASK = "executeTask";

    private static final String BDL_ADD_TASK_TO_QUEUE = "addTaskToQueue";

    private JRadioButton addTaskListRadio;

    private JRadioButton executeTaskRadio;

    public AbstractFinishPanel() {
        initComponents();
    }

    private void initComponents() {
        // The one-cell grid makes the header fill the full width; the preferred width of 100
        // matters little next to the 62-pixel height.
        JPanel headerPanel = new JPanel(new GridLayout(1, 1));
        headerPanel.setPreferredSize(new Dimension(100, 62));
        headerPanel.add(getHeaderPanel());

        // The ButtonGroup keeps the two radios mutually exclusive, and pre-selecting execute means
        // isExecuteTask is true unless the user picks the queue option.
        ButtonGroup buttonGroup = new ButtonGroup();
        executeTaskRadio = new JRadioButton();
        executeTaskRadio.setSelected(true);
        executeTaskRadio.setText(ResourceManager.getString(
                AbstractFinishPanel.class, BDL_EXECUTE_TASK));
        executeTaskRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        executeTaskRadio.setMargin(new Insets(0, 0, 0, 0));
        buttonGroup.add(executeTaskRadio);

        addTaskListRadio = new JRadioButton();
        addTaskListRadio.setText(ResourceManager.getString(
                AbstractFinishPanel.class, BDL_ADD_TASK_TO_QUEUE));
        addTaskListRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        addTaskListRadio.setMargin(new Insets(0, 0, 0, 0));
        buttonGroup.add(addTaskListRadio);

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.PAGE_START);
        // The empty panels on the other three sides only add padding around the centre.
        add(new JPanel(), BorderLayout.PAGE_END);
        add(new JPanel(), BorderLayout.LINE_START);
        add(new JPanel(), BorderLayout.LINE_END);

        // With 14 equal rows but only three children, each row takes 1/14 of the height, so the
        // options sit near the top; the blank label is a spacer row.
        JPanel centerPanel = new JPanel(new GridLayout(14, 1));
        centerPanel.add(new JLabel());
        centerPanel.add(executeTaskRadio);
        centerPanel.add(addTaskListRadio);

        add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean isBackButton() {
        return true;
    }

    @Override
    public boolean isNextButton() {
        return false;
    }

    @Override
    public boolean isFinishButton() {
        return true;
    }

    @Override
    public boolean isExecuteTask() {
        return executeTaskRadio.isSelected();
    }

    /**
     * A null next panel together with Next disabled marks this page as the end of the sequence.
     */
    @Override
    public AbstractTaskAssistantPanel getNextPanel() {
        return null;
    }

    /**
     * This page holds no task settings, so there is nothing to load or write back.
     */
    @Override
    public void setTaskWrapper(AbstractTask taskWrapper) {
    }

    @Override
    public void updateTaskWrapper() {
    }

}
