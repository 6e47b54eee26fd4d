/*
 * Converts parsed org.json values into Java collections and ContentValues. Objects become HashMaps
 * and arrays become ArrayLists of HashMaps, recursing through nesting, while getJsonObj picks
 * between the two from a raw string. Integer and Float values are turned into strings along the
 * way. Each method prints the stack trace and returns null when parsing or a type check fails.
 */
package com.dravibex.vtcmobileapp;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBContentHelper {
	public static HashMap<String, Object> getHashMapWithJsonObject(JSONObject jsonObject){
		try {
			Iterator<String> keyIter = jsonObject.keys();

			HashMap<String, Object> valueMap = new HashMap<String, Object>();
			
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Object o = jsonObject.get(key);
				// Exact-class checks: {"n":5,"l":[{"a":1}]} becomes {n="5", l=[{a="1"}]}, while
				// Strings, Booleans, Longs, Doubles and JSONObject.NULL pass through unchanged.
				if (o.getClass().equals(JSONObject.class)){
					o = getHashMapWithJsonObject((JSONObject) o);
				}
				else if (o.getClass().equals(JSONArray.class)){
					o = getArrayListWithJSONArray((JSONArray) o);
				}   
				else if (o.getClass().equals(Integer.class))
					o = Integer.toString((Integer)o);
		        else if (o.getClass().equals(Float.class))
		        	o = Float.toString((Float)o);
				valueMap.put(key, o);
			} 
			
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static ContentValues getContentValuesWithJsonObject(JSONObject jsonObject){
		try {
			Iterator<String> keyIter = jsonObject.keys();

			ContentValues valueMap = new ContentValues();
			
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Object o = jsonObject.get(key);
		        // Boolean, Integer and Float are turned into strings here; any other value (Double,
		        // Long, a nested object or array) is stored as its toString() text below.
		        if (o.getClass().equals(Boolean.class))
		        	o = Boolean.toString((Boolean)o);
		        else if (o.getClass().equals(Integer.class))
					o = Integer.toString((Integer)o);
		        else if (o.getClass().equals(Float.class))
		        	o = Float.toString((Float)o);
		        // Renames the JSON "id" key to BaseColumns._ID so the value fills Android's
		        // standard row id column.
		        if (key.equals("id"))
		        	key = BaseColumns._ID;
		        // JSONObject.NULL equals null, so JSON null fields are left out of the
		        // ContentValues.
		        if (!o.equals(null))
		        	valueMap.put(key, o.toString());
			} 
			
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	public static ArrayList<HashMap<String, Object>> getArrayListWithJSONArray(JSONArray jsonArray){
		try {
			ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i=0; i<jsonArray.length(); i++){
				// Every element must be a JSONObject; any other element throws, and the whole list
				// comes back null.
				JSONObject jsonObject = jsonArray.getJSONObject(i);		  			
				list.add(getHashMapWithJsonObject(jsonObject));
			}
			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Object getJsonObj(String jsonString){
		Object obj;
		try{
			// Tries an object first, then an array: "[{...}]" fails the first parse, logs that
			// trace and returns an ArrayList, so callers must check the result's type.
			JSONObject jsonObject = new JSONObject(jsonString);
			obj = getHashMapWithJsonObject(jsonObject);
	    }catch(Exception e){
	    	e.printStackTrace();
	    	try{
	    		JSONArray jsonArray = new JSONArray(jsonString);
	    		obj = getArrayListWithJSONArray(jsonArray);
	    	}catch(Exception e1){
	    		e1.printStackTrace();
	    		obj = null;
	    	}
	    }
		return obj;
	}
}
