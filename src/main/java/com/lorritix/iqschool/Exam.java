/*
 * Runs a timed four-choice quiz screen. It first builds a list of question ids: for battle games
 * from a comma separated list passed in, otherwise every id of the chosen kind and level in random
 * order. It then shows one question at a time from a local database, with the text decrypted. An
 * answer click, or the countdown reaching zero, goes to showANS, which grades through processScore
 * and 3 s later either shows the next question or calls uploadAndExit. The run ends at the first
 * wrong answer, after 15 questions, or when the id list runs out. Cards counted through Utils can
 * change the current question once each, and in battle games a background poll exchanges progress
 * with a game server to update the opponent's figures and the looping tick sound.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritix.lib.AESHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Answer buttons, several labels and the looping MediaPlayer are static fields, so they hold the
 * views of the most recently created instance and the static playLoopSound can reach mp1 without
 * an instance.
 */
public class Exam extends Activity {
	public static final boolean DEBUG = false;
	private static ImageButton CardClock;
	private static ImageButton CardDelete;
	private static ImageButton CardHint;
	private static ImageButton CardPercent;
	private static Button btnAns01 = null;
	private static Button btnAns02 = null;
	private static Button btnAns03 = null;
	private static Button btnAns04 = null;
	private static TextView TextView01 = null;
	private static TextView tvScoreTotal = null;
	private static TextView tvSuccessCount = null;
	private static TextView tvErrorCount = null;
	private static TextView tvReckonTime = null;
	private static TextView tvAnswerTotal = null;
	private static TextView tvNetWorkState = null;
	/**
	 * The one looping tick player, shared by playLoopSound and freeMediaPlayer; null means no loop
	 * is running, and onRestart, onResume and the unlock callback test for null to decide whether
	 * sound, countdown and polling must be restarted.
	 */
	public static MediaPlayer mp1 = null;
	/**
	 * Carries the once-per-second replay runnable built in playLoopSound; being static it is
	 * shared by every instance.
	 */
	private static Handler handlersta = new Handler();
	/**
	 * Pictures picked at random for the overlay after a correct answer, except at 5, 10 and 15
	 * correct answers, where correct_dollars is shown instead.
	 */
	public static final int[] correct_RESOURCES1 = { R.drawable.correct00,
			R.drawable.correct01, R.drawable.correct02, R.drawable.correct03,
			R.drawable.correct04, R.drawable.correct05, R.drawable.correct06,
			R.drawable.correct07, R.drawable.correct08, R.drawable.correct09 };
	/**
	 * One of these is picked at random for the overlay after a wrong answer or a timeout.
	 */
	public static final int[] error_RESOURCES1 = { R.drawable.error00,
			R.drawable.error01, R.drawable.error02, R.drawable.error03,
			R.drawable.error04 };
	/**
	 * Standing against the opponent in a battle game: LOSE when the opponent's score is higher,
	 * WIN when it is lower, NORMAL when equal; it selects which tick loop plays and which result
	 * the report shows.
	 */
	private interface FlightMode {
		int NORMAL = 0;
		int WIN = 1;
		int LOSE = 2;
	}
	/**
	 * Non-empty only for battle games; polling, the battle colouring in showANS and the rating
	 * button in the report all test its length.
	 */
	private String GameId;
	private RelativeLayout RAnswerTotal, RTextView01, RbtnAns01, RbtnAns02,
			RbtnAns03, RbtnAns04, RimgError, RimgSuccess, RtvSuccessCount,
			RtvErrorCount, RbtnSetSpeaker, RbtnSetTypewriter, RScoreTotal, RNetWorkState,
			RtvReckonTime;
	private LinearLayout lTextView01, lSuccesStar;
	private ImageButton btnSetSpeaker, btnSetTypewriter;
	private RelativeLayout imgTeacher, rCardClock, rCardDelete,
			rCardHint, rCardPercent;
	private RelativeLayout rSuccesStar, rimgBlackboard;
	private TextView tvCardClock, tvCardDelete, tvCardHint, tvCardPercent;
	private TextView tvPerAns01, tvPerAns02, tvPerAns03, tvPerAns04;
	private Html.ImageGetter imageGetter;
	/**
	 * Button number 1 to 4 that holds the correct answer of the current question; showWord sets
	 * it, showANS compares the clicked number with it, and the cards use it to know which buttons
	 * they may hide.
	 */
	private int wordAnwserViewId;
	private String[] choice;
	private String sql;
	/**
	 * String form of wordKind, used as the key when the stored best score is read in
	 * uploadAndExit.
	 */
	private String examKind = "1";
	private int wordLevel = 1;
	private int wordDifficulty = 1;
	private int wordTotal = 1;
	private int wordKind = 1;
	private int wordNo = 0;
	/**
	 * The value "1" makes onCreate take the question ids from wordExamList instead of querying the
	 * database.
	 */
	private String wordExamType = null;
	private String wordExamList = null;
	private String wordId = null;
	private String wordName = null;
	private String wordAns = null;
	private ImageView imgBlackboard, imgAns01, imgAns02, imgAns03, imgAns04;
	/**
	 * Set once in onCreate; updateTimer measures elapsed time and the one-hour limit from it, and
	 * the upload stores the run length in seconds from it.
	 */
	private Long startTime;
	private int wordCount = 0;
	/**
	 * Questions shown so far, including the one on screen; shown as the question counter and sent
	 * to the server as GameCount.
	 */
	private int answerCount = 0;
	/**
	 * Maximum questions in a run, and also the number of star images built in onCreate.
	 */
	private int answerlimit = 15;
	private int successCount = 0;
	private int errorCount = 0;
	private String successList = null;
	private String errorList = null;
	/**
	 * Last elapsed minutes and seconds computed by updateTimer; the report prints them as mm:ss.
	 */
	private Long minius = (long) 0;
	private Long seconds = (long) 0;
	private boolean IsExam = false;
	private boolean IsShowRpt = false;
	private boolean IsShowdialog = false;
	/**
	 * One card per question: every useCard method sets it and showWord clears it for the next
	 * question.
	 */
	private boolean IsUseCard = false;
	/**
	 * Set by stopTimer; updateTimer then returns without reposting itself, so the countdown halts
	 * until startTimer posts it again.
	 */
	private boolean IsStop = false;
	private boolean IsPause = false;
	/**
	 * Starts true, so a solo game behaves as if the opponent had finished; a poll with a real
	 * score clears it and a poll with score -1 sets it again.
	 */
	private boolean IsEnemyDown = true;
	/**
	 * Points the next correct answer adds; it grows by one per consecutive correct answer up to
	 * wordLevel + 9 and is set to -1 on a wrong answer.
	 */
	private int ScoreBase = 0;
	private int ScoreTotal = 0;
	/**
	 * Encrypted copy of the running score; "base" is replaced in onCreate, and processScore and
	 * uploadAndExit read the score back by decrypting it, so it and ScoreTotal must always be
	 * updated together.
	 */
	private String AESScoreTotal = "base";
	/**
	 * Number of wrong answers that ends a run; onCreate sets it to 1, so the first wrong answer or
	 * timeout ends the exam.
	 */
	private int ExitTotal = 0;
	/**
	 * Time left for the current question: decremented by 0.1 on every 100 ms tick, reset to
	 * getTimer(wordLevel) after each answer, raised by 30 by the clock card.
	 */
	private float reckonTime = 0;
	private Button backbutton = null;
	private Handler handler = new Handler();
	/**
	 * Carries the delayed updateExam that moves on to the next question 3 s after an answer.
	 */
	private Handler ExamHandler = new Handler();
	/**
	 * Created in onCreate after the first question; receives message 101 from the poll thread and
	 * updates the opponent views on the UI thread.
	 */
	private Handler NetHandler=null;
	/**
	 * Last opponent score and question count from a poll; messages with state 0 or score -1 leave
	 * them as they are, so those messages show the previous figures.
	 */
	private int mTempScore=0;
	private int mTempCount=0;
	/**
	 * Content of the last inflated dialog, either a card dialog or the report; NetHandler looks up
	 * the report's battle views in it once IsShowRpt is set.
	 */
	private View v1 = null;
	private EditText RptName = null;
	private EditText RptDeclaration = null;
	private EditText RptExamGroup = null;
	private String sExamKind = null;
	private LayoutInflater factory;
	private Animation mAnimIn;
	private Animation mAnimOut;
	private Animation mAnimUP_in;
	private Animation mAnimUP_out;
	private ImageView mAnim = null;
	SQLiteDatabase db = null;
	public Cursor c = null;
	/**
	 * Question ids in play order; showWord reads the entry at Item_Pos.
	 */
	public List<String> Item_id = new ArrayList<String>();
	private Integer Item_Count = 0;
	/**
	 * Index of the next id to show. showWord increments it after reading, so while a question is
	 * on screen it equals that question's 1-based number, which is also the tag of its star image.
	 */
	private Integer Item_Pos = 0;
	/**
	 * Row id returned by the local insert in the upload thread, used to read the same row back for
	 * sending.
	 */
	private long row;
	private Random random = new Random();
	/**
	 * Standing last applied to the tick sound; a new standing only swaps the loop when it differs
	 * from this value.
	 */
	private int mFlightMode = FlightMode.NORMAL;
	private int screenWidth, screenHeight;
	private ScreenBroadcast mReceiver = null;

