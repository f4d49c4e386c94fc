/*
 * Runs a full-screen shop where the player spends coins on four kinds of exam cards. onCreate
 * reads the screen size and places each region at fractions of it. showList fills five parallel
 * lists through StockAdapter, and a row click checks the coin balance against that card's price
 * and opens a confirm dialog. Confirming grants one card through Utils.setExamCard, subtracts the
 * price through Utils.setBonus, and redraws the balance and list through refreshBonus. Looping
 * background music lives in the static mp1; onCreate, onRestart and onResume start it only while
 * mp1 is null, and onPause and onDestroy release it.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row data lives in the activity's public lists rather than in the adapter, so the inner
 * StockAdapter reads and writes them directly and each showList call works on the same lists.
 */
public class Card extends Activity
{
	private AdView adView = null;
	private ListView listView;
	private ImageButton ImgBack;
	private ImageView ImgBlackboard;
	private TextView TvTitle;
	/**
	 * Wrapper layouts whose size and position are set at runtime by setRelativeLayout, so the
	 * screen scales to any display rather than using fixed layout sizes.
	 */
	private RelativeLayout rImgBack,rlistView,rTvTitle,rImgADMod,rTvBonus;
	private TextView TvBonus;
	/**
	 * Display size in pixels, set in onCreate before any getX, getY or getFont call; those helpers
	 * return 0 for every input until it is set.
	 */
	private int screenWidth,screenHeight;
	private LayoutInflater factory; 
	/**
	 * Five parallel lists: index i in each describes row i. addItem and removeAll are the only
	 * places that change them, and they always touch all five together so the sizes stay equal.
	 */
	public List<String> card_id = new ArrayList<String>();
	public List<String> card_name = new ArrayList<String>();
	public List<String> card_desc = new ArrayList<String>();
	public List<String> card_price = new ArrayList<String>();
	public List<String> card_count = new ArrayList<String>();
	public StockAdapter listadp = null;
	public ListView lv = null;
	private View v1 = null; 
	/**
	 * Coin price of each card, used both in the balance check and as the amount passed, negated,
	 * to Utils.setBonus. List positions map to cards as clock 0, delete 1, hint 2, percent 3.
	 */
	public int iCardClock=1,iCardDelete=2,iCardHint=3,iCardPercent=4;
	/**
	 * Created anew in each onResume and unregistered in onPause, so registrations are paired one
	 * to one across the pause and resume cycle.
	 */
	private ScreenBroadcast mReceiver = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature must be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		Display dis = wm.getDefaultDisplay();
		screenWidth = dis.getWidth();
		screenHeight = dis.getHeight();   
		
		ImgBlackboard=(ImageView) this.findViewById(R.id.ImgBlackboard); 
		// The paid variant gets a different blackboard background; the same flag below decides
		// whether an ad is loaded.
		if(Main.isPayVersion2)
			ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
		else
			ImgBlackboard.setImageResource(R.drawable.bg_level_c);
		
		rTvTitle= (RelativeLayout) this.findViewById(R.id.rTvTitle);  
	    // Arguments are width, height, left, top, each in tenths of the screen. On a 1280x720
	    // screen the title box is 256x144 px at left 64, top 122 (720/10*1.7 = 122.4, truncated).
	    setRelativeLayout(rTvTitle,getX(2.0f),getY(2.0f),getX(0.5f) ,getY(1.7f)); 
	    
		TvTitle=(TextView) this.findViewById(R.id.TvTitle); 
		TvTitle.setTextSize(getFont(3));
		
		rTvBonus= (RelativeLayout) this.findViewById(R.id.rTvBonus);  
	    setRelativeLayout(rTvBonus,getX(7.085f),getY(1.8f),getX(2.42f) ,getY(8.0f)); 
	    
		TvBonus=(TextView) this.findViewById(R.id.TvBonus); 
		TvBonus.setTextSize(getFont(3));
				
