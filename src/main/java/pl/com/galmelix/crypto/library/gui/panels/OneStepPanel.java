/*
 * Builds one step row: the description given at construction beside an initially blank icon label,
 * with both labels returned by getters so callers can change their text or icon afterwards.
 */
package pl.com.galmelix.crypto.library.gui.panels;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class OneStepPanel extends JPanel {

	private static final long serialVersionUID = 2363440946012054631L;
	private JLabel labelOneActionDescription;
	private JLabel labelOneActionIcon;

	public JLabel getLabelOneActionDescription() {
		return labelOneActionDescription;
	}

	public JLabel getLabelOneActionIcon() {
		return labelOneActionIcon;
	}

	public OneStepPanel(String description) {
		this.labelOneActionDescription = new JLabel();
		this.labelOneActionIcon = new JLabel();
		labelOneActionDescription.setText(description);

		// The icon label starts empty, yet its 27-pixel width is reserved regardless of content.
		labelOneActionIcon.setText("");
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);

		// The description gets the spare width (preferred 184, unbounded) and the icon a fixed 27
		// pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().add(labelOneActionDescription,
						GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED).add(
								labelOneActionIcon,
								GroupLayout.PREFERRED_SIZE, 27,
								GroupLayout.PREFERRED_SIZE)));
		// Both labels prefer 22 pixels of height and stretch with the panel.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(labelOneActionIcon, GroupLayout.DEFAULT_SIZE, 22,
						Short.MAX_VALUE).add(labelOneActionDescription,
						GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE));
	}

}
