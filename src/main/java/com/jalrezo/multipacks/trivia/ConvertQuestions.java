/*
 * Command-line tool that turns a tab-delimited text file of trivia questions into three binary
 * files, or prints the questions held in one such binary file. In convert mode, main opens the
 * input and three outputs named after it. convertQuestions then reads each line through
 * readFromTabDelimited, which rejects malformed or over-long lines using the two length checks. It
 * buckets the remaining questions by difficulty, shuffles each bucket and writes it as an int
 * count followed by Question records. In read mode, readQuestions prints that count and then every
 * record until the stream ends.
 */
package com.jalrezo.multipacks.trivia;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConvertQuestions {
	
	private static final int COMMAND_CONVERT = 1;
	
	private static final int COMMAND_READ = 0;
	
	/**
	 * Used by the shuffle in convertQuestions but created only in main, so convertQuestions needs
	 * main to have run first.
	 */
	private static Random random;
	
	public static void main(String[] args) {
		
		System.out.println("Directory: "+System.getProperty("user.dir"));
		
		int command = COMMAND_CONVERT;
		random = new Random();
		String infilename = "undefined";
		
		// A missing argument throws ArrayIndexOutOfBoundsException, which is caught below to print
		// usage; both commands need the file name as the second argument.
		try {
			String command_string = args[0];
			if (command_string.equalsIgnoreCase("read")) {
				command = COMMAND_READ;
			}
			else if (command_string.equalsIgnoreCase("convert")) {
				command = COMMAND_CONVERT;
			}
			else {
				System.out.println("***************************************************************");
				System.out.println("**  Unknown command '"+command_string+"' **");
				System.out.println("***************************************************************");
				return;
			}
			
			switch (command) {
				case COMMAND_CONVERT:
					infilename = args[1];
					break;
					
				case COMMAND_READ:
					infilename = args[1];
			}			
		} catch (Exception e) {
			System.out.println("***************************************************************");
			System.out.println("**  USAGE: ConvertQuestions  <convert>  <infile>\t\t\t  **");
			System.out.println("***************************************************************");
			return;
		}

		// The output base is the input name without its extension, e.g. "q.txt" → "q_0.dat",
		// "q_1.dat", "q_2.dat". A name with no dot is used whole.
		String outfilename = infilename.lastIndexOf(".") < 0 ? infilename : infilename.substring( 0, infilename.lastIndexOf(".") );
		
		DataOutputStream outStream0 = null;
		DataOutputStream outStream1 = null;
		DataOutputStream outStream2 = null;
		
		DataInputStream in = null;
		
		// Only convert opens output files: three streams whose indices match the difficulty
		// constants 0, 1 and 2.
		switch (command) {
			case COMMAND_CONVERT:
				File outfile0 = new File( outfilename+"_0.dat" );
				File outfile1 = new File( outfilename+"_1.dat" );
				File outfile2 = new File( outfilename+"_2.dat" );
				
				System.out.println( "Outputting to " + outfile0.getPath() + "/" + outfile0.getName() + " etc..." );
				
				try {
					outStream0 = new DataOutputStream( new FileOutputStream(outfile0) );
					outStream1 = new DataOutputStream( new FileOutputStream(outfile1) );
					outStream2 = new DataOutputStream( new FileOutputStream(outfile2) );
				} catch (FileNotFoundException fnfe) {
					System.out.println( "Couldn't find " + System.getProperty( "user.dir" ) + outfilename + "_0.dat" );
					return;
				}
				break;
		}
		
		// Read mode expects a binary file written by convert, while convert expects tab-delimited
		// text.
		File infile = new File( infilename );
		try {
			in = new DataInputStream( new FileInputStream( infile ) );
		} catch (FileNotFoundException fnfe) {
			System.out.println( "Couldn't find " + System.getProperty( "user.dir" ) + infilename );
			return;
		}
		
		switch (command) {
			case COMMAND_CONVERT:
				int fileCount = 3;
				DataOutputStream[] streams = new DataOutputStream[fileCount];
				streams[0] = outStream0;
				streams[1] = outStream1;
				streams[2] = outStream2;
				convertQuestions( in, streams );
				break;
				
			case COMMAND_READ:
				readQuestions( in );
		}
		
		
	}
	
	
	/**
	 * Collects every question before writing anything, so the whole input is held in memory. Each
	 * bucket goes to the stream with the same index as its difficulty, and each stream is closed
	 * after its bucket is written.
	 */
	public static void convertQuestions(DataInputStream data_in, DataOutputStream[] data_out) {
		
		BufferedReader in = new BufferedReader(new InputStreamReader(data_in));
		
		Vector[] questions = new Vector[3];
		questions[0] = new Vector();
		questions[1] = new Vector();
		questions[2] = new Vector();
		
		int n=0;
		int discarded=0;
		int i=0;
		
		try {
			// The loop ends only when readFromTabDelimited throws, which it does at end of input.
			// A null result is a rejected line: it is counted but not stored.
			while (true) {
				System.out.print( n + ":" );
				Question q = readFromTabDelimited( in );
				if (q != null) {
					// getDifficulty is always 0, 1 or 2 here, because readFromTabDelimited maps
					// unknown difficulty text to easy.
					questions[q.getDifficulty()].addElement( q );
				}
				else {
					discarded++;
				}
				n++;
			}
		} catch (IOException e) {
			// end of input
		}

		/*  Randomise question order  */
	    Vector v;
	    int r;
	    Object temp;
	    for (i=0; i< 3; i++) {
			v = questions[i];
			int size = v.size();
			// Each position is swapped once with a random position at or after it in the same
			// difficulty's vector, so every order is equally likely.
			for (int j=0; j< size; j++) {
				r = j + random.nextInt(size - j);
				temp = v.elementAt(r);
				v.setElementAt(v.elementAt(j), r);
				v.setElementAt(temp, j);
			}
		}

		/*  Write questions to files  */
	    i=0;
		try {
			while (i < 3) {
				// The count comes first so that a reader knows how many records follow.
				data_out[i].writeInt( questions[i].size() );
				Enumeration elements = questions[i].elements();
				while (elements.hasMoreElements()) {
					Question q = (Question) elements.nextElement();
					q.write( data_out[i] );
					System.out.println( q.toString() );
					System.out.println("");
				}
				data_out[i].close();
				i++;
			}
		} catch (IOException iox) {
		    iox.printStackTrace();
		}
		System.out.println(discarded+"questions discarded.");
	}
	
	
	
	/**
	 * Prints the count header, then one record after another. The loop has no exit except an
	 * IOException, which at the end of the data is the EOFException from Question.read; the stream
	 * is closed there.
	 */
	public static void readQuestions(DataInputStream data_in) {
		try {
			System.out.println( "There are " + data_in.readInt() + " questions in this file." );
		    System.out.println("");
			while (true) {
				Question q = Question.read( data_in );
				System.out.println( q.toString() );
				System.out.println("");
			}
		} catch (IOException iox) {
			iox.printStackTrace();
			try {
			    data_in.close();
			}
			catch (IOException ioe) {
				
			}
		}
	}
	
	
	
	
	/**
	 * Splits one line on tabs into question, answer, three wrong answers and difficulty. Returns
	 * null when a field is missing or too long, and throws IOException at end of input so that the
	 * caller's loop stops.
	 */
	public static Question readFromTabDelimited(BufferedReader in) throws IOException {
		
		String line = in.readLine();
		if (line == null) {
			throw new IOException( "end of file" );
		}
		
		// Because delimiters are not returned, consecutive tabs produce no empty token, so an
		// empty field is skipped and the values after it move up one place.
		StringTokenizer token = new StringTokenizer(line, "\t", false);
		
		String question;
		String answer;
		String incorrect1;
		String incorrect2;
		String incorrect3;
		String dif;
		
		try {
			question = token.nextToken();
			// Strip surrounding quotes
			if (question.startsWith("\"") && question.endsWith("\"")) {
				question = question.substring(1, question.length() - 1);
				System.out.print("TRIM:");
			}
			answer = token.nextToken();
			incorrect1 = token.nextToken();
			incorrect2 = token.nextToken();
			incorrect3 = token.nextToken();
			// Any tokens after the sixth are ignored.
			dif = token.nextToken();
			
			
			if (!checkQuestionLength( question
					)
					||
					!checkAnswerLength( answer
					)
					||
					!checkAnswerLength( incorrect1 )
					||
					!checkAnswerLength( incorrect2 )
					||
					!checkAnswerLength( incorrect3 )
			) {
				return null;
			}
			
			System.out.println( question + answer + "\t" + incorrect1 + "\t" + incorrect2 + "\t" + incorrect3 + "\t" + dif);			

			
		} catch (NoSuchElementException nsee) {
			System.out.println("ERROR: Line incorrectly formatted.");
			return null;
		}
		
		// Matching ignores case, and any difficulty word other than easy, medium or hard falls
		// back to easy.
		int difficulty = Question.DIFFICULTY_EASY;
		if (dif.equalsIgnoreCase( "easy" )) {
			difficulty = Question.DIFFICULTY_EASY;
		}
		else if (dif.equalsIgnoreCase( "medium" )) {
			difficulty = Question.DIFFICULTY_MEDIUM;
		}
		else if (dif.equalsIgnoreCase( "hard" )) {
			difficulty = Question.DIFFICULTY_HARD;
		}
		
		return new Question(question, answer, incorrect1, incorrect2, incorrect3, difficulty);
		
	}
	
	
	
	
	public static boolean checkQuestionLength(String string
			) {
		boolean ok = true;
		
		// The 255-byte limit matches the single length byte that Question.writeASCII stores, which
		// is read back unsigned as 0..255.
		if (string.length() > Question.MAX_QUESTION_LENGTH
				|| string.getBytes().length > 255) {
			System.out.println("ERROR:'"+string+"' is "+string.length()+" long.");
			ok = false;
		}
		
		return ok;
	}
	
	
	
	
	public static boolean checkAnswerLength(String string
			) {
		boolean ok = true;
		
		// Answers are checked only by character count, against 20.
		if (string.length() > Question.MAX_ANSWER_LENGTH
				) {
			System.out.println("ERROR:'"+string+"' is "+string.length()+" long.");
			ok = false;
		}
		
		return ok;
	}
	
	
	
}