	/**
	 * One listener for the cards, the back button, the speaker and typewriter toggles and the four
	 * answer buttons; it dispatches by comparing view identity, and every click vibrates first.
	 */
	private View.OnClickListener OnMainClick = new View.OnClickListener() {
		public void onClick(View v) {
			Utils.runVibrate(Exam.this);
			if (v == CardClock) {
				// The four card branches repeat one flow with keys card1 to card4: check the
				// stock, pause the countdown, show a non-cancelable dialog with picture, text and
				// current count, and on use call the matching useCard method. refreshCard runs
				// after each branch to bring the counters up to date.
				if (Utils.getExamCard(Exam.this, "card1") > 0) {
					if (IsUseCard == false) {
						// The question clock must not run while the dialog is open; both dialog
						// buttons call startTimer, which resumes the countdown after its 2 s
						// delay.
						stopTimer();
						factory = LayoutInflater.from(Exam.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						ImageView img = (ImageView) v1.findViewById(R.id.img);
						TextView item_top = (TextView) v1
								.findViewById(R.id.item_top);
						TextView item_desc = (TextView) v1
								.findViewById(R.id.item_desc);
						TextView item_qty = (TextView) v1
								.findViewById(R.id.item_qty);
						img.setImageResource(R.drawable.card_clock);
						item_top.setText(getString(R.string.card_clock));
						item_desc.setText(getString(R.string.card_clock_desc));
						item_qty.setText("\n"+"目前數量："
								+ Utils.getExamCard(Exam.this, "card1")
								+ "張卡片");

						final Dialog dialog = new Dialog(Exam.this,
								R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(getString(R.string.card_clock_use));
						dialog.setCancelable(false);
						dialog.setOnShowListener(new OnShowListener() {
							public void onShow(DialogInterface dialog) {
								Utils.playExamSound(Exam.this, R.raw.bell, null);
								// While this is true the unlock path in onResume does not restart
								// the countdown behind the open dialog.
								IsShowdialog = true;
							}
						});

						Button btnUpload = (Button) dialog
								.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellright,
										null);
								IsShowdialog = false;
								// useCardClock raises reckonTime before startTimer schedules the
								// next tick, so the extra time is counted from the resumed
								// countdown.
								useCardClock();
								startTimer();
								dialog.cancel();
							}
						});

						Button btnCancel = (Button) dialog
								.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								IsShowdialog = false;
								Utils.playExamSound(Exam.this, R.raw.bellcancel,
										null);
								startTimer();
								dialog.cancel();
							}
						});
						dialog.show();
					} else {
						// Shown when a card was already used on this question; IsUseCard stays set
						// until showWord loads the next one.
						Toast.makeText(Exam.this, "本題已使用過卡片，無法再繼續使用卡片!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Exam.this, "卡片數量為0!請至卡片商店中購買卡片!",
							Toast.LENGTH_SHORT).show();
				}
				// Runs on every card click, so the counters match the stored stock even after a
				// card was spent in the dialog.
				refreshCard();
			}

			// Same flow for card2; useCardDelete hides one wrong answer.
			if (v == CardDelete) {
				if (Utils.getExamCard(Exam.this, "card2") > 0) {
					if (IsUseCard == false) {
						stopTimer();
						factory = LayoutInflater.from(Exam.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						ImageView img = (ImageView) v1.findViewById(R.id.img);
						TextView item_top = (TextView) v1
								.findViewById(R.id.item_top);
						TextView item_desc = (TextView) v1
								.findViewById(R.id.item_desc);
						TextView item_qty = (TextView) v1
								.findViewById(R.id.item_qty);
						img.setImageResource(R.drawable.card_delete);
						item_top.setText(getString(R.string.card_delete));
						item_desc.setText(getString(R.string.card_delete_desc));
						item_qty.setText("\n"+"目前數量："
								+ Utils.getExamCard(Exam.this, "card2")
								+ "張卡片");

						final Dialog dialog = new Dialog(Exam.this,
								R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(getString(R.string.card_delete_use));
						dialog.setCancelable(false);
						dialog.setOnShowListener(new OnShowListener() {
							public void onShow(DialogInterface dialog) {
								Utils.playExamSound(Exam.this, R.raw.bell, null);
								IsShowdialog = true;
							}
						});

						Button btnUpload = (Button) dialog
								.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellright,
										null);
								IsShowdialog = false;
								useCardDelete();
								startTimer();
								dialog.cancel();
							}
						});

						Button btnCancel = (Button) dialog
								.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellcancel,
										null);
								IsShowdialog = false;
								startTimer();
								dialog.cancel();
							}
						});
						dialog.show();
					} else {
						Toast.makeText(Exam.this, "本題已使用過卡片，無法再繼續使用卡片!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Exam.this, "卡片數量為0!請至卡片商店中購買卡片!",
							Toast.LENGTH_SHORT).show();
				}
				refreshCard();
			}

			// Same flow for card3; useCardHint hides two wrong answers.
			if (v == CardHint) {
				if (Utils.getExamCard(Exam.this, "card3") > 0) {
					if (IsUseCard == false) {
						stopTimer();
						factory = LayoutInflater.from(Exam.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						ImageView img = (ImageView) v1.findViewById(R.id.img);
						TextView item_top = (TextView) v1
								.findViewById(R.id.item_top);
						TextView item_desc = (TextView) v1
								.findViewById(R.id.item_desc);
						TextView item_qty = (TextView) v1
								.findViewById(R.id.item_qty);
						img.setImageResource(R.drawable.card_hint);
						item_top.setText(getString(R.string.card_hint));
						item_desc.setText(getString(R.string.card_hint_desc));
						item_qty.setText("\n"+"目前數量："
								+ Utils.getExamCard(Exam.this, "card3")
								+ "張卡片");

						final Dialog dialog = new Dialog(Exam.this,
								R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(getString(R.string.card_hint_use));
						dialog.setCancelable(false);
						dialog.setOnShowListener(new OnShowListener() {
							public void onShow(DialogInterface dialog) {
								Utils.playExamSound(Exam.this, R.raw.bell, null);
								IsShowdialog = true;
							}
						});

						Button btnUpload = (Button) dialog
								.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellright,
										null);
								IsShowdialog = false;
								useCardHint();
								startTimer();
								dialog.cancel();
							}
						});

						Button btnCancel = (Button) dialog
								.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellcancel,
										null);
								IsShowdialog = false;
								startTimer();
								dialog.cancel();
							}
						});
						dialog.show();
					} else {
						Toast.makeText(Exam.this, "本題已使用過卡片，無法再繼續使用卡片!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Exam.this, "卡片數量為0!請至卡片商店中購買卡片!",
							Toast.LENGTH_SHORT).show();
				}
				refreshCard();
			}

			// Same flow for card4; useCardPercent shows percentage bars on all four buttons.
			if (v == CardPercent) {
				if (Utils.getExamCard(Exam.this, "card4") > 0) {
					if (IsUseCard == false) {
						stopTimer();
						factory = LayoutInflater.from(Exam.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						ImageView img = (ImageView) v1.findViewById(R.id.img);
						TextView item_top = (TextView) v1
								.findViewById(R.id.item_top);
						TextView item_desc = (TextView) v1
								.findViewById(R.id.item_desc);
						TextView item_qty = (TextView) v1
								.findViewById(R.id.item_qty);
						img.setImageResource(R.drawable.card_percent);
						item_top.setText(getString(R.string.card_percent));
						item_desc.setText(getString(R.string.card_percent_desc));
						item_qty.setText("\n"+"目前數量："
								+ Utils.getExamCard(Exam.this, "card4")
								+ "張卡片");

						final Dialog dialog = new Dialog(Exam.this,
								R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(getString(R.string.card_percent_use));
						dialog.setCancelable(false);
						dialog.setOnShowListener(new OnShowListener() {
							public void onShow(DialogInterface dialog) {
								Utils.playExamSound(Exam.this, R.raw.bell, null);
								IsShowdialog = true;
							}
						});

						Button btnUpload = (Button) dialog
								.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellright,
										null);
								IsShowdialog = false;
								useCardPercent();
								startTimer();
								dialog.cancel();
							}
						});

						Button btnCancel = (Button) dialog
								.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Utils.playExamSound(Exam.this, R.raw.bellcancel,
										null);
								IsShowdialog = false;
								startTimer();
								dialog.cancel();
							}
						});
						dialog.show();
					} else {
						Toast.makeText(Exam.this, "本題已使用過卡片，無法再繼續使用卡片!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Exam.this, "卡片數量為0!請至卡片商店中購買卡片!",
							Toast.LENGTH_SHORT).show();
				}
				refreshCard();
			}

			// Clearing IsExam before finish stops updateTimer from reposting; a pending updateExam
			// is removed in onDestroy.
			if (v == backbutton) {
				IsExam = false;
				finish();
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}

			// Choice 0 turns the loop sound off and frees the player at once; choice 1 turns it on
			// and starts clocktick1 only when no player exists, so a second player is never
			// created here. playLoopSound reads the same preference, so the choice also holds for
			// later restarts.
			if (v == btnSetSpeaker) {
				final CharSequence[] items = {
						getString(R.string.dialog_stopsound),
						getString(R.string.dialog_playsound) };
				// Preselects the current setting: index 1 when sound is on, index 0 when off.
				int playsound = 1;
				if (Utils.getBooleanSet(Exam.this,
						"playexamsound_exam_preference", true)) {
					playsound = 1;
				} else {
					playsound = 0;
				}

				new AlertDialog.Builder(Exam.this)
						.setTitle(getString(R.string.dialog_soundsetup))
						.setSingleChoiceItems(items, playsound,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Utils.setBooleanSet(Exam.this,
													"playexamsound_exam_preference",
													false);
											if (mp1 != null) {
												mp1.stop();
												mp1.release();
												mp1 = null;
											}
										} else if (which == 1) {
											Utils.setBooleanSet(Exam.this,
													"playexamsound_exam_preference",
													true);
											if (mp1 == null) {
												playLoopSound(Exam.this,
														R.raw.clocktick1);
											}
										}
										dialog.cancel();
									}
								}).show();
			}

			// Flips the typewriter preference and its icon; showWord reads the preference when it
			// writes the next question, so the text already shown is not rewritten.
			if (v == btnSetTypewriter) {
				if (Utils.getBooleanSet(Exam.this,
						"examTypewriter_exam_preference", true)) {
					btnSetTypewriter
							.setImageResource(R.drawable.typewriter_close);
					Utils.setBooleanSet(Exam.this,
							"examTypewriter_exam_preference", false);
				} else {
					btnSetTypewriter
							.setImageResource(R.drawable.typewriter_open);
					Utils.setBooleanSet(Exam.this,
							"examTypewriter_exam_preference", true);
				}
			}

			// Each button passes its position 1 to 4, which showANS compares with
			// wordAnwserViewId.
			if (v == btnAns01) {
				showANS(1);
			}
			if (v == btnAns02) {
				showANS(2);
			}
			if (v == btnAns03) {
				showANS(3);
			}
			if (v == btnAns04) {
				showANS(4);
			}

		}
	};
	
	/**
	 * One poll step. runGetPlayerState posts it 2 s ahead and runDataServer asks for the next one
	 * when its request ends, so polls form a chain rather than a fixed-rate timer.
	 */
	private Runnable updateNetState = new Runnable() {
		public void run() {
			runDataServer();
		}
	};
	private int nState = 1;
	private int nCount = 0;
	private int nScore = 0;

	/**
	 * Ticks every 100 ms while IsExam is true and IsStop is false; when either fails it returns
	 * without reposting, which is how the loop stops.
	 */
	private Runnable updateTimer = new Runnable() {
		public void run() {
			if (IsExam == true && !IsStop) {
				// 發呆時間
				Long spentTime = System.currentTimeMillis() - startTime;
				// Example: spentTime 125400 ms gives 125 s, so minius 2 and seconds 5, printed in
				// the report as 02:05.
				minius = (spentTime / 1000) / 60;
				seconds = (spentTime / 1000) % 60;
				handler.postDelayed(this, 100);

				// More than 3600 s since onCreate ends the activity without a report.
				if (((spentTime / 1000)) > 3600) {
					Toast.makeText(Exam.this, getString(R.string.exam_longtime),
							Toast.LENGTH_SHORT).show();
					IsExam = false;
					finish();
					overridePendingTransition(R.anim.fade, R.anim.anim_out);
				}

				// Taking 0.1 per 100 ms tick makes reckonTime fall by about one per second, so a
				// level 1 question (90) lasts about 90 s after the first tick, which startTimer
				// delays by 2 s.
				reckonTime = reckonTime - (float) 0.1;
				tvReckonTime.setText(String.format("%.01f", reckonTime));

				// A timeout is graded as button 0, which matches none of the numbers 1 to 4 that
				// showWord assigns, so it counts as wrong and ends the run.
				if (reckonTime <= 0) {
					Utils.runVibrate(Exam.this);
					showANS(0);
				}
			}
		}
	};

	/**
	 * Runs 3 s after each answer and decides between the next question and the end of the run.
	 */
	private Runnable updateExam = new Runnable() {
		public void run() {
			if (IsExam == true) {
				// Ends after the first error (ExitTotal is 1), after answerlimit questions, or
				// when the id list is used up. Example: with 20 ids and no errors the run ends
				// once Item_Pos reaches 15.
				if (errorCount >= ExitTotal || Item_Pos >= answerlimit
						|| Item_Pos >= Item_Count) {
					uploadAndExit();
				} else {
					wordNo++;
					showWord();
				}
			} else {
				uploadAndExit();
			}
		}
	};

	/**
	 * Builds the layout on a 10 by 10 grid of the screen, reads the game settings from the intent,
	 * loads the id list, shows the first question and starts sound, countdown and, for battle
	 * games, polling. The order matters: refreshCard and showWord need the views found above, and
	 * NetHandler must exist before runGetPlayerState posts on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView; the fullscreen flags are set on
		// both sides of it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exam);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Starts the encrypted total at an encrypted 0, so the first decrypt in processScore
		// yields a number.
		if (AESScoreTotal.equalsIgnoreCase("base")) {
			AESScoreTotal = AESHelper.encrypt("0",
					"YOUR_AES_KEY_HERE");
		}

		Typeface mFace = Typeface.createFromAsset(getAssets(),
				"font/sfdigital.ttf");

		// Resolves an img src value as a drawable resource id, which is how uploadAndExit embeds
		// the coin picture; each image is drawn as a square half a grid column wide, e.g. 24 px on
		// a 480 px wide screen.
		imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				d.setBounds(0, 0, getX((float) 0.5), getX((float) 0.5));
				return d;
			}
		};

		rimgBlackboard = (RelativeLayout) findViewById(R.id.rimgBlackboard);
		// Width, height, left and top come from getX and getY in pixels; here the board spans 8
		// columns and 7 rows starting one column in from the left edge.
		setRelativeLayout(rimgBlackboard, getX(8), getY(7), getX(1), getY(0));

		imgBlackboard = (ImageView) findViewById(R.id.imgBlackboard);

		if (Main.isPayVersion2) {
			imgBlackboard.setImageResource(R.drawable.black_v2);
		} else {
			imgBlackboard.setImageResource(R.drawable.black1);
		}

		RNetWorkState = (RelativeLayout) findViewById(R.id.RNetWorkState);
		setRelativeLayout(RNetWorkState, getX(8), getY(1), getX(1), getY(5.8F));

		tvNetWorkState = (TextView) findViewById(R.id.tvNetWorkState);
		tvNetWorkState.setTextSize(getFont(2));

		imgTeacher = (RelativeLayout) findViewById(R.id.imgTeacher);
		setRelativeLayout(imgTeacher, getX(2), getY(6), getX(0), getY(3));

		RScoreTotal = (RelativeLayout) findViewById(R.id.RScoreTotal);
		setRelativeLayout(RScoreTotal, getX(2), getY(1), getX(6.5F), getY(0.5F));

		tvScoreTotal = (TextView) findViewById(R.id.tvScoreTotal);
		tvScoreTotal.setTextSize(getFont(3));
		tvScoreTotal.setTypeface(mFace);

		RelativeLayout RAnswerTotal = (RelativeLayout) findViewById(R.id.RAnswerTotal);
		setRelativeLayout(RAnswerTotal, getX(2), getY(1), getX(5.5F), getY(0.5F));

		tvAnswerTotal = (TextView) findViewById(R.id.tvAnswerTotal);
		tvAnswerTotal.setTextSize(getFont(3));
		tvAnswerTotal.setTypeface(mFace);

		RTextView01 = (RelativeLayout) findViewById(R.id.RTextView01);
		setRelativeLayout(RTextView01, getX(6), getY(3.5F), getX(2), getY(2));

		lTextView01 = (LinearLayout) findViewById(R.id.lTextView01);
		TextView01 = (TextView) findViewById(R.id.TextView01);
		TextView01.setTextSize(getFont(3));

		RbtnAns01 = (RelativeLayout) findViewById(R.id.RbtnAns01);
		RbtnAns02 = (RelativeLayout) findViewById(R.id.RbtnAns02);
		RbtnAns03 = (RelativeLayout) findViewById(R.id.RbtnAns03);
		RbtnAns04 = (RelativeLayout) findViewById(R.id.RbtnAns04);

		// The four answer slots form a 2 by 2 block: columns start at 1.05 and 5.05, rows at 7.05
		// and 8.55, each slot 3.95 columns wide and 1.45 rows tall.
		setRelativeLayout(RbtnAns01, getX(3.95F), getY(1.45F), getX(1.05F),
				getY(7.05F));
		setRelativeLayout(RbtnAns02, getX(3.95F), getY(1.45F), getX(5.05F),
				getY(7.05F));
		setRelativeLayout(RbtnAns03, getX(3.95F), getY(1.45F), getX(1.05F),
				getY(8.55F));
		setRelativeLayout(RbtnAns04, getX(3.95F), getY(1.45F), getX(5.05F),
				getY(8.55F));

		btnAns01 = (Button) findViewById(R.id.btnAns01);
		btnAns02 = (Button) findViewById(R.id.btnAns02);
		btnAns03 = (Button) findViewById(R.id.btnAns03);
		btnAns04 = (Button) findViewById(R.id.btnAns04);

		btnAns01.setTextSize(getFont((float) 2.5));
		btnAns02.setTextSize(getFont((float) 2.5));
		btnAns03.setTextSize(getFont((float) 2.5));
		btnAns04.setTextSize(getFont((float) 2.5));

		imgAns01 = (ImageView) findViewById(R.id.imgAns01);
		imgAns02 = (ImageView) findViewById(R.id.imgAns02);
		imgAns03 = (ImageView) findViewById(R.id.imgAns03);
		imgAns04 = (ImageView) findViewById(R.id.imgAns04);

		tvPerAns01 = (TextView) findViewById(R.id.tvPerAns01);
		tvPerAns01.setTypeface(mFace);
		tvPerAns01.setTextSize(getFont(3));

		tvPerAns02 = (TextView) findViewById(R.id.tvPerAns02);
		tvPerAns02.setTypeface(mFace);
		tvPerAns02.setTextSize(getFont(3));

		tvPerAns03 = (TextView) findViewById(R.id.tvPerAns03);
		tvPerAns03.setTypeface(mFace);
		tvPerAns03.setTextSize(getFont(3));

		tvPerAns04 = (TextView) findViewById(R.id.tvPerAns04);
		tvPerAns04.setTypeface(mFace);
		tvPerAns04.setTextSize(getFont(3));

		RbtnSetSpeaker = (RelativeLayout) findViewById(R.id.RbtnSetSpeaker);
		setRelativeLayout(RbtnSetSpeaker, getX(1), getY(1.5F), getX(0), getY(0));

		RbtnSetTypewriter = (RelativeLayout) findViewById(R.id.RbtnSetTypewriter);
		setRelativeLayout(RbtnSetTypewriter, getX(1), getY(1.5F), getX(0),
				getY(1.5F));

		RimgSuccess = (RelativeLayout) findViewById(R.id.RimgSuccess);
		setRelativeLayout(RimgSuccess, getX(1), getY(1.5F), getX(9), getY(0));

		RtvSuccessCount = (RelativeLayout) findViewById(R.id.RtvSuccessCount);
		setRelativeLayout(RtvSuccessCount, getX(1), getY(1.5F), getX(9),
				getY(1.5F));

		RimgError = (RelativeLayout) findViewById(R.id.RimgError);
		setRelativeLayout(RimgError, getX(1), getY(1.5F), getX(9), getY(2.0F));
		RimgError.setVisibility(View.INVISIBLE);

		RtvErrorCount = (RelativeLayout) findViewById(R.id.RtvErrorCount);
		setRelativeLayout(RtvErrorCount, getX(1), getY(1.5F), getX(9), getY(3.5F));
		RtvErrorCount.setVisibility(View.INVISIBLE);

		tvSuccessCount = (TextView) findViewById(R.id.tvSuccessCount);
		tvSuccessCount.setTextSize(getFont(4));

		tvErrorCount = (TextView) findViewById(R.id.tvErrorCount);
		tvErrorCount.setTextSize(getFont(4));

		RtvReckonTime = (RelativeLayout) findViewById(R.id.RtvReckonTime);
		setRelativeLayout(RtvReckonTime, getX(1), getY(1), getX(2), getY(0.5F));

		tvReckonTime = (TextView) findViewById(R.id.tvReckonTime);
		tvReckonTime.setTextSize(getFont(4));
		tvReckonTime.setTypeface(mFace);

		rCardClock = (RelativeLayout) findViewById(R.id.rCardClock);
		setRelativeLayout(rCardClock, getX(1), getY(2), getX(9), getY(4.2F));
		CardClock = (ImageButton) findViewById(R.id.CardClock);

		tvCardClock = (TextView) findViewById(R.id.tvCardClock);
		tvCardClock.setTypeface(mFace);
		tvCardClock.setTextSize(getFont(3));
		CardClock.setOnClickListener(OnMainClick);

		rCardDelete = (RelativeLayout) findViewById(R.id.rCardDelete);
		setRelativeLayout(rCardDelete, getX(1), getY(2), getX(9), getY(6.1F));
		CardDelete = (ImageButton) findViewById(R.id.CardDelete);

		tvCardDelete = (TextView) findViewById(R.id.tvCardDelete);
		tvCardDelete.setTypeface(mFace);
		tvCardDelete.setTextSize(getFont(3));
		CardDelete.setOnClickListener(OnMainClick);

		rCardHint = (RelativeLayout) findViewById(R.id.rCardHint);
		setRelativeLayout(rCardHint, getX(1), getY(2), getX(9), getY(8));

		CardHint = (ImageButton) findViewById(R.id.CardHint);
		tvCardHint = (TextView) findViewById(R.id.tvCardHint);
		tvCardHint.setTextSize(getFont(3));
		tvCardHint.setTypeface(mFace);
		CardHint.setOnClickListener(OnMainClick);

		rCardPercent = (RelativeLayout) findViewById(R.id.rCardPercent);
		setRelativeLayout(rCardPercent, getX(1), getY(2), getX(9), getY(2.3F));
		CardPercent = (ImageButton) findViewById(R.id.CardPercent);

		tvCardPercent = (TextView) findViewById(R.id.tvCardPercent);
		tvCardPercent.setTextSize(getFont(3));
		tvCardPercent.setTypeface(mFace);
		CardPercent.setOnClickListener(OnMainClick);

		rSuccesStar = (RelativeLayout) findViewById(R.id.rSuccesStar);
		setRelativeLayout(rSuccesStar, getX(6.7F), getY(1), getX(1.5F), getY(5.2F));

		lSuccesStar = (LinearLayout) findViewById(R.id.lSuccesStar);
		// One dimmed image per allowed question, tagged "1" to "15"; processScore finds the
		// current one by Item_Pos and brings it to full alpha when the answer is right.
		for(int i=1; i<=answerlimit; i++)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getX((float) 0.4), getY(0.6F));
			ImageView succesimage = new ImageView(this);
			succesimage.setImageResource(R.drawable.study);
			succesimage.setScaleType(ScaleType.FIT_XY); 
			succesimage.setLayoutParams(params);
			succesimage.setTag(Integer.toString(i));
			// Alpha 40 of 255 keeps an unearned star faint.
			succesimage.setAlpha(40);
			lSuccesStar.addView(succesimage);
		}

		// Set before the first question and the countdown, since updateTimer and updateExam both
		// test it.
		IsExam = true;
		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			// wordLevel defaults to 1 and the other ints to 0; without the bundle the field
			// defaults stay and the exam still starts.
			Bundle bundle = startingIntent
					.getBundleExtra("com.lorritix.iqschool.wordlevel");
			if (bundle == null) {
				Toast.makeText(this, getString(R.string.dialog_error1),
						Toast.LENGTH_SHORT).show();
			} else {
				wordLevel = bundle.getInt("wordLevel", 1);
				wordDifficulty = bundle.getInt("wordDifficulty");
				wordTotal = bundle.getInt("wordTotal");
				wordKind = bundle.getInt("wordKind");

				// Kind 0 is stored as 50, which uploadAndExit treats as a kind without a
				// success-count record.
				if (wordKind == 0)
					wordKind = 50;
				examKind = String.valueOf(wordKind);
				wordExamType = bundle.getString("wordExamType");
				wordExamList = bundle.getString("wordExamList");
				GameId = bundle.getString("GameId");
				
				// An absent GameId becomes empty, which every later check reads as a solo game.
				if(GameId==null)
					GameId = "";
			}
		} else {
			Toast.makeText(this, getString(R.string.dialog_error2),
					Toast.LENGTH_SHORT).show();
		}

		wordNo = 0;
		wordCount = wordTotal;
		successCount = 0;
		errorCount = 0;
		successList = "";
		errorList = "";
		// One error ends the run; updateExam and showANS both compare errorCount with this.
		ExitTotal = 1;

		backbutton = (Button) findViewById(R.id.btnBack);
		backbutton.setOnClickListener(OnMainClick);
		btnAns01.setOnClickListener(OnMainClick);
		btnAns02.setOnClickListener(OnMainClick);
		btnAns03.setOnClickListener(OnMainClick);
		btnAns04.setOnClickListener(OnMainClick);

		btnSetSpeaker = (ImageButton) findViewById(R.id.btnSetSpeaker);
		btnSetSpeaker.setOnClickListener(OnMainClick);

		btnSetTypewriter = (ImageButton) findViewById(R.id.btnSetTypewriter);
		btnSetTypewriter.setOnClickListener(OnMainClick);

		if (Utils.getBooleanSet(Exam.this, "examTypewriter_exam_preference",
				true)) {
			btnSetTypewriter.setImageResource(R.drawable.typewriter_open);
		} else {
			btnSetTypewriter.setImageResource(R.drawable.typewriter_close);
		}

		// Must run before any answer, because processScore only sets a picture on mAnim and starts
		// mAnimIn.
		setanimation();
		// 抓取資料庫
		if (wordExamType != null && wordExamType.equalsIgnoreCase("1")) {
			// Battle games receive their ids as a comma separated list, e.g. "12,7,30" gives three
			// questions in that order; no database query is made in this branch.
			Utils.GoogleAnalyticsStart_Event(this, "Exam", "對戰測驗中");
			
			Item_Count = 0;
			Item_id.clear();
			String[] ExamListTmp = wordExamList.split(",");

			for (int i = 0; i < ExamListTmp.length; i++) {
				Item_id.add(ExamListTmp[i]);
				Item_Count++;
			}
		} else {
			Utils.GoogleAnalyticsStart_Event(this, "Exam", "單機測驗類別：" + wordKind
					+ " 等級： " + wordLevel);
			
			// Solo games take every id of the chosen kind and level in random order from that
			// level's database, and Item_Count is the row count; if getDB returns null the list
			// stays empty.
			sql = "select _id from examtest where kind=" + wordKind
					+ " and level=" + wordLevel + " order by random()";
			db = Utils.getDB(this, wordLevel);
			if (db != null) {
				c = db.rawQuery(sql, null);
				if (c.moveToFirst()) {
					Item_Count = c.getCount();

					for (int i = 0; i < c.getCount(); i++) {
						Item_id.add(Utils.getDBStr(c, "_id"));
						c.moveToNext();
					}
				}
				c.close();
				db.close();
			}
		}

		// The first question is shown before the countdown exists: reckonTime and startTime are
		// set only now, and startTimer's first tick comes 2 s later.
		refreshCard();
		showWord();
		reckonTime = getTimer(wordLevel);
		startTime = System.currentTimeMillis();
		playLoopSound(Exam.this, R.raw.clocktick1);

		// Handles only what == 101, sent by runDataServer with state, count and score. State 0
		// shows the cached opponent figures in red, score -1 means the opponent has finished, and
		// any other score is stored and compared with ScoreTotal to pick WIN, LOSE or NORMAL.
		// Exceptions are printed and not rethrown, so a bad message does not reach the looper.
		NetHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				int what = msg.what;
				try {
					if (what == 101) {
						RelativeLayout RNetWorkState = (RelativeLayout) findViewById(R.id.RNetWorkState);
						TextView tvNetWorkState = (TextView) findViewById(R.id.tvNetWorkState);
						Bundle b = msg.getData();
						
						int state = b.getInt("state", 1);
						int count = b.getInt("count", 1);
						int score = b.getInt("score", 0);
						
						tvNetWorkState.setVisibility(View.VISIBLE);
						if(state==0)
						{
							String NetWorkState = "對手  "+mTempCount+" 題  "+mTempScore+" 分 ";
							// The wave animation runs only when the text changes, so repeated
							// polls with the same figures stay still.
							if(!tvNetWorkState.getText().equals(NetWorkState))
							{
								Utils.runWaveScaleAnimationOn(Exam.this, RNetWorkState);
							} 
							
							tvNetWorkState.setText(NetWorkState);
							tvNetWorkState.setTextColor(Color.RED);
						}
						else
						{
							if(score==-1)
							{
								String NetWorkState = "對手  "+mTempCount+" 題  "+mTempScore+" 分 對手已結束";
								if(!tvNetWorkState.getText().equals(NetWorkState))
								{
									Utils.runWaveScaleAnimationOn(Exam.this, RNetWorkState);
								}
								
								tvNetWorkState.setText(NetWorkState);
								tvNetWorkState.setTextColor(Color.WHITE);
								IsEnemyDown = true;
							}
							else
							{
								IsEnemyDown = false;
								
								mTempScore = score;
								mTempCount = count;
								int nMode;
								
								String NetWorkState = "對手  "+mTempCount+" 題  "+mTempScore+" 分 ";
								if(!tvNetWorkState.getText().equals(NetWorkState))
								{
									Utils.runWaveScaleAnimationOn(Exam.this, RNetWorkState);
								}
								
								tvNetWorkState.setText(NetWorkState);
								
								// Example: opponent 40 and own 35 gives LOSE, so the player is
								// freed and clocktick2 loops. The loop is swapped only on a change
								// of mode, so steady polls do not restart the sound.
								if(score>ScoreTotal) 
								{
									nMode = FlightMode.LOSE;
									if(mFlightMode != nMode)
									{
										freeMediaPlayer();
										playLoopSound(Exam.this, R.raw.clocktick2);
										mFlightMode=nMode;
									}
									
									tvNetWorkState.setTextColor(Color.RED);
								}
								else 
								{
									// Equal scores give NORMAL, which changes the colour but keeps
									// whatever loop is playing and leaves mFlightMode unchanged.
									if(score==ScoreTotal)
										nMode=FlightMode.NORMAL;
									else 
										nMode=FlightMode.WIN;
										
									if(nMode == FlightMode.WIN)
									{
										if(mFlightMode != nMode)
										{
											freeMediaPlayer();
											playLoopSound(Exam.this, R.raw.clocktick1);
											mFlightMode=nMode;
										}
									}	
									
									tvNetWorkState.setTextColor(Color.YELLOW);
								}
							}
							
							// While the report is open the same poll results also fill the
							// report's battle area in v1.
							if(IsShowRpt)
							{
								LinearLayout lRptNetWorkState = (LinearLayout) v1.findViewById(R.id.lRptNetWorkState);
								TextView RptNetWorkState = (TextView) v1.findViewById(R.id.RptNetWorkState);
								ImageView RptImgBattleResult = (ImageView) v1.findViewById(R.id.RptImgBattleResult);
								Button RptBtnBattleResult = (Button) v1.findViewById(R.id.RptBtnBattleResult);
								
								RptNetWorkState.setTextSize(getFont((float) 2));
								RptBtnBattleResult.setTextSize(getFont((float) 2.2));
								
								RptNetWorkState.setVisibility(View.VISIBLE);
								RptBtnBattleResult.setVisibility(View.VISIBLE);
								
								// The opponent has finished, so the result is set once, when the
								// text first differs, from mFlightMode: WIN, LOSE, or otherwise
								// NORMAL.
								if(IsEnemyDown)//對方離開
								{
									String NetWorkState = "對手  "+mTempCount+" 題  "+mTempScore+" 分 對手已結束";
									
									if(!RptNetWorkState.getText().equals(NetWorkState))
									{
										RptNetWorkState.setText(NetWorkState);
										
										if(mFlightMode==FlightMode.WIN)
										{
											RptBtnBattleResult.setText(R.string.dialog_WIN);
											RptImgBattleResult.setImageResource(R.drawable.batt_win);
										}
										else if(mFlightMode==FlightMode.LOSE)
										{
											RptBtnBattleResult.setText(R.string.dialog_LOSE);
											RptImgBattleResult.setImageResource(R.drawable.batt_lose);
										}
										else
										{
											RptBtnBattleResult.setText(R.string.dialog_NORMAL);
											RptImgBattleResult.setImageResource(R.drawable.batt_nornal);
										}
										RptImgBattleResult.setVisibility(View.VISIBLE);
										Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,RptBtnBattleResult, 4, true,null,true);
										Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,RptImgBattleResult, 4, true,null,true);
									}
								}
								else //對方繼續
								{
									// The opponent is still playing: a status line and a message
									// per mode, each animated only when its text changes.
									String NetWorkState1;
									String NetWorkState2;
									
									if(mFlightMode==FlightMode.WIN)
									{
										NetWorkState1 = "對手  "+mTempCount+" 題  "+mTempScore+" 分 ";
										NetWorkState2 = "目前勝利不過對手仍在進行中喔!";
									}
									else if(mFlightMode==FlightMode.LOSE)
									{
										NetWorkState1 = "對手  "+mTempCount+" 題  "+mTempScore+" 分 ";
										NetWorkState2 = "可惜~輸掉了!";
									}
									else
									{
										NetWorkState1 = "對手  "+mTempCount+" 題  "+mTempScore+" 分 ";
										NetWorkState2 = "對手仍在進行中";
									}
									
									if(!RptNetWorkState.getText().equals(NetWorkState1))
									{
										RptNetWorkState.setText(NetWorkState1);
										Utils.runWaveScaleAnimationOn(Exam.this, lRptNetWorkState);
									}
									
									if(!RptBtnBattleResult.getText().equals(NetWorkState2))
									{
										RptBtnBattleResult.setText(NetWorkState2);
										Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,RptBtnBattleResult, 4, true,null,true);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// The first tick comes 2 s after the first question appears.
		startTimer();

		// Only battle games poll; solo games never create network traffic here.
		if (GameId != null && GameId.length() > 0) {
			runGetPlayerState();
		}
		
	}

	/**
	 * Sizes the overlay image to 2 columns by 1.6 rows on screens at least 320 px wide, leaving
	 * the layout's size on narrower screens. It chains two animations: when anim_in ends anim_out
	 * starts, and when that ends the image is hidden and cleared, so callers only make it visible,
	 * set a picture and start mAnimIn.
	 */
	public void setanimation() {
		mAnim = (ImageView) findViewById(R.id.img_anim);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mAnim.getLayoutParams();
		if (screenWidth >= 800) {
			param.width = Utils.getX(screenWidth, 2);
			param.height = Utils.getY(screenHeight, 1.6F);
		} else if (screenWidth >= 480) {
			param.width = Utils.getX(screenWidth, 2);
			param.height = Utils.getY(screenHeight, 1.6F);
		} else if (screenWidth >= 320) {
			param.width = Utils.getX(screenWidth, 2);
			param.height = Utils.getY(screenHeight, 1.6F);
		}

		mAnimIn = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		mAnimIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mAnim.startAnimation(mAnimOut);
			}
		});

		mAnimOut = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		mAnimOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mAnim.setVisibility(View.GONE);
				mAnim.clearAnimation();
			}
		});
	}

	protected void onStop() {
		super.onStop();
		Utils.GoogleAnalyticsStop(this);
	}

	protected void onStart() {
		super.onStart();
		Utils.GoogleAnalyticsStart_View(this, "測驗中");
	}

	/**
	 * mp1 is null after onPause freed it, so coming back restarts the loop, the countdown and, for
	 * battle games, polling; if a player still exists nothing is restarted.
	 */
	public void onRestart() {
		super.onRestart();
		if (mp1 == null) {
			playLoopSound(Exam.this, R.raw.clocktick1);
			startTimer();
			
			if (GameId != null && GameId.length() > 0) {
				runGetPlayerState();
			}
		}
	}

	@SuppressWarnings("unused")
	private void alertCardView(String type) {
		factory = LayoutInflater.from(Exam.this);
		v1 = factory.inflate(R.layout.examcarduse, null);

		TextView view = (TextView) v1.findViewById(R.id.RptLevel);

		view = (TextView) v1.findViewById(R.id.RptExamCount);
		view = (TextView) v1.findViewById(R.id.RptExamTime);
		view = (TextView) v1.findViewById(R.id.RptScore);
	}

	/**
	 * Shows each card's stock as "xN" and swaps in the empty picture when the count is 0 or below;
	 * call it after any change to card stock.
	 */
	private void refreshCard() {
		tvCardClock.setText("x" + Utils.getExamCard(Exam.this, "card1"));
		tvCardDelete.setText("x" + Utils.getExamCard(Exam.this, "card2"));
		tvCardHint.setText("x" + Utils.getExamCard(Exam.this, "card3"));
		tvCardPercent.setText("x" + Utils.getExamCard(Exam.this, "card4"));

		if (Utils.getExamCard(Exam.this, "card1") > 0)
			CardClock.setImageResource(R.drawable.card_clock);
		else
			CardClock.setImageResource(R.drawable.card_empty);

		if (Utils.getExamCard(Exam.this, "card2") > 0)
			CardDelete.setImageResource(R.drawable.card_delete);
		else
			CardDelete.setImageResource(R.drawable.card_empty);

		if (Utils.getExamCard(Exam.this, "card3") > 0)
			CardHint.setImageResource(R.drawable.card_hint);
		else
			CardHint.setImageResource(R.drawable.card_empty);

		if (Utils.getExamCard(Exam.this, "card4") > 0)
			CardPercent.setImageResource(R.drawable.card_percent);
		else
			CardPercent.setImageResource(R.drawable.card_empty);
	}

	/**
	 * Same ending as the back button; returning true consumes the key so the default back handling
	 * does not run as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IsExam = false;
			finish();
			overridePendingTransition(R.anim.fade, R.anim.anim_out);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Spends one clock card (setExamCard with -1) and adds 30 to reckonTime, about 30 more seconds
	 * at the one-per-second countdown; e.g. 12.4 left becomes 42.4.
	 */
	private void useCardClock() {
		IsUseCard = true;
		Utils.setExamCard(Exam.this, "card1", -1);
		refreshCard();

		reckonTime += 30;
	}

	/**
	 * Hides one of the three wrong buttons, chosen by nextInt(3), and never the one at
	 * wordAnwserViewId. Example: answer on button 3 and a draw of 1 hides button 2. showWord makes
	 * all buttons visible again.
	 */
	private void useCardDelete() {
		IsUseCard = true;
		Utils.setExamCard(Exam.this, "card2", -1);
		refreshCard();
		Random random = new Random();

		if (wordAnwserViewId == 1) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns02.setVisibility(View.GONE);
				break;
			case 1:
				btnAns03.setVisibility(View.GONE);
				break;
			case 2:
				btnAns04.setVisibility(View.GONE);
				break;
			}
		} else if (wordAnwserViewId == 2) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns01.setVisibility(View.GONE);
				break;
			case 1:
				btnAns03.setVisibility(View.GONE);
				break;
			case 2:
				btnAns04.setVisibility(View.GONE);
				break;
			}
		} else if (wordAnwserViewId == 3) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns01.setVisibility(View.GONE);
				break;
			case 1:
				btnAns02.setVisibility(View.GONE);
				break;
			case 2:
				btnAns04.setVisibility(View.GONE);
				break;
			}
		} else if (wordAnwserViewId == 4) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns01.setVisibility(View.GONE);
				break;
			case 1:
				btnAns02.setVisibility(View.GONE);
				break;
			case 2:
				btnAns03.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Hides two of the three wrong buttons, leaving the correct one and a single wrong one. Each
	 * answer position has three pairs to choose from; e.g. answer on button 1 and a draw of 2
	 * hides buttons 2 and 4, leaving button 3.
	 */
	private void useCardHint() {
		IsUseCard = true;
		Utils.setExamCard(Exam.this, "card3", -1);
		refreshCard();
		Random random = new Random();

		if (wordAnwserViewId == 1) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns02.setVisibility(View.GONE);
				btnAns03.setVisibility(View.GONE);
				break;
			case 1:
				btnAns03.setVisibility(View.GONE);
				btnAns04.setVisibility(View.GONE);
				break;
			case 2:
				btnAns02.setVisibility(View.GONE);
				btnAns04.setVisibility(View.GONE);
				break;
			}
		} else if (wordAnwserViewId == 2) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns01.setVisibility(View.GONE);
				btnAns03.setVisibility(View.GONE);
				break;
			case 1:
				btnAns03.setVisibility(View.GONE);
				btnAns04.setVisibility(View.GONE);
				break;
			case 2:
				btnAns01.setVisibility(View.GONE);
				btnAns04.setVisibility(View.GONE);
				break;
			}
		} else if (wordAnwserViewId == 3) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns01.setVisibility(View.GONE);
				btnAns02.setVisibility(View.GONE);
				break;
			case 1:
				btnAns02.setVisibility(View.GONE);
				btnAns04.setVisibility(View.GONE);
				break;
			case 2:
				btnAns01.setVisibility(View.GONE);
				btnAns04.setVisibility(View.GONE);
				break;
			}
		} else if (wordAnwserViewId == 4) {
			switch (random.nextInt(3)) {
			case 0:
				btnAns01.setVisibility(View.GONE);
				btnAns02.setVisibility(View.GONE);
				break;
			case 1:
				btnAns02.setVisibility(View.GONE);
				btnAns03.setVisibility(View.GONE);
				break;
			case 2:
				btnAns01.setVisibility(View.GONE);
				btnAns03.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Shows a vote-style bar and label on all four buttons: the correct button gets a value drawn
	 * with bounds 50 and 100, the wrong ones values drawn with bounds 30 to 80, 10 to 60 and 1 to
	 * 40 in shuffled order. The ranges overlap, so a wrong button can show a higher number than
	 * the right one, e.g. 72 against 55.
	 */
	private void useCardPercent() {
		IsUseCard = true;
		Utils.setExamCard(Exam.this, "card4", -1);
		refreshCard();

		int correctPercent = 0;
		int errorPercent01 = 0;
		int errorPercent02 = 0;
		int errorPercent03 = 0;

		Random random = new Random();
		correctPercent = Utils.getRandomOfRange(50, 100);

		errorPercent01 = Utils.getRandomOfRange(30, 80);
		errorPercent02 = Utils.getRandomOfRange(10, 60);
		errorPercent03 = Utils.getRandomOfRange(1, 40);

		List<Integer> Item_ErrorPercent = new ArrayList<Integer>();
		Item_ErrorPercent.add(errorPercent01);
		Item_ErrorPercent.add(errorPercent02);
		Item_ErrorPercent.add(errorPercent03);

		int mlength = Item_ErrorPercent.size();
		int[] newerrorPercentArray = new int[mlength];

		// Draws without replacement: each pass takes a random remaining entry and removes it, so
		// each of the three values lands in newerrorPercentArray exactly once.
		for (int i = 0; i < mlength; i++) {
			int num = random.nextInt(Item_ErrorPercent.size());
			newerrorPercentArray[i] = Item_ErrorPercent.get(num);
			Item_ErrorPercent.remove(num);
		}

		imgAns01.setVisibility(View.VISIBLE);
		imgAns02.setVisibility(View.VISIBLE);
		imgAns03.setVisibility(View.VISIBLE);
		imgAns04.setVisibility(View.VISIBLE);

		tvPerAns01.setVisibility(View.VISIBLE);
		tvPerAns02.setVisibility(View.VISIBLE);
		tvPerAns03.setVisibility(View.VISIBLE);
		tvPerAns04.setVisibility(View.VISIBLE);

		// The correct value always goes to the button at wordAnwserViewId; the three shuffled
		// values fill the other buttons in ascending button order.
		if (wordAnwserViewId == 1) {
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns01, 6, null, true, true, correctPercent);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns02, 6, null, true, true, newerrorPercentArray[0]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns03, 6, null, true, true, newerrorPercentArray[1]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns04, 6, null, true, true, newerrorPercentArray[2]);

			tvPerAns01.setText(correctPercent + "%");
			tvPerAns02.setText(newerrorPercentArray[0] + "%");
			tvPerAns03.setText(newerrorPercentArray[1] + "%");
			tvPerAns04.setText(newerrorPercentArray[2] + "%");
		} else if (wordAnwserViewId == 2) {
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns02, 6, null, true, true, correctPercent);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns01, 6, null, true, true, newerrorPercentArray[0]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns03, 6, null, true, true, newerrorPercentArray[1]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns04, 6, null, true, true, newerrorPercentArray[2]);

			tvPerAns02.setText(correctPercent + "%");
			tvPerAns01.setText(newerrorPercentArray[0] + "%");
			tvPerAns03.setText(newerrorPercentArray[1] + "%");
			tvPerAns04.setText(newerrorPercentArray[2] + "%");
		} else if (wordAnwserViewId == 3) {
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns03, 6, null, true, true, correctPercent);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns01, 6, null, true, true, newerrorPercentArray[0]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns02, 6, null, true, true, newerrorPercentArray[1]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns04, 6, null, true, true, newerrorPercentArray[2]);

			tvPerAns03.setText(correctPercent + "%");
			tvPerAns01.setText(newerrorPercentArray[0] + "%");
			tvPerAns02.setText(newerrorPercentArray[1] + "%");
			tvPerAns04.setText(newerrorPercentArray[2] + "%");
		} else if (wordAnwserViewId == 4) {
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns04, 6, null, true, true, correctPercent);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns01, 6, null, true, true, newerrorPercentArray[0]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns02, 6, null, true, true, newerrorPercentArray[1]);
			Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this,
					imgAns03, 6, null, true, true, newerrorPercentArray[2]);

			tvPerAns04.setText(correctPercent + "%");
			tvPerAns01.setText(newerrorPercentArray[0] + "%");
			tvPerAns02.setText(newerrorPercentArray[1] + "%");
			tvPerAns03.setText(newerrorPercentArray[2] + "%");
		}
	}

	/**
	 * Coin rewards by number of correct answers: the threshold is value times 5 and the coins are
	 * value squared, so 5 correct give 1 coin, 10 give 4 and 15 give 9. processScore uses the
	 * thresholds for the coin picture and uploadAndExit for the payout.
	 */
	enum awardcoin {
		successOver5(1), successOver10(2), successOver15(3);
		private int value;

		private awardcoin(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public int getCoin() {
			return value * value;
		}

		public int getThreshold() {
			return value * 5;
		}
	}

	/**
	 * Grades the current question: disables all four buttons until showWord enables them again,
	 * updates score, counts and per-word statistics through Utils, and plays the feedback
	 * animations and sound. The labels at the end show the new totals.
	 */
	private void processScore(boolean isCorrect) {
		btnAns01.setEnabled(false);
		btnAns02.setEnabled(false);
		btnAns03.setEnabled(false);
		btnAns04.setEnabled(false);
		
		if (isCorrect) {
			// Streak bonus: ScoreBase climbs by one per correct answer up to wordLevel + 9, and
			// each answer adds ScoreBase. At level 1 answers add 1, 2, 3 and so on up to 10, so
			// three correct answers total 1, 3, 6. At the cap, only the last allowed question
			// (answerCount equal to answerlimit) gets one more point; otherwise ScoreBase stays at
			// the cap.
			if (ScoreBase < wordLevel + 9) {
				ScoreBase++;
			} else if (answerCount == answerlimit) {
				ScoreBase++;
			} else {
				ScoreBase = wordLevel + 9;
			}
			
			// From the second correct answer on, the total is rebuilt from the encrypted copy; the
			// first adds 1 to the plain ScoreTotal. Both paths re-encrypt, keeping AESScoreTotal
			// and ScoreTotal equal.
			if (ScoreBase > 1) {
				ScoreTotal = Integer
						.valueOf(AESHelper.decrypt(AESScoreTotal,
								"YOUR_AES_KEY_HERE"));
				ScoreTotal += ScoreBase;
				AESScoreTotal = AESHelper.encrypt(String.valueOf(ScoreTotal),
						"YOUR_AES_KEY_HERE");
			} else {
				ScoreTotal++;
				AESScoreTotal = AESHelper.encrypt(String.valueOf(ScoreTotal),
						"YOUR_AES_KEY_HERE");
			}

			successCount++;
			// wordId must hold a number here; parseInt throws NumberFormatException otherwise.
			Utils.updateWordSuccess(Exam.this, wordLevel, wordKind,
					Integer.parseInt(wordId));

			if (Utils.getBooleanSet(Exam.this, "playexamanim_preference", true)) {
				mAnim.setVisibility(View.VISIBLE);
				// Reaching exactly 5, 10 or 15 correct answers shows the coin picture; any other
				// count shows a random correct picture.
				if (successCount == awardcoin.successOver15.getThreshold()) {
					mAnim.setImageResource(R.drawable.correct_dollars);
				} else if (successCount == awardcoin.successOver10
						.getThreshold()) {
					mAnim.setImageResource(R.drawable.correct_dollars);
				} else if (successCount == awardcoin.successOver5
						.getThreshold()) {
					mAnim.setImageResource(R.drawable.correct_dollars);
				} else {
					mAnim.setImageResource(correct_RESOURCES1[random
							.nextInt(correct_RESOURCES1.length)]);
				}
				mAnim.startAnimation(mAnimIn);
			}

			// Lighting the star: push_up_out plays on the star tagged with Item_Pos, and when it
			// ends that star goes to full alpha and pushes back in. Item_Pos here is the number of
			// the question being graded, e.g. 4 for the fourth.
			mAnimUP_in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
			mAnimUP_in
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							
						}
					});
			
			mAnimUP_out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
			mAnimUP_out
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							ImageView succestemp = (ImageView) lSuccesStar.findViewWithTag(Integer.toString(Item_Pos));
							succestemp.setAlpha(255);
							succestemp.startAnimation(mAnimUP_in);
						}
					});

			// findViewWithTag returns null once Item_Pos passes the number of stars, which cannot
			// happen while updateExam ends the run at answerlimit.
			lSuccesStar.findViewWithTag(Integer.toString(Item_Pos)).startAnimation(mAnimUP_out);
			
			if (wordAnwserViewId == 1) {
				Utils.runshakeScaleAnimationOn(Exam.this, RbtnAns01);
			} else if (wordAnwserViewId == 2) {
				Utils.runshakeScaleAnimationOn(Exam.this, RbtnAns02);
			} else if (wordAnwserViewId == 3) {
				Utils.runshakeScaleAnimationOn(Exam.this, RbtnAns03);
			} else if (wordAnwserViewId == 4) {
				Utils.runshakeScaleAnimationOn(Exam.this, RbtnAns04);
			}

			Utils.playExamSound(Exam.this, R.raw.correct, null);
			
		} else {
			// A wrong answer clears IsExam at once, so the countdown stops reposting and the
			// pending updateExam leads to uploadAndExit.
			IsExam = false;
			
			Utils.updateWordError(Exam.this, wordLevel, wordKind,
					Integer.parseInt(wordId));

			if (Utils.getBooleanSet(Exam.this, "playexamanim_preference", true)) {
				mAnim.setVisibility(View.VISIBLE);
				mAnim.setImageResource(error_RESOURCES1[random
						.nextInt(error_RESOURCES1.length)]);
				mAnim.startAnimation(mAnimIn);
			}

			// errorCount now reaches ExitTotal, so showANS ignores any further grading in this
			// run.
			ScoreBase = -1;
			errorCount++;
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			
			// The button holding the right answer shakes, the others get the overshoot animation,
			// and their percentage bars go back to 0, showing the player where the answer was.
			if (wordAnwserViewId == 1) {
				
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns02, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns03, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns04, 6, null, true, true, 0);
				tvPerAns02.setVisibility(View.GONE);
				tvPerAns03.setVisibility(View.GONE);
				tvPerAns04.setVisibility(View.GONE);
				
				findViewById(R.id.btnAns01).startAnimation(shake);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns02), 3, null,false,false);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns03), 3, null,true,false);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns04), 3, null,false,false);
				
			} else if (wordAnwserViewId == 2) {
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns01, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns03, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns04, 6, null, true, true, 0);
				tvPerAns01.setVisibility(View.GONE);
				tvPerAns03.setVisibility(View.GONE);
				tvPerAns04.setVisibility(View.GONE);
				
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns01), 3, null,true,false);
				findViewById(R.id.btnAns02).startAnimation(shake);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns03), 3, null,true,false);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns04), 3, null,false,false);
				
			} else if (wordAnwserViewId == 3) {
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns01, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns02, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns04, 6, null, true, true, 0);
				tvPerAns01.setVisibility(View.GONE);
				tvPerAns02.setVisibility(View.GONE);
				tvPerAns04.setVisibility(View.GONE);

				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns01), 3, null,true,false);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns02), 3, null,false,false);
				findViewById(R.id.btnAns03).startAnimation(shake);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns04), 3, null,false,false);
				
			} else if (wordAnwserViewId == 4) {
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns01, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns02, 6, null, true, true, 0);
				Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns03, 6, null, true, true, 0);
				tvPerAns01.setVisibility(View.GONE);
				tvPerAns02.setVisibility(View.GONE);
				tvPerAns03.setVisibility(View.GONE);
				
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns01), 3, null,true,false);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns02), 3, null,false,false);
				Utils.runAnticipateOverShootInterpolatorAnimationOn(Exam.this,findViewById(R.id.btnAns03), 3, null,true,false);
				findViewById(R.id.btnAns04).startAnimation(shake);
				
			}
			
			Utils.playExamSound(Exam.this, R.raw.error, null);
		}

		tvScoreTotal.setText(ScoreTotal + " " + getString(R.string.exam_score));
		tvSuccessCount.setText(Integer.toString(successCount));
		tvErrorCount.setText(Integer.toString(errorCount));
	}

	/**
	 * Loads question Item_id[Item_Pos] from the level database, decrypts its title and four
	 * choices, and places the correct one on a random button, recording its number in
	 * wordAnwserViewId. It then undoes the per-question changes: card flag, hidden and disabled
	 * buttons, and percentage bars. Item_Pos must be below the size of Item_id, or get throws
	 * IndexOutOfBoundsException.
	 */
	private void showWord() 
	{
		// Counts every question shown, including the one now appearing, and is what battle polls
		// send as GameCount.
		answerCount++;
		tvSuccessCount.setText(Integer.toString(successCount));
		tvErrorCount.setText(Integer.toString(errorCount));

		String table = "examtest";
		String[] columns = { "_id", "title", "ans", "choice1", "choice2",
				"choice3", "choice4" };
		String selection = "_id=?";
		String[] selectionArgs = { Item_id.get(Item_Pos).toString() };
		String groupBy = null;
		String having = null;
		String orderBy = "random()";
		String limit = "1";

		// Advanced before the query, so the star of this question and the end check in updateExam
		// both use its 1-based number.
		Item_Pos++;

		db = Utils.getDB(Exam.this, wordLevel);
		c = db.query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);

		// If the id has no row nothing is written to the buttons, and the previous texts and
		// wordAnwserViewId stay in place.
		if (c.moveToFirst()) 
		{
			wordId = c.getString(0);
			wordName = AESHelper.decrypt(c.getString(1),
					"YOUR_AES_KEY_HERE");
			// The ans column is split on ";" and one part kept as the answer; when ans is a number
			// from 1 to 4 the checks below replace it with the matching decrypted choice.
			String[] arry = randomArray(c.getString(2).split(";"));
			wordAns = arry[0];

			if (Utils.getBooleanSet(Exam.this,
					"examTypewriter_exam_preference", true)) {
				Utils.setTypewriterText(Exam.this, TextView01, wordName);
			} else {
				TextView01.setText(wordName);
			}

			String dbchoice1 = AESHelper.decrypt(c.getString(3),
					"YOUR_AES_KEY_HERE");
			String dbchoice2 = AESHelper.decrypt(c.getString(4),
					"YOUR_AES_KEY_HERE");
			String dbchoice3 = AESHelper.decrypt(c.getString(5),
					"YOUR_AES_KEY_HERE");
			String dbchoice4 = AESHelper.decrypt(c.getString(6),
					"YOUR_AES_KEY_HERE");

			// Example: ans "2" makes choice2 the answer and keeps choices 1, 3 and 4 as the wrong
			// options.
			if (Integer.valueOf(c.getString(2)) == 1) {
				choice = new String[] { dbchoice2, dbchoice3, dbchoice4 };
				wordAns = dbchoice1;
			}
			if (Integer.valueOf(c.getString(2)) == 2) {
				choice = new String[] { dbchoice1, dbchoice3, dbchoice4 };
				wordAns = dbchoice2;
			}
			if (Integer.valueOf(c.getString(2)) == 3) {
				choice = new String[] { dbchoice1, dbchoice2, dbchoice4 };
				wordAns = dbchoice3;
			}
			if (Integer.valueOf(c.getString(2)) == 4) {
				choice = new String[] { dbchoice1, dbchoice2, dbchoice3 };
				wordAns = dbchoice4;
			}

			Random random = new Random();
			choice = randomArray(choice);
			// A draw of 0 to 3 puts the answer on button draw + 1; the three wrong options fill
			// the other buttons in their shuffled order.
			switch (random.nextInt(4)) {
			case 0:
				btnAns01.setText(wordAns);
				wordAnwserViewId = 1;
				btnAns02.setText(choice[0]);
				btnAns03.setText(choice[1]);
				btnAns04.setText(choice[2]);
				break;
			case 1:
				btnAns01.setText(choice[0]);
				btnAns02.setText(wordAns);
				wordAnwserViewId = 2;
				btnAns03.setText(choice[1]);
				btnAns04.setText(choice[2]);
				break;
			case 2:
				btnAns01.setText(choice[0]);
				btnAns02.setText(choice[1]);
				btnAns03.setText(wordAns);
				wordAnwserViewId = 3;
				btnAns04.setText(choice[2]);
				break;
			case 3:
				btnAns01.setText(choice[0]);
				btnAns02.setText(choice[1]);
				btnAns03.setText(choice[2]);
				btnAns04.setText(wordAns);
				wordAnwserViewId = 4;
				break;
			}
		}
		// Cursor and database are closed after every question; the db field is opened again by the
		// next showWord call.
		c.close();
		db.close();

		// Cleared here so a card can be used once on the new question.
		IsUseCard = false;

		btnAns01.setVisibility(View.VISIBLE);
		btnAns02.setVisibility(View.VISIBLE);
		btnAns03.setVisibility(View.VISIBLE);
		btnAns04.setVisibility(View.VISIBLE);

		// processScore disabled the buttons while the graded question stayed on screen; the new
		// question needs them back.
		btnAns01.setEnabled(true);
		btnAns02.setEnabled(true);
		btnAns03.setEnabled(true);
		btnAns04.setEnabled(true);

		// Bars and labels left by the percent card or a wrong answer are reset to 0 and hidden.
		Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns01, 6, null, true, true, 0);
		Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns02, 6, null, true, true, 0);
		Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns03, 6, null, true, true, 0);
		Utils.runShiftPercentAnticipateOverShootInterpolator(Exam.this, imgAns04, 6, null, true, true, 0);
		tvPerAns01.setVisibility(View.GONE);
		tvPerAns02.setVisibility(View.GONE);
		tvPerAns03.setVisibility(View.GONE);
		tvPerAns04.setVisibility(View.GONE);

		tvAnswerTotal.setText(answerCount + " 題");
	}

	/**
	 * Grades button checkedId, with 0 for a timeout; the errorCount check makes any call after the
	 * ending error do nothing. It then updates the battle standing, schedules updateExam 3 s later
	 * and resets the countdown for the next question.
	 */
	private void showANS(int checkedId) {
		if (errorCount < ExitTotal) {
			
			if (checkedId == wordAnwserViewId) {
				processScore(true);
			} else {
				processScore(false);
			}

			if (GameId != null && GameId.length() > 0) {
				// Own score at or above the opponent's turns the status yellow: above means WIN
				// and, on a change, a switch to clocktick1; equal means NORMAL, restarting
				// clocktick2 only when coming from LOSE. A lower own score changes nothing here;
				// the next poll sets LOSE.
				if(ScoreTotal>=mTempScore)
				{
					int nMode;
					
					((TextView) findViewById(R.id.tvNetWorkState)).setTextColor(Color.YELLOW);
					if(ScoreTotal>mTempScore)
					{
						if(mFlightMode!=FlightMode.WIN)
						{
							freeMediaPlayer();
							playLoopSound(Exam.this, R.raw.clocktick1);
							mFlightMode=FlightMode.WIN;
						}
					}
					else
					{
						nMode=FlightMode.NORMAL;
						
						if(mFlightMode == FlightMode.LOSE)
						{
							freeMediaPlayer();
							playLoopSound(Exam.this, R.raw.clocktick2);
						}
						mFlightMode=nMode;
					}
				}
			}
			
			
			// Removing a pending updateExam first keeps only one question change queued.
			ExamHandler.removeCallbacks(updateExam);
			ExamHandler.postDelayed(updateExam, 3000);

			// startTimer posts the first tick 2 s ahead and reckonTime starts fresh, so the next
			// question's countdown begins at the full level time.
			startTimer();
			reckonTime = getTimer(wordLevel);
			tvReckonTime.setText(Float.toString(reckonTime));
		}
	}

	/**
	 * Schedules one poll 2 s ahead, dropping any pending one, so repeated calls from onResume,
	 * onRestart and the poll chain leave a single pending poll.
	 */
	private void runGetPlayerState() 
	{
		try {
			NetHandler.removeCallbacks(updateNetState);
			NetHandler.postDelayed(updateNetState, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends own progress on a background thread and hands the reply to NetHandler. During the run
	 * it reports answerCount and ScoreTotal; after it, score -1, matching how NetHandler reads -1
	 * from the opponent as finished. The reply is expected as comma separated integers
	 * state,count,score; fewer than three fields are ignored, and a non-number ends in the catch.
	 */
	private void runDataServer() 
	{
		new Thread() {
			public void run() {
				
				if (GameId != null && GameId.length() > 0) 
				{
					try {
						String UID = Utils.getAndroidId(Exam.this);
						String url;
						// IsExam decides the report: live figures while the run goes on, score -1
						// once it has ended.
						if(IsExam)
							url = "http://game-server.example/iqschool/setgame.aspx?Act=GameUpdate&GameId="
							+ GameId
							+ "&AndroidId="
							+ UID 
							+ "&GameCount="
							+ answerCount
							+ "&GameScore="
							+ ScoreTotal;
						else
							url = "http://game-server.example/iqschool/setgame.aspx?Act=GameUpdate&GameId="
							+ GameId
							+ "&AndroidId="
							+ UID 
							+ "&GameCount="
							+ answerCount
							+ "&GameScore="
							+ -1;
						
						String response = JsonHelper.getStringFromUrl(url,0,0);
						if(response != null && response.length() > 0) 
						{
							// Example: a reply "1,6,42" becomes state 1, count 6, score 42.
							String[] strSplite = response.split(",");
							if (strSplite != null) {
								if(strSplite.length >= 3) 
								{
									Bundle bundle = new Bundle();
									
									bundle.putInt("state", Integer.valueOf(strSplite[0]));
									bundle.putInt("count", Integer.valueOf(strSplite[1]));
									bundle.putInt("score", Integer.valueOf(strSplite[2]));
									
									Message msg = Message.obtain();
									msg.what = 101;
									msg.setData(bundle);
									
									// The values travel in the message to the UI thread, since
									// views may only be changed there.
									NetHandler.sendMessage(msg);
								} 
							}
						}	
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The next poll is set on the UI thread, unless the screen has paused
						// meanwhile: onResume starts polling again.
						runOnUiThread(new Runnable() {
							public void run() {
								if (!IsPause)
									runGetPlayerState();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Rearranges srcAry in place and returns the same array. Each pass builds a Random seeded with
	 * the current millisecond time and swaps element i with an index r drawn from the whole
	 * length. Example with 3 entries: r = 2 on pass 0 swaps entries 0 and 2, then r = 0 on pass 1
	 * swaps entries 1 and 0; the last entry only moves through an earlier swap.
	 */
	private static String[] randomArray(String[] srcAry) {

		int length = srcAry.length;

		for (int i = 0; i < srcAry.length - 1; i++) {
			long seed = System.currentTimeMillis();
			Random rd = new Random();
			rd.setSeed(seed);
			int r = rd.nextInt(length);

			if (i != r) {
				String tmp = srcAry[i];
				srcAry[i] = srcAry[r];
				srcAry[r] = tmp;
			}
		}
		return srcAry;
	}

	/**
	 * Lets the upload thread show messages, since a Toast must be shown from the UI thread.
	 */
	public void displayToast(final String str) {
		// may be called from the upload worker thread
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Exam.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Frees the tick player and removes a pending updateExam, so no question change or report is
	 * started after the activity is gone.
	 */
	protected void onDestroy() {
		freeMediaPlayer();
		
		try {
			ExamHandler.removeCallbacks(updateExam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();

	}

	/**
	 * Sets IsPause so a poll thread still running schedules no further poll, frees the player so a
	 * null mp1 later signals that a restart is needed, unregisters the screen receiver and cancels
	 * pending poll and timer posts. IsExam and reckonTime stay as they are, so the question
	 * resumes where it stopped.
	 */
	protected void onPause() {
		super.onPause();
		IsPause = true;
		freeMediaPlayer();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		
		try {
			if (GameId != null && GameId.length() > 0) 
			{
				NetHandler.removeCallbacks(updateNetState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			handler.removeCallbacks(updateTimer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts polling, then registers a receiver for the unlock action and, when the
	 * application's getScreenState returns 1, restarts sound, countdown and polling directly.
	 */
	protected void onResume() {
		super.onResume();
		IsPause = false;
		if (GameId != null && GameId.length() > 0)
			runGetPlayerState();
		// On ACTION_USER_PRESENT with no player running: the loop restarts only while IsExam, the
		// countdown only when no card dialog is open, and polling only in battle games.
		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			public void onAction(String action) {
				if (action
						.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
					if (mp1 == null) {
						if (IsExam)
							playLoopSound(Exam.this, R.raw.clocktick1);
						if (IsShowdialog == false)
							startTimer();
						if (GameId != null && GameId.length() > 0)
							runGetPlayerState();
					}
				}
			}
		});
		
		Utils.registerReceiver(Exam.this, mReceiver);
		
		// Same restart as the unlock callback, for a resume whose screen state is already 1;
		// exceptions, such as from the cast, are only printed.
		try {
			MyApplication application = ((MyApplication)getApplication());
			int state = application.getScreenState();
			
			if (mp1 == null && state == 1 && IsExam) {
				playLoopSound(Exam.this, R.raw.clocktick1);
				if (IsShowdialog == false)
					startTimer();
				if (GameId != null && GameId.length() > 0)
					runGetPlayerState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends the run and opens the report dialog. Both dialog buttons finish the activity; only the
	 * upload button saves the result locally and tries to send it.
	 */
	public void uploadAndExit() 
	{
		freeMediaPlayer();
		IsExam = false;
		// The shown total is this run's decrypted score plus the stored "score" + wordKind value,
		// e.g. 36 now and 120 stored shows 156; a higher total is stored back below.
		int pastScore = Utils.getExamCard(Exam.this, "score" + wordKind);
		int mScoreTotal = Integer.valueOf(AESHelper.decrypt(AESScoreTotal,
				"YOUR_AES_KEY_HERE"));

		final int newScoreTotal = mScoreTotal + pastScore;

		factory = LayoutInflater.from(Exam.this);
		v1 = factory.inflate(R.layout.examreport, null);

		RptName = (EditText) v1.findViewById(R.id.RptName);
		RptDeclaration = (EditText) v1.findViewById(R.id.RptDeclaration);
		RptExamGroup = (EditText) v1.findViewById(R.id.RptExamGroup);

		TextView RptLevel = (TextView) v1.findViewById(R.id.RptLevel);
		TextView tRptLevel = (TextView) v1.findViewById(R.id.tRptLevel);

		TextView RptExamCount = (TextView) v1.findViewById(R.id.RptExamCount);
		TextView tRptExamCount = (TextView) v1.findViewById(R.id.tRptExamCount);
		TextView RptExamTime = (TextView) v1.findViewById(R.id.RptExamTime);
		TextView tRptExamTime = (TextView) v1.findViewById(R.id.tRptExamTime);
		TextView RptCorrect = (TextView) v1.findViewById(R.id.RptCorrect);

		TextView tRptCorrect = (TextView) v1.findViewById(R.id.tRptCorrect);

		TextView RptScore = (TextView) v1.findViewById(R.id.RptScore);
		TextView RptCoin = (TextView) v1.findViewById(R.id.RptCoin);

		RptLevel.setTextSize(getFont((float) 2.4));
		tRptLevel.setTextSize(getFont((float) 2.4));
		RptExamCount.setTextSize(getFont((float) 2.4));
		tRptExamCount.setTextSize(getFont((float) 2.4));
		RptExamTime.setTextSize(getFont((float) 2.4));
		tRptExamTime.setTextSize(getFont((float) 2.4));
		RptCorrect.setTextSize(getFont((float) 2.4));
		tRptCorrect.setTextSize(getFont((float) 2.4));
		RptScore.setTextSize(getFont((float) 3.8));
		RptCoin.setTextSize(getFont((float) 3.8));

		RptName.setText(Utils.getStringSet(Exam.this,
				"username_preference", "user"));
		RptDeclaration.setText(Utils.getStringSet(Exam.this,
				"declaration_preference", getString(R.string.dialog_defdeclaration)));
		RptExamGroup.setText(Utils.getStringSet(Exam.this,
				"examgroup_preference", ""));

		// Level labels exist for 0 to 6; any other level keeps the layout's text.
		if (wordLevel == 1)
			RptLevel.setText(getString(R.string.level_easy));
		else if (wordLevel == 2)
			RptLevel.setText(getString(R.string.level_middle));
		else if (wordLevel == 3)
			RptLevel.setText(getString(R.string.level_hard));
		else if (wordLevel == 4)
			RptLevel.setText(getString(R.string.level_gept));
		else if (wordLevel == 5)
			RptLevel.setText(getString(R.string.level_toeic));
		else if (wordLevel == 6)
			RptLevel.setText(getString(R.string.level_work));
		else if (wordLevel == 0)
			RptLevel.setText(getString(R.string.level_user));

		Utils.GoogleAnalyticsStart_Event(this, "Exam", "類別： "
				+ RptLevel.getText() + " 等級： " + wordLevel + " 題數： "
				+ successCount);

		// Answered = successCount + errorCount; e.g. 9 right then one wrong shows 10 answered and
		// 9 correct.
		RptExamCount.setText(Integer
				.toString(successCount + errorCount) + " 題");
		RptCorrect.setText(successCount + " 題");
		// The time comes from minius and seconds as last computed by updateTimer, not from a fresh
		// clock read.
		RptExamTime.setText(String.format("%02d", minius) + ":"
				+ String.format("%02d", seconds));
		RptScore.setText(getString(R.string.exam_totalscore) + newScoreTotal
				+ getString(R.string.exam_score));

		// Coins and record updates happen only while Item_Pos is below Item_Count, that is, when
		// the id list was not used up; a run that reached the end of the list plays wow3 instead.
		if (Item_Pos < Item_Count) 
		{
			int getcoin = 0;
			// The largest threshold reached wins: 15 or more correct give 9 coins and the
			// congratulation picture, 10 to 14 give 4, 5 to 9 give 1, fewer give 0.
			if (successCount >= awardcoin.successOver15.getThreshold()) {
				getcoin = awardcoin.successOver15.getCoin();
				ImageView Imggameover = (ImageView) v1
						.findViewById(R.id.Imggameover);
				Imggameover.setImageResource(R.drawable.congratulation);
			} else if (successCount >= awardcoin.successOver10
					.getThreshold()) {
				getcoin = awardcoin.successOver10.getCoin();
			} else if (successCount >= awardcoin.successOver5.getThreshold()) {
				getcoin = awardcoin.successOver5.getCoin();
			}
			// The coin picture is written as an img tag whose src is the resource id, and
			// imageGetter turns it back into a drawable.
			RptCoin.setText(Html.fromHtml("<img src='" + R.drawable.coin + "'>x" + getcoin, imageGetter, null));
			Utils.setBonus(Exam.this, getcoin);

			// Kind 50 keeps no success record. Other kinds store (wordLevel - 1) * 15 +
			// successCount when it beats the stored value, so level 3 with 7 correct stores 37,
			// placing each level above all lower ones.
			if (wordKind != 50) {

				if ((wordLevel - 1) * 15 + successCount > Utils
						.getMaxSuccess(Exam.this, "successcount" + wordKind)) {
					Utils.updateExamCard(Exam.this, "successcount" + wordKind,
							(wordLevel - 1) * 15 + successCount);
				}
			}

			// Compared through getMaxScore with examKind, then stored under "score" + wordKind,
			// the same kind number.
			if (newScoreTotal > Utils.getMaxScore(Exam.this, examKind)) {
				Utils.updateExamCard(Exam.this, "score" + wordKind,
						newScoreTotal);
			}

		} else {
			Utils.playExamSound(Exam.this, R.raw.wow3, null);
		}

		final Dialog dialog = new Dialog(Exam.this, R.style.Dialog_Fullscreen);
		dialog.setContentView(v1);

		// Not cancelable, so the report is left only through its buttons, both of which finish the
		// activity.
		dialog.setCancelable(false);

		Button btnUpload = (Button) dialog.findViewById(R.id.RptBtnUpload);
		btnUpload.setTextSize(getFont((float) 2.2));
		btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Saving and sending run on a new thread so the network call stays off the UI
				// thread; messages go through displayToast.
				new Thread(new Runnable() {
					public void run() {
						Utils.GoogleAnalyticsStart_Event(Exam.this, "Exam",
								"執行上傳");
						Utils.playExamSound(Exam.this, R.raw.bellright, null);

						// With no correct answer nothing is stored or sent, and the activity just
						// closes.
						if (successCount > 0) {
							ContentValues cv = new ContentValues();
							cv.put("name", RptName.getText().toString());
							cv.put("score", newScoreTotal);
							cv.put("level", wordLevel);
							cv.put("kind", wordKind);
							cv.put("successlist", successList);
							cv.put("errorlist", errorList);
							cv.put("country", Utils.getStringSet(Exam.this,
									"country_preference", "1000"));
							cv.put("city", Utils.getStringSet(Exam.this,
									"city_preference", "1000"));
							cv.put("examcount", successCount + errorCount);
							cv.put("examsuccess", successCount);
							cv.put("examtime",
									(System.currentTimeMillis() - startTime) / 1000);
							cv.put("declaration", RptDeclaration.getText()
									.toString());
							cv.put("remark1", RptExamGroup.getText().toString());
							cv.put("remark2",GameId);

							SQLiteDatabase db = Utils.getUserDB(Exam.this);
							// insert returns the new row id, used below to read the same row back
							// for sending.
							row = db.insert("examreport", null, cv);
							db.close();

							// Remembered as the defaults for the next report's name, declaration
							// and group fields.
							Utils.setStringSet(Exam.this,
									"username_preference", RptName.getText()
											.toString());
							Utils.setStringSet(Exam.this,
									"declaration_preference", RptDeclaration
											.getText().toString());
							Utils.setStringSet(Exam.this,
									"examgroup_preference", RptExamGroup
											.getText().toString());

							// Without a connection the row stays in examreport with isupload
							// unset, and only a message is shown.
							if (Utils.haveInternet(Exam.this)) {
								String table = "examreport";
								String[] columns = { "_id", "name", "score",
										"level", "kind", "successlist",
										"errorlist", "isupload", "country",
										"city", "examcount", "examsuccess",
										"examtime", "declaration", "cdate","remark1","remark2" };
								String selection = "_id=" + row;
								String[] selectionArgs = null;
								String groupBy = null;
								String having = null;
								String orderBy = null;
								String limit = null;

								db = Utils.getUserDB(Exam.this);
								Cursor c = db.query(table, columns, selection,
										selectionArgs, groupBy, having,
										orderBy, limit);

								if (c.moveToFirst()) {
									String uriAPI = "http://game-server.example/iqschool/setdata.aspx";
									HttpPost httpRequest = new HttpPost(uriAPI);

									// The selection matches one _id, so this loop normally sends a
									// single row.
									for (int i = 0; i < c.getCount(); i++) {
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair(
												"Act", "SetiQSchoolData"));
										params.add(new BasicNameValuePair(
												"Name",
												c.getString(c
														.getColumnIndex("name"))));
										// The score is sent encrypted; the other fields go as
										// stored text.
										params.add(new BasicNameValuePair(
												"Score",
												AESHelper.encrypt(
														c.getString(c
																.getColumnIndex("score")),
														"YOUR_AES_KEY_HERE")));
										params.add(new BasicNameValuePair(
												"Level",
												c.getString(c
														.getColumnIndex("level"))));
										params.add(new BasicNameValuePair(
												"Kind",
												c.getString(c
														.getColumnIndex("kind"))));
										params.add(new BasicNameValuePair(
												"SuccessList",
												c.getString(c
														.getColumnIndex("successlist"))));
										params.add(new BasicNameValuePair(
												"ErrorList",
												c.getString(c
														.getColumnIndex("errorlist"))));
										params.add(new BasicNameValuePair(
												"Country",
												c.getString(c
														.getColumnIndex("country"))));
										params.add(new BasicNameValuePair(
												"City",
												c.getString(c
														.getColumnIndex("city"))));
										params.add(new BasicNameValuePair(
												"ExamCount",
												c.getString(c
														.getColumnIndex("examcount"))));
										params.add(new BasicNameValuePair(
												"ExamSuccess",
												c.getString(c
														.getColumnIndex("examsuccess"))));
										params.add(new BasicNameValuePair(
												"ExamTime",
												c.getString(c
														.getColumnIndex("examtime"))));
										params.add(new BasicNameValuePair(
												"Declaration",
												c.getString(c
														.getColumnIndex("declaration"))));
										params.add(new BasicNameValuePair(
												"CDate",
												c.getString(c
														.getColumnIndex("cdate"))));
										
										params.add(new BasicNameValuePair(
												"ExamGroup",
												c.getString(c
														.getColumnIndex("remark1"))));
										
										params.add(new BasicNameValuePair(
												"GameId",
												c.getString(c
														.getColumnIndex("remark2"))));

										params.add(new BasicNameValuePair(
												"Version",
												getString(R.string.app_version)));

										int score = Integer
												.parseInt(c.getString(c
														.getColumnIndex("score")));
										int examCount = Integer
												.parseInt(c.getString(c
														.getColumnIndex("examcount")));
										int examSuccess = Integer
												.parseInt(c.getString(c
														.getColumnIndex("examsuccess")));

										// Validate is (score / examCount) * examSuccess % 10 in
										// integer arithmetic. Example: score 55, 11 questions, 10
										// correct gives 55 / 11 = 5, times 10 = 50, mod 10 = 0.
										// examCount is at least 1 here because successCount is
										// above 0.
										params.add(new BasicNameValuePair(
												"Validate", Integer.toString((score / examCount) * examSuccess % 10)));
										params.add(new BasicNameValuePair(
												"AndroidId", Utils.getAndroidId(Exam.this)));

										try {
											httpRequest
													.setEntity(new UrlEncodedFormEntity(
															params, "UTF-8"));
											HttpResponse httpResponse = new DefaultHttpClient()
													.execute(httpRequest);
											if (httpResponse.getStatusLine()
													.getStatusCode() == HttpStatus.SC_OK) {
												EntityUtils
														.toString(httpResponse.getEntity());
												// Only a 200 reply marks the row as uploaded; the
												// body is read and not used.
												db.execSQL("update examreport set isupload=1 where _id="
														+ c.getString(0));
											} else {
												displayToast("Error Response: "
														+ httpResponse
																.getStatusLine()
																.toString());
											}
											Utils.GoogleAnalyticsStart_Event(
													Exam.this, "Exam", "完成上傳");
										} catch (ClientProtocolException e) {
											displayToast(e.getMessage()
													.toString());
										} catch (IOException e) {
											displayToast(e.getMessage()
													.toString());
										} catch (Exception e) {
											displayToast(e.getMessage()
													.toString());
										}
										
										c.moveToNext();
									}
								}
								c.close();
								db.close();
							} else {
								displayToast(getString(R.string.dialog_plzopenwifi));
							}
						}

						// Runs after the send attempt whatever its outcome, so the activity closes
						// even when sending failed.
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.fade, R.anim.anim_out);

						dialog.cancel();
					}
				}).start();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.RptBtnExit);
		btnCancel.setTextSize(getFont((float) 2.2));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Utils.GoogleAnalyticsStart_Event(Exam.this, "Exam",
						"不上傳成績");
				Utils.playExamSound(Exam.this, R.raw.click, null);
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
				dialog.cancel();
			}
		});
		
		// In solo games the battle result area becomes a rating button that opens the link from
		// Utils.getMarketUrl; if no app can open it, a message is shown.
		if (GameId == null || GameId.length() <= 0) 
		{
			ImageView RptImgBattleResult = (ImageView) dialog.findViewById(R.id.RptImgBattleResult);
			Button RptBtnBattleResult = (Button) dialog.findViewById(R.id.RptBtnBattleResult);
			RptImgBattleResult.setVisibility(View.VISIBLE);
			
			RptBtnBattleResult.setTextSize(getFont((float) 2.2));
			RptBtnBattleResult.setVisibility(View.VISIBLE);
			RptBtnBattleResult.setClickable(true);
			
			RptBtnBattleResult.setText(R.string.dialog_rating);
			RptImgBattleResult.setImageResource(R.drawable.star);
			RptBtnBattleResult.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					Utils.GoogleAnalyticsStart_Event(Exam.this, "Exam","打氣");
					
					Utils.playExamSound(Exam.this, R.raw.bellright, null);
					
					Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(Utils.getMarketUrl(Exam.this)) );
					try {
						startActivity(browse);
					} catch (Exception e) {
						Toast.makeText(Exam.this, R.string.market_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
		
		// On show, IsShowRpt lets NetHandler fill this report's battle area, the keyboard opened
		// for RptName is hidden, and the sound reflects the battle result.
		dialog.setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
				IsShowRpt = true;
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(RptName.getWindowToken(), 0);
				
				// In a solo game IsEnemyDown stays true and mTempCount stays 0, so successCount >=
				// 0 always picks examsuccess.
				if(IsEnemyDown && successCount>=mTempCount)
					Utils.playExamSound(Exam.this, R.raw.examsuccess, null);
				else if(!IsEnemyDown && successCount<mTempCount)
					Utils.playExamSound(Exam.this, R.raw.examerror, null);
				else
					Utils.playExamSound(Exam.this, R.raw.wow3, null);
			}
		});

		dialog.show();
	}

	/**
	 * Plays resource resid as a repeating tick while the sound preference is on: a runnable on
	 * handlersta rewinds and starts mp1 every 1000 ms and reposts itself while mp1 is not null,
	 * with the first play 1 s after the call. Callers free any existing player first, because mp1
	 * is overwritten here.
	 */
	public static void playLoopSound(final Context cnt, final int resid) {
		if (Utils.getBooleanSet(cnt, "playexamsound_exam_preference", true)) {

			// MediaPlayer.create returns null when the resource cannot be played, and then no loop
			// is scheduled.
			mp1 = MediaPlayer.create(cnt, resid);

			if (mp1 != null) {
				try {
					mp1.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mp1.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
					}
				});

				Runnable r = new Runnable() {
					public void run() {
						if (mp1 != null) {
							mp1.seekTo(0);
							try {
								mp1.prepare();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mp1.start();

							handlersta.removeCallbacks(this);
							handlersta.postDelayed(this, 1000);

						}
					}
				};

				// Drops any earlier replay runnable, so only one loop is pending on the shared
				// handler.
				handlersta.removeCallbacksAndMessages(null);
				handlersta.postDelayed(r, 1000);
			}
		}
	}

	/**
	 * Stops and releases mp1 and sets it to null; the replay runnable sees null and stops
	 * reposting, and the lifecycle code reads null as sound needing a restart.
	 */
	public void freeMediaPlayer() {
		if (mp1 != null) {
			if (mp1.isPlaying()) {
				mp1.stop();
			}
			mp1.release();
			mp1 = null;
		}
	}

	/**
	 * Only sets IsStop; the next updateTimer run sees it and does not repost, so the countdown
	 * halts within about 100 ms.
	 */
	public void stopTimer() {
		IsStop = true;
	}

	/**
	 * Clears IsStop and posts updateTimer 2 s ahead, removing any pending post so calls from
	 * several places keep a single tick chain.
	 */
	public void startTimer() {
		IsStop = false;

		handler.removeCallbacks(updateTimer);
		handler.postDelayed(updateTimer, 2000);
	}

	/**
	 * Seconds per question by level: 1 gives 90, 2 gives 80, 3 gives 75, 4 gives 70, 5 gives 75, 6
	 * gives 65, and 0 or any other level gives 65.
	 */
	public int getTimer(int level) {

		int gt = 0;

		gt = 65;

		if (level == 1)
			gt = 90;
		else if (level == 2)
			gt = 80;
		else if (level == 3)
			gt = 75;
		else if (level == 4)
			gt = 70;
		else if (level == 5)
			gt = 75;
		else if (level == 6)
			gt = 65;

		if (level == 0)
			gt = 65;

		return gt;
	}

	/**
	 * Screen width split into 10 columns, with x a possibly fractional column count. Example: 480
	 * px wide, getX(3.95) = 48 * 3.95 = 189.6, truncated to 189.
	 */
	private int getX(float x) {
		float px = (screenWidth / 10.0F) * x;
		return (int) px;
	}

	/**
	 * Same split of the screen height into 10 rows; e.g. 800 px high, getY(1.45) = 80 * 1.45 =
	 * 116.
	 */
	private int getY(float y) {
		float py = (screenHeight / 10.0F) * y;
		return (int) py;
	}

	/**
	 * Text size that scales with screen width: fsize hundredths of the width in pixels, turned
	 * into sp by scaledDensity and rounded. Example: 480 px wide and fsize 3 give 14.4 px; at
	 * scaledDensity 1.5 that is 9.6, rounded to 10.
	 */
	private int getFont(float fsize) {
		float px = (((float) screenWidth / (float) 100) * fsize);
		final float scaleddensity = getResources().getDisplayMetrics().scaledDensity;
		return Math.round(px / scaleddensity);
	}

	/**
	 * Same pixel to sp conversion for any value; e.g. 30 px at scaledDensity 1.5 gives 20.
	 */
	public static int pxTosp(Context context, int px) {
		final float scaleddensity = context.getResources()
				.getDisplayMetrics().scaledDensity;
		return Math.round(px / scaleddensity);
	}

	/**
	 * Overwrites the view's existing RelativeLayout.LayoutParams with size and left and top
	 * margins, all in pixels; the view must already sit in a RelativeLayout, or the cast throws
	 * ClassCastException.
	 */
	private void setRelativeLayout(RelativeLayout mRelativeLayout, int width,
			int height, int x, int y) {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRelativeLayout
				.getLayoutParams();
		param.leftMargin = x;
		param.topMargin = y;
		param.width = width;
		param.height = height;
		mRelativeLayout.setLayoutParams(param);
	}
}
