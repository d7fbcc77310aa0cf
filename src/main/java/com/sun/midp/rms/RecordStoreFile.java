package com.sun.midp.rms;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.microedition.midlet.MIDlet;

/**
 * Emulates a phone's RMS functionality, but on the Android filestructure.
 *
 */


public class RecordStoreFile {
	private static final String dbExtension = ".db";

	private RandomAccessFile recordStream;


	/**
	 * Open and/or create a new record store, this is essentially a file
	 * on the Android side.
	 */
	public RecordStoreFile(String recordName) throws IOException {
		String folderName = getStoragePath(recordName);

		// Joining with '/' gives the same path that deleteFile and exists build with File(folder,
		// name).
		String fileName = folderName + '/' + recordName;

		// Mode "rw" creates the file when it is missing, so this opens an existing store or starts
		// an empty one.
		recordStream = new RandomAccessFile(fileName, "rw");
	}


	public static boolean deleteFile(String recordName){
		String folderName = getStoragePath(recordName);
		return new File(folderName, recordName).delete();
	}

	
	
	/**
	 * Determine whether a statefile exists
	 */
	public static boolean exists(String recordName){

		String folderName = getStoragePath(recordName);
		File file = new File(folderName, recordName);
		return file.exists();
		
	}



	/**
	 * Get the current path to the statefiles.
	 *
	 * @return Path to statefiles
	 */
	private static String getStoragePath(String recordName)  {

		// The record name plays no part in this, so every store sits directly in the app's files
		// directory.
		String path = MIDlet.getContext().getFilesDir().getAbsolutePath();

		System.out.println("Storage Path is " + path);

		return path;
	}


	public static String[] listRecordStores(){
		return null;
	}

	public static int spaceAvailable(){
		// This is Integer.MAX_VALUE, a fixed figure rather than measured free space.
		return 2147483647;    // 2 Gb
	}

	public void close() throws IOException {
		// Closing twice does nothing, but reads, writes and seeks after close throw a
		// NullPointerException.
		if (recordStream != null){
			recordStream.close();
			recordStream = null;
		}
	}


	public int read (byte [] buf) throws IOException {
		return read (buf, 0, buf.length);
	}


	public int read (byte[] buf, int offset, int numBytes) throws IOException {
		// This returns -1 at end of file, as RandomAccessFile does.
		return recordStream.read(buf, offset, numBytes);		
	}


	public void seek(int pos) throws IOException {
		recordStream.seek(pos);
	}

	public void truncate(int size) throws IOException {
		throw new IOException("RecordStoreFile.truncate() Not yet supported...");
	}

	public void write (byte [] buf ) throws IOException {
		write (buf, 0, buf.length );
	}

	public void write (byte [] buf, int offset, int numBytes) throws IOException {
		recordStream.write(buf, offset , numBytes);
	}





}
