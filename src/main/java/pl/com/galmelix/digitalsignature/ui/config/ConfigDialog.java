/*
 * Builds a profile editor with a name field, four toggle buttons in one group that choose a
 * settings page, and a page area whose header and content are handed to ConfigMouseListener. OK
 * validates the name, asks the listener to write its page back into the profile and sets result to
 * true. Cancel, Escape or closing the window leave result false. The profile is edited in place,
 * so callers check getResult before keeping it.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import pl.com.galmelix.digitalsignature.config.Profile;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Okno edycji profilu: nazwa profilu, przyciski wyboru strony ustawień (podpis, weryfikacja,
 * znakowanie czasem, sieć) i strona wybrana przyciskiem. Zmiany trafiają do przekazanego profilu;
 * wynik okna mówi, czy użytkownik je zaakceptował.
 */
public class ConfigDialog extends AbstractDialog {

    /** Tło przycisku niewybranego. */
    public static final Color COLOR_1 = new Color(255, 255, 255);
    /** Tło przycisku pod kursorem. */
    public static final Color COLOR_2 = new Color(224, 232, 246);
    /** Tło przycisku wybranego. */
    public static final Color COLOR_3 = new Color(193, 210, 238);

    private Profile profile = null;
    /**
     * Set true only by a successful OK; every other way of closing leaves it false.
     */
    private boolean result = false;
    private ConfigMouseListener configListener = null;
    private JTextField nameField = null;

    public ConfigDialog(Frame parent, boolean modal, Profile profile, Profile defaultProfile) {
        super(parent, modal);
        this.profile = profile;
        initComponents(profile, defaultProfile);
        addEscapeAction();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
    }

    private void initComponents(Profile profile, Profile defaultProfile) {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Konfiguracja");
        getContentPane().setLayout(new BorderLayout(4, 4));

        // nazwa profilu
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel nameLabel = new JLabel("Nazwa konfiguracji:");
        nameLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        nameField = new JTextField(profile.getName(), 30);
        // The default profile's name is read-only here, and OK skips name handling for it.
        nameField.setEnabled(!profile.isDefaultProfile());
        namePanel.add(nameLabel);
        namePanel.add(nameField);
        getContentPane().add(namePanel, BorderLayout.NORTH);

        // przyciski stron
        ButtonGroup buttonGroup = new ButtonGroup();
        // Four rows match the four pages, so a page added to the array below also needs a row
        // here.
        JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 0, 2));
        buttonPanel.setBackground(COLOR_1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        // The first string of each pair becomes the button's component name and the second its
        // visible label.
        String[][] pages = { { "signature", "Podpis" }, { "verification", "Weryfikacja" },
                { "timeStamping", "Znakowanie czasem" }, { "netParams", "Sieć" } };
        JToggleButton[] buttons = new JToggleButton[pages.length];
        for (int i = 0; i < pages.length; i++) {
            buttons[i] = new JToggleButton(pages[i][1]);
            buttons[i].setName(pages[i][0]);
            buttons[i].setFont(new Font("Arial", Font.PLAIN, 11));
            buttons[i].setFocusPainted(false);
            buttons[i].setPreferredSize(new Dimension(140, 40));
            buttonGroup.add(buttons[i]);
            buttonPanel.add(buttons[i]);
        }
        // The first page starts selected. This happens before the listener is registered below, so
        // it does not notify configListener.
        buttons[0].setSelected(true);

        JPanel pagePanel = new JPanel(new BorderLayout());
        JLabel currentOptionIcon = new JLabel();
        JLabel currentOptionLabel = new JLabel();
        currentOptionLabel.setFont(new Font("Arial", Font.BOLD, 12));
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headerPanel.add(currentOptionIcon);
        headerPanel.add(currentOptionLabel);
        // A 1x1 grid lets whatever component is put here fill the whole area.
        JPanel contentPanel = new JPanel(new GridLayout(1, 1));
        pagePanel.add(headerPanel, BorderLayout.NORTH);
        pagePanel.add(contentPanel, BorderLayout.CENTER);

        // The listener gets the button group, the header labels, the content area and both
        // profiles. It is registered below for action, change, mouse and mouse-motion events on
        // every button.
        configListener = new ConfigMouseListener(buttonGroup, currentOptionIcon, currentOptionLabel,
                contentPanel, profile, defaultProfile);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(configListener);
            buttons[i].addChangeListener(configListener);
            buttons[i].addMouseListener(configListener);
            buttons[i].addMouseMotionListener(configListener);
        }

        JPanel centerPanel = new JPanel(new BorderLayout(4, 4));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        centerPanel.add(buttonPanel, BorderLayout.WEST);
        centerPanel.add(pagePanel, BorderLayout.CENTER);
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        // OK / Anuluj
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton acceptButton = new JButton(ResourceManager.getString("button.ok"));
        JButton cancelButton = new JButton(ResourceManager.getString("button.cancel"));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                result = false;
                dispose();
            }
        });
        bottomPanel.add(acceptButton);
        bottomPanel.add(cancelButton);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        // Enter presses OK, so the name check also runs on Enter.
        getRootPane().setDefaultButton(acceptButton);

        pack();
    }

    /**
     * Zapisuje widoczną stronę i nazwę do profilu. Pusta nazwa nie zamyka okna.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        if (!profile.isDefaultProfile()) {
            // A whitespace-only name counts as empty. Focus goes to the field and nothing is
            // written to the profile.
            if (StringUtil.isEmpty(nameField.getText().trim())) {
                nameField.requestFocus();
                return;
            }
            profile.setName(nameField.getText().trim());
        }
        // Runs only after the name check passes, so a rejected name leaves the page settings
        // unwritten too.
        configListener.components2params();
        result = true;
        dispose();
    }

    /**
     * True only when the dialog was closed with OK.
     */
    public boolean getResult() {
        return result;
    }
}
