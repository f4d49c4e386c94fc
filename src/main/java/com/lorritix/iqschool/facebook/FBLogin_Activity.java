/*
 * Shows a Facebook login screen with the signed-in user's name, a round profile picture and a
 * banner area, then registers the user with a backend server. The Facebook SDK's LoginButton and
 * UiLifecycleHelper drive the session. When user info arrives, UpdateUserInfo either asks for the
 * missing email permission through emailcallback or starts the background registration in runnble,
 * whose outcome comes back to the main thread through handlerPost. The banner is a WebView when a
 * network is available; otherwise it is a local ImageSwitcher that a Timer cycles through
 * MyHandler. Flags such as bool_loginbutton, bool_login and bool_email, set by touch events and
 * results, decide which toasts appear and whether registration runs, and the back button returns
 * the session state and encrypted email to the caller as the activity result.
 */
package com.lorritix.iqschool.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.lorritix.iqschool.R;
import com.lorritix.iqschool.Utils;
import com.lorritix.lib.AESHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FBLogin_Activity extends Activity {
	
	private Handler handler;
    private Timer timer;
	/**
	 * True while the screen treats the user as logged in; it starts from the "FBlogin" extra, and
	 * UpdateUserInfo flips it so the success toast shows only after a logged-out state and the
	 * logout toast only after a logged-in one.
	 */
	private boolean bool_login=true;
	private ImageView img_fblogin_pic,img_fblogin_web;
	private Button btn_fblogin_back;
	private TextView txt_fblogin_name,txt_fblogin_msg;
	private ImageSwitcher imageswitcher;
	/**
	 * Banner images for the offline ImageSwitcher; num indexes into this array and wraps to 0 once
	 * it reaches the array's length.
	 */
	private int imageResources[] = {R.drawable.banner01, R.drawable.banner02, R.drawable.banner03, R.drawable.banner04, R.drawable.banner05, R.drawable.banner06};
	private int num =0;
	private LoginButton login_button;
	private Session session;
	private UiLifecycleHelper uiHelper;
	private GraphUser user;
	private WebView webView1;
	private String UserID,UserName,TAG=null,FromActivity;
	private boolean bool_loginError=false;//登入失敗時不顯示登出成功的toast
	/**
	 * Set true only when the login button is released while a network exists, and cleared on every
	 * new press; it gates both hiding the buttons after login and the server registration in
	 * runnble, so a session restored without a tap never registers.
	 */
	private boolean bool_loginbutton=false;
	private int screenWidth,screenHeight;
	/**
	 * The read permissions that must all be granted before the user counts as logged in;
	 * isSubsetOf checks them against the session's current permissions.
	 */
	private List<String> PERMISSIONS = Arrays.asList("email");
	/**
	 * Lets emailcallback show its refusal toast and retry only once per tap on the login button;
	 * OnTouch sets it back to true.
	 */
	private boolean bool_email=true;
	private static Display display;
	private String user_birthday="";
	/**
	 * Passed to UiLifecycleHelper but does nothing; state changes reach this screen through the
	 * LoginButton's user-info callback and emailcallback.
	 */
	public StatusCallback callback = new StatusCallback() { 
		@Override 
		public void call(Session session, SessionState state, Exception exception) { 
		
		} 
	};
	/**
	 * Registered by UpdateUserInfo after it asks for the email permission. If the session now
	 * holds every entry of PERMISSIONS, it fetches the user asynchronously and re-renders through
	 * UpdateUserInfo; otherwise, only while bool_email is true, it warns that email is required,
	 * clicks the login button programmatically and re-enables the login and back buttons.
	 */
	public StatusCallback emailcallback = new StatusCallback() { 
		@Override 
		public void call(final Session session, final SessionState state, final Exception exception) { 
			List<String> permission = session.getPermissions(); 
			if (isSubsetOf(PERMISSIONS, permission)) { 
				Request.executeMeRequestAsync(session, 
						new Request.GraphUserCallback() { 
					@Override 
					public void onCompleted(GraphUser user, 
							Response response) { 
						if (user != null) { 
							 FBLogin_Activity.this.user=user;
							  UpdateUserInfo();
						} 
					} 
				}); 
			} else { 
				// Cleared at once so repeated callbacks for the same attempt do not repeat the
				// toast and the button click.
				if(bool_email==true){
					bool_email=false;
					Toast.makeText(FBLogin_Activity.this, "登入失敗因為必須授權E-Mail，請重新登入!!", Toast.LENGTH_SHORT).show();
					login_button.performClick();
					login_button.setVisibility(View.VISIBLE);
					btn_fblogin_back.setVisibility(View.VISIBLE);
					login_button.setEnabled(true);
					btn_fblogin_back.setEnabled(true);
					btn_fblogin_back.setTextColor(Color.rgb(0, 0, 0));
					btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style);
					btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style_gray);
					btn_fblogin_back.setTextSize(Utils.setTextSizeBasisMetrics(FBLogin_Activity.this, screenHeight, 2.8));
				}
			} 
		} 
	};
	/**
	 * Returns true when every element of subset is in superset, so an empty subset is always
	 * accepted; for example, ["email"] against ["email","user_birthday"] gives true, and against
	 * ["user_birthday"] it gives false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			} 
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must receive the same lifecycle calls as the activity (onCreate, onResume,
		// onPause, onActivityResult, onDestroy) to keep and restore the SDK session.
		uiHelper = new UiLifecycleHelper(this, callback); 
		uiHelper.onCreate(savedInstanceState); 
		session = Session.getActiveSession();
		TAG = getString(R.string.mainmenu_menu_FBActivity);
		if(Utils.getPackageName(FBLogin_Activity.this).equals(getString(R.string.app_pay_package))){
			setTitle(TAG);
		}
		else{
			setTitle(TAG);
		}
		setContentView(R.layout.activity_fblogin);
		// 請求螢幕解析度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 存放螢幕寬到screenWidth變數
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle!=null){
			// When extras are present, "FBlogin" records whether the caller saw the user as logged
			// in; without extras the field keeps its default of true.
			bool_login=bundle.getBoolean("FBlogin");
		}
		// initView needs screenWidth, screenHeight and session already set, because it sizes views
		// from the screen and styles the back button by session state; LoginBtnOnClick then needs
		// the login_button that initView finds.
		initView();
		LoginBtnOnClick();
		// btn_fblogin_back==========================================
		btn_fblogin_back.setOnClickListener(OnClick);
		img_fblogin_web.setOnClickListener(OnClick);
		session = Session.getActiveSession();
		login_button.setOnTouchListener(OnTouch);
	}
	/**
	 * Builds the banner area each time onResume runs. With an active network it shows the web
	 * banner and picks the page by whether the session is open. Without one it shows the
	 * ImageSwitcher and starts a Timer that posts message 1 to a MyHandler every 2000 ms from time
	 * 0, because the TimerTask runs off the main thread and cannot touch views itself.
	 */
	private void ImageBanner(){
		ConnectivityManager cManager;
		NetworkInfo info;
		cManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()){
			webView1.setWebViewClient(new CallbackWeb());//點擊的連結改以外部瀏覽器開啟
			webView1.setVisibility(View.VISIBLE);
			imageswitcher.setVisibility(View.GONE);
            //初始化webview的設定
            webView1.getSettings().setBuiltInZoomControls(false);
            webView1.getSettings().setUseWideViewPort(true);
            webView1.getSettings().setJavaScriptEnabled(true);//要執行任何JAVASCRIP指令碼必需 
            webView1.getSettings().setSupportMultipleWindows(true);
            webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView1.getSettings().setLoadsImagesAutomatically(true);
            webView1.getSettings().setLightTouchEnabled(true);
            webView1.getSettings().setSupportZoom(false);
            webView1.setInitialScale(1);
            webView1.setPadding(0,0,0,0); 
            if(session.isOpened()){
            	webView1.loadUrl("http://portal.example/appbanner2.aspx");
            }
            else{
            	webView1.loadUrl("http://portal.example/appbanner.aspx");
            }
		}
		else{
			webView1.setVisibility(View.GONE);
			imageswitcher.setVisibility(View.VISIBLE);
			handler=new MyHandler(this);
			Animation inleft=AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			Animation outright=AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			imageswitcher.setFactory(new ViewFactory() {
				public View makeView() {
					ImageView img = new ImageView(FBLogin_Activity.this);
				    img.setScaleType(ScaleType.CENTER);
				    ViewGroup.LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				    img.setLayoutParams(params);
					return img;
				}
			});
			// 设置进入与退出效果
			imageswitcher.setInAnimation(inleft);
			imageswitcher.setOutAnimation(outright);
			// 设置循环显示时间间隔为2秒
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(1);
					}
			}, 0, 2000);
		}
	}
	@Override
    protected void onStart() {
        super.onStart();
        Utils.GoogleAnalyticsStart_View(this, "FBLogin");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Utils.GoogleAnalyticsStop(this);
    }
    @Override
    protected void onPause() {
     super.onPause();
     uiHelper.onPause();
     // Removing the switcher's children and cancelling the timer stops the banner while paused;
     // ImageBanner sets both up again in onResume.
     if (imageswitcher != null){
    	 imageswitcher.removeAllViews();
     }
     if (timer != null) {
			timer.cancel();
	 }
	}
    class MyHandler extends Handler{ 
		//在實現Handler時使用WeakReference<Activity>來取代一般的Activity參考，以免Activity在GC時無法被GC到。這是因為雖然訊息執行完畢與Activity已無關，但雖然已無關，但Handler實例仍被Message持有，而Message又是由MessageQueue持有而預設上MessageQueue會與整個程式共存亡，這會造成記憶體流失的現象。 
		WeakReference<FBLogin_Activity> mActivity; 
		MyHandler(FBLogin_Activity activity ){
				mActivity = new WeakReference<FBLogin_Activity>(activity); 
		} 
		/**
		 * Each message 1 shows imageResources[num], then num advances. For example, after banner06
		 * num is 6, so the next message resets it to 0, shows banner01 and leaves num at 1. num
		 * increments after any message, whatever its what value.
		 */
		public void handleMessage(Message msg) { //定義處理訊息的方法
			FBLogin_Activity theActivity = mActivity.get(); 
			switch(msg.what) { 
				case 1: 
					if (num==imageResources.length){//循环替换本地图片资源
						num=0;
					}
					imageswitcher.setImageResource(imageResources[num]);
					break; 
			} 
			num++; 
		} 
	} 
	private void LoginBtnOnClick(){
		// Requests these read permissions at login. Only "email" is then enforced through
		// PERMISSIONS, and user_birthday is read only if it was granted.
		login_button.setReadPermissions(Arrays.asList("email","user_birthday","user_online_presence","friends_online_presence"));
		// The LoginButton calls this whenever the fetched user changes, passing null after logout.
		// It hides the login and back buttons only after a real tap (bool_loginbutton) with an
		// open session; either way it stores the user and lets UpdateUserInfo render the logged-in
		// or logged-out state.
		login_button.setUserInfoChangedCallback(new com.facebook.widget.LoginButton.UserInfoChangedCallback(){
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if(bool_loginbutton==true){
					if(session.isOpened()){
						btn_fblogin_back.setTextSize(Utils.setTextSizeBasisMetrics(FBLogin_Activity.this, screenHeight, 3.5));
						btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style);
						login_button.setVisibility(View.GONE);
						btn_fblogin_back.setVisibility(View.GONE);	
						login_button.setEnabled(false);
					}
				}
				 FBLogin_Activity.this.user=user; 
				  UpdateUserInfo();
			}
		});   
	}
	/**
	 * Returns a new ARGB_8888 bitmap the size of the input, keeping only the pixels inside a
	 * rounded rectangle of the given corner radius. The rectangle is painted opaque first; SRC_IN
	 * then draws the source bitmap only where that shape has alpha, so everything else stays
	 * transparent. The input is only read, so the caller may recycle it afterwards.
	 */
	private Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
    	//共同繪圖
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
    	
    	//繪圖畫布
    	Canvas canvas = new Canvas(output);
    	//畫筆
    	final Paint paint = new Paint();
    	//區域
    	final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	final RectF rectF = new RectF(rect);
    	//圓角
    	final float roundPx = pixels;
    	//畫筆抗鋸齒
    	paint.setAntiAlias(true);
    	//背景色
    	canvas.drawARGB(0, 0, 0, 0);//透明
    	//背景色上色
    	paint.setColor(0xFF424242);
    	//繪製圓角形
    	canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
    	//比對圖形模式
    	paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
    	//依繪製區域為基準
    	canvas.drawBitmap(bitmap, rect, rect, paint);
    	return output;
    }
    /**
     * Sends every link tapped inside the banner WebView to an external app via ACTION_VIEW, and
     * returning true keeps the WebView from loading it. For links on the portal host, while the
     * session is open and the user has an email, the AES-encrypted email is appended as the u
     * parameter. If no activity can start, the exception is swallowed and the link simply does
     * nothing.
     */
    private class CallbackWeb extends WebViewClient {
    		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (session.isOpened() && user != null && user.asMap().get("email") != null && "portal.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
					//網址加上加密後的使用者email
					String new_url = url + "&u=" + AESHelper.encrypt(user.asMap().get("email").toString(), "AES_KEY_PLACEHOLDER");		
					Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(new_url));
					try {
						startActivity(intent1);
					} catch (Exception e) {
					}
				
				} else {
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
    }
    /**
     * Renders the state for the current user and drives the next step. If the user is present and
     * the session holds all of PERMISSIONS, it stores the birthday if granted, shows the back
     * button, starts runnble on a new thread and downloads a square profile picture. If the email
     * permission is missing, it disables the back button and asks for it, leaving emailcallback to
     * continue. With a null user it shows the logged-out message.
     */
    private void UpdateUserInfo(){
    	// Re-read so the permission check uses the currently active session rather than the one
    	// stored earlier.
    	session = Session.getActiveSession(); 
    	if (user != null){
    		List<String> permission = session.getPermissions(); 
			if (isSubsetOf(PERMISSIONS, permission)) {
				if(permission.contains( "user_birthday" )) {//判斷是否拿到user_birthday
					user_birthday=user.getBirthday();
				}
				btn_fblogin_back.setEnabled(true);
				btn_fblogin_back.setVisibility(View.VISIBLE);
				// runnble reads user and user_birthday, so both are set before the thread starts;
				// it posts nothing unless bool_loginbutton is true.
				new Thread(runnble).start();
				UserID=user.getId();
				UserName=user.getName();
				try{
					// The picture is requested at 35% of the screen width on both sides, e.g. 378
					// by 378 pixels on a 1080-pixel-wide screen; the int casts truncate.
					ImageRequest request = new ImageRequest.Builder(
			                this,
			                ImageRequest.getProfilePictureUrl(UserID,(int) (screenWidth*0.35),(int) (screenWidth*0.35)))
			                .setAllowCachedRedirects(true)
			                .setCallerTag(this)
			                .setCallback(
			                		new ImageRequest.Callback(){
			                         @Override
									public void onCompleted(ImageResponse response) {
			                        	 // The downloaded picture is copied and rounded with a
			                        	 // 360-pixel radius, then the copy is recycled. If the
			                        	 // response carries no bitmap, the NullPointerException
			                        	 // branch still shows the greeting and the picture view,
			                        	 // without a new image.
			                        	 try{
				                        	 Bitmap bitmap = Bitmap.createBitmap(response.getBitmap());
				                        	 img_fblogin_pic.setImageBitmap(toRoundCorner(bitmap, 360f));
				                        	 bitmap.recycle();
				                             System.gc(); 
				                        	 txt_fblogin_name.setTextColor(Color.rgb(0xFF, 0x00, 0x00));
				                        	 txt_fblogin_name.setText("Hi "+user.getName().toString());
				                        	 txt_fblogin_msg.setVisibility(View.GONE);
				                        	 img_fblogin_pic.setVisibility(View.VISIBLE);
			                        	 }
			                        	 catch(NullPointerException e){
			                        		 txt_fblogin_name.setTextColor(Color.rgb(0xFF, 0x00, 0x00));
			     	                		 txt_fblogin_name.setText("Hi "+user.getName().toString());
					                         txt_fblogin_msg.setVisibility(View.GONE);
					                         img_fblogin_pic.setVisibility(View.VISIBLE);
			                        	 }
			                        }   
			                })
		                   .build();
	                   ImageDownloader.downloadAsync(request);
				}
	            catch(Exception e){}
				// bool_login false means the screen was in the logged-out state, so this is a
				// fresh login: the toast and analytics event fire once, then the flag marks the
				// user as logged in.
				if(bool_login==false){
					Toast.makeText(FBLogin_Activity.this, "登入成功", Toast.LENGTH_SHORT).show();
					Utils.GoogleAnalyticsStart_Event(this, "FBLogin_Activity","btn_FBlogin");
					bool_login=true;
				}
			}else{
				btn_fblogin_back.setEnabled(false);
				// Asks for the missing email permission; emailcallback re-checks the outcome.
				Session.NewPermissionsRequest newPermissions = new Session.NewPermissionsRequest(FBLogin_Activity.this, PERMISSIONS); 
				session.requestNewReadPermissions(newPermissions); 
				session.addCallback(emailcallback); 
			}
    	}
    	else{
    		txt_fblogin_msg.setVisibility(View.VISIBLE);
    		img_fblogin_pic.setVisibility(View.GONE);
    		txt_fblogin_name.setText(getString(R.string.fblogin_title));
    		txt_fblogin_name.setTextColor(Color.rgb(0xFF, 0x00, 0x00));
    		// The logout toast and event fire only when moving from logged in to logged out, and
    		// not after a failed registration has set bool_loginError, since that path clicks the
    		// login button itself.
    		if(bool_login==true){
    			if(bool_loginError==false){
    				Toast.makeText(FBLogin_Activity.this, "登出成功", Toast.LENGTH_SHORT).show();
	    			Utils.GoogleAnalyticsStart_Event(this, "FBLogin_Activity","btn_FBlogout");
    			}
    		bool_login=false;
    		}
    	}
    }
    /**
     * Looks up the views and sizes them as fractions of the screen; for example, the WebView is
     * full width and 0.205 of the height, which is 393.6 on a 1920-pixel-tall screen. With extras
     * present, the back button gets the gray background only when the session is open and the
     * caller was SetupActivity. Text sizes come from Utils.setTextSizeBasisMetrics using
     * screenHeight and a factor.
     */
    private void initView() {
    	login_button = (LoginButton) findViewById(R.id.login_button);
    	txt_fblogin_name = (TextView) findViewById(R.id.txt_fblogin_name);
    	img_fblogin_pic = (ImageView) findViewById(R.id.img_fblogin_pic);
    	btn_fblogin_back = (Button) findViewById(R.id.btn_fblogin_back);
    	imageswitcher= (ImageSwitcher) findViewById(R.id.imageswitcher);//宣告ImageSwitcher
    	txt_fblogin_msg = (TextView) findViewById(R.id.txt_fblogin_msg);
    	img_fblogin_web = (ImageView) findViewById(R.id.img_fblogin_web);
    	LinearLayout layout_fblogin_bottom = (LinearLayout) findViewById(R.id.layout_fblogin_bottom);
    	webView1 = (WebView) findViewById(R.id.webView1);
  	//設定各元件的文字與尺寸
		txt_fblogin_name.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight,4));
		txt_fblogin_msg.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight,3));
		login_button.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight,2));
  	Utils.setViewParam(webView1, screenWidth*1,(float) (screenHeight*0.205));
  	Utils.setViewParam(imageswitcher, screenWidth*1,(float) (screenHeight*0.19));
  	imageswitcher.setVisibility(View.GONE);
  	Utils.setViewParam(txt_fblogin_name, (float) (screenWidth*0.9),(float) (screenHeight*0.05));
  	Utils.setViewParam(img_fblogin_pic, (float) (screenWidth*0.9),(float) (screenHeight*0.3));
  	Utils.setViewParam(txt_fblogin_msg, (float) (screenWidth*0.25),(float) (screenHeight*0.25));
  	Utils.setViewParam(layout_fblogin_bottom, screenWidth*1,(float) (screenHeight*0.15));
  	login_button.setBackgroundResource(R.drawable.background_fbloginbutton);
  	login_button.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight, 4));
  	Bundle bundle = this.getIntent().getExtras(); 
	if(bundle!=null){
		FromActivity=bundle.getString("FromActivity");
		if(session.isOpened()){
			btn_fblogin_back.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight, 4));
			btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style);
			if(FromActivity!=null){
				if(FromActivity.equals("SetupActivity")){
					btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style_gray);
					btn_fblogin_back.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight, 4));
				}
			}
		}
		else{
			btn_fblogin_back.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight, 4));
		}
	}
	TextView txt_fblogin_title = (TextView) findViewById(R.id.txt_fblogin_title);
	txt_fblogin_title.setTextSize(Utils.setTextSizeBasisMetrics(this, screenHeight,5.5));
    }
    /**
     * Returns false for every key without calling the superclass, so the Activity's default key
     * handling, back included, does not run here; leaving goes through btn_fblogin_back, which
     * sets the result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    /**
     * Records whether a login tap happened with a network. ACTION_DOWN clears bool_loginbutton;
     * ACTION_UP sets it and re-arms bool_email only when getActiveNetworkInfo is non-null, and
     * otherwise shows a toast asking to turn on the network. Returning false lets the LoginButton
     * still receive the event and run its own click.
     */
    private OnTouchListener OnTouch = new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				bool_loginbutton=false;
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				ConnectivityManager cManager;
				NetworkInfo info;
				cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = cManager.getActiveNetworkInfo();
				if (info == null) {
					Toast.makeText(FBLogin_Activity.this, "請先開啟網路", Toast.LENGTH_SHORT).show();
		
				} else {//有網路時才標記為按下登入按鈕
					bool_loginbutton=true;
					bool_email=true;
					}
			}
			return false;
		}
    };
	/**
	 * The back button marks FB_Login_Yes if the screen was opened from RemindActivity. It then
	 * returns RESULT_OK with "FBlogin" set to whether the session is open and, when the user has
	 * an email, "FBUserMail" holding it AES-encrypted, and finishes. The web image opens the
	 * portal home page in a browser, with a toast if none can start.
	 */
	private OnClickListener OnClick = new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();//建立intent
				switch (v.getId()){
				case R.id.btn_fblogin_back ://返回按鈕
				if("RemindActivity".equals(FromActivity)){
					Utils.setBooleanSet(FBLogin_Activity.this, "FB_Login_Yes", true);//登入成功判斷
				}
				Bundle bundle = new Bundle();
				if(user!=null && user.asMap().get("email")!=null)
				bundle.putString("FBUserMail", AESHelper.encrypt(user.asMap().get("email").toString(), "AES_KEY_PLACEHOLDER"));
				bundle.putBoolean("FBlogin", session.isOpened());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
				case R.id.img_fblogin_web :
					Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://portal.example"));
					try {
						startActivity(browserIntent);//啟動瀏覽器
						} catch (Exception e) {
							Toast.makeText(FBLogin_Activity.this, R.string.browser_error, Toast.LENGTH_SHORT).show();
						}
					break;
				}
				
			}
	        };	
	        /**
	         * Runs on a worker thread started by UpdateUserInfo and does nothing unless
	         * bool_loginbutton is true. It fetches the server's time text, strips its quotes, and
	         * encrypts it along with the Facebook ID. It then posts JSON with the email, birthday,
	         * nickname, app id and version, and reports through handlerPost: 1 when the reply is
	         * exactly one of the two success strings (quotes included), 2 for any other reply, 3
	         * if any step throws.
	         */
	        private Runnable runnble = new Runnable(){//向後台註冊帳號
                @Override
                public void run() {
                	String Url_time= "https://portal.example/getdate";
            		String Url_Post = "https://portal.example/APPReg";
        			String passsword="AES_KEY_PLACEHOLDER";
        			
					if(bool_loginbutton==true){
					Message msg = handlerPost.obtainMessage();

	    			try { 
    	            	//加入時間，驗證資料
    	            	HttpGet getPost_time = new HttpGet(Url_time);
    	            	HttpResponse httpRespones_time = new DefaultHttpClient().execute(getPost_time);
    	                HttpEntity munGPS_rEntity = httpRespones_time.getEntity();
    	                String getTime = EntityUtils.toString(munGPS_rEntity);
    	            	
	    				String AESFBID = AESHelper.encrypt(user.getId(), passsword);
		                String AESCode = AESHelper.encrypt(getTime.replace("\"", ""), passsword);
		            	
	    				// Free-text values go through JSONObject.quote, so their quotes and
	    				// backslashes are escaped, while encrypted values and resource strings are
	    				// inserted as they are; String.valueOf turns a missing email into the text
	    				// "null".
	    				String PostData = "{\"AppReg\":{"+ 
	    						"\"email\":"+JSONObject.quote(String.valueOf(user.asMap().get("email")))+","+
	    						"\"birthday\":"+JSONObject.quote(String.valueOf(user_birthday))+","+
	    						"\"fbid\":\""+AESFBID+"\","+
	    						"\"NickName\":"+JSONObject.quote(String.valueOf(user.getName()))+","+
	    						"\"AESCode\":\""+AESCode+"\","+
	    						"\"Appid\":\""+getString(R.string.post_appid)+"\","+
	    						"\"Version\":\""+getString(R.string.app_version)+"\"}}";
	    				
		                    HttpPost httpPost = new HttpPost(Url_Post);//網址設定
		                    httpPost.setHeader("Accept", "application/json");
		                    httpPost.setHeader("Content-type", "application/json; charset=utf-8");
		                    httpPost.setEntity(new StringEntity(PostData, HTTP.UTF_8));
		                    DefaultHttpClient clinet = new DefaultHttpClient();   //httpclient
		                    HttpResponse httpRespones = clinet.execute(httpPost);
		                    HttpEntity munGPS_rEntity1 = httpRespones.getEntity();
		                    String getMsg = EntityUtils.toString(munGPS_rEntity1);
		                    if(getMsg.equals("\"新增帳號成功\"") || getMsg.equals("\"已有此帳號\"")){
		                    	msg.what = 1;
	                            handlerPost.sendMessage(msg);
		                    }
		                    else{
		                    	msg.what = 2;
	                            handlerPost.sendMessage(msg);	
		                    }
	    			} catch (Exception e) {
	    				msg.what = 3;
	                    handlerPost.sendMessage(msg);		
	    			}	
				}
			}
        };
        /**
         * Created on the main thread while the activity is constructed, so its handleMessage runs
         * there and may touch views for the worker's result. Message 1 records FB_Login_Yes.
         * Message 2 clicks the login button, sets bool_loginError so UpdateUserInfo skips the
         * logout toast, restores the buttons and shows a failure toast. Message 3 restores the
         * buttons with the same toast but leaves the login button unclicked.
         */
        private Handler handlerPost=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Utils.setBooleanSet(FBLogin_Activity.this, "FB_Login_Yes", true);//登入成功判斷
		        }
				if(msg.what==2){
					login_button.performClick();
					bool_loginError=true;
					login_button.setEnabled(true);
					btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style);
					btn_fblogin_back.setTextColor(Color.rgb(0, 0, 0));
					btn_fblogin_back.setEnabled(true);
					btn_fblogin_back.setVisibility(View.VISIBLE);	
					Toast.makeText(FBLogin_Activity.this, "登入失敗，請重新登入！", Toast.LENGTH_SHORT).show();
		        }
				if(msg.what==3){
					login_button.setEnabled(true);
					btn_fblogin_back.setBackgroundResource(R.drawable.btn_mainmenu_style);
					btn_fblogin_back.setTextColor(Color.rgb(0, 0, 0));
					btn_fblogin_back.setEnabled(true);
					btn_fblogin_back.setVisibility(View.VISIBLE);
					Toast.makeText(FBLogin_Activity.this, "登入失敗，請重新登入！", Toast.LENGTH_SHORT).show();
				}
			}        	
        };
        /**
         * Runs after onCreate and after every pause. It forwards to the helper, rebuilds the
         * banner, and hides the login button when the session is open, unless the caller was
         * SetupActivity.
         */
        @Override 
		protected void onResume() { 
			super.onResume(); 
			uiHelper.onResume(); 
			ImageBanner();
			RelativeLayout layoutFBLogin = (RelativeLayout) findViewById(R.id.RelativeLayout1);
			Bundle bundle = this.getIntent().getExtras(); 
			if(bundle!=null){
				FromActivity=bundle.getString("FromActivity");
				if(FromActivity!=null){
					if(!FromActivity.equals("SetupActivity")){
						if(session.isOpened()){
							login_button.setVisibility(View.GONE);										 
						}
					}
				}
			}
		}
        @Override 
		protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
			super.onActivityResult(requestCode, resultCode, data); 
			// Forwarding lets the SDK finish a login whose result comes back through another
			// activity.
			uiHelper.onActivityResult(requestCode, resultCode, data); 
		}
        /**
         * Cancels the banner timer and unregisters emailcallback so the session stops calling into
         * this finished activity.
         */
        @Override 
		protected void onDestroy() { 
			super.onDestroy(); 
			uiHelper.onDestroy(); 
			if (timer != null) {
				timer.cancel();
			}
			session.removeCallback(emailcallback);
		} 
}
