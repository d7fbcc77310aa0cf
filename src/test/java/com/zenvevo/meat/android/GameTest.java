package com.zenvevo.meat.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrezo.multipacks.trivia.TriviaGame;

import org.junit.Test;

/** The game's jobs, played through MovieView as a user plays them. */
public class GameTest extends AppCase {

	private TriviaGame game() { return (TriviaGame) menu().current_scene; }

	private int state() { return (Integer) get(game(), "state"); }

	private int field(String name) { return (Integer) get(game(), name); }

	/** Starts a new game from the menu and waits for the difficulty question. */
	private void newGame() {
		pick(0);
		until(() -> menu().current_scene instanceof TriviaGame);
		until(() -> state() == 7 && game().round == 7);
	}

	/** Waits for a question of the given round to take answers. */
	private void question(int round) {
		until(30, () -> game().round == round && state() == 7);
	}

	private String right() { return String.valueOf(field("correct_answer") + 1); }

	private String wrong() { return String.valueOf((field("correct_answer") + 1) % 4 + 1); }

	private int asked() {
		int[] p = (int[]) get(game(), "q_pointers");
		return p[0] + p[1] + p[2];
	}

	@Test
	public void newGameAsksTheDifficultyThenPlaysTheRoundsInOrder() {
		newGame();
		assertArrayEquals(new int[] { 1, 2, 1, 3 }, game().round_sequence);
		app.key("1");
		question(1);
		assertTrue(((String) get(game(), "question")).endsWith("?"));
	}

	@Test
	public void standardRoundCountsRightAnswersAndTakesALifeForAWrongOne() {
		newGame();
		app.key("1");
		question(1);
		int lives = field("n_lives");
		app.key(wrong());
		until(() -> field("n_lives") == lives - 1);
		for (int i = 0; i < 4; i++) {
			question(1);
			int score = field("score");
			app.key(right());
			until(20, () -> field("score") > score);
		}
		until(30, () -> game().round == 2);
	}
}
