/*
 * Fetches a list of event forms from a web service, caches them in a static list, and uses them to
 * open SendProfileActivity or to fill menu views with an event's title, icon and text. The
 * goSendProFileActivity overloads act at once when the cache is filled. Otherwise they mark their
 * views as loading and hand off to a matching getSendProfile overload. Those overloads show a
 * cancellable progress dialog and start airFormsCheckGetJson on a new thread; its callback refills
 * profileArray and the DataCenter exam and gift lists, then switches to the UI thread. getPosition
 * maps a page number to a cache index, and the callbacks cast the context to Activity to post UI
 * work through runOnUiThread, so callers must pass an Activity whenever a fetch or image load can
 * happen.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.format.ChoiceSetpData;
import com.torvadex.format.Keys;
import com.torvadex.format.OnlineExamData;
import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonHelper;
import com.torvadex.json.JsonLib;
import com.torvadex.utils.AESHelper;
import com.torvadex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the cache and the DataCenter fields it writes are shared by every
 * caller in the process; a fetch started from one screen fills them for all the others.
 */
public class SubmitProfileUtils {
	
	public static void getSendProfile(final Context ctx ,final int PageNo,final String appID){};
	
	/**
	 * Cache of the entries parsed from the last successful fetch, in server order. Every method
	 * treats an empty list as not loaded and fetches; any non-empty list is used as is and never
	 * refetched here. It is cleared and refilled as a whole on the fetch thread, and cleared when
	 * the user ends a load from the back-key dialog.
	 */
	public static ArrayList<ProfileInfo> profileArray = new ArrayList<ProfileInfo>();
	/**
	 * Sends the EventsChoice page in the request, whereas the other fetching overloads send
	 * FirstView; PageNo is not sent and only picks the entry in the result. With isActivity true,
	 * a successful load opens SendProfileActivity for the entry or shows its title with a fixed
	 * suffix. With isActivity false no dialog is shown and only the cache and DataCenter are
	 * filled.
	 */
	public static void getSendProfile(final Context ctx ,
			final boolean isActivity,final int PageNo,final String appID){

		// Without a connection the method returns with no feedback to the user.
		if(Utils.haveInternet(ctx)){
			
			// Empty cache means fetch. Otherwise the cached entries are used, so an entry changed
			// on the server is not seen until the list has been cleared.
			if(profileArray.size()<1){
				// The dialog is created for every fetch but shown only when isActivity is true, so
				// the later isShowing checks also tell whether the user has ended the load.
				ProgressDialog pd = new ProgressDialog(ctx);
				pd.setTitle("活動載入中...");
				pd.setCanceledOnTouchOutside(false);
				// Returning true consumes every key while the dialog is up, including back. Back
				// only opens the confirm dialog. Choosing to end clears the cache and dismisses
				// the progress dialog. The fetch thread is not stopped, so a later success still
				// refills profileArray, though it opens nothing.
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Reacts only to ACTION_DOWN, so the key's up event does not open a
							// second confirm dialog.
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (pd.isShowing())) {
								new AlertDialog.Builder(ctx)
								.setTitle("是否取消載入")
								.setPositiveButton("結束",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										profileArray.clear();
										pd.dismiss();

									}
								})
								.setNegativeButton("等待",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Waiting only closes this confirm dialog; the progress
										// dialog stays up and the fetch keeps running.
										dialog.dismiss();

									}
								}).show();
							}
						} 
						return true;
					}
				});
				// Without isActivity the fetch runs with no visible dialog, so the back-key
				// handling above never comes into play.
				if(isActivity){
					pd.show();
				}

				// airFormsCheckGetJson only starts a thread, so this catch sees just what is
				// thrown before that; errors during the fetch arrive as a false status in the
				// callback instead.
				try{
					// The callback runs on the fetch thread, so the cache and DataCenter writes
					// happen there and every view change is posted with runOnUiThread.
					SubmitProfileUtils.airFormsCheckGetJson(ctx,appID, Keys.PageNo.EventsChoice.getValue(), new JsonLib.IParcelableCallback() {
						public void onAction(ArrayList<Parcelable> getArray, ArrayList<Parcelable> getExamArray, ArrayList<Parcelable> GiftSetp1Array, ArrayList<Parcelable> GiftSetp2Array,boolean getStatus,String Msg) {
							if(getStatus){
								// The exam, gift step 1 and gift step 2 lists are flattened across
								// all entries and replace the shared DataCenter lists, whichever
								// PageNo was asked for.
								DataCenter.postSubmitprofileClassMode = getExamArray;
								DataCenter.OverallGift1SetpData = GiftSetp1Array;
								DataCenter.OverallGift2SetpData = GiftSetp2Array;
								
								// Cleared before refilling so entries from an earlier load cannot
								// linger; each element can be cast to ProfileInfo because the
								// parser adds nothing else to this list.
								profileArray.clear();
								for (Parcelable parcelable : getArray) {
									profileArray.add((ProfileInfo) parcelable);
								}
								
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// The user ended the load: nothing more happens.
										if(isActivity && !pd.isShowing()){
											return;
										}
										

										// With isActivity false the freshly filled cache is left
										// for later calls and nothing opens.
										if(isActivity){
											// The entry is found by PageNo. An Enable value of 1
											// opens the form; any other value shows the title
											// followed by a fixed suffix.
											if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

												Intent intent = new Intent(ctx,SendProfileActivity.class);
												// SendProfileActivity receives the page number and
												// app ID as the PageNo and PostAppID extras, the
												// same keys every path in this class uses.
												intent.putExtra("PageNo", PageNo);
												intent.putExtra("PostAppID", appID);
												ctx.startActivity(intent);
											
											} else {
												Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
														Toast.LENGTH_SHORT).show();
											}
										}
										// Dismissed after the form is started or the toast shown;
										// with isActivity false the dialog was never shown, so
										// this is skipped.
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
								
							}else{
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// The failure toast is shown only while the dialog is up,
										// so a load the user already ended, or one started with
										// isActivity false, fails silently.
										if(pd.isShowing()){
											pd.dismiss();
											Toast.makeText(ctx, "活動載入失敗", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					});
				}catch(Exception e){
					Log.i("TAG",e.getMessage());
				}
				
				
				
			}else{
				((Activity) ctx).runOnUiThread(new Runnable() {
					public void run() {
						// With isActivity false this path does nothing at all.
						if(isActivity){
							if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

								Intent intent = new Intent(ctx,SendProfileActivity.class);
								intent.putExtra("PageNo", PageNo);
								intent.putExtra("PostAppID", appID);
								ctx.startActivity(intent);
							
							} else {
								Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}
	
	};
	
	/**
	 * Entry point for a plain menu item. With a filled cache it decides at once; with an empty one
	 * it runs the EventsChoice fetch with isActivity true, so the form opens when the data
	 * arrives. The caller's intent is reused, so extras it already carries go along to
	 * SendProfileActivity.
	 */
	public static void goSendProFileActivity(final Context ctx,final Intent intent,final int PageNo,final String appID
			,final String InternetError){

		// InternetError is the caller's message; no fetch is tried while offline.
		if(!Utils.haveInternet(ctx)){
			Toast.makeText( ctx, InternetError,
					Toast.LENGTH_SHORT).show();
		}else{
			if(profileArray.size()>0){
				// Because of getPosition's fallback, a PageNo not present in the cache acts on the
				// first entry.
				if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

					intent.setClass(ctx,SendProfileActivity.class);
					intent.putExtra("PageNo", PageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				
				} else {
					// Unlike the fetch path, which shows the title with a suffix, a disabled entry
					// here shows its Hint text.
					Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				// isActivity is true, so the progress dialog appears and the result opens the form
				// or shows the disabled message.
				getSendProfile(ctx,true,PageNo,appID);
			}
			

		}
	
	};
	
	/**
	 * Footer variant. When the cache is empty it writes placeholder texts into the footer before
	 * fetching, and the footer getSendProfile then fills that view with the entry's icon, title
	 * and Msg.
	 */
	public static void goSendProFileActivity(final Context ctx,final Intent intent,final int PageNo,final String appID
			,final View footerView,final int screenWidth,final int screenHeight,final double imgSize
			,final String InternetError){

		if(!Utils.haveInternet(ctx)){
			Toast.makeText( ctx, InternetError,
					Toast.LENGTH_SHORT).show();
		}else{
			if(profileArray.size()>0){
				if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

					intent.setClass(ctx,SendProfileActivity.class);
					intent.putExtra("PageNo", PageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				
				} else {
					Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				// footerView must contain textView1 and textView2; the footer getSendProfile looks
				// them up again, along with imageView1.
				TextView txtName=(TextView)footerView.findViewById(R.id.textView1);
				TextView txtDesc=(TextView)footerView.findViewById(R.id.textView2);
				txtName.setText("活動載入中...");
				txtDesc.setText("最新活動");
				// The screen size and image factor are passed on so the footer overload can size
				// the icon and texts.
				getSendProfile(ctx,true,PageNo,appID,footerView,screenWidth,screenHeight,imgSize);
			}
			

		}
	
	};
	
	/**
	 * List variant. The row being loaded must be the last element of titleArray and HintArray,
	 * because only the last index is written. Both lists must be non-empty and mutable, since set
	 * is called at size minus one.
	 */
	public static void goSendProFileActivity(final Context ctx,final Intent intent,final int PageNo,final String appID
			,final List<String> titleArray,final List<String> HintArray,final BaseAdapter listadp
			,final String InternetError){

		if(!Utils.haveInternet(ctx)){
			Toast.makeText( ctx, InternetError,
					Toast.LENGTH_SHORT).show();
		}else{
			if(profileArray.size()>0){
				if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

					intent.setClass(ctx,SendProfileActivity.class);
					intent.putExtra("PageNo", PageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				
				} else {
					Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				// The placeholder texts go into the last row, and notifyDataSetChanged redraws the
				// list before the fetch starts.
				titleArray.set(titleArray.size()-1, "活動載入中...");
				HintArray.set(HintArray.size()-1, "最新活動");
				listadp.notifyDataSetChanged();
				getSendProfile(ctx,true,PageNo,appID,titleArray,HintArray,listadp);
			}
			

		}
	
	};
	
	/**
	 * TextView variant. Only txtName gets the loading text; the image view is passed on so the
	 * icon can be loaded after the fetch.
	 */
	public static void goSendProFileActivity(final Context ctx,final Intent intent,final int PageNo,final String appID
			,final TextView txtName,final ImageView imageView,final String InternetError){

		if(!Utils.haveInternet(ctx)){
			Toast.makeText( ctx, InternetError,
					Toast.LENGTH_SHORT).show();
		}else{
			if(profileArray.size()>0){
				if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

					intent.setClass(ctx,SendProfileActivity.class);
					intent.putExtra("PageNo", PageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				
				} else {
					Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				txtName.setText("活動載入中...");
				getSendProfile(ctx,true,PageNo,appID,txtName,imageView);
			}
			

		}
	
	};
	
	
	/**
	 * Button variant. It behaves like the TextView one, except that the label is set on a Button.
	 */
	public static void goSendProFileActivity(final Context ctx,final Intent intent,final int PageNo,final String appID
			,final Button btnName,final ImageView imgView,final String InternetError){

		if(!Utils.haveInternet(ctx)){
			Toast.makeText( ctx, InternetError,
					Toast.LENGTH_SHORT).show();
		}else{
			if(profileArray.size()>0){
				if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

					intent.setClass(ctx,SendProfileActivity.class);
					intent.putExtra("PageNo", PageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				
				} else {
					Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				btnName.setText("活動載入中...");
				getSendProfile(ctx,true,PageNo,appID,btnName,imgView);
			}
			

		}
	
	};
	
	/**
	 * Fills txtName, and imgView when it is not null, from the entry for PageNo, fetching the
	 * FirstView page first if the cache is empty. With isActivity true, a fetched result also
	 * opens the form or shows the disabled message. On failure, txtName gets a fixed status text
	 * in place of a title.
	 */
	public static void getSendProfile(final Context ctx ,final boolean isActivity
			,final int PageNo,final String appID,final TextView txtName,final ImageView imgView){

		if(Utils.haveInternet(ctx)){
			if(profileArray.size()<1){
				ProgressDialog pd = new ProgressDialog(ctx);
				pd.setTitle("活動載入中...");
				pd.setCanceledOnTouchOutside(false);
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (pd.isShowing())) {
								new AlertDialog.Builder(ctx)
								.setTitle("是否取消載入")
								.setPositiveButton("結束",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										profileArray.clear();
										
										pd.dismiss();

									}
								})
								.setNegativeButton("等待",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).show();
							}
						} 
						return true;
					}
				});
				if(isActivity){
					pd.show();
				}

				try{
					// FirstView is the page sent to the server here. The result still replaces the
					// whole cache, so later calls for any PageNo read from it.
					SubmitProfileUtils.airFormsCheckGetJson(ctx,appID, Keys.PageNo.FirstView.getValue(), new JsonLib.IParcelableCallback() {
						public void onAction(ArrayList<Parcelable> getArray, ArrayList<Parcelable> getExamArray, ArrayList<Parcelable> GiftSetp1Array, ArrayList<Parcelable> GiftSetp2Array,boolean getStatus,String Msg) {
							if(getStatus){
								DataCenter.postSubmitprofileClassMode = getExamArray;
								DataCenter.OverallGift1SetpData = GiftSetp1Array;
								DataCenter.OverallGift2SetpData = GiftSetp2Array;
								
								profileArray.clear();
								for (Parcelable parcelable : getArray) {
									profileArray.add((ProfileInfo) parcelable);
								}
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// The user ended the load: nothing more happens.
										if(isActivity && !pd.isShowing()){
											return;
										}
										
										
										// A null imgView marks a text-only item: the title is set
										// at once and no image is loaded.
										if(imgView==null){
											txtName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
										}else{
											
											// This first load only signals completion. Both
											// callback branches call ResetUriImage, which loads
											// the same Icon URL again and sets that result on
											// imgView.
											Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon
													, new IBitmapLoadCallBack() {
												public void onLoad(final Bitmap UrlBitmap) {

													
																			

													// Both branches set the image and title; the form is
													// opened (or the toast shown) once, below.
													if (UrlBitmap != null) {

														((Activity) ctx).runOnUiThread(new Runnable() {
															public void run() {
																ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
																txtName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
															}
														});

													} else {

														((Activity) ctx).runOnUiThread(new Runnable() {
															public void run() {
																
																ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
																txtName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
															}
														});
														
													}
												}

												
											});
										}
										
										// Runs right after the icon load is started and does not
										// wait for the image.
										if(isActivity){
											if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

												Intent intent = new Intent(ctx,SendProfileActivity.class);
												intent.putExtra("PageNo", PageNo);
												intent.putExtra("PostAppID", appID);
												ctx.startActivity(intent);
											
											} else {
												Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
														Toast.LENGTH_SHORT).show();
											}
										}
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
							}else{
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// On failure a fixed status text replaces the title; the
										// image is not touched.
										txtName.setText("關閉中");
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
							}
						}
					});
				}catch(Exception e){
					Log.i("TAG",e.getMessage());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							// After a thrown error only the label changes.
							txtName.setText("關閉中");
						}
					});
				}
				
			}else{

				// Cached path: no progress dialog is created, and the views are filled straight
				// from the cache.
				if(imgView==null){
					txtName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
				}else{
					Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon
							, new IBitmapLoadCallBack() {
						public void onLoad(final Bitmap UrlBitmap) {

							
							// Only a non-null bitmap leads on to opening the form. When the load
							// yields null, the title and image are still set, but even with
							// isActivity true nothing opens.
							if (UrlBitmap != null) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
										
										txtName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
										
										if(isActivity){
											if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

												Intent intent = new Intent(ctx,SendProfileActivity.class);
												intent.putExtra("PageNo", PageNo);
												intent.putExtra("PostAppID", appID);
												ctx.startActivity(intent);
											
											} else {
												Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
														Toast.LENGTH_SHORT).show();
											}
										}
									}
								});

							} else {
								
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										
									
										ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
										txtName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
									}
								});
								
							}
						}

						

					});
				}
				
			
			}

		}
	
	};
	
	
	/**
	 * Same flow as the TextView overload, writing the title or the status text to btbName instead.
	 */
	public static void getSendProfile(final Context ctx ,final boolean isActivity
			,final int PageNo,final String appID,final Button btbName,final ImageView imgView){

		if(Utils.haveInternet(ctx)){
			if(SubmitProfileUtils.profileArray.size()<1){
				ProgressDialog pd = new ProgressDialog(ctx);
				pd.setTitle("活動載入中...");
				pd.setCanceledOnTouchOutside(false);
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (pd.isShowing())) {
								new AlertDialog.Builder(ctx)
								.setTitle("是否取消載入")
								.setPositiveButton("結束",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										profileArray.clear();
										
										pd.dismiss();

									}
								})
								.setNegativeButton("等待",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).show();
							}
						} 
						return true;
					}
				});
				if(isActivity){
					pd.show();
				}

				try{
					SubmitProfileUtils.airFormsCheckGetJson(ctx,appID, Keys.PageNo.FirstView.getValue(), new JsonLib.IParcelableCallback() {
						public void onAction(ArrayList<Parcelable> getArray, ArrayList<Parcelable> getExamArray, ArrayList<Parcelable> GiftSetp1Array, ArrayList<Parcelable> GiftSetp2Array,boolean getStatus,String Msg) {
							if(getStatus){
								DataCenter.postSubmitprofileClassMode = getExamArray;
								DataCenter.OverallGift1SetpData = GiftSetp1Array;
								DataCenter.OverallGift2SetpData = GiftSetp2Array;
								
								profileArray.clear();
								for (Parcelable parcelable : getArray) {
									profileArray.add((ProfileInfo) parcelable);
								}
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// The user ended the load: nothing more happens.
										if(isActivity && !pd.isShowing()){
											return;
										}
										
										
										// A null imgView again means a text-only button: the title
										// is set and no icon is requested.
										if(imgView==null){
											btbName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
										}else{
											
											Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon
													, new IBitmapLoadCallBack() {
												public void onLoad(final Bitmap UrlBitmap) {

													
																			

													if (UrlBitmap != null) {

														((Activity) ctx).runOnUiThread(new Runnable() {
															public void run() {
																ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
																btbName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
															}
														});

													} else {

														((Activity) ctx).runOnUiThread(new Runnable() {
															public void run() {
																
																ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
																btbName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
															}
														});
														
													}
												}

												
											});
										}
										
										if(isActivity){
											if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

												Intent intent = new Intent(ctx,SendProfileActivity.class);
												intent.putExtra("PageNo", PageNo);
												intent.putExtra("PostAppID", appID);
												ctx.startActivity(intent);
											
											} else {
												Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
														Toast.LENGTH_SHORT).show();
											}
										}
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
							}else{
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										btbName.setText("關閉中");
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
							}
						}
					});
				}catch(Exception e){
					Log.i("TAG",e.getMessage());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							btbName.setText("關閉中");
						}
					});
				}
				
			}else{

				if(imgView==null){
					btbName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
				}else{
					Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon
							, new IBitmapLoadCallBack() {
						public void onLoad(final Bitmap UrlBitmap) {

							
							// As in the TextView overload, only a non-null bitmap goes on to open
							// the form or show the disabled message.
							if (UrlBitmap != null) {
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
										btbName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
										
										if(isActivity){
											if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

												Intent intent = new Intent(ctx,SendProfileActivity.class);
												intent.putExtra("PageNo", PageNo);
												intent.putExtra("PostAppID", appID);
												ctx.startActivity(intent);
											
											} else {
												Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
														Toast.LENGTH_SHORT).show();
											}
										}
									}
								});

							} else {
								
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										
									
										ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
										btbName.setText(SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
									}
								});
								
							}
						}

						

					});
				}
				
			
			}

		}
	
	};
	
	
	/**
	 * List overload. It writes the entry's Title and Hint into the last element of titleArray and
	 * HintArray and redraws the adapter. It never opens the form, so isActivity only decides
	 * whether the progress dialog is shown. A load started from the list goSendProFileActivity
	 * therefore ends with the row updated and no form open.
	 */
	public static void getSendProfile(final Context ctx ,final boolean isActivity,final int PageNo,final String appID
			,final List<String> titleArray,final List<String> HintArray,final BaseAdapter listadp){

		if(Utils.haveInternet(ctx)){
			if(profileArray.size()<1){
				ProgressDialog pd = new ProgressDialog(ctx);
				pd.setTitle("活動載入中...");
				pd.setCanceledOnTouchOutside(false);
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (pd.isShowing())) {
								new AlertDialog.Builder(ctx)
								.setTitle("是否取消載入")
								.setPositiveButton("結束",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										profileArray.clear();
										
										pd.dismiss();

									}
								})
								.setNegativeButton("等待",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).show();
							}
						} 
						return true;
					}
				});
				if(isActivity){
					pd.show();
				}

				try{
					SubmitProfileUtils.airFormsCheckGetJson(ctx,appID, Keys.PageNo.FirstView.getValue(), new JsonLib.IParcelableCallback() {
						public void onAction(ArrayList<Parcelable> getArray, ArrayList<Parcelable> getExamArray, ArrayList<Parcelable> GiftSetp1Array, ArrayList<Parcelable> GiftSetp2Array,boolean getStatus,String Msg) {
							if(getStatus){
								DataCenter.postSubmitprofileClassMode = getExamArray;
								DataCenter.OverallGift1SetpData = GiftSetp1Array;
								DataCenter.OverallGift2SetpData = GiftSetp2Array;
								
								profileArray.clear();
								for (Parcelable parcelable : getArray) {
									profileArray.add((ProfileInfo) parcelable);
								}
								
								
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// The user ended the load: nothing more happens.
										if(isActivity && !pd.isShowing()){
											return;
										}
										
										
										// Example: with titles [A, B, placeholder], the last
										// element becomes the entry's Title, giving [A, B, Title];
										// the hint list changes the same way.
										titleArray.set(titleArray.size()-1, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
										HintArray.set(HintArray.size()-1, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint);
										listadp.notifyDataSetChanged();
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
								
							}else{
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										// On failure only the hint changes. The title keeps
										// whatever it held, which is the placeholder when the call
										// came from goSendProFileActivity.
										HintArray.set(HintArray.size()-1, "活動載入失敗");
										listadp.notifyDataSetChanged();
										
										
										if(pd.isShowing()){
											pd.dismiss();
										}

									}
								});
								
							}
						}
					});
				}catch(Exception e){
					Log.i("TAG",e.getMessage());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							
							HintArray.set(HintArray.size()-1, "活動載入失敗");
							listadp.notifyDataSetChanged();
						
							
							if(pd.isShowing()){
								pd.dismiss();
							}
						}
					});
				}
				
				
				
			}else{


				
				// Cached path: no network call; the last row is overwritten at once on the calling
				// thread.
				titleArray.set(titleArray.size()-1, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title);
				HintArray.set(HintArray.size()-1, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Hint);
				listadp.notifyDataSetChanged();
				
			
			}

		}
	
	};
	
	
	/**
	 * Footer overload. It sizes the footer's icon and texts from the screen width on every call,
	 * then fills textView1 with the entry's Title and textView2 with its Msg. Offline, both show
	 * default string resources. After a failed fetch, the name goes back to that default and the
	 * description shows a failure text.
	 */
	public static void getSendProfile(final Context ctx ,final boolean isActivity,final int PageNo,final String appID
			,final View footerView,final int screenWidth,final int screenHeight,final double imgSize){
		
		TextView txtName=(TextView)footerView.findViewById(R.id.textView1);
		TextView txtDesc=(TextView)footerView.findViewById(R.id.textView2);
		
		ImageView imgView=(ImageView)footerView.findViewById(R.id.imageView1);
		// The icon is made square, each side screenWidth times imgSize: for 1080 and 0.2 that
		// gives 216.
		Utils.setViewParam(imgView, (float)(screenWidth*imgSize), (float)(screenWidth*imgSize));
		// Both texts get the same size, computed by Utils.setTextSizeBasisMetrics from the screen
		// width and the factor 6.0.
		txtName.setTextSize(Utils.setTextSizeBasisMetrics(ctx, screenWidth, 6.0));
		txtDesc.setTextSize(Utils.setTextSizeBasisMetrics(ctx, screenWidth, 6.0));

		// Offline, the footer still gets sized and filled with resource defaults, but no fetch is
		// made.
		if(!Utils.haveInternet(ctx)){
			txtName.setText(ctx.getString(R.string.mainmenu_menu_sendprofile_name));
			txtDesc.setText(ctx.getString(R.string.mainmenu_menu_sendprofile_desc));
		}else{
			if(profileArray.size()<1){
				ProgressDialog pd = new ProgressDialog(ctx);
				pd.setTitle("活動載入中...");
				pd.setCanceledOnTouchOutside(false);
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (pd.isShowing())) {
								new AlertDialog.Builder(ctx)
								.setTitle("是否取消載入")
								.setPositiveButton("結束",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										profileArray.clear();
										
										pd.dismiss();

									}
								})
								.setNegativeButton("等待",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).show();
							}
						} 
						return true;
					}
				});
				if(isActivity){
					pd.show();
				}

				try{
					SubmitProfileUtils.airFormsCheckGetJson(ctx,appID, Keys.PageNo.FirstView.getValue(), new JsonLib.IParcelableCallback() {
						public void onAction(ArrayList<Parcelable> getArray, ArrayList<Parcelable> getExamArray, ArrayList<Parcelable> GiftSetp1Array, ArrayList<Parcelable> GiftSetp2Array,boolean getStatus,String Msg) {
							if(getStatus){
								DataCenter.postSubmitprofileClassMode = getExamArray;
								DataCenter.OverallGift1SetpData = GiftSetp1Array;
								DataCenter.OverallGift2SetpData = GiftSetp2Array;
								
								profileArray.clear();
								for (Parcelable parcelable : getArray) {
									profileArray.add((ProfileInfo) parcelable);
								}
								
									((Activity) ctx).runOnUiThread(new Runnable() {
										public void run() {
											// The user ended the load: nothing more happens.
											if(isActivity && !pd.isShowing()){
												return;
											}
											// Here the form is opened, or the disabled message
											// shown, before the icon load starts. The dialog is
											// then dismissed right after that load is started,
											// without waiting for the image.
											if(isActivity){
												if (SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Enable.intValue() == 1) {

													Intent intent = new Intent(ctx,SendProfileActivity.class);
													intent.putExtra("PageNo", PageNo);
													intent.putExtra("PostAppID", appID);
													ctx.startActivity(intent);
												
												} else {
													Toast.makeText( ctx,SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Title + "關閉中",
															Toast.LENGTH_SHORT).show();
												}
											}
											Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon
													, new IBitmapLoadCallBack() {
												public void onLoad(final Bitmap UrlBitmap) {

													
																			

													if (UrlBitmap != null) {

														((Activity) ctx).runOnUiThread(new Runnable() {
															public void run() {
																ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
																txtName.setText(profileArray.get(getPosition(PageNo)).Title);
																// The description line shows the entry's Msg,
																// whereas the list overload shows Hint.
																txtDesc.setText(profileArray.get(getPosition(PageNo)).Msg);
																
															}
														});

													} else {

														((Activity) ctx).runOnUiThread(new Runnable() {
															public void run() {
																
																ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
																txtName.setText(profileArray.get(getPosition(PageNo)).Title);
																txtDesc.setText(profileArray.get(getPosition(PageNo)).Msg);
															}
														});
														
													}
												}

												
											});
											if(pd.isShowing()){
												pd.dismiss();
											}
										}
									});

								
								
							}else{
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										
										
										// The name goes back to the default resource, replacing
										// the placeholder that goSendProFileActivity may have set.
										txtName.setText(ctx.getString(R.string.mainmenu_menu_sendprofile_name));
										txtDesc.setText("活動載入失敗");
										
										if(pd.isShowing()){
											pd.dismiss();
										}
									}
								});
							}
						}
					});
				}catch(Exception e){
					Log.i("TAG",e.getMessage());
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
							
							
							// After a thrown error only the description changes; the name keeps
							// its previous text.
							txtDesc.setText("活動載入失敗");
							
							if(pd.isShowing()){
								pd.dismiss();
							}
						}
					});
				}
				
			}else{
				
				// Cached path: the texts are set only when the icon callback runs, so they keep
				// their previous content until then.
				Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon
						, new IBitmapLoadCallBack() {
					public void onLoad(final Bitmap UrlBitmap) {

						
						
						if (UrlBitmap != null) {
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
									ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
									txtName.setText(profileArray.get(getPosition(PageNo)).Title);
									txtDesc.setText(profileArray.get(getPosition(PageNo)).Msg);
									
								}
							});

						} else {
							
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
								
									ResetUriImage(ctx, SubmitProfileUtils.profileArray.get(getPosition(PageNo)).Icon, imgView);
									txtName.setText(profileArray.get(getPosition(PageNo)).Title);
									txtDesc.setText(profileArray.get(getPosition(PageNo)).Msg);
								}
							});
							
						}
					}

					

				});
				
			
			}

		}
	
	};
	

	

	// falls back to the first entry when no profile has the given page number
	public static int getPosition(int PageNo){
		int i =0;
		// Linear search that returns the first match. Example: with cached PageNo values 5, 7, 7,
		// getPosition(7) returns 1 and getPosition(9) returns 0.
		for (i = 0; i < profileArray.size(); i++) {
			// PageNo is unboxed with intValue, so it must be non-null in every cached entry; the
			// parser always sets it from getInt.
			if(profileArray.get(i).PageNo.intValue()==PageNo){
				return i;
			}
		}
		return 0;
	}
	
	//表單檢查
		public static boolean airCheckTitle(Context ctx, String pref) {
			// Returns true only when pref is neither empty nor the text null; pref itself must not
			// be null, since equals is called on it.
			if (!pref.equals("") && !(pref.equals("null"))) {

				return true;

			} else {

				return false;
			}
		}
		
		//取得表單
		public static void airFormsCheckGetJson(final Context ctx,
				final String appID, final int PageNo,final JsonLib.IParcelableCallback callback) throws JSONException,
				IOException {

			// Each call starts a new thread and returns at once. The callback is invoked on that
			// thread, not on the UI thread, with true and the parsed lists, or with false and
			// nulls.
			new Thread(new Runnable() {

				public void run() {

					try {

						String UUID, UserMail;
						// An empty or null-text device ID is replaced by NoUUID, so that path
						// segment is never empty.
						if (!Utils.getUserDeviceId(ctx).equals("")&&!Utils.getUserDeviceId(ctx).equals("null")) {
							UUID = Utils.getUserDeviceId(ctx);
						} else {
							UUID = "NoUUID";
						}

						// Uses the mail saved under the UserMail preference, or NoEmail when
						// nothing is stored; the value is AES-encrypted before it goes into the
						// path.
						if (!Utils.getStringSet(ctx, "UserMail", "").equals("")) {
							UserMail = Utils.getStringSet(ctx, "UserMail", "");
						} else {
							UserMail = "NoEmail";
						}

						// The path carries, in order, appID, the requested page number, the
						// encrypted mail and the device ID, each followed by a slash.
						String urlStr = "https://www.formhost.example/APP/AppGetForm/"
								+ appID
								+ "/"
								+ PageNo
								+ "/"
								+ AESHelper.encrypt(UserMail,
										"YOUR_AES_KEY_HERE")
								+ "/" + UUID + "/";
						
						
						// Any network or parse error, including a missing datas key, throws into
						// the catch below and is reported as a failed load.
						final JSONObject jObjData = JsonHelper.getJsonObjectFromUrl(urlStr, 8000, 8000);
						
                    	final JSONArray jArrayData = jObjData.getJSONArray("datas");
                    	
                    	

                    			// All four result lists are built in one pass over datas: the
                    			// entries themselves, plus exam and gift step lists flattened
                    			// across the entries.
                    			ArrayList<Parcelable> array = new ArrayList<Parcelable>();
                    			ArrayList<Parcelable> examarray = new ArrayList<Parcelable>();
                    			ArrayList<Parcelable> Setp1array = new ArrayList<Parcelable>();
                    			ArrayList<Parcelable> Setp2array = new ArrayList<Parcelable>();

                        		
                                // An empty or missing data array counts as failure, so callers
                                // never receive an empty list with a true status.
                                if (jArrayData != null && jArrayData.length() > 0) {
                                	
                                    for (int i = 0; i < jArrayData.length(); i++) {
                                    	
                                    	ProfileInfo profile = new ProfileInfo();
                                    	
                                		JSONObject jData = jArrayData.getJSONObject(i);
	                                	

										// Each entry's Title and Hint are also saved to
										// preferences under keys built from its PageNo: PageNo 3
										// gives submitprofile3Title and submitprofile3Hint. They
										// are written before the rest of the entry is parsed, so a
										// later parse error can leave them saved for a failed
										// load.
										Utils.setStringSet(ctx, "submitprofile"
												+ jData.getString("PageNo") + "Title",
												jData.getString("Title"));
										Utils.setStringSet(ctx, "submitprofile"
												+ jData.getString("PageNo") + "Hint",
												jData.getString("Hint"));
	                                	
                                		
	                                	
	                                	// Every field read with getString or getInt must be
	                                	// present; a missing key or a non-numeric value fails the
	                                	// whole load, not just this entry.
	                                	profile.PageNo = jData.getInt("PageNo");
                                		profile.Title = jData.getString("Title");
                                		
                                		profile.Hint = jData.getString("Hint");
                                		profile.Msg = jData.getString("Msg");

                                		profile.Enable = jData.getInt("Enable");
                                		profile.Mode = jData.getInt("Mode");
                                		profile.ModeType = jData.getInt("ModeType");
                                		profile.PostUrl = jData.getString("PostUrl");
                                		
            							profile.PostSMS = jData.getString("PostSMS");
                                		profile.Banner = jData.getString("Banner");
                                		
                                		// ExamList is kept as its raw string on the profile and is
                                		// also parsed below into exam items.
                                		profile.ExamList = jData.getString("ExamList");
                                		profile.Icon = jData.getString("Icon");
                                		
                                		
                                		 
                                			// A JSON null comes back from getString as the text
                                			// null, which is how each optional block is skipped;
                                			// when EnableViews is null, the Views fields keep
                                			// their defaults.
                                			if(!jData.getString("EnableViews").equals("null")){
                                				JSONObject jDataViews = jData.getJSONObject("EnableViews");
                                      		
                                        		profile.ViewsName = jDataViews.getInt("Name");
                                        		profile.ViewsEmail = jDataViews.getInt("Email");
                                        		
                                    			profile.ViewsPhone = jDataViews.getInt("Phone");
                                    			profile.ViewsAddress = jDataViews.getInt("Address");
                                    			profile.ViewsSchool = jDataViews.getInt("School");
                                    			profile.ViewsMemberType = jDataViews.getInt("MemberType");
                                    			profile.ViewsPolicy = jDataViews.getInt("Policy");
                                			}
                                        		
                                			// Exam items from every entry go into one shared list,
                                			// and each takes its Banner from the entry rather than
                                			// from the exam object.
                                			if(!jData.getString("ExamList").equals("null")){
                                				JSONArray jsonArrayExam = jData.getJSONArray("ExamList");
                                				for (int j = 0; j < jsonArrayExam.length(); j++) {
                                					OnlineExamData examData = new OnlineExamData();
                                					JSONObject jExam = jsonArrayExam.getJSONObject(j);
                                					examData.Banner = jData.getString("Banner");
                                					examData.Exam_id = jExam.getInt("ID");
                                		    		examData.ExamTitle = jExam.getString("Title");
                                		    		examData.ExamAns = jExam.getString("Ans");
                                		    		examData.ExamChoices = jExam.getString("Choices");
                                		    		examarray.add(examData);
												}
                                			}

                                			// Gift step items are likewise gathered from all
                                			// entries into one list per step, in entry order.
                                			if(!jData.getString("GiftSetp1").equals("null")){
                                				JSONArray jsonArraySetp1 = jData.getJSONArray("GiftSetp1");
                                				for (int j = 0; j < jsonArraySetp1.length(); j++) {
                                					ChoiceSetpData choiceSetpData = new ChoiceSetpData();
                                					JSONObject jSetp1 = jsonArraySetp1.getJSONObject(j);
                                					choiceSetpData.Banner = jSetp1.getString("Banner");
                                					choiceSetpData.ButtonImage = jSetp1.getString("ButtonImage");
                                					choiceSetpData.GiftId = jSetp1.getInt("GiftId");
                                					choiceSetpData.GiftName = jSetp1.getString("GiftName");
                                					choiceSetpData.GiftNameShow = jSetp1.getString("GiftNameShow");
                                					choiceSetpData.Msg = jSetp1.getString("Msg");
                                		    		choiceSetpData.GiftGroupName = jSetp1.getString("GiftGroupName");
                                		    		choiceSetpData.ButtonString = jSetp1.getString("ButtonString");
                                		    		choiceSetpData.ImgBackground = jSetp1.getString("ImgBackground");
                                		    		
													Setp1array.add(choiceSetpData);
												}
                                			}
                                			
                                			if(!jData.getString("GiftSetp2").equals("null")){
                                				JSONArray jsonArraySetp2 = jData.getJSONArray("GiftSetp2");
                                				for (int j = 0; j < jsonArraySetp2.length(); j++) {
                                					ChoiceSetpData choiceSetpData = new ChoiceSetpData();
                                					JSONObject jSetp2 = jsonArraySetp2.getJSONObject(j);
                                					choiceSetpData.Banner = jSetp2.getString("Banner");
                                					choiceSetpData.ButtonImage = jSetp2.getString("ButtonImage");
                                					choiceSetpData.GiftId = jSetp2.getInt("GiftId");
                                					choiceSetpData.GiftName = jSetp2.getString("GiftName");
                                					choiceSetpData.GiftNameShow = jSetp2.getString("GiftNameShow");
                                					choiceSetpData.Msg = jSetp2.getString("Msg");
                                		    		choiceSetpData.GiftGroupName = jSetp2.getString("GiftGroupName");
                                		    		choiceSetpData.ButtonString = jSetp2.getString("ButtonString");
                                		    		choiceSetpData.ImgBackground = jSetp2.getString("ImgBackground");
                                		    		
                                					Setp2array.add(choiceSetpData);
												}
                                			}

											// Each profile is added after its nested blocks, so on
											// success array holds one ProfileInfo per element of
											// datas, in the same order.
											array.add(profile);

                                    	}

                                    // A successful result passes a null message, while the failure
                                    // calls pass an empty one.
                                    callback.onAction(array, examarray, Setp1array,Setp2array,true,null);

                                	
                                } else {
									
									callback.onAction(null, null, null, null, false, "");

                                }

					} catch (Exception e) {
						e.getMessage();
						// Any error ends here with false and null lists, so callbacks must check
						// the status before touching the lists.
						callback.onAction(null, null, null, null, false, "");
					}

				}
			}).start();
		}
	
	//設定ImageView連線外部圖片
	public static void ResetUriImage(Context ctx, String url, ImageView imgView) {
		// The bitmap delivered by Utils.setUrlImage is set as given. Callers post ResetUriImage
		// through runOnUiThread, but the thread on which onLoad runs is up to Utils.setUrlImage.
		Utils.setUrlImage(ctx, url, new IBitmapLoadCallBack() {
			public void onLoad(Bitmap mBitmap) {
				imgView.setImageBitmap(mBitmap);
			}
		});
	}
	

	
}
