/*
 * Fetches ad settings for an app on a background thread, keeps them in this object and
 * preferences, and then shows them either by launching an activity or by sliding a banner into a
 * given RelativeLayout. AirADCheck is the entry point. The first call, a forced call, or any call
 * after a failed fetch goes through AirADGet, which parses the response and then calls AirADShow.
 * Later calls reuse the cached list and show it only when the stored screen-count and day
 * thresholds are met. Banner views are built once, guarded by boolAction, and then reused. A
 * shared handler and runnable hide the banner after a delay, and the click listeners record the ad
 * id in a semicolon-separated preference before opening the target screen.
 */
package com.torvadex.airad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.submitprofile.SendProfileActivity;
import com.torvadex.utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromptToast {
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object. Construction must therefore happen on a thread with a Looper,
	 * normally the UI thread, because the banner animations it schedules touch views.
	 */
	private Handler handler =  new Handler();
	/**
	 * The pending auto-hide task. Each show replaces it, and manual hides remove it first, so a
	 * stale hide never fires on a banner the user already dismissed.
	 */
	private Runnable runnable;
	/**
	 * Container for the banner. It stays null until the first show builds it, which is why
	 * GoneTextView checks for null.
	 */
	private RelativeLayout viewNews; //模擬View
	private TextView tv1;
	private ImageView imgArrow;
	private ImageView imgClose;
	private View viewBG;
	/**
	 * True until either show method builds the banner views. Both methods share this flag, so
	 * views built by one are reused by the other.
	 */
	private boolean boolAction = true;
	/**
	 * True while no usable response has arrived. The fetch thread sets it to false once the
	 * response is non-empty, and sets it back to true on any exception so the next AirADCheck
	 * fetches again.
	 */
	private boolean isGet = true;
	/**
	 * Cleared and refilled by the fetch thread. Its first entry is the ad used for direct actions
	 * and for id tracking.
	 */
	private ArrayList<AirADInfo> airADInfoList = new ArrayList<AirADInfo>();
	/**
	 * Mode string from the response, compared against "1" to "4". It stays empty until a fetch
	 * succeeds, and then no branch that tests for a mode matches.
	 */
	private String strMode = "";
	private String strTitle = "";
	/**
	 * The last screenOrientation passed to AirADCheck. GoneTextView reads it to choose the 0.11 or
	 * 0.15 banner height fraction.
	 */
	private boolean mOrientation = true;
	/**
	 * A forced call or an unfetched state always fetches. Otherwise the cached ads are shown only
	 * when ViewCount is a multiple of the stored AirViewCount and the close button has not been
	 * pressed. For example, with AirViewCount 3, a ViewCount of 6 qualifies and 7 does not. Mode
	 * "4" then shows with no day check. Other modes, except "1", also need a non-empty list and
	 * |diffDate| at least the stored diffDate. Mode "1" is never reshown from this cached path.
	 */
	public void AirADCheck(Context ctx,String appID,String version,int diffDate,Boolean isForce,RelativeLayout layoutBody,int screenWidth,int screenHeight,boolean screenOrientation,String mColor,int ViewCount){
		mOrientation = screenOrientation;
		if(isForce){
			AirADGet(ctx, appID, version,isForce,diffDate,layoutBody,screenWidth,screenHeight,screenOrientation,mColor);
		}else{
			if(isGet){
				AirADGet(ctx, appID, version,isForce,diffDate,layoutBody,screenWidth,screenHeight,screenOrientation,mColor);
			}else{
				// A stored count of 0 skips showing entirely; without this check the modulus below
				// would throw ArithmeticException.
				if(0 != Utils.getIntSet(ctx, "AirViewCount", 0)){
					if(ViewCount % Utils.getIntSet(ctx, "AirViewCount", 0) == 0){ //畫面輪播幾次顯示一次廣告
						if(!Utils.getBooleanSet(ctx, "AirAdClose",false)){
							if(strMode.equals("4")){
								AirADShow(ctx,appID,isForce,layoutBody,screenWidth,screenHeight,screenOrientation,mColor);
							}
							// For example, with a stored diffDate of 3 and a diffDate of -5, abs
							// gives 5, which is at least 3, so the ad may show.
							if(Math.abs(diffDate)>= Utils.getIntSet(ctx, "diffDate",0)){ //累計幾天才顯示廣告
								if(airADInfoList.size()>=1){
									if(!strMode.equals("4") && !strMode.equals("1")){
										if(Math.abs(diffDate)>= Utils.getIntSet(ctx, "diffDate",0)){ //累計幾天才顯示廣告
											AirADShow(ctx,appID,isForce,layoutBody,screenWidth,screenHeight,screenOrientation,mColor);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mode "1" always launches GoodiesActivity and records the ad id. In the other modes a forced
	 * call opens the mode's target directly, and an unforced call slides in the banner. The mode
	 * "1" and forced paths read element 0, so they assume the list is non-empty. The banner path
	 * casts ctx to Activity, so there ctx must be an Activity.
	 */
	public void AirADShow(Context ctx,String appID,boolean isForce,RelativeLayout layoutBody,int screenWidth,int screenHeight,boolean screenOrientation,String mColor){
		if(strMode.equals("1")){
			if(!isForce){
				// The timestamp is stored only for unforced shows.
				Utils.setLongSet(ctx, "keyUpdateAlert", System.currentTimeMillis());
			}
			// Wrapping the id in semicolons makes the search match whole ids only. For example,
			// the stored "12;5;" is searched as ";12;5;": ";5;" is found, while ";2;" does not
			// match inside "12".
			String strAirAdID = ";" + airADInfoList.get(0)._Id + ";";
			StringBuffer strAirAdIDs = new StringBuffer( ";" + Utils.getStringSet(ctx, "prefAirAdIDs",""));
			if(strAirAdIDs.toString().indexOf(strAirAdID) < 0){
				// Rebuilt without the leading semicolon so the stored value keeps its "id;id;"
				// format and the id is appended only once.
				strAirAdIDs = new StringBuffer( Utils.getStringSet(ctx, "prefAirAdIDs",""));
				strAirAdIDs.append(airADInfoList.get(0)._Id + ";" );
				Utils.setStringSet(ctx, "prefAirAdIDs", strAirAdIDs.toString());
			}
			Intent intent = new Intent(ctx,GoodiesActivity.class);
			intent.putExtra("screenOrientation", screenOrientation);
			intent.putParcelableArrayListExtra("airAdInfoList", airADInfoList);
			intent.putExtra("appID", appID);
			ctx.startActivity(intent);
			
		}
		else{
			if(isForce){
				if(strMode.equals("2")){
					Intent intent = new Intent(ctx,GoodiesActivity.class);
					intent.putParcelableArrayListExtra("airAdInfoList", airADInfoList);
					intent.putExtra("screenOrientation", screenOrientation);
					intent.putExtra("appID", appID);
					ctx.startActivity(intent);
				}
				else if(strMode.equals("3")){ //直接轉換網址
					// An empty Url sends the user to SendProfileActivity with the ad's page number
					// instead of opening a browser.
					if(airADInfoList.get(0).Url.equalsIgnoreCase("")){
						Intent intent=new Intent(ctx,SendProfileActivity.class);
						intent.putExtra("PageNo", airADInfoList.get(0).pageNo);
						intent.putExtra("PostAppID", appID);
						ctx.startActivity(intent);
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(airADInfoList.get(0).Url));	 
						// startActivity throws when no app can handle the VIEW intent. The catch
						// turns that into a short toast instead of a crash.
						try {
							ctx.startActivity(intent);	
						} catch (Exception e) {			
							Toast.makeText(ctx,R.string.browser_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if(strMode.equals("4")){
					Intent intent = new Intent(ctx,AirADActivity.class);
					intent.putExtra("strTitle", strTitle);
					intent.putExtra("screenOrientation", screenOrientation);
					intent.putParcelableArrayListExtra("airAdInfoList", airADInfoList);
					ctx.startActivity(intent);
				}
			}else if(airADInfoList.size()>=1){

				((Activity)ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						showSlideToast(ctx,appID,layoutBody,screenWidth,screenHeight,strTitle,strMode,airADInfoList.get(0).Url,airADInfoList,screenOrientation,mColor);
					}
				});
			}
		}
	}
	
	/**
	 * Runs the HTTP GET on a new thread, building the path from appID and version. It then parses
	 * the JSON into the mode, title, thresholds and ad list, and finally calls AirADShow from that
	 * thread.
	 */
	public void AirADGet(final Context ctx,final String appID,final String version,final Boolean isForce,
			final int diffDate,final RelativeLayout layoutBody,final int screenWidth,final int screenHeight,final boolean screenOrientation,final String mColor){
		Thread mThread = new Thread(new Runnable(){
			@Override
			public void run() {
				//取得廣告資料
				try {
					HttpGet getRequest = new HttpGet("http://ads.example/App/AppGetAD2/" + appID + "/" + version + "/");
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(getRequest);
					String strResult = EntityUtils.toString(response.getEntity());
					client.getConnectionManager().shutdown();
					// A body of "null", or one that is at most one character after trimming, is
					// ignored. isGet stays true, so the next AirADCheck fetches again.
					if(!strResult.equals("null") && strResult.trim().length() > 1){ //若沒得到資料，就不動作
						// Cleared before parsing. If parsing then throws, the catch sets it back
						// to true.
						isGet = false;
						JSONObject objson = new JSONObject(strResult);
						JSONArray arrjson = new JSONArray(objson.getString("datas"));
						strMode = objson.getString("mode");
						// dayTimes becomes the stored diffDate threshold read by AirADCheck, and
						// screenTimes below becomes AirViewCount. Each preference is written only
						// when its value changed.
						if(Utils.getIntSet(ctx, "diffDate",0) !=  objson.getInt("dayTimes")){ //如果dayTimes這項資料有更新
							Utils.setIntSet(ctx, "diffDate",objson.getInt("dayTimes"));
						}
						if(Utils.getIntSet(ctx, "AirViewCount",0) !=  objson.getInt("screenTimes")){
							Utils.setIntSet(ctx, "AirViewCount",objson.getInt("screenTimes"));
						}
						strTitle = objson.getString("title");
						// The list is cleared so it reflects only this response. Any missing key
						// makes getString or getInt throw JSONException, which ends the loop and
						// falls into the catch.
						airADInfoList.clear();
						for(int i = 0; i < arrjson.length(); i++){
							JSONObject jsonitem = arrjson.getJSONObject(i);
							AirADInfo airAdInfo = new AirADInfo();
							airAdInfo._Id = jsonitem.getString("id");  
							airAdInfo.cdate = jsonitem.getString("cdate");
							airAdInfo.Title = jsonitem.getString("Title");
							airAdInfo.Msg = jsonitem.getString("Msg");
							airAdInfo.Url = jsonitem.getString("Url");
							airAdInfo.Image = jsonitem.getString("Image");
							airAdInfo.ImageLand = jsonitem.getString("ImageLand");
							airAdInfo.Icon = jsonitem.getString("Icon");
							airAdInfo.pageNo = jsonitem.getInt("AppPageNo");
							airADInfoList.add(airAdInfo);
						}
						if(isForce){
							AirADShow(ctx,appID,isForce,layoutBody,screenWidth,screenHeight,screenOrientation,mColor);
						}else{
							// An unforced show needs the day threshold. The AirAdClose reset below
							// means a new fetch that shows an ad undoes an earlier close.
							if(Math.abs(diffDate)>= Utils.getIntSet(ctx, "diffDate",0)){ //累計幾天才顯示廣告
								AirADShow(ctx,appID,isForce,layoutBody,screenWidth,screenHeight,screenOrientation,mColor);
								Utils.setBooleanSet(ctx, "AirAdClose",false);
							}
						}
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
					// Any network or JSON failure leads here, and the next AirADCheck retries the
					// fetch.
					isGet = true;
				}	
			}
		});
		mThread.start();
	}

	/**
	 * Fade variant of the banner. It builds the shared views if needed, sizes them from the screen
	 * dimensions, fades in over 2 s, and queues a 2 s fade-out 10 s later. Clicking the banner
	 * opens the mode's target; clicking the close icon only fades it out.
	 */
	public void showFadeToast(final Context ctx,final String appID,RelativeLayout layout01,
			int screenWidth,int screenHeight,String title,final String strType,final String strUrl,
			final ArrayList<AirADInfo> airAdInfoList,final boolean screenOrientation,String mColor) {
		if(boolAction){
			boolAction = false;
			tv1 = new TextView(ctx); 
			imgArrow = new ImageView(ctx);
			imgClose = new ImageView(ctx);
			viewBG = new View(ctx);
			viewNews = new RelativeLayout(ctx);
			tv1.setText(title);
			tv1.setGravity(Gravity.CENTER);
			viewBG.setBackgroundResource(R.drawable.background_text_gray);
			tv1.setTextColor(Color.WHITE);
			// "Yellow" and any unknown value keep the gray background set above; only "Blue"
			// switches to the blue one.
			if(mColor.equals("Yellow")){
				viewBG.setBackgroundResource(R.drawable.background_text_gray);
			}else if(mColor.equals("Blue")){
				tv1.setTextColor(Color.WHITE);
				viewBG.setBackgroundResource(R.drawable.background_text_blue);
			}
			imgArrow.setImageResource(R.drawable.icon_adback);
			imgClose.setImageResource(R.drawable.icon_adclose1);

		    viewNews.addView(viewBG);
		    viewNews.addView(tv1);
		    viewNews.addView(imgArrow);
			viewNews.addView(imgClose);		
			layout01.addView(viewNews);
		}
		tv1.setVisibility(View.VISIBLE);
		runnable = new Runnable(){
			@Override
			public void run() {				
				FadeTextView(viewNews,1,0,2000,false);
			}	
		};
		tv1.setVisibility(View.VISIBLE);
		// Swaps the dimensions so the width is the shorter side. For example, 1920x1080 becomes
		// 1080x1920.
		if(screenOrientation){
			if(screenWidth > screenHeight){
				int tempScreen = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tempScreen;
			}
			// The size factor depends on the length of the fetched strTitle field: more than 10
			// characters uses factor 3 instead of 4.
			if(strTitle.length()>10){
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, screenHeight, 3)); 
			}else{
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, screenHeight, 4));
			}
			// Sizes and positions are fractions of the screen. For example, at 1080x1920 the
			// container is 972 by 211.2 and sits at x 54, y 19.2.
			Utils.setViewParam(viewNews, (float) (screenWidth * 0.9), (float) (screenHeight*0.11));
			Utils.setViewParam(tv1, (float) (screenWidth * 0.8), (float) (screenHeight*0.07));
			Utils.setViewParam(viewBG, (float) (screenWidth * 0.88), (float) (screenHeight*0.07));
			Utils.setViewParam(imgArrow, (float) (screenHeight*0.03), (float) (screenHeight*0.03));
			Utils.setViewParam(imgClose, (float) (screenHeight*0.04), (float) (screenHeight*0.04));
			Utils.setViewXY(viewNews, (float) (screenWidth * 0.05), (float) (screenHeight*0.01));
			Utils.setViewXY(tv1, (float) (screenWidth * 0.015), (float) (screenHeight*0.02));
			Utils.setViewXY(viewBG, (float) (screenWidth * 0.005), (float) (screenHeight*0.02));
			Utils.setViewXY(imgArrow, (float) (screenWidth * 0.82), (float) (screenHeight*0.04));
			Utils.setViewXY(imgClose, (float) (screenWidth * 0.85), (float) (screenHeight* 0.0));
		}else{
			if(screenHeight > screenWidth){
				int tempScreen = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tempScreen;
			}
			if(strTitle.length()>10){
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, screenWidth, 4)); 
			}else{
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, screenWidth, 5));
			}
			Utils.setViewParam(viewNews, (float) (screenWidth * 0.9), (float) (screenHeight*0.15));
			Utils.setViewParam(tv1, (float) (screenWidth * 0.83), (float) (screenHeight*0.11));
			Utils.setViewParam(viewBG, (float) (screenWidth * 0.88), (float) (screenHeight*0.11));
			Utils.setViewParam(imgArrow, (float) (screenHeight*0.06), (float) (screenHeight*0.06));
			Utils.setViewParam(imgClose, (float) (screenHeight*0.06), (float) (screenHeight*0.06));
			Utils.setViewXY(viewNews, (float) (screenWidth * 0.05), (float) (screenHeight*0.01));
			Utils.setViewXY(tv1, (float) (screenWidth * 0.01), (float) (screenHeight*0.02));
			Utils.setViewXY(viewBG, (float) (screenWidth * 0.005), (float) (screenHeight*0.02));
			Utils.setViewXY(imgArrow, (float) (screenWidth * 0.82), (float) (screenHeight*0.045));
			Utils.setViewXY(imgClose, (float) (screenWidth * 0.86), (float) (screenHeight* 0.0));
		}	
		viewNews.setVisibility(View.VISIBLE);
		FadeTextView(viewNews,0,1,2000,true);
		// Queued after the fade-in starts, so the banner stays 10 s before fading out.
		handler.postDelayed(runnable, 10000);

		imgClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the pending 10 s fade before starting the 1 s fade-out, so the fade-out
				// runs only once.
				Utils.setLongSet(ctx, "keyUpdateAlert", System.currentTimeMillis());
				handler.removeCallbacks(runnable);
				FadeTextView(viewNews,1,0,1000,false);
			}
		});
		
		viewNews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no connection the banner stays up and only a toast appears.
				if(Utils.haveInternet(ctx)){
					Utils.setLongSet(ctx, "keyUpdateAlert", System.currentTimeMillis());
					handler.removeCallbacks(runnable);
					FadeTextView(viewNews,1,0,1000,false);
					
					// The id is recorded from the field list, while the intent carries the
					// airAdInfoList parameter.
					if(strType.equals("2")){
						String strAirAdID = ";" + airADInfoList.get(0)._Id + ";";
						StringBuffer strAirAdIDs = new StringBuffer( ";" + Utils.getStringSet(ctx, "prefAirAdIDs",""));
						if(strAirAdIDs.toString().indexOf(strAirAdID) < 0){
							strAirAdIDs = new StringBuffer( Utils.getStringSet(ctx, "prefAirAdIDs",""));
							strAirAdIDs.append(airADInfoList.get(0)._Id + ";" );
							Utils.setStringSet(ctx, "prefAirAdIDs", strAirAdIDs.toString());
						}		
						Intent intent = new Intent(ctx,GoodiesActivity.class);
						intent.putExtra("screenOrientation", screenOrientation);
						intent.putParcelableArrayListExtra("airAdInfoList", airAdInfoList);
						intent.putExtra("appID", appID);
						ctx.startActivity(intent);
					}
					else if(strType.equals("3")){
						String strAirAdID = ";" + airADInfoList.get(0)._Id + ";";
						StringBuffer strAirAdIDs = new StringBuffer( ";" + Utils.getStringSet(ctx, "prefAirAdIDs",""));
						if(strAirAdIDs.toString().indexOf(strAirAdID) < 0){
							strAirAdIDs = new StringBuffer( Utils.getStringSet(ctx, "prefAirAdIDs",""));
							strAirAdIDs.append(airADInfoList.get(0)._Id + ";" );
							Utils.setStringSet(ctx, "prefAirAdIDs", strAirAdIDs.toString());
						}	
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));	 
						try {
							ctx.startActivity(intent);	
						} catch (Exception e) {			
							Toast.makeText(ctx,R.string.browser_error, Toast.LENGTH_SHORT).show();
						}
					}
					else if(strType.equals("4")){//開啟列表式快閃廣告
						Intent intent=new Intent(ctx,AirADActivity.class);
						intent.putExtra("strTitle", strTitle);
						intent.putExtra("screenOrientation", screenOrientation);
						intent.putParcelableArrayListExtra("airAdInfoList", airAdInfoList);
						ctx.startActivity(intent);
					}
				}
				else{
					Toast.makeText(ctx, ctx.getString(R.string.InternetError), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Cancels the pending hide and jumps the banner above the top edge by its height fraction,
	 * 0.11 or 0.15 according to mOrientation, without animating. For example, a height of 1920
	 * with mOrientation true gives y -211.2.
	 */
	public void GoneTextView(int screenWidth,int screenHeight){
		if(viewNews != null){
			handler.removeCallbacks(runnable);
			if(mOrientation){
				Utils.setViewXY(viewNews, (float) (screenWidth * 0.05), (float) -(screenHeight*0.11));
			}else{
				Utils.setViewXY(viewNews, (float) (screenWidth * 0.05), (float) -(screenHeight*0.15));
			}
		}
	}
	/**
	 * Slide variant of the banner. It places the shared views above their resting spot, drops them
	 * in with a bounce and a sound over 1 s, and slides them back up 5 s later. The close icon
	 * also sets AirAdClose, which blocks later cached shows in AirADCheck.
	 */
	public void showSlideToast(final Context ctx,final String appID,RelativeLayout layout01,
			int screenWidth,int screenHeight,String title,final String strType,
			final String strUrl,final ArrayList<AirADInfo> mAirAdInfoList,final boolean screenOrientation,String mColor) {

		if(boolAction){
			boolAction = false;
			tv1 = new TextView(ctx); 
			imgArrow = new ImageView(ctx);
			imgClose = new ImageView(ctx);
			viewBG = new View(ctx);
			viewNews = new RelativeLayout(ctx);
			tv1.setGravity(Gravity.CENTER);
			viewBG.setBackgroundResource(R.drawable.background_text_gray);
			tv1.setTextColor(Color.WHITE);
			if(mColor.equals("Yellow")){
				viewBG.setBackgroundResource(R.drawable.background_text_gray);
			}else if(mColor.equals("Blue")){
				tv1.setTextColor(Color.WHITE);
				viewBG.setBackgroundResource(R.drawable.background_text_blue);
			}
			imgArrow.setImageResource(R.drawable.icon_adback);
			imgClose.setImageResource(R.drawable.icon_adclose);
			viewNews.addView(viewBG);
			viewNews.addView(tv1);
		    viewNews.addView(imgArrow);
			viewNews.addView(imgClose);
			layout01.addView(viewNews);
			// Applied only when the views are first created, and it persists across shows.
			tv1.setSingleLine();
		}
		tv1.setText(title);
		// Final copies normalized to the orientation, so the runnable and the listeners below use
		// the same sizes. For example, with screenOrientation true, 1920x1080 becomes width 1080
		// and height 1920.
		final int newScreenWidth;
		final int newScreenHeight;
		if(screenOrientation){
			if(screenWidth <= screenHeight){
				newScreenWidth = screenWidth;
				newScreenHeight = screenHeight;
			}else{
				newScreenWidth = screenHeight;
				newScreenHeight = screenWidth;
			}
		}else{
			if(screenHeight <= screenWidth){
				newScreenWidth = screenWidth;
				newScreenHeight = screenHeight;
			}else{
				newScreenWidth = screenHeight;
				newScreenHeight = screenWidth;
			}
		}
		
		// Removing the old hide before replacing it keeps an earlier schedule from pulling this
		// new banner up early.
		handler.removeCallbacks(runnable);
		runnable = new Runnable(){
			@Override
			public void run() {
				if(screenOrientation){
					AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.11), 1000, false);
				}else{
					AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.15), 1000, false);	
				}
			}	
		}; 
		tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, newScreenHeight, 4)); 
		viewNews.setVisibility(View.VISIBLE);
		if(screenOrientation){
			if(strTitle.length()>10){
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, newScreenHeight, 3)); 
			}else{		
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, newScreenHeight, 4)); 
			}
			Utils.setViewParam(viewNews, (float) (newScreenWidth * 0.94), (float) (newScreenHeight*0.11));
			Utils.setViewParam(tv1, (float) (newScreenWidth * 0.8), (float) (newScreenHeight*0.07));
			Utils.setViewParam(viewBG, (float) (newScreenWidth * 0.88), (float) (newScreenHeight*0.07));
			Utils.setViewParam(imgArrow, (float) (newScreenHeight*0.03), (float) (newScreenHeight*0.03));
			Utils.setViewParam(imgClose, (float) (newScreenHeight*0.04), (float) (newScreenHeight*0.04));
			// Start positions are negative so that AnimationNewInfo translates the banner downward
			// from above.
			Utils.setViewXY(viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.07));
			Utils.setViewXY(tv1, (float) (newScreenWidth * 0.035), (float) (newScreenHeight*0.02));
			Utils.setViewXY(viewBG, (float) (newScreenWidth * 0.025), (float) (newScreenHeight*0.02));
			Utils.setViewXY(imgArrow, (float) (newScreenWidth * 0.84), (float) (newScreenHeight*0.04));
			Utils.setViewXY(imgClose, (float) (newScreenWidth * 0 ), (float) (newScreenHeight* 0.005));
		}else{
			if(strTitle.length()>10){
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, newScreenWidth, 4)); 
			}else{		
				tv1.setTextSize(Utils.setTextSizeBasisMetrics(ctx, newScreenWidth, 5)); 
			}
			Utils.setViewParam(viewNews, (float) (newScreenWidth * 0.94), (float) (newScreenHeight*0.15));
			Utils.setViewParam(tv1, (float) (newScreenWidth * 0.83), (float) (newScreenHeight*0.11));
			Utils.setViewParam(viewBG, (float) (newScreenWidth * 0.88), (float) (newScreenHeight*0.11));
			Utils.setViewParam(imgArrow, (float) (newScreenHeight*0.06), (float) (newScreenHeight*0.06));
			Utils.setViewParam(imgClose, (float) (newScreenHeight*0.06), (float) (newScreenHeight*0.06));
			Utils.setViewXY(viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.15));
			Utils.setViewXY(tv1, (float) (newScreenWidth * 0.02), (float) (newScreenHeight*0.02));
			Utils.setViewXY(viewBG, (float) (newScreenWidth * 0.015), (float) (newScreenHeight*0.02));
			Utils.setViewXY(imgArrow, (float) (newScreenWidth * 0.83), (float) (newScreenHeight*0.045));
			Utils.setViewXY(imgClose, (float) (newScreenWidth * 0 ), (float) (newScreenHeight* 0.0));
		}
		// Drops the banner to y = 0.005 × height with a bounce. For example, at a height of 1920
		// that is 9.6, truncated to a top margin of 9 when the animation ends.
		AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) (newScreenHeight*0.005), 1000, true);
		handler.postDelayed(runnable, 5000);

		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.setLongSet(ctx, "keyUpdateAlert", System.currentTimeMillis());
				// AirADCheck skips all cached shows while this is true, until a later fetch that
				// passes the day check resets it.
				Utils.setBooleanSet(ctx, "AirAdClose",true);//表示點選Close
				handler.removeCallbacks(runnable);
				if(screenOrientation){
					AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.11), 1000, false);
				}else{
					AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.15), 1000, false);	
				}
			}
		});
		
		viewNews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The banner slides away before the connectivity check, so it hides whether or not
				// the target can open.
				handler.removeCallbacks(runnable);
				if(screenOrientation){
					AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.11), 1000, false);
				}else{
					AnimationNewInfo(ctx,viewNews, (float) (newScreenWidth * 0.05), (float) -(newScreenHeight*0.15), 1000, false);	
				}
				if(Utils.haveInternet(ctx)){
					Utils.setLongSet(ctx, "keyUpdateAlert", System.currentTimeMillis());
					handler.removeCallbacks(runnable);
					if(strType.equals("2")){
						String strAirAdID = ";" + mAirAdInfoList.get(0)._Id + ";";
						StringBuffer strAirAdIDs = new StringBuffer( ";" + Utils.getStringSet(ctx, "prefAirAdIDs",""));
						Intent intent = new Intent();
						if(strAirAdIDs.toString().indexOf(strAirAdID) < 0){
							strAirAdIDs = new StringBuffer( Utils.getStringSet(ctx, "prefAirAdIDs",""));
							strAirAdIDs.append(mAirAdInfoList.get(0)._Id + ";" );
							Utils.setStringSet(ctx, "prefAirAdIDs", strAirAdIDs.toString());
						}		
						intent.setClass(ctx, GoodiesActivity.class);  
						intent.putExtra("screenOrientation", screenOrientation);
						intent.putParcelableArrayListExtra("airAdInfoList", mAirAdInfoList);
						intent.putExtra("appID", appID);
						ctx.startActivity(intent);
					}
					else if(strType.equals("3")){
						// An empty Url opens SendProfileActivity and records no id in this branch.
						if(mAirAdInfoList.get(0).Url.equalsIgnoreCase("")){
							Intent intent=new Intent(ctx,SendProfileActivity.class);
							intent.putExtra("PageNo", mAirAdInfoList.get(0).pageNo);
							intent.putExtra("PostAppID", appID);
							ctx.startActivity(intent);
						}else{
							String strAirAdID = ";" + mAirAdInfoList.get(0)._Id + ";";
							StringBuffer strAirAdIDs = new StringBuffer( ";" + Utils.getStringSet(ctx, "prefAirAdIDs",""));
							if(strAirAdIDs.toString().indexOf(strAirAdID) < 0){
								strAirAdIDs = new StringBuffer( Utils.getStringSet(ctx, "prefAirAdIDs",""));
								strAirAdIDs.append(mAirAdInfoList.get(0)._Id + ";" );
								Utils.setStringSet(ctx, "prefAirAdIDs", strAirAdIDs.toString());
							}	
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));	 
							try {
								ctx.startActivity(intent);	
							} catch (Exception e) {			
								Toast.makeText(ctx,R.string.browser_error, Toast.LENGTH_SHORT).show();
							}
						}

					}
					else if(strType.equals("4")){ //開啟列表快閃廣告
						Intent intent=new Intent(ctx,AirADActivity.class);
						intent.putExtra("strTitle", strTitle);
						intent.putExtra("screenOrientation", screenOrientation);
						intent.putParcelableArrayListExtra("airAdInfoList", mAirAdInfoList);
						ctx.startActivity(intent);
					}
				}
				else{
					Toast.makeText(ctx, ctx.getString(R.string.InternetError), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs an AlphaAnimation between the two alpha values. With boolType true it fades in and then
	 * sets viewNews fully opaque and visible. With boolType false it fades out and then sets the
	 * view to GONE. fillAfter holds the final alpha until the listener clears the animation.
	 */
	private void FadeTextView(final View view, int startAplha, int endAlpha,long millis,final boolean boolType){
		//透明度動畫
		Animation anim = new AlphaAnimation(startAplha,endAlpha); // 建立AlpaAnimation透明度,初始與結束
		anim.setDuration(millis);
		anim.setFillAfter(true); //動畫結束後,保留結束時的狀態
		anim.setFillEnabled(true);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(boolType){
					// Callers always pass viewNews, so the field and the view parameter are the
					// same view here.
					viewNews.setAlpha(1);
					viewNews.setVisibility(View.VISIBLE);	
					view.clearAnimation();				
				}
				else{
					view.setVisibility(View.GONE);
					view.clearAnimation();
				}			
			}     
		});
		view.startAnimation(anim); 
	}

	/**
	 * TranslateAnimation moves only the drawing, by the difference between the target and the
	 * current margins. When it ends, the animation is cleared and the target is written into the
	 * margins, so the view really stays there. Clearing first avoids applying the offset twice.
	 * For example, with a top margin of -134 and a target y of 9, the view moves by 143. The
	 * view's layout params must be RelativeLayout.LayoutParams, or the cast throws.
	 */
	private void AnimationNewInfo(final Context ctx,final View view,final float toX,final float toY,long millis,final boolean boolType){

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		final int aniMoveX = (int) (toX - params.leftMargin);
		final int aniMoveY = (int) (toY - params.topMargin);
		Animation anim = new TranslateAnimation(0, aniMoveX, 0, aniMoveY); 
		anim.setDuration(millis);
		if(boolType){
			// The bounce interpolator and the sound in onAnimationStart apply only when showing
			// (boolType true).
			anim.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.bounce_interpolator));
		}
		anim.setFillAfter(true); 
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if(boolType){
					Utils.playSound(ctx, R.raw.adsound, null);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(boolType){
					view.clearAnimation();
					params.leftMargin = (int) toX;
					params.topMargin = (int) toY;
					view.setLayoutParams(params);
				}
				else{
					// Hiding also commits the off-screen margins, so the next show starts from
					// above the top edge.
					view.setVisibility(View.GONE);
					view.clearAnimation(); 
					params.leftMargin = (int) toX;
					params.topMargin = (int) toY;
					view.setLayoutParams(params);
				}
			}    
		});
		view.startAnimation(anim); 
	}
}
