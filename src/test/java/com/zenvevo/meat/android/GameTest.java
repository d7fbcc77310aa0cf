/*
 * Plays TriviaGame through keys and taps on the running app. It reads the game's private fields by
 * reflection, and sometimes writes them, to reach a given round, score or lives count quickly.
 * newGame picks option 0 and waits for the difficulty question. newGameAtRound overwrites
 * round_index and score before answering that question with key 1, so play begins at the chosen
 * entry of round_sequence. Most steps end by polling until a field changes, because the game moves
 * on by itself on the movie's thread rather than within the key call.
 */
package com.zenvevo.meat.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.HighscoreAgent;
import com.jalrezo.multipacks.generic4.MenuMovie;
import com.jalrezo.multipacks.trivia.Question;
import com.jalrezo.multipacks.trivia.TriviaGame;
import com.zenvevo.meat.Platform;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/** The game's jobs, played through MovieView as a user plays them. */
public class GameTest extends AppCase {

	private TriviaGame game() { return (TriviaGame) menu().current_scene; }

	private int state() { return (Integer) get(game(), "state"); }

	/** ArcadeGame's own state, which TriviaGame's private one hides. */
	private int arcadeState() {
		try {
			Field f = ArcadeGame.class.getDeclaredField("state");
			f.setAccessible(true);
			// While the menu is over a paused game, the game sits in paused_game rather than
			// current_scene, so the lookup covers both cases.
			return f.getInt(menu().paused_game != null ? menu().paused_game : menu().current_scene);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String bubble() { return String.join(" ", (String[]) get(game(), "bubble_text")); }

	private int field(String name) { return (Integer) get(game(), name); }

	/** Starts a new game from the menu and waits for the difficulty question. */
	private void newGame() {
		pick(0);
		until(() -> menu().current_scene instanceof TriviaGame);
		until(() -> state() == 7 && game().round == 7);
	}

	/** Waits for a question of the given round to take answers. */
	private void question(int round) {
		// Waits up to 30 seconds, three times until's default.
		until(30, () -> game().round == round && state() == 7);
	}

	/**
	 * correct_answer is taken as a 0-based index into four answers. right adds one; wrong maps
	 * index c to key (c+1)%4+1, so c=0 gives key 2 and c=3 gives key 1, never the right key.
	 */
	private String right() { return String.valueOf(field("correct_answer") + 1); }

	private String wrong() { return String.valueOf((field("correct_answer") + 1) % 4 + 1); }

	private int asked() {
		// Questions drawn so far, summed over the three q_pointers counters.
		int[] p = (int[]) get(game(), "q_pointers");
		return p[0] + p[1] + p[2];
	}

	/** A new game whose first round is the given entry of the round sequence. */
	private void newGameAtRound(int index, int score) {
		newGame();
		set(game(), "round_index", index);
		set(game(), "score", score);
		app.key("1");
	}

	/** Taps the bet round's arrow hotspot with the given id (46 up, 47 down) where it shows. */
	private void tapHotspot(int id) {
		Scene hotspots = (Scene) get(game(), "scene_hotspots");
		Sprite s = hotspots.getForegroundSprite();
		while (s.getID() != id) s = s.last;
		// Each location is added to its parent's: game, then hotspot scene, then sprite, giving
		// the screen point to tap.
		app.tap(game().loc[0] + hotspots.loc[0] + s.loc[0], game().loc[1] + hotspots.loc[1] + s.loc[1]);
	}

	@Test
	public void newGameAsksTheDifficultyThenPlaysTheRoundsInOrder() {
		newGame();
		// The difficulty question is answered with key 1, and play must begin with a round 1
		// question ending in a question mark.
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
		// A wrong answer in round 1 costs one life. Four right answers must each raise the score,
		// and after them the game moves to round 2.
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

	@Test
	public void quickfireRoundEndsOnAWrongAnswer() {
		// Index 1 starts in round 2. One right answer must give a positive score_inc, and one
		// wrong answer ends the round, moving on to round 1.
		newGameAtRound(1, 0);
		until(30, () -> game().round == 2);
		app.wait(1000);
		app.tap(160, 200);
		question(2);
		app.key(right());
		until(20, () -> field("score_inc") > 0);
		question(2);
		app.key(wrong());
		until(30, () -> game().round == 1);
	}

	@Test
	public void betRoundAsksOneQuestionAndPaysTwiceTheBet() {
		newGameAtRound(3, 100);
		until(30, () -> state() == 9);
		// Two DPAD_UP presses and one tap on the up hotspot must leave the bet at 15. Exactly one
		// more question is then drawn, and a right answer pays twice the bet: 100 + 2 × 15 = 130.
		app.key("DPAD_UP");
		app.key("DPAD_UP");
		tapHotspot(46);
		assertEquals(15, field("bet"));
		int asked = asked();
		app.key("DPAD_CENTER");
		question(3);
		app.wait(3000);
		assertEquals(asked + 1, asked());
		app.key(right());
		until(20, () -> field("score") == 130);
	}

	@Test
	public void betCannotRiseAboveTheScoreAndZeroIsChicken() {
		newGameAtRound(3, 0);
		until(30, () -> state() == 9);
		// With a score of 0, neither the up hotspot nor the up key can raise the bet above 0.
		// Confirming a zero bet asks no question and moves on to round 1.
		tapHotspot(46);
		app.key("DPAD_UP");
		assertEquals(0, field("bet"));
		app.key("DPAD_CENTER");
		until(30, () -> game().round == 1);
	}

	@Test
	public void bombRemovesTwoAnswersPassSkipsAndExtrasComeAtThresholds() {
		// The score starts at 240. STAR uses a bomb (3 becomes 2 here), turning off exactly two
		// answers but never the correct one. POUND uses a pass and draws exactly one new question.
		// A right answer then lifts the score to 250 or more, which must bring the bomb count back
		// to 3.
		newGameAtRound(0, 240);
		question(1);
		app.key("STAR");
		until(() -> field("n_bombs") == 2);
		boolean[] active = (boolean[]) get(game(), "buttons_active");
		int off = 0;
		for (boolean a : active) if (!a) off++;
		assertEquals(2, off);
		assertTrue(active[field("correct_answer")]);
		question(1);
		int asked = asked();
		app.key("POUND");
		until(() -> field("n_passes") == 2);
		until(20, () -> asked() == asked + 1);
		question(1);
		app.key(right());
		until(20, () -> field("score") >= 250);
		until(10, () -> field("n_bombs") == 3);
	}

	@Test
	public void gameOverShowsTheRankAndTheHighScoreNameIsEntered() {
		newGameAtRound(0, 5000);
		question(1);
		set(game(), "n_lives", 0);
		app.key(wrong());
		until(30, () -> bubble().contains("New high score"));
		app.wait(1000);
		app.key("DPAD_CENTER");
		until(30, () -> bubble().contains("Trivia Master"));
		until(30, () -> menu().mode == MenuMovie.MODE_REGISTER_SCORE);
		app.key("POUND");
		assertEquals(MenuMovie.MODE_REGISTER_SCORE, menu().mode);
		app.key("DPAD_UP");
		app.key("POUND");
		until(() -> menu().mode != MenuMovie.MODE_REGISTER_SCORE);
		assertEquals(5000, ((HighscoreAgent) get(menu(), "highscore_agent")).getScore(0, 0));
		restart();
		assertEquals(5000, ((HighscoreAgent) get(menu(), "highscore_agent")).getScore(0, 0));
	}

	@Test
	public void savedGameContinuesAfterARestart() {
		newGame();
		app.key("1");
		question(1);
		// Using a bomb changes the state the save must carry: after a restart, Continue (option 1)
		// must bring back round 1 with 2 bombs.
		app.key("STAR");
		until(() -> field("n_bombs") == 2);
		app.wait(1000);
		restart();
		pick(1);
		until(() -> menu().current_scene instanceof TriviaGame);
		until(30, () -> game().round == 1 && field("n_bombs") == 2);
	}

	@Test
	public void pauseOffersContinueAndExitReturnsToTheMenu() {
		newGame();
		app.key("1");
		question(1);
		// Key 0 pauses to the menu with paused_game set, and Continue clears it. The tap pauses
		// again, then Exit (option 5) reaches ArcadeGame's quit confirmation, read through
		// arcadeState because the game is paused. POUND confirms, leaving the menu without the
		// game.
		app.key("0");
		until(() -> menu().paused_game != null && menu().mode == MenuMovie.MODE_OPTION_SELECT);
		app.wait(1000);
		pick(1);
		until(() -> menu().paused_game == null);
		app.wait(1000);
		app.tap(10, 10);
		until(() -> menu().paused_game != null && menu().mode == MenuMovie.MODE_OPTION_SELECT);
		app.wait(1000);
		pick(5);
		until(() -> arcadeState() == ArcadeGame.STATE_QUIT_GAME_CONFIRMATION);
		app.key("POUND");
		until(() -> !(menu().current_scene instanceof TriviaGame) && menu().mode == MenuMovie.MODE_OPTION_SELECT);
	}

	@Test
	public void aShortQuestionFileWrapsOnToItsNextQuestions() throws Exception {
		newGame();
		// Empties the first batch and resets its pointer, then calls the private loader with 25
		// and 0. The data file starts with its question count as an int. Entry i of the batch must
		// match file question i mod count, so a shorter file starts over; with 10 questions, entry
		// 12 would be question 2.
		Vector batch = ((Vector[]) get(game(), "questions"))[0];
		batch.removeAllElements();
		((int[]) get(game(), "q_pointers"))[0] = 0;
		Method load = TriviaGame.class.getDeclaredMethod("loadQuestionsLinear", short.class, int.class);
		load.setAccessible(true);
		load.invoke(game(), (short) 25, 0);
		DataInputStream in = new DataInputStream(Platform.getResourceAsStream("/questions_0.dat"));
		String[] file = new String[in.readInt()];
		for (int i = 0; i < file.length; i++) file[i] = Question.read(in).getQuestion();
		assertEquals(25, batch.size());
		for (int i = 0; i < 25; i++) assertEquals(file[i % file.length], Question.read((byte[]) batch.elementAt(i)).getQuestion());
	}
}
