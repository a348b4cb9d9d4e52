package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsaria.aonaface.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" })
public class PreferencesMethod {
   
    // This hashmap contains all the categories selected by the user

    HashMap<String, Integer> map = new HashMap<String, Integer>();
    static String[] categoryArray;
    // Static, so it is shared by every instance. It counts deletions not yet balanced by additions
    // and shifts the key setPreferences uses.
    static int count=0;
    
    String missingValue="";
    
    
    
    Context context;

	public PreferencesMethod(Context context){
    	Log.d("------------------------->","in ArticleDetail's Oncreatepreferance method");
    	this.context = context;
    }
    /*This method sets the preference which consists of list of all selected
     * categories by the user */

    @SuppressLint("WorldWriteableFiles")

    protected void setPreferences(String name) {
    	
          SharedPreferences myPrefs = context.getSharedPreferences(
                      "userFavorites", Context.MODE_PRIVATE);

          SharedPreferences.Editor prefsEditor = myPrefs.edit();
          Map<String,?> maps;
          if(selectAllPreferences() == null) {

              prefsEditor.putString("1", name);
              prefsEditor.commit();
              
          } else {
        	  	maps = selectAllPreferences();
              // The key is the size minus count. For example, 5 entries with count 1 give key "4",
              // and count then drops to 0.
              String pos = String.valueOf((maps.size()-count));
              if(count > 0)
            	  count--;
              prefsEditor.putString(pos, name);
              prefsEditor.commit(); 
          }
          selectAllPreferences();
          }



   
    /*This method deletes the unselected category name*/

  	protected void deletePreferences(String key){
	   
      SharedPreferences myPrefs = context.getSharedPreferences(
               "userFavorites", Context.MODE_PRIVATE);
      
         Map<String,?> maps=selectAllPreferences();
  
         SharedPreferences.Editor prefsEditor = myPrefs.edit();
         // Checks keys "0" through the entry count inclusive, using the map as read before any
         // removal.
         for(int i=0;i<=maps.size();i++){
        	 Object obj =  maps.get(String.valueOf(i));
        	 
        	 
                  if (obj != null && obj.equals(key)) { 
                	  
                	  count++;
                	 
                	   // Removes both the position key and any key named after the value, then
                	   // commits before shifting.
                	   prefsEditor.remove(String.valueOf(i));
                	   prefsEditor.remove(key);
                	  
                	   prefsEditor.commit();
                	  
                	  
                	   // Moves each later value down one key. With 4 entries, a match at 1 and
                	   // count 1, "1" takes "2" and "2" takes "3". A missing next key writes missingValue.
                	   for(int x=i;x<maps.size()-count;x++){
                	   prefsEditor.putString(String.valueOf(x),myPrefs.getString(String.valueOf(x+1),missingValue));
                	   prefsEditor.commit();
                	   }
                   }
         }
        selectAllPreferences();
     
       
         
   }
    /*
    this method selects all the preferences*/

    @SuppressLint("WorldReadableFiles")

    protected Map<String,?> selectAllPreferences(){

              SharedPreferences myPrefs = context.getSharedPreferences("userFavorites", 
            		  Context.MODE_PRIVATE);
              return myPrefs.getAll();

   }

   protected String[] convertPreferencesToArray(){
       Map<String,?> maps=selectAllPreferences();
       String arr[] =new String[maps.size()] ;
      
       for(int i=0;i<maps.size();i++){
           String str=(String) maps.get(String.valueOf(i));
           if(str!=null){
           arr[i] = str;
           }
       }
       return arr;
   }

    protected Boolean isCategoryExitsInPreferences(String value) {

              Map<String, ?> maps = selectAllPreferences();
              return maps.containsValue(value);
   }

    // To return the list of categories selected

    protected HashMap<String,Integer> getList(){

        return map;

    }



    // To fetch the Resource id of the selected category

    protected Integer getResourceId(String key){

        // Falls back to R.drawable.icon when the key has no entry.
        return getList().get(key) != null ?getList().get(key):R.drawable.icon;

    }
}
