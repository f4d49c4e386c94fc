/*
 * Holds one set of display data, such as banner, button image and text, gift id and names, message
 * and background image, and lets Android pass it between components as a Parcel. writeToParcel and
 * the Parcel constructor must touch the fields in the same order and with the same types, and
 * CREATOR is how Android rebuilds the object from that Parcel.
 */
package com.torvadex.format;

import android.os.Parcel;
import android.os.Parcelable;

public class ChoiceSetpData implements Parcelable {
	
	public String Banner;
	public String ButtonImage;
	public String ButtonString;
	public int GiftId;
	public String GiftName;
	public String GiftNameShow;
	public String GiftGroupName;

	
	public String Msg;
	public String ImgBackground;
	
	/**
	 * Reads in exactly the order writeToParcel writes; Msg comes before GiftGroupName in both,
	 * unlike the field declarations, so a new field must go at the same spot in both methods.
	 */
	public ChoiceSetpData(Parcel in){
		Banner = in.readString();
		ButtonImage = in.readString();
		ButtonString = in.readString();
		GiftId = in.readInt();
		GiftName = in.readString();
		GiftNameShow = in.readString();
		Msg = in.readString();
		GiftGroupName = in.readString();
		ImgBackground = in.readString();
	}
	
	public ChoiceSetpData(){
		
	}

	@Override
	public int describeContents() {
		// 0 means the parceled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Banner);
		dest.writeString(ButtonImage);
		dest.writeString(ButtonString);
		dest.writeInt(GiftId);
		dest.writeString(GiftName);
		dest.writeString(GiftNameShow);
		dest.writeString(Msg);
		dest.writeString(GiftGroupName);
		dest.writeString(ImgBackground);
	}
	
	public static final Parcelable.Creator<ChoiceSetpData> CREATOR
	= new Parcelable.Creator<ChoiceSetpData>() {
		public ChoiceSetpData createFromParcel(Parcel in) {
			return new ChoiceSetpData(in);
		}

		@Override
		public ChoiceSetpData[] newArray(int size) {
			return new ChoiceSetpData[size];
		}
		
	};

}
