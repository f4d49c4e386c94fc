/*
 * Runs a two-step choice screen and returns the chosen positions, message, banner and gift id to
 * the activity that started it. The caller's intent supplies the profile list, the step-1 and
 * step-2 choice lists and any earlier selection. A progress dialog covers a background HTTP
 * request. When it ends, onPostExecute builds the step-1 options and restores the earlier
 * selection. Picking a step-1 option rebuilds step 2 from the step-2 entries with the same gift
 * group name, and the Next and Skip buttons end the screen through setResult and finish. All
 * views, selection fields and lists are touched only on the UI thread.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.anim.UtilsAnim;
import com.torvadex.format.ChoiceSetpData;
import com.torvadex.format.ProfileInfo;
import com.torvadex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EventsChoiceActivity extends Activity 
{
	private RelativeLayout layoutBody;
	private Button btnSetp1Next;
	private Button btnSetp1Skip;
	private Button btnSetp2Next;
	private Button btnSetp2Skip;
	private TextView txtMsgSetp1;
	private TextView txtMsgSetp2;
	private ImageView imgBannerSetp1;
	private ImageView imgBannerSetp2;
	private LinearLayout layoutBtnChoicesSetp1;
	private LinearLayout layoutBtnChoicesSetp2;
	private ScrollView scrollview1;
	private ScrollView scrollview2;
	private LinearLayout layoutSetp1;
	private LinearLayout layoutSetp2;
	private ProgressDialog pd;
	
	private int screenWidth;
	private int screenHeight;
	
	private String postAppID = "";
	private int backgroundResID = 0;
	
	/**
	 * Option views in the order they were added; ChangeBtnBackground walks these lists to dim the
	 * options that are not picked.
	 */
	private ArrayList<ImageView> imgChoicesSetp1 = new ArrayList<ImageView>();
	private ArrayList<ImageView> imgChoicesSetp2 = new ArrayList<ImageView>();
	private ArrayList<Button> btnChoicesSetp1 = new ArrayList<Button>();
	private ArrayList<Button> btnChoicesSetp2 = new ArrayList<Button>();
	/**
	 * Step-2 entries of the current group, in tag order, so a step-2 tag indexes this list and not
	 * ChoiceSetp2DataArray.
	 */
	private ArrayList<ChoiceSetpData> ChoicesSetp2Array = new ArrayList<ChoiceSetpData>();
	
	private ArrayList<ProfileInfo> profileArray = new ArrayList<ProfileInfo>();
	private ArrayList<ChoiceSetpData> ChoiceSetp1DataArray = new ArrayList<ChoiceSetpData>();
	private ArrayList<ChoiceSetpData> ChoiceSetp2DataArray = new ArrayList<ChoiceSetpData>();
	
	/**
	 * -1 means nothing is picked; both Next handlers refuse to continue while their position is
	 * below zero.
	 */
	private int Setp1Position = -1;
	private int Setp2Position = -1;
	/**
	 * GiftId, SetpForSendMsg and SetpForSendBanner hold the values of the latest pick and are what
	 * a Next result reports.
	 */
	private int GiftId = 0;
	private String SetpForSendMsg = "";
	private String SetpForSendBanner = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eventschoice);
		
		Bundle bundle = this.getIntent().getExtras();
		profileArray = bundle.getParcelableArrayList("profileArray");
		ChoiceSetp1DataArray = bundle.getParcelableArrayList("ChoiceSetp1DataArray");
		ChoiceSetp2DataArray = bundle.getParcelableArrayList("ChoiceSetp2DataArray");
		// Index 0 is read here and again for the step-1 banner, so the caller must pass a
		// non-empty step-1 list.
		Log.i("EventsChoiceActivity", "Events Image : " + ChoiceSetp1DataArray.get(0).ButtonImage);
		Log.i("EventsChoiceActivity", "Events String : " + ChoiceSetp1DataArray.get(0).ButtonString);
		
		// Bundle.getInt gives 0 for a missing key, so a caller that leaves out a position gets the
		// first option preselected, not -1.
		Setp1Position = bundle.getInt("Setp1Position");
		Setp2Position = bundle.getInt("Setp2Position");
		SetpForSendMsg = bundle.getString("SetpForSendMsg");
		SetpForSendBanner = bundle.getString("SetpForSendBanner");
		GiftId = bundle.getInt("GiftId");
		
		// Order matters: the metrics feed the sizing calls, views must be found before they are
		// sized or given listeners, and the task last builds the option rows.
		CheckMetrics();
		initFindView();
		initViewSize();
		initTextSize();
		setListener();
		new InitializeLoadDateBaseTask().execute();
	}
	
	/**
	 * Restores the caller's selection after UpdateUIStep1 has built the step-1 rows. A step-2 pick
	 * wins: step 1 is hidden, step 2 is rebuilt for the chosen group, both rows are highlighted,
	 * and step 2 grows in after 200 ms. With only a step-1 pick, step 1 is highlighted and grows
	 * in. With neither, no panel is animated.
	 */
	private void initSetpView()
	{
		if(Setp2Position >= 0)
		{
			layoutSetp1.setVisibility(View.GONE);//第二選單
			UpdateUIStep2(Setp1Position);
			// Setp2Position is a tag inside the filtered group, so the gift id comes from
			// ChoicesSetp2Array, which UpdateUIStep2 has just refilled.
			GiftId = ChoicesSetp2Array.get(Setp2Position).GiftId;
			ChangeBtnBackground(imgChoicesSetp1, btnChoicesSetp1, Setp1Position);
			ChangeBtnBackground(imgChoicesSetp2, btnChoicesSetp2, Setp2Position);
			new Handler().postDelayed(new Runnable() 
			{
	            public void run() 
	            {
	            	runOnUiThread(new Runnable() 
	            	{
	            		@Override
	            		public void run() 
	            		{
	            			new UtilsAnim().SmallToBig(layoutSetp2);
	            		}
	            	});
	            }
	        }, 200L);
		}else if(Setp1Position >=0)
		{
			ChangeBtnBackground(imgChoicesSetp1, btnChoicesSetp1, Setp1Position);
			GiftId = ChoiceSetp1DataArray.get(Setp1Position).GiftId;
			new Handler().postDelayed(new Runnable() 
			{
	            public void run() 
	            {
	            	runOnUiThread(new Runnable() 
	            	{
	            		@Override
	            		public void run() 
	            		{
	            			new UtilsAnim().SmallToBig(layoutSetp1);
	            		}
	            	});
	            }
	        }, 200L);
		}
	}
	
	/**
	 * Dims every view to half opacity and leaves only the one whose tag is position opaque. Image
	 * and text options sit in separate lists, so position is matched against the tags, not used
	 * as an index.
	 */
	private void ChangeBtnBackground(ArrayList<ImageView> imgs, ArrayList<Button> btns, int position)
	{
		if(imgs.size() > 0)
		{
			for(int i=0; i<imgs.size(); i++)
			{
				// Tags are stored as boxed Integers and position is boxed for equals, so values
				// are compared. With image tags 0 and 2 and position 2, the tag-2 image gets alpha
				// 1.0 and the tag-0 image gets 0.5.
				imgs.get(i).setAlpha(imgs.get(i).getTag().equals(position) ? 1.0F : 0.5F);
			}
		}
		if(btns.size() > 0)
		{
			for(int i=0; i<btns.size(); i++)
			{
				btns.get(i).setAlpha(btns.get(i).getTag().equals(position) ? 1.0F : 0.5F);
			}
		}
	}
	
	private void setListener()
	{
		btnSetp1Next.setOnClickListener(onClickListener);
		btnSetp1Skip.setOnClickListener(onClickListener);
		btnSetp2Next.setOnClickListener(onClickListener);
		btnSetp2Skip.setOnClickListener(onClickListener);
	}
	
	/**
	 * Handles the four navigation buttons, chosen by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.btnSetp1Next)  //下一步
			{
				if(Setp1Position < 0)
				{
					Toast.makeText(EventsChoiceActivity.this, "請選擇", Toast.LENGTH_SHORT).show();
				}else
				{
					// The test uses the full step-2 list, not the group-filtered
					// ChoicesSetp2Array. With no step-2 entries at all, the step-1 pick is
					// returned at once with isFinish false.
					if(ChoiceSetp2DataArray.size() < 1)//如果沒有第二步的禮物選項
					{
						Intent intent=new Intent();
						Bundle b=new Bundle();
						b.putInt("Setp1Position", Setp1Position);
						b.putInt("Setp2Position", Setp2Position);
						b.putString("SetpForSendMsg", SetpForSendMsg);
						b.putString("SetpForSendBanner", SetpForSendBanner);
						b.putBoolean("isFinish", false);
						b.putInt("GiftId", GiftId);
						intent.putExtras(b);
						setResult(RESULT_OK,intent);
						finish();
					}else
					{
						// Shrinks step 1 and, after 200 ms, grows step 2. The step-2 rows were
						// already built when the step-1 option was clicked.
						new UtilsAnim().ShrinkAnim(layoutSetp1);
						new Handler().postDelayed(new Runnable() 
						{
				            public void run() 
				            {
				            	runOnUiThread(new Runnable() 
				            	{
				            		@Override
				            		public void run() 
				            		{
				            			new UtilsAnim().SmallToBig(layoutSetp2);
				            		}
				            	});
				            }
				        }, 200L);
					}
				}
			}else if(v.getId() == R.id.btnSetp1Skip)  //跳過
			{
				// Skip returns only the two positions and isFinish true; no message, banner or
				// gift id is put in the result.
				Intent intent=new Intent();
				Bundle b=new Bundle();
				b.putInt("Setp1Position", Setp1Position);
				b.putInt("Setp2Position", Setp2Position);
				b.putBoolean("isFinish", true);
				intent.putExtras(b);
				setResult(RESULT_OK,intent);
				finish();
			}else if(v.getId() == R.id.btnSetp2Next)  //下一步
			{
				// Step 2 needs its own pick. Choosing a new step-1 option resets Setp2Position to
				// -1, so an old step-2 pick never carries over.
				if(Setp2Position < 0)
				{
					Toast.makeText(EventsChoiceActivity.this, "請選擇", Toast.LENGTH_SHORT).show();
				}else
				{
					Intent intent=new Intent();
					Bundle b=new Bundle();
					b.putInt("Setp1Position", Setp1Position);
					b.putInt("Setp2Position", Setp2Position);
					b.putString("SetpForSendMsg", SetpForSendMsg);
					b.putString("SetpForSendBanner", SetpForSendBanner);
					b.putBoolean("isFinish", false);
					b.putInt("GiftId", GiftId);
					intent.putExtras(b);
					setResult(RESULT_OK,intent);
					finish();
				}
			}else if(v.getId() == R.id.btnSetp2Skip)  //返回
			{
				// Despite its name, this button only animates back to step 1. Both positions and
				// the gift fields keep their values.
				new UtilsAnim().ShrinkAnim(layoutSetp2);
				new Handler().postDelayed(new Runnable() 
				{
		            public void run() 
		            {
		            	runOnUiThread(new Runnable() 
		            	{
		            		@Override
		            		public void run() 
		            		{
		            			new UtilsAnim().SmallToBig(layoutSetp1);
		            		}
		            	});
		            }
		        }, 200L);
			}
		}
	};
	
	/**
	 * Click handler for step-1 rows. The tag is the entry's index in the full step-1 list. The
	 * step-2 pick is cleared because step 2 is rebuilt for the new group, and the gift, message
	 * and banner come from the step-1 entry until a step-2 row is clicked.
	 */
	private OnClickListener onClickListenerSetp1 = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Setp1Position =  Integer.parseInt(v.getTag().toString());
			Setp2Position = -1;
			UpdateUIStep2(Setp1Position);
			ChangeBtnBackground(imgChoicesSetp1, btnChoicesSetp1, Setp1Position);
			GiftId = ChoiceSetp1DataArray.get(Setp1Position).GiftId;
			SetpForSendMsg = ChoiceSetp1DataArray.get(Setp1Position).Msg;
			SetpForSendBanner = ChoiceSetp1DataArray.get(Setp1Position).Banner;
		}
	};
	
	/**
	 * Click handler for step-2 rows. The tag indexes the filtered ChoicesSetp2Array, and this
	 * entry's gift, message and banner replace the step-1 values.
	 */
	private OnClickListener onClickListenerSetp2 = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Setp2Position =  Integer.parseInt(v.getTag().toString());
			ChangeBtnBackground(imgChoicesSetp2, btnChoicesSetp2, Setp2Position);
			GiftId = ChoicesSetp2Array.get(Setp2Position).GiftId;
			SetpForSendMsg = ChoicesSetp2Array.get(Setp2Position).Msg;
			SetpForSendBanner = ChoicesSetp2Array.get(Setp2Position).Banner;
		}
	};
	
	/**
	 * Makes width and height match the requested orientation whatever the raw metrics report. For
	 * example, with portrait requested and metrics of 1920 by 1080, the result is width 1080 and
	 * height 1920. Any other requested orientation keeps the raw values.
	 */
	@SuppressWarnings("deprecation")
	private void CheckMetrics()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(getRequestedOrientation()  == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//直向
		{
			if(screenWidth > screenHeight)
			{
				int temp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = temp;
			}
		}else if(getRequestedOrientation()  == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			if(screenHeight > screenWidth)
			{
				int temp = screenHeight;
				screenHeight = screenWidth;
				screenWidth = temp;
			}
		}
	}
	
	private void initFindView()
	{
		layoutBody = (RelativeLayout) findViewById(R.id.layoutBody);
		btnSetp1Skip = (Button) findViewById(R.id.btnSetp1Skip);
		btnSetp1Next = (Button) findViewById(R.id.btnSetp1Next);
		txtMsgSetp1 = (TextView) findViewById(R.id.txtMsgSetp1);
		imgBannerSetp1 = (ImageView) findViewById(R.id.imgBannerSetp1);
		layoutBtnChoicesSetp1 = (LinearLayout) findViewById(R.id.layoutBtnChoicesSetp1);
		scrollview1 = (ScrollView) findViewById(R.id.scrollview1);
		layoutSetp1 = (LinearLayout) findViewById(R.id.layoutSetp1);
		
		btnSetp2Skip = (Button) findViewById(R.id.btnSetp2Skip);
		btnSetp2Next = (Button) findViewById(R.id.btnSetp2Next);
		txtMsgSetp2 = (TextView) findViewById(R.id.txtMsgSetp2);
		imgBannerSetp2 = (ImageView) findViewById(R.id.imgBannerSetp2);
		layoutBtnChoicesSetp2 = (LinearLayout) findViewById(R.id.layoutBtnChoicesSetp2);
		scrollview2 = (ScrollView) findViewById(R.id.scrollview2);
		layoutSetp2 = (LinearLayout) findViewById(R.id.layoutSetp2);
	}
	
	/**
	 * Sizes are fractions of the screen: on step 1 the Skip and Next buttons share one row at 13%
	 * and 79% of the width, and on step 2 each button takes 45%.
	 */
	private void initViewSize()
	{
		Utils.setViewParam(btnSetp1Skip, (float)(screenWidth*0.13), (float)(screenHeight*0.07));
		Utils.setViewParam(btnSetp1Next, (float)(screenWidth*0.79), (float)(screenHeight*0.07));
		Utils.setViewParam(imgBannerSetp1, (screenWidth*1), (float)(screenHeight*0.2));
		Utils.setViewParam(txtMsgSetp1, (float)(screenWidth*0.98), (float)(screenHeight*0.09));
		Utils.setViewParam(scrollview1, (screenWidth*1), (float)(screenHeight*0.57));
		
		Utils.setViewParam(btnSetp2Skip, (float)(screenWidth*0.45), (float)(screenHeight*0.07));
		Utils.setViewParam(btnSetp2Next, (float)(screenWidth*0.45), (float)(screenHeight*0.07));
		Utils.setViewParam(imgBannerSetp2, (screenWidth*1), (float)(screenHeight*0.2));
		Utils.setViewParam(txtMsgSetp2, (float)(screenWidth*0.98), (float)(screenHeight*0.09));
		Utils.setViewParam(scrollview2, (screenWidth*1), (float)(screenHeight*0.57));
	}
	
	private void initTextSize()
	{
		// This local shadows the field and holds the shorter screen side, so text scales from the
		// short edge in either orientation.
		int screenWidth = this.screenWidth < screenHeight ? this.screenWidth : screenHeight;
		btnSetp1Next.setTextSize(Utils.setTextSizeBasisMetrics(this,screenWidth, 8.0));
		btnSetp1Skip.setTextSize(Utils.setTextSizeBasisMetrics(this,screenWidth, 5.5));
		txtMsgSetp1.setTextSize(Utils.setTextSizeBasisMetrics(this,screenWidth, 7.0));
		btnSetp2Next.setTextSize(Utils.setTextSizeBasisMetrics(this,screenWidth, 8.0));
		btnSetp2Skip.setTextSize(Utils.setTextSizeBasisMetrics(this,screenWidth, 8.0));
		txtMsgSetp2.setTextSize(Utils.setTextSizeBasisMetrics(this,screenWidth, 7.0));
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Builds the step-1 rows from ChoiceSetp1DataArray. Views and lists are cleared first so a
	 * rebuild adds no duplicates. An entry with an image URL becomes an ImageView, otherwise a
	 * non-empty ButtonString becomes a Button, and an entry with neither is skipped but keeps its
	 * index, so tags can have gaps.
	 */
	private void UpdateUIStep1()
	{
		txtMsgSetp1.setText(profileArray.get(0).Msg);
		layoutBtnChoicesSetp1.removeAllViews();
		imgChoicesSetp1.clear();
		btnChoicesSetp1.clear();
		// Each row is 47% of the height split three ways, so about three rows fit in the scroll
		// area; a 1920-pixel height gives rows of about 300.8 pixels.
		float height = screenHeight * 0.47F / 3.0F;
		for(int i=0; i<ChoiceSetp1DataArray.size(); i++)
		{
			if(!ChoiceSetp1DataArray.get(i).ButtonImage.equals(""))
			{
				ImageView img = new ImageView(EventsChoiceActivity.this);
				img.setOnClickListener(onClickListenerSetp1);
				img.setTag(i);
				// A placeholder shows until Picasso loads the URL, and the error drawable replaces
				// it if the load fails.
				img.setImageResource(R.drawable.aircate_ad);
				layoutBtnChoicesSetp1.addView(img);
				Utils.setViewParam(img, (float)(screenWidth*0.85), height);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
			    params.topMargin = 20;
				img.setLayoutParams(params);
				imgChoicesSetp1.add(img);
				Picasso.with(this).load(ChoiceSetp1DataArray.get(i).ButtonImage).error(R.drawable.aircate_error_btn).into(img);
			}else if(!ChoiceSetp1DataArray.get(i).ButtonString.equals(""))
			{
				Button btn = new Button(EventsChoiceActivity.this);
				btn.setOnClickListener(onClickListenerSetp1);
				btn.setTag(i);
				btn.setText(ChoiceSetp1DataArray.get(i).ButtonString);
				btn.setBackgroundResource(R.drawable.background_btn_transparent_black);
				layoutBtnChoicesSetp1.addView(btn);
				Utils.setViewParam(btn, (float)(screenWidth*0.85), height);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btn.getLayoutParams();
			    params.topMargin = 20;
				btn.setLayoutParams(params);
				btnChoicesSetp1.add(btn);
			}
		}
		// The dialog is dismissed only after the rows exist, and initSetpView runs after that
		// because it highlights the views just added.
		if(pd.isShowing())
			pd.dismiss();
		initSetpView();
		Picasso.with(this).load(ChoiceSetp1DataArray.get(0).Banner).error(R.drawable.aircate_error_btn).into(imgBannerSetp1);
	}
	
	/**
	 * Rebuilds step 2 for the step-1 entry at position. It shows the step-2 entries whose
	 * GiftGroupName equals that entry's, and it refills ChoicesSetp2Array in the same order as the
	 * tags.
	 */
	private void UpdateUIStep2(int position)
	{
		txtMsgSetp2.setText(ChoiceSetp1DataArray.get(position).Msg);
		layoutBtnChoicesSetp2.removeAllViews();
		imgChoicesSetp2.clear();
		btnChoicesSetp2.clear();
		ChoicesSetp2Array.clear();
		// Counts only the shown entries of the matching group, so a tag is that entry's position
		// within the filtered list.
		int btnTagSetp2 = 0;
		for(int i=0; i<ChoiceSetp2DataArray.size(); i++)
		{
			// If the step-2 groups are A, B, A and group A is chosen, entries 0 and 2 get tags 0
			// and 1, and ChoicesSetp2Array becomes those two entries.
			if(ChoiceSetp1DataArray.get(position).GiftGroupName.equals(ChoiceSetp2DataArray.get(i).GiftGroupName))
			{
				float height = screenHeight * 0.47F / 3.0F;
				if(!ChoiceSetp2DataArray.get(i).ButtonImage.equals(""))
				{
					ImageView img = new ImageView(EventsChoiceActivity.this);
					img.setOnClickListener(onClickListenerSetp2);
					img.setImageResource(R.drawable.aircate_ad);
					img.setTag(btnTagSetp2);
					layoutBtnChoicesSetp2.addView(img);
					Utils.setViewParam(img, (float)(screenWidth*0.85), height);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
					// The entry is added in the same branch that uses the current tag, so the list
					// index and the tag stay equal.
					ChoicesSetp2Array.add(ChoiceSetp2DataArray.get(i));
				    params.topMargin = 20;
					img.setLayoutParams(params);
					imgChoicesSetp2.add(img);
					Picasso.with(this).load(ChoiceSetp2DataArray.get(i).ButtonImage).error(R.drawable.aircate_error_btn).into(img);
					btnTagSetp2++;
				}else if(!ChoiceSetp2DataArray.get(i).ButtonString.equals(""))
				{
					Button btn = new Button(EventsChoiceActivity.this);
					btn.setOnClickListener(onClickListenerSetp2);
					btn.setTag(btnTagSetp2);
					btn.setBackgroundResource(R.drawable.background_btn_transparent_black);
					btn.setText(ChoiceSetp2DataArray.get(i).ButtonString);
					layoutBtnChoicesSetp2.addView(btn);
					Utils.setViewParam(btn, (float)(screenWidth*0.85), height);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btn.getLayoutParams();
					ChoicesSetp2Array.add(ChoiceSetp2DataArray.get(i));
				    params.topMargin = 20;
					btn.setLayoutParams(params);
					btnChoicesSetp2.add(btn);
					btnTagSetp2++;
				}
			}
		}
		// The banner reads Setp1Position, not position. Both callers pass Setp1Position, so the
		// two are the same here.
		Picasso.with(this).load(ChoiceSetp1DataArray.get(Setp1Position).Banner).error(R.drawable.aircate_error_btn).into(imgBannerSetp2);
	}
	
	/**
	 * Runs on the background thread. The response is not read, and any exception is swallowed, so
	 * the task always goes on to build step 1 whether the request succeeds or fails.
	 */
	private void getUrlData()
	{
		String Url_time = "http://eventhost.example/getdate";
		try 
		{
			HttpGet httpGet = new HttpGet(Url_time);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.execute(httpGet);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {}
	}
	
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground makes the request, and
	 * onPostExecute builds step 1 back on the UI thread.
	 */
	private class InitializeLoadDateBaseTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(EventsChoiceActivity.this);
            pd.setTitle("活動載入中...");
            pd.setCanceledOnTouchOutside(false);
            // The back key asks whether to stop loading instead of cancelling the dialog.
            pd.setOnKeyListener(new OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
                {
                	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) //单击了返回键
                	{
                		if (pd.isShowing()) 
                		{
 	                   		new AlertDialog.Builder(EventsChoiceActivity.this)
  		                    .setTitle("是否取消載入")
  		                    .setPositiveButton("結束", new DialogInterface.OnClickListener() 
  		                    {
  		                        public void onClick(DialogInterface dialog, int which) 
  		                        {
  		                        	// Quitting finishes the activity and then dismisses the
  		                        	// dialog.
  		                        	EventsChoiceActivity.this.finish();
  									pd.dismiss();
  		                        }
  		                    })
  		                    .setNegativeButton("等待", new DialogInterface.OnClickListener()
  		                    {
  		                        public void onClick(DialogInterface dialog, int whichButton)
  		                        {
  		                        	dialog.dismiss();
  		                        }
  		                    }).show();
                		}
                	}
                	// Returning true consumes every key while the dialog is up, not only back.
                	return true;
                }
            });
            pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			getUrlData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			UpdateUIStep1();
			super.onPostExecute(result);
		}
	}
	
	@Override
    protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * The back key skips the superclass handler and reports the event as unhandled. Other keys go
	 * to the superclass as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}
}
