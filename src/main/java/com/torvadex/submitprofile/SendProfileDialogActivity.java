/*
 * Runs a two-step gift sign-up flow in dialogs. The user picks a gift from three group buttons,
 * optionally picks another gift from that group's list, then enters a name and phone number.
 * EventsChoiceShow inflates the form, sizes its views as fractions of the passed screen width and
 * height, and wires listeners that share a one-element list holding the chosen gift id. Submitting
 * calls PostUserInfo, which posts JSON on a new thread; an error value of "0" opens DialogSMS,
 * whose OK button calls AuthenticateSMS to post the SMS code the same way. Replies come back
 * through runOnUiThread, so the Context passed in must be an Activity, and the overloads that take
 * an ImageView also set it to a logo drawable once the SMS step is done or skipped.
 */
package com.torvadex.submitprofile;

import static com.torvadex.utils.Utils.getStringSet;
import static com.torvadex.utils.Utils.getUserDeviceId;
import static com.torvadex.utils.Utils.setTextSizeBasisMetrics;
import static com.torvadex.utils.Utils.setViewParam;
import static com.torvadex.utils.Utils.setViewXY;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.format.ChoiceSetpData;
import com.torvadex.format.Keys;
import com.torvadex.format.ProfileInfo;
import com.torvadex.utils.AESHelper;
import com.torvadex.utils.Utils;
import com.squareup.picasso.Picasso;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so any state a listener needs travels in final locals or parameters
 * captured by the anonymous classes.
 */
public class SendProfileDialogActivity {                                     

	// Lists the gifts of the chosen group and stores the picked gift
	private static void ShowSetp2Dialog(final Context ctx,
			String GiftGroupName,
			final ArrayList<ChoiceSetpData> ChoiceSetp2DataArray,
			final OnClickListener onClickListenerSetp2,
			final ArrayList<String> ChoiceGiftID,
			final LinearLayout layoutSetp1,
			final LinearLayout layoutWrite,
			final TextView txtChoice) {
		
		// item holds the labels shown in the dialog, and position holds each label's index in
		// ChoiceSetp2DataArray, so a dialog row maps back to the full list; e.g. groups [A, B, A]
		// with group A give position [0, 2].
		List<String> item = new ArrayList<String>();
		 final List<Integer> position = new ArrayList<Integer>();
		for (int i = 0; i < ChoiceSetp2DataArray.size(); i++) {
			// equals is called on each entry's GiftGroupName, so that field must be non-null; if
			// nothing matches, the dialog opens with no rows.
			if (ChoiceSetp2DataArray.get(i).GiftGroupName.equals(GiftGroupName)) {
				item.add(ChoiceSetp2DataArray.get(i).GiftNameShow);
				position.add(i);
			}
		}
		CharSequence[] items = item.toArray(new CharSequence[item.size()]);
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);

