package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.jalrezo.genericarcade2.ArcadeGame;
import com.jalrezo.multipacks.generic4.MenuMovie;

public class TriviaGame extends ArcadeGame implements SpriteObserver,Runnable{
	static int LAYOUT_BUTTON_X;
	static int LAYOUT_REVEAL_ANSWER_SPEED;
	
	public static int SRC_BUTTON_HEIGHT;
	public static int SRC_BUTTON_WIDTH;
	
	
	static int AUDIO_RIGHT=-1;
	static int AUDIO_WRONG=-1;
	static int AUDIO_BOMB=-1;

	private Actor actor_bomb_overlay;
	private Actor actor_lives_overlay;
	private Actor actor_pass_overlay;
	
	private int answer;
	private int bet;
	private int correct_answer;
	public int dif_selected;
	private int n_active_buttons;
	private int n_bombs;
	private int n_correct_answers_this_round;
	private int n_lives;
	private int n_moving_buttons;
	private int n_passes;
	private int next_state;
	private String question;
	public int quickfire_frames;
	public int round; 
											/* 1 is the standard trivia round */
											/* 2 is the quickfire round */
											/* 7 is select difficulty */
	private int score;
	private int score_inc;
	private Sprite sprite_baton;
	private Sprite sprite_bomb_button;
	private Sprite sprite_lives_button;
	private Sprite sprite_pass_button;
	private Scene sprite_slots_confirmation;
	private Sprite[] sprites_buttons;
	private int state;
	private int timer;
	private int total_score_inc;
	private int SCORE_EASY=10;
	private int SCORE_MEDIUM=20;
	private int SCORE_HARD=30;
	private int SCORE_QUICKFIRE=10;

	private String[] answers;
	private boolean[] buttons_active;
	private boolean[] exploding_buttons;
	private int exp_count;
	public int n_standard_rounds;
	public int current_question_difficulty;
	public int dif_easy_freq;
	public int dif_medium_freq;
	int width;
	int height;
	 
	private void initStateQuestionIntro(){
		String d;
		int s;
		// Medium is rolled only when the easy roll fails, so dif_medium_freq applies only to what
		// easy leaves over, and hard takes whatever both rolls miss.
		if(MenuMovie.randPercent(this.dif_easy_freq)){
			current_question_difficulty=0;
			// The article comes from the suffix: "a"+"n easy" reads "an easy", "a"+"n average"
			// reads "an average", and "a"+" hard" reads "a hard".
			d="n easy";
			s=SCORE_EASY;
		}else if(MenuMovie.randPercent(this.dif_medium_freq)){
			current_question_difficulty=1;
			d="n average";
			s=SCORE_MEDIUM;
		}else{
			current_question_difficulty=2;
			d=" hard";
			s=SCORE_HARD;
		}
		renderBubble("This is a"+d+" one for "+s+" points...");
		hold((short) 48, (short) 1);
	}

	private void initStateQuestion(){
		// Quickfire keeps score_inc running across questions, since judgeQuestion adds to it.
		// Other rounds reset the totals here, and only quickfire gets a nonzero timer.
		if(round == 2){
			current_question_difficulty=0;
			timer=quickfire_frames;
		}else{
			timer=0;
			score_inc=0;
			total_score_inc=0;
		}
		if(timer>0)
			renderTimer();
		// Round 7 shows the question and answers already in place instead of fetching one.
		if (round != 7)
			getNextQuestion(current_question_difficulty);
		renderButton(0,answers[0]);
		renderButton(1,answers[1]);
		renderButton(2,answers[2]);
		renderButton(3,answers[3]);
		renderBubble(this.question);
		// All four buttons are enabled again, which undoes any 50/50 from the previous question.
		for(int i=0;i<4;i++)
			buttons_active[i]=true;
		hold((short) 24, (short) 8);
	}
	
