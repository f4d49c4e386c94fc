/*
 * Backs a list whose rows each show a title, a subtitle and an image loaded from the string at the
 * same index of three parallel arrays. The row count comes from the image array, so the title and
 * subtitle arrays must be at least as long. getView reads titles and subtitles, so rows need the
 * four-argument constructor.
 */
package com.lorritix.iqschool.recommends;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.iqschool.R;

public class LazyAdapter extends BaseAdapter {
	private Activity activity;
	private String[] titledata, subtitledata,imagesdata;
	/**
	 * The inflater is static, so each new adapter replaces the one that every instance uses.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	
	public LazyAdapter(Activity a, String[] images) {
        activity = a;
        imagesdata = images;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
	
	public LazyAdapter(Activity a, String[] images,String[] titles,String[] subtitles) {
        activity = a;
        imagesdata = images;
        titledata = titles;
        subtitledata = subtitles;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

	@Override
	public int getCount() {
		return imagesdata.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are just their positions; callers index their own arrays with them.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        // A recycled row is reused when given, and a new one is inflated only otherwise; with a
        // null parent, the layout params of the row's root are not applied.
        if(convertView==null)
            vi = inflater.inflate(R.layout.recommendsitem, null);
        TextView text1=(TextView)vi.findViewById(R.id.recommendstext1);
        TextView text2=(TextView)vi.findViewById(R.id.recommendstext2);
        ImageView image=(ImageView)vi.findViewById(R.id.recommendsimage);
        text1.setText(titledata[position]);
        text2.setText(subtitledata[position]);
        // Fetching and setting the image is left to ImageLoader, given the string and the target
        // view.
        imageLoader.DisplayImage(imagesdata[position], image);
        return vi;
	}
}