	    rlistView= (RelativeLayout) this.findViewById(R.id.rlistView); 
		setRelativeLayout(rlistView,getX(7.5f),getY(5.5f),getX(0.7f) ,getY(2.5f)); 		
	    
	    listView=(ListView) this.findViewById(R.id.listView);     

	    rImgBack= (RelativeLayout) this.findViewById(R.id.rImgBack);  
	    setRelativeLayout(rImgBack,getX(1.0f),getY(1.5f),getX(8.6f) ,getY(1.7f)); 
	    
		ImgBack=(ImageButton) this.findViewById(R.id.ImgBack);  
		ImgBack.setOnClickListener(OnMainClick);
		// The touch listener adds a press animation; because it returns false, the click listener
		// still fires.
		ImgBack.setOnTouchListener(OnMainTouch);
		
		rImgADMod = (RelativeLayout) this.findViewById(R.id.rImgADMod);  
		// adView stays null in the paid variant, which is why onDestroy checks it before
		// destroying.
		if(!Main.isPayVersion2)
		{
			adView = Utils.pullADlayout(this,rImgADMod,false);   
		}
		
		// refreshBonus calls showList again, so the list is built twice on creation; the second
		// build carries the same counts.
		showList();
		refreshBonus();
		Utils.firstUseMsgFullscreen(this, "CardTip", this.getString(R.string.card_firstuse), screenWidth, 3);
		// Music starts only when no player exists, so re-entering the screen while music plays
		// does not start a second loop.
		if(Card.mp1==null)
			Card.playLoopSound(Card.this, R.raw.background1);
	}
			
	protected void onStop(){	      
	   super.onStop();
	   Utils.GoogleAnalyticsStop(this);
	}
	
	protected void onStart(){		  
	   super.onStart();	   
	   Utils.GoogleAnalyticsStart_View(this, "卡片商店");
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();	
		// onPause released the player, so coming back to the activity restarts the loop here when
		// mp1 is null.
		if(Card.mp1==null)
			Card.playLoopSound(Card.this, R.raw.background1);
	}
	
	public void onResume()
	{
		super.onResume();
		// When the user unlocks the device, the loop is restarted if it was freed while the screen
		// was off or the activity paused.
		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			public void onAction(String action) {
				if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
					if(Card.mp1==null)
						Card.playLoopSound(Card.this, R.raw.background1);
				}
			}
		});
		Utils.registerReceiver(this, mReceiver);   
		try 
		{
			MyApplication myApp = (MyApplication) this.getApplication();
			// A screen state of 1 restarts the music. Any exception, such as the application
			// object not being a MyApplication, is printed and the music is simply not started.
			int state = myApp.getScreenState();
			if(Card.mp1==null)
			{	
				if (state == 1) 				
					Card.playLoopSound(Card.this, R.raw.background1);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
		 // Back is consumed (true is returned) after the click sound, finish and the fade-out
		 // transition; every other key goes to the default handling.
		 boolean bKeycode=false;		 
		 if (keyCode == KeyEvent.KEYCODE_BACK) 
		 {
			 bKeycode=true;
		     Utils.playSound(this, R.raw.click, null); 
		 	 finish();
		     overridePendingTransition(R.anim.fade, R.anim.anim_out);
		 }
		 else
			 bKeycode=super.onKeyDown(keyCode, event);
	     return bKeycode;
	 }
	
	protected void onPause() 
	{
		super.onPause();
		// Releasing the player here means music stops whenever the shop leaves the foreground; the
		// onResume and onRestart paths bring it back.
		freeMediaPlayer();
		if(mReceiver!=null)
			this.unregisterReceiver(mReceiver);	
	}
	
	@Override
	protected void onDestroy() 
	{			
		// Frees the player again in case onPause did not; freeMediaPlayer does nothing when mp1 is
		// already null.
		this.freeMediaPlayer();	
		if(adView!=null)
			adView.destroy();
		super.onDestroy();		
	}
		
	/**
	 * Sound and vibration play for any view using this listener, but only ImgBack closes the shop.
	 */
	private View.OnClickListener OnMainClick = new View.OnClickListener(){
	public void onClick(View v) 
	{  		
		Utils.playSound(Card.this, R.raw.click, null);
		Utils.runVibrate(Card.this);  
		if(v==ImgBack)
		{
			Card.this.finish();			
			Card.this.overridePendingTransition(R.anim.fade, R.anim.anim_out);			
		}		
	}};
	
	/**
	 * Only ACTION_DOWN on ImgBack triggers the shake-scale animation; returning false leaves the
	 * event unconsumed so the click is still delivered.
	 */
	private View.OnTouchListener OnMainTouch = new View.OnTouchListener(){
	public boolean onTouch(View v, MotionEvent event) 
    { 
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN: 
			if(v==ImgBack)
				Utils.runshakeScaleAnimationOn(Card.this,ImgBack);
			break;		
		}	
		return false;    		    		 
	}};
	
	/**
	 * Called on creation and after every confirmed purchase, so the coin total and the row counts
	 * reflect the new values.
	 */
	private void refreshBonus()
	{
		// The img src is the coin's drawable resource id as a number, which imageGetter parses. The
		// list is rebuilt so the card counts also show the new values.
		TvBonus.setText(Html.fromHtml("<img src='" + R.drawable.coin + "'>" + Utils.getExamCard(Card.this, "bonus1").toString(), imageGetter, null));
	    showList();
	}
	
	// Loads the <img> source as a drawable resource id
	Html.ImageGetter imageGetter = new Html.ImageGetter() {   
	    // Integer.parseInt throws for a non-numeric source, so only numeric resource ids may
	    // appear in the img tags. Bounds are fixed at 64x64 px because Html needs the drawable's
	    // bounds set to give it a size in the text.
	    public Drawable getDrawable(String source) 
	    {   
	        int id = Integer.parseInt(source);   
	        Drawable d = getResources().getDrawable(id);   
	        d.setBounds(0, 0, 64,64);   
	        return d;   
	    }   
	};  
    
	/**
	 * Shared across the whole app as Card.mp1; null means no music player exists, and the start
	 * paths test exactly that.
	 */
	public static MediaPlayer mp1=null;
    static public void playLoopSound(Context cnt,int resid)
	{
		// Playback is skipped entirely when the preference is off (default on), which leaves mp1
		// null.
		if(Utils.getBooleanSet(cnt,"playexamsound_preference", true))
		{		    		   
			mp1 = MediaPlayer.create(cnt, resid);
			// MediaPlayer.create returns null when the resource cannot be prepared, so looping and
			// start are set only on a real player.
			if(mp1!=null)
			{
				mp1.setLooping(true);
				mp1.start();		
				mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		            public void onCompletion(MediaPlayer mp) {		                
		                mp.release();
		            }
		        });		
			}
		}		
	}
	/**
	 * stop is called only while playing, then release; setting mp1 to null afterwards is what lets
	 * the start paths know a new player is needed.
	 */
	public void freeMediaPlayer(){
		if (mp1 != null) 
		{
			if ( mp1.isPlaying() )
				mp1.stop();
			mp1.release();
			mp1 = null;
		}
	}
	
	
	/**
	 * Each call makes a new adapter, clears the shared lists and adds the four rows in a fixed
	 * order whose positions the click switch below relies on.
	 */
	private void showList()
	{
		listadp = new StockAdapter(this);
		listadp.removeAll();

		// Fields are id, name, description, price string and current count. The price string
		// matches that card's coin price and decides how many coin icons the row shows.
		listadp.addItem("1", this.getString(R.string.card_clock), this.getString(R.string.card_clock_desc) ,"1",Utils.getExamCard(Card.this, "card1").toString());
		listadp.addItem("2", this.getString(R.string.card_delete), this.getString(R.string.card_delete_desc) ,"2",Utils.getExamCard(Card.this, "card2").toString());
		listadp.addItem("3", this.getString(R.string.card_hint), this.getString(R.string.card_hint_desc) ,"3",Utils.getExamCard(Card.this, "card3").toString());
		listadp.addItem("4", this.getString(R.string.card_percent), this.getString(R.string.card_percent_desc) ,"4",Utils.getExamCard(Card.this, "card4").toString());
		
		lv=new ListView(this); 			
		// The list comes from the layout, and the new adapter and click listener replace any
		// earlier ones on each rebuild.
		lv = (ListView)findViewById(R.id.listView);
		lv.setAdapter(listadp);			
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{  					
			Utils.runVibrate(Card.this);  
			// All four cases follow the same path and differ only in the card key, price, image
			// and strings.
			switch(position)
			{				
				case 0://時鐘
					// Example: with a balance of 2, the clock card (price 1) opens the dialog
					// while the hint card (price 3) falls to the shortage toast.
					if(Utils.getExamCard(Card.this, "bonus1")>=iCardClock)
					{
						factory = LayoutInflater.from(Card.this);
						// Inflated with no parent because the view becomes the dialog's content.
						v1 = factory.inflate(R.layout.examcarduse, null);
						LinearLayout LinearLayout1=(LinearLayout) v1.findViewById(R.id.LinearLayout01); 
						ImageView img=(ImageView)v1.findViewById(R.id.img);
						TextView item_top=(TextView)v1.findViewById(R.id.item_top);
						TextView item_desc=(TextView)v1.findViewById(R.id.item_desc);
						TextView item_qty=(TextView)v1.findViewById(R.id.item_qty);
						
						LinearLayout1.setBackgroundColor(Color.TRANSPARENT);
						img.setImageResource(R.drawable.card_clock);
						item_top.setText(Card.this.getString(R.string.card_clock));	
						item_desc.setText(Card.this.getString(R.string.card_clock_desc));
						item_qty.setText("\n"+"目前數量："+Utils.getExamCard(Card.this, "card1")+"張卡片\n"+
								"還有"+Utils.getExamCard(Card.this, "bonus1").toString()+"枚金幣，將消耗1枚金幣!");
						// Not cancelable, so back and outside taps do nothing and only the two
						// buttons close the dialog.
						final Dialog dialog = new Dialog(Card.this,R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(Card.this.getString(R.string.card_clock_buy));  
						dialog.setCancelable(false);
						dialog.setOnShowListener(new DialogInterface.OnShowListener(){			
							public void onShow(DialogInterface dialog) {					
								Utils.playExamSound(Card.this, R.raw.bell, null);	
							}          		  
						});
						// The buttons can be found through the dialog only after setContentView
						// has attached v1.
						Button btnUpload=(Button)dialog.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellright, null);
			                	    // Grants one card, then passes the negated price; refreshBonus
			                	    // follows so the coin text and this row's count are redrawn
			                	    // before the dialog closes.
			                	    Utils.setExamCard(Card.this, "card1", 1);			   				    
			                	    Utils.setBonus(Card.this, -iCardClock);
			                	    refreshBonus();
			                	    dialog.cancel();									
			                   }
			            });   					            	
						Button btnCancel=(Button)dialog.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellcancel, null);
			                	    dialog.cancel();									
			                   }  
			            });   					            	
						dialog.show();
					}
					else					
						Toast.makeText(Card.this, "您的點數不足以購買卡片!", Toast.LENGTH_SHORT).show();
					break;
				case 1://刪除
					// Same flow as the clock card with key card2 and a price of 2 coins.
					if(Utils.getExamCard(Card.this, "bonus1")>=iCardDelete)
					{				
						factory = LayoutInflater.from(Card.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						LinearLayout LinearLayout1=(LinearLayout) v1.findViewById(R.id.LinearLayout01); 
						ImageView img=(ImageView)v1.findViewById(R.id.img);
						TextView item_top=(TextView)v1.findViewById(R.id.item_top);
						TextView item_desc=(TextView)v1.findViewById(R.id.item_desc);
						TextView item_qty=(TextView)v1.findViewById(R.id.item_qty);
						
						LinearLayout1.setBackgroundColor(Color.TRANSPARENT);
						img.setImageResource(R.drawable.card_delete);
						item_top.setText(Card.this.getString(R.string.card_delete));	
						item_desc.setText(Card.this.getString(R.string.card_delete_desc));
						item_qty.setText("\n"+"目前數量："+Utils.getExamCard(Card.this, "card2")+"張卡片\n"+
								"還有"+Utils.getExamCard(Card.this, "bonus1").toString()+"枚金幣，將消耗2枚金幣!");
						final Dialog dialog = new Dialog(Card.this,R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(Card.this.getString(R.string.card_clock_buy));  
						dialog.setCancelable(false);
						dialog.setOnShowListener(new DialogInterface.OnShowListener(){			
							public void onShow(DialogInterface dialog) {					
								Utils.playExamSound(Card.this, R.raw.bell, null);	
							}          		  
						});
						Button btnUpload=(Button)dialog.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellright, null);		   				    
			                	    Utils.setExamCard(Card.this, "card2", 1);
			                	    Utils.setBonus(Card.this, -iCardDelete);			                	    					   				    
			                	    refreshBonus();
			                	    dialog.cancel();									
			                   }
			            });   					            	
						Button btnCancel=(Button)dialog.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellcancel, null);
			                	    dialog.cancel();									
			                   }  
			            });   					            	
						dialog.show();
					}
					else					
						Toast.makeText(Card.this, "您的點數不足以購買卡片!", Toast.LENGTH_SHORT).show();
					break;
				case 2://提示
					// Same flow with key card3 and a price of 3 coins.
					if(Utils.getExamCard(Card.this, "bonus1")>=iCardHint)
					{				
						factory = LayoutInflater.from(Card.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						LinearLayout LinearLayout1=(LinearLayout) v1.findViewById(R.id.LinearLayout01); 
						ImageView img=(ImageView)v1.findViewById(R.id.img);
						TextView item_top=(TextView)v1.findViewById(R.id.item_top);
						TextView item_desc=(TextView)v1.findViewById(R.id.item_desc);
						TextView item_qty=(TextView)v1.findViewById(R.id.item_qty);
						
						LinearLayout1.setBackgroundColor(Color.TRANSPARENT);
						img.setImageResource(R.drawable.card_hint);
						item_top.setText(Card.this.getString(R.string.card_hint));	
						item_desc.setText(Card.this.getString(R.string.card_hint_desc));
						item_qty.setText("\n"+"目前數量："+Utils.getExamCard(Card.this, "card3")+"張卡片\n"+
								"還有"+Utils.getExamCard(Card.this, "bonus1").toString()+"枚金幣，將消耗3枚金幣!");
						final Dialog dialog = new Dialog(Card.this,R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(Card.this.getString(R.string.card_clock_buy));  
						dialog.setCancelable(false);
						dialog.setOnShowListener(new DialogInterface.OnShowListener(){			
							public void onShow(DialogInterface dialog) {					
								Utils.playExamSound(Card.this, R.raw.bell, null);	
							}          		  
						});
						Button btnUpload=(Button)dialog.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellright, null);		   				    
			                	    Utils.setExamCard(Card.this, "card3", 1);
			                	    Utils.setBonus(Card.this, -iCardHint);			                	    					   				    
			                	    refreshBonus();
			                	    dialog.cancel();									
			                   }
			            });   					            	
						Button btnCancel=(Button)dialog.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellcancel, null);
			                	    dialog.cancel();									
			                   }  
			            });   					            	
						dialog.show();
					}
					else					
						Toast.makeText(Card.this, "您的點數不足以購買卡片!", Toast.LENGTH_SHORT).show();
					break;	
				case 3://哪題%數
					// Same flow with key card4 and a price of 4 coins.
					if(Utils.getExamCard(Card.this, "bonus1")>=iCardPercent)
					{				
						factory = LayoutInflater.from(Card.this);
						v1 = factory.inflate(R.layout.examcarduse, null);
						LinearLayout LinearLayout1=(LinearLayout) v1.findViewById(R.id.LinearLayout01); 
						ImageView img=(ImageView)v1.findViewById(R.id.img);
						TextView item_top=(TextView)v1.findViewById(R.id.item_top);
						TextView item_desc=(TextView)v1.findViewById(R.id.item_desc);
						TextView item_qty=(TextView)v1.findViewById(R.id.item_qty);
						
						LinearLayout1.setBackgroundColor(Color.TRANSPARENT);
						img.setImageResource(R.drawable.card_percent);
						item_top.setText(Card.this.getString(R.string.card_percent));
						item_desc.setText(Card.this.getString(R.string.card_percent_desc));
						item_qty.setText("\n"+"目前數量："+Utils.getExamCard(Card.this, "card4")+"張卡片\n"+
								"還有"+Utils.getExamCard(Card.this, "bonus1").toString()+"枚金幣，將消耗4枚金幣!");
						final Dialog dialog = new Dialog(Card.this,R.style.Dialog_Fullscreen);
						dialog.setContentView(v1);
						dialog.setTitle(Card.this.getString(R.string.card_percent_buy));  
						dialog.setCancelable(false);
						dialog.setOnShowListener(new DialogInterface.OnShowListener(){			
							public void onShow(DialogInterface dialog) {					
								Utils.playExamSound(Card.this, R.raw.bell, null);	
							}          		  
						});
						Button btnUpload=(Button)dialog.findViewById(R.id.itemBtnUseCard);
						btnUpload.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellright, null);		   				    
			                	    Utils.setExamCard(Card.this, "card4", 1);
			                	    Utils.setBonus(Card.this, -iCardPercent);		                	    			   				    
			                	    refreshBonus();
			                	    dialog.cancel();									
			                   }
			            });   					            	
						Button btnCancel=(Button)dialog.findViewById(R.id.itemBtncancel);
						btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			                   public void onClick(View view) {	                   	
			                	    Utils.playExamSound(Card.this, R.raw.bellcancel, null);
			                	    dialog.cancel();									
			                   }  
			            });   					            	
						dialog.show();
					}
					else					
						Toast.makeText(Card.this, "您的點數不足以購買卡片!", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}						
		}
		  
		});	
	}
	
	private int getX(float x){
		// Casting to float before dividing keeps the fraction: for width 1366, getX(7.5) is
		// 136.6*7.5 = 1024.5, truncated to 1024; integer division would give 1020.
		float fX=(float)screenWidth/10*x;
		return (int)fX;
	}
	
	private int getY(float y){		   
		float fY=(float)screenHeight/10*y;
		return (int)fY;
	}
		           
	/**
	 * Font size is a percent of screen width in pixels, turned into sp because
	 * TextView.setTextSize(float) takes sp. Example: width 1280, fsize 3 gives 38.4 px; with
	 * scaledDensity 2 that is 19.2, rounded to 19.
	 */
	private int getFont(float fsize){
		float f=(screenWidth/100f)*fsize;
		float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;			   
	    return Math.round(f/scaledDensity);
	}
	
	/**
	 * The argument order is width, height, then left and top margins. The cast needs the view's
	 * parent to be a RelativeLayout, or a ClassCastException is thrown.
	 */
	private void setRelativeLayout(RelativeLayout rela,int Width,int Height,int X,int Y){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rela.getLayoutParams();				
		params.leftMargin=X; 
		params.topMargin=Y; 					
		params.width=Width; 					
		params.height=Height; 
		rela.setLayoutParams(params);
	}
	
	/**
	 * Holds no data of its own; it reads the activity's parallel lists, so removeAll and addItem
	 * change what every instance shows.
	 */
	public class StockAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public StockAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// card_id gives the row count; the other four lists are indexed with the same position
			// and must be at least as long.
			return card_id.size();
		}

		public Object getItem(int position) {
			return card_id.get(position);
		}

		public long getItemId(int position) {
			// The row position serves as the item id, since the rows carry no stable ids of their
			// own.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder pattern: child lookups run only when a new row is inflated, and recycled
			// rows reuse the views stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.word_list_item_1, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.item_top_left);
				holder.txtTopRight = (TextView) convertView.findViewById(R.id.item_top_right);
				holder.txtDesc = (TextView) convertView.findViewById(R.id.item_bottom_left);
				holder.txtCount = (TextView) convertView.findViewById(R.id.item_bottom_right);
				holder.imgCard = (ImageView) convertView.findViewById(R.id.img);
				holder.dollars1 = (ImageView) convertView.findViewById(R.id.dollars1);
				holder.dollars2 = (ImageView) convertView.findViewById(R.id.dollars2);
				holder.dollars3 = (ImageView) convertView.findViewById(R.id.dollars3);
				holder.dollars4 = (ImageView) convertView.findViewById(R.id.dollars4);								
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();	
			
			holder.txtName.setText(card_name.get(position).toString());
			// Cleared on every bind so a recycled row never keeps stale top-right text.
			holder.txtTopRight.setText("");
			holder.txtDesc.setText(card_desc.get(position).toString());
			holder.txtCount.setText("目前數量：" + card_count.get(position).toString());
			// The price string decides how many coin icons are shown: "1".."4" keep that many, and
			// any other value hides all four. A recycled row may have hidden some, so all four are
			// shown first.
			holder.dollars1.setVisibility(View.VISIBLE);
			holder.dollars2.setVisibility(View.VISIBLE);
			holder.dollars3.setVisibility(View.VISIBLE);
			holder.dollars4.setVisibility(View.VISIBLE);
			if(card_price.get(position).toString().equalsIgnoreCase("1"))
			{
				holder.dollars2.setVisibility(View.GONE);
				holder.dollars3.setVisibility(View.GONE);
				holder.dollars4.setVisibility(View.GONE);
			}
			else if(card_price.get(position).toString().equalsIgnoreCase("2"))
			{
				
				holder.dollars3.setVisibility(View.GONE);
				holder.dollars4.setVisibility(View.GONE);
			}
			else if(card_price.get(position).toString().equalsIgnoreCase("3"))
			{
				
				holder.dollars4.setVisibility(View.GONE);
			}
			else if(card_price.get(position).toString().equalsIgnoreCase("4"))
			{
				
			}
			else
			{
				holder.dollars1.setVisibility(View.GONE);
				holder.dollars2.setVisibility(View.GONE);
				holder.dollars3.setVisibility(View.GONE);
				holder.dollars4.setVisibility(View.GONE);
			}			
			
			// card_id must be a numeric string: Integer.valueOf throws otherwise, and the number
			// is what Utils.getMainMenuImg maps to the card image.
			holder.imgCard.setImageResource(Utils.getMainMenuImg(Integer.valueOf(card_id.get(position).toString())));
			return convertView;
		}
		
		private class ViewHolder {
			ImageView imgCard;
			TextView txtName;
			TextView txtTopRight;
			TextView txtDesc;
			TextView txtCount;
			ImageView dollars1,dollars2,dollars3,dollars4;
		}
		
		public void removeitem(int index) {
			if (index >= 0)
				notifyDataSetChanged();
		}
		
		/**
		 * Clears all five lists together so the indexes stay aligned; it does not notify the list,
		 * because showList refills the lists before attaching the adapter.
		 */
		public void removeAll() {			
			card_id.clear();
			card_name.clear();
			card_desc.clear();	
			card_price.clear();
			card_count.clear();
		}
		
		/**
		 * Appends one entry to each list at the same index. It does not call notifyDataSetChanged,
		 * which works only because showList adds all rows before setAdapter.
		 */
		public void addItem(String sId,String sName, String sDesc,String sPrice,String sCount) {			
			card_id.add(sId);
			card_name.add(sName);
			card_desc.add(sDesc);	
			card_price.add(sPrice);
			card_count.add(sCount);
		}
		
	}
	
}