		// -1 means no row starts checked, so the listener runs only when the user taps a row.
		b.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				layoutSetp1.setVisibility(View.GONE);
				layoutWrite.setVisibility(View.VISIBLE);
				// which is the dialog row; position.get(which) turns it into a list index, so with
				// position [0, 2] tapping the second row stores the GiftId of entry 2 in slot 0,
				// the slot the submit button reads.
				ChoiceGiftID.set(0,String.valueOf(ChoiceSetp2DataArray.get(
						position.get(which)).GiftId));
				// Overwrites the label that the step-1 listener set as a default, so the text
				// always names the gift whose id is stored.
				txtChoice.setText("贈品："
						+ ChoiceSetp2DataArray.get(position.get(which)).GiftName);
				// One tap both picks a gift and closes the list; the write form was already made
				// visible behind it.
				dialog.dismiss();
			}
		});
		b.show();
	}
	
	/**
	 * Returns the screen width in pixels as it would be in the requested orientation: portrait
	 * gets the shorter side and landscape the longer, whatever the current metrics say. For a
	 * 1080x1920 display, portrait gives 1080 and landscape gives 1920.
	 */
	private static int getScreenSize(int orientation,Context ctx, int screenW, int screenH) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		//螢幕寬度係數
		int returnWidth = dm.widthPixels;
		int returnHeight = dm.heightPixels;
	    // Any orientation value other than the portrait one falls to the landscape branch.
	    if(orientation == Keys.ScreenOrientation.Portrait.getValue()){
	    	if(returnWidth >returnHeight){
	    		// The swap goes through a float and back to int; pixel counts are far below the
	    		// float precision limit, so no value changes.
	    		float temp = returnWidth;
	    		returnWidth = returnHeight;
	    		returnHeight = (int)temp;
	    	}
	    }else{
	    	if(returnWidth <returnHeight){
	    		float temp = returnWidth;
	    		returnWidth = returnHeight;
	    		returnHeight = (int)temp;
	    	}
	    }
	    return returnWidth;
	}

	/**
	 * Counterpart of getScreenSize that returns the height: the longer side for portrait and the
	 * shorter for landscape, so a 1080x1920 display gives 1920 and 1080 respectively.
	 */
	private static int getScreenHeight(int orientation,Context ctx, int screenW, int screenH) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		//螢幕寬度係數
		int returnWidth = dm.widthPixels;
		int returnHeight = dm.heightPixels;
	    // Same branching as getScreenSize; only the returned variable differs.
	    if(orientation == Keys.ScreenOrientation.Portrait.getValue()){
	    	if(returnWidth >returnHeight){
	    		float temp = returnWidth;
	    		returnWidth = returnHeight;
	    		returnHeight = (int)temp;
	    	}
	    }else{
	    	if(returnWidth <returnHeight){
	    		float temp = returnWidth;
	    		returnWidth =  returnHeight;
	    		returnHeight = (int)temp;
	    	}
	    }
	    return returnHeight;
	}
	
	/**
	 * Shows the full-height, non-cancelable gift sign-up dialog. datas is filtered to profiles for
	 * the EventsChoice page, and the first match supplies the message, mode, post URL and SMS URL.
	 * choiceSetp1s must hold at least three entries because the step-1 loop indexes 0 to 2, and
	 * entry 0 also gives the banner and background. pd is dismissed once the dialog is built, and
	 * img_fblogin_web is passed down to the SMS step.
	 */
	public static void EventsChoiceShow(final Context ctx,int screenW,int screenH,ArrayList<Parcelable> datas,ArrayList<Parcelable> choiceSetp1s,ArrayList<Parcelable> choiceSetp2s,
			ProgressDialog pd,
			final String AppID,final int PageNo1,final int isSMSPartake,final ImageView img_fblogin_web){  
		
		// Keeps the three step-1 buttons in tag order so the selection highlight can dim all of
		// them and brighten one.
		final ArrayList<ImageView> btnArray = new ArrayList<ImageView>();
		final ArrayList<ProfileInfo> profileArray = new ArrayList<ProfileInfo>();
		final ArrayList<ChoiceSetpData> ChoiceSetp1DataArray = new ArrayList<ChoiceSetpData>();
		final ArrayList<ChoiceSetpData> ChoiceSetp2DataArray = new ArrayList<ChoiceSetpData>();
		// A one-element list serves as a mutable holder: anonymous listeners can only capture
		// final locals, so they share the chosen gift id by replacing slot 0. It starts as an
		// empty string, which is the GiftId sent if OK is pressed before any pick.
		final ArrayList<String> ChoiceGiftID = new ArrayList<String>();
		ChoiceGiftID.add("");
			
        final Dialog dialog = new Dialog(ctx,R.style.Dialog_FullHeightscreen); 
        for(Parcelable data : datas){
        	// Every element is cast to ProfileInfo, so datas must hold only that type; profiles
        	// for other page numbers are skipped.
        	if(((ProfileInfo) data).PageNo == Keys.PageNo.EventsChoice.getValue()){ 
        		profileArray.add((ProfileInfo) data);
        	}
        }  
        // Elements are cast to ChoiceSetpData, so both choice lists must hold only that type.
        for(Parcelable setp1 :choiceSetp1s){
        	ChoiceSetp1DataArray.add((ChoiceSetpData) setp1);
        }  
        for(Parcelable setp2 :choiceSetp2s){
        	ChoiceSetp2DataArray.add((ChoiceSetpData) setp2);
        }  
        
        
		LayoutInflater factory = LayoutInflater.from( ctx); 
		View v1;
		// Inflated with no parent, so the root's XML layout params are not applied; the code below
		// sets sizes and positions directly.
		v1 = factory.inflate(R.layout.activity_sendprofile_dialog, null);
		
		final RelativeLayout layoutBG = (RelativeLayout) v1.findViewById(R.id.layoutBG);
		RelativeLayout layoutBody = (RelativeLayout) v1.findViewById(R.id.layoutBody);
		ImageView imgClose = (ImageView) v1.findViewById(R.id.imgClose);
		TextView txtMsg = (TextView) v1.findViewById(R.id.txtMsg);
		final LinearLayout layoutWrite = (LinearLayout) v1.findViewById(R.id.layoutWrite);
		final LinearLayout layoutSetp1 = (LinearLayout) v1.findViewById(R.id.layoutSetp1);
		final ScrollView scrollViewSetp2 = (ScrollView) v1.findViewById(R.id.scrollViewSetp2);
		LinearLayout layoutSetp2 = (LinearLayout) v1.findViewById(R.id.layoutSetp2);
		final TextView txtChoice = (TextView) v1.findViewById(R.id.txtChoice);
		Button btnOK = (Button) v1.findViewById(R.id.btnOK);
		Button btnReChoice = (Button) v1.findViewById(R.id.btnReChoice);
		LinearLayout layoutPhone = (LinearLayout) v1.findViewById(R.id.layoutPhone);
		LinearLayout layoutName = (LinearLayout) v1.findViewById(R.id.layoutName);
		
		ImageView imgBanner = (ImageView) v1.findViewById(R.id.imgBanner);
		TextView txt_Name = (TextView) v1.findViewById(R.id.txt_Name);
		TextView txt_Tel = (TextView) v1.findViewById(R.id.txt_Tel);
		final EditText edit_Name = (EditText) v1.findViewById(R.id.edit_Name);
		final EditText edit_TelNumber = (EditText) v1.findViewById(R.id.edit_TelNumber);
		ImageView imgBG = (ImageView) v1.findViewById(R.id.imgBG);
		
		TextView txtTip = (TextView) v1.findViewById(R.id.txtTip);
		
		// Orientation is read from the Activity itself, so ctx must be an Activity; the same test
		// decides the size of each step-1 button further down.
		if(Utils.getScreenOrientation((Activity)ctx)== Keys.ScreenOrientation.Landscape.getValue()){
	        // In landscape the panel starts at 22.5% of the width and is 55% wide, so it is
	        // centred (0.225 + 0.55 + 0.225 = 1); at 1920 px wide that is x = 432 and width 1056.
	        setViewXY(layoutBG, (float)(screenW * 0.225),0);
			// The close icon's x is 0.79 - 0.07 = 0.72 of the width (1382.4 px at 1920); being
			// 0.05 wide, it ends at 0.77, just inside the panel's right edge at 0.775.
			setViewXY(imgClose,(float) (screenW * 0.79) - (float)(screenW * 0.07), 0);
			setViewParam(layoutBG,(float)(screenW * 0.55),(float)(screenH * 0.96));
			setViewParam(imgClose,(float)(screenW * 0.05),(float)(screenW * 0.05));
			setViewParam(txtMsg,(float)(screenW * 0.3),(float)(screenH * 0.3));
			setViewParam(imgBanner,(float)(screenW * 0.6),(float)(screenH * 0.25));
			setViewParam(layoutName,(float)(screenW * 0.6),(float)(screenH * 0.1));
			setViewParam(layoutPhone,(float)(screenW * 0.6),(float)(screenH * 0.1));
			

			setViewParam(btnOK,(float)(screenW * 0.2),(float)(screenH * 0.1));
			setViewParam(btnReChoice,(float)(screenW * 0.2),(float)(screenH * 0.1));
			setViewParam(layoutSetp1,(float)(screenW * 0.55),(float)(screenH * 0.7));
			setViewParam(scrollViewSetp2,(float)(screenW * 0.55),(float)(screenH * 0.7));
			setViewParam(layoutWrite,(float)(screenW * 0.6),(float)(screenH * 0.7));
			setViewParam(txtChoice,(float)(screenW * 0.58),(float)(screenH * 0.14));
			
			// Every text view gets the same value from setTextSizeBasisMetrics, with argument 3 in
			// landscape and 5 in portrait.
			txtTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txt_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txt_Tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			edit_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			edit_TelNumber.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			btnReChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			
			// profileArray.get(0) throws if no profile matched the EventsChoice page, so at least
			// one must be present.
			txtMsg.setText(profileArray.get(0).Msg);
			// Picasso loads asynchronously; the error drawable is shown if the banner URL fails.
			Picasso.with(ctx).load(ChoiceSetp1DataArray.get(0).Banner).error(R.drawable.aircate_error_banner).into(imgBanner);
		}else{
			// In portrait the panel is 90% wide with 5% side margins and starts 17% down; at
			// 1080x1920 that is x = 54, y = 326.4 and size 972 x 1171.2.
			setViewXY(layoutBG,(float)(screenW * 0.05),(float)(screenH * 0.17));
			// The close icon's x is 0.95 - 0.07 = 0.88 of the width (950.4 px at 1080) at the
			// panel's top; being 0.07 wide, it ends exactly at the panel's right edge of 0.95.
			setViewXY(imgClose,(float) (screenW * 0.95) - (float)(screenW * 0.07), (float)(screenH * 0.17));
			setViewParam(layoutBG,(float)(screenW * 0.9),(float)(screenH * 0.61));
			setViewParam(imgClose,(float)(screenW * 0.07),(float)(screenW * 0.07));
			setViewParam(txtMsg,(float)(screenW * 0.9),(float)(screenH * 0.15));
			setViewParam(imgBanner,(float)(screenW * 0.9),(float)(screenH * 0.16));
			setViewParam(layoutName,(float)(screenW * 0.9),(float)(screenH * 0.05));
			setViewParam(layoutPhone,(float)(screenW * 0.9),(float)(screenH * 0.05));
			

			setViewParam(btnOK,(float)(screenW * 0.2),(float)(screenH * 0.05));
			setViewParam(btnReChoice,(float)(screenW * 0.2),(float)(screenH * 0.05));
			setViewParam(layoutSetp1,(float)(screenW * 0.85),(float)(screenH * 0.8));
			setViewParam(scrollViewSetp2,(float)(screenW * 0.85),(float)(screenH * 0.8));
			setViewParam(layoutWrite,(float)(screenW * 0.9),(float)(screenH * 0.8));
			setViewParam(txtChoice,(float)(screenW * 0.88),(float)(screenH * 0.1));
			
			txtTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txt_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txt_Tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			edit_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			edit_TelNumber.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnReChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			
			txtMsg.setText(profileArray.get(0).Msg);
			Picasso.with(ctx).load(ChoiceSetp1DataArray.get(0).Banner).error(R.drawable.aircate_error_banner).into(imgBanner);
		}
		// The background load has no error drawable, so a failed load leaves imgBG showing
		// whatever the layout gave it.
		Picasso.with(ctx).load(ChoiceSetp1DataArray.get(0).ImgBackground).into(imgBG);
		
		
		     // Returns to the three group buttons; the stored gift id stays until another pick
		     // replaces it.
		     btnReChoice.setOnClickListener(new OnClickListener(){
 				public void onClick(View v) {
					layoutSetp1.setVisibility(View.VISIBLE);
					scrollViewSetp2.setVisibility(View.GONE);
					layoutWrite.setVisibility(View.GONE);
 				}
 	      });
		
		// Closes only this dialog; because it is not cancelable, this icon and the SMS dialog's
		// close button are the ways it is dismissed.
		imgClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}

		});

		// Builds the request body by string concatenation. Name and Tel go through
		// JSONObject.quote, which adds the quotes and escapes the user's text; Email is the stored
		// user mail encrypted with AESHelper. Address is always empty and SystemType is always
		// app, while the remaining values sit between literal quotes as they are. GiftId is read
		// from slot 0 at click time, so it reflects the latest pick.
		btnOK.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
			    String jsonString = "";
                   jsonString =  "{" +
                              "\"Email\":\""+ AESHelper.encrypt(getStringSet(ctx, "UserMail", ""), "AES_KEY_PLACEHOLDER") +"\"," +
                   		      "\"Name\":"+JSONObject.quote(edit_Name.getText().toString())+"," +
                   		      "\"Tel\":"+JSONObject.quote(edit_TelNumber.getText().toString())+"," +
                   		      "\"Address\":\"\"," +
                		      "\"SystemType\":\"app\"," +
                		      "\"SystemID\":\""+AppID+"\"," +
                              "\"UUID\":\""+ getUserDeviceId(ctx)+ "\"," +
                              "\"AppPageNo\":\""+PageNo1+"\"," +
                              "\"ModeID\":\""+profileArray.get(0).Mode+"\"," +
                              "\"GiftId\":\""+ChoiceGiftID.get(0)+"\"" +
                  	  "}";
                   // The phone text is passed separately so the SMS dialog can display it; this
                   // form dialog is handed over and stays open under the SMS one.
                   PostUserInfo(ctx,profileArray.get(0).PostUrl,profileArray.get(0).PostSMS,jsonString,dialog,screenW,screenH,edit_TelNumber.getText().toString(),isSMSPartake,img_fblogin_web);
			}
		});
		
		
		// The tag holds an absolute index into ChoiceSetp2DataArray, as EventsChoiceSetp2Show sets
		// it, so no group filtering is needed here.
		final OnClickListener onClickListenerSetp2 = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag is converted to text and parsed back to an int; a view without a tag
				// would throw here.
				int Setp2Position = Integer.parseInt(v.getTag().toString());
				scrollViewSetp2.setVisibility(View.GONE);
				layoutSetp1.setVisibility(View.GONE);
				layoutWrite.setVisibility(View.VISIBLE);
				txtChoice.setText("贈品："+ChoiceSetp2DataArray.get(Setp2Position).GiftName);
				ChoiceGiftID.set(0, String.valueOf(ChoiceSetp2DataArray.get(Setp2Position).GiftId));
			}
		};		
		
		// Handles a tap on one of the three group buttons, whose tags are 0 to 2.
		final OnClickListener onClickListenerSetp1 = new OnClickListener(){
			@Override
			public void onClick(View v) {
				int Setp1Position = Integer.parseInt(v.getTag().toString());
				// AlertDialog's show returns at once, so the two lines below run before the user
				// picks anything. They set the group button's own gift as the default, and a later
				// pick in the list overwrites both.
				ShowSetp2Dialog(ctx, ChoiceSetp1DataArray.get(Setp1Position).GiftGroupName, ChoiceSetp2DataArray, onClickListenerSetp2, ChoiceGiftID, layoutSetp1, layoutWrite, txtChoice);
                txtChoice.setText("贈品："+ChoiceSetp1DataArray.get(Setp1Position).GiftName);
                ChoiceGiftID.set(0, String.valueOf(ChoiceSetp1DataArray.get(Setp1Position).GiftId));
				// Dims every button to half opacity, then restores the tapped one, so exactly one
				// appears selected.
				for(int i=0;i < btnArray.size();i++){
					btnArray.get(i).setAlpha((float) 0.5);
				}
				btnArray.get(Setp1Position).setAlpha((float) 1);
			}
		};
		
		// Exactly three step-1 buttons are built, one for each of entries 0 to 2 of
		// ChoiceSetp1DataArray.
		for (int i = 0; i < 3; i++) {
			final ImageView img=new ImageView(ctx);
			img.setOnClickListener(onClickListenerSetp1);
			// The tag is the Integer i; the step-1 listener parses it to index both btnArray and
			// ChoiceSetp1DataArray, which line up because buttons are added in this same order.
			img.setTag(i);
			// The local placeholder image shows until Picasso delivers the button image.
			img.setImageResource(R.drawable.aircate_ad);
			img.setScaleType(ScaleType.FIT_XY);
	        // addView must come before getLayoutParams: adding gives the view default LinearLayout
	        // params, which extend MarginLayoutParams, so the cast and margin below work; before
	        // adding, the params would be null.
	        layoutSetp1.addView(img); 
	        btnArray.add(img);
			MarginLayoutParams params = (MarginLayoutParams) img.getLayoutParams();
			if(Utils.getScreenOrientation( (Activity)ctx)  == Keys.ScreenOrientation.Landscape.getValue()){
				 setViewParam(img, (float) (screenW * 0.15), (float) (screenH * 0.65));
			    // The left margin spaces the buttons: 0.005 of the width in landscape (9 px at
			    // 1920 after truncation) and 0.01 in portrait (10 px at 1080).
			    params.leftMargin = (int) (screenW * 0.005);
			}else{
				 setViewParam(img, (float) (screenW * 0.25), (float) (screenH * 0.4));
			    params.leftMargin = (int) (screenW * 0.01);
			}
	        // Setting the params back is what makes the changed margin take effect in layout.
	        img.setLayoutParams(params);
	        
	        Picasso.with(ctx).load(ChoiceSetp1DataArray.get(i).ButtonImage).error(R.drawable.aircate_error_btn).into(img);
		}

		// The caller's progress dialog is dismissed only if it is still showing.
		if(pd.isShowing()) pd.dismiss();

		dialog.setContentView(v1);
		// Non-cancelable, so the back key and outside taps do not close the form.
		dialog.setCancelable(false);
		dialog.show();
		}         
	/**
	 * Posts the profile JSON to postUrl off the main thread and handles the reply on the UI
	 * thread. The reply must be JSON with string fields error and msg. An error of "1" shows msg
	 * as a toast and leaves the form open for correction, "0" opens DialogSMS over the still-open
	 * form, and any other value only closes the progress dialog. Any exception, including a
	 * network failure, a non-JSON body or a missing field, shows the sendprofile_error string
	 * instead.
	 */
	private static void  PostUserInfo(final Context ctx,final String postUrl,final String postSMS,final String postJson,final Dialog mDialog,final int screenW,final int screenH ,final String strTel,final int isSMSPartake,final ImageView img_fblogin_web){
		final ProgressDialog pd = new ProgressDialog(ctx);
		pd.setCanceledOnTouchOutside(false);
		// The progress dialog cannot be dismissed by the user; it stays until one of the UI-thread
		// branches below closes it.
		pd.setCancelable(false);
		pd.show();
    	 // The request runs on a new thread because Android does not allow network calls on the
    	 // main thread.
    	 new Thread(new Runnable() {                
             public void run() {                                                
                 try {                           
					HttpPost httpPost = new HttpPost(postUrl);
			        httpPost.setHeader("Accept", "application/json");
			        httpPost.setHeader("Content-type", "application/json; charset=utf-8");
			        // The body is encoded as UTF-8, matching the charset in the Content-type
			        // header, so non-ASCII names arrive intact.
			        httpPost.setEntity(new StringEntity(postJson,"UTF-8"));
			        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					// The whole response body is read into a string before it is parsed as a JSON
					// object.
					String str = EntityUtils.toString(httpResponse.getEntity());
					final JSONObject jsObj = new JSONObject(str);
					// getString throws JSONException when a key is missing, which sends control to
					// the catch below.
					final String sandError = jsObj.getString("error");
					final String sandMsg = jsObj.getString("msg");
					
		        ((Activity)ctx).runOnUiThread(new Runnable() {                                
                            @Override                                                      
                            public void run() {           
                            	
                            	if(sandError.equals("1")){	  
                            		Toast toast = Toast.makeText(ctx, sandMsg, Toast.LENGTH_SHORT);
                            		toast.show();
                            	}else if(sandError.equals("0")){
                            		DialogSMS(ctx,screenW,screenH,mDialog,strTel,postSMS,isSMSPartake,img_fblogin_web);
                            	}
                            	// The progress dialog is dismissed after the branch, so the SMS
                            	// dialog is already showing when it goes away.
                            	if(pd.isShowing()) pd.dismiss();
                            }                                                              
		        });                                                                
		    } catch (final Exception e) {                
		    	((Activity)ctx).runOnUiThread(new Runnable() {             
                    @Override                                              
                    public void run() {        
                		// One generic message covers every failure; the exception itself is not
                		// shown.
                		Toast toast = Toast.makeText(ctx, ctx.getString(R.string.sendprofile_error), Toast.LENGTH_SHORT);
                		toast.show();
                		if(pd.isShowing()) pd.dismiss();
                    }                                                      
		    	}); 
		    }                                                                  
		         }                                                                          
		     }).start();
	}	    
	
	/**
	 * Shows the SMS verification dialog over the sign-up form. strTel is displayed so the user
	 * sees which number is being verified, and postSMS is the verification URL handed to
	 * AuthenticateSMS. When isSMSPartake is 1, code entry is skipped: the done panel shows at once
	 * and img_fblogin_web is set to the logo drawable. Unlike the form, this dialog keeps the
	 * default cancelable setting, so the back key closes it alone.
	 */
	static void DialogSMS(final Context ctx,final int screenW,final int screenH,final Dialog dialogUser,final String strTel,final String postSMS,final int isSMSPartake,final ImageView img_fblogin_web){
		final Dialog dialogSMS = new Dialog(ctx,R.style.Dialog_FullHeightscreen);       
		LayoutInflater factory = LayoutInflater.from(ctx); 
		View v1;
		v1 = factory.inflate(R.layout.dialog_sms, null);
		final LinearLayout layoutBG = (LinearLayout) v1.findViewById(R.id.layoutBG);
		LinearLayout layoutSMSWrite = (LinearLayout) v1.findViewById(R.id.layoutSMSWrite);
		LinearLayout layoutSMSOK = (LinearLayout) v1.findViewById(R.id.layoutSMSOK);
		RelativeLayout layoutBody = (RelativeLayout) v1.findViewById(R.id.layoutBody);
		TextView txtTitle = (TextView) v1.findViewById(R.id.txtTitle);
		TextView txtTitleTip = (TextView) v1.findViewById(R.id.txtTitleTip);
		TextView txtMsg = (TextView) v1.findViewById(R.id.txtMsg);
		TextView txtMsg_tel = (TextView) v1.findViewById(R.id.txtMsg_tel);
		EditText editSMS = (EditText) v1.findViewById(R.id.editSMS);
		Button btnOK = (Button) v1.findViewById(R.id.btnOK);
		Button btnClose = (Button) v1.findViewById(R.id.btnClose);
		TextView txtMsgOK = (TextView) v1.findViewById(R.id.txtMsgOK);
		
		txtMsg_tel.setText(strTel);
		
		// Only the value 1 skips code entry; any other value leaves the code field showing.
		if(isSMSPartake == 1){
			layoutSMSOK.setVisibility(View.VISIBLE);
			layoutSMSWrite.setVisibility(View.GONE);
			img_fblogin_web.setImageResource(R.drawable.logo_airabc);
		}
		
		if(Utils.getScreenOrientation( (Activity)ctx)  == Keys.ScreenOrientation.Landscape.getValue()){
			// In landscape the panel is 90% by 90% with 5% margins; at 1920x1080 that is x = 96, y
			// = 54 and size 1728 x 972.
			setViewXY(layoutBG, (float)(screenW * 0.05),(float)(screenH * 0.05));
			setViewParam(layoutBG,(float)(screenW * 0.9),(float)(screenH * 0.9));
			setViewParam(editSMS,(float)(screenW * 0.6),(float)(screenH * 0.125));
			
			setViewParam(btnOK,(float)(screenW * 0.15),(float)(screenH * 0.125));
			
			setViewParam(layoutSMSOK,(float)(screenW * 0.8),(float)(screenH * 0.9));
			setViewParam(btnClose,(float)(screenW * 0.15),(float)(screenH * 0.125));
			
			txtTitle.setTextSize(setTextSizeBasisMetrics(ctx,screenW,7));
			txtTitleTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,4));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtMsg_tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnClose.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtMsgOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
		}else{
			// In portrait the panel is 90% wide and 35% high and starts a quarter down; at
			// 1080x1920 that is x = 54, y = 480 and size 972 x 672.
			setViewXY(layoutBG, (float)(screenW * 0.05),(float)(screenH * 0.25));
			setViewParam(layoutBG,(float)(screenW * 0.9),(float)(screenH * 0.35));
			setViewParam(editSMS,(float)(screenW * 0.6),(float)(screenH * 0.06));
			setViewParam(btnOK,(float)(screenW * 0.15),(float)(screenH * 0.06));
			
			setViewParam(layoutSMSOK,(float)(screenW * 0.8),(float)(screenH * 0.3));
			setViewParam(btnClose,(float)(screenW * 0.2),(float)(screenH * 0.08));
			
			txtTitle.setTextSize(setTextSizeBasisMetrics(ctx,screenW,7));
			txtTitleTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,4));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtMsg_tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnClose.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			// txtMsgOK gets size argument 7 in portrait but 5 in landscape; every other text size
			// is the same in both orientations.
			txtMsgOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,7));
		}
		 // The code is read from editSMS at tap time, so each tap sends the current text and can
		 // be retried after an error.
		 btnOK.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AuthenticateSMS(ctx,dialogUser,dialogSMS,editSMS.getText().toString(),postSMS,layoutSMSWrite,layoutSMSOK,btnClose,img_fblogin_web);
				}
			});
		 // Close ends the whole flow: both dialogs are dismissed, each only if still showing.
		 btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dialogUser.isShowing()){
						dialogUser.dismiss();
                    }
					if (dialogSMS.isShowing()){
						dialogSMS.dismiss();
                    }
				}
			});

		// The content is set before show so the dialog opens with the sized views.
		dialogSMS.setContentView(v1);
		dialogSMS.show();   
	}
		 
	/**
	 * Sends the typed SMS code, with the encrypted user mail, to postSMS on a new thread. The
	 * reply needs string fields error and msg. An error of "1" shows msg as a long toast and keeps
	 * the code entry open for another try, "0" swaps to the done panel and sets img_fblogin_web to
	 * the logo, and other values only clear the progress dialog. Failures inside the try show the
	 * sms_send_error string.
	 */
	private static void AuthenticateSMS(final Context ctx,final Dialog dialogUser,final Dialog dialogSMS,final String strSMS,final String postSMS,final LinearLayout layoutSMSWrite,final LinearLayout layoutSMSOK,final Button btnClose,final ImageView img_fblogin_web){
		final ProgressDialog pd = new ProgressDialog(ctx);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.show();
		new Thread(new Runnable() {                
            public void run() {                                                
    	    // The keys here are lowercase email and code, unlike the Email key in the profile
    	    // body; the code text is escaped by JSONObject.quote.
    	    String postJson = "{" +
			                      "\"email\":\""+AESHelper.encrypt(getStringSet(ctx, "UserMail", ""), "AES_KEY_PLACEHOLDER")+"\"," +
	                              "\"code\":"+ JSONObject.quote(strSMS) + "}";     
            try {	
                    HttpPost httpPost = new HttpPost(postSMS);
			        httpPost.setHeader("Accept", "application/json");
			        httpPost.setHeader("Content-type", "application/json; charset=utf-8");
			        httpPost.setEntity(new StringEntity(postJson,"UTF-8"));
			        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					String str = EntityUtils.toString(httpResponse.getEntity());
					final JSONObject jsObj = new JSONObject(str);
					final String smsError = jsObj.getString("error");
					final String smsMsg = jsObj.getString("msg");
				((Activity)ctx).runOnUiThread(new Runnable() {                                
                            @Override                                                      
                            public void run() {           
                            	// Here the progress dialog is dismissed first, before either
                            	// branch runs.
                            	if(pd.isShowing()) pd.dismiss();
                            	if(smsError.equals("1")){	  
                            		Toast toast = Toast.makeText(ctx, smsMsg, Toast.LENGTH_LONG);
                            		toast.show();
                            	}else if(smsError.equals("0")){
                            		// Showing the done panel and hiding the entry panel leaves the
                            		// close button as the way out of both dialogs.
                            		layoutSMSOK.setVisibility(View.VISIBLE);
                            		layoutSMSWrite.setVisibility(View.GONE);
                            		img_fblogin_web.setImageResource(R.drawable.logo_airabc);
                            	}
                            }                                                              
		        });                                                                
		    } catch (final Exception e) {                                          
		    	((Activity)ctx).runOnUiThread(new Runnable() {             
                 @Override                                              
                 public void run() {                                    
                    // A long toast with one generic message covers every failure inside the try.
                    Toast toast = Toast.makeText(ctx, ctx.getString(R.string.sms_send_error), Toast.LENGTH_LONG);
                    toast.show();
                     pd.dismiss();
                 }                                                      
		    }); 
		  }                                                                  
		}                                                                          
		}).start();	
	}		 
		
	/**
	 * Fills layoutSetp2 with one image button for each ChoiceSetp2DataArray entry in the given
	 * group, removing earlier ones first so switching groups does not stack buttons. Each tag is
	 * the entry's index in the full list, not its rank among matches, which is what
	 * onClickListenerSetp2 expects. Buttons are 0.8 of the width by 0.13 of the height, or 864 x
	 * 249.6 at 1080x1920.
	 */
	private static void EventsChoiceSetp2Show(final Context ctx,int screenW,int screenH,LinearLayout layoutSetp2,final ArrayList<ChoiceSetpData> ChoiceSetp2DataArray,final OnClickListener onClickListenerSetp2,final String GiftGroupName){   
		layoutSetp2.removeAllViews();
		for(int i=0;i < ChoiceSetp2DataArray.size();i++){
			// The group match uses equals on the entry's name, as in ShowSetp2Dialog, so a
			// non-null GiftGroupName is required.
			if(ChoiceSetp2DataArray.get(i).GiftGroupName.equals(GiftGroupName)){
				final ImageView img=new ImageView(ctx);
				img.setOnClickListener(onClickListenerSetp2);
				img.setTag(i);
				img.setImageResource(R.drawable.aircate_ad);
				img.setScaleType(ScaleType.FIT_XY);
		        // As in the step-1 loop, the view is added before its layout params are read so
		        // the MarginLayoutParams cast has params to work on.
		        layoutSetp2.addView(img); 
		        float width;
				float height;
				
				width = (float) (screenW*0.8);
				height = (float) (screenH*0.13);
				setViewParam(img, width, height);
		        MarginLayoutParams params = (MarginLayoutParams) img.getLayoutParams();
		        // The 20 px top gap is in raw pixels and is not scaled by screen size like the
		        // other dimensions.
		        params.topMargin = 20;
		        img.setLayoutParams(params);
		        
		        // The error drawable replaces the placeholder if the button image fails to load.
		        Picasso.with(ctx).load(ChoiceSetp2DataArray.get(i).ButtonImage).error(R.drawable.aircate_error_btn).into(img);
			}
		}
	}                                       

	/**
	 * Same flow as the overload above but without an ImageView, so nothing later in the chain sets
	 * a logo. The same preconditions hold: at least one EventsChoice profile, at least three
	 * step-1 entries and an Activity context.
	 */
	public static void EventsChoiceShow(final Context ctx,int screenW,int screenH,ArrayList<Parcelable> datas,ArrayList<Parcelable> choiceSetp1s,ArrayList<Parcelable> choiceSetp2s,
			ProgressDialog pd,
			final String AppID,final int PageNo1,final int isSMSPartake){  
		
		final ArrayList<ImageView> btnArray = new ArrayList<ImageView>();
		final ArrayList<ProfileInfo> profileArray = new ArrayList<ProfileInfo>();
		final ArrayList<ChoiceSetpData> ChoiceSetp1DataArray = new ArrayList<ChoiceSetpData>();
		final ArrayList<ChoiceSetpData> ChoiceSetp2DataArray = new ArrayList<ChoiceSetpData>();
		// The one-element holder starts empty, so a submit before any pick sends an empty GiftId.
		final ArrayList<String> ChoiceGiftID = new ArrayList<String>();
		ChoiceGiftID.add("");
			
        final Dialog dialog = new Dialog(ctx,R.style.Dialog_FullHeightscreen); 
        for(Parcelable data : datas){
        	// Non-ProfileInfo elements would throw here; only EventsChoice profiles are kept.
        	if(((ProfileInfo) data).PageNo == Keys.PageNo.EventsChoice.getValue()){ 
        		profileArray.add((ProfileInfo) data);
        	}
        }  
        for(Parcelable setp1 :choiceSetp1s){
        	ChoiceSetp1DataArray.add((ChoiceSetpData) setp1);
        }  
        for(Parcelable setp2 :choiceSetp2s){
        	ChoiceSetp2DataArray.add((ChoiceSetpData) setp2);
        }  
        
        
		LayoutInflater factory = LayoutInflater.from( ctx); 
		View v1;
		v1 = factory.inflate(R.layout.activity_sendprofile_dialog, null);
		
		final RelativeLayout layoutBG = (RelativeLayout) v1.findViewById(R.id.layoutBG);
		RelativeLayout layoutBody = (RelativeLayout) v1.findViewById(R.id.layoutBody);
		ImageView imgClose = (ImageView) v1.findViewById(R.id.imgClose);
		TextView txtMsg = (TextView) v1.findViewById(R.id.txtMsg);
		final LinearLayout layoutWrite = (LinearLayout) v1.findViewById(R.id.layoutWrite);
		final LinearLayout layoutSetp1 = (LinearLayout) v1.findViewById(R.id.layoutSetp1);
		final ScrollView scrollViewSetp2 = (ScrollView) v1.findViewById(R.id.scrollViewSetp2);
		LinearLayout layoutSetp2 = (LinearLayout) v1.findViewById(R.id.layoutSetp2);
		final TextView txtChoice = (TextView) v1.findViewById(R.id.txtChoice);
		Button btnOK = (Button) v1.findViewById(R.id.btnOK);
		Button btnReChoice = (Button) v1.findViewById(R.id.btnReChoice);
		LinearLayout layoutPhone = (LinearLayout) v1.findViewById(R.id.layoutPhone);
		LinearLayout layoutName = (LinearLayout) v1.findViewById(R.id.layoutName);
		
		ImageView imgBanner = (ImageView) v1.findViewById(R.id.imgBanner);
		TextView txt_Name = (TextView) v1.findViewById(R.id.txt_Name);
		TextView txt_Tel = (TextView) v1.findViewById(R.id.txt_Tel);
		final EditText edit_Name = (EditText) v1.findViewById(R.id.edit_Name);
		final EditText edit_TelNumber = (EditText) v1.findViewById(R.id.edit_TelNumber);
		ImageView imgBG = (ImageView) v1.findViewById(R.id.imgBG);
		
		TextView txtTip = (TextView) v1.findViewById(R.id.txtTip);
		
		// The orientation test needs ctx to be an Activity and decides both the dialog and the
		// button sizes.
		if(Utils.getScreenOrientation((Activity)ctx)== Keys.ScreenOrientation.Landscape.getValue()){
	        // The landscape panel is centred at 22.5% from the left and 55% wide, the same figures
	        // as in the overload above.
	        setViewXY(layoutBG, (float)(screenW * 0.225),0);
			setViewXY(imgClose,(float) (screenW * 0.79) - (float)(screenW * 0.07), 0);
			setViewParam(layoutBG,(float)(screenW * 0.55),(float)(screenH * 0.96));
			setViewParam(imgClose,(float)(screenW * 0.05),(float)(screenW * 0.05));
			setViewParam(txtMsg,(float)(screenW * 0.3),(float)(screenH * 0.3));
			setViewParam(imgBanner,(float)(screenW * 0.6),(float)(screenH * 0.25));
			setViewParam(layoutName,(float)(screenW * 0.6),(float)(screenH * 0.1));
			setViewParam(layoutPhone,(float)(screenW * 0.6),(float)(screenH * 0.1));
			

			setViewParam(btnOK,(float)(screenW * 0.2),(float)(screenH * 0.1));
			setViewParam(btnReChoice,(float)(screenW * 0.2),(float)(screenH * 0.1));
			setViewParam(layoutSetp1,(float)(screenW * 0.55),(float)(screenH * 0.7));
			setViewParam(scrollViewSetp2,(float)(screenW * 0.55),(float)(screenH * 0.7));
			setViewParam(layoutWrite,(float)(screenW * 0.6),(float)(screenH * 0.7));
			setViewParam(txtChoice,(float)(screenW * 0.58),(float)(screenH * 0.14));
			
			txtTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txt_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txt_Tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			edit_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			edit_TelNumber.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			btnReChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			
			txtMsg.setText(profileArray.get(0).Msg);
			Picasso.with(ctx).load(ChoiceSetp1DataArray.get(0).Banner).error(R.drawable.aircate_error_banner).into(imgBanner);
		}else{
			// The portrait panel starts at 5% across and 17% down and is 90% wide.
			setViewXY(layoutBG,(float)(screenW * 0.05),(float)(screenH * 0.17));
			setViewXY(imgClose,(float) (screenW * 0.95) - (float)(screenW * 0.07), (float)(screenH * 0.17));
			setViewParam(layoutBG,(float)(screenW * 0.9),(float)(screenH * 0.61));
			setViewParam(imgClose,(float)(screenW * 0.07),(float)(screenW * 0.07));
			setViewParam(txtMsg,(float)(screenW * 0.9),(float)(screenH * 0.15));
			setViewParam(imgBanner,(float)(screenW * 0.9),(float)(screenH * 0.16));
			setViewParam(layoutName,(float)(screenW * 0.9),(float)(screenH * 0.05));
			setViewParam(layoutPhone,(float)(screenW * 0.9),(float)(screenH * 0.05));
			

			setViewParam(btnOK,(float)(screenW * 0.2),(float)(screenH * 0.05));
			setViewParam(btnReChoice,(float)(screenW * 0.2),(float)(screenH * 0.05));
			setViewParam(layoutSetp1,(float)(screenW * 0.85),(float)(screenH * 0.8));
			setViewParam(scrollViewSetp2,(float)(screenW * 0.85),(float)(screenH * 0.8));
			setViewParam(layoutWrite,(float)(screenW * 0.9),(float)(screenH * 0.8));
			setViewParam(txtChoice,(float)(screenW * 0.88),(float)(screenH * 0.1));
			
			txtTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txt_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txt_Tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			edit_Name.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			edit_TelNumber.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnReChoice.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			
			txtMsg.setText(profileArray.get(0).Msg);
			Picasso.with(ctx).load(ChoiceSetp1DataArray.get(0).Banner).error(R.drawable.aircate_error_banner).into(imgBanner);
		}
		// There is no error drawable for the background, so a failed load leaves imgBG unchanged.
		Picasso.with(ctx).load(ChoiceSetp1DataArray.get(0).ImgBackground).into(imgBG);
		
		
		     // Back to the group buttons; the stored id stays until replaced.
		     btnReChoice.setOnClickListener(new OnClickListener(){
 				public void onClick(View v) {
					layoutSetp1.setVisibility(View.VISIBLE);
					scrollViewSetp2.setVisibility(View.GONE);
					layoutWrite.setVisibility(View.GONE);
 				}
 	      });
		
		// The only in-form way to close this non-cancelable dialog.
		imgClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}

		});

		// Same body as the overload above: Name and Tel are escaped with JSONObject.quote, and
		// GiftId is read from slot 0 when the button is tapped.
		btnOK.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
			    String jsonString = "";
                   jsonString =  "{" +
                              "\"Email\":\""+ AESHelper.encrypt(getStringSet(ctx, "UserMail", ""), "AES_KEY_PLACEHOLDER") +"\"," +
                   		      "\"Name\":"+JSONObject.quote(edit_Name.getText().toString())+"," +
                   		      "\"Tel\":"+JSONObject.quote(edit_TelNumber.getText().toString())+"," +
                   		      "\"Address\":\"\"," +
                		      "\"SystemType\":\"app\"," +
                		      "\"SystemID\":\""+AppID+"\"," +
                              "\"UUID\":\""+ getUserDeviceId(ctx)+ "\"," +
                              "\"AppPageNo\":\""+PageNo1+"\"," +
                              "\"ModeID\":\""+profileArray.get(0).Mode+"\"," +
                              "\"GiftId\":\""+ChoiceGiftID.get(0)+"\"" +
                  	  "}";
					// Calls the PostUserInfo overload without an ImageView.
					PostUserInfo(ctx,profileArray.get(0).PostUrl,profileArray.get(0).PostSMS,jsonString,dialog,screenW,screenH,edit_TelNumber.getText().toString(),isSMSPartake);
			}
		});
		
		
		// The tag is an absolute index into ChoiceSetp2DataArray.
		final OnClickListener onClickListenerSetp2 = new OnClickListener(){
			@Override
			public void onClick(View v) {
				int Setp2Position = Integer.parseInt(v.getTag().toString());
				scrollViewSetp2.setVisibility(View.GONE);
				layoutSetp1.setVisibility(View.GONE);
				layoutWrite.setVisibility(View.VISIBLE);
				txtChoice.setText("贈品："+ChoiceSetp2DataArray.get(Setp2Position).GiftName);
				ChoiceGiftID.set(0, String.valueOf(ChoiceSetp2DataArray.get(Setp2Position).GiftId));
			}
		};		
		
		final OnClickListener onClickListenerSetp1 = new OnClickListener(){
			@Override
			public void onClick(View v) {
				int Setp1Position = Integer.parseInt(v.getTag().toString());
				// show returns at once, so the group's own gift is stored as the default until a
				// pick in the list replaces it.
				ShowSetp2Dialog(ctx, ChoiceSetp1DataArray.get(Setp1Position).GiftGroupName, ChoiceSetp2DataArray, onClickListenerSetp2, ChoiceGiftID, layoutSetp1, layoutWrite, txtChoice);
                txtChoice.setText("贈品："+ChoiceSetp1DataArray.get(Setp1Position).GiftName);
                ChoiceGiftID.set(0, String.valueOf(ChoiceSetp1DataArray.get(Setp1Position).GiftId));
				// Dims every button, then brightens the tapped one, so exactly one looks selected.
				for(int i=0;i < btnArray.size();i++){
					btnArray.get(i).setAlpha((float) 0.5);
				}
				btnArray.get(Setp1Position).setAlpha((float) 1);
			}
		};
		
		// Builds three buttons for entries 0 to 2, so fewer step-1 entries would throw on get(i).
		for (int i = 0; i < 3; i++) {
			final ImageView img=new ImageView(ctx);
			img.setOnClickListener(onClickListenerSetp1);
			img.setTag(i);
			img.setImageResource(R.drawable.aircate_ad);
			img.setScaleType(ScaleType.FIT_XY);
	        // The view is added first so getLayoutParams returns non-null LinearLayout params for
	        // the margin cast.
	        layoutSetp1.addView(img); 
	        btnArray.add(img);
			MarginLayoutParams params = (MarginLayoutParams) img.getLayoutParams();
			if(Utils.getScreenOrientation( (Activity)ctx)  == Keys.ScreenOrientation.Landscape.getValue()){
				 setViewParam(img, (float) (screenW * 0.15), (float) (screenH * 0.65));
			    params.leftMargin = (int) (screenW * 0.005);
			}else{
				 setViewParam(img, (float) (screenW * 0.25), (float) (screenH * 0.4));
			    params.leftMargin = (int) (screenW * 0.01);
			}
	        img.setLayoutParams(params);
	        
	        Picasso.with(ctx).load(ChoiceSetp1DataArray.get(i).ButtonImage).error(R.drawable.aircate_error_btn).into(img);
		}

		// Dismisses the caller's progress dialog only if it is still showing.
		if(pd.isShowing()) pd.dismiss();

		dialog.setContentView(v1);
		// Non-cancelable, as in the overload above.
		dialog.setCancelable(false);
		dialog.show();
		}    
	
	/**
	 * Same request and reply handling as the PostUserInfo above, handing an error of "0" to the
	 * DialogSMS overload without an ImageView.
	 */
	private static void  PostUserInfo(final Context ctx,final String postUrl,final String postSMS,final String postJson,final Dialog mDialog,final int screenW,final int screenH ,final String strTel,final int isSMSPartake){
		final ProgressDialog pd = new ProgressDialog(ctx);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.show();
    	 // The network call runs on a new thread; results go back through runOnUiThread.
    	 new Thread(new Runnable() {                
             public void run() {                                                
                 try {                           
					HttpPost httpPost = new HttpPost(postUrl);
			        httpPost.setHeader("Accept", "application/json");
			        httpPost.setHeader("Content-type", "application/json; charset=utf-8");
			        httpPost.setEntity(new StringEntity(postJson,"UTF-8"));
			        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					String str = EntityUtils.toString(httpResponse.getEntity());
					final JSONObject jsObj = new JSONObject(str);
					// A missing error or msg field throws and lands in the catch with the generic
					// message.
					final String sandError = jsObj.getString("error");
					final String sandMsg = jsObj.getString("msg");
					
		        ((Activity)ctx).runOnUiThread(new Runnable() {                                
                            @Override                                                      
                            public void run() {           
                            	
                            	if(sandError.equals("1")){	  
                            		Toast toast = Toast.makeText(ctx, sandMsg, Toast.LENGTH_SHORT);
                            		toast.show();
                            	}else if(sandError.equals("0")){
                            		// The form dialog stays open underneath; the SMS dialog's
                            		// close button dismisses both.
                            		DialogSMS(ctx,screenW,screenH,mDialog,strTel,postSMS,isSMSPartake);
                            	}
                            	if(pd.isShowing()) pd.dismiss();
                            }                                                              
		        });                                                                
		    } catch (final Exception e) {                
		    	((Activity)ctx).runOnUiThread(new Runnable() {             
                    @Override                                              
                    public void run() {        
                		// One generic failure message, then the progress dialog is cleared if
                		// still showing.
                		Toast toast = Toast.makeText(ctx, ctx.getString(R.string.sendprofile_error), Toast.LENGTH_SHORT);
                		toast.show();
                		if(pd.isShowing()) pd.dismiss();
                    }                                                      
		    	}); 
		    }                                                                  
		         }                                                                          
		     }).start();
	}	    
	
	/**
	 * Same as the DialogSMS above but without the ImageView: an isSMSPartake of 1 still skips code
	 * entry but changes no image.
	 */
	static void DialogSMS(final Context ctx,final int screenW,final int screenH,final Dialog dialogUser,final String strTel,final String postSMS,final int isSMSPartake){
		final Dialog dialogSMS = new Dialog(ctx,R.style.Dialog_FullHeightscreen);       
		LayoutInflater factory = LayoutInflater.from(ctx); 
		View v1;
		v1 = factory.inflate(R.layout.dialog_sms, null);
		final LinearLayout layoutBG = (LinearLayout) v1.findViewById(R.id.layoutBG);
		LinearLayout layoutSMSWrite = (LinearLayout) v1.findViewById(R.id.layoutSMSWrite);
		LinearLayout layoutSMSOK = (LinearLayout) v1.findViewById(R.id.layoutSMSOK);
		RelativeLayout layoutBody = (RelativeLayout) v1.findViewById(R.id.layoutBody);
		TextView txtTitle = (TextView) v1.findViewById(R.id.txtTitle);
		TextView txtTitleTip = (TextView) v1.findViewById(R.id.txtTitleTip);
		TextView txtMsg = (TextView) v1.findViewById(R.id.txtMsg);
		TextView txtMsg_tel = (TextView) v1.findViewById(R.id.txtMsg_tel);
		EditText editSMS = (EditText) v1.findViewById(R.id.editSMS);
		Button btnOK = (Button) v1.findViewById(R.id.btnOK);
		Button btnClose = (Button) v1.findViewById(R.id.btnClose);
		TextView txtMsgOK = (TextView) v1.findViewById(R.id.txtMsgOK);
		
		txtMsg_tel.setText(strTel);
		
		if(isSMSPartake == 1){
			layoutSMSOK.setVisibility(View.VISIBLE);
			layoutSMSWrite.setVisibility(View.GONE);
		}
		
		// The same landscape and portrait fractions as the DialogSMS above.
		if(Utils.getScreenOrientation( (Activity)ctx)  == Keys.ScreenOrientation.Landscape.getValue()){
			setViewXY(layoutBG, (float)(screenW * 0.05),(float)(screenH * 0.05));
			setViewParam(layoutBG,(float)(screenW * 0.9),(float)(screenH * 0.9));
			setViewParam(editSMS,(float)(screenW * 0.6),(float)(screenH * 0.125));
			
			setViewParam(btnOK,(float)(screenW * 0.15),(float)(screenH * 0.125));
			
			setViewParam(layoutSMSOK,(float)(screenW * 0.8),(float)(screenH * 0.9));
			setViewParam(btnClose,(float)(screenW * 0.15),(float)(screenH * 0.125));
			
			txtTitle.setTextSize(setTextSizeBasisMetrics(ctx,screenW,7));
			txtTitleTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,4));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtMsg_tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnClose.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtMsgOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
		}else{
			setViewXY(layoutBG, (float)(screenW * 0.05),(float)(screenH * 0.25));
			setViewParam(layoutBG,(float)(screenW * 0.9),(float)(screenH * 0.35));
			setViewParam(editSMS,(float)(screenW * 0.6),(float)(screenH * 0.06));
			setViewParam(btnOK,(float)(screenW * 0.15),(float)(screenH * 0.06));
			
			setViewParam(layoutSMSOK,(float)(screenW * 0.8),(float)(screenH * 0.3));
			setViewParam(btnClose,(float)(screenW * 0.2),(float)(screenH * 0.08));
			
			txtTitle.setTextSize(setTextSizeBasisMetrics(ctx,screenW,7));
			// As above, txtMsgOK is larger in portrait (7) than in landscape (5).
			txtTitleTip.setTextSize(setTextSizeBasisMetrics(ctx,screenW,4));
			txtMsg.setTextSize(setTextSizeBasisMetrics(ctx,screenW,3));
			txtMsg_tel.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			btnClose.setTextSize(setTextSizeBasisMetrics(ctx,screenW,5));
			txtMsgOK.setTextSize(setTextSizeBasisMetrics(ctx,screenW,7));
		}
		 // Reads the code at tap time and sends it through the AuthenticateSMS overload without an
		 // ImageView.
		 btnOK.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AuthenticateSMS(ctx,dialogUser,dialogSMS,editSMS.getText().toString(),postSMS,layoutSMSWrite,layoutSMSOK,btnClose);
				}
			});
		 // Dismisses both dialogs, each only if still showing.
		 btnClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dialogUser.isShowing()){
						dialogUser.dismiss();
                    }
					if (dialogSMS.isShowing()){
						dialogSMS.dismiss();
                    }
				}
			});

		dialogSMS.setContentView(v1);
		dialogSMS.show();   
	}
		 
	/**
	 * Same as the AuthenticateSMS above but without the ImageView, so an error of "0" only swaps
	 * the panels.
	 */
	private static void AuthenticateSMS(final Context ctx,final Dialog dialogUser,final Dialog dialogSMS,final String strSMS,final String postSMS,final LinearLayout layoutSMSWrite,final LinearLayout layoutSMSOK,final Button btnClose){
		final ProgressDialog pd = new ProgressDialog(ctx);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.show();
		new Thread(new Runnable() {                
            public void run() {                                                
    	    // Lowercase keys email and code; the code is escaped by JSONObject.quote.
    	    String postJson = "{" +
			                      "\"email\":\""+AESHelper.encrypt(getStringSet(ctx, "UserMail", ""), "AES_KEY_PLACEHOLDER")+"\"," +
	                              "\"code\":"+ JSONObject.quote(strSMS) + "}";     
            try {	
                    HttpPost httpPost = new HttpPost(postSMS);
			        httpPost.setHeader("Accept", "application/json");
			        httpPost.setHeader("Content-type", "application/json; charset=utf-8");
			        httpPost.setEntity(new StringEntity(postJson,"UTF-8"));
			        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					String str = EntityUtils.toString(httpResponse.getEntity());
					final JSONObject jsObj = new JSONObject(str);
					final String smsError = jsObj.getString("error");
					final String smsMsg = jsObj.getString("msg");
				((Activity)ctx).runOnUiThread(new Runnable() {                                
                            @Override                                                      
                            public void run() {           
                            	// The progress dialog is cleared before the reply is acted on.
                            	if(pd.isShowing()) pd.dismiss();
                            	if(smsError.equals("1")){	  
                            		Toast toast = Toast.makeText(ctx, smsMsg, Toast.LENGTH_LONG);
                            		toast.show();
                            	}else if(smsError.equals("0")){
                            		layoutSMSOK.setVisibility(View.VISIBLE);
                            		layoutSMSWrite.setVisibility(View.GONE);
                            	}
                            }                                                              
		        });                                                                
		    } catch (final Exception e) {                                          
		    	((Activity)ctx).runOnUiThread(new Runnable() {             
                 @Override                                              
                 public void run() {                                    
                    // A long generic toast reports any failure inside the try.
                    Toast toast = Toast.makeText(ctx, ctx.getString(R.string.sms_send_error), Toast.LENGTH_LONG);
                    toast.show();
                     pd.dismiss();
                 }                                                      
		    }); 
		  }                                                                  
		}                                                                          
		}).start();	
	}		
}
