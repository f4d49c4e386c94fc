/*
 * Binds a list of AirADInfo to rows of activity_airaditem, showing title, message and an icon
 * loaded through ImageLoader. Each row is drawn black when its id appears in the "prefAirAdIDs"
 * preference that AirADActivity writes on a tap, and blue otherwise. Text sizes come from Utils,
 * scaled from the shorter screen side so they stay the same after rotation. getItem and getItemId
 * return the position itself.
 */
package com.torvadex.airad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aeg.torvadex.R;
import com.torvadex.utils.Utils;

import java.util.ArrayList;

/**
 * 廣告清單
 * 
 * 目的：設定廣告清單的顯示
 * 
 * */
public class LazyAdapter extends BaseAdapter {
	
    private Activity activity;
    private ArrayList<AirADInfo> airList;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater=null;
    private int screenWidth; //螢幕寬
    private int screenHeight; //螢幕高 
    public ImageLoader imageLoader;
    
    public LazyAdapter(Activity a,ArrayList<AirADInfo> mAirList,int mScreenWidth,int mScreenHeight) {
        activity = a;
        airList = mAirList;
        screenWidth = mScreenWidth;
        screenHeight = mScreenHeight; 
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return airList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the AirADInfo entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is; only a new row is inflated, with no parent attached.
        if(convertView==null)
            vi = inflater.inflate(R.layout.activity_airaditem, null);       
        TextView text1 = (TextView)vi.findViewById(R.id.airadtext1); 
        TextView text2=(TextView)vi.findViewById(R.id.airadtext2); 
        ImageView image=(ImageView)vi.findViewById(R.id.airadimage);
        
        // The preference is read on every row, so a tap recorded by AirADActivity shows after
        // notifyDataSetChanged; the match is a plain substring test on the stored ';'-separated
        // string.
        StringBuffer strAirAdIDs = new StringBuffer(Utils.getStringSet(activity, "prefAirAdIDs", "")) ;
        if(strAirAdIDs.indexOf(airList.get(position)._Id)>=0){
	        text1.setTextColor(Color.BLACK);
			text2.setTextColor(Color.BLACK);
		}else{
			text1.setTextColor(Color.BLUE);
			text2.setTextColor(Color.BLUE);
		}
        // Picks the shorter side: 1920x1080 and 1080x1920 both pass 1080, so rotation keeps the
        // same sizes; the title uses factor 5.0 and the message 4.0.
        if (screenWidth>screenHeight){
        	text1.setTextSize(Utils.setTextSizeBasisMetrics(activity, screenHeight, 5.0));
    		text2.setTextSize(Utils.setTextSizeBasisMetrics(activity, screenHeight, 4.0));
        }else{
        	text1.setTextSize(Utils.setTextSizeBasisMetrics(activity, screenWidth, 5.0));
    		text2.setTextSize(Utils.setTextSizeBasisMetrics(activity, screenWidth, 4.0));
        }        
        text1.setText(airList.get(position).Title);
        text2.setText(airList.get(position).Msg);  
        // Called on every bind, so a recycled row's image view is pointed at this row's icon.
        imageLoader.DisplayImage(airList.get(position).Icon, image);        
        return vi;
    }
    
}