	private final void revealAnswers(){
		// Buttons 0 and 2 start off the left edge with a positive step, and 1 and 3 start off the
		// right edge with a negative one. Both groups are bounded by LAYOUT_BUTTON_X.
		n_moving_buttons=4;
		n_active_buttons=4;
		this.state=1;
		sprites_buttons[0].getHMotion().setProperty(3,LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[0].getHMotion().setProperty(0,LAYOUT_BUTTON_X);
		sprites_buttons[0].setRight(0);
		sprites_buttons[0].observer=this;
		sprites_buttons[0].show();

		sprites_buttons[1].getHMotion().setProperty(3,-LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[1].getHMotion().setProperty(1,LAYOUT_BUTTON_X);
		sprites_buttons[1].setLeft(MenuMovie.game_width);
		sprites_buttons[1].observer=this;
		sprites_buttons[1].show();

		sprites_buttons[2].getHMotion().setProperty(3,LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[2].getHMotion().setProperty(0,LAYOUT_BUTTON_X);
		sprites_buttons[2].setRight(0);
		sprites_buttons[2].observer=this;
		sprites_buttons[2].show();

		sprites_buttons[3].getHMotion().setProperty(3,-LAYOUT_REVEAL_ANSWER_SPEED);
		sprites_buttons[3].getHMotion().setProperty(1,LAYOUT_BUTTON_X);
		sprites_buttons[3].setLeft(MenuMovie.game_width);
		sprites_buttons[3].observer=this;
		sprites_buttons[3].show();
	}
	
	private final void judgeQuestion(){
		// Round 7 always takes the correct branch, because the chosen button index is the
		// difficulty.
		if((answer!=correct_answer) && (round!=7)){//wrong!
			switch(round){
				case 1:// STANDARD
					initStateLostLife();
					break;
				case 2://QUICKFIRE
					renderBubble("Wrong! Quickfire round over.");
					hold((short) 48,(short)2);
					MenuMovie.playSound(AUDIO_WRONG, 1);
					break;
				case 3:
					// With a bet of 20, a wrong answer gives score_inc -20 and a right one gives
					// +40.
					score_inc=0-bet;
					renderBubble("Wrong! You lost "+Math.abs(bet)+" points.");
					hold((short) 24,(short)2);
					MenuMovie.playSound(AUDIO_WRONG, 1);
					break;
			}
		}else{
			switch(round){
				case 1://STANDARD
					n_correct_answers_this_round++;
					switch(this.current_question_difficulty){
						case 0:
							score_inc=this.SCORE_EASY;
							break;
						case 1:
							score_inc=this.SCORE_MEDIUM;
							break;
						case 2:
							score_inc=this.SCORE_HARD;
							break;
					}
					switch(Movie.randRange(5)){
						case 0:
							renderBubble("Correct!");
							break;
						case 1:
							renderBubble("Nice one!");
							break;
						case 2:
							renderBubble("Bang on!");
							break;
						case 3:
							renderBubble("...is the right answer!");
							break;
						case 4:
							renderBubble("That's the one!");							
							break;
					}
					hold((short) 24,(short)2);
					break;
				case 2://QUICKFIRE
					score_inc+=this.SCORE_QUICKFIRE;
					renderBubble("Correct! Total bonus "+score_inc+" points.");
					hold((short) 24,(short)2);
					break;
				case 3:
					score_inc=bet*2;
					renderBubble("Correct! You won "+score_inc+" points.");
					hold((short) 24,(short)2);
					MenuMovie.playSound(AUDIO_RIGHT, 1);
					break;
				case 7://select dificulty level
					renderBubble("Let the game commence...");
					hold((short)24, (short)2);
					// answer is the button index 0..3. A choice of 0 gives no level-ups and no
					// score bonus.
					setSelectedDifficulty(answer);						
					break;
			}
		}
	}
	
	private final void setSelectedDifficulty(int dif){
		this.dif_selected=dif;
		int levelup=0;
		switch(this.dif_selected){
		case 1:
			levelup=5;
			break;
		case 2:
			levelup=10;
			break;
		case 3:
			levelup=15;
			break;
		}
		// Levels 1, 2 and 3 apply 5, 10 and 15 level-ups, and the round count then restarts at 0.
		for(int i=0;i<levelup;i++)
			this.levelUp();
		n_standard_rounds=0;
		this.setScores();

	}
	
	/**
	 * These raises add to instance fields that start at 10/20/30/10, so running this twice adds
	 * the bonus twice. At level 2 the scores become 20, 30 and 40, with 20 for quickfire.
	 */
	private final void setScores(){
		switch(this.dif_selected){
		case 1:
			SCORE_EASY+=5;
			SCORE_MEDIUM+=5;
			SCORE_HARD+=5;
			SCORE_QUICKFIRE+=5;
			break;
		case 2:
			SCORE_EASY+=10;
			SCORE_MEDIUM+=10;
			SCORE_HARD+=10;
			SCORE_QUICKFIRE+=10;
			break;
		case 3:
			SCORE_EASY+=15;
			SCORE_MEDIUM+=15;
			SCORE_HARD+=15;
			SCORE_QUICKFIRE+=15;
			break;
		}
	}

	private final void initStatePass(){
		if(n_passes<=0){
			shake(sprite_pass_button);
		}else{
			// A pass flags all four buttons at once. initStateRemoveButtons moves only those still
			// active.
			n_active_buttons-=4;
			n_passes--;
			// The spent pass is saved at once. A failed save is ignored so play can go on.
			try {
				saveGame();
			} catch (Exception ex) {
			}

			eraseBackground(sprite_pass_button.getBounds());

			sprite_pass_button.show();
			actor_pass_overlay.thaw();
			renderBubble("pass");
			for(int i=0;i<4;i++)
					exploding_buttons[i]=true;
			next_state=1;
			initStateRemoveButtons();
		}
	}
	
	private final void initStateLostLife(){
		n_lives--;
		// n_lives counts spare lives. With 1 left, the first wrong answer leaves 0 and play goes
		// on, and the second ends the game.
		if(n_lives<0){
			initStateGameOver();
		}else{
			try {
				saveGame();
			} catch (Exception ex1) {
			}
			renderBubble("Wrong! Life lost.");
			eraseBackground(sprite_lives_button.getBounds());
			this.sprite_lives_button.show();
			this.actor_lives_overlay.thaw();
			hold((short) 48,(short)12);
		}
	}
	
	private final void initStateGameOver(){
		movie.eraseGame();
		renderBubble("Wrong! It's game over for you!");
		hold((short) 48,(short)13);
	}
	
	private void initStateRanking(){
		// Negative totals from lost bets fall into the first rank.
		if(this.score<50){
			renderBubble(movie.getProperty("M_TRIV_RANK1"));
		}else if(this.score<100){
			renderBubble(movie.getProperty("M_TRIV_RANK2"));
		}else if(this.score<250){
			renderBubble(movie.getProperty("M_TRIV_RANK3"));
		}else if(this.score<400){
			renderBubble(movie.getProperty("M_TRIV_RANK4"));
		}else if(this.score<600){
			renderBubble(movie.getProperty("M_TRIV_RANK5"));
		}else if(this.score<900){
			renderBubble(movie.getProperty("M_TRIV_RANK6"));
		}else if(this.score<1200){
			renderBubble(movie.getProperty("M_TRIV_RANK7"));
		}else if(this.score<1500){
			renderBubble(movie.getProperty("M_TRIV_RANK8"));
		}else if(this.score<2500){
			renderBubble(movie.getProperty("M_TRIV_RANK9"));
		}else if(this.score<5000){
			renderBubble(movie.getProperty("M_TRIV_RANK10"));
		}else if(this.score<10000){
			renderBubble(movie.getProperty("M_TRIV_RANK11"));
		}
	}
	
	private final void initStateBomb(){
		// This is refused once fewer than four buttons are active, so a 50/50 works once per
		// question and not after a pass.
		if((n_bombs<=0) || (n_active_buttons<4)){
			shake(sprite_bomb_button);
		}else{
			n_bombs--;
			try {
				saveGame();
			} catch (Exception ex2) {
			}
			n_active_buttons-=2;

			eraseBackground(sprite_bomb_button.getBounds());

			sprite_bomb_button.show();
			actor_bomb_overlay.thaw();
			renderBubble("50/50");
			// The bomb sound plays only in round 3.
			if(round==3)
				MenuMovie.playSound(AUDIO_BOMB, 1);
			int[] wrong_answers=new int[3];
			int wrong_index=0;
			int i;
			// Collect the three wrong indexes. After the shuffle the first two are removed, so the
			// correct answer and one wrong answer remain.
			for(i=0;i<4;i++)
				if(i!=correct_answer){
					wrong_answers[wrong_index]=i;
					wrong_index++;
				}
			//shuffle the wrong answers
			for(i=0;i<3;i++){
				int j=Movie.randRange(3);
				int temp=wrong_answers[j];
				wrong_answers[j]=wrong_answers[i];
				wrong_answers[i]=temp;
			}

			for(i=0;i<4;i++)
				exploding_buttons[i]=false;
			exploding_buttons[wrong_answers[0]]=true;
			exploding_buttons[wrong_answers[1]]=true;
			buttons_active[wrong_answers[0]]=false;
			buttons_active[wrong_answers[1]]=false;
			this.state=2;
			next_state=7;
			exp_count=0;
		}
	}
	
	private void initStateRemoveButtons(){
		n_moving_buttons=0;
		// Only buttons that are both exploding and active leave. Each restarts from
		// LAYOUT_BUTTON_X, with 0 and 2 heading past the right edge and 1 and 3 past the left.
		// n_moving_buttons counts the buttons set moving.
		if(exploding_buttons[0] && buttons_active[0]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[0].getBounds());
				sprites_buttons[0].getHMotion().setProperty(3,GRID_SIZE);
				sprites_buttons[0].getHMotion().setProperty(0,MenuMovie.game_width+SRC_BUTTON_WIDTH);
				sprites_buttons[0].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[0].observer=this;
				sprites_buttons[0].show();
		}
		if(exploding_buttons[1] && buttons_active[1]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[1].getBounds());
				sprites_buttons[1].getHMotion().setProperty(3,-GRID_SIZE);
				sprites_buttons[1].getHMotion().setProperty(1,0-SRC_BUTTON_WIDTH);
				sprites_buttons[1].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[1].observer=this;
				sprites_buttons[1].show();
		}
		if(exploding_buttons[2] && buttons_active[2]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[2].getBounds());
				sprites_buttons[2].getHMotion().setProperty(3,GRID_SIZE);
				sprites_buttons[2].getHMotion().setProperty(0,MenuMovie.game_width+SRC_BUTTON_WIDTH);
				sprites_buttons[2].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[2].observer=this;
				sprites_buttons[2].show();
		}
		if(exploding_buttons[3] && buttons_active[3]){
				n_moving_buttons++;
				eraseBackground(sprites_buttons[3].getBounds());
				sprites_buttons[3].getHMotion().setProperty(3,-GRID_SIZE);
				sprites_buttons[3].getHMotion().setProperty(1,0-SRC_BUTTON_WIDTH);
				sprites_buttons[3].loc[0] = LAYOUT_BUTTON_X;
				sprites_buttons[3].observer=this;
				sprites_buttons[3].show();
		}
		this.state=11;
	}
	
