/*
 * Shows one full-screen ad taken from the first entry of an AirADInfo list passed in the intent.
 * onCreate reads the list, an orientation flag and an app id, hides the web view, then calls
 * FullADImageView. That method shows a loading dialog through MyHandler, downloads the portrait or
 * landscape image on a background thread, posts the bitmap to the UI and dismisses the dialog.
 * Tapping the image closes the screen and goActivity opens either the profile form or the ad's
 * link; the close button only finishes. FullADWebView, a web-page path driven by the "Url" extra,
 * is not called from onCreate.
 */
package com.torvadex.airad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.submitprofile.SendProfileActivity;
import com.torvadex.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 各種廣告資訊
 * 
 * 目的：顯示全屏廣告
 * 
 * */
public class GoodiesActivity extends Activity{		
	/**
	 * Static fields outlive a single instance and are shared by every launch of this activity.
	 */
	private static String urlString;	
	private static Dialog dialogToast ;
	private static boolean boolAction = true;
	
	private int screenWidth; //螢幕寬
	private int screenHeight; //螢幕高
	/**
	 * True selects the Image field and portrait sizing, false selects ImageLand; the default is
	 * true when the extra is absent.
	 */
	private boolean screenOrientation;
 	
	private NoZoomedWebViewClient wv;
	private ImageView imgView;
	private ImageView imgClose;
	
	private ArrayList<AirADInfo> airAdInfoList;
		
	private String appID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		//去除上方狀態Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//設定全螢幕  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_goodies);  
        
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		
		//螢幕寬與高
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		airAdInfoList = getIntent().getParcelableArrayListExtra("airAdInfoList");
		screenOrientation = getIntent().getBooleanExtra("screenOrientation",true);		
		// Passed on as "PostAppID" when goActivity opens SendProfileActivity.
		appID = getIntent().getStringExtra("appID"); //提交會員資料時使用
		
		initView();
				
