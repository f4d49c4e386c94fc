/*
 * Keeps a local SQLite database of exam data. A one-time migration rebuilds the examcard table
 * with numbered columns and encrypts stored values. Instance methods read and change rows of
 * examerror, and copyDBtoSDCard exports the whole file. updateUserDB runs the migration on a new
 * thread and reports to MyHandler through messages: what code 1 opens a progress dialog sized by
 * "total", 2 moves it to "progressValue" and 3 closes it. Static methods take the database or
 * context from the caller, while instance methods open the database through this helper.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorritix.lib.AESHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the file user.eng at version 3. Because onCreate and onUpgrade are empty, no table is
 * created or changed here; tables come from the existing file or from updateUserDB.
 */
public class UserDB extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "user.eng";
	private static final String TABLE_card = "examcard";
	private static final String TABLE_error = "examerror";
	private static final String TABLE_report = "examreport";
	
	
	 /**
	  * Column names shared by the exam tables; this class uses only _id, title, choice1 to choice4
	  * and author.
	  */
	 public static final String FIELD_id = "_id";
     public static final String FIELD_title = "title";
     public static final String FIELD_choice1 = "choice1";
     public static final String FIELD_choice2 = "choice2";
     public static final String FIELD_choice3 = "choice3";
     public static final String FIELD_choice4 = "choice4";
     public static final String FIELD_ans = "ans";
     public static final String FIELD_level = "level";
     public static final String FIELD_difficulty = "difficulty";
     public static final String FIELD_kind = "kind";
     public static final String FIELD_author = "author";
     public static final String FIELD_from = "from";
     public static final String FIELD_viewcount = "viewcount";
     public static final String FIELD_successcount = "successcount";
     public static final String FIELD_errorcount = "errorcount";
     public static final String FIELD_speak = "speak";
     public static final String FIELD_remark1 = "remark1";
     public static final String FIELD_remark2 = "remark2";
     public static final String FIELD_remark3 = "remark3";
     public static final String FIELD_from_type = "from_type";
     public static final String FIELD_spell = "spell";
     public static final String FIELD_study = "study";
     public static final String FIELD_practice = "practice";
     public static final String FIELD_example = "example";
     public static final String FIELD_antonym = "antonym";
     public static final String FIELD_synonym = "synonym";
     public static final String FIELD_relate = "relate";
     public static final String FIELD_chinese = "chinese";   
         
	
	public UserDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	//資料庫升級
	public static void updateUserDB(final Context context,final SQLiteDatabase db)
	{
		// Runs only while the stored version is below 3, and the worker sets it to 3 at the end,
		// so later calls do nothing. It must be called on a thread with a Looper, usually the UI
		// thread, because MyHandler binds to the calling thread and shows its dialog there. The
		// context must be an Activity for the cast further down.
		if(db.getVersion()<3){
			//設定dbupdate時間
			Utils.setLongSet(context,"recommendsUpdateAlert",System.currentTimeMillis());
			// Created on the calling thread, so the dialog is built and updated there while the
			// worker thread below does the database work.
			final Handler handler = new MyHandler(context);
			Runnable dbupdate = new Runnable(){
				public void run(){
					 Message msg = handler.obtainMessage();
					 msg.what = 1;
			         Bundle b = new Bundle();
			         // Six steps are reported with values 1 to 6: reading the old card row, then
			         // the bonus, score and card columns, then remark plus successcount, and
			         // finally encrypting examerror.
			         int progressTotal=6;	//進度條最大值
			         b.putInt("total", progressTotal);
			         msg.setData(b);
			         handler.sendMessage(msg);
			         String[] columns = null;
			         String table = TABLE_card;
			         //查詢舊字卡表格的第一筆資料
			         String selection = null;
			         String[] selectionArgs = null;
			         String groupBy = null;
			         String having = null;
			         String orderBy = null;
			         String limit = "1";
			         // Reads only the first row of the old examcard table, so any further rows are
			         // not carried over.
			         Cursor cardcursor = db.query(table, columns, selection,
			             selectionArgs, groupBy,having, orderBy,limit);	
			         ContentValues cv = new ContentValues();
			         if(cardcursor.moveToFirst()){
			        	 // Starting at index 1 skips the first column. Every other value is read
			        	 // as an int, turned into a string, encrypted and stored under its column
			        	 // name; for example, score3 holding 7 becomes the encrypted text of "7"
			        	 // under score3. If the table is empty, cv stays empty.
			        	 for(int i=1;i<cardcursor.getColumnCount();i++)
					         cv.put(cardcursor.getColumnName(i),
					        		 AESHelper.encrypt(
					        		 String.valueOf(cardcursor.getInt(cardcursor.getColumnIndex((cardcursor.getColumnName(i))))),"YOUR_AES_PASSWORD_KEY"));
			         }
			         sendProgressValue(handler,msg,2,1);
			         // 移除舊表格
			         String dropTablesql = "DROP TABLE IF EXISTS " + TABLE_card;
				     // The row was already copied into cv, so dropping the table loses only the
				     // rows after the first.
				     db.execSQL(dropTablesql);
				     // 建立新表格
				     String sql = "CREATE TABLE [examcard] (" + FIELD_id + " INTEGER PRIMARY KEY AUTOINCREMENT" +')';
				     db.execSQL(sql);
				     //增加bonus到50欄
					 for(int i=1;i<=50;i++)
						 db.execSQL(new StringBuilder().append("ALTER TABLE examcard").append(" add COLUMN bonus").append(i).append(" VARCHAR(200) NOT NULL DEFAULT 0").toString());
					 sendProgressValue(handler,msg,2,2);
					 //增加score到50欄
					 for(int i=1;i<=50;i++)
						 db.execSQL(new StringBuilder().append("ALTER TABLE examcard").append(" add COLUMN score").append(i).append(" VARCHAR(200) NOT NULL DEFAULT 0").toString());
					 sendProgressValue(handler,msg,2,3);
					//增加card到50欄
					 for(int i=1;i<=50;i++)
						 db.execSQL(new StringBuilder().append("ALTER TABLE examcard").append(" add COLUMN card").append(i).append(" VARCHAR(200) NOT NULL DEFAULT 0").toString());
		   			 sendProgressValue(handler,msg,2,4);
		   			 //增加remark到3欄
		   			 for(int i=1;i<=3;i++)
		   				 db.execSQL(new StringBuilder().append("ALTER TABLE examcard").append(" add COLUMN remark").append(i).append(" TEXT").toString());
		   			//增加successcount到50欄		   			 
		   			 for(int i=1;i<=50;i++)
						 db.execSQL(new StringBuilder().append("ALTER TABLE examcard").append(" add COLUMN successcount").append(i).append(" VARCHAR(200) NOT NULL DEFAULT 0").toString());
					 sendProgressValue(handler,msg,2,5);
		   			 //寫回加密後的舊字卡資料
			   		 if (cv != null)
			   			db.insert(TABLE_card,null, cv);
			   		 cardcursor.close();
			   		 // Encrypts the title, choices and author of every examerror row with the same
			   		 // key before the last progress step.
			   		 encryptExamerror(context,db,"YOUR_AES_PASSWORD_KEY");//加密錯題資料
			   		 sendProgressValue(handler,msg,2,6);	
			   		 ((Activity)context).runOnUiThread(new Runnable() {
						public void run() {						
						}
					 });
			   		// Marks the schema as version 3 so the check above skips on later calls. The
			   		// database handle passed in is then closed and cannot be used by the caller
			   		// afterwards.
			   		db.setVersion(3);
			   		db.close();
			   		msg = handler.obtainMessage();
				    msg.what = 3;
				    // Delayed one second so the dialog shows the full bar of 6 before it is
				    // dismissed.
				    handler.sendMessageDelayed(msg, 1000);
				}
			};
			new Thread(dbupdate).start();
		}
	}
	
	public static void sendProgressValue(Handler handler,Message msg,int what,int progressValue)
	{
		// The msg argument is replaced by a fresh pooled message, because a message already sent
		// cannot be sent again; the caller's variable keeps its old reference.
		msg = handler.obtainMessage();
		msg.what = what;
        Bundle b = new Bundle();
        b.putInt("progressValue", progressValue);
        msg.setData(b);
        handler.sendMessage(msg);
	}
	/**
	 * Handles messages on the looper of the thread that created it. progressDialog stays null
	 * until a what=1 message arrives, so messages 2 and 3 must come after 1. progressValue keeps
	 * the last step shown.
	 */
	static class MyHandler extends Handler {
        ProgressDialog progressDialog;
        int progressValue=0;
        Context context;
        public MyHandler(Context mcontext) {
            context = mcontext;
        }
      
        @Override
        public void handleMessage(android.os.Message msg) {
        	if(msg.what == 1) {
		        progressDialog = new ProgressDialog(context);		        		 
		        progressDialog.setTitle("資料庫更新中!");
		        progressDialog.setMessage("處理中請稍後...");
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.setMax(msg.getData().getInt("total"));
		        progressDialog.setIndeterminate(false);
		        progressDialog.setProgress(progressValue);
		        progressDialog.setCancelable(false);//設定使用者不可以按 Menu或BACK 取消		        
		        progressDialog.show();
        	}
        	if(msg.what == 2 && progressDialog.isShowing())
            {        		
            	progressValue=msg.getData().getInt("progressValue",0);
                progressDialog.setProgress(progressValue);
                
            }
            if(msg.what == 3 && progressDialog.isShowing()) {
            	progressDialog.dismiss();
				Toast.makeText(context,"更新完畢",Toast.LENGTH_SHORT).show();
				}
            super.handleMessage(msg);
        }
    };
	 public static void encryptExamerror(Context context,SQLiteDatabase db,String password)
     {     
	     // Reads every row of examerror; each row is then rewritten by its _id in the loop.
	     Cursor cursor = db.query(TABLE_error,null,null,null,null,null,null);
	     if (cursor != null) 
	     {
	         cursor.moveToFirst();
	         // Loops exactly getCount() times, moving the cursor after each update, so the body
	         // never runs when there are no rows. Encrypted values replace the plain ones in
	         // place, so running this twice would encrypt text that is already encrypted.
	         for(int i=1; i<=cursor.getCount(); i++)  
	         {
	        	 String id = cursor.getString(cursor.getColumnIndex(FIELD_id));
	             String title = cursor.getString(cursor.getColumnIndex(FIELD_title));//要加密的欄位先抓出來 title, choice1~4, author
	             String choice1 = cursor.getString(cursor.getColumnIndex(FIELD_choice1));
	             String choice2 = cursor.getString(cursor.getColumnIndex(FIELD_choice2));
	             String choice3 = cursor.getString(cursor.getColumnIndex(FIELD_choice3));
	             String choice4 = cursor.getString(cursor.getColumnIndex(FIELD_choice4));
	             String author = cursor.getString(cursor.getColumnIndex(FIELD_author));
	             ContentValues cv = new ContentValues();//宣告一個cv 存放資料
	             cv.put(FIELD_title, AESHelper.encrypt(title,password));
	             cv.put(FIELD_choice1, AESHelper.encrypt(choice1,password));
	             cv.put(FIELD_choice2, AESHelper.encrypt(choice2,password));
	             cv.put(FIELD_choice3, AESHelper.encrypt(choice3,password));
	             cv.put(FIELD_choice4, AESHelper.encrypt(choice4,password));
	             cv.put(FIELD_author, AESHelper.encrypt(author,password));	                                                
	             String where = FIELD_id + " = ?";//加密好的值存放，更新原本未加密的值
	             String[] whereValue = { id };
	             db.update(TABLE_error, cv, where, whereValue);
	             cursor.moveToNext();
	           }
	       }
	          cursor.close();
     }	
	
	/**
	 * Returns an open cursor over all examerror rows; the caller must close it.
	 */
	public Cursor selectall(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_error,null,null,null,null,null,null);
		return cursor;
	}
	/**
	 * Uses its own helper and closes both the cursor and the database, so it can be called without
	 * an instance.
	 */
	public static int allCount(Context context){
		UserDB mdb = new UserDB(context);
		SQLiteDatabase db = mdb.getReadableDatabase();
		Cursor cursor = db.query(TABLE_error,null,null,null,null,null,null);
        int totalRecord = cursor.getCount();// 總共幾筆資料
        cursor.close();
        db.close();// 將資料庫關閉,這樣才不會耗用到系統資源
        return totalRecord;
	}
	public Cursor select(int rowId) throws SQLException	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The int id is joined into the where text, so rowId 5 gives "_id = 5". With no match,
		// moveToFirst returns false and the cursor is empty.
		Cursor cursor = db.query(true, TABLE_error,null, FIELD_id+ " = "+ rowId,null, null, null, null, null);
		if (cursor != null){
			cursor.moveToFirst(); }
		return cursor;
	}
	public long insert(String text)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();		

		// Returns the new row id, or -1 if SQLite rejects the insert.
		long row = db.insert(TABLE_error, null, cv);
		return row;
	}
	public void delete(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";//執行刪除
		String[] whereValue = { Integer.toString(id) };
		// Removes the row whose _id matches; an unknown id changes nothing.
		db.delete(TABLE_error, where, whereValue);
	}
	public void update(int id, String text)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();	

		db.update(TABLE_error, cv, where, whereValue);
	}
	public void decryptdb(int id,String password)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		Cursor cursor = select(id);
		ContentValues cv = new ContentValues();
		
		String where = FIELD_id + " = ?";
	    String[] whereValue = { Integer.toString(id)};   
	    db.update(TABLE_error, cv, where, whereValue);	
	    cursor.close();
	    db.close();
	}
	public static void copyDBtoSDCard(Context context)//匯出資料庫sqlite到SD卡
	{		
		try
		{ 
			// The export goes to the root of external storage under the same file name,
			// overwriting any earlier copy.
			String tSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();//獲取SD卡路徑
			File tDataPath=new File(tSDCardPath);
			String tDBFilePath=tDataPath+File.separator+DATABASE_NAME;//指定匯出檔案位置
			File tDBFilePathTemp=new File(tDBFilePath);			
		 	if(!tDataPath.exists())//檢查匯出路徑
		 		tDataPath.mkdirs();
		 	// The source is the app's private databases folder, built from the package name.
		 	File data=new File("data/data/"+context.getPackageName()+"/databases/"+DATABASE_NAME);
		 	InputStream tISStream=new BufferedInputStream(new FileInputStream(data)); 
		 	FileOutputStream tOutStream=new FileOutputStream(tDBFilePath);
		 	byte[] tBuffer = new byte[5*1024];
		 	int tCount;
		 	// Copies in 5 KB chunks, writing only the bytes each read returns, until read returns
		 	// no more.
		 	while((tCount=tISStream.read(tBuffer))>0)
		 		tOutStream.write(tBuffer, 0, tCount);
		 	tOutStream.close();
		 	tISStream.close();
		 	Toast.makeText(context,"資料庫匯出 成功",Toast.LENGTH_SHORT).show();
		}
		catch(Exception e)
		{		
			// Any failure, such as a missing database file or unwritable storage, is logged and
			// reported with a toast instead of being thrown.
			Log.i("CopyDBException",e.getMessage());
			Toast.makeText(context,"資料庫匯出 失敗",Toast.LENGTH_SHORT).show();
		}	
	}
}
