/*
 * Carries one ad's id, text, date, link, icon and image locations, and a page number, and makes it
 * Parcelable so lists of it can ride in Intent extras, as both activities here read them. The
 * Parcel constructor and writeToParcel must keep one order: eight strings in the order _Id, Title,
 * Msg, cdate, Url, Image, ImageLand, Icon, then pageNo as an int. Icon comes last among the
 * strings, not in field order; changing one side without the other shifts every later field.
 */
package com.torvadex.airad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 廣告資訊
 * */
public class AirADInfo implements Parcelable{
	
	public String _Id; //廣告ID
	public String Title; //廣告主旨
	public String Msg; //廣告內容
	public String cdate; //廣告時間
	public String Url; //URL位置
	public String Icon; //ICON檔名圖位置
	public String Image;//圖檔位置
	public String ImageLand;//橫向圖檔位置
	/**
	 * Forwarded as the "PageNo" extra when GoodiesActivity opens the profile page for an ad with
	 * an empty Url.
	 */
	public int pageNo = 0;
	
	public AirADInfo(Parcel source){  
        /*
         * 從source中依序讀出資料
         * 
         * */  
        _Id = source.readString();  
        Title = source.readString();
        Msg = source.readString();
        cdate = source.readString(); 
        Url = source.readString();
        Image = source.readString(); 
        ImageLand = source.readString();
        Icon = source.readString(); 
        pageNo = source.readInt();  
    }  
	
	/**
	 * Leaves every string null and pageNo at 0; callers fill the public fields directly.
	 */
	public AirADInfo(){
		
	}
	
	@Override  
    public int describeContents() {  
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        /*
         * 將你的資料依順序放入包裝中
         * 
         * 
         * */  
        dest.writeString(_Id);  
        dest.writeString(Title);  
        dest.writeString(Msg);  
        dest.writeString(cdate);
        dest.writeString(Url);
        dest.writeString(Image);
        dest.writeString(ImageLand);
        dest.writeString(Icon);
        dest.writeInt(pageNo);
    }  
    /**
     * The Parcelable framework looks up a public static field named CREATOR to rebuild objects, so
     * the name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<AirADInfo> CREATOR = new Creator<AirADInfo>(){  
  
    @Override  
    public AirADInfo createFromParcel(Parcel source) {  
        // 把剛剛寫過的AirADInfo 建構子傳回去  
        return new AirADInfo(source);  
    }  
  
    @Override  
    public AirADInfo[] newArray(int size) {  
        // 回傳指定陣列  
        return new AirADInfo[size];  
    }};

}
