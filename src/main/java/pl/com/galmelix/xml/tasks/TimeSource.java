/*
 * Holds one of four alternative time sources (user, system, timestamp or signing time) and
 * converts it to and from a TimeSource XML element. Each setter stores its member and switches
 * type to the matching constant, so the last setter called decides what encodeXML writes; setType
 * changes only the selector. decode walks the DOM children, keeps the first one whose local name
 * matches an alternative, and stops there. Members that type does not select stay stored but are
 * never encoded.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public class TimeSource extends XMLComplexElement {

	/**
	 * These are the selector values for type; encodeXML's switch writes only the member whose
	 * constant equals type, and any other int produces an empty TimeSource element.
	 */
	public static final int USER_TIME = 0x00;
	public static final int SYSTEM_TIME = 0x01;
	public static final int TIMESTAMP_TIME = 0x02;
	public static final int SIGNING_TIME = 0x03;

	public static final String name = "TimeSource";
	private UserTime userTime = null;
	private SystemTime systemTime = null;
	private TimeStampTime timeStampTime = null;
	private SigningTime signingTime = null;

	/**
	 * Starts at 0, which equals USER_TIME, so a fresh instance with no setter called selects
	 * userTime even while userTime is null.
	 */
	private int type = 0;

	/**
	 * Getter
	 * 
	 * @return SystemTime
	 */
	public SystemTime getSystemTime() {

		return this.systemTime;

	}

	/**
	 * Setter
	 * 
	 * @param systemTime
	 */
	public void setSystemTime(SystemTime systemTime) {

		this.systemTime = systemTime;
		this.type = SYSTEM_TIME;

	}

	/**
	 * Getter
	 * 
	 * @return TimeStampTime
	 */
	public TimeStampTime getTimeStampTime() {

		return this.timeStampTime;

	}

	/**
	 * Setter
	 * 
	 * @param timeStampTime
	 */
	public void setTimeStampTime(TimeStampTime timeStampTime) {

		this.timeStampTime = timeStampTime;
		this.type = TIMESTAMP_TIME;

	}

	/**
	 * Getter
	 * 
	 * @return int
	 */
	public int getType() {

		return this.type;

	}

	/**
	 * Setter
	 * 
	 * @param type
	 */
	public void setType(int type) {

		// Only the selector changes here; the matching member must also be set, or encodeXML
		// dereferences a null field.
		this.type = type;

	}

	/**
	 * Getter
	 * 
	 * @return UserTime
	 */
	public UserTime getUserTime() {

		return this.userTime;

	}

	/**
	 * Setter
	 * 
	 * @param userTime
	 */
	public void setUserTime(UserTime userTime) {

		this.userTime = userTime;
		this.type = USER_TIME;

	}

	public byte[] encodeXML(String name_space) {

		XMLCreator encoder = new XMLCreator(name_space);
		encoder.createTag("TimeSource",ENCODINGE_END_LINE);
		// Each branch passes name_space to the child as a new String built through StringBuffer; a
		// null name_space reaches the child as the text "null".
		switch (this.getType()) {

		case USER_TIME:
			encoder.addXML(this.userTime.encodeXML(new StringBuffer().append(
					name_space).toString()));
			break;

		case SYSTEM_TIME:
			encoder.addXML(this.systemTime.encodeXML(new StringBuffer().append(
					name_space).toString()));
			break;

		case TIMESTAMP_TIME:
			encoder.addXML(this.timeStampTime.encodeXML(new StringBuffer()
					.append(name_space).toString()));
			break;

		case SIGNING_TIME:
			encoder.addXML(this.signingTime.encodeXML(new StringBuffer().append(
					name_space).toString()));
			break;

		}

		encoder.closeCreatedTag("TimeSource");
		return encoder.toXMLString();

	}

	/**
	 * Decodes a TimeSource element from a DOM node.
	 * 
	 * @param node
	 *            the TimeSource node
	 * @return decoded TimeSource object
	 * @exception Exception
	 *                if the node has no children
	 */
	public static TimeSource decode(org.w3c.dom.Node node) throws Exception {

		TimeSource timeSource = new TimeSource();
		timeSource.setNode(node);
		/* Get the children org.w3c.dom.Nodes */
		org.w3c.dom.NodeList nodeList = node.getChildNodes();
		/* Parse nodesNodeList */
		for (int i = 0; i < nodeList.getLength(); i++) {

			// Text and comment children have a null local name and are skipped. The first child
			// whose name matches an alternative is decoded and the loop breaks, so later
			// alternatives are ignored. For example, children UserTime then SystemTime give type
			// USER_TIME and leave systemTime null.
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals("SystemTime")) {

					pl.com.galmelix.xml.tasks.SystemTime value = null;
					value = pl.com.galmelix.xml.tasks.SystemTime
							.decode(nodeList.item(i));
					timeSource.setSystemTime(value);
					timeSource.setType(SYSTEM_TIME);
					break;

				} else if (nodeList.item(i).getLocalName().equals("UserTime")) {

					pl.com.galmelix.xml.tasks.UserTime value = null;
					value = pl.com.galmelix.xml.tasks.UserTime
							.decode(nodeList.item(i));
					timeSource.setUserTime(value);
					timeSource.setType(USER_TIME);
					break;

				} else if (nodeList.item(i).getLocalName()
						.equals("TimeStampTime")) {

					pl.com.galmelix.xml.tasks.TimeStampTime value = null;
					value = pl.com.galmelix.xml.tasks.TimeStampTime
							.decode(nodeList.item(i));
					timeSource.setTimeStampTime(value);
					timeSource.setType(TIMESTAMP_TIME);
					break;

				} else if (nodeList.item(i).getLocalName().equals("SigningTime")) {

					pl.com.galmelix.xml.tasks.SigningTime value = null;
					value = pl.com.galmelix.xml.tasks.SigningTime
							.decode(nodeList.item(i));
					timeSource.setSigningTime(value);
					timeSource.setType(SIGNING_TIME);
					break;

				}
			}

		}
		// This check runs only after the loop and rejects only a childless node. A node holding
		// just whitespace text passes, and the result keeps type 0 with every member null.
		if (nodeList.getLength() == 0) {

			throw new Exception("XML Decoding Error =>No TimeSource node");

		}

		return timeSource;

	}

	/**
	 * Getter
	 * 
	 * @return SigningTime
	 */
	public SigningTime getSigningTime() {

		return this.signingTime;

	}

	/**
	 * Setter
	 * 
	 * @param signingTime
	 */
	public void setSigningTime(SigningTime signingTime) {

		this.signingTime = signingTime;
		this.type = SIGNING_TIME;

	}

}
