/*
 * A base for every assistant page. It declares the queries a page answers about its Back, Next and
 * Finish buttons, how it links to the next page, and how it reads and writes a task. It also keeps
 * a set of button-state listeners, which changeButtonState notifies in turn, and builds the shared
 * header strip from the subclass's title, description and icon.
 */
package pl.com.galmelix.digitalsignature.ui.assistant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;

public abstract class AbstractTaskAssistantPanel extends JPanel {
    protected static final String BDL_TITLE = "title";

    protected static final String BDL_DESCRIPTION = "description";

    /**
     * A raw map used as a set: each listener is stored as its own key and value, so adding an
     * equal listener twice leaves one entry.
     */
    private Map listenerMap = new HashMap();

    protected abstract String getTitle();

    protected abstract String getDescription();

    protected abstract Icon getIcon();

    public abstract boolean isBackButton();

    public abstract boolean isNextButton();

    public abstract boolean isFinishButton();

    public abstract boolean isExecuteTask();

    public abstract AbstractTaskAssistantPanel getNextPanel();

    public abstract void setTaskWrapper(AbstractTask taskWrapper);

    public abstract void updateTaskWrapper();

    public void addButtonStateListener(IAssistantButtonStateListener listener) {
        listenerMap.put(listener, listener);
    }

    protected Map getButtonStateListener() {
        return listenerMap;
    }

    /**
     * Subclasses call this after their state changes so that every registered listener can
     * re-query the button flags; HashMap gives no fixed notification order.
     */
    protected void changeButtonState() {
        Iterator it = listenerMap.keySet().iterator();
        while (it.hasNext()) {
            IAssistantButtonStateListener listener = (IAssistantButtonStateListener) it.next();
            listener.changeButtonState();
        }
    }

    @SuppressWarnings("nls")
    protected JPanel getHeaderPanel() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        // The width of 638 sets the header's preferred width.
        headerPanel.setPreferredSize(new Dimension(638, 62));

        JLabel iconLabel = new JLabel(getIcon());
        headerPanel.add(iconLabel, BorderLayout.EAST);

        // Two equal grid rows stack the title over the description, with the icon at the right
        // edge and a separator line along the bottom.
        JPanel titlePanel = new JPanel(new GridLayout(2, 1));
        JLabel titleLabel = new JLabel(getTitle());
        titleLabel.setFont(new Font("Arial", Font.BOLD, 14));
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        titleLabel.setPreferredSize(new Dimension(300, 30));
        titlePanel.add(titleLabel);

        // Wrapping the text in html lets the JLabel render markup and wrap long descriptions
        // across lines.
        JLabel descriptionLabel = new JLabel("<html>" + getDescription() + "</html>");
        descriptionLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        titlePanel.add(descriptionLabel);
        headerPanel.add(titlePanel, BorderLayout.CENTER);

        headerPanel.add(new JSeparator(), BorderLayout.SOUTH);
        return headerPanel;
    }

}
