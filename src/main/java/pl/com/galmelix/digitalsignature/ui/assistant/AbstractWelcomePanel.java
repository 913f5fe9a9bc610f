/*
 * A base for the first page of an assistant: a large icon on the left and an enlarged title above
 * a description. Its constructor builds the layout right away, so the subclass's getIcon, getTitle
 * and getDescription must work before its own fields are initialized. The page shows only Next,
 * runs no task and handles no task data.
 */
package pl.com.galmelix.digitalsignature.ui.assistant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;

public abstract class AbstractWelcomePanel extends AbstractTaskAssistantPanel {

    public AbstractWelcomePanel() {
        initComponents();
    }

    @SuppressWarnings("nls")
    private void initComponents() {
        setLayout(new BorderLayout());

        JLabel imageLabel = new JLabel(getIcon());
        add(imageLabel, BorderLayout.WEST);

        JPanel centerPanel = new JPanel(new FlowLayout());

        // Fixed preferred sizes of 400×100 and 400×200 make FlowLayout stack the title above the
        // description instead of placing them side by side.
        JLabel titleLabel = new JLabel("<html>" + getTitle() + "</html>");
        titleLabel.setFont(new Font("Arial", Font.BOLD, 24));
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setVerticalAlignment(SwingConstants.CENTER);
        titleLabel.setPreferredSize(new Dimension(400, 100));
        centerPanel.add(titleLabel);

        JLabel descriptionLabel = new JLabel("<html>" + getDescription() + "</html>");
        descriptionLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        descriptionLabel.setPreferredSize(new Dimension(400, 200));
        centerPanel.add(descriptionLabel);

        add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean isBackButton() {
        return false;
    }

    @Override
    public boolean isNextButton() {
        return true;
    }

    @Override
    public boolean isFinishButton() {
        return false;
    }

    @Override
    public boolean isExecuteTask() {
        return false;
    }

    /**
     * Declared abstract again so that every concrete welcome page must name the page that follows
     * it.
     */
    @Override
    public abstract AbstractTaskAssistantPanel getNextPanel();

    @Override
    public void setTaskWrapper(AbstractTask taskWrapper) {
    }

    @Override
    public void updateTaskWrapper() {
    }

}
