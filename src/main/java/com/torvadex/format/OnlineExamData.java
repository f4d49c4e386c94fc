/*
 * Holds an exam item (id, title, answer, choices) plus page, view-setting and post fields, and can
 * be passed as a Parcel. Only five fields go into the Parcel, Banner, Exam_id, ExamTitle, ExamAns
 * and ExamChoices, written and read in that order; every other field comes back null after a round
 * trip.
 */
package com.torvadex.format;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineExamData implements Parcelable {
	
	public Integer Exam_id;
	public String ExamTitle;
	public String ExamAns;
	public String ExamChoices;
	
	//else data
	public Integer PageNo;
	public String Title;
	public String Hint;
	public String Msg;
	public Integer Enable;
	public Integer Mode;
	public String PostUrl;
	public String Banner;
	public String ExamList;
	
	public Integer ViewsName;
	public Integer ViewsEmail;
	public Integer ViewsPhone;
	public Integer ViewsAddress;
	public Integer ViewsSchool;
	public Integer ViewsMemberType;
	
	public OnlineExamData(Parcel in){
		
		Banner = in.readString();
		// readInt yields a primitive that is boxed into Exam_id, so a rebuilt object always has a
		// non-null id.
		Exam_id = in.readInt();
		ExamTitle = in.readString();
		ExamAns = in.readString();
		ExamChoices = in.readString();
		
	}
	
	public OnlineExamData(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(Banner);
		// Exam_id is unboxed here, so it must be set before writing or this throws
		// NullPointerException.
		dest.writeInt(Exam_id);
		dest.writeString(ExamTitle);
		dest.writeString(ExamAns);
		dest.writeString(ExamChoices);
		
	}
	
	public static final Parcelable.Creator<OnlineExamData> CREATOR
	= new Parcelable.Creator<OnlineExamData>() {
		public OnlineExamData createFromParcel(Parcel in) {
			return new OnlineExamData(in);
		}

		@Override
		public OnlineExamData[] newArray(int size) {
			return new OnlineExamData[size];
		}
		
	};

}
