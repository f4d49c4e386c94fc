/*
 * Runs a multiple-choice quiz over the OnlineExamData list passed in the launching Intent, then
 * shows a score page. onCreate sizes every view as a fraction of the screen, shows a progress
 * dialog until the first item's banner image finishes loading, and displays the first question. A
 * choice tap stores that button's text in selectChoices. Go scores it against ExamAns, then
 * advances examPoisition or ends with showScore. CheckMetrics must run before initView because the
 * view sizes come from screenWidth and screenHeight, and initView must run before anything touches
 * a view field.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.anim.UtilsAnim;
import com.torvadex.format.OnlineExamData;
import com.torvadex.utils.CallbackUtils;
import com.torvadex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OnlineExamActivity extends Activity{
	private ImageView img_Banner, img_aircate, imgChoice1, imgChoice2, imgChoice3, imgChoice4;
	private Button btnChoice1, btnChoice2, btnChoice3, btnChoice4, btnBack, btnGo;
	private TextView txt_exam, txt_examNumber, txt_examNumberALL, txt_Score, txt_Score_title, txt_Score_topic, txt_Score_msg, txt_Score_desc;
	private View viewSpac1, viewSpac2, viewSpac3, viewSpac4, viewSpac5;
	private LinearLayout	layoutChoice1, layoutChoice2, layoutChoice3, layoutChoice4, layoutBtn, layoutNumber, layoutScore, layoutExam;
	private ProgressDialog pd;
	// 螢幕寬高
	private int screenWidth;
	private int screenHeight;
	/**
	 * Replaced in onCreate by the Intent's "OnlineExamData" list; the code assumes at least one
	 * item, since index 0 is read at once.
	 */
	private ArrayList<com.torvadex.format.OnlineExamData> onlineExamDataArray = new ArrayList<OnlineExamData>();
	/**
	 * Zero-based index of the question on screen; it only moves forward, one step per accepted Go
	 * tap.
	 */
	private int examPoisition =0;
	/**
	 * Count of questions whose chosen text matched ExamAns; it is the numerator of the final
	 * score.
	 */
	private int examAnsCount = 0;
	/**
	 * Text of the chosen button for the current question; the empty string means nothing is chosen
	 * yet, which Go refuses.
	 */
	private String selectChoices = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_onlineexam);
		
		//檢查螢幕寬高
		CheckMetrics();
		//projection
		initView();
		//設定主背景圖案
		try {setMainBackground();} catch (Exception e) {}
		
	
		
		
		// Stays on screen until the banner callback below closes it, or until the user confirms
		// quitting.
		pd = new ProgressDialog(OnlineExamActivity.this);
		pd.setTitle("載入中...");
		pd.setCanceledOnTouchOutside(false);
		pd.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					if(pd.isShowing()){
						// Opens only while the progress dialog is showing; Back presses at other
						// times are still swallowed by the return below.
						new AlertDialog.Builder(OnlineExamActivity.this)    
						.setTitle("是否取消載入")
						.setPositiveButton("結束", new DialogInterface.OnClickListener() {
							// Closes the progress dialog before finishing, so the activity does
							// not end with a dialog still attached to its window.
							public void onClick(DialogInterface dialog, int which) {
								pd.dismiss();
								OnlineExamActivity.this.finish();    // 關閉 Activity
							}
						})
						.setNegativeButton("等待", new DialogInterface.OnClickListener() {
							// Closes only this confirm dialog; the progress dialog stays up and
							// loading goes on.
							public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
						}).show();
					}
				}
				// Every key is consumed, so Back never cancels the dialog directly. Apart from the
				// banner's load ending, the only way out is the confirm dialog.
				return true;
			}
		});
		pd.show();
		
		
		//取得試題資訊
		onlineExamDataArray = getIntent().getExtras().getParcelableArrayList("OnlineExamData");
		// Fails with IndexOutOfBoundsException on an empty list; the text set here is replaced by
		// the question title when setNextExam runs below.
		txt_exam.setText(onlineExamDataArray.get(0).ExamAns);
		// The result is posted with runOnUiThread, so the view and dialog changes run on the main
		// thread whichever thread Utils calls back on.
		Utils.setUrlImage(this, onlineExamDataArray.get(0).Banner, new CallbackUtils.ImageCallback() {
			@Override
			public void onAction(final Bitmap bitmap, final boolean isSuccess, final String errMsg) {
				OnlineExamActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// The banner shows when it loaded; the progress dialog closes either way.
						if(isSuccess){
							img_Banner.setImageBitmap(bitmap);
						}	
						if (pd.isShowing()) {pd.dismiss();}
					}
				});
			}
		});
		
		//設定試題
		setNextExam();

		//callback
		btnBack.setOnClickListener(onClickListener);
		// Listeners are attached only after the first question is filled in, so Go can never act
		// on empty buttons.
		img_aircate.setOnClickListener(onClickListener);
		btnGo.setOnClickListener(onClickListener);
		btnChoice1.setOnClickListener(onClickListenerChoices);
		btnChoice2.setOnClickListener(onClickListenerChoices);
		btnChoice3.setOnClickListener(onClickListenerChoices);
		btnChoice4.setOnClickListener(onClickListenerChoices);
	}

	
	
	/**
	 * 設定下一題的資訊
	 */
	private void setNextExam(){
		// Clearing the choice makes Go show "尚未作答" until a choice for the new question is tapped.
		selectChoices = "";
		// Undoes the dimming left on the marker images by the previous question's choice.
		UtilsAnim.resetNineoldandroidsAnimator(this, imgChoice1, 500);
		UtilsAnim.resetNineoldandroidsAnimator(this, imgChoice2, 500);
		UtilsAnim.resetNineoldandroidsAnimator(this, imgChoice3, 500);
		UtilsAnim.resetNineoldandroidsAnimator(this, imgChoice4, 500);
		// Strips quotes and brackets and splits on commas, so ["A","B","C","D"] gives A, B, C, D.
		// A choice that itself contains a comma splits into extra pieces, and fewer than four
		// pieces throws ArrayIndexOutOfBoundsException below.
		String[] mChoices = onlineExamDataArray.get(examPoisition).ExamChoices.replace("\"", "").replace("[", "").replace("]", "").split(",");
		txt_exam.setText(onlineExamDataArray.get(examPoisition).ExamTitle);
		btnChoice1.setText(mChoices[0]);
		btnChoice2.setText(mChoices[1]);
		btnChoice3.setText(mChoices[2]);
		btnChoice4.setText(mChoices[3]);
		// examPoisition is zero-based, so 1 is added for display; at position 2 of 5 the counter
		// line reads "3 / 5".
		txt_examNumber.setText("第 "+(examPoisition+1)+" 題");
		txt_examNumberALL.setText((examPoisition+1)+" / "+onlineExamDataArray.size());
	}

	
	
	/**
	 * 作答狀態
	 */
	private void ExamAns(){
		// An exact string match against the chosen button text, so ExamAns must equal the choice
		// as it looks after the stripping done in setNextExam.
		if(onlineExamDataArray.get(examPoisition).ExamAns.equals(selectChoices)){examAnsCount++;}
	}
	
	
	/**
	 * 亂數試題問題
	 */
	private Integer[] RandomList() {
		// Builds a random order of 0 to 3 by drawing without replacement: each pass moves one
		// random remaining number from list into result.
		List<Integer> list = new ArrayList<Integer>();
		List<Integer> result = new ArrayList<Integer>();
		
		//歸零 
		for (int i = 0; i < 4; i++) {list.add(i);}
		
		// 亂數加入問題編號
		while (result.size() < 4) {
			// Math.random is in [0, 1), so ran always lies in 0 to list.size() - 1 and stays a
			// valid index as the list shrinks.
			int ran = (int) (Math.random() * list.size());
			result.add(list.get(ran));
			list.remove(ran);
		}
		
		// 轉換成 Integer
		Integer[] reQuestion = new Integer[result.size()];
		for (int i = 0; i < result.size(); i++) {
			reQuestion[i] = result.get(i);
		}
		return reQuestion;
	}

	
	
	
	
	
	
	/**
	 * 設定主畫面隨機的背景
	 */
	@SuppressWarnings("deprecation")
	private void setMainBackground(){
		// Math.round(random * 4) gives 0 to 4, so round is 1 to 5. The two end values get half the
		// chance of the others: round is 1 only when random < 0.125, and 5 only when random >=
		// 0.875. For example, 0.3 gives 1.2, which rounds to 1, so round is 2.
		int round = (int) (Math.round(Math.random() * (4)) + 1);
		
		// Every value round can take has a case; onCreate wraps this call in a try, so a failure
		// here leaves the layout's own background in place.
		switch (round) {
		case 1:
			((RelativeLayout)findViewById(R.id.layoutBG)).setBackgroundResource(R.drawable.summitbg01);
			break;
			
		case 2:
			((RelativeLayout)findViewById(R.id.layoutBG)).setBackgroundResource(R.drawable.summitbg02);
			break;
			
		case 3:
			((RelativeLayout)findViewById(R.id.layoutBG)).setBackgroundResource(R.drawable.summitbg03);
			break;
			
		case 4:
			((RelativeLayout)findViewById(R.id.layoutBG)).setBackgroundResource(R.drawable.summitbg04);
			break;
			
		case 5:
			((RelativeLayout)findViewById(R.id.layoutBG)).setBackgroundResource(R.drawable.summitbg05);
			break;
			
	
		}
	}
	
	
	/**
	 * 選項點擊：記錄所選答案並淡化其他選項
	 */
	
	private View.OnClickListener onClickListenerChoices = new View.OnClickListener() {
		// Resets all four markers first, so switching answers restores the image dimmed by the
		// previous tap. It then dims the three images not chosen.
		@Override
		public void onClick(View v) {
			UtilsAnim.resetNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice1, 500);
			UtilsAnim.resetNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice2, 500);
			UtilsAnim.resetNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice3, 500);
			UtilsAnim.resetNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice4, 500);
			
			if(v.getId() == R.id.btnChoice1){
				// The button text, not its position, is stored, because ExamAns compares answer
				// text.
				selectChoices = btnChoice1.getText().toString();
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice2, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice3, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice4, false, false, 0,0, 500, false, true, false);
			}else if(v.getId() == R.id.btnChoice2){
				selectChoices = btnChoice2.getText().toString();
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice1, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice3, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice4, false, false, 0,0, 500, false, true, false);
			}else if(v.getId() == R.id.btnChoice3){
				selectChoices = btnChoice3.getText().toString();
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice1, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice2, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice4, false, false, 0,0, 500, false, true, false);
			}else if(v.getId() == R.id.btnChoice4){
				selectChoices = btnChoice4.getText().toString();
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice1, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice2, false, false, 0,0, 500, false, true, false);
				UtilsAnim.runNineoldandroidsAnimator(OnlineExamActivity.this, imgChoice3, false, false, 0,0, 500, false, true, false);
			}
		}
	};

	
	
	/**
	 * 顯示成績
	 */
	private void showScore(){
		// 成績
		layoutScore.setVisibility(View.VISIBLE);
		// Hiding the question area and Go stops any further answers from being counted; Back then
		// works as the exit.
		layoutExam.setVisibility(View.GONE);
		btnGo.setVisibility(View.GONE);
		btnBack.setText("離開");
		// 總共成績(100 / 試題數* 答題數)
		int resultScoreTotal = (100*examAnsCount/onlineExamDataArray.size());
		// 鼓勵訊息
		String resultStr = "";
		
		// The score is 100 * examAnsCount / size in integer arithmetic, multiplying first so the
		// division does not truncate to 0. For example, 3 right out of 7 gives 300 / 7 = 42, which
		// falls in the under-60 band. The bands are under 40, 40–59, 60–79, 80–99 and exactly 100.
		if(resultScoreTotal<40){
			resultStr = "成績太慘啦，除了需要加強鍛鍊鍛鍊外，讓我們專人教導你吧！";
		}else
		if(resultScoreTotal<60){
			resultStr = "成績不太理想喔，需要加強鍛鍊鍛鍊吧，雲端還有更多題目等著你！";
		}else
		if(resultScoreTotal<80){
			resultStr = "成績還不錯喔，不過你因該還想更上層樓吧，我們雲端還有更多題目等著你！";
		}else
		if(resultScoreTotal<100){
			resultStr = "成績有比較好喔，但你的實力是真的嗎，我們雲端還有更多題目等著你！";
		}else
		if(resultScoreTotal==100){
			resultStr = "成績滿分喔，但我們雲端還有更多題目等著你！";
		}
		
		txt_Score_msg.setText(resultStr);
		
		//答對總題數
		StringBuffer buf = new StringBuffer();
		buf.append("答對題數： ");
		// Html.fromHtml turns the font tag into styled text, so the right-answer count shows in
		// red beside the total.
		buf.append("<font color='#FF0000'>"+examAnsCount +"</> / "+ onlineExamDataArray.size());
		txt_Score_topic.setText(Html.fromHtml(buf.toString(), null, null));
		
		
		//總成績
		StringBuffer buf1 = new StringBuffer();
		buf1.append("得分： ");
		buf1.append("<font color='#FF0000'>"+resultScoreTotal +"</>");
		txt_Score.setText(Html.fromHtml(buf1.toString(), null, null));
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Go scores the current question before moving on, because ExamAns reads examPoisition
			// and has to see the question that was answered.
			if(v.getId() == R.id.btnGo){
				if(selectChoices.equals("")){
					Toast.makeText(OnlineExamActivity.this, "尚未作答", Toast.LENGTH_SHORT).show();
				}else{
					ExamAns();
					// With 5 questions, position 3 advances to 4; at position 4, 4 + 1 < 5 fails,
					// so the score page is shown instead.
					if(examPoisition+1<onlineExamDataArray.size()){
						examPoisition++;
						setNextExam();
					}else{
						showScore();
					}
				}				
			}else
			if(v.getId() == R.id.btnBack){
				OnlineExamActivity.this.finish();
			}else
			if(v.getId() == R.id.img_aircate){
				try{
					// Opens the address in whichever app handles ACTION_VIEW; with no such app,
					// the exception is caught and the tap does nothing.
					startActivity(new Intent("android.intent.action.VIEW",Uri.parse("http://www.vendor.example/")));
				}catch(android.content.ActivityNotFoundException ex){
					ex.getMessage();
		        }catch(Exception e){	
		        	e.getMessage();	
		        }
			}
		}
	};

	
	/**
	 * 取螢幕寬高
	 */
	private void CheckMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's current size in pixels.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// 如果螢幕方向改變就互換寬高
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (screenWidth > screenHeight) {
				int temp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = temp;
			}
		} else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (screenHeight > screenWidth) {
				int temp = screenHeight;
				screenHeight = screenWidth;
				screenWidth = temp;
			}
		}
	}
	
	/**
	 * projection
	 */
	private void initView(){
		txt_exam = (TextView)findViewById(R.id.txt_exam);
		img_Banner = (ImageView)findViewById(R.id.img_Banner);
		viewSpac1 = (View)findViewById(R.id.viewSpac1);
		viewSpac2 = (View)findViewById(R.id.viewSpac2);
		viewSpac3 = (View)findViewById(R.id.viewSpac3);
		viewSpac4 = (View)findViewById(R.id.viewSpac4);
		viewSpac5 = (View)findViewById(R.id.viewSpac5);
		btnChoice1 = (Button)findViewById(R.id.btnChoice1);
		btnChoice2 = (Button)findViewById(R.id.btnChoice2);
		btnChoice3 = (Button)findViewById(R.id.btnChoice3);
		btnChoice4 = (Button)findViewById(R.id.btnChoice4);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnGo = (Button)findViewById(R.id.btnGo);
		txt_examNumber = (TextView)findViewById(R.id.txt_examNumber);
		txt_examNumberALL = (TextView)findViewById(R.id.txt_examNumberALL);
		layoutNumber = (LinearLayout)findViewById(R.id.layoutNumber);
		layoutScore = (LinearLayout)findViewById(R.id.layoutScore);
		layoutExam = (LinearLayout)findViewById(R.id.layoutExam);
		txt_Score = (TextView)findViewById(R.id.txt_Score);
		txt_Score_title = (TextView)findViewById(R.id.txt_Score_title);
		txt_Score_topic = (TextView)findViewById(R.id.txt_Score_topic);
		txt_Score_msg = (TextView)findViewById(R.id.txt_Score_msg);
		txt_Score_desc = (TextView)findViewById(R.id.txt_Score_desc);
		imgChoice1 = (ImageView)findViewById(R.id.imgChoice1);
		imgChoice2 = (ImageView)findViewById(R.id.imgChoice2);
		imgChoice3 = (ImageView)findViewById(R.id.imgChoice3);
		imgChoice4 = (ImageView)findViewById(R.id.imgChoice4);
		layoutChoice1 = (LinearLayout)findViewById(R.id.layoutChoice1);
		layoutChoice2 = (LinearLayout)findViewById(R.id.layoutChoice2);
		layoutChoice3 = (LinearLayout)findViewById(R.id.layoutChoice3);
		layoutChoice4 = (LinearLayout)findViewById(R.id.layoutChoice4);
		img_aircate = (ImageView)findViewById(R.id.img_aircate);
		layoutBtn = (LinearLayout)findViewById(R.id.layoutBtn);

		// Each size is a fraction of the screen; for example, with screenHeight 1920 the button
		// bar is 1920 * 0.09 = 172.8 pixels tall and full screen width.
		Utils.setViewParam(layoutBtn, screenWidth*1, (float)(screenHeight*0.09));
		Utils.setViewParam(img_Banner, screenWidth*1, (float)(screenHeight*0.25));
		Utils.setViewParam(layoutNumber, (float)(screenWidth*0.95), (float)(screenHeight*0.05));
		Utils.setViewParam(txt_exam, (float)(screenWidth*0.9), (float)(screenHeight*0.2));
		Utils.setViewParam(viewSpac1, (float)(screenWidth*0.1), (float)(screenHeight*0.02));
		Utils.setViewParam(viewSpac2, (float)(screenWidth*0.1), (float)(screenHeight*0.02));
		Utils.setViewParam(viewSpac3, (float)(screenWidth*0.1), (float)(screenHeight*0.02));
		Utils.setViewParam(viewSpac4, (float)(screenWidth*0.1), (float)(screenHeight*0.02));
		Utils.setViewParam(viewSpac5, (float)(screenWidth*0.1), (float)(screenHeight*0.01));
		Utils.setViewParam(layoutChoice1, (float)(screenWidth*0.9), (float)(screenHeight*0.065));
		Utils.setViewParam(layoutChoice2, (float)(screenWidth*0.9), (float)(screenHeight*0.065));
		Utils.setViewParam(layoutChoice3, (float)(screenWidth*0.9), (float)(screenHeight*0.065));
		Utils.setViewParam(layoutChoice4, (float)(screenWidth*0.9), (float)(screenHeight*0.065));
		// Both sides come from screenHeight, so each marker is a square matching its choice row's
		// height, 0.065 of the screen.
		Utils.setViewParam(imgChoice1, (float)(screenHeight*0.065), (float)(screenHeight*0.065));
		Utils.setViewParam(imgChoice2, (float)(screenHeight*0.065), (float)(screenHeight*0.065));
		Utils.setViewParam(imgChoice3, (float)(screenHeight*0.065), (float)(screenHeight*0.065));
		Utils.setViewParam(imgChoice4, (float)(screenHeight*0.065), (float)(screenHeight*0.065));
		 
		Utils.setViewParam(img_aircate, (float)(screenWidth*0.35), (float)(screenHeight*0.1));
		
		// Text sizes are worked out from screenWidth and a per-view factor by Utils, so text
		// scales with screen width.
		txt_exam.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		txt_examNumber.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 5.5));
		txt_examNumberALL.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 4.5));
		btnChoice1.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		btnChoice2.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		btnChoice3.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		btnChoice4.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		btnBack.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		btnGo.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 6));
		txt_Score.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));
		txt_Score_topic.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));
		txt_Score_title.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));
		txt_Score_msg.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));
		txt_Score_desc.setTextSize(Utils.setTextSizeBasisMetrics(this, screenWidth, 7));

	}
}
