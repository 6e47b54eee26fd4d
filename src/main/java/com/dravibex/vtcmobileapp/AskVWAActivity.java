/*
 * Shows a chat-style list of the user's questions and the replies to them, and lets the user ask
 * new ones as typed text or as voice clips of up to 45 seconds. onCreate calls tidyArray, which
 * first posts any locally queued questions. It then calls getAskVWA, which rebuilds dataArray from
 * the server or from the cached copy, appends the queue, and calls setupLayout to redraw the rows.
 * The isHalt flag blocks the input handler function while that request chain runs. Recording and
 * playback are tracked by the voice button's tag and the shared boolean fields, which two timer
 * threads read and the callbacks write.
 */
package com.dravibex.vtcmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskVWAActivity extends Activity {
	
	/**
	 * Shared tracker: onCreate starts its session and onDestroy stops it.
	 */
	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	
	@Override
	protected void onResume() {
		// Reports the install on every resume, before the superclass resume runs.
		Settings.publishInstall(this, "YOUR_FACEBOOK_APP_ID"); // App Id
		super.onResume();
	}
	
	/**
	 * True while a request chain is running: tidyArray sets it and both getAskVWA callbacks clear
	 * it. Because it starts true, taps handled by function are ignored until the first load
	 * finishes.
	 */
	Boolean isHalt = true;
	
	/**
	 * Rows shown on screen. Each is a JSONObject with IsReply and IsAudio plus either Message or
	 * AudioNoteUrl; setupLayout picks the row layout from these two flags.
	 */
	JSONArray dataArray = new JSONArray();
	/**
	 * Questions queued on the device, kept in preferences under "unsent" until a post succeeds.
	 */
	JSONArray unsentArray = new JSONArray();
	
	/**
	 * isAudio means the voice panel is open for the next send. isRecording and isPlaying track the
	 * panel's recorder and player. isSelfPlaying and playingTag track a voice row being replayed,
	 * and playingTag is null when no row plays.
	 */
	Boolean isAudio = false;
	Boolean isRecording = false;    
	Boolean isPlaying = false;
	Boolean isSelfPlaying = false;
	String playingTag = null;
	/**
	 * Lets the anonymous listeners and timer threads reach the activity.
	 */
	Activity uiActivity = this; 
    
    /**
     * Released and replaced on each record tap, because a released MediaRecorder cannot be set up
     * again.
     */
    MediaRecorder recorder = new MediaRecorder();
    MediaPlayer recorderplayer = new MediaPlayer();
    /**
     * Path of the latest clip under getFilesDir(). Send, cancel and panel playback all read it.
     */
    String recorderFilePath;
    
    /**
     * Unanswered server audio questions plus queued audio questions. A new recording is refused
     * once this reaches 5.
     */
    int notAnsAudio;
    
    /**
     * timer counts recorded seconds and is kept after recording to size the playback bar.
     * playtimer counts seconds of panel playback.
     */
    int timer, playtimer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.startNewSession("YOUR_ANALYTICS_ID",this);		
        tracker.trackPageView("問問V娃");
        tracker.dispatch();
        setContentView(R.layout.activity_ask_vwa);
        
        // Stays -1 if the stored tag cannot be read, which leaves the layout's own background.
        int tag = -1;
        try {
			JSONObject tagJson = JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "Tag");
			tag = tagJson.getInt("Tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        ImageView bg = (ImageView)findViewById(R.id.bg);
        // Stored values 0 to 5 pick bg0 to bg5. Any other value keeps the default image.
        switch (tag) {
        case 0: {
        	bg.setImageResource(R.drawable.bg0);
        	break;
        }
        case 1: {
        	bg.setImageResource(R.drawable.bg1);
        	break;
        }
        case 2: {
        	bg.setImageResource(R.drawable.bg2);
        	break;
        }
        case 3: {
        	bg.setImageResource(R.drawable.bg3);
        	break;
        }
        case 4: {
        	bg.setImageResource(R.drawable.bg4);
        	break;
        }
        case 5: {
        	bg.setImageResource(R.drawable.bg5);
        	break;
        }
        default:
        	break;
        }
        
        DataBaseHelper db = new DataBaseHelper(getBaseContext());
         
        db = new DataBaseHelper(getBaseContext());
        TextView bannerTitle = (TextView)findViewById(R.id.bannertitle);
        // Banner text comes from menu entry 8 of the database helper.
        bannerTitle.setText(db.getMenuName(8));        

        // Starts the load, so the list fills asynchronously after onCreate returns.
        tidyArray();
    
		// Keeps the soft keyboard closed on entry. function sets this again on each tap.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setBackgroundDrawableResource(R.drawable.blackbg);
		    
    }
    
	/**
	 * Posts the queue, then reloads the list. It shows the HUD and sets isHalt first. On a
	 * successful post it clears the queue and calls itself again, and the second pass finds the
	 * queue empty and goes to getAskVWA. Example: with two queued items, one body
	 * {"TargetId":guid,"unsent":[a,b]} is posted; on success "unsent" is removed and the next pass
	 * only fetches.
	 */
	public void tidyArray() {
		
    	isHalt = true;

        findViewById(R.id.displayHUD).setVisibility(View.VISIBLE);
		
		JSONObject temp = new JSONObject();
		
		try {
			// If the GUID cannot be loaded, temp stays an empty object and the queue is posted
			// without a TargetId.
			temp = new JSONObject().put("TargetId", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "GUID").getString("GUID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        notAnsAudio = 0;
    	dataArray = new JSONArray();
		
		try {
			// Re-read from preferences each time, so items that send just appended are included.
			unsentArray = JSONSharedPreferences.loadJSONArray(getBaseContext(), "vtcMobileApp", "unsent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (unsentArray.length() > 0)
		{
			StringEntity postEntity = null;
			String unsent = "";
			try {
				temp.put("unsent", unsentArray);
				unsent = temp.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				postEntity = new StringEntity(unsent, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	        // On failure the queue is kept, and getAskVWA still runs so the queued items are shown
	        // at the end of the list.
	        WebService.initWS(getBaseContext(), WebService.WebserviceType.askVWA, postEntity, new JsonHttpResponseHandler() {
	
	            @Override
	            public void onSuccess(JSONObject response) {
	                
	            	unsentArray = new JSONArray();
	            	JSONSharedPreferences.remove(getBaseContext(), "vtcMobileApp", "unsent");
	            	
	            	tidyArray();
	        		
	            }
	            
	            @Override
	            public void onFailure(Throwable e, String content) {
	            	
	            	e.printStackTrace();
	            	
	            	// The failed items stay in "unsent", so the next tidyArray call posts them
	            	// again.
	            	getAskVWA();
	
	            }
	            
	        });
		}
		else
			getAskVWA();
	}

	/**
	 * Fetches the conversation with a {"TargetId": guid} body. The success handler expects a JSON
	 * array. Both outcomes end in setupLayout, so the screen is always redrawn and isHalt is
	 * always cleared.
	 */
	public void getAskVWA() {
		
		StringEntity postEntity = null;
		String GUID = "";
		JSONObject gJObj = new JSONObject();

		try {
			gJObj = new JSONObject().put("TargetId", JSONSharedPreferences.loadJSONObject(getBaseContext(), "vtcMobileApp", "GUID").getString("GUID"));
			GUID = gJObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		notAnsAudio = 0;
		dataArray = new JSONArray();
		
		try {
			postEntity = new StringEntity(GUID, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		WebService.initWS(getBaseContext(), WebService.WebserviceType.getAskVWA, postEntity, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONArray response) {
                
                findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
                isHalt = false;
                
                // j is the next free slot in dataArray. shift stays 0, so rows are written in
                // order at index j.
                int j = 0,shift = 0;
                if (response.length() > 0 && response != null) {

	                for (int i = 0; i < response.length(); i++) {
	                	JSONObject result = new JSONObject();
	                	try {
							result = response.getJSONObject(i);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

	                	// Each server entry gives up to two rows, the question and then its reply,
	                	// in server order.
	                	JSONObject askDict = new JSONObject(), replyDict = new JSONObject();
	                	
	                	try {
							// Entries whose Message ends with the fixed suffix get no question
							// row. Their ReplyMessage is still checked below.
							if (!result.getString("Message").endsWith("請即下載中學生必備App最新版本，體驗新增功能!"))
							{
								askDict.put("IsReply", false);
		                		// A non-empty AudioNoteUrl makes a voice row, and the entry's
		                		// Message is then not used for the question.
		                		if (result.has("AudioNoteUrl") && !result.get("AudioNoteUrl").equals(""))
		                		{
		                			askDict.put("IsAudio", true);
		                			askDict.put("AudioNoteUrl", result.get("AudioNoteUrl"));
		                		}
		                		else
		                		{
		                			askDict.put("IsAudio", false);
		                			askDict.put("Message", result.get("Message"));
		                		}
		                		
		                		dataArray.put(shift + j, askDict);
		                		
		                		j++;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                	
	                	try {
							// An audio question with no reply adds to notAnsAudio. Example:
							// entries [text+reply, audio without reply, audio+reply] give five
							// rows (q, r, audio q, audio q, r) and notAnsAudio = 1.
							if (result.has("ReplyMessage") && !result.get("ReplyMessage").equals(""))
			                {
								replyDict.put("IsReply", true);
								replyDict.put("IsAudio", false);
								replyDict.put("Message", result.get("ReplyMessage"));
								
								dataArray.put(shift + j, replyDict);
								
								j++;
			                }
	                		else if (askDict.getBoolean("IsAudio"))
	                			notAnsAudio ++;
						} catch (JSONException e) {
							e.printStackTrace();
						}

	                	
	                }
                }
                
                // Cached before the queue is appended, so "AskVWA" holds only server rows. The
                // failure path reloads it and appends the queue itself.
                JSONSharedPreferences.saveJSONArray(getBaseContext(), "vtcMobileApp", "AskVWA", dataArray);

                // Queued items go after the server rows, so they appear last. Each queued audio
                // item also adds to notAnsAudio.
                int dataShift = dataArray.length();
                j = 0;
                
                for (int i = 0; i < unsentArray.length(); i++ ) {
            	
                	JSONObject result = new JSONObject();
                	try {
						result = unsentArray.getJSONObject(i);
	                	dataArray.put(dataShift + j, result);
	            		j++;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
                	
                	try {
                		if (result.getBoolean("IsAudio"))
                			notAnsAudio ++;
					} catch (JSONException e) {
						e.printStackTrace();
					}

                }	            	
            	
                setupLayout();
                
            }
            
            // Offline path: shows the last cached list with the current queue appended.
            @Override
            public void onFailure(Throwable e, String content) {
            	
            	e.printStackTrace();
            	
            	findViewById(R.id.displayHUD).setVisibility(View.INVISIBLE);
                isHalt = false;
            	
            	try {
					dataArray = JSONSharedPreferences.loadJSONArray(getBaseContext(), "vtcMobileApp", "AskVWA");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
            	
            	// notAnsAudio was reset to 0 at the start of getAskVWA, so here it counts only
            	// queued audio questions.
            	int dataShift = dataArray.length(), j = 0;
            	
            	for (int i = 0; i < unsentArray.length(); i++ )
                {
               	
                   	JSONObject result = new JSONObject();
   						try {
							result = unsentArray.getJSONObject(i);
							dataArray.put(dataShift + j, result);
							j++;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
   	                	
   	                	try {
   	                		if (result.getBoolean("IsAudio"))
   	                			notAnsAudio ++;
   						} catch (JSONException e2) {
   							e2.printStackTrace();
   						}

                }
            	
            	setupLayout();
            	
            }
            
        });
		
	}

    private ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<String>();

        String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        while(m.find()) {
            String urlStr = m.group();

            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }

            links.add(urlStr);
        }

        return links;
    }

    /**
     * Makes two passes. The first slides a two-character window and writes "[hex]" wherever a
     * drawable named emoji_<hex> exists. The second swaps each "[...]" for an ImageSpan. Links are
     * then coloured and underlined.
     */
    private SpannableString formatDisplayText(String text) {
        ArrayList<String> linksList = pullLinks(text);

        boolean isEmoji = false;
        StringBuilder formattedContent = new StringBuilder();
        // After an emoji match, isEmoji makes the next step emit nothing, because that step's
        // first character is the second half of the emoji. Example: "a" + two-char emoji + "b"
        // (length 4) runs i = 0, 1 and 2 and gives "a[hex]" so far; the tail check then adds "b".
        for (int i=0; i<text.length()-1; i++) {
            String tmp = text.substring(i, i+2);
            String hexStr = EmojiEditText.convert(tmp.getBytes());

            try {
                int id = getResources().getIdentifier("emoji_" + hexStr, "drawable", getPackageName());
                if (id != 0) {
                    formattedContent.append("[" + hexStr + "]");
                    isEmoji = true;
                } else {
                    if (isEmoji) {
                        isEmoji = false;

                    } else {
                        formattedContent.append(tmp.substring(0, 1));
                    }
                }
            } catch (Exception e) {}

        }

        // The loop stops one character short, so the last character is added here. It is skipped
        // when the final window was an emoji, since that emoji already covered it.
        if (isEmoji == false && text.length() > 0) {
            formattedContent.append(text.substring(text.length() - 1));
        }
        SpannableString displayContent = new SpannableString(formattedContent);

        int tagStart = 0;
        boolean inTag = false;
        StringBuilder buffer = new StringBuilder();
        for (int i=0; i < displayContent.length(); i++) {
            String c = displayContent.subSequence(i, i+1).toString();

            // A "[" opens a tag only when none is open, so a nested "[" just joins the buffer.
            if (inTag == false && c.equals("[")) {
                buffer = new StringBuilder();
                tagStart = i;
                inTag = true;

            }

            if (inTag) {
                buffer.append(c);

                if (c.equals("]")) {
                    inTag = false;

                    int tagEnd = i;

                    // The buffer holds "[" + hex + "]", which is tagEnd - tagStart + 1 characters,
                    // so this removes both brackets. Example: tagStart 1 and tagEnd 6 give
                    // substring(1, 5).
                    String hexStr = buffer.toString().substring(1, tagEnd - tagStart);
                    try {
                        // For bracket text with no matching drawable, the lookup returns 0 and
                        // getDrawable throws. The empty catch then leaves that text unstyled.
                        int id = getResources().getIdentifier("emoji_" + hexStr, "drawable", getPackageName());
                        Drawable emoji = getResources().getDrawable(id);
                        // The emoji is drawn at half its intrinsic width and height so it fits the
                        // line.
                        emoji.setBounds(0, 0, emoji.getIntrinsicWidth() / 2, emoji.getIntrinsicHeight() / 2);
                        ImageSpan imageSpan = new ImageSpan(emoji, ImageSpan.ALIGN_BASELINE);
                        displayContent.setSpan(imageSpan, tagStart, tagEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}

                }
            }
        }

        for(int i = 0; i < linksList.size(); i++) {
            String link = linksList.get(i);
            // Positions come from formattedContent, which has the same text as displayContent.
            // Only the first occurrence of each link is styled.
            int start = formattedContent.indexOf(link);

            // Add color
            displayContent.setSpan(new ForegroundColorSpan(Color.BLUE), start, start+link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Add underline
            displayContent.setSpan(new UnderlineSpan(), start, start+link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return displayContent;
    }

	/**
	 * Rebuilds every row from dataArray and then scrolls to the bottom. It is called after each
	 * load and is the only method that adds rows.
	 */
	public void setupLayout() {
		

    	Button welcomeButton = (Button)this.findViewById(R.id.welcomeButton);
    	
    	// The welcome text switches when at least one audio question is waiting for a reply.
    	if (notAnsAudio > 0)
    		welcomeButton.setText("V娃將會回答你的問題");
    	else
    		welcomeButton.setText("請輸入或錄製問題");
        
        TableLayout tl = (TableLayout)this.findViewById(R.id.theTableView);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Drops the old rows so that a reload does not add duplicates.
        tl.removeAllViewsInLayout();
        
        for (int i = 0; i < dataArray.length(); i++ ) {
        	
        	TableRow tr = null;
        	JSONObject result = new JSONObject();
        	try {
				result = dataArray.getJSONObject(i);
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
        	
			try {
				// Three row kinds: reply text (replymsg), question text (askmsg) and question
				// voice (askvoice). Each layout's first child is a RelativeLayout whose first
				// child is the view used.
				if (result.getBoolean("IsReply"))
	        	{
	        		tr = (TableRow)inflater.inflate(R.layout.replymsg, null);
	        		RelativeLayout rl = (RelativeLayout)tr.getChildAt(0);
                    TextView tv = ((TextView)rl.getChildAt(0));
                    final ArrayList<String> linkslist = pullLinks(result.getString("Message"));

                    for (int j = 0; j < linkslist.size(); j++)
                    {
                        String link = linkslist.get(j);
                        if (link.startsWith("http://") == false) {
                            String newLink = "http://" + link;

                            linkslist.remove(j);
                            linkslist.add(j, newLink);
                        }
                    }

                    Linkify.addLinks(tv, Linkify.ALL);

                    // Tapping the text opens a single link directly. With several links it shows a
                    // chooser whose item index selects the URL, plus a cancel button. With no
                    // links the tap does nothing.
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            if (linkslist.size() > 0) {
                                if (linkslist.size() == 1) {
                                    Intent intent = new Intent(uiActivity, WebViewActivity.class);
                                    intent.putExtra("flag", 1);
                                    intent.putExtra("theUrl", linkslist.get(0));
                                    uiActivity.startActivity(intent);
                                    uiActivity.overridePendingTransition(R.anim.push, 0);
                                } else {

                                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(uiActivity);
                                    DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ListView Clicked item index
                                            Intent intent = new Intent(uiActivity, WebViewActivity.class);
                                            intent.putExtra("flag", 1);
                                            intent.putExtra("theUrl", linkslist.get(which));
                                            uiActivity.startActivity(intent);
                                            uiActivity.overridePendingTransition(R.anim.push, 0);
                                        }
                                    };

                                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK Button
                                            dialog.cancel();
                                        }
                                    };

                                    MyAlertDialog.setItems(linkslist.toArray(new String[linkslist.size()]),  ListClick);
                                    MyAlertDialog.setNeutralButton("取消", OkClick);
                                    MyAlertDialog.show();

                                }
                            }

                        }
                    });

                    tv.setText(formatDisplayText(result.getString("Message")));

	        	}
	        	else
	        	{
					if (!result.getBoolean("IsAudio"))
					{
						tr = (TableRow)inflater.inflate(R.layout.askmsg, null);
                        RelativeLayout rl = (RelativeLayout)tr.getChildAt(0);
                        TextView tv = ((TextView)rl.getChildAt(0));
                        // Same link handling as reply rows, applied to the user's own text
                        // questions.
                        final ArrayList<String> linkslist = pullLinks(result.getString("Message"));

                        for (int j = 0; j < linkslist.size(); j++)
                        {
                            String link = linkslist.get(j);
                            if (link.startsWith("http://") == false) {
                                String newLink = "http://" + link;

                                linkslist.remove(j);
                                linkslist.add(j, newLink);
                            }
                        }

                        Linkify.addLinks(tv, Linkify.ALL);

                        tv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                if (linkslist.size() > 0) {
                                    if (linkslist.size() == 1) {
                                        Intent intent = new Intent(uiActivity, WebViewActivity.class);
                                        intent.putExtra("flag", 1);
                                        intent.putExtra("theUrl", linkslist.get(0));
                                        uiActivity.startActivity(intent);
                                        uiActivity.overridePendingTransition(R.anim.push, 0);
                                    } else {

                                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(uiActivity);
                                        DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // ListView Clicked item index
                                                Intent intent = new Intent(uiActivity, WebViewActivity.class);
                                                intent.putExtra("flag", 1);
                                                intent.putExtra("theUrl", linkslist.get(which));
                                                uiActivity.startActivity(intent);
                                                uiActivity.overridePendingTransition(R.anim.push, 0);
                                            }
                                        };

                                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // OK Button
                                                dialog.cancel();
                                            }
                                        };

                                        MyAlertDialog.setItems(linkslist.toArray(new String[linkslist.size()]),  ListClick);
                                        MyAlertDialog.setNeutralButton("取消", OkClick);
                                        MyAlertDialog.show();

                                    }
                                }

                            }
                        });

						tv.setText(formatDisplayText(result.getString("Message")));

					}
					else
		        	{
		        		tr = (TableRow)inflater.inflate(R.layout.askvoice, null);
		        		RelativeLayout rl = (RelativeLayout)tr.getChildAt(0);
		        		ImageButton btn = ((ImageButton)rl.getChildAt(0));
		        		// The button tag is the last path segment of AudioNoteUrl, and
		        		// selffunction plays getFilesDir()/tag, so the clip plays only if a file
		        		// of that name is stored there. Example: ".../a/b.3gp" becomes "b.3gp".
		        		// Queued items store only the file name, so the split returns it
		        		// unchanged.
		        		String[] segments = result.getString("AudioNoteUrl").split("/");
		        		String fileName = segments[segments.length-1];
		        		btn.setTag(fileName);
		        		        		
		        	}
					
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
        	tl.addView(tr);
        	
        }
        
        sendScroll();
        
	}

	/**
	 * Waits 100 ms on a worker thread, then scrolls on the thread that created the Handler. This
	 * gives the rows just added time to be laid out, so fullScroll reaches the real bottom.
	 */
	private void sendScroll() {
	
	final Handler handler = new Handler();
	
	new Thread(new Runnable() {
		public void run() {
		
			try {
				Thread.sleep(100); }
			catch (InterruptedException e) { }
				
			handler.post(new Runnable() {
				public void run() {
	
					((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_DOWN);
					
				}
			});
		
		}
	
	}).start();
	
	}
	
	/**
	 * Click handler for the voice, send and cancel views. The voice button's tag drives the
	 * states: "record" goes to "stoprecord", then to "recordplay", which toggles with
	 * "stoprecordplay". Send or cancel returns the tag to "record".
	 */
	public void function(final View v) {
		if (!isHalt)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			switch (v.getId()) {
			case R.id.voice: {
				// The 5-clip limit is checked on every voice tap, including stop and play taps.
				if (notAnsAudio < 5)
				{
		        	String theTag = (String)v.getTag();
			        if (theTag.equals("record"))
			        {
			        	isAudio = true;
			        	findViewById(R.id.recordView).setVisibility(View.VISIBLE);
						findViewById(R.id.askmsg).setVisibility(View.INVISIBLE);
			            isRecording = true;
			            v.setTag("stoprecord");
			            // Releases the previous recorder, including the one made with the field,
			            // before making a fresh one.
			            recorder.release();
			            recorder = new MediaRecorder();
			
						ImageButton ib = (ImageButton)v;
						ib.setImageResource(R.drawable.vwa_stop);
			        	
						// Send and cancel stay disabled while recording, so the clip cannot be
						// sent or deleted half-written.
						findViewById(R.id.send).setClickable(false);
			        	findViewById(R.id.cancel).setClickable(false);
			        	
			            // A random UUID name keeps each clip separate in the app's private files
			            // directory.
			            recorderFilePath = getFilesDir() + "/" + UUID.randomUUID().toString() + ".3gp";
					
						ProgressBar pv = (ProgressBar)findViewById(R.id.voiceProgress);
						pv.setProgress(0);
			        	TextView starttv = (TextView)findViewById(R.id.timeStart);
			        	starttv.setText("0:00");
			        	TextView endtv = (TextView)findViewById(R.id.timeEnd);
			        	// The initial end label matches the 45000 ms limit set below.
			        	endtv.setText("0:45");
						
			            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			        	recorder.setMaxDuration(45000);
			            recorder.setOutputFile(recorderFilePath);
			        	// When the 45-second limit is hit, this moves to the "recordplay" state as
			        	// a stop tap would. It releases the recorder without stop() and shows the
			        	// recorded length from timer.
			        	recorder.setOnInfoListener(new OnInfoListener() {
						
						@Override
			        		public void onInfo(MediaRecorder mr, int what, int extra) {
							// Maximum recording duration reached
							if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
								mr.release();
								isRecording = false;
								v.setTag("recordplay");
								
			                    ((ImageButton)v).setImageResource(R.drawable.vwa_play);
			                    
			                	findViewById(R.id.send).setClickable(true);
			                	findViewById(R.id.cancel).setClickable(true);
								
								ProgressBar pv = (ProgressBar)findViewById(R.id.voiceProgress);
							    pv.setProgress(0);
							    TextView starttv = (TextView)findViewById(R.id.timeStart);
				        		starttv.setText("0:00");
				            	TextView endtv = (TextView)findViewById(R.id.timeEnd);
				            	endtv.setText(String.format("0:%02d", timer));
								
							}
							
			        	}
					
					});
			        	try {
					recorder.prepare();
					recorder.start();
	        		// timer is reset only after start() succeeds, and recordTimer runs only while
	        		// isRecording is true.
	        		timer = 0;
	            	new recordTimer().start();
					
					} catch (IllegalStateException e3) {
						e3.printStackTrace();
						// On a failed prepare or start, the panel is reset and closed through
						// recordFailed.
						recordFailed();
					} catch (IOException e3) {
						e3.printStackTrace();
						recordFailed();
					}
			
				}
				else if (theTag.equals("stoprecord"))
				{
					// stop() finalises the file before release. Without it the clip may not be
					// playable.
					recorder.stop();
					recorder.release();
					isRecording = false;
					v.setTag("recordplay");
			
					ImageButton ib = (ImageButton)v;
					ib.setImageResource(R.drawable.vwa_play);
					
				    findViewById(R.id.send).setClickable(true);
				    findViewById(R.id.cancel).setClickable(true);
				    
			    	ProgressBar pv = (ProgressBar)findViewById(R.id.voiceProgress);
			        pv.setProgress(0);
			    	TextView starttv = (TextView)findViewById(R.id.timeStart);
			    	starttv.setText("0:00");
			    	TextView endtv = (TextView)findViewById(R.id.timeEnd);
			    	endtv.setText(String.format("0:%02d", timer));
			    	
			    }
				else if (theTag.equals("recordplay"))
				{
					// The isPlaying check ignores a repeat tap while panel playback is already
					// running.
					if (!isPlaying)
					{
						isPlaying = true;
						v.setTag("stoprecordplay");
						
			            ((ImageButton)v).setImageResource(R.drawable.vwa_stop);
			            findViewById(R.id.send).setClickable(false);
			            findViewById(R.id.cancel).setClickable(false);
						
			            try {
						    // A fresh player is made for each playback, since the completion
						    // listener releases the previous one.
						    recorderplayer = new MediaPlayer();
						    FileInputStream fileInputStream = new FileInputStream(recorderFilePath);
						    recorderplayer.setDataSource(fileInputStream.getFD());
						    fileInputStream.close();
						    recorderplayer.prepare();
						    recorderplayer.start();
						    playtimer = 0;
						    // The playback bar uses the recorded length: recordPlayingTimer sets
						    // its maximum to timer - 1.
						    new recordPlayingTimer().start();
						    // Completion restores the "recordplay" state and re-enables send and
						    // cancel. It does not reset the progress labels.
						    recorderplayer.setOnCompletionListener(new OnCompletionListener() {
						
								public void onCompletion(MediaPlayer mp) {
						        mp.release();
						        isPlaying = false;
								v.setTag("recordplay");
						                    ((ImageButton)v).setImageResource(R.drawable.vwa_play);
						        findViewById(R.id.send).setClickable(true);
						        findViewById(R.id.cancel).setClickable(true);
									}
						
			            });
			            		
			            } catch (IllegalStateException e3) {
			            	e3.printStackTrace();
			            } catch (IOException e3) {
			            	e3.printStackTrace();
			            } catch (IllegalArgumentException e3) {
			            	e3.printStackTrace();
			            } catch (SecurityException e3) {
			            	e3.printStackTrace();
			            }
			
					}
					
				}
				else if (theTag.equals("stoprecordplay"))
				{
					recorderplayer.stop();
					recorderplayer.release();
					
					isPlaying = false;
					v.setTag("recordplay");
					
					ImageButton ib = (ImageButton)v;
					ib.setImageResource(R.drawable.vwa_play);
					
			        findViewById(R.id.send).setClickable(true);
			        findViewById(R.id.cancel).setClickable(true);
					
			        ProgressBar pv = (ProgressBar)findViewById(R.id.voiceProgress);
			        pv.setProgress(0);
			    	TextView starttv = (TextView)findViewById(R.id.timeStart);
			    	starttv.setText("0:00");
			    	TextView endtv = (TextView)findViewById(R.id.timeEnd);
			    	endtv.setText(String.format("0:%02d", timer));
			    	
			    	
				}
				}
				else
		        	Toast.makeText(getBaseContext(), "對不起，最多只接受五條未回答的錄音問題！", Toast.LENGTH_SHORT).show();
			}
				
		        break;
			case R.id.send: {
				if (isAudio)
				{
					// Counts the clip at once. tidyArray then recomputes the count from the server
					// and the queue.
					notAnsAudio ++;
					
					isAudio = false;
					
					findViewById(R.id.recordView).setVisibility(View.INVISIBLE);
					findViewById(R.id.askmsg).setVisibility(View.VISIBLE);
					
					ImageButton ib = (ImageButton)findViewById(R.id.voice);
					ib.setImageResource(R.drawable.vwa_voice);
					ib.setTag("record");
					
		        	JSONObject askDict = new JSONObject();
		        	try {
		        		askDict.put("IsReply", false);
		        		askDict.put("IsAudio", true);
		        		// A queued audio item keeps only the file name in AudioNoteUrl, which
		        		// matches the row tag in setupLayout. The clip bytes go in Message as
		        		// Base64.
		        		String[] segments = recorderFilePath.split("/");
		        		String fileName = segments[segments.length-1];
		        		askDict.put("AudioNoteUrl", fileName);
	
		        		File file = new File(recorderFilePath);
		        		FileInputStream in = null;
						in = new FileInputStream(file);
						// Allocates 100 bytes more than the file length and encodes only the bytes
						// that the single read returned.
						byte[] buffer = new byte[(int)file.length() + 100];
						int length = in.read(buffer);
						in.close();
	
						String data = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
	
						askDict.put("Message", data);
		        	} catch (JSONException e3) {
						// If any step fails, askDict is null and nothing is queued, but the panel
						// has already been closed above.
						askDict = null;
						e3.printStackTrace();
						
		        	} catch (FileNotFoundException e3) {
						askDict = null;
						e3.printStackTrace();
						
		        	} catch (IOException e3) {
						askDict = null;
						e3.printStackTrace();
						
		        	}
		        	
		        	if (askDict != null)
		        	{
		        		try {
		        			// Appends to the end of the queue and saves it, so the question is
		        			// kept even if the post below fails.
		        			unsentArray.put(unsentArray.length(), askDict);
		        		} catch (JSONException e3) {
		        			e3.printStackTrace();
		        		}
					
		        		JSONSharedPreferences.saveJSONArray(getBaseContext(), "vtcMobileApp", "unsent", unsentArray);
							    		
		        		tidyArray();
					
		        	}
					
				}
				else
	        	{
					EmojiEditText et = (EmojiEditText)findViewById(R.id.askmsg);
		        	// Empty or whitespace-only text is ignored, and the input keeps its content.
		        	if (et.getText() != null && et.getText().toString().trim().length() > 0)
		        	{
	
			        	JSONObject askDict = new JSONObject();
			        	try {
							askDict.put("IsReply", false);
			        		askDict.put("IsAudio", false);
							askDict.put("Message", et.getText());
						} catch (JSONException e3) {
							e3.printStackTrace();
						}
			        	
			        	if (askDict != null)
			        	{
			        		try {
			        			unsentArray.put(unsentArray.length(), askDict);
			        		} catch (JSONException e3) {
			        			e3.printStackTrace();
			        		}
					
			        		JSONSharedPreferences.saveJSONArray(getBaseContext(), "vtcMobileApp", "unsent", unsentArray);
							// The input is cleared only after the question has been queued and
							// saved.
							et.setText("");										    		
			        		tidyArray();
			        	}
		        	
		        	}
	        	}
	        }
	        
				break;
			// Closes the panel and deletes the current clip file, so an unsent recording leaves no
			// file behind.
			case R.id.cancel: {
				isAudio = false;
				
				findViewById(R.id.recordView).setVisibility(View.INVISIBLE);
				findViewById(R.id.askmsg).setVisibility(View.VISIBLE);
				
				ImageButton ib = (ImageButton)findViewById(R.id.voice);
				ib.setImageResource(R.drawable.vwa_voice);
				ib.setTag("record");
				
		        (new File(recorderFilePath)).delete();
		        
			}
			
			    break;
			
			}
			    	
		}
		    	
	}
	                
	/**
	 * Puts the panel back as before the "record" tap when the recorder could not start: the
	 * recorder is released, send and cancel are clickable again, and cancel closes the panel.
	 */
	private void recordFailed() {
		recorder.release();
		isRecording = false;
		findViewById(R.id.send).setClickable(true);
		findViewById(R.id.cancel).setClickable(true);
		// Goes through function's cancel case to delete the file and close the panel. isHalt is
		// false here, because function was already running.
		function(findViewById(R.id.cancel));
	}

	/**
	 * Stops and releases an active recording, panel playback or row playback before finishing, so
	 * the mic and player are not held after leaving.
	 */
	public void back(View v) {
	
    	if (isRecording)
		{
        	recorder.stop();
			recorder.release();
		}
    	if (isPlaying || isSelfPlaying)
		{
        	recorderplayer.stop();
			recorderplayer.release();
		}
    	
    	finish();
		overridePendingTransition(R.anim.pop, 0);
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows the same cleanup path as the home button.
			back(findViewById(R.id.homeButton));
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		// Returns true for the back key so the default finish is not also run.
		return flag;
	}
	
	/**
	 * Worker thread that ticks once a second while isRecording is true. It posts the label and bar
	 * update to the UI thread and checks isRecording again there, because recording may end during
	 * the sleep. timer increases after each post, so the label shows the count before the
	 * increment.
	 */
	public class recordTimer extends Thread {
	
	public void run()
	{
		while (isRecording)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				
			uiActivity.runOnUiThread(new Runnable() { 
				public void run() {
					if (isRecording)
					{
						TextView starttv = (TextView)findViewById(R.id.timeStart);
						starttv.setText(String.format("0:%02d", timer));
						
						ProgressBar pv = (ProgressBar)findViewById(R.id.voiceProgress);
			    		pv.setProgress(timer);
						// A maximum of 45 matches the 45-second recording limit.
						pv.setMax(45);
					
					}
							
				}
			
			});
			
			timer ++;
		
		}
	
	}
	
	}
	
	/**
	 * Worker thread that updates the bar first and then sleeps, so 0:00 appears as soon as
	 * playback starts. It exits once isPlaying turns false through a stop tap or completion.
	 * Example: after a 10-second clip, timer is about 10 and the bar's maximum is 9.
	 */
	public class recordPlayingTimer extends Thread {
	
	public void run()
	{
		while (isPlaying)
		{
							
			uiActivity.runOnUiThread(new Runnable() { 
				public void run() {
					if (isPlaying)
					{
						TextView starttv = (TextView)findViewById(R.id.timeStart);
						starttv.setText(String.format("0:%02d", playtimer));
						
						ProgressBar pv = (ProgressBar)findViewById(R.id.voiceProgress);
						pv.setProgress(playtimer);
						pv.setMax(timer - 1);
							
					}
								
				}
				
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			playtimer ++;
			
		}
		
	}
	
	}
	
	/**
	 * Plays or stops the clip of a voice row. Only one row plays at a time, and never while the
	 * panel records or plays. A tap on a different row during playback does nothing. It shares
	 * recorderplayer with panel playback, and back() releases that player when isSelfPlaying is
	 * true.
	 */
	public void selffunction(View v) {
	
    	if (!isPlaying && !isRecording)
		{
	        if (!isSelfPlaying && playingTag == null)
	        {
	        	isSelfPlaying = true;
	        	
	            ((ImageButton)v).setImageResource(R.drawable.vwa_stop);
	
	            try {
				    recorderplayer = new MediaPlayer();
				    // The file path comes from the tag that setupLayout set to the clip's file
				    // name.
				    FileInputStream fileInputStream = new FileInputStream(getFilesDir() + "/" + v.getTag());
				    recorderplayer.setDataSource(fileInputStream.getFD());
				    fileInputStream.close();
				    recorderplayer.prepare();
				    recorderplayer.start();
				    playingTag = (String)v.getTag();
				    recorderplayer.setOnCompletionListener(new OnCompletionListener() {
				
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							isSelfPlaying = false;
							playingTag = null;
							
				            ((ImageButton)v).setImageResource(R.drawable.vwa_play);
				
						}
				
	            		});
				
	            } catch (IllegalStateException e3) {
	            	e3.printStackTrace();
	            } catch (IOException e3) {
	            	e3.printStackTrace();
	            } catch (IllegalArgumentException e3) {
	            	e3.printStackTrace();
	            } catch (SecurityException e3) {
	            	e3.printStackTrace();
	            }
	            // playingTag is set only once playback has started; else the row goes back to play.
	            if (playingTag == null)
	            {
	            	// Releases the player made above when playback did not start, since no
	            	// completion callback will run.
	            	recorderplayer.release();
	            	isSelfPlaying = false;
	            	((ImageButton)v).setImageResource(R.drawable.vwa_play);
	            }
	
	        }
			else if (isSelfPlaying && playingTag.equals(v.getTag()))
	        {
				recorderplayer.stop();
				recorderplayer.release();
				
				isSelfPlaying = false;
				playingTag = null;
				
				((ImageButton)v).setImageResource(R.drawable.vwa_play);
	
	        }
		
		}
		
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the startNewSession call in onCreate.
        tracker.stopSession();
    }

}
