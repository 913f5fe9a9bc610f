package pl.com.galmelix.xml.tasks.timestamping;

import pl.com.galmelix.xml.XMLComplexElement;

/**
 * Base of the items of a TimeStampingTask: an optional Id and the result once the item has run.
 */
public abstract class AbstractTimeStampingItem extends XMLComplexElement {

	protected String id = null;

	protected TimeStampingResult timeStampingResult = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public TimeStampingResult getTimeStampingResult() {
		return timeStampingResult;
	}

	public void setTimeStampingResult(TimeStampingResult timeStampingResult) {
		this.timeStampingResult = timeStampingResult;
	}
}
