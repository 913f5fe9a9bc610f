package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;

/**
 * Klasa realizująca listę zadań do wykonania.
 * 
 */
public class TaskList extends XMLComplexElement {

	public static final String name = "TaskList";

	/**
	 * These are the values for type. type starts at SIGNING_TASK (0), and decode sets it from the
	 * last task element read.
	 */
	public static final int SIGNING_TASK = 0;

	public static final int VERIFYING_TASK = 1;
	
	/**
	 * elementy grupujące zadania weryfikacji
	 */
	private ArrayList verifyingTasks = new ArrayList();
	
	/**
	 * elementy grupujące zadania podpisywania
	 */
	private ArrayList signingTasks = new ArrayList();

	private ArrayList timeStampingTasks = new ArrayList();

	private ArrayList eArchiwumTasks = new ArrayList();

	/** Encoding of the bytes encodeXML writes. */
	private String encoding = "UTF-8";

	public String getEncoding() {
		return encoding;
	}

	public void addSigningTask(SigningTask task) {
		signingTasks.add(task);
	}

	public void addVerifyingTask(VerifyingTask task) {
		verifyingTasks.add(task);
	}

	public TimeStampingTask[] getTimeStampingTasks() {
		final TimeStampingTask array[] = new TimeStampingTask[timeStampingTasks.size()];
		return (TimeStampingTask[]) timeStampingTasks.toArray(array);
	}

	public EArchiwumTask[] geteArchiwumTasks() {
		final EArchiwumTask array[] = new EArchiwumTask[eArchiwumTasks.size()];
		return (EArchiwumTask[]) eArchiwumTasks.toArray(array);
	}
	
	/**
	 * Zwraca listę elementów <b>VerifyingTask</b>
	 * 
	 * @return lista elementów <b>VerifyingTask</b>
	 */
	public ArrayList getVerifyingTaskList() {
		// Returns the live list, so changes made through it show up in encodeXML.
		return this.verifyingTasks;
	}

	/**
	 * Zwraca listę elementów <b>SigningTask</b>
	 * 
	 * @return lista elementów <b>SigningTask</b>
	 */
	public ArrayList getSigningTaskList() {
		return this.signingTasks;
	}	
	
	/**
	 * typ zadania
	 */
	private int type = 0;

	/**
	 * Zwraca typ zadania.
	 * 
	 * @return typ zadania
	 * 
	 * @see TaskList#setType(int)
	 */
	public int getType() {
		return type;
	}

	/**
	 * Ustawia typ zadania.
	 * 
	 * @param type
	 *            typ zadania
	 * 
	 * @see TaskList#getType()
	 * 
	 * @see TaskList#SIGNING_TASK
	 * @see TaskList#VERIFYING_TASK
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Zwraca elementy <b>VerifyingTask</b> jako tablicę lub pustą
	 * tablicę.
	 * 
	 * @return tablica elementów <b>VerifyingTask</b>
	 */
	public VerifyingTask[] getVerifyingTasks() {
		final VerifyingTask array[] = new VerifyingTask[verifyingTasks.size()];
		return (VerifyingTask[]) verifyingTasks.toArray(array);
	}
	
	/**
	 * Zwraca elementy <b>SigningTask</b> jako tablicę lub pustą
	 * tablicę.
	 * 
	 * @return tablica elementów <b>SigningTask</b>
	 */
	public SigningTask[] getSigningTasks() {
		final SigningTask array[] = new SigningTask[signingTasks.size()];
		return (SigningTask[]) signingTasks.toArray(array);
	}	
	
	/**
	 * Tworzy domyślny obiekt typu <b>TaskList</b>
	 */
	public TaskList() {
	}

	/**
	 * Koduje element <b>TaskList</b> do postaci sekwencji bajtów
	 * kodujących znaki XML kodowane w UTF-8. Jeśli parametr prefix przyjmuje
	 * wartość różną od null, jest to nazwa przestrzeni nazw definiująca
	 * podawany element - jesli null - element nie zawiera przestrzeni nazw.
	 * 
	 * @param prefix
	 *            opcjonalny prefiks przestrzeni nazw
	 * @return sekwencja bajtów odpowiadająca elementowi XML
	 */
	public byte[] encodeXML(String prefix) {
		if (prefix == null) prefix = "";
		final XMLCreator codder = new XMLCreator(prefix, encoding);
		// TaskList is the document root, so it alone emits the XML declaration before its element.
		codder.addXMLString("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>", true);
		codder.createTag(name, ENCODINGE_END_LINE);
		final VerifyingTask[] vTasks = getVerifyingTasks();
		// Verifying tasks take precedence. When any exist, signing tasks are not written at all,
		// and type is not consulted. A list holding both kinds loses its signing tasks on
		// encoding.
		if (vTasks.length > 0) {
			for (int i = 0; i < vTasks.length; ++i) {
				codder.addXML(vTasks[i].encodeXML(prefix));
			}
		} else {
			final SigningTask[] sTasks = getSigningTasks();
			for (int i = 0; i < sTasks.length; ++i) {
				codder.addXML(sTasks[i].encodeXML(prefix));
			}
		}		
		final TimeStampingTask[] tTasks = getTimeStampingTasks();
		for (int i = 0; i < tTasks.length; ++i) {
			codder.addXML(tTasks[i].encodeXML(prefix, encoding));
		}
		final EArchiwumTask[] eTasks = geteArchiwumTasks();
		for (int i = 0; i < eTasks.length; ++i) {
			codder.addXML(eTasks[i].encodeXML(prefix, encoding));
		}
		codder.closeCreatedTag(name);
		return codder.toXMLString();
	}

	/**
	 * Tworzy obiekt <b>TaskList</b> z elementu drzewa XML.
	 * 
	 * @param node
	 *            element XML z drzewa DOM
	 * @return obiekt <b>TaskList</b>
	 * @throws Exception
	 *             gdy element nie ma elementów potomnych
	 */
	public static TaskList decode(final Node node) throws Exception {
		final TaskList taskList = new TaskList();
		taskList.setNode(node);

		final NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); ++i) {
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals("VerifyingTask")) {
					VerifyingTask value = null;
					value =  VerifyingTask.decode(nodeList.item(i));
					taskList.verifyingTasks.add(value);
					// Each task element overwrites type, so with mixed children the last one
					// decides it.
					taskList.setType(VERIFYING_TASK);
				} else if (nodeList.item(i).getLocalName().equals("SigningTask")) {
					SigningTask value = null;
					value =  SigningTask.decode(nodeList.item(i));
					taskList.signingTasks.add(value);
					taskList.setType(SIGNING_TASK);
				} else if (nodeList.item(i).getLocalName().equals(TimeStampingTask.name)) {
					taskList.timeStampingTasks.add(TimeStampingTask.decode(nodeList.item(i)));
				} else if (nodeList.item(i).getLocalName().equals(EArchiwumTask.name)) {
					taskList.eArchiwumTasks.add(EArchiwumTask.decode(nodeList.item(i)));
				}
			}
		}

		// Only a node with no child nodes fails. Whitespace-only content returns a TaskList with
		// both lists empty.
		if (nodeList.getLength() == 0) {
			throw new Exception("XML Decoding Error =>No TaskList node");
		}
		return taskList;
	}
}