		FullADImageView(GoodiesActivity.this, screenWidth, screenHeight);			
	}  

	private void initView(){
		 imgClose = (ImageView) findViewById(R.id.imgClose);
	     
	     imgView = (ImageView) findViewById(R.id.imageView1);	   
	     // The layout's webView1 must be a NoZoomedWebViewClient for this cast to succeed; it
	     // stays hidden on the image path.
	     wv = (NoZoomedWebViewClient)findViewById(R.id.webView1);  
	     wv.setVisibility(View.GONE);  
	}
	
	/**
	 * 全屏廣告webview
	 * 功能：WEB模式
	 * 參數：
	 * @param screenWidth 螢幕寬
	 * @param screenHeight 螢幕高
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void FullADWebView(Context ctx,int screenWidth, int screenHeight, boolean action){
		boolAction = action;		
		// The web view is only set up while dialogToast is null.
		if( dialogToast == null ){
			urlString = getIntent().getStringExtra("Url");	
	        wv.loadUrl(urlString);
	        wv.getSettings().setJavaScriptEnabled(true);
	        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        wv.getSettings().setLightTouchEnabled(false);
	        wv.getSettings().setUseWideViewPort(true);
	        wv.getSettings().setLoadsImagesAutomatically(true);
			wv.getSettings().setBuiltInZoomControls(false);  
			wv.getSettings().setSupportZoom(false);   
			wv.getSettings().setDisplayZoomControls(false);  
			wv.setInitialScale(1);
	        wv.setPadding(0, 0, 0, 0);
	        // Returning true after loading the link in the same view keeps every followed link
	        // inside this web view instead of handing it to another app.
	        wv.setWebViewClient(new WebViewClient() {
				@Override  
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	                view.loadUrl(url);  
	                return true;  
	            }  
			});
	        // In both branches the web view gets 90% of each side placed 5% in, and the close
	        // button is a square of 10% of the width at a 1% offset. For 1080x1920 that is a
	        // 972x1728 view at (54, 96) and a 108-pixel button at (10.8, 19.2).
	        if(screenOrientation){
				Utils.setViewParam(wv, (float)(screenWidth*0.9), (float)(screenHeight*0.9));
				Utils.setViewParam(imgClose, (float)(screenWidth*0.1), (float)(screenWidth*0.1));			
				Utils.setViewXY(imgClose, (float)(screenWidth*0.01), (float)(screenHeight*0.01));
				Utils.setViewXY(wv, (float)(screenWidth*0.05), (float)(screenHeight*0.05));				
	        }else{
	        	Utils.setViewParam(wv, (float)(screenWidth*0.9), (float)(screenHeight*0.9));
				Utils.setViewParam(imgClose, (float)(screenWidth*0.1), (float)(screenWidth*0.1));			
				Utils.setViewXY(imgClose, (float)(screenWidth*0.01), (float)(screenHeight*0.01));
				Utils.setViewXY(wv, (float)(screenWidth*0.05), (float)(screenHeight*0.05));
	        }	             
	        imgClose.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					finish();
				}  
			});
		}
	}
	
	/**
	 * Drives the loading dialog from messages: what 1 creates and shows it, what 2 dismisses it if
	 * showing. A 2 must follow a 1, because progressDialog is only created by 1.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		ProgressDialog progressDialog ;
		int progressValue = 0;
		Context context;
		public MyHandler(Context mContext){
			this.context = mContext; 
		}
		 @Override
	     public void handleMessage(Message msg) {		            
	            if(msg.what == 1){
	            	progressDialog = new ProgressDialog(context);
	            	progressDialog.setMessage("資訊載入中");
	            	progressDialog.setCancelable(false);
	            	progressDialog.show();
	            }
	            if(msg.what == 2){
	            	if(progressDialog.isShowing()){
	            		progressDialog.dismiss();
	            	}
	            }
	            super.handleMessage(msg);
	     }
	};
	
	/**
	 * 全屏廣告圖片處理
	 * 參數：
	 * @param ctx
	 * @param screenWidth 螢幕寬
	 * @param screenHeight 螢幕高
	 */	
	private void FullADImageView(final Context ctx, final int screenWidth, final int screenHeight) {		
		// Created on the UI thread inside onCreate, so handleMessage runs there and may touch the
		// dialog.
		final Handler handler = new MyHandler(ctx);
		Message msg = handler.obtainMessage();
		msg.what = 1;
		// Queued before the worker starts; every later 2 is sent from a UI-thread runnable queued
		// after it, so the dialog exists when 2 arrives.
		handler.sendMessage(msg);
		
		final Runnable runable = new Runnable() {			
			@Override
			public void run() {
				try {
					URL url;					
					// Only entry 0 is used, so the list must hold at least one ad.
					if(screenOrientation){
						url = new URL(airAdInfoList.get(0).Image);
					}else{
						url = new URL(airAdInfoList.get(0).ImageLand);
					}
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();  
					httpConn.setRequestMethod("GET");  
					httpConn.connect();  
					// Any response other than 200 skips this block and reaches the fallback below,
					// as an exception does.
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
						InputStream inputStream = httpConn.getInputStream();  
						final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);  
						inputStream.close();						
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								Message msg = handler.obtainMessage();
								msg.what = 2;
								// Dismisses the dialog one second after the image is set instead
								// of at once.
								handler.sendMessageDelayed(msg, 1000);
								imgView.setImageBitmap(bitmap);
								imgClose.setVisibility(View.VISIBLE);
							}					
						});		
						// Returning here keeps the no-image fallback from also running after a
						// successful load.
						return;
					} 
				}catch (MalformedURLException e1) {
					e1.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
				// No image: the dialog closes and the close button shows, so the ad can be left.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(2);
						imgClose.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		// The download runs off the UI thread because Android rejects network calls on the main
		// thread.
		new Thread(runable).start();
		
		// Image and close button share the top-left origin at 5% of each side, and the image takes
		// 90%, leaving equal margins. The button side is 10% of width in portrait and 10% of
		// height in landscape: 1920x1080 landscape gives 108 pixels.
		if(screenOrientation){
			Utils.setViewParam(imgView, (float)(screenWidth*0.9), (float)(screenHeight*0.9));
	        Utils.setViewParam(imgClose, (float)(screenWidth*0.1), (float)(screenWidth*0.1));
			Utils.setViewXY(imgClose, (float)(screenWidth*0.05), (float)(screenHeight*0.05));
			Utils.setViewXY(imgView, (float)(screenWidth*0.05), (float)(screenHeight*0.05));
		}else{
			Utils.setViewParam(imgView, (float)(screenWidth*0.9), (float)(screenHeight*0.9));
	        Utils.setViewParam(imgClose, (float)(screenHeight*0.1), (float)(screenHeight*0.1));
			Utils.setViewXY(imgClose, (float)(screenWidth*0.05), (float)(screenHeight*0.05));
			Utils.setViewXY(imgView, (float)(screenWidth*0.05), (float)(screenHeight*0.05));
		}
		
		imgView.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  					
				// finish only schedules the close, so goActivity still runs and starts the next
				// screen.
				finish();
				goActivity(ctx);				
			}
		});
		
		imgClose.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  					
				finish();
			}
		});	
	}
	
	/**
	 * 全屏廣告轉向
	 * 目的：Url為空時開啟會員資料頁，否則以瀏覽器開啟Url
	 * @param ctx
	 */	
	private void goActivity(Context ctx){
		// An empty Url sends the user to the profile form with the ad's pageNo and the app id; any
		// other Url goes to a view intent, with a toast if nothing can open it.
		if(airAdInfoList.get(0).Url.equalsIgnoreCase("")){
			Intent GoToSendProfile = new Intent(ctx, SendProfileActivity.class); 				    		
			GoToSendProfile.putExtra("PageNo", airAdInfoList.get(0).pageNo);
			GoToSendProfile.putExtra("PostAppID", appID); //提交會員資料時使用
			startActivity(GoToSendProfile);
		}else{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(airAdInfoList.get(0).Url));
			try {
				ctx.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(ctx ,R.string.browser_error, Toast.LENGTH_SHORT).show();			 
			}
		}
	}
}
