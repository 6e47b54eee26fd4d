/*
 * Lets the user pick which exams to track from a list loaded for the cached tag, and saves the
 * choice as a JSON array in shared preferences. onCreate builds one table row per exam and marks
 * rows whose _id is already in the stored "Exam" array. Each row's tag holds the exam _id, and its
 * image's tag holds 1 for selected or 0 for not. touchRow flips that image tag, and back reads the
 * tags again to write the new array once the user confirms.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.Settings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSelectionActivity extends Activity{
	
	/**
	 * Exam rows from the database helper; each map supplies "_id" and "Name", and its "IsSelected"
	 * value is read as a Boolean when the rows are built.
	 */
	ArrayList<HashMap<String,Object>> menuList;
	
	@Override
    protected void onResume() {
        Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
        super.onResume();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_selection);
		
		//Read tag id from cache (from previous set)
		int tag = -1;
		
		try {
			tag = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag").getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//Set background according to tag
		ImageView bg = (ImageView)findViewById(R.id.bg);
		// A tag outside 0 to 5, including the -1 default used when the stored Tag cannot be read,
		// matches no case and leaves the background from the layout.
		switch(tag){
			case 0:
				bg.setImageResource(R.drawable.bg0);
				break;
			case 1:
				bg.setImageResource(R.drawable.bg1);
				break;
			case 2:
				bg.setImageResource(R.drawable.bg2);
				break;
			case 3:
				bg.setImageResource(R.drawable.bg3);
				break;
			case 4:
				bg.setImageResource(R.drawable.bg4);
				break;
			case 5:
				bg.setImageResource(R.drawable.bg5);
				break;
		}
		
		//Database helper
		DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
		dbHelper=new DataBaseHelper(getBaseContext());
		
		//<---------------------------- UI BEGIN --------------------------->
		
		//Title Text
			TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
			bannerTitle.setText("設定考試日期");
		
		//Build table
			menuList = new ArrayList<HashMap<String,Object>>();
			// The rows are chosen by the tag read above, so a changed tag gives a different exam
			// list.
			menuList = dbHelper.getExamdateName(tag);
		
		//Check if exam is selected
			JSONArray examList = new JSONArray();
			
			try {
				examList = JSONSharedPreferences.loadJSONArray(getBaseContext(), "vtcMobileApp", "Exam");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Marks each row whose _id appears in the saved "Exam" array by comparing it against
			// every stored entry; entries that fail to parse or lack an _id are skipped.
			for(int i = 0; i < menuList.size(); i++)
			{
				HashMap<String, Object> obj = menuList.get(i);
				
				for(int j = 0; j < examList.length(); j++)
				{
					JSONObject theitem = null;
					try {
						theitem = examList.getJSONObject(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (theitem != null) {
						String objid = (String)obj.get("_id");
						String storedid = null;
						try {
							storedid = theitem.getString("_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (storedid != null)
						{
							if (objid.equals(storedid)) {
								obj.put("IsSelected",true);
								menuList.set(i, obj);
							}
						}
					}
				}
			}
		
		//Adding rows
			TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TableRow tr;
			RelativeLayout rl;
			TextView tv;
			ImageView iv;


			// Builds one row per exam from the examselection layout; children are matched by exact
			// class, so a subclass of ImageView or TextView in that layout would not be matched.
			for(int i=0;i<menuList.size();i++){
				tr =(TableRow) inflater.inflate(R.layout.examselection, null);
				rl = (RelativeLayout)tr.getChildAt(0);
				for(int j=0; j<rl.getChildCount();j++){
					if(rl.getChildAt(j).getClass().equals(ImageView.class)){
						iv = (ImageView)rl.getChildAt(j);
						if((Boolean)menuList.get(i).get("IsSelected")){
							iv.setImageResource(R.drawable.selected);
							// The image tag, 1 or 0, is the live selection state that touchRow
							// toggles and back reads; until back saves it, it exists only in these
							// views.
							iv.setTag(1);
						}else{
							iv.setImageResource(R.drawable.unselected);
							iv.setTag(0);
						}
					}
					else if(rl.getChildAt(j).getClass().equals(TextView.class)){
						tv=(TextView)rl.getChildAt(j);
						// The row tag carries the exam _id, which touchRow uses to find the row
						// and back uses to build the saved array.
						tr.setTag(menuList.get(i).get("_id"));
						tv.setText((CharSequence) menuList.get(i).get("Name"));
					}
				}
				tl.addView(tr);
			}
		
		//<---------------------------- UI END ---------------------------->
	}
	
	/**
	 * Asks whether to save the selection; both buttons close the screen with the pop animation,
	 * but only the positive button writes the array.
	 */
	public void back(View v){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            
		            // The array is rebuilt from scratch from rows whose image tag is 1, so it
		            // replaces the stored "Exam" array and deselected exams drop out of it.
		            JSONArray examList = new JSONArray();
					TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
					TableRow tr;
					RelativeLayout rl;
					ImageView iv;
					for(int i = 0; i < tl.getChildCount(); i++){
						tr = (TableRow)tl.getChildAt(i);
						rl = (RelativeLayout)tr.getChildAt(0);
						for(int j = 0; j < rl.getChildCount(); j++){
							if(rl.getChildAt(j).getClass().equals(ImageView.class)){
								iv = (ImageView)rl.getChildAt(j);
								if((Integer)iv.getTag() == 1)
								{
									JSONObject item = new JSONObject();
									try {
										item.put("_id", tr.getTag());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									examList.put(item);
								}
							}
						}
					}
					JSONSharedPreferences.saveJSONArray(getBaseContext(), "vtcMobileApp", "Exam", examList);
		            break;
		        }
		        finish();
		    	overridePendingTransition(R.anim.pop, 0);
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否記錄當前選擇？").setPositiveButton("確定", dialogClickListener).setNegativeButton("取消", dialogClickListener).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Returning true consumes the back key, so the screen is closed by the dialog in back
        // rather than directly.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	back(findViewById(R.id.homeButton));
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    } 
	
	//Click Row Event
	public void touchRow(View v) {
		// Finds the row whose tag equals the clicked view's tag and flips its image between
		// selected (1) and unselected (0); nothing is saved until back confirms.
		TableLayout tl = (TableLayout)findViewById(R.id.theTableView);
		TableRow tr;
		RelativeLayout rl;
		ImageView iv;
		for(int i = 0; i < tl.getChildCount(); i++){
			tr = (TableRow)tl.getChildAt(i);
			if(tr.getTag().equals(v.getTag())){
				rl = (RelativeLayout)tr.getChildAt(0);
				for(int j = 0; j < rl.getChildCount(); j++){
					if(rl.getChildAt(j).getClass().equals(ImageView.class)){
						iv = (ImageView)rl.getChildAt(j);
						int ivTag = (Integer)iv.getTag();
						if(ivTag == 1)
						{
							iv.setImageResource(R.drawable.unselected);
							iv.setTag(0);
						}
						else
						{
							iv.setImageResource(R.drawable.selected);
							iv.setTag(1);
						}
					}
				}
			}
		}
	}
	
}
