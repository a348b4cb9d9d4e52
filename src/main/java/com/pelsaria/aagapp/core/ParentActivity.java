/*
 * Keeps favourite category names in the "userFavorites" shared preferences, one string per numeric
 * key, for subclasses to add, remove, list and look up. Each method reads the file again through
 * selectAllPreferences, so there is no cached copy to keep in step. The in-memory map of names to
 * drawable ids is separate and only supplies icons.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsaria.aonaface.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("WorldWriteableFiles")
public class ParentActivity extends SuperActivity {
   
    // This hashmap contains all the categories selected by the user

    HashMap<String, Integer> map = new HashMap<String, Integer>();
    protected String[] categoryArray;

    /*This method sets the preference which consists of list of all selected
     * categories by the user */

	@SuppressLint("WorldWriteableFiles")
    protected void setPreferences(String name) {

          SharedPreferences myPrefs = this.getSharedPreferences(
                      "userFavorites", MODE_PRIVATE);

          SharedPreferences.Editor prefsEditor = myPrefs.edit();
          Map<String,?> maps=selectAllPreferences();
          
          // An empty file starts at key "1". Otherwise the key is the entry count plus one, so
          // with two entries the name is stored under "3".
          if(maps.isEmpty()) {

              prefsEditor.putString("1", name);

          }else{

                     String pos = maps.size()+1+"";

                     prefsEditor.putString(pos, name);

                   
          }

          // commit writes synchronously, so the re-read on the next line already sees the new
          // entry.
          prefsEditor.commit();

          Map<String,?>maps2=selectAllPreferences();
          Log.d("RAK-Pref-map size >>", maps2.size()+"");

    }



   
    /*This method deletes the unselected category name*/

	protected void deletePreferences(String key){
	   
      SharedPreferences myPrefs = this.getSharedPreferences(
               "userFavorites", MODE_PRIVATE);

         Map<String,?> maps=selectAllPreferences();
         SharedPreferences.Editor prefsEditor = myPrefs.edit();
         // Checks keys "0" up to size minus one and removes each entry whose value equals key,
         // committing after every match. The map was read before the loop, so removals do not
         // shrink the loop's range.
         for(int i=0;i<maps.size();i++){
                  Object obj =  maps.get(String.valueOf(i));
                  Log.d("RAK-Pref-map delkey >>",key+":"+i+"");

                   if (obj != null && obj.equals(key)) { 
                	   Log.d("RAK-Pref-map deleting >>",key+":"+i+"");
                	   prefsEditor.remove(i+"");
                	   prefsEditor.commit();
                   }
         }
        Map<String,?>maps2=selectAllPreferences();
        Log.d("RAK-Pref-map size >>", maps2.size()+"");
         
   }
    /*
    this method selects all the preferences*/

    @SuppressLint("WorldReadableFiles")

    protected Map<String,?> selectAllPreferences(){

              SharedPreferences myPrefs = this.getSharedPreferences("userFavorites", MODE_PRIVATE);
              return myPrefs.getAll();

   }

   protected String[] convertPreferencesToArray(){
       Map<String,?> maps=selectAllPreferences();
       // One slot per stored entry. Slot i takes the value stored under key i, and slots with no
       // such key stay null.
       String arr[] =new String[maps.size()] ;
       Log.d("RAK-size", maps.size()+"");
       for(int i=0;i<maps.size();i++){
           Log.d("RAK-map-size>>", "Loop:"+i+":"+String.valueOf(i));
           String str=(String) maps.get(String.valueOf(i));
           if(str!=null){
           arr[i] = str;
           }
       }
       return arr;
   }

    protected Boolean isCategoryExitsInPreferences(String value) {

              Map<String, ?> maps = selectAllPreferences();
              // Matches on the stored names, not on the keys.
              return maps.containsValue(value);
   }

    // To return the list of categories selected

    protected HashMap<String,Integer> getList(){

        return map;

    }



    // To fetch the Resource id of the selected category

    protected Integer getResourceId(String key){

        // Falls back to R.drawable.more when the name has no entry in map.
        return getList().get(key) != null ?getList().get(key):R.drawable.more;

    }
}
