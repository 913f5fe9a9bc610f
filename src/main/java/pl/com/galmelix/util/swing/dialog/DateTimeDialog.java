/*
 * Lets the user pick a date, a time or both with spinners, and keeps the choice until it is asked
 * for. The mode given to the constructor decides which spinners initComponents builds, the title
 * and the fixed size; setDateTime then gives those spinners models filled from a date, or from the
 * current time when none is given. Changes to the month or year spinner call updateDaySpinner,
 * which keeps the day within the length of the chosen month. Only the Ok button, which is also the
 * default button for Enter, builds a Date from the spinners into dateTime and disposes the dialog;
 * Escape or the window close button dispose it and leave dateTime unchanged. Spinners that the
 * mode does not use stay null, so every method checks the mode before it touches them.
 */
package pl.com.galmelix.util.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import pl.com.galmelix.util.StandardResourceManager;
import pl.com.galmelix.util.StringUtil;

/**
 * Dialog do edycji daty/czasu
 */
public class DateTimeDialog
        extends AbstractDialog {

    private static final long serialVersionUID = -5946972288425098838L;

    /**
     * Loaded once for all dialogs; the position of a name in this array is used as the zero-based
     * Calendar.MONTH value in both directions, so it needs at least twelve entries, in calendar
     * order.
     */
    private static final String[] MONTHS = StandardResourceManager.getMonths();

    /**
     * Stała oznaczająca edycję daty i czasu
     */
    public static final int MODE_DATE_TIME = 0;

    /**
     * Stała oznaczająca edycję daty
     */
    public static final int MODE_DATE = 1;

    /**
     * Stała oznaczająca edycję czasu
     */
    public static final int MODE_TIME = 2;

    /*
     * Tryb
     */
    protected int mode = MODE_DATE_TIME;

    /*
     * Wybrana data
     */
    protected Date dateTime = null;

    /*
     * Lista z wyborem dnia
     */
    protected JSpinner daySpinner = null;

    /*
     * Lista z wyborem miesiąca
     */
    protected JSpinner monthSpinner = null;

    /*
     * Lista z wyborem roku
     */
    protected JSpinner yearSpinner = null;

    /*
     * Lista z wyborem godziny
     */
    protected JSpinner hourSpinner = null;

    /*
     * Lista z wyborem minuty
     */
    protected JSpinner minuteSpinner = null;

    /*
     * Lista z wyborem sekundy
     */
    protected JSpinner secondSpinner = null;

    /*
     * Przycisk Ok
     */
    protected JButton acceptButton = null;

    /*
     * Górny panel
     */
    protected JPanel topPanel = null;

    /*
     * Dolny panel
     */
    protected JPanel bottomPanel = null;

    /**
     * Konstruktor
     *
     * @param mother okno nadrzędne
     * @param modal  modalność
     * @param mode   tryb
     */
    public DateTimeDialog(Frame mother, boolean modal, int mode) {
        this(mother, modal, mode, null);
    }

    /**
     * Konstruktor
     *
     * @param mother okno nadrzędne
     * @param modal  modalność
     * @param mode   tryb
     * @param date   data / godzina
     */
    public DateTimeDialog(Frame mother, boolean modal, int mode, Date date) {
        super(mother, modal);
        // Must be set before initComponents, which reads it to choose the title, size and
        // spinners.
        this.mode = mode;

        // Escape only disposes the dialog, so a caller gets null from getDateTime after cancelling
        // this way.
        addEscapeAction();

        // Has to run before setDateTime, because setDateTime installs models on spinners created
        // here.
        initComponents();
        // Placed after initComponents, which sets the dialog size the centring uses.
        setLocationByFrame(mother);
        setDateTime(date);

        // Enter anywhere in the dialog presses Ok and so accepts the shown values.
        getRootPane().setDefaultButton(acceptButton);
        acceptButton.requestFocus();
    }

    /*
     * Inicjalizacja GUI
     */
    private void initComponents() {
        // Closing the window skips acceptButtonActionPerformed, so dateTime is left as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout());

        switch (mode) {
            case MODE_DATE_TIME:
                setTitle(DialogResourceManager.getString(DateTimeDialog.class, "dateTime.title"));
                // The width grows with the number of spinners shown, from three (time) to six
                // (date and time); the height is the same in every mode.
                setSize(420, 130);
                break;
            case MODE_DATE:
                setTitle(DialogResourceManager.getString(DateTimeDialog.class, "date.title"));
                setSize(256, 130);
                break;
            case MODE_TIME:
                setTitle(DialogResourceManager.getString(DateTimeDialog.class, "time.title"));
                setSize(200, 130);
                break;
        }

        setResizable(false);

        // Two rows: spinners on top, the Ok button below; the four empty panels around it serve as
        // margins.
        JPanel middlePanel = new JPanel(new GridLayout(2, 1));
        getContentPane().add(new JPanel(), BorderLayout.PAGE_START);
        getContentPane().add(new JPanel(), BorderLayout.LINE_START);
        getContentPane().add(middlePanel, BorderLayout.CENTER);
        getContentPane().add(new JPanel(), BorderLayout.LINE_END);
        getContentPane().add(new JPanel(), BorderLayout.PAGE_END);

        /* **********************
          Górny panel
        * **********************/

        Dimension sz = new Dimension(36, 20);

        topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // An empty title still draws the border frame around the spinners.
        topPanel.setBorder(BorderFactory.createTitledBorder(""));

        if (mode == MODE_DATE_TIME || mode == MODE_DATE) {
            daySpinner = new JSpinner();
            daySpinner.setPreferredSize(sz);
            topPanel.add(daySpinner);

            monthSpinner = new JSpinner();
            monthSpinner.setPreferredSize(new Dimension(90, 20));
            // A new month can have fewer days, so the day limit is recomputed.
            monthSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    updateDaySpinner(evt);
                }
            });
            topPanel.add(monthSpinner);

            yearSpinner = new JSpinner();
            yearSpinner.setPreferredSize(new Dimension(52, 20));
            yearSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    updateDaySpinner(evt);
                }
            });
            topPanel.add(yearSpinner);
        }

        if (mode == MODE_DATE_TIME) {
            // Blank label that separates the date group from the time group.
            topPanel.add(new JLabel("    "));
        }

        if (mode == MODE_DATE_TIME || mode == MODE_TIME) {
            hourSpinner = new JSpinner();
            hourSpinner.setPreferredSize(sz);
            topPanel.add(hourSpinner);

            topPanel.add(new JLabel(" : "));

            minuteSpinner = new JSpinner();
            minuteSpinner.setPreferredSize(sz);
            topPanel.add(minuteSpinner);

            topPanel.add(new JLabel(" : "));

            secondSpinner = new JSpinner();
            secondSpinner.setPreferredSize(sz);
            topPanel.add(secondSpinner);
        }

        middlePanel.add(topPanel);

        /* **********************
          Dolny panel
        * **********************/

        bottomPanel = new JPanel(new BorderLayout());

        JPanel buttonsPanel = new JPanel(new FlowLayout());

        acceptButton = new JButton(DialogResourceManager.getString(DialogResourceManager.BUTTON_OK));
        acceptButton.setPreferredSize(new Dimension(75, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(acceptButton);

        bottomPanel.add(buttonsPanel, BorderLayout.PAGE_END);

        middlePanel.add(bottomPanel);
    }

    /**
     * Ustawienie daty/czasu
     *
     * @param date data
     */
    public void setDateTime(Date date) {
        // A new GregorianCalendar holds the current date and time, which become the start values
        // when date is null.
        Calendar c = new GregorianCalendar();

        if (date != null) {
            c.setTime(date);
        }

        if (mode == MODE_DATE_TIME || mode == MODE_DATE) {
            // The maximum is the length of that particular month, e.g. 29 for February 2024, so
            // the day spinner cannot pass it.
            daySpinner.setModel(new SpinnerNumberModel(
                    c.get(Calendar.DAY_OF_MONTH),
                    1,
                    c.getActualMaximum(Calendar.DAY_OF_MONTH),
                    1));

            SpinnerListModel smodel = new SpinnerListModel(MONTHS);
            // Calendar.MONTH counts from 0, so January selects MONTHS[0].
            smodel.setValue(MONTHS[c.get(Calendar.MONTH)]);
            monthSpinner.setModel(smodel);

            // SpinnerNumberModel throws IllegalArgumentException when the start value is outside
            // its range, so a date whose year is before 1900 or after 2100 cannot be shown.
            yearSpinner.setModel(new SpinnerNumberModel(
                    c.get(Calendar.YEAR),
                    1900,
                    2100,
                    1));

            // DefaultFormatter shows the Integer through toString, so the year is displayed as
            // 2024 and not with a grouping separator.
            DefaultFormatter formatter = new DefaultFormatter();
            ((JSpinner.DefaultEditor) yearSpinner.getEditor()).getTextField().setFormatterFactory(
                    new DefaultFormatterFactory(formatter, formatter, formatter));
        }

        if (mode == MODE_DATE_TIME || mode == MODE_TIME) {
            // Hours use the 24-hour field, range 0 to 23.
            hourSpinner.setModel(new SpinnerNumberModel(
                    c.get(Calendar.HOUR_OF_DAY),
                    0,
                    23,
                    1));

            minuteSpinner.setModel(new SpinnerNumberModel(
                    c.get(Calendar.MINUTE),
                    0,
                    59,
                    1));

            secondSpinner.setModel(new SpinnerNumberModel(
                    c.get(Calendar.SECOND),
                    0,
                    59,
                    1));
        }
    }

    /**
     * @return data lub <code>null</code>
     */
    public Date getDateTime() {
        // Stays null until Ok has been pressed at least once.
        return dateTime;
    }

    /*
     * Obsługa zdarzenia zmiany w wybranym miesiącu/roku
     */
    protected void updateDaySpinner(ChangeEvent evt) {
        String month = (String) monthSpinner.getValue();
        // Turns the shown month name back into its Calendar month index.
        int monthIdx = StringUtil.search(MONTHS, month);

        GregorianCalendar gc = new GregorianCalendar();
        // pierwszy dzień, aby bieżący dzień nie przesunął miesiąca
        gc.set(Calendar.DAY_OF_MONTH, 1);
        gc.set(Calendar.MONTH, monthIdx);
        gc.set(Calendar.YEAR, ((Integer) yearSpinner.getValue()).intValue());

        // For example, month February and year 2023 give 28.
        int maxDay = gc.getActualMaximum(Calendar.DAY_OF_MONTH);

        SpinnerNumberModel model = (SpinnerNumberModel) daySpinner.getModel();
        // Lowers or raises the day limit in the existing model, so the spinner keeps its current
        // value where possible.
        model.setMaximum(new Integer(maxDay));

        // Clamps a day that no longer exists, e.g. 31 March moved to February 2023 becomes 28.
        if (((Integer) daySpinner.getValue()).intValue() > maxDay) {
            model.setValue(new Integer(maxDay));
        }
        daySpinner.setModel(model);
    }

    /*
     * Obsługa zdarzenia naciśnienia przycisku Ok
     */
    protected void acceptButtonActionPerformed(ActionEvent evt) {
        // Fields not set below come from the current time.
        GregorianCalendar gc = new GregorianCalendar();

        if (mode == MODE_DATE_TIME || mode == MODE_DATE) {
            // The day here already fits the chosen month, because updateDaySpinner clamps it on
            // each month or year change.
            gc.set(Calendar.DATE, ((Integer) daySpinner.getValue()).intValue());
            gc.set(Calendar.MONTH, StringUtil.search(MONTHS,
                    (String) monthSpinner.getValue()));
            gc.set(Calendar.YEAR, ((Integer) yearSpinner.getValue()).intValue());
        } else {
            // A time-only result gets fixed date fields so that only the time carries meaning;
            // MONTH 1 is February, since Calendar months count from 0.
            gc.set(Calendar.DATE, 1);
            gc.set(Calendar.MONTH, 1);
            gc.set(Calendar.YEAR, 1);
        }

        if (mode == MODE_DATE_TIME || mode == MODE_TIME) {
            gc.set(Calendar.HOUR_OF_DAY, ((Integer) hourSpinner.getValue()).intValue());
            gc.set(Calendar.MINUTE, ((Integer) minuteSpinner.getValue()).intValue());
            gc.set(Calendar.SECOND, ((Integer) secondSpinner.getValue()).intValue());
        } else {
            // A date-only result is set to midnight of the chosen day.
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
        }

        // Clears the milliseconds left over from the current time, so equal choices give equal
        // Date values.
        gc.set(Calendar.MILLISECOND, 0);

        dateTime = gc.getTime();
        // The value is stored before disposing, so a caller blocked on a modal setVisible can read
        // it with getDateTime once that call returns.
        dispose();
    }
}
