/*
 * Drives an option-switching panel. A group of buttons is styled by selection and hover, and
 * choosing a button copies its caption and icon into header labels and swaps in the matching
 * settings panel for the shared profile. Before a panel is replaced, its edits are written into
 * the profile through components2params, and the public components2params does the same for the
 * panel currently shown. The constructor picks the starting panel from the button already selected
 * in the group.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.digitalsignature.config.Profile;

/**
 * The ConfigMouseListener is an action listener which handles serveral option
 * buttons functionality.
 */
public class ConfigMouseListener implements MouseListener, MouseMotionListener,
		ChangeListener, ActionListener {

	private ButtonGroup buttonGroup = null;

	// текущие настройки
	private JLabel currentOptionIcon = null;

	private JLabel currentOptionLabel = null;

	private JPanel contentPanel = null;

	private Profile profile = null;

	private Profile defaultProfile = null;

	/**
	 * Panel currently shown; it stays null until the first actionPerformed, so the first switch
	 * saves nothing.
	 */
	private AbstractConfigPanel currentConfigPanel = null;

	public ConfigMouseListener(ButtonGroup buttonGroup, JLabel buttonIcon,
			JLabel currentOptionLabel, JPanel contentPanel, Profile profile,
			Profile defaultProfile) {
		this.buttonGroup = buttonGroup;
		this.currentOptionIcon = buttonIcon;
		this.currentOptionLabel = currentOptionLabel;
		this.contentPanel = contentPanel;
		this.profile = profile;
		this.defaultProfile = defaultProfile;
		initGUI();
	}

	private void initGUI() {
		// The group must already have a selected button; if none is selected, no panel appears
		// until a button fires an action.
		Enumeration en = buttonGroup.getElements();
		while (en.hasMoreElements()) {
			AbstractButton button = (AbstractButton) en.nextElement();
			if (button.isSelected()) {
				setButtonLayout(button);
				// A synthetic event from the selected button reuses actionPerformed to fill the
				// header labels and the content panel.
				ActionEvent event = new ActionEvent(button, 0, null);
				actionPerformed(event);
				break;
			}
		}
	}

	public void mouseMoved(MouseEvent evt) {
		evt.getComponent().setBackground(ConfigDialog.COLOR_2);
	}

	public void mouseExited(MouseEvent evt) {
		// Assumes the listener is registered only on AbstractButton components; this restores the
		// selected or plain look that mouseMoved overrode.
		AbstractButton button = (AbstractButton) evt.getComponent();
		setButtonLayout(button);
	}

	public void stateChanged(ChangeEvent evt) {
		// Restyles every button, because a selection change turns one button on and another off.
		Enumeration en = buttonGroup.getElements();
		while (en.hasMoreElements()) {
			AbstractButton button = (AbstractButton) en.nextElement();
			setButtonLayout(button);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		AbstractButton button = (AbstractButton) evt.getSource();
		currentOptionLabel.setText(button.getText());
		currentOptionIcon.setIcon(button.getIcon());
		// The button's component name, not its visible text, selects the panel.
		showContentPanel(button.getName());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Установка внешнего вида кнопки
	 * 
	 * @param button
	 */
	private void setButtonLayout(AbstractButton button) {
		if (button.isSelected()) {
			button.setBorderPainted(true);
			button.setBackground(ConfigDialog.COLOR_3);
		} else {
			button.setBorderPainted(false);
			button.setBackground(ConfigDialog.COLOR_1);
		}
	}

	/**
	 * Упрощенная развертка контента
	 * 
	 * @param name
	 */
	private void showContentPanel(String name) {
		if (currentConfigPanel != null)
			currentConfigPanel.components2params();
		// Unknown names, including null, fall back to VerificationPanel. A new panel is built each
		// time, so it reads the profile after the previous panel has saved into it.
		if ("signature".equals(name))
			currentConfigPanel = new SignaturePanel(profile, defaultProfile);
		else if ("verification".equals(name))
			currentConfigPanel = new VerificationPanel(profile, defaultProfile);
		else if ("timeStamping".equals(name))
			currentConfigPanel = new TimeStampingPanel(profile, defaultProfile);
		else if ("netParams".equals(name))
			currentConfigPanel = new NetParamsPanel(profile, defaultProfile);
		else
			currentConfigPanel = new VerificationPanel(profile, defaultProfile);
		contentPanel.removeAll();
		contentPanel.add(currentConfigPanel);
		contentPanel.updateUI();
	}

	/**
	 * Call this before reading the profile so that edits in the visible panel are kept; it does
	 * nothing before any panel is shown.
	 */
	public void components2params() {
		if (currentConfigPanel != null)
			currentConfigPanel.components2params();
	}

}
