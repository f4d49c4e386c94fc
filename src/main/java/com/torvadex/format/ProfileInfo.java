/*
 * Holds a page's settings: page number, title, hint and message texts, enable and mode values,
 * post targets, banner, exam list, icon and an integer per form view (name, email, phone, address,
 * school, member type, policy), and carries them as a Parcel. All 19 fields are written and read
 * in declaration order, so the constructor and writeToParcel must change together.
 */
package com.torvadex.format;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileInfo implements Parcelable {
	public Integer PageNo;
	public String Title;
	public String Hint;
	public String Msg;
	public Integer Enable;
	public Integer Mode;
	public Integer ModeType;
	public String PostUrl;
	public String PostSMS;
	public String Banner;
	public String ExamList;
	
	public Integer ViewsName;
	public Integer ViewsEmail;
	public Integer ViewsPhone;
	public Integer ViewsAddress;
	public Integer ViewsSchool;
	public Integer ViewsMemberType;
	public String Icon;
	public Integer ViewsPolicy;
	
	/**
	 * Each readInt is boxed into its Integer field, so every Integer comes back non-null after
	 * reading.
	 */
	public ProfileInfo(Parcel in){
		PageNo = in.readInt();
		Title = in.readString();
		Hint = in.readString();
		Msg = in.readString();
		Enable = in.readInt();
		Mode = in.readInt();
		ModeType = in.readInt();
		PostUrl = in.readString();
		PostSMS = in.readString();
		Banner = in.readString();
		ExamList = in.readString();
		ViewsName = in.readInt();
		ViewsEmail = in.readInt();
		ViewsPhone = in.readInt();
		ViewsAddress = in.readInt();
		ViewsSchool = in.readInt();
		ViewsMemberType = in.readInt();
		Icon = in.readString();
		ViewsPolicy = in.readInt();
		
	}
	
	public ProfileInfo(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The 11 Integer fields are unboxed by writeInt, so each must be non-null before writing;
		// an object built with the empty constructor and left unset throws NullPointerException
		// here, while the String fields may stay null.
		dest.writeInt(PageNo);
		dest.writeString(Title);
		dest.writeString(Hint);
		dest.writeString(Msg);
		dest.writeInt(Enable);
		dest.writeInt(Mode);
		dest.writeInt(ModeType);
		dest.writeString(PostUrl);
		dest.writeString(PostSMS);
		dest.writeString(Banner);
		dest.writeString(ExamList);
		dest.writeInt(ViewsName);
		dest.writeInt(ViewsEmail);
		dest.writeInt(ViewsPhone);
		dest.writeInt(ViewsAddress);
		dest.writeInt(ViewsSchool);
		dest.writeInt(ViewsMemberType);
		dest.writeString(Icon);
		dest.writeInt(ViewsPolicy);
		
	}
	
	/**
	 * Android calls createFromParcel to rebuild the object, and newArray to make a typed array
	 * when a list of these is parceled.
	 */
	public static final Parcelable.Creator<ProfileInfo> CREATOR
	= new Parcelable.Creator<ProfileInfo>() {
		public ProfileInfo createFromParcel(Parcel in) {
			return new ProfileInfo(in);
		}

		@Override
		public ProfileInfo[] newArray(int size) {
			return new ProfileInfo[size];
		}
		
	};
}
