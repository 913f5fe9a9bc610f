/*
 * Builds a vertical list of numbered OneStepPanel rows for the stages of a job. The flag
 * constructor chooses which stages appear, while the type constructor always uses a fixed
 * four-stage list. As each constructor adds rows, it writes each added row's zero-based index into
 * the public static ID_ fields, so other code can find a stage's row through getOneStepPanels.
 * Those fields are shared by all instances and hold whatever the constructions so far last wrote.
 * Rows fill the full width and stack at preferred height above a growable trailing gap.
 */
package pl.com.galmelix.crypto.library.gui.panels;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class StepsPanel extends JPanel {

    /**
     * Values for type: the flag constructor always stores TYPE_OTHER, and the type constructor
     * stores its argument without using it to pick rows.
     */
    public static int TYPE_OTHER = 0;
    public static int TYPE_TIMESTAMPIG = 1;
    public static int TYPE_EARCHIWUM = 2;
    private int type;
    private boolean signing;
    private boolean timeStamping;
    private boolean dataExport;
    
    private boolean verifyTimeStamp;
    /**
     * Row indexes are set as a side effect of construction; a field keeps its previous value when
     * the latest constructor adds no such row.
     */
    public static int ID_DOCUMENTPRESENTING = 0;
    public static int ID_SIGNING = 0;
    public static int ID_FILESAVING = 0;
    public static int ID_TIMESTAMPING = 0;
    public static int ID_PATHVERIFYING = 0;
    public static int ID_VERIFYING = 0;
    public static int ID_DATAEXPORT = 0;
    /**
     * Starts at -1, unlike the others, and is only assigned when a non-signing panel is built with
     * verifyTimeStamp set.
     */
    public static int ID_VERIFYINGTIMESTAMP = -1;
	private static final long serialVersionUID = 8134990071829194748L;
	private OneStepPanel[] oneStepPanels;

	public OneStepPanel[] getOneStepPanels() {
		return oneStepPanels;
	}

	public StepsPanel(boolean signing, boolean timeStamping, boolean dataExport, boolean verifyTimeStamp) {
		this.timeStamping = timeStamping;
		this.dataExport = dataExport;
		this.signing = signing;
        this.verifyTimeStamp = verifyTimeStamp;

		this.type = TYPE_OTHER;

		// The base count of 3 covers presentation, signing or verifying, and saving or path
		// verifying; each flag below adds the rows it will produce.
		int panelCount = 3;

		if (isSigning()) {
			if (isTimeStamping()) {
				panelCount++;
			}
			if (isDataExport()) {
				panelCount++;
			}

		} else {
			if (isDataExport()) {
				panelCount++;
			}
            // verifyTimeStamp only adds a row in the non-signing branch, which is also the only
            // place that row is created.
            if (isVerifyTimeStamp()) {
                panelCount++;
            }
			if (isTimeStamping()) {
				// Without signing, timestamping adds two rows, a timestamping row and a saving
				// row. Example: signing false, timeStamping and dataExport true, verifyTimeStamp
				// false gives 3 + 1 + 2 = 6 rows.
				panelCount += 2;
			}
		}
		this.oneStepPanels = new OneStepPanel[panelCount];

        // iterator is both the array slot and, plus one, the printed step number; each ID takes
        // its value before the increment, so IDs are zero-based.
        int iterator = 0;
		oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                + MessageManager.getMessage("PRESENTATION"));
        ID_DOCUMENTPRESENTING = iterator++;
		if (isSigning()) {
			oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("SIGNING"));
            ID_SIGNING = iterator++;
		} else {
			oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("VERIFYING"));
			ID_VERIFYING = iterator++;
		}

		if (isTimeStamping()) {
			oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("TIMESTAMPING"));
            ID_TIMESTAMPING = iterator++;
		}
        
		if (isSigning()) {
			oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("SAVING_RESULT"));
            ID_FILESAVING = iterator++;
		} else {
             // The timestamp check row comes before path verifying. Continuing the example, rows
             // use the keys PRESENTATION, VERIFYING, TIMESTAMPING, PATH_VERIFYING, SAVING_RESULT
             // and DATA_EXPORT, with IDs 0 to 5.
             if (isVerifyTimeStamp()) {
                oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("TIMESTAMPING_VERIFYING"));
                ID_VERIFYINGTIMESTAMP = iterator++;
             } 
			oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("PATH_VERIFYING"));
			ID_PATHVERIFYING = iterator++;
			if (isTimeStamping()) {

				oneStepPanels[iterator] = new OneStepPanel((iterator + 1)
						+ ". " + MessageManager.getMessage("SAVING_RESULT"));
				ID_FILESAVING = iterator++;
			}
		}

		if (dataExport) {
			oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                    + MessageManager.getMessage("DATA_EXPORT"));
			ID_DATAEXPORT = iterator++;
		}

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);

		GroupLayout.ParallelGroup parallelGroup = layout
				.createParallelGroup(GroupLayout.LEADING);
		// Every row spans the full width of the panel.
		for (int i = 0; i < oneStepPanels.length; i++) {
			parallelGroup.add(oneStepPanels[i], GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		}

		layout.setHorizontalGroup(parallelGroup);

		GroupLayout.ParallelGroup parallelGroup1 = layout
				.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup sequentialGroup = layout
				.createSequentialGroup();

		// Rows stack top to bottom in array order at preferred height; the trailing gap prefers
		// 172 pixels and absorbs extra height.
		for (int i = 0; i < oneStepPanels.length; i++) {
			sequentialGroup.add(oneStepPanels[i], GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroup.addContainerGap(172, Short.MAX_VALUE);
		parallelGroup1.add(sequentialGroup);
		layout.setVerticalGroup(parallelGroup1);
	}

	/**
	 * Always builds four rows, presentation, signing, timestamping and saving, with IDs 0 to 3,
	 * whatever type is passed.
	 */
	public StepsPanel(int type) {

		this.type = type;

		this.oneStepPanels = new OneStepPanel[4];

		int iterator = 0;
		oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                + MessageManager.getMessage("PRESENTATION"));
        ID_DOCUMENTPRESENTING = iterator++;
		oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                + MessageManager.getMessage("SIGNING"));
        ID_SIGNING = iterator++;
		oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                + MessageManager.getMessage("TIMESTAMPING"));
        ID_TIMESTAMPING = iterator++;
		oneStepPanels[iterator] = new OneStepPanel((iterator + 1) + ". "
                + MessageManager.getMessage("SAVING_RESULT"));
        ID_FILESAVING = iterator++;

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);

		GroupLayout.ParallelGroup parallelGroup = layout
				.createParallelGroup(GroupLayout.LEADING);
		for (int i = 0; i < oneStepPanels.length; i++) {
			parallelGroup.add(oneStepPanels[i], GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		}

		layout.setHorizontalGroup(parallelGroup);

		GroupLayout.ParallelGroup parallelGroup1 = layout
				.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup sequentialGroup = layout
				.createSequentialGroup();

		for (int i = 0; i < oneStepPanels.length; i++) {
			sequentialGroup.add(oneStepPanels[i], GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroup.addContainerGap(172, Short.MAX_VALUE);
		parallelGroup1.add(sequentialGroup);
		layout.setVerticalGroup(parallelGroup1);
	}

	public boolean isDataExport() {
		return dataExport;
	}

	/**
	 * Changing a flag after construction neither adds nor removes rows, since rows are decided
	 * only in the constructor.
	 */
	public void setDataExport(boolean dataExport) {
		this.dataExport = dataExport;
	}

	public boolean isSigning() {
		return signing;
	}

	public void setSigning(boolean signing) {
		this.signing = signing;
	}

	public boolean isTimeStamping() {
		return timeStamping;
	}

	public void setTimeStamping(boolean timeStamping) {
		this.timeStamping = timeStamping;
	}

    public boolean isVerifyTimeStamp() {
        return verifyTimeStamp;
    }

    public void setVerifyTimeStamp(boolean verifyTimeStamp) {
        this.verifyTimeStamp = verifyTimeStamp;
    }

	/**
	 * Returns TYPE_OTHER for panels built from flags, otherwise the value passed to the type
	 * constructor.
	 */
	public int getType() {
		return type;
	}

}
