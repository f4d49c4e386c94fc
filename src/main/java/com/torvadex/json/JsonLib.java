/*
 * Declares four callback interfaces, each passing a result payload (one object, a string list, an
 * object list, or four parcelable lists), a success flag and a message to its single onAction
 * method.
 */
package com.torvadex.json;

import android.os.Parcelable;

import java.util.ArrayList;

public class JsonLib
{
	public interface IResultCallback
	{
		void onAction(Object object, boolean isSuccess, String message);
	}
	
	public interface IStringArrayCallback
	{
		void onAction(ArrayList<String> object, boolean isSuccess, String message);	
	}
	
	public interface IObjArrayCallback
	{
		void onAction(ArrayList<Object> object, boolean isSuccess, String message);
	}
	
	public interface IParcelableCallback
	{
		void onAction(ArrayList<Parcelable> datas, ArrayList<Parcelable> examdatas, ArrayList<Parcelable> choiceSetp1s,
				ArrayList<Parcelable> choiceSetp2s, boolean isSuccess, String message);
	}
}
