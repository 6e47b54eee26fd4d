/*
 * Shows one month of key dates and selected exam dates as a six-row day grid with a detail table
 * below, and writes those dates to the device calendar. onCreate loads the background tag, the
 * selected exam ids and the date rows from the database. Each redraw empties the grid rows on the
 * UI thread, then runs drawCal on a worker thread; drawCal posts its view changes through
 * runOnUiThread and ends in reloadTable, which rebuilds the table and releases the isHalt and
 * isDrawing flags. Back, month changes, the exam picker and calendar saving are ignored while
 * isHalt is set, and all date math uses the GMT+8 zone.
 */
package com.dravibex.vtcmobileapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalViewActivity extends Activity {
    // Google Analytics
    GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
    
    /**
     * Held so that runnables built on worker threads can post UI work with runOnUiThread and start
     * activities.
     */
    Activity uiActivity = this;
    
    // Stored exam list
    JSONArray examList;
    
    /**
     * Zero-based month from Calendar.MONTH, where 0 is January. It is compared directly with each
     * row's "Month" value, so the rows must use the same base.
     */
    int currentMonth;
    int currentYear;
    /**
     * Indexed by Calendar.MONTH; daysInMonth adds February's extra day in leap years.
     */
    private final int [] mDaysInMonth = {
            31,28,31,30,31,30,31,31,30,31,30,31};
    /**
     * The shown month is derived from this instant read in GMT+8, and prev and next move it by one
     * month.
     */
    public Date currentTime;
    Calendar currentCal;
    
    /**
     * Date rows from the database for the current tag; the code reads the keys IsKeydate, Month,
     * Year, Day, _id, Name, Date and Link from each row.
     */
    ArrayList<HashMap<String, Object>> list;
    
    /**
     * True while the detail panel is open; openDetail toggles it and clickOnDate ignores taps
     * while it is set.
     */
    Boolean isOpened = false;
    /**
     * Set only by setExam. Once it is true, focus changes no longer redraw, and onResume redraws
     * instead.
     */
    Boolean isBack = false;
    /**
     * Blocks back, month changes, saving and the exam picker. onCreate, prev, next, setExam and
     * each save set it, and the end of reloadTable or the end of a save clears it.
     */
    Boolean isHalt = false;
    Boolean isAnimating = false;
    /**
     * True from the start of a redraw on the UI thread until the last view change it posts has
     * run, so a focus change during a redraw starts no second one.
     */
    Boolean isDrawing = false;
    
    /**
     * The rows of list in the shown month that appear in the table, in table order, so index i
     * matches the row tag i that touchRow and clickOnDate use.
     */
    ArrayList<HashMap<String, Object>> displayArray = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Google Analytics
        tracker.startNewSession("UA-XXXXXXXX-X", this);
        tracker.trackPageView("重要日期");
        tracker.dispatch();
        
        setContentView(R.layout.activity_cal_view);
        
        // Stays -1 when the stored tag cannot be read; no background is then set, and -1 is passed
        // as is to getDateList and getExamCount.
        int tag = -1;
        try {
            JSONObject json = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag");
            tag = json.getInt("Tag");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        examList = null;
        // Load the examList from JSONSharedPreference
        try {
            // Read through JSONSharedPreferences under the key Exam; a read error is logged and
            // examList stays null.
            examList = JSONSharedPreferences.loadJSONArray(getBaseContext(), "vtcMobileApp", "Exam");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        ImageView bg = (ImageView) findViewById(R.id.bg);
        // Tags 0 to 5 select the matching background image; any other value sets no image.
        switch (tag) {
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

        // load db, get the list string
        DataBaseHelper test = new DataBaseHelper (this.getBaseContext());
        DataBaseHelper myDbHelper = new DataBaseHelper (getBaseContext());
        // Both the grid markers and the table are computed in memory from this list.
        list = myDbHelper.getDateList(tag);

        TextView bannertitle = (TextView) findViewById(R.id.bannertitle);
        bannertitle.setText(myDbHelper.getMenuName(3));

        // With no exams for this tag, the exam button and the examDateInd view are hidden.
        if (myDbHelper.getExamCount(tag) == 0) {
            findViewById(R.id.examButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.examDateInd).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.examButton).setVisibility(View.VISIBLE);
            findViewById(R.id.examDateInd).setVisibility(View.VISIBLE);
        }
        
        // Preparing data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);       
        // Defaults to false, so the first run on a device below API 14 saves the dates once.
        Boolean notFirstStart = settings.getBoolean("notFirstStart", false);
        
        // Using GMT+8 for every date here makes the shown month independent of the device zone.
        currentCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        currentTime = currentCal.getTime();
        currentMonth = currentCal.get(Calendar.MONTH);
        currentYear = currentCal.get(Calendar.YEAR);
        // Stays set until the first redraw reaches the end of reloadTable.
        isHalt = true;
        
        // From API 14 nothing is saved at start; on those versions dates are saved through insert
        // intents only when saveCal is tapped.
        if (android.os.Build.VERSION.SDK_INT >= 14)
        {
            
        } else {
            if (notFirstStart == false) {
                // Save to the calendar once on first start
                storeToCal();
                
                // The flag is committed as soon as the save thread starts, without waiting for its
                // result, so a failed first save is not repeated at a later start.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("notFirstStart", true);
                editor.commit();
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and focus loss, so each change rebuilds the grid, unless a redraw
        // is still running. Rows are emptied here on the UI thread before drawCal adds new cells
        // from a worker thread.
        if (!isBack && !isDrawing) {
            isDrawing = true;
            LinearLayout calView = (LinearLayout) findViewById(R.id.calView);
            // Each week row of calView is emptied here because drawCal only appends cells.
            for (int i = 0; i < calView.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) calView.getChildAt(i); 
                view.removeAllViews();
            }
            Thread t = new Thread(new Runnable() {
                public void run() {
                    drawCal();
                }
            });
            t.start();
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Maps Calendar day-of-week constants to grid columns 1 to 7, with Sunday in column 1. For
     * example, a month starting on a Wednesday puts day 1 in box 4. Any other value gives 0.
     */
    private int getDay(int day)
    {
        int num = 0;
        switch (day) {
        case Calendar.SUNDAY:
            num = 1;
            break;
        case Calendar.MONDAY:
            num = 2;
            break;
        case Calendar.TUESDAY:
            num = 3;
            break;
        case Calendar.WEDNESDAY:
            num = 4;
            break;
        case Calendar.THURSDAY:
            num = 5;
            break;
        case Calendar.FRIDAY:
            num = 6;
            break;
        case Calendar.SATURDAY:
            num = 7;
            break;
        }
        return num;
    }
    
    /**
     * Gives the number of days in cal's month. For example, February 2012 gives 28 + 1 = 29
     * because 2012 is a leap year, and February 2013 gives 28.
     */
    private int daysInMonth(Calendar cal)
    {
        // 0 = jan, 1 = feb
        int days = mDaysInMonth[cal.get(Calendar.MONTH)];
        // The GregorianCalendar only supplies the leap-year rule for the given year.
        GregorianCalendar g = new GregorianCalendar();
        if ((cal.get(Calendar.MONTH) == 1) && (g.isLeapYear(cal.get(Calendar.YEAR)))) {
            days++;
        }
        return days;
    }
    
    /**
     * Runs on a worker thread and fills the already emptied week rows of calView, then calls
     * reloadTable on the same thread. Views are only looked up here, while label text, images and
     * cell insertion are posted with runOnUiThread; posts from one thread run in the order they
     * were made.
     */
    private void drawCal()
    {          
        final LinearLayout calView = (LinearLayout) findViewById(R.id.calView);
        
        uiActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The HUD is shown at the start of the redraw, and reloadTable's last post hides
                // it.
                findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
            }
        });
        
        final TextView mthLabel = (TextView) findViewById(R.id.mthLabel);
        
        // Set the month label
        SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        final String formattedDate = df.format(currentTime);
        uiActivity.runOnUiThread(new Runnable() {
            public void run() {
                mthLabel.setText(formattedDate.toUpperCase());
            }
        });
        
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        c.setTime(currentTime);
        // Set the date as day 1, day 1 box position in the calendar
        c.set(Calendar.DATE, 1);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        
        int dayCount = daysInMonth(c);
        
        // The next day number to place; it advances only when a cell's TextView child is filled.
        int day = 1;
        int firstDayBox = getDay(c.get(Calendar.DAY_OF_WEEK));
        // Construct the calendar view
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // Total 6 lines
        for (int i = 1; i < 43; i++) {
            // fi and fday are final copies for the posted runnables, and fday holds the day number
            // before this cell advances the counter.
            final int fi = i;
            final int fday = day;
            // Once day passes dayCount, the remaining boxes add nothing.
            if (day < dayCount + 1) {
                // Construct the arrangement of calendar view at here for each day
                RelativeLayout dayCell = (RelativeLayout) inflater.inflate(R.layout.daycell, null); 
                
                // Until day 1 is placed, only the box equal to firstDayBox is filled. Earlier
                // boxes keep an empty inflated cell that still takes its place in the row.
                if (day < 2) {
                    if (i == firstDayBox) {
                        for (int x = 0; x < dayCell.getChildCount(); x++) {
                            // getClass().equals matches the exact class, so subclasses of TextView
                            // in the cell are not used as the day label.
                            if (dayCell.getChildAt(x).getClass().equals(TextView.class)) {
                                final TextView tv = (TextView) dayCell.getChildAt(x);
                                uiActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        tv.setText(String.valueOf(fday));
                                        // Boxes 1, 8, 15 and so on form the Sunday column, and
                                        // their numbers are drawn in red.
                                        if (fi % 7 == 1){
                                            tv.setTextColor(0xffed1c24);
                                        }
                                    }
                                });
                                // The counter advances when the label child is reached, so the
                                // child order in the daycell layout decides whether the marker
                                // checks below read the day before or after this step.
                                day++;
                            } else if (dayCell.getChildAt(x).getClass().equals(ImageView.class)) {
                                final ImageView iv = (ImageView) dayCell.getChildAt(x);
                                Boolean isKey = isKeydate(day);
                                Boolean isExam = isExamdate(day);
                                
                                // Key dates get a red point, exam dates a yellow one, and dates
                                // that are both get the combined point. The posts run in order, so
                                // the combined image, posted last, is the one that stays.
                                if (isKey == true) {
                                    // The cell is not attached until the posted addView runs, so
                                    // its click state and day tag are set directly here;
                                    // clickOnDate later reads that tag as the day of the month.
                                    dayCell.setClickable(true);
                                    uiActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            iv.setImageResource(R.drawable.calendar_red_point);
                                        }
                                    });
                                    dayCell.setTag(day);
                                }
                                
                                if (isExam == true) {
                                    dayCell.setClickable(true);
                                    uiActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            iv.setImageResource(R.drawable.calendar_yellow_point);
                                        }
                                    });
                                    dayCell.setTag(day);
                                }
                                
                                if (isKey == true && isExam == true) {
                                    uiActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            iv.setImageResource(R.drawable.calendar_both_point);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // Fills cells the same way as the first-day branch, for every day after day 1.
                    for (int x = 0; x < dayCell.getChildCount(); x++) {
                        if (dayCell.getChildAt(x).getClass().equals(TextView.class)) {
                            final TextView tv = (TextView) dayCell.getChildAt(x);
                            uiActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    tv.setText(String.valueOf(fday));
                                    if (fi % 7 == 1){
                                        tv.setTextColor(0xffed1c24);
                                    }
                                }
                            });
                            day++;
                        } else if (dayCell.getChildAt(x).getClass().equals(ImageView.class)) {
                            final ImageView iv = (ImageView) dayCell.getChildAt(x);
                            Boolean isKey = isKeydate(day);
                            Boolean isExam = isExamdate(day);

                            if (isKey == true) {
                                dayCell.setClickable(true);
                                uiActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        iv.setImageResource(R.drawable.calendar_red_point);
                                    }
                                });
                                dayCell.setTag(day);
                            }
                            
                            if (isExam == true) {
                                dayCell.setClickable(true);
                                uiActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        iv.setImageResource(R.drawable.calendar_yellow_point);
                                    }
                                });
                                dayCell.setTag(day);
                            }
                            
                            if (isKey == true && isExam == true) {
                                uiActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        iv.setImageResource(R.drawable.calendar_both_point);
                                    }
                                });
                            }
                        }
                    }
                }
                // Converts a box number to a zero-based row. Box 7 gives 7 / 7 = 1, minus 1 for
                // the exact multiple, so row 0; box 8 gives row 1, and box 42 gives row 5.
                int line = i / 7;
                if ((i % 7) == 0) {
                    line--;
                }
                
                final int fline = line;
                final RelativeLayout fdayCell = dayCell;
                // Cells are added in box order, so each row fills from left to right.
                uiActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        LinearLayout view = (LinearLayout) calView.getChildAt(fline);
                        view.addView(fdayCell); 
                    }
                });
            }
        }
        // The table is rebuilt after all grid posts are queued, and its final post clears
        // isDrawing.
        reloadTable();
    }
    
    /**
     * Returns true when a key-date row has the shown month and year and the given day; it scans
     * all of list on each call.
     */
    public boolean isKeydate(int date) {
        HashMap<String, Object> obj = new HashMap<String, Object>();
        for ( int i = 0; i < list.size(); i++) {
            obj = list.get(i);
            // The casts expect a Boolean IsKeydate and Integer Month, Year and Day in every row; a
            // missing value throws when it is unboxed.
            if ((Boolean) obj.get("IsKeydate") == true) {
                if (currentMonth == (Integer) obj.get("Month")) {
                    if (currentYear == (Integer) obj.get("Year")) {
                        if (date == (Integer) obj.get("Day")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Returns true when a non-key-date row matches the shown month, year and given day, and its
     * _id equals the _id of some item in examList. Exam rows that were not picked stay unmarked.
     */
    public boolean isExamdate(int date) {
        HashMap<String, Object> obj = new HashMap<String, Object>();
        for (int i = 0; i < list.size(); i++) {
            obj = list.get(i);
            if ((Boolean) obj.get("IsKeydate") != true) {
                if (currentMonth == (Integer) obj.get("Month")) {
                    if (currentYear == (Integer) obj.get("Year")) {
                        if (date == (Integer) obj.get("Day") && examList != null) {
                            for (int j = 0; j < examList.length(); j++) {
                                JSONObject theitem = null;
                                try {
                                    // An unreadable item or a missing _id is logged and skipped,
                                    // so one bad entry does not end the search.
                                    theitem = examList.getJSONObject(j);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (theitem != null) {
                                    String objid = (String) obj.get("_id");
                                    String storedid = null;
                                    try {
                                        storedid = theitem.getString("_id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (storedid != null && objid.equals(storedid))
                                        return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closes the screen with the pop animation, but only when no redraw or save holds isHalt.
     */
    public void back(View v) {
        if (!isHalt) {
            finish();
            overridePendingTransition(R.anim.pop, 0);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back and is consumed even while halted, so the screen stays
        // open during a redraw or a save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(findViewById(R.id.homeButton));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shows the previous month: the grid is cleared and the HUD shown on the UI thread before
     * drawCal starts on a worker.
     */
    public void prev(View v) {
        if (!isHalt) {        
            isHalt = true;
            LinearLayout calView = (LinearLayout) findViewById(R.id.calView);
            for (int i = 0; i < calView.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) calView.getChildAt(i); 
                view.removeAllViews();
            }
            findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
            // Setting isDrawing here stops a focus change during this redraw from starting a
            // second drawCal.
            isDrawing = true;
            
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            c.setTime(currentTime);
            // Calendar.add rolls the year, so January 2013 minus one month gives month 11 of 2012.
            c.add(Calendar.MONTH, -1);
            currentTime = c.getTime();
            currentMonth = c.get(Calendar.MONTH);
            currentYear = c.get(Calendar.YEAR);
                        
            Thread t = new Thread(new Runnable() {
                public void run() {
                    drawCal();
                }
            });
            t.start();
    
        }
    }
    
    /**
     * Works like prev but moves forward; December 2012 plus one month gives month 0 of 2013.
     */
    public void next(View v) {
        if (!isHalt) {
            isHalt = true;         
            LinearLayout calView = (LinearLayout) findViewById(R.id.calView);
            for (int i = 0; i < calView.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) calView.getChildAt(i); 
                view.removeAllViews();
            }
            findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
            isDrawing = true;
        
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            c.setTime(currentTime);
            c.add(Calendar.MONTH, 1);
            currentTime = c.getTime();
            currentMonth = c.get(Calendar.MONTH);
            currentYear = c.get(Calendar.YEAR);
    
            
            Thread t = new Thread(new Runnable() {
                public void run() {
                    drawCal();
                }
            });
            t.start();
    
        }
    }
    
    /**
     * The mode is the result of saveToCal: 0 and 1 each show a long toast with a fixed message,
     * and 2 shows nothing.
     */
    public void showToast(int mode) {
        switch (mode) {
        case 0:
            Toast.makeText(this, "很抱歉，閣下的手機未能支援日期記錄功能", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "重要日期已被記錄到手機的行事曆", Toast.LENGTH_LONG).show();
            break;
        case 2:
            
            break;
        }
        
        
    }
    
    /**
     * Button handler; it does nothing while a redraw or another save holds isHalt.
     */
    public void saveCal(View v) {
        if (!isHalt)
            storeToCal();
    }
    
    /**
     * Runs saveToCal on a worker thread while the HUD is shown and isHalt is set. Afterwards, on
     * the UI thread, it hides the HUD, clears isHalt and shows the toast for the result.
     */
    public void storeToCal() {
        Thread mBg = new Thread(new Runnable() {
            public void run() {
                uiActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
                        isHalt = true;
                    }
                });
                
                // saveToCal runs on the worker thread, and its result is final so the posted
                // runnable can read it.
                final int results = saveToCal();
                
                uiActivity.runOnUiThread(new Runnable() {
                    public void run() {    
                        findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
                        isHalt = false;
                        showToast(results);
                    }
                });
            }
        });
        mBg.start();
    }
    
    /**
     * Returns 2 on API 14 and up after starting one insert intent per qualifying date. On older
     * versions it returns 1 after writing directly into the calendar provider, or 0 when that path
     * throws.
     */
    @TargetApi(14)
    private int saveToCal() {
        int return_id = 0;
        // Check android version is 4.0 or above
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> obj = list.get(i);
                Boolean needAdd = false;
                
                // A row is saved if it is a key date or its _id is among the selected exams;
                // unlike the grid checks, this covers every month in list.
                if ((Boolean) obj.get("IsKeydate") == true) {
                    needAdd = true;
                } else if (examList != null) {
                    for (int j = 0; j < examList.length(); j++) {
                        JSONObject theitem = null;
                        try {
                            theitem = examList.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (theitem != null) {
                            String objid = (String) obj.get("_id");
                            String storedid = null;
                            try {
                                storedid = theitem.getString("_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (storedid != null && objid.equals(storedid))
                                needAdd = true;
                        }
                    }
                }
                if (needAdd == true) {
                    // Each qualifying date gets its own ACTION_INSERT intent on the Events URI,
                    // carrying the title, the description and the begin and end times, and started
                    // with request code 100.
                    Intent calIntent = new Intent(Intent.ACTION_INSERT);
                    calIntent.setData(CalendarContract.Events.CONTENT_URI);
                    calIntent.putExtra(CalendarContract.Events.TITLE, (String) obj.get("Name"));
                    calIntent.putExtra(CalendarContract.Events.DESCRIPTION, "BY VTC");
                    // Stored dates follow the yyyy-MM-dd HH:mm:ss pattern and are read in GMT+8; a
                    // parse failure is logged and leaves d1 null.
                    SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    form.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    Date d1 = null;
                    try {
                        d1 = form.parse((String) obj.get("Date"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The event covers the whole day in GMT+8, from 00:00:00 to 23:59:59. The
                    // string is parsed and read in GMT+8, so the day kept is the stored day
                    // whatever the device zone.
                    Calendar tdy1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                    tdy1.setTime(d1);
                    tdy1.set(Calendar.HOUR_OF_DAY, 0);
                    tdy1.set(Calendar.MINUTE, 0);
                    tdy1.set(Calendar.SECOND, 0);
                    
                    Calendar tdy2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                    tdy2.setTime(d1);
                    tdy2.set(Calendar.HOUR_OF_DAY, 23);
                    tdy2.set(Calendar.MINUTE, 59);
                    tdy2.set(Calendar.SECOND, 59);
                    
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, tdy1.getTimeInMillis());
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, tdy2.getTimeInMillis());
                    startActivityForResult(calIntent, 100);
                }
            }
            // Returns 2 even when no row qualified.
            return_id = 2;
        }
        // Older versions: write the events into the calendar provider directly
        else {
            try {
                Cursor cursor;
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    // API 8 and up use the com.android.calendar authority and older versions the
                    // calendar authority; both queries ask for each calendar's id and display
                    // name.
                    cursor = getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                                                        new String[] { "_id", "displayname" }, null, null, null);
                } else {
                    cursor = getContentResolver().query(Uri.parse("content://calendar/calendars"), new String[] { "_id", "displayname" },
                                                        null, null, null);
                }
                cursor.moveToFirst();
                // The arrays are sized from the cursor count, and only the first calendar's id is
                // used below.
                String[] CalNames = new String[cursor.getCount()];
                int[] CalIds = new int[cursor.getCount()];
                for (int i = 0; i < CalNames.length; i++) {
                    CalIds[i] = cursor.getInt(0);
                    CalNames[i] = cursor.getString(1);
                    cursor.moveToNext();
                }
                cursor.close();
                
                // 1. Delete all the past event added by VTC in the calendar
                if (android.os.Build.VERSION.SDK_INT >= 8) {
                    // Deletes events in the first calendar whose description and eventLocation are
                    // both "BY VTC". Every event this method inserts carries both markers, so a
                    // new save replaces the previous one instead of adding to it.
                    getContentResolver().delete(Uri.parse("content://com.android.calendar/events"), "calendar_id=? and description=? and eventLocation=? ",
                                                new String[] { String.valueOf(CalIds[0]), "BY VTC", "BY VTC" });
                } else {
                    getContentResolver().delete(Uri.parse("content://calendar/events"), "calendar_id=? and description=? and eventLocation=? ",
                                                new String[] { String.valueOf(CalIds[0]), "BY VTC", "BY VTC" });
                }
                // Save the newly added rows by VTC to cal
                JSONArray addedEvent = new JSONArray();
                // Uses the same selection rule as the intent path.
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, Object> obj = list.get(i);
                    Boolean needAdd = false;
                    
                    if ((Boolean) obj.get("IsKeydate") == true) {
                        needAdd = true;
                    } else if (examList != null) {
                        for (int j = 0; j < examList.length(); j++) {
                            JSONObject theitem = null;
                            try {
                                theitem = examList.getJSONObject(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (theitem != null) {
                                String objid = (String) obj.get("_id");
                                String storedid = null;
                                try {
                                    storedid = theitem.getString("_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (storedid != null && objid.equals(storedid))
                                    needAdd = true;
                            }
                        }
                    }
                    if (needAdd == true) {
                        ContentValues l_event = new ContentValues();
                        // Each event is timed from 00:00:00 to 23:59:59 GMT+8 with allDay 0, and
                        // both text markers are set so the next save can find and delete it.
                        l_event.put("calendar_id", CalIds[0]);
                        l_event.put("title", (String) obj.get("Name"));
                        l_event.put("description", "BY VTC");
                        l_event.put("eventLocation", "BY VTC");
                        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        form.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                        Date d1 = null;
                        try {
                            d1 = form.parse((String) obj.get("Date"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar tdy1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                        tdy1.setTime(d1);
                        tdy1.set(Calendar.HOUR_OF_DAY, 0);
                        tdy1.set(Calendar.MINUTE, 0);
                        tdy1.set(Calendar.SECOND, 0);
                        
                        Calendar tdy2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                        tdy2.setTime(d1);
                        tdy2.set(Calendar.HOUR_OF_DAY, 23);
                        tdy2.set(Calendar.MINUTE, 59);
                        tdy2.set(Calendar.SECOND, 59);
                        
                        l_event.put("dtstart", tdy1.getTimeInMillis());
                        l_event.put("dtend", tdy2.getTimeInMillis());
                        l_event.put("allDay", 0);
                        // status: 0~ tentative; 1~confirmed; 2~canceled
                        l_event.put("eventStatus", 1);
                        l_event.put("visibility", 0);
                        l_event.put("transparency", 0);
                        l_event.put("hasAlarm", 0);
                        // The insert URI follows the same API 8 split as the query, and each
                        // returned event URI is kept as a string in addedEvent.
                        Uri l_eventUri;
                        if (android.os.Build.VERSION.SDK_INT >= 8) {
                            l_eventUri = Uri.parse("content://com.android.calendar/events");
                        } else {
                            l_eventUri = Uri.parse("content://calendar/events");
                        }
                        // Remember the inserted event URIs
                        addedEvent.put(getContentResolver().insert(l_eventUri, l_event).toString());
                        
                    }
                }
                // The URI list is stored under addCalsID only when at least one event was
                // inserted, so a save that inserts nothing keeps the previous list.
                if (addedEvent.length() > 0) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("addCalsID", addedEvent.toString());
                    editor.commit();
                }
                // Reached only when the query, the delete and every insert ran without an
                // exception; any exception skips it and leaves the result 0.
                return_id = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return return_id;
    }
    
    @Override
    protected void onResume() {
        // Reports the app install to Facebook on every resume.
        Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID");
        
        super.onResume();
        // Once setExam has set isBack, every resume reloads the selected exams, clears the grid
        // and redraws, so new picks are shown.
        if (isBack) {
            // examList is cleared first, so a failed reload leaves no exam marked rather than the
            // old picks.
            examList = null;
            
            LinearLayout calView = (LinearLayout) findViewById(R.id.calView);
            for (int i = 0; i < calView.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) calView.getChildAt(i); 
                view.removeAllViews();
            }
            
            try {
                examList = JSONSharedPreferences.loadJSONArray(getBaseContext(), "vtcMobileApp", "Exam");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            Thread t = new Thread(new Runnable() {
                public void run() {
                    drawCal();
                }
            });
            t.start();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * Runs on the drawCal worker thread. It picks the shown month's rows into displayArray, then
     * posts the clearing of theTableView, one inflated examdetailcell row per entry, and finally
     * the step that hides the HUD and clears isDrawing.
     */
    public void reloadTable() {
        HashMap<String, Object> obj;
        displayArray = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            obj = list.get(i);
            if (currentMonth == (Integer) obj.get("Month")) {
                if (currentYear == (Integer) obj.get("Year")) {
                    // A key date is added once, but an exam row is added once for each examList
                    // item with its _id, so duplicate ids in examList give duplicate rows.
                    if ((Boolean) obj.get("IsKeydate") == true) {
                        displayArray.add(obj);
                    } else if (examList != null) {
                        for (int j = 0; j < examList.length(); j++) {
                            JSONObject theitem = null;
                            try {
                                theitem = examList.getJSONObject(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (theitem != null) {
                                String objid = (String) obj.get("_id");
                                String storedid = null;
                                try {
                                    storedid = theitem.getString("_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (storedid != null && objid.equals(storedid)) {
                                    displayArray.add(obj);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Update the table view now.
        final TableLayout tl = (TableLayout) findViewById(R.id.theTableView);
        uiActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The clearing is posted before the new rows, so it runs before they are added.
                tl.removeAllViewsInLayout();
            }
        });
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < displayArray.size(); i++) {
            TableRow tr = (TableRow) inflater.inflate(R.layout.examdetailcell, null);
            RelativeLayout rl = (RelativeLayout) tr.getChildAt(0);
            for (int j = 0; j < rl.getChildCount(); j++) {
                if (rl.getChildAt(j).getClass().equals(ImageView.class)) {
                    final ImageView iv = (ImageView) rl.getChildAt(j);
                    // The ImageView tagged "image" shows the row's marker. Any other ImageView is
                    // shown only for rows with a non-empty Link, and then a tap on the whole row
                    // opens that link in WebViewActivity.
                    if (iv.getTag().equals("image")) {
                        if ((Boolean) displayArray.get(i).get("IsKeydate") == true) {
                            uiActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    iv.setImageResource(R.drawable.calendar_red_point);
                                }
                            });
                        } else {
                            uiActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    iv.setImageResource(R.drawable.calendar_yellow_point);
                                }
                            });
                        }
                    }
                    else {
                        // Link is read with toString, so every row in the table needs a non-null
                        // Link value.
                        if (displayArray.get(i).get("Link").toString().length() > 0) {
                            iv.setVisibility(View.VISIBLE);
                            final String thelink = displayArray.get(i).get("Link").toString();
                            tr.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent = new Intent(uiActivity, WebViewActivity.class);
                                    intent.putExtra("flag", 1);
                                    intent.putExtra("theUrl", thelink);
                                    uiActivity.startActivity(intent);
                                    overridePendingTransition(R.anim.push, 0);
                                }
                              });
                        }
                    }
                    // The row tag is the displayArray index, which touchRow compares with row
                    // positions.
                    tr.setTag(i);
                } else if (rl.getChildAt(j).getClass().equals(TextView.class)) {
                    String theTag = (String) rl.getChildAt(j).getTag();
                    final TextView tv = (TextView) rl.getChildAt(j);
                    final int fi = i;
                    // TextViews tagged keydateLabel show the name, and TextViews tagged dateLabel
                    // show the day of the month.
                    if (theTag.equals("keydateLabel")) {
                        uiActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                tv.setText((CharSequence) displayArray.get(fi).get("Name"));
                            }
                        });
                    }
                    else if (theTag.equals("dateLabel")) {
                        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        form.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                        Date d1 = null;
                        try {
                            d1 = form.parse((String) displayArray.get(i).get("Date"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar tdy1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                        tdy1.setTime(d1);
                        // Example: 2013-03-15 08:00:00, parsed in GMT+8 whatever the device zone,
                        // gives 15日.
                        final String thedate = tdy1.get(Calendar.DAY_OF_MONTH) + "日";
                        uiActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                tv.setText(thedate);
                            }
                        });
                    }
                } else if (rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)) {
                    // AutoScaleTextView children show the name whatever their tag.
                    final AutoScaleTextView tv = (AutoScaleTextView) rl.getChildAt(j);
                    final int fi = i;
                    uiActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            tv.setText((CharSequence) displayArray.get(fi).get("Name"));
                        }
                    });
                }
            }
            
            final TableRow ftr = tr;
            uiActivity.runOnUiThread(new Runnable() {
                public void run() {
                    tl.addView(ftr);
                }
            });
        }    
        
        // This is the last post of the redraw, so every earlier posted change has run by the time
        // it clears isDrawing.
        uiActivity.runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
                isDrawing = false;
            }
        });
        // isHalt is set here on the worker thread, while isDrawing is cleared inside the posted
        // runnable above.
        isHalt = false;
    }
    
    /**
     * Toggles the detail panel: opening runs CollapseAnimation on rlCalView and closing runs
     * ExpandAnimation, each given 237 dp in pixels, e.g. 237 × 2.0 density = 474.
     */
    public void openDetail(View v) {
        if (!isOpened) {
            isOpened = true;
            float d =  this.getBaseContext().getResources().getDisplayMetrics().density;
            findViewById(R.id.rlCalView).startAnimation(new CollapseAnimation(findViewById(R.id.rlCalView), 0, (int)(237 * d), 5));
        }
        else {
            isOpened = false;
            float d =  this.getBaseContext().getResources().getDisplayMetrics().density;
            findViewById(R.id.rlCalView).startAnimation(new ExpandAnimation(findViewById(R.id.rlCalView), 0, (int)(237 * d), 5));
        }
    }
    
    public void slideBack(View v) {
        // A tap from any view except detailButton closes an open panel; detailButton is left out
        // so it does not close the panel here.
        if (!v.equals(findViewById(R.id.detailButton))) {
            if (isOpened) {
                openDetail(null);
            }
        }
    }
    
    /**
     * Handles a tap on a marked day cell: it finds the first displayArray entry dated on the
     * cell's tagged day, highlights that entry's table row, then opens the panel. Unmarked cells
     * carry no tag, so tapping them does nothing.
     */
    public void clickOnDate(View v) {
        if (!isOpened) {
            if (v.getTag() != null) {
                int theTag = (Integer) v.getTag();
                HashMap<String, Object> map;
                for (int i = 0; i < displayArray.size(); i++) {
                    map = displayArray.get(i);
                    SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    form.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    Date d1 = null;
                    try {
                        d1 = form.parse((String) displayArray.get(i).get("Date"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar tdy1 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                    tdy1.setTime(d1);
                    if (theTag == tdy1.get(Calendar.DAY_OF_MONTH)) {
                        // touchRow needs only a view whose tag is the row index, so a new
                        // unattached TableRow carries it.
                        TableRow tr = new TableRow(this);
                        tr.setTag(i);
                        touchRow(tr);
                        // Ends the loop after the first match.
                        i = displayArray.size();
                    }
                }
                // isOpened is false here, so openDetail opens the panel.
                openDetail(null);
            }
        }
    }
    
    /**
     * Highlights the table row whose position equals v's tag with a grey background and white
     * keydateLabel text; every other row gets a transparent background and grey keydateLabel text.
     */
    public void touchRow(View v) {
        if (v.getTag() != null) {
            TableLayout table = (TableLayout) findViewById(R.id.theTableView);
            for (int i = 0; i < table.getChildCount(); i++) {
                TableRow tr = (TableRow) table.getChildAt(i);
                // The tag must be an Integer; both the row tags and clickOnDate supply one.
                int tag = (Integer) v.getTag();
                if (tag == i) {
                    RelativeLayout rl = (RelativeLayout) tr.getChildAt(0);
                    for (int j = 0; j < rl.getChildCount(); j++) {
                        // Only AutoScaleTextView children tagged keydateLabel are recoloured, and
                        // such a child with no tag throws on equals.
                        if (rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)) {
                            String theTag = (String) rl.getChildAt(j).getTag();
                            final AutoScaleTextView tv = (AutoScaleTextView) rl.getChildAt(j);
                            if (theTag.equals("keydateLabel")) {
                                tv.setTextColor(0xffffffff);
                            }
                        }
                    }
                    tr.setBackgroundColor(0xff6f6f6f);
                }
                else {
                    RelativeLayout rl = (RelativeLayout) tr.getChildAt(0);
                    for (int j = 0; j < rl.getChildCount(); j++) {
                        if (rl.getChildAt(j).getClass().equals(AutoScaleTextView.class)) {
                            String theTag = (String) rl.getChildAt(j).getTag();
                            final AutoScaleTextView tv = (AutoScaleTextView) rl.getChildAt(j);
                            if (theTag.equals("keydateLabel")) {
                                tv.setTextColor(0xff6f6f6f);
                            }
                        }
                    }
                    tr.setBackgroundColor(0x00000000);
                }
            }  
            
        }
    }
    
    /**
     * Opens ExamSelectionActivity. isBack makes onResume reload the picks and redraw on return,
     * and isHalt stays set until that redraw's reloadTable.
     */
    public void setExam(View v) {
        if (!isHalt) {
            isBack = true;
            isHalt = true;
            Intent intent = new Intent(this, ExamSelectionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push, 0);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the analytics session after super.onDestroy.
        tracker.stopSession();
    }
}
