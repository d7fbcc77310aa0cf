/*
 * Checked exception for a record id that RecordStore or RecordEnumeration cannot supply.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends Exception {

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
