/*
 * Keeps every record id and its bytes in two parallel Vectors in memory and mirrors them to a
 * RecordStoreFile. openRecordStore either loads an existing file or writes an empty one at once.
 * Each add, set and delete then rewrites the whole file. Ids come from next_id and are not reused,
 * since deleting removes entries but leaves next_id where it is. Stored records and those returned
 * by getRecord are fresh copies, so callers and the store never share byte arrays.
 */
package javax.microedition.rms;

import com.sun.midp.rms.RecordStoreFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A MIDP record store kept in a {@link RecordStoreFile}. The file holds the next id, the record
 * count, then each record as id, length and bytes; it is written whole on every change and, as
 * it cannot be truncated, the count says where the records end.
 */
public class RecordStore {

	private final String name;

	/**
	 * The next id to hand out, starting at 1, so the first record of a new store gets id 1.
	 */
	private int next_id = 1;

	/**
	 * ids and records stay aligned: the id at index i names the bytes at index i.
	 */
	private final Vector ids = new Vector();

	private final Vector records = new Vector();

	private RecordStore(String name) {
		this.name = name;
	}

	public static RecordStore openRecordStore(String name, boolean create) throws IOException {
		boolean exists = RecordStoreFile.exists(name);
		// A missing store with create false fails; with create true an empty header is written at
		// once so the file exists.
		if (!exists && !create) throw new IOException("Record store not found: " + name);
		RecordStore store = new RecordStore(name);
		if (exists) store.load();
		else store.save();
		return store;
	}

	private void load() throws IOException {
		RecordStoreFile file = new RecordStoreFile(name);
		try {
			byte[] header = new byte[8];
			// A file shorter than the 8-byte header loads as an empty store with the defaults.
			if (file.read(header) < header.length) return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(header));
			next_id = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				// The 8-byte buffer is reused for each record's id and length, which come before
				// its bytes.
				file.read(header);
				in = new DataInputStream(new ByteArrayInputStream(header));
				ids.addElement(Integer.valueOf(in.readInt()));
				byte[] data = new byte[in.readInt()];
				file.read(data);
				records.addElement(data);
			}
		} finally {
			file.close();
		}
	}

	private void save() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(next_id);
		out.writeInt(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			byte[] data = (byte[]) records.elementAt(i);
			out.writeInt(((Integer) ids.elementAt(i)).intValue());
			out.writeInt(data.length);
			out.write(data);
		}
		RecordStoreFile file = new RecordStoreFile(name);
		try {
			// Writing from offset 0 overwrites the old content; any bytes left past the new end
			// are ignored, because load reads only count records.
			file.seek(0);
			file.write(bytes.toByteArray());
		} finally {
			file.close();
		}
	}

	private int indexOf(int id) throws InvalidRecordIDException {
		int index = ids.indexOf(Integer.valueOf(id));
		if (index < 0) throw new InvalidRecordIDException("No record " + id + " in " + name);
		return index;
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] record = new byte[length];
		System.arraycopy(data, offset, record, 0, length);
		return record;
	}

	/**
	 * filter, comparator and keepUpdated are ignored; the enumeration gets a copy of the ids in
	 * insertion order, so later changes do not reach it.
	 */
	public RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated) {
		int[] snapshot = new int[ids.size()];
		for (int i = 0; i < snapshot.length; i++) snapshot[i] = ((Integer) ids.elementAt(i)).intValue();
		return new RecordEnumeration(snapshot);
	}

	public byte[] getRecord(int id) throws InvalidRecordIDException {
		byte[] data = (byte[]) records.elementAt(indexOf(id));
		return copy(data, 0, data.length);
	}

	public int addRecord(byte[] data, int offset, int length) throws IOException {
		// The id is taken before save, so if save throws, the record stays in memory and its id is
		// used up.
		int id = next_id++;
		ids.addElement(Integer.valueOf(id));
		records.addElement(copy(data, offset, length));
		save();
		return id;
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws InvalidRecordIDException, IOException {
		// indexOf throws before anything changes when the id is unknown.
		records.setElementAt(copy(data, offset, length), indexOf(id));
		save();
	}

	public void deleteRecord(int id) throws InvalidRecordIDException, IOException {
		int index = indexOf(id);
		// Both vectors lose the same index to stay aligned, and then the file is rewritten without
		// the record.
		ids.removeElementAt(index);
		records.removeElementAt(index);
		save();
	}

	/** Every change is already in the file, so closing, once or twice, has nothing left to do. */
	public void closeRecordStore() {
	}
}
