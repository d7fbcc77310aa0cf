package javax.microedition.rms;

/**
 * The record ids of a store as they were when the enumeration was made.
 */
public class RecordEnumeration {

	private final int[] ids;

	private int next;

	RecordEnumeration(int[] ids) {
		this.ids = ids;
	}

	public boolean hasNextElement() {
		return next < ids.length;
	}

	public int nextRecordId() throws InvalidRecordIDException {
		if (next >= ids.length) throw new InvalidRecordIDException("No more records");
		return ids[next++];
	}
}