	private void initStateSlotsConfirmation(){
		renderBubble("Do you want to gamble some points on the pub slot machine?");
		// Clears the full-width row where the bomb button sits.
		eraseBackground(new int[]{0,this.sprite_bomb_button.getTop(),MenuMovie.game_width,TriviaGame.SRC_BUTTON_HEIGHT});
		this.state=25;
		sprite_slots_confirmation=new Scene();
		Sprite s=movie.createTextMessage(sprite_slots_confirmation,"sure do", (short)0, 0);
		// IDs 36 and 37 tell the two choices apart when they report to this observer.
		s.setID((short)36);
		s.observer=this;
		s.setBottom(height);
		s.setRight(width);
		s=movie.createTextMessage(sprite_slots_confirmation,"no way", (short)0, 0);
		s.setID((short)37);
		s.observer=this;
		s.setBottom(height);
		s.setLeft(0);
		addSprite(sprite_slots_confirmation);
	}
	
	private void initStateQuitConfirmation(){
		if(sprite_baton!=null){
			// The observer is detached before kill and the field is nulled, so this game keeps no
			// link to the old baton.
			sprite_baton.observer=null;
			sprite_baton.kill();
			sprite_baton=null;
		}
		this.setClip(3);
		this.clear();
		this.loadBackground("bg.png");
		this.initSprites();
		this.eraseBackground(new int[]{0,0,MenuMovie.game_width,MenuMovie.game_height});
		renderBubble("Do you want to start again or quit the game?");
		this.state=26;
		sprite_slots_confirmation=new Scene();
		Sprite s=movie.createTextMessage(sprite_slots_confirmation,"start again", (short)0, 0);
		s.setBottom(height);
		s.setRight(width);
		s=movie.createTextMessage(sprite_slots_confirmation,"quit game", (short)0, 0);
		s.setBottom(height);
		s.setLeft(0);
		addSprite(sprite_slots_confirmation);
	}
}
