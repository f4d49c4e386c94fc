/*
 * Static lists that any code can read or assign; each is null until something assigns it, and it
 * keeps only the latest list.
 */
package com.torvadex.submitprofile;

import java.util.ArrayList;

import android.os.Parcelable;

/**
 * The lists of the last form fetch: the exams (OnlineExamData) and the gift steps
 * (ChoiceSetpData).
 */
public class DataCenter {
	public static ArrayList<Parcelable> postSubmitprofileClassMode;
	public static ArrayList<Parcelable> OverallGift1SetpData;
	public static ArrayList<Parcelable> OverallGift2SetpData;
}
