/*
 * Shows the configuration manager's profiles in a single-selection list and lets the user add,
 * edit, remove or activate one, or open global options and help. Each handler reads the selected
 * row, asks verifyPassword whether the operation may go ahead, then changes the ConfigManager,
 * commits it, writes a line to the console window and rebuilds the list with showList. Add and
 * edit hand a Profile to a modal ConfigDialog and commit only when its result is true; otherwise
 * they roll the manager back. The manager is fetched once in the constructor, and every handler
 * shares it.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.config.Profile;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogDisplayer;
import pl.com.galmelix.digitalsignature.ui.window.ConsoleTopComponent;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * The ConfigListDialog GUI diplays the list of available profiles and allows to
 * edit them.
 * 
 */
public class ConfigListDialog extends AbstractDialog {

	// верификация пароля перед сохранением конфигурации
	private static final int MODE_PASSWORD_BEFORE_SAVE_CONFIG = 1;

	// верификация пароля перед загрузкой конфигурации
	private static final int MODE_PASSWORD_BEFORE_LOAD_CONFIG = 2;

	/**
	 * Singleton manager that every handler reads and changes; it is assigned in the constructor
	 * before showList, which depends on it.
	 */
	private ConfigManager configManager = null;

	/** Creates new form ConfigListDialog */
	public ConfigListDialog(Frame parent, boolean modal) {
		super(parent, modal);
		// initComponents runs first because every later step, including setting the renderer and
		// calling showList, uses the components it creates.
		initComponents();
		this.addEscapeAction();
		this.setLocationByFrame(parent);
		HelpUtil.addHelpAction(this);
		setBundleProperties();
		// The renderer must be a ConfigListCellRenderer before showList runs, because showList
		// casts it to that type to pass the active index.
		configList.setCellRenderer(new ConfigListCellRenderer());
		this.configManager = ConfigManager.getInstance();
		showList();
	}

	/** Установка свойств с использованием файла ресурсов. */
	private void setBundleProperties() {
	}

