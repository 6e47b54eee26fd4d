/*
 * Supplies the app's SQLite store: on first run it builds a prebuilt database file from two asset
 * parts, then answers read queries by turning rows into lists of HashMaps keyed by display names.
 * createDataBase tests for the file, lets the helper create the database location through
 * getReadableDatabase, and then overwrites the file with the joined assets. openDataBase keeps a
 * read-write handle in myDataBase and makes sure the InterviewTips table exists; the single-row
 * and batch insert methods work through that shared handle. A batch must run as
 * startInsertBatchToDB, then any number of insertBatchToDB or deleteDB calls, then
 * endInsertBatchToDB. Every get method opens its own handle through getWritableDatabase and closes
 * it before returning, and several of them keep only rows whose tag bitmask passes tagChecker.
 */
package com.dravibex.vtcmobileapp;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The annotation only tells lint to accept API calls above the minimum SDK; it has no effect at
 * run time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DataBaseHelper extends SQLiteOpenHelper {
 
    //The directory of the database file the helper opens (context.getDatabasePath).
    private final String DB_PATH;
 
    /**
     * The same name is the helper's database name, the file name under DB_PATH and the prefix of
     * the two asset parts, which are read as DB_NAME + ".001" and DB_NAME + ".002".
     */
    private static String DB_NAME = "vtcmobileapp.sqlite";
    
 
    /**
     * This handle is shared by openDataBase, the insert and batch methods, deleteDB, isTableExists
     * and close; the get methods do not use it and work on their own local handles.
     */
    private SQLiteDatabase myDataBase;
 
    /**
     * Kept so that copyDataBase can reach the asset manager long after construction.
     */
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {
        // Version 4 is handed to the helper, but onCreate and onUpgrade are empty, so creating the
        // file or changing this number never alters the schema.
        super(context, DB_NAME, null, 4);
        this.myContext = context;
        // The parent directory gets a trailing slash so that DB_PATH + DB_NAME forms the full file
        // path used by checkDataBase, copyDataBase and openDataBase.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }	
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
    	// The copy runs only when the read-only open in checkDataBase fails, so a file that
    	// already exists is never overwritten here.
    	boolean dbExist = checkDataBase();
    	
    	if(!dbExist){
    	    //By calling this method and empty database will be created into the default system path
        	//of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase();
 
        	// getReadableDatabase has just created an empty database file and its directory;
        	// copyDataBase then replaces that file byte for byte. A copy failure surfaces as an
        	// unchecked Error rather than as the declared IOException.
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		throw new Error("Error copying database");
        	}
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		// The file is opened read-only purely as a probe; any SQLiteException, whether the
    		// file is missing or cannot be opened, is counted as the database not existing.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
    	if(checkDB != null){
    		// The probe handle is closed straight away so that no extra connection stays open next
    		// to the helper's own.
    		checkDB.close();
    	}   	
    	return checkDB == null ? false : true;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{

    	String outFileName = DB_PATH + DB_NAME;
    	
    	// mkdir creates only the last level of the path, so the parent directories must already
    	// exist.
    	File f = new File(DB_PATH);
    	if(!f.exists()){
    		f.mkdir();
    	}
    	
    	// FileOutputStream truncates the empty database that the helper created, so the result
    	// holds only the asset bytes.
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	
    	byte[] buffer = new byte[1024];
    	int length;
    	
    	// Both parts are written in order to the same stream, so the file is their exact
    	// concatenation; for example, parts of 1,500 and 700 bytes give a write of 1,024, a write
    	// of 476, a write of 700, and a 2,200-byte file.
    	InputStream myInputDagu = myContext.getAssets().open(DB_NAME + ".001");
    	
    	// read returns -1 at the end of the asset, which stops the loop; only the first length
    	// bytes of the buffer are written, because the last chunk is usually shorter than 1,024.
    	while ((length = myInputDagu.read(buffer)) > 0){
    		myOutput.write(buffer, 0, length);
    	}
    	
    	myInputDagu.close();
    	
    	// The same variable is reused for the second part only after the first stream has been
    	// closed.
    	myInputDagu = myContext.getAssets().open(DB_NAME + ".002");

    	while ((length = myInputDagu.read(buffer)) > 0){
    		myOutput.write(buffer, 0, length);
    	}
    	
    	myInputDagu.close();
    	
    	//Close the streams
    	myOutput.flush();
    	// The output is closed only after both parts are written, so the database file is complete
    	// before anything opens it.
    	myOutput.close();



    }
 
    /**
     * Opens the copied file directly at DB_PATH + DB_NAME instead of going through the helper, and
     * stores the handle in myDataBase for the insert and batch methods.
     */
    public void openDataBase() throws SQLiteException{
    	
    	// InterviewTips is the one table this class creates itself; every other table must already
    	// be present in the asset database.
    	String queryInterviewtip = "CREATE TABLE InterviewTips (_id INTEGER PRIMARY KEY, Link TEXT)";
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
        // With openDb true, isTableExists replaces myDataBase with the helper's
        // getReadableDatabase handle before the check. CREATE TABLE then runs only when
        // sqlite_master has no entry for the name, so repeated calls do not fail on an existing
        // table.
        if(!isTableExists("InterviewTips", true)) {
	        myDataBase.execSQL(queryInterviewtip);
        }
    }
    
    /**
     * Opens, inserts one row and closes on every call; for many rows the batch methods avoid a
     * full open and close each time.
     */
    public void insertToDB(String TableName, ContentValues data) {
    	openDataBase();
    	myDataBase.insert(TableName, null, data);
    	close(); 
    }
    
    /**
     * Opens the database and begins a transaction on myDataBase; endInsertBatchToDB must follow,
     * or the transaction stays open and the handle is never closed.
     */
    public void startInsertBatchToDB() {
    	openDataBase();
    	myDataBase.beginTransaction();
    }

    public void endInsertBatchToDB() {
    	// Marking the transaction successful before ending it commits every insert and delete made
    	// since startInsertBatchToDB; without this call, endTransaction would roll them all back.
    	myDataBase.setTransactionSuccessful();
    	myDataBase.endTransaction();
        close(); 
    }
    
    /**
     * Works only between startInsertBatchToDB and endInsertBatchToDB, because it relies on the
     * open handle and the running transaction in myDataBase.
     */
    public void insertBatchToDB(String TableName, ContentValues data) {
    	myDataBase.insert(TableName, null, data);
    }
    
    /**
     * A null where clause removes every row of the table; it has the same need for an open
     * myDataBase as insertBatchToDB.
     */
    public void deleteDB(String TableName) {
    	myDataBase.delete(TableName, null, null);
    }
 
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public synchronized void close() {
 
    	    // Closes the directly opened handle first, then lets super.close release the database
    	    // that the helper caches for getReadableDatabase and getWritableDatabase.
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
    
    /**
     * With openDb false the query runs on myDataBase as it stands, so the caller must have opened
     * it already.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
    	if(openDb) {
    		if(myDataBase == null || !myDataBase.isOpen()) {
    			// A null or closed handle is replaced by the helper's database before the query.
    			myDataBase = getReadableDatabase();
    		}
    		
    		// reopen through the helper when the current handle is writable
    		if(!myDataBase.isReadOnly()) {
    			myDataBase.close();
    			myDataBase = getReadableDatabase();
    		}
    	}
    	
    	// The name is bound as a parameter. tbl_name also matches indexes and triggers that belong
    	// to the table, and these can only exist together with the table, so a count above zero
    	// means it is present.
    	Cursor cursor = myDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] {tableName});
    	if(cursor != null) {
    		// The cursor is closed on both the found and the not-found path before returning.
    		if(cursor.getCount() > 0) {
    			cursor.close();
    			return true;
    		}
    		cursor.close();
    	}
    	return false;
    }
 
    /**
     * Left empty because the schema and data come from the copied asset file, not from SQL run
     * here.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
 
	}
 
    /**
     * Left empty, so a new version number triggers no migration of the copied database.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
	}
    
        
    /**
     * Columns are read by position: 1 is the name, 2 is a visibility flag stored as text, 3 is
     * TagId. Each row becomes one map, in _id order.
     */
    public ArrayList<HashMap<String, Object>> getAllTags() {
 
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        //Select all tags
        String selectQuery = "SELECT  * FROM Tags order by _id asc";
 
        // getWritableDatabase returns the helper's cached database; closing it at the end means
        // the next query opens it again.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        if (cursor.moveToFirst()) {
            do {
    	            HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("Name", cursor.getString(1));
                // The text is parsed as a number: "1" gives true, any other number gives false,
                // and text that is not a number throws NumberFormatException.
                if(Integer.parseInt(cursor.getString(2)) == 1)
                valueMap.put("IsShown", true);
                else
                valueMap.put("IsShown", false);
                valueMap.put("TagId", Integer.parseInt(cursor.getString(3)));
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
        
    public String getMenuName(int _id) {
 
        // The loop keeps the last matching row's name; with no match the result stays null.
        String selectQuery = "SELECT Name FROM Menu where _id = " + _id;
        String result = null; 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        if (cursor.moveToFirst()) {
            do {
            	result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return result;
    }
    
    public String getTagName(int TagId) {
    	 
        // Matches on the TagId column rather than on _id, so it looks up the same value that
        // getAllTags returns under the key "TagId".
        String selectQuery = "SELECT Name FROM Tags where TagId = " + TagId;
        String result = null; 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        if (cursor.moveToFirst()) {
            do {
            	result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return result;
    }
    
    public String getLink(String TableName) {
   	 
        // The table name is placed into the SQL, so any table with Link and _id columns works, for
        // example InterviewTips; it reads only the row whose _id is 1 and returns null when there
        // is none.
        String selectQuery = "SELECT Link FROM " + TableName + " where _id = 1";
        String result = null; 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        if (cursor.moveToFirst()) {
            do {
            	result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return result;
    }
    
    public ArrayList<HashMap<String, Object>> getAllMenu() {
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Sorted by the ordering column; the visibility flag is read from column 4 and returned to
        // the caller instead of being used to filter rows.
        String selectQuery = "SELECT  * FROM Menu order by ordering asc";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("_id", cursor.getString(0));
                valueMap.put("Name", cursor.getString(1));
                if(Integer.parseInt(cursor.getString(4)) == 1)
                valueMap.put("IsShown", true);
                else
                valueMap.put("IsShown", false);
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
    /**
     * Each optional field becomes a key only when its column holds non-empty text, so callers must
     * test for a key before reading it; lat and longt appear only together with address, and each
     * title appears only with its url.
     */
    public ArrayList<HashMap<String, Object>> getAllContact() {
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String selectQuery = "SELECT  * FROM Contact order by ordering asc";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("name", cursor.getString(1));
                // Empty text marks an absent value here; for example, a contact with an empty
                // column 6 gets no "tel2" key at all.
                if(!cursor.getString(2).equals("")){
                valueMap.put("address", cursor.getString(2));
                valueMap.put("lat", cursor.getFloat(3));
                valueMap.put("longt", cursor.getFloat(4));
                }
                
                if(!cursor.getString(5).equals(""))
                valueMap.put("tel1", cursor.getString(5));
                
                if(!cursor.getString(6).equals(""))
                valueMap.put("tel2", cursor.getString(6));
                
                if(!cursor.getString(7).equals("")){
                valueMap.put("title1", cursor.getString(7));
                valueMap.put("title1_url", cursor.getString(8));
                }
                
                if(!cursor.getString(9).equals("")){
                valueMap.put("title2", cursor.getString(9));
                valueMap.put("title2_url", cursor.getString(10));
                }
                
                if(!cursor.getString(11).equals(""))
                valueMap.put("email", cursor.getString(11));
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
    
    public ArrayList<HashMap<String, Object>> getAllOpenDayMenu() {
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Unlike getAllMenu, the filtering happens in SQL, so hidden rows never reach the list.
        String selectQuery = "SELECT  * FROM OpenDayMenu where IsShown = 1 order by _id asc";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("_id", cursor.getString(0));
                valueMap.put("Name", cursor.getString(1));
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
    
    /**
     * Builds a two-level list: each group map carries a "Content" list of its OpenDayData rows.
     * For example, two groups where the first owns three rows give two maps, the first with a
     * Content list of size 3.
     */
    public ArrayList<HashMap<String, Object>> getOpenDayDataGroup(){
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String selectQuery = "SELECT * FROM OpenDayDataGroup order by Ordering ASC";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("_id", cursor.getString(0));
                valueMap.put("Header", cursor.getString(1));
                
            	// The child query runs on the same handle while the outer cursor is still open;
            	// the group _id string is placed directly into the SQL.
            	String selectQueryChild = "SELECT * FROM OpenDayData where DataGroupId =" + cursor.getString(0);
                Cursor cursorChild = db.rawQuery(selectQueryChild, null);
                ArrayList<HashMap<String, Object>> listChild = new ArrayList<HashMap<String, Object>>();
                
                if (cursorChild.moveToFirst()) {
                	do {
                		HashMap<String, Object> valueMapChild = new HashMap<String, Object>();
                		valueMapChild.put("_id", cursorChild.getString(0));
                		valueMapChild.put("Name", cursorChild.getString(1));
                		listChild.add(valueMapChild);
                	} while (cursorChild.moveToNext());
                }
                
                // Each child cursor is closed inside the loop, so only one stays open at a time
                // alongside the outer cursor.
                cursorChild.close();
                valueMap.put("Content", listChild);
                
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
    /**
     * Builds the detail for one OpenDayData row. Column 2 is its group id, and that group's Header
     * column is stored as openDayDate; the row's OpenDayTimetable entries, sorted by Ordering, go
     * under "Timetable". A missing id gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> GetOpenDayTimetableByid(int _id){
         
    	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String selectQuery = "SELECT * FROM OpenDayData where _id = " + _id;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("_id", cursor.getString(0));
                valueMap.put("schName", cursor.getString(1));
                valueMap.put("openDayTime", cursor.getString(4));
                
                if(!cursor.getString(5).equals("")){
                valueMap.put("address", cursor.getString(5));
                valueMap.put("lat", cursor.getFloat(6));
                valueMap.put("longt", cursor.getFloat(7));
                }
                
                String selectQueryParaent = "SELECT * FROM  OpenDayDataGroup where _id = " + cursor.getString(2);
                Cursor cursorParaent = db.rawQuery(selectQueryParaent, null);
                
                // The group lookup is by _id, so it normally yields one row; if none matches, the
                // map simply has no openDayDate key.
                if(cursorParaent.moveToFirst()) {
                	do {
                		valueMap.put("openDayDate", cursorParaent.getString(1));
                	} while(cursorParaent.moveToNext());	
                }
                
                cursorParaent.close();
                
                
                String selectQueryChild = "SELECT * FROM OpenDayTimetable where DataId = " + cursor.getString(0) + " order by Ordering ASC";
                Cursor cursorChild = db.rawQuery(selectQueryChild, null);
                ArrayList<HashMap<String, Object>> listChild = new ArrayList<HashMap<String, Object>>();
                
                if (cursorChild.moveToFirst()) {
                	do {
                		HashMap<String, Object> valueMapChild = new HashMap<String, Object>();
                		valueMapChild.put("Name", cursorChild.getString(1));
                		valueMapChild.put("Date", cursorChild.getString(2)); 
                		valueMapChild.put("Time", cursorChild.getString(3));
                		valueMapChild.put("Location", cursorChild.getString(4));
                		listChild.add(valueMapChild);
                	} while (cursorChild.moveToNext());
                }
                
                cursorChild.close();
                valueMap.put("Timetable", listChild);
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
    
    public ArrayList<HashMap<String, Object>> getOpenDayData() {
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Returns only _id and Name for every row, in Ordering order, for use as a plain list.
        String selectQuery = "SELECT  * FROM OpenDayData order by Ordering ASC";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("_id", cursor.getString(0));
                valueMap.put("Name", cursor.getString(1));

                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
    /**
     * Follows the same optional-key pattern as getAllContact, read at this table's column
     * positions, with name at 1 and address, lat and longt at 5 to 7.
     */
    public ArrayList<HashMap<String, Object>> getOpenDayDataByid(int _id) {
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String selectQuery = "SELECT  * FROM OpenDayData where _id =" + _id;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("name", cursor.getString(1));
                
                if(!cursor.getString(5).equals("")){
                valueMap.put("address", cursor.getString(5));
                valueMap.put("lat", cursor.getFloat(6));
                valueMap.put("longt", cursor.getFloat(7));
                }
                
                if(!cursor.getString(8).equals(""))
                valueMap.put("tel1", cursor.getString(8));
                
                if(!cursor.getString(9).equals(""))
                valueMap.put("tel2", cursor.getString(9));
                
                if(!cursor.getString(10).equals("")){
                valueMap.put("title1", cursor.getString(10));
                valueMap.put("title1_url", cursor.getString(11));
                }
                
                if(!cursor.getString(12).equals("")) {
                valueMap.put("title2", cursor.getString(12));
                valueMap.put("title2_url", cursor.getString(14));
                }
                
                if(!cursor.getString(13).equals(""))
                valueMap.put("email", cursor.getString(13));
                list.add(valueMap);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
    
  public String getOpendayDataName(int _id) {
         
        // Returns the last matching Name, or null when no row has this _id.
        String selectQuery = "SELECT Name FROM OpenDayData where _id = " + _id;
        String result = null; 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return result;
    }

  /**
   * Reads the whole Event table and filters rows in Java by the bitmask in column 8. For example,
   * a mask of 5 (binary 101) is kept for TagId 0 or 2 and dropped for TagId 1; a map built for a
   * dropped row is simply discarded.
   */
  public ArrayList<HashMap<String, Object>> getEvent(int TagId){
         
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String selectQuery = "SELECT * FROM Event order by Ordering ASC";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, Object> valueMap = new HashMap<String, Object>();
                
                if(tagChecker(cursor.getInt(8), TagId)){
	                valueMap.put("_id", cursor.getString(0));
	                valueMap.put("Name", cursor.getString(1));
	                valueMap.put("Date", cursor.getString(2));
	                valueMap.put("Time", cursor.getString(3));
	                
	                if(!cursor.getString(4).equals("")){
	                valueMap.put("address", cursor.getString(4));
	                valueMap.put("lat", cursor.getFloat(5));
	                valueMap.put("longt", cursor.getFloat(6));
	                }

	                if(!cursor.getString(7).equals(""))
	                valueMap.put("link", cursor.getString(7));

	                list.add(valueMap);
                }
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
  
  /**
   * Counts the rows that are not key dates (IsKeydate 0) and that match the tag in column 5. It
   * uses the same query and filter as getExamdateName, so it always equals the size of that
   * method's list for the same TagId.
   */
  public int getExamCount(int TagId){
      
      ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
      String selectQuery = "SELECT * FROM Keydate where IsKeydate = 0 order by Ordering ASC";

      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery(selectQuery, null);
      
      if (cursor.moveToFirst()) {
          do {
              HashMap<String, Object> valueMap = new HashMap<String, Object>();
              
              if(tagChecker(cursor.getInt(5), TagId)){
	              valueMap.put("_id", cursor.getString(0));
	              list.add(valueMap);
              }
          } while (cursor.moveToNext());
      }
      
      cursor.close();
      db.close();
      
      return list.size();
  }
    
  public ArrayList<HashMap<String, Object>> getDateList(int TagId){
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Sorted by the DATE text first, then by Ordering, then with key dates (IsKeydate 1)
        // before other rows on ties.
        String selectQuery = "SELECT * FROM Keydate order by DATE ASC, Ordering ASC, IsKeydate DESC";
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
            	HashMap<String, Object> valueMap = new HashMap<String, Object>();
            	
            	if(tagChecker(cursor.getInt(5), TagId)){
	                valueMap.put("_id", cursor.getString(0));
	                valueMap.put("Name", cursor.getString(1));
	                valueMap.put("Date", cursor.getString(2));
	                valueMap.put("Link", cursor.getString(3));
	                
	                // Date is expected as yyyy-MM-dd HH:mm:ss text in GMT+8. It is parsed in that
	                // zone and the split fields are read through a GMT+8 calendar.
	                SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                // Using GMT+8 for both the parser and the calendar keeps the split fields
	                // equal to the written ones whatever the device's zone; mixing zones could
	                // move a time near midnight onto another day.
	                form.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					Date d1 = null;
					try {
						d1 = form.parse(cursor.getString(2));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar tdy1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
					tdy1.setTime(d1);
					
					// Calendar.MONTH counts from zero, so a date in the third month on its fifth
					// day gives Month 2, Day 5.
					valueMap.put("Month", tdy1.get(Calendar.MONTH));
					valueMap.put("Day", tdy1.get(Calendar.DAY_OF_MONTH));
					valueMap.put("Year", tdy1.get(Calendar.YEAR));
	                
	                // Column 6 is parsed the same way as the flags in getAllTags: "1" gives true,
	                // any other number gives false.
	                if(Integer.parseInt(cursor.getString(6)) == 1)
	                valueMap.put("IsKeydate", true);
	                else
	                valueMap.put("IsKeydate", false);
	                
	                list.add(valueMap);
            	}
            	
            } while (cursor.moveToNext());
        }
        
        cursor.close();
        db.close();
        
        return list;
    }
  
  public ArrayList<HashMap<String, Object>> getExamdateName(int TagId){
      
      ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
      String selectQuery = "SELECT * FROM Keydate where IsKeydate = 0 order by Ordering ASC";

      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery(selectQuery, null);
      
      if (cursor.moveToFirst()) {
          do {
        	  HashMap<String, Object> valueMap = new HashMap<String, Object>();
        	  if(tagChecker(cursor.getInt(5), TagId)){
	              valueMap.put("_id", cursor.getString(0));
	              valueMap.put("Name", cursor.getString(1));
	              // IsSelected always starts as false; the map gives the caller a slot for a
	              // selection state.
	              valueMap.put("IsSelected", false);
	              
	              list.add(valueMap);
        	  }
          } while (cursor.moveToNext());
      }
      
      cursor.close();
      db.close();
      
      return list;
  }
  
  
  public ArrayList<HashMap<String, Object>> getAdmission(int TagId){
      
      ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
      String selectQuery = "SELECT * FROM Procedures order by Ordering ASC";

      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery(selectQuery, null);
      
      if (cursor.moveToFirst()) {
          do {
              HashMap<String, Object> valueMap = new HashMap<String, Object>();
              
              // In Procedures the tag bitmask sits in column 4, and DateTime is returned as stored
              // text without being parsed.
              if(tagChecker(cursor.getInt(4), TagId)){
	              valueMap.put("_id", cursor.getString(0));
	              valueMap.put("Name", cursor.getString(1));
	              valueMap.put("DateTime", cursor.getString(2));
	              list.add(valueMap);
              }
          } while (cursor.moveToNext());
      }
      
      cursor.close();
      db.close();
      
      return list;
  }
  
  public ArrayList<HashMap<String, Object>> getPdf(int TagId){
      
      ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
      String selectQuery = "SELECT * FROM Pdf order by Ordering ASC";

      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery(selectQuery, null);
      
      if (cursor.moveToFirst()) {
          do {
              HashMap<String, Object> valueMap = new HashMap<String, Object>();
              
              // The Pdf table also keeps its tag bitmask in column 4; matching rows give their
              // title and file URL.
              if(tagChecker(cursor.getInt(4), TagId)){
              valueMap.put("_id", cursor.getString(0));
              valueMap.put("Title", cursor.getString(1));
              valueMap.put("FileUrl", cursor.getString(2));
              list.add(valueMap);
              }
              
          } while (cursor.moveToNext());
      }
      
      cursor.close();
      db.close();
      
      return list;
  }
  
  // true when bit number Checker is set in the Tag bitmask
  public Boolean tagChecker(int Tag, int Checker){
	  // 2 to the power Checker, cast to int; for Checker 0 to 30 this is a mask with a single bit
	  // set, for example 3 gives 8.
	  int CheckerFlag = (int) Math.pow(2, Checker);
	  
	  // The test holds only when that bit is set in Tag; for example, Tag 6 (binary 110) passes
	  // for Checker 1 and 2 and fails for Checker 0.
	  if((Tag & CheckerFlag) == CheckerFlag)
		  return true;
	  else
		  return false;
  }
}
