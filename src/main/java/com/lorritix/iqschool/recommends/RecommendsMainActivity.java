/*
 * Downloads a list of recommended apps on a background thread and shows it in a list whose rows
 * open each app's market link. The runnable built in the constructor shows a progress dialog on
 * the UI thread and fetches the list through RecommendsUpdateUtils. It copies each entry into four
 * parallel arrays, then sends a success or failure message to MyHandler. On the main thread, the
 * handler either binds a LazyAdapter over the arrays or hides the list and shows the empty view.
 * The worker writes the arrays before sending the message, and they are read only after it.
 */
package com.lorritix.iqschool.recommends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritix.iqschool.R;

import java.util.ArrayList;

public class RecommendsMainActivity  extends Activity {
	private static final String TAG = "RecommendsMain";
	private ProgressDialog pd;
	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread, so
	 * handleMessage may touch views.
	 */
	private Handler handler = new MyHandler();
	private final int downloadXMLcompele = 1;
	private final int downloadXMLfail = 2;
	private Runnable recommendsUpdateRunnable;
	private String[] imagesStrings,titleStrings,urlStrings,subtitleStrings;
	ListView list;
	LazyAdapter adapter;
	Button btn_exit;
	TextView View_empty;
	
	public RecommendsMainActivity(){
		// Built in the constructor but started only from onCreate, after the views are found.
		recommendsUpdateRunnable = new Runnable(){
			@Override
			public void run() {
					// The dialog must be created on the UI thread; this post is asynchronous, so
					// the download may begin before the dialog appears.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd = ProgressDialog.show(RecommendsMainActivity.this, "請求資料中", "請稍後...", true, true);
						}
					});		
				ArrayList<RecommendsXMLtoData> newUpdateList = RecommendsUpdateUtils.requestEmo(RecommendsMainActivity.this, "http://recommends.example/app/android_recommends.xml");
				// A null or empty result counts as failure and leads to the empty view.
				if (newUpdateList != null && newUpdateList.size() > 0) {
					imagesStrings=new String[newUpdateList.size()];
					titleStrings=new String[newUpdateList.size()];
					subtitleStrings=new String[newUpdateList.size()];
					urlStrings=new String[newUpdateList.size()];
					for(int i=0;i<newUpdateList.size();i++){
						RecommendsXMLtoData data=newUpdateList.get(i);
						// Index i lines up across all four arrays, so list row i maps to
						// urlStrings[i] when clicked.
						imagesStrings[i]=data.getImagesWithFileExtension();
						titleStrings[i]=data.getTitle();
						subtitleStrings[i]=data.getSubtitle();
						urlStrings[i]=data.getMarketlink();					
					}
					// The Bundle carries nothing; the what code alone picks the handler branch.
					Message msg = handler.obtainMessage();
			        msg.what = downloadXMLcompele;
			        Bundle b = new Bundle();
			        msg.setData(b);
			        handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
		            msg.what = downloadXMLfail;
		            Bundle b = new Bundle();
		            msg.setData(b);
		            handler.sendMessage(msg);
				}		
				// 關閉ProgressDialog
		        runOnUiThread(new Runnable() {
					public void run() {
			        if (pd.isShowing()) {
				        pd.dismiss();
			        }
			      }
		         });
		   }	
	   };		
   }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.recommendsmain);
		 list=(ListView)findViewById(R.id.recommendslist);
		 btn_exit = (Button) findViewById(R.id.recommendsbutton1);
		 View_empty = (TextView) findViewById(R.id.recommendsEmpty1);
		 btn_exit.setOnClickListener(listener);
		 new Thread(recommendsUpdateRunnable).start();		
	}
	
	@Override
	public void onDestroy() {
		// The worker may still have the dialog open when the activity is destroyed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		list.setAdapter(null);
		super.onDestroy();
	}
	
	 class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each code is tested on its own; a message carries exactly one of them.
			if (msg.what == downloadXMLcompele) {				
				adapter=new LazyAdapter(RecommendsMainActivity.this, imagesStrings,titleStrings,subtitleStrings);
				list.setAdapter(adapter);
				list.setOnItemClickListener(listfuntion);
			}
			if (msg.what == downloadXMLfail) {
				list.setVisibility(View.GONE);
				View_empty.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	}
	
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (arg0 == btn_exit) {
				finish();
			}
		}
	};
	private AdapterView.OnItemClickListener listfuntion = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The position indexes urlStrings directly, because the adapter's rows follow the same
			// order.
			String url = urlStrings[position];
			try {  
			    Intent goToMarket = new Intent( Intent.ACTION_VIEW, 
			       Uri.parse(url) ); 
			    startActivity(goToMarket);
			} catch (Exception e) {            
				Toast toast = Toast.makeText( 
			        RecommendsMainActivity.this, "Can't connect to Market",  
			        Toast.LENGTH_SHORT); 
			    toast.show();
			}
		}
	};
}
