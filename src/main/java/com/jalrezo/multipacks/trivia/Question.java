/*
 * Holds one trivia question with its correct answer, three wrong answers and a difficulty, and
 * converts it to and from a compact binary record. A record is five strings, each written as a
 * length byte followed by the bytes of the platform default encoding, and then one difficulty
 * byte. write, read and skipQuestion all walk the fields in this same order, and toByteArray and
 * read(byte[]) carry the same format in a byte array.
 */
package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Movie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class Question {
	
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_MEDIUM = 1;
	public static final int DIFFICULTY_HARD = 2;
	
	public static final int MAX_QUESTION_LENGTH = 115;
	public static final int MAX_ANSWER_LENGTH = 20;
	
	private String question;
	private String answer;
	private String[] incorrect;
	private int difficulty;
	
	public Question(String question, String answer, String incorrect1, String incorrect2, String incorrect3, int difficulty)
	{
		initialise(question, answer, incorrect1, incorrect2, incorrect3, difficulty);
	}
	
	/**
	 * Separate from the constructor so that an existing object can be refilled; each call
	 * allocates a new wrong-answer array.
	 */
	public void initialise(String question, String answer, String incorrect1, String incorrect2, String incorrect3, int difficulty)
	{
		this.question = question;
		this.answer = answer;
		this.incorrect = new String[3];
		this.incorrect[0] = incorrect1;
		this.incorrect[1] = incorrect2;
		this.incorrect[2] = incorrect3;
		this.difficulty = difficulty;
	}
	
	public String getQuestion() {
		return question;
	}
	
	public String getAnswer() {
		return answer;
	}
	
	/**
	 * Returns the internal array itself, so changes made by the caller show in this question.
	 */
	public String[] getIncorrectAnswers() {
		return incorrect;
	}
	
	public int getDifficulty()
	{
		return difficulty;
	}
	
	
	
	public String toString()
	{
		return "QUESTION:\t\t"+question+"\nANSWER:\t\t"+answer+"\nINCORRECT1:\t"+incorrect[0]+"\nINCORRECT2:\t"+incorrect[1]+"\nINCORRECT3:\t"+incorrect[2]+"\nDIFFICULTY:\t"+difficulty;
	}
	
	
	
	public byte[] toByteArray() throws IOException {
		
		ByteArrayOutputStream bytes_out = new ByteArrayOutputStream();
		DataOutputStream data_out = new DataOutputStream( bytes_out );
		
		write( data_out );
		
		byte[] bytes = bytes_out.toByteArray();
		
		data_out.close();
		
		return bytes;
	}
	
	
	public static Question read (byte[] bytes) throws IOException {
		
		DataInputStream data_in = new DataInputStream( new ByteArrayInputStream( bytes ) );
		
		Question q = read(data_in);
		
		data_in.close();
		
		return q;
	}
	
	
	/**
	 * Throws EOFException when the stream ends before a record is complete, which is how
	 * readQuestions in the converter reaches the end of a file.
	 */
	public static Question read (DataInputStream in) throws IOException, EOFException {
		
		String question = readASCII( in );
		String answer = readASCII( in );
		
		String incorrect1 = readASCII( in );
		String incorrect2 = readASCII( in );
		String incorrect3 = readASCII( in );
		
		int difficulty = in.readByte();
		
		return new Question(question, answer, incorrect1, incorrect2, incorrect3, difficulty);
		
	}
	
	
	/**
	 * Moves past one record without building strings, using each length byte to know how far to
	 * skip.
	 */
	public static void skipQuestion (DataInputStream in) throws IOException, EOFException {
		
		skipASCII( in );
		skipASCII( in );
		skipASCII( in );
		skipASCII( in );
		skipASCII( in );
		
		in.readByte();
	}
	
	
	
	public void write (DataOutputStream out) throws IOException {
		
		writeASCII( out, question );
		writeASCII( out, answer );
		
		writeASCII( out, incorrect[0] );
		writeASCII( out, incorrect[1] );
		writeASCII( out, incorrect[2] );
		
		// Only the low eight bits are written; the values 0..2 read back unchanged through
		// readByte.
		out.writeByte( difficulty );
	}
	
	
	
	public static void writeASCII (DataOutputStream out, String string) throws IOException {
		
		byte[] bytes = string.getBytes();
		
		// write(int) keeps only the low eight bits, so strings must be at most 255 bytes; a
		// 300-byte string would record a length of 44.
		out.write( bytes.length );
		out.write( bytes, 0, bytes.length );
	}
	
	
	
	public static String readASCII (DataInputStream in) throws IOException {
		
		int length = in.readUnsignedByte();
		
		byte[] bytes = new byte[length];
		Movie.readSafely( in, bytes, 0, bytes.length );
		
		return new String( bytes );
	}
	
	
	
	public static void skipASCII (DataInputStream in) throws IOException {
		
		// The length is read unsigned, giving 0..255.
		int length = in.readUnsignedByte();
		
		in.skip( length );
	}
	
	
}
