/*
 * Maps a PreferredTimeSource element to and from up to four time-source children: SigningTime,
 * TimeStampTime, UserTime and SystemTime. decode walks the DOM children, decodes each recognised
 * one through its own class, stores it in the matching field and also appends it to the ordering
 * array. encodeXML then writes the children from ordering rather than from the fields, so the
 * order read is the order written. The setters change only the fields, so a value set through them
 * is not encoded unless it is also placed in ordering.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 * Implementation for tz_PreferredTimeSource XML elementType
 * 
 */
public class PreferredTimeSource extends XMLComplexElement {
	
	public static final String name = "PreferredTimeSource";	
	
	private SystemTime systemTime = null;
	private UserTime userTime = null;
	private SigningTime signingTime = null;
	private TimeStampTime timeStampTime = null;

	// time sources in the order in which they appeared in the decoded XML
	private Object ordering [] = new Object[4];
	
	/**
	 * Returns the live array itself, so a caller can reorder it or fill its slots, and encodeXML
	 * will then write them; slots left null are skipped.
	 */
	public Object[] getOrdering() {
		return ordering;
	}

	/**
	 * @return signingTime
	 */
	public SigningTime getSigningTime() {
		return signingTime;}

	/**
	 * @set signingTime
	 */
	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;}

	/**
	 * @return systemTime
	 */
	public SystemTime getSystemTime() {
		return systemTime;}

	/**
	 * @set systemTime
	 */
	public void setSystemTime(SystemTime systemTime) {
		this.systemTime = systemTime;}

	/**
	 * @return timeStampTime
	 */
	public TimeStampTime getTimeStampTime() {
		return timeStampTime;}

	/**
	 * @set timeStampTime
	 */
	public void setTimeStampTime(TimeStampTime timeStampTime) {
		this.timeStampTime = timeStampTime;}

	/**
	 * @return userTime
	 */
	public UserTime getUserTime() {
		return userTime;}

	/**
	 * @set userTime
	 */
	public void setUserTime(UserTime userTime) {
		this.userTime = userTime;}

	public PreferredTimeSource() {
		super();		
	}

	public byte[] encodeXML(String encoding, String lineSeparator) {
		XMLCreator xmlCre= new XMLCreator(encoding,lineSeparator);
		xmlCre.createTag(name, ENCODINGE_END_LINE);
		// Walks all four slots in index order and skips null ones, so gaps left by a short decode
		// or by a caller do no harm.
		for (int i = 0; i < ordering.length; i++) {
			if (ordering[i] == null)
				continue;
			Object obj = ordering[i];
			// Dispatch compares exact runtime class names, so an object of any other class, a
			// subclass of these four included, is left out of the output.
			if (obj.getClass().getName().equals(SystemTime.class.getName())) {
				xmlCre.addXML(((SystemTime) obj).encodeXML(encoding, lineSeparator));
			}
			 else if (obj.getClass().getName().equals(UserTime.class.getName())) {
				xmlCre.addXML(((UserTime) obj).encodeXML(encoding, lineSeparator));
			}
			 else if (obj.getClass().getName().equals(SigningTime.class.getName())) {
				xmlCre.addXML(((SigningTime) obj).encodeXML(encoding, lineSeparator));
			}
			 else if (obj.getClass().getName().equals(TimeStampTime.class.getName())) {
				xmlCre.addXML(((TimeStampTime) obj).encodeXML(encoding, lineSeparator));
			}
		}
		xmlCre.closeCreatedTag(name);
		return xmlCre.toXMLString();
	}

	public static PreferredTimeSource decode(Node node) throws Exception {
		PreferredTimeSource source = new PreferredTimeSource();
		source.setNode(node);
		
		NodeList children = node.getChildNodes();
		// Next free slot in ordering. It rises once per recognised child, so decode relies on the
		// element holding at most four such children, one per slot.
		int ordering_idx=0;
		for (int i = 0; i < children.getLength(); i++) {
			// Text, comment and other nodes without a local name are skipped; element names that
			// match no branch are ignored.
			if (children.item(i).getLocalName() == null)
				continue;
			if (children.item(i).getLocalName().equals("SigningTime")) {
				SigningTime time = SigningTime.decode(children.item(i));
				source.setSigningTime(time);
				source.ordering[ordering_idx]=time;ordering_idx++;
			}
			 else if (children.item(i).getLocalName().equals("TimeStampTime")) {
				TimeStampTime time = TimeStampTime.decode(children.item(i));
				source.setTimeStampTime(time);
				source.ordering[ordering_idx]=time;ordering_idx++;
			}
			 else if (children.item(i).getLocalName().equals("UserTime")) {
				UserTime time = UserTime.decode(children.item(i));
				source.setUserTime(time);
				source.ordering[ordering_idx]=time;ordering_idx++;
			}
			 else if (children.item(i).getLocalName().equals("SystemTime")) {
				SystemTime time = SystemTime.decode(children.item(i));
				source.setSystemTime(time);
				source.ordering[ordering_idx]=time;ordering_idx++;
			}
			
		}
		
		// The check counts all child nodes, whitespace text included, so an element holding only
		// whitespace passes and yields a source with every field null.
		if (children.getLength() == 0) {
			throw new Exception("XML Decoding Error =>No "+name+" node");
		}
		return source;
	}
}
