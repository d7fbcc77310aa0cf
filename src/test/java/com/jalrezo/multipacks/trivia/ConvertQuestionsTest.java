/*
 * Runs ConvertQuestions.main in the same process with System.out captured. It checks the convert
 * command, which writes one q_<difficulty>.dat per difficulty beside the input, and the read
 * command, which prints a .dat back. It also checks the usage and unknown-command messages.
 */
package com.jalrezo.multipacks.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The converter: tab-delimited questions to one .dat file per difficulty, and back. */
public class ConvertQuestionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Puts a buffer in place of System.out around main and restores it in finally, so a throwing
	 * main does not leave output redirected; returns everything printed.
	 */
	private String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			ConvertQuestions.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void convertSplitsByDifficultyDropsBadLinesAndReadPrintsThemBack() throws Exception {
		File txt = folder.newFile("q.txt");
		// Four valid lines, with HARD in capitals counting as hard, and three the test expects
		// discarded: an answer over twenty characters, a question of 100 euro signs, and a line of
		// only three fields.
		Files.write(txt.toPath(), ("Easy one?\tYes\tNo\tMaybe\tNever\teasy\n"
				+ "Medium one?\tA\tB\tC\tD\tmedium\n"
				+ "Hard one?\tX\tY\tZ\tW\thard\n"
				+ "Hard two?\tX2\tY2\tZ2\tW2\tHARD\n"
				+ "Too long?\tAn answer far over twenty\tB\tC\tD\teasy\n"
				+ "\u20ac".repeat(100) + "?\tA\tB\tC\tD\teasy\n"
				+ "Short line\tOnly\ttwo\n").getBytes("UTF-8"));
		// The expected text has no space between the count and the word.
		assertTrue(run("convert", txt.getPath()).contains("3questions discarded."));
		// Expected counts for difficulties 0, 1 and 2: one easy, one medium and two hard.
		int[] counts = { 1, 1, 2 };
		for (int dif = 0; dif < 3; dif++) {
			// Each file holds a count, then that many questions readable by Question.read; read()
			// returning -1 proves no bytes follow.
			try (DataInputStream in = new DataInputStream(new FileInputStream(new File(folder.getRoot(), "q_" + dif + ".dat")))) {
				assertEquals(counts[dif], in.readInt());
				for (int i = 0; i < counts[dif]; i++) assertEquals(dif, Question.read(in).getDifficulty());
				assertEquals(-1, in.read());
			}
		}
		String read = run("read", new File(folder.getRoot(), "q_1.dat").getPath());
		assertTrue(read.contains("There are 1 questions in this file."));
		// read prints labelled, tab-separated fields, with the correct answer before the incorrect
		// ones.
		assertTrue(read.contains("QUESTION:\t\tMedium one?\nANSWER:\t\tA\nINCORRECT1:\tB"));
	}

	@Test
	public void unknownCommandOrNoArgumentsPrintUsage() {
		// No arguments, and a command without its file, both print the usage.
		assertTrue(run().contains("USAGE: ConvertQuestions"));
		assertTrue(run("convert").contains("USAGE: ConvertQuestions"));
		assertTrue(run("shuffle", "q.txt").contains("Unknown command 'shuffle'"));
	}
}
