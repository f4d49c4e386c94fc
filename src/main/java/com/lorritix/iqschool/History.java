/*
 * Shows a review screen of past question results grouped into four categories (1, 2, 3 and 50). It
 * has a row of category buttons, two list views sharing one adapter inside a view flipper, and a
 * dialog for erasing a category's records. Tapping a category button resets the button row,
 * reloads the adapter from Utils.getWordresult and flips to the other list view with a slide
 * animation. Category 3 opens only while isFreeRegVersion is false; otherwise a registration
 * dialog appears. Each row offers a bug report link and a Facebook share whose outcome returns
 * through onActivityResult and the UiLifecycleHelper, while a static looping MediaPlayer follows
 * the activity lifecycle.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdView;
import com.lorritix.iqschool.facebook.FBLoginFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class History extends Activity
{
	/**
	 * Static, so it is shared by every instance of this activity and by any caller of
	 * playLoopSound; null means no background loop is playing, and each start path checks for null
	 * first so a second loop is not stacked.
	 */
	public static MediaPlayer mp1= null;	
    /**
     * Refreshed in onCreate from Utils.isFreeRegCheck; while true, the category 3 button opens the
     * registration dialog instead of its list. Being static, the value carries across instances.
     */
    public static boolean isFreeRegVersion=false;
    /**
     * Forwards lifecycle calls and activity results to the Facebook SDK; it must receive onCreate,
     * onResume and onActivityResult so share dialogs launched from rows can report back.
     */
    private UiLifecycleHelper uiHelper;
    private ImageView ImgBlackboard;
	private TextView TvTitle;
	private RelativeLayout RbtnClass01,RbtnClass02,RbtnClass03,RbtnClass50,rTvTitle,rImgQAsk,rlistView
								,rImgClear,rImgBack,rImgADMod;
							
	private ImageButton btnClass01=null ,btnClass02=null,btnClass03=null,btnClass50=null
											  ,ImgQAsk,ImgClear=null,ImgBack=null;
									
	private ImageView imgClass01,imgClass02,imgClass03,imgClass50;		
	private ViewFlipper mlistFlipper; 
	private ListView listView01, listView02,lv;
    private LayoutInflater factory;
    /**
     * One adapter is built in showList() and attached to both list views, so refreshing it updates
     * whichever list the flipper is showing.
     */
    private StockAdapter listadp;		
    /**
     * Measured once in onCreate and used by getX, getY, getFont and the ViewHolder sizing, so
     * these must be set before findViews runs.
     */
    private int screenWidth;
	private int screenHeight;	
	private AdView adView;
    /**
     * A new receiver is created in every onResume and unregistered in onPause.
     */
    private ScreenBroadcast mReceiver = null;  
    /**
     * Holds the last inflated clear-confirmation layout; each confirmClear call replaces it.
     */
    private View v1 = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    //取消標題 後面這行是全螢幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before setContentView, otherwise Android throws
        // when the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
	    // The helper is created and given onCreate before the content view so it can pick up any
	    // pending state saved in savedInstanceState.
	    uiHelper = new UiLifecycleHelper(this, new FBLoginFragment().callback);	    
	    uiHelper.onCreate(savedInstanceState);
        
	    setContentView(R.layout.history);

        //全螢幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //取得螢幕寬、高
        WindowManager w = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
	    // The display size in pixels read here drives every size and position calculation on this
	    // screen.
	    Display d = w.getDefaultDisplay();  
	    screenWidth =d.getWidth();
	    screenHeight =d.getHeight();		
		// Must follow the size reads, because findViews positions views through getX and getY, and
		// precede showList, which attaches the adapter to the list views found here.
		findViews();
        isFreeRegVersion = Utils.isFreeRegCheck(this);    
        // The no-argument overload loads category 1, matching the default mWordKind and the blue
        // first button set in findViews.
        showList();  
         // A loop already started by another instance is left playing rather than creating a
         // second player.
         if(mp1==null)       			   
        	 playLoopSound(this , R.raw.background1); 
        // Shows this screen's first-use tip through Utils, sized from the screen width with a
        // factor of 3.
        Utils.firstUseMsgFullscreen(this,"HistoryTip",
        		getString(R.string.history_firstuse),screenWidth,3f);		
		
    }
	
	/**
	 * Binds every view, sizes each container in tenths of the screen, wires the click and touch
	 * listeners, and loads an ad only in the non-pay build.
	 */
	private void findViews()
	{
		ImgBlackboard= (ImageView) findViewById(R.id.ImgBlackboard);
		// The blackboard image differs only by the Main.isPayVersion2 flag.
		if (Main.isPayVersion2)
			 ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
		 else
			 ImgBlackboard.setImageResource(R.drawable.bg_level_c);
		
		RbtnClass01= (RelativeLayout) findViewById(R.id.RbtnClass01);
		RbtnClass02= (RelativeLayout) findViewById(R.id.RbtnClass02);
		RbtnClass03= (RelativeLayout) findViewById(R.id.RbtnClass03);
		RbtnClass50= (RelativeLayout) findViewById(R.id.RbtnClass50);
		
		// Arguments are width, height, left and top in screen tenths. The four category buttons
		// share a 1.825 by 1.1 size at top 2.4 and step left by 1.825 from 1.2 (1.2, 3.025, 4.85,
		// 6.675), so they sit side by side. With a 1280-pixel width, getX(1.825) is 128 × 1.825 =
		// 233.6, truncated to 233 px.
		setRelativeLayout(RbtnClass01,getX(1.825f),getY(1.1f),getX(1.2f),getY(2.4f));
		setRelativeLayout(RbtnClass02,getX(1.825f),getY(1.1f),getX(3.025f),getY(2.4f));
		setRelativeLayout(RbtnClass03,getX(1.825f),getY(1.1f),getX(4.85f),getY(2.4f));
		setRelativeLayout(RbtnClass50,getX(1.825f),getY(1.1f),getX(6.675f),getY(2.4f));
		
		btnClass01 = (ImageButton) findViewById(R.id.btnClass01);
		btnClass02 = (ImageButton) findViewById(R.id.btnClass02);
		btnClass03 = (ImageButton) findViewById(R.id.btnClass03);
		btnClass50 = (ImageButton) findViewById(R.id.btnClass50);
		
	 	imgClass01 =(ImageView) findViewById(R.id.imgClass01);
		imgClass02 =(ImageView) findViewById(R.id.imgClass02);
		imgClass03 =(ImageView) findViewById(R.id.imgClass03);
		imgClass50 =(ImageView) findViewById(R.id.imgClass50);
		
		btnClass01.setOnClickListener(OnMainClick);	
		btnClass02.setOnClickListener(OnMainClick);	
		btnClass03.setOnClickListener(OnMainClick);	
		btnClass50.setOnClickListener(OnMainClick);		
	
		// Category 1 starts highlighted, matching the initial mWordKind of 1.
		btnClass01.setBackgroundResource(R.drawable.keypad_blue);
		Utils.runAnticipateOverShootInterpolatorAnimationOn(this, imgClass01, 4, true,null,true );
		
		rlistView=(RelativeLayout) findViewById(R.id.rlistView);
		// The list area spans 7.3 by 5.0 tenths, starting 1.2 across and 3.5 down, just below the
		// category row.
		setRelativeLayout(rlistView,getX(7.3f),getY(5.0f),getX(1.2f),getY(3.5f));
		
		listView01= (ListView) findViewById(R.id.listView01);
		listView02= (ListView) findViewById(R.id.listView02);
		
		// Both lists share this listener, which only vibrates; row actions go through the row
		// buttons.
		listView01.setOnItemClickListener(listfuntion);
		listView02.setOnItemClickListener(listfuntion);
		
		rTvTitle= (RelativeLayout) findViewById(R.id.rTvTitle);
		setRelativeLayout(rTvTitle,getX(2f),getY(2f),getX(0.5f),getY(1.7f));
		
		TvTitle= (TextView) findViewById(R.id.TvTitle);
		// getFont turns a share of the screen width into a text size; see getFont for the
		// arithmetic.
		TvTitle.setTextSize(getFont(3f)); 
		
		rImgQAsk= (RelativeLayout) findViewById(R.id.rImgQAsk);
   		setRelativeLayout(rImgQAsk,getX(1f),getY(1.8f),getX(0.5f),getY(7.4f));
   		ImgQAsk =(ImageButton) findViewById(R.id.ImgQAsk);
   		ImgQAsk.setOnClickListener(OnMainClick);
   		// The touch listener only adds a shake on press and returns false, so the click listener
   		// still fires.
   		ImgQAsk.setOnTouchListener(OnMainTouch);
   		
   		rImgClear= (RelativeLayout) findViewById(R.id.rImgClear);
   		setRelativeLayout(rImgClear,getX(0.8f),getY(1.34f),getX(8.7f),getY(7.9f));
   		ImgClear =(ImageButton) findViewById(R.id.ImgClear);
   		ImgClear.setOnClickListener(OnMainClick);
   		ImgClear.setOnTouchListener(OnMainTouch);
   		
   		rImgBack= (RelativeLayout) findViewById(R.id.rImgBack);
   		setRelativeLayout(rImgBack,getX(1f),getY(1.5f),getX(8.6f),getY(1.7f));
   		ImgBack =(ImageButton) findViewById(R.id.ImgBack);
   		ImgBack.setOnClickListener(OnMainClick);
   		ImgBack.setOnTouchListener(OnMainTouch);   		
   		
   		rImgADMod= (RelativeLayout) findViewById(R.id.rImgADMod);
   		// Ads load only when Main.isPayVersion2 is false; adView otherwise stays null, which
   		// onDestroy checks.
   		if(!Main.isPayVersion2)//已啟動廣告
   			this.adView =Utils.pullADlayout(this,rImgADMod ,false  );
   		
   		mlistFlipper=(ViewFlipper) findViewById(R.id.listflipper);   		
	}
	
	 /**
	  * Row taps give haptic feedback only.
	  */
	 private AdapterView.OnItemClickListener listfuntion = new     AdapterView.OnItemClickListener()
     { public void     onItemClick(AdapterView<?> a, View v,
             int position, long id)
    	 {   Utils.runVibrate( History.this );	   
       }
	};
	 	
     //按下選單按鈕
	private View.OnClickListener OnMainClick= new View.OnClickListener()
	{        

		// Separate if statements compare the source against each button. For categories 1, 2 and
		// 50 a switch happens only when that category is not already selected, so a second tap on
		// the active one does nothing beyond the click sound and vibration.
		@Override
		public void onClick( View source) 
		{ 
		
		   Utils.playSound( History.this , R.raw.click , null);
		   Utils.runVibrate( History.this );
		   
		   // Each category switch follows the same order: highlight, play the icon animation, set
		   // mWordKind, call onCleanBtnKind (which animates the previous icon using lastWordKind
		   // and then records the new kind), then showList to reload and flip.
		   if (source==btnClass01&&mWordKind!=1)
	        {	
		     	btnClass01.setBackgroundResource(R.drawable.keypad_blue);
		     	Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass01, 3, true,null,true );
		      	mWordKind=1;
		      	onCleanBtnKind(mWordKind);
		      	showList(mWordKind); 
		      	
	         }   
		   if (source==btnClass02&&mWordKind!=2)
	        {	
		      btnClass02.setBackgroundResource(R.drawable.keypad_blue);
		      Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass02, 3, true,null,true );
		      mWordKind=2;
		     onCleanBtnKind(mWordKind);		      
		     showList(mWordKind);
	         }   
		   
		   // Category 3 is gated by isFreeRegVersion; while that flag is true, the registration
		   // dialog opens whatever the current category is.
		   if (source==btnClass03)
	       {       if (!isFreeRegVersion)//pay付費登入
	                {   
	    	    	    if(mWordKind!=3)
	    	    	    {
	    	    	    	btnClass03.setBackgroundResource(R.drawable.keypad_blue);
	    		            Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass03, 3, true,null,true );
	    		     	mWordKind=3; 
	    		     	onCleanBtnKind(mWordKind);    		      	
	    		        showList(mWordKind);
	             }
	                }
	                else //使用者試用登入
	                {
	   	                regDialog();	               
	                }
	         }
		   
		 
	       
	       
		   if (source==btnClass50&&mWordKind!=50)
	        {	
		      btnClass50.setBackgroundResource(R.drawable.keypad_blue);
		      Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass50, 3, true,null,true );
	     	  mWordKind=50;	 
	     	  onCleanBtnKind(mWordKind);
	          showList(mWordKind);
	          }   
		   
		   // Closing uses the same fade transition as the back key in onKeyDown.
		   if (source==ImgBack)
		    {
			 finish();
			 History.this.overridePendingTransition(R.anim.fade, R.anim.anim_out);
	       }   
		   
		   if (source==ImgQAsk)
		   { 		   			   
			  Utils.goToQAskUrl(History.this);
		   }
		   if (source==ImgClear)
		   { 		     
			   confirmClear();
		   }
 
	     }
		
		// Builds a full-screen dialog from the examreg layout. Its buttons are found through
		// dialog.findViewById, which works once setContentView has run.
		private void regDialog() 
		  {
	          	  
			  	LayoutInflater factory = LayoutInflater.from(History.this );
	            View v1=factory.inflate(R.layout.examreg, null);
	            final EditText Regedt=(EditText) v1.findViewById(R.id.Regedt);
	            final TextView tReginfo=(TextView) v1.findViewById(R.id.tReginfo);
	            tReginfo.setTextSize(getFont(3.8f));
	            Button RegBtnUpload,RegBtnExit,RegBtnBattleResult;		 
		        final Dialog dialog = new Dialog( History.this , R.style.Dialog_Fullscreen);//建立Diolag
		        dialog.setContentView(v1);        
		        dialog.setTitle(getString(R.string.dialog_inputwordname));  
		        // Not cancelable, so the back key cannot dismiss it; only its own buttons close
		        // it.
		        dialog.setCancelable(false);
		        
		        dialog.setOnShowListener(new DialogInterface.OnShowListener()
		        {
		        	 @Override
					  
					public void onShow(DialogInterface arg0)
				    {
							//隱藏小鍵盤 
		             InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		             // Hides the soft keyboard when the dialog appears, using the edit field's
		             // window token.
		             im.hideSoftInputFromWindow(Regedt.getWindowToken(), 0);  
		             
		             Utils.playExamSound(History.this , R.raw.bell , null);
		             
					}
		        });
		        
		        RegBtnUpload= (Button) dialog.findViewById(R.id.RegBtnUpload);		        
		        RegBtnUpload.setOnClickListener(new View.OnClickListener()
		        {
					
					@Override
					public void onClick(View arg0) 
					{
						Utils.playExamSound(History.this , R.raw.bellright , null);						
						// The typed key is stored under "key_reg" before the check, so
						// Utils.isRegSuccess reads the new value.
						Utils.setStringSet(History.this, "key_reg",Regedt.getText().toString());			    				    		
						 
						// When Utils.isRegSuccess returns false, this branch clears
						// isFreeRegVersion, shakes the category 3 container and closes the dialog,
						// so the next tap on category 3 opens its list. The other branch keeps the
						// dialog open and shows the input prompt text.
						if (!Utils.isRegSuccess(History.this))//再次檢查是否登入成功
			    		{
						
						 isFreeRegVersion=false;
				    		 // 晃動類別按鈕
				    		 Utils.runshakeScaleAnimationOn(History.this, RbtnClass03);
				    		 dialog.cancel();
						}
						else 
						{
							tReginfo.setText(R.string.sys_msg_reg_plzinput);
								
						}
						 
					}
				});	
		        
		        RegBtnExit= (Button) dialog.findViewById(R.id.RegBtnExit);
		        RegBtnExit.setOnClickListener(new View.OnClickListener()
		        {
					
					@Override
					public void onClick(View arg0) 
					{
						Utils.playExamSound(History.this , R.raw.bellcancel , null);
						dialog.cancel();
					}
				});
		        
		        RegBtnBattleResult= (Button) dialog.findViewById(R.id.RegBtnBattleResult);
		        RegBtnBattleResult.setOnClickListener(new View.OnClickListener()
		        {
					
					@Override
					public void onClick(View arg0) 
					{
						Utils.playExamSound(History.this , R.raw.bellright , null);
						
						// Opens the store URL from Utils.getMarketUrl; if no activity can handle
						// it, startActivity throws and a short toast is shown instead.
						Intent browse = new Intent( Intent.ACTION_VIEW , 
								Uri.parse(Utils.getMarketUrl(History.this)));
												
						try
						{
							startActivity( browse );
						}
						catch(Exception e)
						{
						  Toast.makeText(History.this ,R.string.market_error, Toast.LENGTH_SHORT).show();
						}
					}
				});	
		        dialog.show();//顯示dialog
						
		  }
		
	};
	//按下按鈕時的晃動動畫
		private View.OnTouchListener OnMainTouch= new View.OnTouchListener()
	{
		@Override
		public boolean onTouch( View source ,MotionEvent event)
		{
			  // Only ACTION_DOWN on the back or question button triggers a shake; for the question
			  // button the container rImgQAsk is shaken rather than the button itself.
			  switch (event.getAction())
			 {
			   case MotionEvent.ACTION_DOWN:
			    if (source==ImgBack)
			    {
			    	Utils.runshakeScaleAnimationOn(History.this, ImgBack);
			    }
                 if (source==ImgQAsk)
                 { 		   			   
			      Utils.runshakeScaleAnimationOn(History.this, rImgQAsk);       		   					   
                 }   
			    break;	    

			   default : break;
			 } 
			  // Returning false leaves the event unconsumed, so the click listener still runs on
			  // release.
			  return false; 
			}
	  };
	 
	  
	  /**
	   * The category selected before the current switch; onCleanBtnKind reads it to animate that
	   * icon out, then stores the new value.
	   */
	  public int lastWordKind=1;
	  
	  /**
	   * Holds 1, 2, 3 or 50, and is used for loading, clearing and the category label in
	   * confirmClear.
	   */
	  private int mWordKind=1;//類別
	  
	  /**
	   * The parameter shadows the field of the same name, and the value passed in becomes
	   * lastWordKind. Plays the icon animation with its last argument false on the previous
	   * category's icon, then sets all four button backgrounds to yellow. A lastWordKind outside
	   * the four values animates nothing.
	   */
	  private void onCleanBtnKind(int mWordKind)
	  {    
		  if(lastWordKind==1)	  
			  Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass01, 4, true,null,false );
		  else if(lastWordKind==2)	  
			  Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass02, 4, true,null,false );
		  else if(lastWordKind==3)	  
			  Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass03, 4, true,null,false );
		  else if(lastWordKind==50)	  
			  Utils.runAnticipateOverShootInterpolatorAnimationOn(History.this, imgClass50, 4, true,null,false );
	    		  		    		 
		    	btnClass01.setBackgroundResource(R.drawable.keypad_yellow);   
		    	btnClass02.setBackgroundResource(R.drawable.keypad_yellow);   
		    	btnClass03.setBackgroundResource(R.drawable.keypad_yellow); 
		    	btnClass50.setBackgroundResource(R.drawable.keypad_yellow); 
		    	
		    	lastWordKind=mWordKind;
		  }
	  
	  /**
	   * Must run once before showList(int), because that overload reuses listadp without creating
	   * it.
	   */
	  private void showList()
	  {
		 ArrayList<Wordresult> resultlist= Utils.getWordresult(this,1,null);
		 listadp= new  StockAdapter(this);
		 // On a fresh adapter resultlist is still null, and removeAll skips null or empty lists.
		 listadp.removeAll();
		 // addItem keeps this list reference itself, so a later removeAll clears this same list.
		 listadp.addItem(resultlist);
		 listView01.setAdapter(listadp);
		 listView02.setAdapter(listadp);
	  }
	  /**
	   * Reloads the shared adapter for a category and flips to the next child of the flipper.
	   * Since every call flips, consecutive calls alternate between the two list views.
	   */
	  private void showList(int mkind)
	  {
		 ArrayList<Wordresult> resultlist= Utils.getWordresult(this,mkind,null);
		 listadp.removeAll();
		 listadp.addItem(resultlist);
		 listadp.notifyDataSetChanged();
		 // Selection is reset on both lists so the one sliding in starts at the top.
		 listView01.setSelection(0);
		 listView02.setSelection(0);
		
			  mlistFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
			  mlistFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
			  mlistFlipper.showNext();
	  }
	  
	  /**
	   * Asks for confirmation before erasing the current category's records, showing an eraser
	   * card with the category's name.
	   */
	  private void confirmClear()
	  {	
			factory = LayoutInflater.from(History.this );
		    v1=factory.inflate(R.layout.examcarduse, null);
	        ImageView img=(ImageView) v1.findViewById(R.id.img);
	        TextView item_top=(TextView) v1.findViewById(R.id.item_top);
	        TextView item_desc=(TextView) v1.findViewById(R.id.item_desc);
	        TextView item_qty=(TextView) v1.findViewById(R.id.item_qty);
	        img.setImageResource(R.drawable.eraser_o);
	        item_top.setText(getString(R.string.eraser_use));
	        item_desc.setText(getString(R.string.eraser_use_desc));
	        
	       try {
	        // The label is found by building the resource name "kind_" plus mWordKind, e.g.
	        // "kind_50". If no such string exists, getIdentifier returns 0 and getString throws;
	        // the exception is logged and the quantity text keeps its layout value.
	        item_qty.setText("\n類別："+ getString(getResources().getIdentifier("kind_"+this.mWordKind,"string",getPackageName())));
	        } catch (Exception e) 
	        {
	        Log.i("confirmClear",e.getMessage());
	          
	        }
	        final Dialog dialog = new Dialog( this , R.style.Dialog_Fullscreen);//建立Diolag
	        dialog.setContentView(v1);        
	        dialog.setTitle(  getString(R.string.eraser_use));  
	        dialog.setCancelable(false);
	        
	        dialog.setOnShowListener(new DialogInterface.OnShowListener()
	        {
	        	 @Override
				  
				public void onShow(DialogInterface arg0)
			    {
		             Utils.playExamSound(History.this , R.raw.bell , null);
		             
				}
	        });
	      
	        Button btnUpload = (Button) dialog.findViewById(R.id.itemBtnUseCard);		        
	        btnUpload.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View arg0) 
				{
					
					Utils.playExamSound(History.this , R.raw.bellright , null);
					// Clears stored results for the category selected when the button is pressed;
					// showList then reloads and flips to the emptied list.
					Utils.clearWordresult(History.this, mWordKind, null);
					showList(mWordKind);
					dialog.cancel();										 
				}
			});	
	        
	        Button btnCancel= (Button) dialog.findViewById(R.id.itemBtncancel);
	        btnCancel.setOnClickListener(new View.OnClickListener()
	        {					
				@Override
				public void onClick(View arg0) 
				{
					Utils.playExamSound(History.this , R.raw.bellcancel , null);
					dialog.cancel();
				}
			});
	        
	        
	        dialog.show();//顯示dialog      
	   
	  }

	  /**
	   * Handles the two per-row buttons, keyed by view id, and carries the row's Wordresult so the
	   * share text comes from the item the row was bound to.
	   */
	  class ItemButton_Click implements View.OnClickListener,View.OnTouchListener{

		    private int position;
		    private Context Context;
		    private Wordresult wordresult; 	    
		   
		    ItemButton_Click(Context context, int pos,Wordresult result) {
		        this.Context = context;
		        this.position = pos;
		        this.wordresult = result;
		        
		    }
      
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	 // Touch only shakes the pressed button on ACTION_DOWN and returns false so
		    	 // onClick still runs.
		    	 switch (event.getAction())
				 {
				   case MotionEvent.ACTION_DOWN:
				    switch( v.getId())
			        {
			         case R.id.imgbtnfb://分享到Facebook
			        	  Utils.runshakeScaleAnimationOn( History.this ,v );
			           break;
			         case R.id.imgbtn://回報錯誤
			        	  Utils.runshakeScaleAnimationOn( History.this ,v );
				        break;
			        }	          
				    			    	
				    break;
				   default : break;
				 } 
			    return false;
		    	
			}
		    
			@Override
		    public void onClick(View v)
		     {			
		    	Utils.playSound( History.this , R.raw.click , null);
		        Utils.runVibrate( History.this );
		        switch( v.getId() )
		        {
		         case R.id.imgbtnfb:
		        	 // Stored in a static field so onActivityResult can update this button's icon
		        	 // when the share dialog reports back.
		        	 tempBtnFBshare =(ImageButton) v;//紀錄
		        	 // Falls back to the default image string if getAPPinfo's background lookup
		        	 // has not assigned a value yet.
		        	 if(getAPPImg==null)
		        		 getAPPImg =getString(R.string.fb_post_img);
		        	final String APP_NAME = getString(R.string.app_name);			
		        	// The share text is the title followed by the four choices numbered 1 to 4,
		        	// each on its own line.
		        	String mContent=wordresult.title+"\n1."+wordresult.choice1+"\n2."+
		        					 wordresult.choice2+"\n3."+wordresult.choice3+"\n4."+wordresult.choice4;		        	
		        	// Publish the post using the Share Dialog
		        	FacebookDialog shareDialog = Utils.createShareDialogBuilder(History. this,APP_NAME,mContent,getAPPImg).build();
		        	// Tracking the pending call lets uiHelper match the result later delivered to
		        	// onActivityResult.
		        	uiHelper.trackPendingDialogCall(shareDialog.present());	
		             
			     break;
		       
		         case R.id.imgbtn ://回報錯誤
	        	  Utils.goToBugreport(History. this);
		        break;
                }
		    }
		}	  
	  
		/**
		 * Runs the lookup on a new thread so the network request stays off the UI thread; the
		 * result lands in getAPPImg, which the share action reads.
		 */
		private void getAPPinfo()
		{
			 Runnable runnable = new Runnable() 
			  {
				 public void run() 
				 {
			   	  // a potentially time consuming task	   	 
			   		 try{
			   			   					   			   					
						      // Requests this app's record by package name from a JSON lookup
						      // service over HTTPS.
						      HttpGet get = new HttpGet("https://42matters.com/api/1/apps/lookup.json?" 
							     								+ "p=" +getPackageName()
							     								+"&access_token=YOUR_ACCESS_TOKEN");				      
							      HttpResponse httpResponse = new DefaultHttpClient().execute(get);
							     
							      String jsonstr = EntityUtils.toString(httpResponse.getEntity());
		                      
		                         // The body is parsed only when its first ten characters match the
		                         // expected opening key; any other body uses the default image. A
		                         // body shorter than ten characters makes substring throw, and the
		                         // catch applies the same default.
		                         if (jsonstr.substring(0, 10).equals("{\"cat_int\""))
		                        {		                        	 
		                        	 JSONObject objson = new JSONObject(jsonstr);	                        
		                        	                                              	  
		                        	 // The "icon" field becomes the share image.
		                        	 getAPPImg = objson.getString("icon");
		                        } 
		                        else
		                        {
		                        	getAPPImg=getString(R.string.fb_post_img);
		                        }
		                        
				      	}
				        catch (Exception e) 
				        {
				        	// Any failure in networking, parsing or the missing field falls back
				        	// to the default image resource string.
				        	getAPPImg=getString(R.string.fb_post_img);
				        }
			      }
			   };
			   new Thread(runnable).start();						
				
			
		}
		
		/**
		 * Image reference for Facebook shares, set by getAPPinfo or onResume, or by the share
		 * click if still null.
		 */
		private String getAPPImg;
		public static ImageButton tempBtnFBshare;
        /**
         * Adapter backing both list views; it holds a reference to whatever list was last passed
         * to addItem.
         */
        public class StockAdapter extends BaseAdapter 
        {
        	
        	private ArrayList<Wordresult> resultlist;
        	private LayoutInflater mInflater;
        	private Context context;

        	public StockAdapter( Context mcontext) 
        	{
        		this.mInflater = LayoutInflater.from( mcontext );
        		this.context=mcontext;
        	}

        	@Override
        	public int getCount() {

        		// resultlist is set by addItem, which showList calls before attaching the adapter,
        		// so the list exists when a list view asks for the count.
        		return resultlist.size();
        	}

        	/**
        	 * Gets the data item associated with the specified position  in the  
        	 * data set.
        	 *
        	 * @param position Position of the item whose data we want within the   
        	 *  adapter's    data set. 
        	 * @return The data at the specified position.
        	 */
        	@Override
        	public Object getItem(int position) {

        		return resultlist.get(position);
        	}

        
        	@Override
        	public long getItemId(int position) {

        		// The position doubles as the row id.
        		return position;
        	}

        	@Override
        	public View getView(final int  position, View convertView, ViewGroup parent) 
        	{   	
        		ViewHolder holder;
        		// Rows are inflated once and then recycled; the ViewHolder stored as the tag
        		// avoids repeated findViewById calls and repeated sizing work.
        		if (convertView == null) 
        		{
        			convertView=mInflater.inflate(R.layout.word_list_item_3 , null);
        			holder=new ViewHolder( 
        					(ImageView) convertView.findViewById(R.id.img),
        					(TextView) convertView.findViewById(R.id.item_top_left),
        					(TextView) convertView.findViewById(R.id.item_top_right),
        					(TextView) convertView.findViewById(R.id.item_bottom_left),
        					(TextView) convertView.findViewById(R.id.item_bottom_right),
        					(ImageButton) convertView.findViewById(R.id.imgbtn),
        					(ImageButton) convertView.findViewById(R.id.imgbtnfb));       					
        			convertView.setTag(holder);
        		} 
        		else 
        		{ 
        			holder = (ViewHolder) convertView.getTag();       			
        		}
        		    try {
        		    	
        		    	 // The level icon is found as a drawable named "level" plus the item's
        		    	 // level; any exception during the lookup is logged and the row is still
        		    	 // filled.
        		    	 holder.imgLevel.setImageResource(context.getResources().getIdentifier
        		         ("level"+resultlist.get(position).level,"drawable",context.getPackageName()) );
					} catch (Exception e) {
						Log.i("History:BaseAdapter",e.getMessage());
					}
        		    
        		    holder.txtTitle.setText(resultlist.get(position).title.toString());
        		    // Top-right text is cleared on every bind so recycled rows drop old text.
        		    // Next, the answer label picks choice1 to choice4 by ans, and any other ans
        		    // value leaves it empty.
        		    holder.txtTopRight.setText("");
        		   
        		  
        		     //答案
        		    if (resultlist.get(position).ans==1)
        			  holder.txtAnswer.setText("答案:"+resultlist.get(position).choice1.toString());
        		     else if (resultlist.get(position).ans==2)
        		      holder.txtAnswer.setText("答案:"+resultlist.get(position).choice2.toString());
        		     else if (resultlist.get(position).ans==3)
        			 holder.txtAnswer.setText("答案:"+resultlist.get(position).choice3.toString());
        		     else if (resultlist.get(position).ans==4)
                     holder.txtAnswer.setText("答案:"+resultlist.get(position).choice4.toString());
    		     else
	                 holder.txtAnswer.setText("");
        		     
        		    //顯示答錯率 = (答錯次數 ÷ 出題次數) × 100％
        		    int errorCount=resultlist.get(position).errorcount;
        		    int viewCount=resultlist.get(position).viewcount;
        		    DecimalFormat df = new DecimalFormat();
        		     // Minimum and maximum fraction digits are both 1, so exactly one decimal
        		     // shows: 2 errors in 4 views gives 50.0%.
        		     df.setMaximumFractionDigits(1);
        		     df.setMinimumFractionDigits(1);
        		    // The 100.0 forces double arithmetic so integer division does not truncate: 3
        		    // errors in 8 views gives 37.5%, and 1 in 3 gives 33.3%.
        		    String errorRate=df.format(errorCount*100.0/viewCount)+"%";        		    
        		    holder.txtErrorRate.setText("錯誤率："+errorRate);
        		    
        		    // Listeners are replaced on every bind because recycled rows would otherwise
        		    // act on the item they were first bound to; separate instances serve click and
        		    // touch.
        		    holder.btnBugReport.setOnClickListener(new ItemButton_Click( History.this,position,resultlist.get(position)));
        		    holder.btnBugReport.setOnTouchListener(new ItemButton_Click( History.this,position,resultlist.get(position)));
        		    holder.btnFbShare.setOnClickListener(new ItemButton_Click( History.this,position,resultlist.get(position)));
        		    holder.btnFbShare.setOnTouchListener(new ItemButton_Click( History.this,position,resultlist.get(position)));
        		    return convertView;
        	}

       

        		public void removeitem(int index)
        		{
        			if (index>=0)
        			{
        				notifyDataSetChanged();
        			}
        		}
        		/**
        		 * Clears in place, so the list object last passed to addItem becomes empty.
        		 */
        		public void removeAll()
        		{
        			if ( (resultlist!=null) && (resultlist.size()!=0) )
        				resultlist.clear();
        		}
               
        		/**
        		 * Stores the caller's list as it is; later changes to that list appear in the rows
        		 * after notifyDataSetChanged.
        		 */
        		public void addItem(ArrayList<Wordresult> mresultlist)
        		{
        			resultlist=mresultlist;      			
        		}

        	
        		/**
        		 * Caches a row's views. Its constructor also sizes the level icon and report
        		 * button and sets the text sizes, so that work happens once per inflated row
        		 * rather than on every bind.
        		 */
        		private class ViewHolder 
        		{  	
        			ImageView imgLevel;
        			TextView txtTitle;
        			TextView txtTopRight;
        			TextView txtAnswer;
        			TextView txtErrorRate;
        			ImageButton btnBugReport;
        			ImageButton btnFbShare;
        		LinearLayout.LayoutParams iconparam,imgbtnparam ;
        			public ViewHolder(ImageView micon,TextView mtext1,TextView mtext2,TextView mtext3,TextView mtext4,ImageButton mImgbtn1,ImageButton mImgbtn2) 
        			{
        		iconparam = (LinearLayout.LayoutParams) micon.getLayoutParams();
                // The icon is scaled from the screen size through Utils helpers, with factors 1
                // across and 1.6 down.
                iconparam.width=Utils.getX(screenWidth,1f);
                iconparam.height=Utils.getY(screenHeight,1.6f);
        		micon.setLayoutParams(iconparam);    
        		mtext1.setTextSize(Utils.getFont(context,screenWidth,2.5f));                
                mtext2.setTextSize(Utils.getFont(context,screenWidth,2f));        		
        		mtext3.setTextSize(Utils.getFont(context,screenWidth,2f)); 
        		mtext4.setTextSize(Utils.getFont(context,screenWidth,1.7f));
        		
        		imgbtnparam = (LinearLayout.LayoutParams) mImgbtn1.getLayoutParams();
        		imgbtnparam.width=Utils.getX(screenWidth,0.4f);
                imgbtnparam.height=Utils.getY(screenHeight,0.7f);
        		mImgbtn1.setLayoutParams(imgbtnparam);   
        		
        		imgLevel =micon;  
        		txtTitle =mtext1;        			
        		txtTopRight =mtext2;
        		txtAnswer =mtext3;        		
        		txtErrorRate =mtext4;
        		btnBugReport =mImgbtn1;
        		btnFbShare =mImgbtn2;
        	}}
        	
        }
        
      @Override
       protected void onStop() 
       {
    	 super.onStop();
         // Analytics stop here pairs with the start in onStart.
         Utils.GoogleAnalyticsStop(this);
       }
       
     @Override
      protected void onStart()
      { super.onStart();
        Utils.GoogleAnalyticsStart_View(this,"百科總複習");    	
      }
	
	
	@Override
	public void onRestart()
	{
		// Restarts the background loop on return, since onPause released it.
		super.onRestart();		
		if(mp1==null)		
	       playLoopSound(this ,R.raw.background1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only completion is handled; an error leaves the share button as it was.
	        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                   // tempBtnFBshare is the row button recorded when the share was launched.
                   new AnimUtils().SmallBeatAnim(tempBtnFBshare);
               	   if (FacebookDialog.getNativeDialogDidComplete(data)) 
	            	{
	            		// A completed native dialog counts as success only when it reports a
	            		// gesture other than null or "cancel"; a cancel, a missing gesture or an
	            		// incomplete dialog all set the error icon.
	            		if ((FacebookDialog.getNativeDialogCompletionGesture(data)==null)||
	            				"cancel".equals(FacebookDialog.getNativeDialogCompletionGesture(data))) 
	            		{	            			
	            			tempBtnFBshare.setImageResource(R.drawable.icon_fbshare_error);	            			            		
	            		} 
	            		else 
	            		{
	            			tempBtnFBshare.setImageResource(R.drawable.icon_fbshare_succ);
	            		}
	            		
	            	}	
	            	else
	            	{
	            		tempBtnFBshare.setImageResource(R.drawable.icon_fbshare_error);
	            	}
	       
                }
            });
	        
	        
	}
	
	@Override
	public void onResume() 
	{	
		super.onResume();
		
		// ACTION_USER_PRESENT arrives after the user unlocks, restarting the loop stopped by
		// onPause when the screen went off.
		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			@Override
			public void onAction(String action) {
				if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT))//螢幕開啟
				{
		 			 if(mp1==null)
		 			    playLoopSound(History.this, R.raw.background1);
		 		}
			}
		});
		Utils.registerReceiver(this, mReceiver);
		
		try{     
			 // The loop also starts when the application's stored screen state equals 1; any
			 // failure here, including the cast, is printed and ignored.
			 MyApplication appState= ((MyApplication)getApplication());
			 int state=appState.getScreenState();
			  if( (mp1==null)&&
				 (state== 1))
			     playLoopSound(this, R.raw.background1);
	   	  }catch(Exception e)
	   	  {	   		  
	   		  e.printStackTrace();
	   	  }	
		// uiHelper must receive onResume for share results to be tracked.
		uiHelper.onResume();
	
		 //偵測網路環境
        ConnectivityManager cManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
       
        // With an available network the app icon is fetched in the background; offline, the
        // default image is used at once.
        NetworkInfo info = cManager.getActiveNetworkInfo();
       
        // 若有網路　更新狀態
        if ((info != null) && info.isAvailable()) 
        {   getAPPinfo();        	      
        }
        else
        	getAPPImg=getString(R.string.fb_post_img);
		
	  	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed here: it plays the click, closes with the same fade transition as the
		// back button and returns true; every other key goes to the default handling.
		boolean result=false;
		 
	  switch(keyCode)
	   {	   
	    case KeyEvent.KEYCODE_BACK:						
        Utils.playSound(this , R.raw.click , null);
        			 
        			 finish() ;
        			 overridePendingTransition(R.anim.fade, R.anim.anim_out);
	           
	             result=true;
	     	   break;	

	     	   
	     default:        	
	   	   result= super.onKeyDown(keyCode, event);
	   	   break;
	   }
		
		return result;
	}
	

	
	@Override
	protected void onPause() 
	{
	  super.onPause();
	 // Releasing the player stops the loop whenever the activity leaves the foreground; onRestart,
	 // onResume and the unlock receiver start it again.
	 freeMediaPlayer();
	  if (mReceiver != null) 
	  {
 		 // Pairs with the registration in onResume, which creates a fresh receiver each time.
 		 unregisterReceiver(mReceiver); 
		 
 	   }
	  }
	
	@Override
	protected void onDestroy() 
	{
		  // Released here as well in case the player was started after onPause; adView is non-null
		  // only in the ad build.
		  freeMediaPlayer();
		  if (adView != null) {
		    	 adView.destroy();
		    	}
		  super.onDestroy();
	}
	
	/******************************************BackgroundSound***********************************/
	 public static void playLoopSound(Context cnt , int resid)
     {
		 // Does nothing when the "playexamsound_preference" setting is false; the default is true.
		 if( Utils.getBooleanSet(cnt ,"playexamsound_preference" ,true) )
         {
			  // MediaPlayer.create returns null when the resource cannot be prepared, so the null
			  // check guards setLooping and start.
			  mp1 = MediaPlayer.create(cnt, resid);
		      //設定多媒體物件
		      if (mp1!=null)
		      { mp1.setLooping(true);
		  	    mp1.start();
		  	    // With looping on, onCompletion is not reached during normal playback.
		  	    mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			     {
				    public void onCompletion(MediaPlayer mp)
				    {
					 mp.release();
				    }
			      });
		      };
         }
     }  
	
	public void freeMediaPlayer()
	{
		 // Stops the player if it is playing, releases it, then sets the static field to null so
		 // the start paths create a new one.
		 if(mp1 !=null)
		 {
		   if ( mp1.isPlaying())//如果音樂正在播放中
		     mp1.stop();
		   mp1.release();
		   mp1=null;  
		   
		 }
		 
	}
	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	 {		
		// Returns true without adding any items.
		return true;
	}
		
	/*********************************螢幕轉換畫設定****************************************/	
	
	 private int getX(float x)
	{
	// Maps x tenths of the screen width to pixels, truncating: a width of 1080 and x of 2.4 give
	// 108 × 2.4 = 259.2, stored as 259.
	int result =(int) (((float)screenWidth/10) * x );
	return result;  
	}	 
	
	private int getY(float y)
	{   
	// Same mapping for height: a height of 720 and y of 1.7 give 72 × 1.7 = 122.4, stored as 122.
	int result =(int) (((float)screenHeight/10) * y );
	return result;
	
	}  
	
	private int getFont(float fsize)
	{   
	     float fontsize=0;	     
	     // fsize is a percentage of the screen width in pixels, then divided by scaledDensity
	     // because TextView.setTextSize(float) takes scaled pixels: width 1280 and fsize 3 give
	     // 38.4 px, and a scaledDensity of 2.0 gives round(19.2) = 19.
	     fontsize=((float)screenWidth/100)*fsize; 		
	     final float scale = getResources().getDisplayMetrics().scaledDensity;	
		 return Math.round( fontsize / scale);			
	
		
	} 
	
	private void  setRelativeLayout(RelativeLayout view ,int Width,int Height,int X,int Y)
	{  		
	// The view's params must be RelativeLayout params for this cast; the margins place it from the
	// parent's top-left corner, and the new size takes effect through setLayoutParams.
	RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) view .getLayoutParams();		
	localLayoutParams.leftMargin=X;
	localLayoutParams.topMargin=Y;
	localLayoutParams.width=Width;
	localLayoutParams.height=Height;
    view.setLayoutParams(localLayoutParams);
	}


   	
    	
}
