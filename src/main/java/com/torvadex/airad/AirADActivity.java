/*
 * Shows a list of ads handed over in the launching intent and opens the tapped ad's link in a
 * browser. onCreate reads the screen size, binds the views, reads the title and the AirADInfo list
 * from extras, attaches the item click listener, then runs AirADRunnable to build a LazyAdapter
 * over that same list. A tap records the ad's _Id in the "prefAirAdIDs" preference string, redraws
 * the list so LazyAdapter can show the row as read, then fires a view intent for the ad's Url.
 */
package com.torvadex.airad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.aeg.torvadex.R;
import com.torvadex.utils.Utils;

import java.util.ArrayList;

/**
 * AIR廣告清單介面
 * 
 * 點選項目後以瀏覽器開啟廣告連結
 * 
 */
public class AirADActivity extends Activity{
	private int screenWidth; //螢幕寬
	private int screenHeight; //螢幕高

	private Button airadbutton1;	
	private ListView airadlistView;
   
	private ArrayList<AirADInfo> airADInfoList;
	private LazyAdapter adapter;
	
	/**
	 * 建立廣告清單的Adapter並設定給ListView
	 */
	private Runnable AirADRunnable = new Runnable() {
		@Override
		public void run() {
			// The adapter holds the same list reference the click listener indexes, so a clicked
			// position always names the entry drawn in that row.
			adapter = new LazyAdapter(AirADActivity.this, airADInfoList, screenWidth, screenHeight);
			airadlistView.setAdapter(adapter); 	
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airad);		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//螢幕寬與高
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		ivitView();
		
		airadbutton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
	    setTitle(intent.getStringExtra("strTitle"));
	    // Must be set before the runnable at the end of onCreate builds the adapter from this list.
	    airADInfoList  = intent.getParcelableArrayListExtra("airAdInfoList") ;	    
	    airadlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Utils.setBooleanSet(AirADActivity.this, airADInfoList.get(position)._Id, true);
				// The stored value is a list of ids each ending in ';', such as "12;34;".
				// Prefixing ';' gives ";12;34;", so searching for ";34;" only matches whole ids:
				// id "3" searches for ";3;" and does not match inside "34".
				String strAirAdID = ";"+airADInfoList.get(position)._Id+";" ;//廣告編號
				StringBuffer strAirAdIDs = new StringBuffer(";"+(Utils.getStringSet(AirADActivity.this, "prefAirAdIDs", ""))) ;			
				if(strAirAdIDs.toString().indexOf(strAirAdID)<0){
					// Appends to the unprefixed string so the stored form keeps its shape:
					// "12;34;" plus id 5 becomes "12;34;5;".
					StringBuffer strAirAdIDs2 = new StringBuffer(Utils.getStringSet(AirADActivity.this, "prefAirAdIDs", "")) ;
					strAirAdIDs2.append(airADInfoList.get(position)._Id+";");	
					Utils.setStringSet(AirADActivity.this, "prefAirAdIDs", strAirAdIDs2.toString());
				}
				// LazyAdapter reads the preference in every getView, so this redraw turns the
				// tapped row from blue to black.
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(airADInfoList.get(position).Url));
				// A Url that no installed app can open makes startActivity throw; the catch turns
				// that into a short toast instead of a crash.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(AirADActivity.this,R.string.browser_error, Toast.LENGTH_SHORT).show();			 
				}	    
			}
		});
		// Run only after the list and screen size are set, since the runnable reads both.
		runOnUiThread(AirADRunnable);
	}
	
	/**
	 * 元件指定
	 */
	private void ivitView() {		
		// Must run before onCreate attaches listeners, since both fields are null until these
		// lookups fill them.
		airadbutton1 = (Button) findViewById(R.id.airadbutton1);
		airadlistView=(ListView)findViewById(R.id.airadlist);		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