	/**
	 * Отображение списка профилей
	 */
	private void showList() {
		// The handlers read only getSelectedIndex(), so the list allows only a single selected
		// row.
		configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The model is rebuilt from scratch on each call, so after an add, edit or remove the rows
		// match the manager's current profile names in the manager's order.
		String[] profileList = configManager.getProfileNames();
		DefaultListModel listModel = new DefaultListModel();
		for (int i = 0; i < profileList.length; i++)
			listModel.addElement(profileList[i]);
		((ConfigListCellRenderer) configList.getCellRenderer())
				.setActiveIndex(configManager.getActiveProfileIndex());
		configList.setModel(listModel);
		// Preselecting the active profile means that pressing Apply without picking another row
		// fails the idx != active check in acceptButtonActionPerformed, so the dialog only closes.
		configList.setSelectedIndex(configManager.getActiveProfileIndex());
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Builds the widgets and three GroupLayouts: the list with a column of action buttons
		// beside it, and a separator with Help, Apply and Cancel below both.
		jPanel1 = new JPanel();
		addButton = new JButton();
		removeButton = new JButton();
		editButton = new JButton();
		optionsButton = new JButton();
		jPanel2 = new JPanel();
		helpButton = new JButton();
		cancelButton = new JButton();
		acceptButton = new JButton();
		jSeparator1 = new JSeparator();
		jScrollPane1 = new JScrollPane();
		configList = new JList();

		// Closing through the window frame disposes the dialog without applying anything, the same
		// as Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Dost\u0119pne konfiguracje");
		setResizable(false);
		addButton.setFont(new java.awt.Font("Arial", 0, 11));
		addButton.setText("Dodaj");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		removeButton.setFont(new java.awt.Font("Arial", 0, 11));
		removeButton.setText("Usu\u0144");
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});

		editButton.setFont(new java.awt.Font("Arial", 0, 11));
		editButton.setText("Zmie\u0144");
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editButtonActionPerformed(evt);
			}
		});

		optionsButton.setFont(new java.awt.Font("Arial", 0, 11));
		optionsButton.setText("Opcje");
		optionsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				optionsButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
				GroupLayout.LEADING).add(
				jPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(jPanel1Layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(addButton, GroupLayout.DEFAULT_SIZE, 75,
										Short.MAX_VALUE)
								.add(removeButton, GroupLayout.DEFAULT_SIZE, 75,
										Short.MAX_VALUE)
								.add(editButton, GroupLayout.DEFAULT_SIZE, 75,
										Short.MAX_VALUE)
								.add(optionsButton, GroupLayout.DEFAULT_SIZE,
										75, Short.MAX_VALUE))
						.addContainerGap()));
		// The gap before optionsButton can grow (preferred 118, maximum Short.MAX_VALUE), which
		// pins Options to the bottom while Add, Remove and Edit stay at the top.
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.add(addButton)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(removeButton)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(editButton)
								.addPreferredGap(LayoutStyle.RELATED, 118,
										Short.MAX_VALUE).add(optionsButton)));
		helpButton.setFont(new java.awt.Font("Arial", 0, 11));
		helpButton.setText("Pomoc");
		helpButton.setPreferredSize(new java.awt.Dimension(75, 23));
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});

		cancelButton.setFont(new java.awt.Font("Arial", 0, 11));
		cancelButton.setText("Anuluj");
		cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		acceptButton.setFont(new java.awt.Font("Arial", 0, 11));
		acceptButton.setText("Zastosuj");
		acceptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// The stretchable gap after Help (preferred 229) pushes Apply and Cancel to the right edge
		// of the row.
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(
				GroupLayout.LEADING).add(
				jPanel2Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(jPanel2Layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(jSeparator1, GroupLayout.DEFAULT_SIZE, 460,
										Short.MAX_VALUE)
								.add(
										jPanel2Layout
												.createSequentialGroup()
												.add(helpButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(
														LayoutStyle.RELATED,
														229, Short.MAX_VALUE)
												.add(acceptButton)
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(cancelButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(
				GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				jPanel2Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.add(
								jPanel2Layout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(helpButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(cancelButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(acceptButton,
												GroupLayout.PREFERRED_SIZE, 23,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		configList.setFont(new java.awt.Font("Arial", 0, 11));
		jScrollPane1.setViewportView(configList);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(
								GroupLayout.TRAILING,
								layout.createSequentialGroup().add(jScrollPane1,
										GroupLayout.DEFAULT_SIZE, 384,
										Short.MAX_VALUE).add(11, 11, 11).add(
										jPanel1, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)).add(
								layout.createSequentialGroup().add(jPanel2,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).addContainerGap()))));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup().add(
								layout.createParallelGroup(GroupLayout.LEADING)
										.add(
												layout
														.createSequentialGroup()
														.add(11, 11, 11)
														.add(jScrollPane1,
																GroupLayout.DEFAULT_SIZE,
																222,
																Short.MAX_VALUE))
										.add(jPanel1,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)).addPreferredGap(
								LayoutStyle.RELATED).add(jPanel2,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));
		// pack sizes the non-resizable dialog from the preferred sizes given above, for example
		// 384 by 222 for the list's scroll pane.
		pack();
	}

	private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
		HelpUtil.showHelp(this);

	}

	private void optionsButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Opens global options modally over the application's main window rather than over this
		// dialog.
		OptionsDialog dialog = new OptionsDialog(WindowManager.getDefault()
				.getMainWindow(), true);
		dialog.setVisible(true);
	}

	/**
	 * Returns true when the operation may go ahead. The mode selects which global flag narrows the
	 * password requirement, and any other mode value counts as requiring it. Example: with
	 * isPassword true and isPasswordBeforeLoadConfig false, MODE_PASSWORD_BEFORE_LOAD_CONFIG
	 * passes without a prompt.
	 */
	private boolean verifyPassword(int mode) {
		boolean result = false;
		boolean extended = false;
		switch (mode) {
		case MODE_PASSWORD_BEFORE_SAVE_CONFIG:
			extended = configManager.getGlobalParams()
					.isPasswordBeforeSaveConfig();
			break;
		case MODE_PASSWORD_BEFORE_LOAD_CONFIG:
			extended = configManager.getGlobalParams()
					.isPasswordBeforeLoadConfig();
			break;
		default:
			extended = true;
		}

		if (configManager.getGlobalParams().isPassword() && extended) {
			String password = null;
			// Prompts again and again until a password verifies or the prompt returns null; null
			// ends the loop with false, and a wrong entry just shows the prompt again.
			do {
				password = BasicDialogDisplayer.showPasswordDialog();
				if ((password != null) && configManager.verifyPassword(password))
					result = true;
			} while ((password != null) && !result);
		} else
			result = true;
		return result;
	}

	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		int idx = configList.getSelectedIndex();
		// Requires idx > 0, so the first row can never be removed and having no selection (-1)
		// does nothing. The password is asked for only after the index check passes.
		if ((idx > 0) && verifyPassword(MODE_PASSWORD_BEFORE_SAVE_CONFIG)) {
			configManager.removeProfile(idx);
			configManager.commit();
			ConsoleTopComponent.findInstance();
			ConsoleTopComponent.getConsoleWriterInstance().write(
					"Usunięto konfigurację.");
			// Refreshing after removal makes the list indices match the manager's profiles again.
			showList();
		}
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.dispose();
	}

	private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {
		int idx = configList.getSelectedIndex();
		// Only a selected row that is not already the active profile leads to the password check
		// and activation.
		if ((idx >= 0) && (idx != configManager.getActiveProfileIndex())
				&& verifyPassword(MODE_PASSWORD_BEFORE_LOAD_CONFIG)) {
			configManager.setActiveProfile(configManager.getProfile(idx));
			configManager.commit();
			ConsoleTopComponent.findInstance();
			ConsoleTopComponent.getConsoleWriterInstance().write(
					"Nastąpiła zmiana aktywnej konfiguracji.");
		}
		// The dialog closes on every Apply, including when nothing changed or the password prompt
		// was cancelled.
		this.dispose();
	}

	private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
		int idx = configList.getSelectedIndex();
		if ((idx != -1) && verifyPassword(MODE_PASSWORD_BEFORE_SAVE_CONFIG)) {
			// The selected Profile is passed to ConfigDialog. On success it is written back under
			// the same index with editProfile; on cancel, rollback discards pending changes in the
			// manager.
			Profile profile = configManager.getProfile(idx);
			ConfigDialog dialog = new ConfigDialog(WindowManager.getDefault()
					.getMainWindow(), true, profile, configManager
					.getDefaultProfile());
			dialog.setVisible(true);
			if (dialog.getResult()) {
				configManager.editProfile(idx, profile);
				configManager.commit();
				ConsoleTopComponent.findInstance();
				ConsoleTopComponent.getConsoleWriterInstance().write(
						"Dokonano zmian w konfiguracjach.");
				showList();
			} else
				configManager.rollback();
			dialog.dispose();
		}
	}

	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (verifyPassword(MODE_PASSWORD_BEFORE_SAVE_CONFIG)) {
			// ConfigDialog fills in a fresh Profile, with the default profile supplied alongside
			// it, and the profile is added only if the dialog reports success.
			Profile profile = new Profile();
			ConfigDialog dialog = new ConfigDialog(WindowManager.getDefault()
					.getMainWindow(), true, profile, configManager
					.getDefaultProfile());
			dialog.setVisible(true);
			if (dialog.getResult()) {
				configManager.addProfile(profile);
				configManager.commit();
				ConsoleTopComponent.findInstance();
				ConsoleTopComponent.getConsoleWriterInstance().write(
						"Dokonano zmian w konfiguracjach.");
				showList();
			} else
				configManager.rollback();
			// The child dialog is disposed in both branches, once its result has been read.
			dialog.dispose();
		}
	}

	// Variables declaration
	private JButton acceptButton;
	private JButton addButton;
	private JButton cancelButton;
	private JList configList;
	private JButton editButton;
	private JButton helpButton;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;
	private JButton optionsButton;
	private JButton removeButton;
	// End of variables declaration
}
