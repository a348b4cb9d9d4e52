/*
 * Stores the app's content in a local SQLite database: categories, articles, article-to-category
 * links (artcat), form fields and responses, schedules, notes and settings. It also shows ads and
 * keeps a login session in SharedPreferences. The constructor opens one writable connection, and
 * every method reads or writes through it. Sync data arrives as lists: each insertUpdate* method
 * looks up whether a row exists, then calls an update* method or an insert* method. The insert*
 * methods reuse one shared compiled statement, so the matching INSERT_ constant must be compiled
 * through compileStatement first. Readers rebuild Category, Articles and similar objects by column
 * position, so they depend on the column order set in onCreate.
 */
package com.pelsaria.aagapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.classes.FieldResponse;
import com.pelsaria.aagapp.classes.NoteData;
import com.pelsaria.aagapp.core.ImageLoader;
import com.pelsaria.aonaface.ConstantData;
import com.pelsaria.aonaface.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance holds its own open connection from construction until closeDB. All queries run on
 * the calling thread.
 */
@SuppressLint("SimpleDateFormat")
public class DataBaseHelper {
	/**
	 * The writable handle opened in the constructor and shared by every method. Once closeDB has
	 * run, any further call on this instance fails.
	 */
	private SQLiteDatabase db;
	private Context context;
	public static final String DataBase_NAME = "aonafacedbnew.db";
	/**
	 * A single compiled insert shared by insertCategory, insertArticle, insertArtCat and
	 * insertComponent. It runs whatever SQL was compiled last. updateSetting, setSchedule,
	 * insertSchedule and setmSchedule also recompile it, so after calling any of them, callers
	 * must compile the matching INSERT_ constant again before the next insert* call.
	 */
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	/**
	 * The eight placeholders follow the column order that insertCategory binds as positions 1 to
	 * 8.
	 */
	public static final String INSERT_category = "insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)" ;
	/**
	 * Twelve placeholders. insertArticle binds position 12 (readState) to an empty string, so a
	 * newly inserted article counts as unread.
	 */
	public static final String INSERT_article = "insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;
	public static final String INSERT_artcat = "insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)" ;
	/**
	 * updateSetting compiles this itself when no settings row exists yet.
	 */
	public static final String INSERT_settings = "insert into settings(setting_id, username, password, token, expirationhours, usergroups) values (?, ?, ?, ?, ?, ?)" ;
	public static final String INSERT_fields = "insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions ) values (?, ?, ?, ?, ?, ?)" ;
	/**
	 * setSchedule and insertSchedule bind only positions 2 to 4. Position 1 stays unbound, so
	 * schedule_id is stored as NULL.
	 */
	public static final String INSERT_myschedule = "insert into myschedule(schedule_id, article_id, catid, startdate) values (?, ?, ?, ?)" ;
	public static final String INSERT_notes = "insert into notes(article_id, catid, notes, title, update_time) values (?, ?, ?, ?, ?)" ;
	/**
	 * setmSchedule binds positions 2 to 8 only. The id column receives NULL because position 1 is
	 * left unbound.
	 */
	public static final String INSERT_mschedule = "insert into mschedule(id , schedule_pid, schedule_id, title, description, status, startdate, enddate) values (?, ?, ?, ?, ?, ?, ?, ?)" ;
	/**
	 * Five placeholders, with the category_id key last.
	 */
	public static final String UPDATE_category = "update categories set parent_id = ?, title = ?, icon_path = ?, last_modified_date=?  WHERE category_id = ? " ;
	public static final String TABLE_NAME = "category";
	/**
	 * Static, so it is shared by every instance for the life of the process. onUpgrade sets it to
	 * true and nothing in this class sets it back.
	 */
	public static boolean isDbUpgraded = false;
	public static String TAG = "FACERECON";
	
	/**
	 * Replaces the shared insert statement. Call it with INSERT_category, INSERT_article,
	 * INSERT_artcat or INSERT_fields before running the matching insertUpdate* or insert* method.
	 */
	public void compileStatement(String insert) {
		insertStmt = db.compileStatement(insert) ;
	}
	public void compileUpdateStatement(String update) {
		updateStmt = db.compileStatement(update) ;
	}
	/**
	 * getWritableDatabase runs onCreate when the database file does not exist yet. It runs
	 * onUpgrade when the stored version differs from 4. The helper object is not kept, but the
	 * returned handle stays open until closeDB.
	 */
	public DataBaseHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
	    this.db = openHelper.getWritableDatabase();
	}
	
	// DB Helper
	private static class OpenHelper extends SQLiteOpenHelper {
        
		/**
		 * Version 4. Raising this number makes the next open run onUpgrade, which wipes every
		 * table.
		 */
		OpenHelper(Context context) {
            super(context, DataBase_NAME, null, 4);
        }
		
       @Override
        public void onCreate(SQLiteDatabase db) {
			// Column order is a contract: the read methods fetch values by index, for example
			// getString(2) as a category title or getString(11) as an article's readState.
			// Reordering or inserting a column shifts every such index.
			String CREATE_TABLE_CATEGORIES = "CREATE TABLE categories (category_id INT , parent_id INT, title TEXT NOT NULL, icon_path TEXT NOT NULL, sortorder INT, favorites_selected INT, last_modified_date datetime, widget TEXT NOT NULL); ";
		    String CREATE_TABLE_ARTICLES = "CREATE TABLE articles (article_id INT , catid TEXT, title TEXT NOT NULL,introtext TEXT NOT NULL, fulltext TEXT NOT NULL, sortorder INT, last_modified_date datetime, widget TEXT NOT NULL, startdate datetime, enddate datetime, datetimeformat  TEXT NOT NULL, readState TEXT); ";
		    // Rows get a hittime from SQLite's datetime() in insertHitCounts.
		    String CREATE_TABLE_HITCOUNT = "CREATE  TABLE hitcount( category_id INT, article_id INT, hittime DATETIME NOT NULL)";
		    String CREATE_TABLE_FIELDDETAIL = "CREATE  TABLE fielddetail( field_id INT , article_id INT, category_id INT, fieldname text, fieldtype text, fieldoptions text, ordering INT)";
		    String CREATE_TABLE_FIELDRESPONSE = "CREATE  TABLE fieldresponse( response_id INT AUTO_INCREMENT PRIMARY KEY, article_id INT, field_id INT , category_id INT,  response_value text, response_synced INT, parent_article_id INT)";
		    String CREATE_TABLE_SETTINGS = "CREATE  TABLE settings( setting_id INT AUTO_INCREMENT PRIMARY KEY, username TEXT NOT NULL, password TEXT NOT NULL, token TEXT NOT NULL,  expirationhours INT, usergroups INT)";
		    String CREATE_TABLE_MYSCHEDULE = "CREATE  TABLE myschedule( schedule_id INT AUTO_INCREMENT PRIMARY KEY, article_id INT NOT NULL, catid INT NULL, startdate datetime)";
		    String CREATE_TABLE_MSCHEDULE = "CREATE  TABLE mschedule( id INT AUTO_INCREMENT PRIMARY KEY,schedule_pid INT NOT NULL,schedule_id INT NOT NULL,title TEXT,description TEXT, status TEXT, startdate datetime, enddate datetime)";
		    // notes is the only table with an INTEGER PRIMARY KEY, which SQLite fills
		    // automatically. As a result, article_id sits at index 1 and title at index 4 in the
		    // note readers.
		    String CREATE_TABLE_NOTES = "CREATE  TABLE notes( _id INTEGER PRIMARY KEY, article_id INT NOT NULL, catid INT NOT NULL, notes TEXT NOT NULL, title TEXT NOT NULL, update_time LONG NOT NULL)";
		    String CREATE_TABLE_ARTCAT = "CREATE TABLE artcat (article_id INT , catid INT, sortorder INT, last_modified_date datetime, widget TEXT NOT NULL,  datetimeformat  TEXT NOT NULL); ";
		    db.execSQL(CREATE_TABLE_CATEGORIES);
		    db.execSQL(CREATE_TABLE_ARTICLES);
		    db.execSQL(CREATE_TABLE_HITCOUNT);
		    db.execSQL(CREATE_TABLE_FIELDDETAIL);
		    db.execSQL(CREATE_TABLE_FIELDRESPONSE);
		    db.execSQL(CREATE_TABLE_SETTINGS);
		    db.execSQL(CREATE_TABLE_MYSCHEDULE);
		    db.execSQL(CREATE_TABLE_NOTES);
		    db.execSQL(CREATE_TABLE_ARTCAT);
		    db.execSQL(CREATE_TABLE_MSCHEDULE);
       }
       
       @Override
       public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	   // Any version change drops all ten tables and rebuilds them empty. Content, settings,
    	   // schedules and notes are all lost, and the static flag records that this happened.
    	   isDbUpgraded = true;
    	   db.execSQL("DROP TABLE IF EXISTS categories");
    	   db.execSQL("DROP TABLE IF EXISTS articles");
    	   db.execSQL("DROP TABLE IF EXISTS hitcount");
    	   db.execSQL("DROP TABLE IF EXISTS fielddetail");
    	   db.execSQL("DROP TABLE IF EXISTS fieldresponse");
    	   db.execSQL("DROP TABLE IF EXISTS settings");
    	   db.execSQL("DROP TABLE IF EXISTS myschedule");
    	   db.execSQL("DROP TABLE IF EXISTS mschedule");
    	   db.execSQL("DROP TABLE IF EXISTS notes");
    	   db.execSQL("DROP TABLE IF EXISTS artcat");
          onCreate(db);
       }
   }
	
	// check if database is already exists or not
    public static boolean checkDataBase() {
        // Opens the file at ConstantData.DATABASE_PATH directly, outside the helper, only to test
        // whether it can be opened read-write. A failure is logged and reported as false, and a
        // successful open is closed at once.
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(ConstantData.DATABASE_PATH,null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
        if (checkDB != null) {
            checkDB.close();
        }
 
        return checkDB != null ? true : false;
    }
	
    // Update categories
	public void insertUpdateCat(ArrayList<Category> catArrayList) {
		// Upsert keyed on the category title: a non-empty title from getCategoryName means the row
		// exists. INSERT_category must be compiled first. Integer.parseInt throws
		// NumberFormatException on a non-numeric category_id.
		for(Category _category : catArrayList) {
			// The "insertUpdate" action makes a missing category 10 return an empty name instead
			// of "Help", so category 10 gets inserted rather than updated against a row that does
			// not exist.
			String categoryName = getCategoryName(Integer.parseInt(_category.category_id),"insertUpdate");			
			if(categoryName!=null && categoryName!="") {
				updateCategory(_category);
			} else {
				insertCategory(_category);
			}
		}
	}
	
	// Update articles
	public ArrayList<Artcat> insertUpdateArt(ArrayList<Articles> dataArticles) {
		// Upserts each article into the articles table. It then expands the article into one
		// Artcat per category and returns those for insertUpdateArtCat. Each ';'-separated part of
		// catid pairs by position with the widget, sortorder and datetimeformat parts, and each
		// part keeps only the text after '#'. Example: catid "3;6", widget "3#1;6#9" and sortorder
		// "3#2;6#5" yield Artcat(cat 3, sortorder 2, widget 1) and Artcat(cat 6, sortorder 5,
		// widget 9). INSERT_article must be compiled first.
		ArrayList<Artcat> dataArtcat= new ArrayList<Artcat>();
		for(Articles _artobj : dataArticles) {
			// Articles whose id is "?" are skipped entirely: they are neither stored nor expanded.
			if (_artobj.article_id.equalsIgnoreCase("?")) {
				// Do Nothing
			} else {
				// The lookup checks the artcat table, not articles. An article whose artcat rows
				// are absent is inserted into articles again.
				String artName = isArticleExists(Integer.parseInt(_artobj.article_id),_artobj.catid);
				Log.d("MSG", "Art:"+_artobj.article_id+" ; catid:"+_artobj.catid+" ; artname : "+artName);
				if(artName!=null && artName!="") {
					Log.e("Article update", "yes");
					updateArticle(_artobj);
				} else {
					Log.e("Article Insert", "inside");
					insertArticle(_artobj);
				}
				
				// Multi-category form. The widget and sortorder strings need at least as many ';'
				// parts as catid, and each part needs a '#', or the indexing below throws
				// ArrayIndexOutOfBoundsException.
				if(_artobj.catid.contains(";")) {
					String[] catparts=_artobj.catid.split(";");
					String[] wparts=_artobj.widget.split(";");
					String[] soparts=_artobj.sortorder.split(";");
					String[] dtfparts=_artobj.datetimeformat.split(";");
					
					for(int yy = 0;yy<catparts.length; yy++) {
						
						// For a part "6#9", split gives ["6", "9"] and index 1 is the value
						// stored.
						String[] wparts1=wparts[yy].split("#");
						String[] soparts1=soparts[yy].split("#");
						String dtfpartsString = "";
						// The datetimeformat part is used only when it has exactly as many parts
						// as catid and the part is non-empty. Otherwise the link gets an empty
						// string.
						if(dtfparts.length == catparts.length && !dtfparts[yy].equalsIgnoreCase("") ) {
							String[] dtfparts1=dtfparts[yy].split("#");
							if(dtfparts1.length > 1 ){
								dtfpartsString = dtfparts1[1];
							}
						}
						
						// All links from one article share its last_modified_date.
						dataArtcat.add(new Artcat(_artobj.article_id, catparts[yy], soparts1[1], _artobj.last_modified_date, wparts1[1], dtfpartsString));
					}
					
				} else {
					// Single-category form: widget "1#4" stores "4", and sortorder must also
					// contain a '#'.
					String[] wparts1=_artobj.widget.split("#");
					String[] soparts1=_artobj.sortorder.split("#");
					String dtfpartsString = "";
					if(_artobj.datetimeformat.equalsIgnoreCase("")) {
						// nothing add empty string
					} else {
						String[] dtfparts1=_artobj.datetimeformat.split("#");
						if(dtfparts1.length > 1 ){
							dtfpartsString = dtfparts1[1];
						}
					}
					dataArtcat.add(new Artcat(_artobj.article_id, _artobj.catid, soparts1[1], _artobj.last_modified_date, wparts1[1], dtfpartsString));
				}
			}
		}
		return dataArtcat;
	}
	
	// Update artcat
	public void insertUpdateArtCat(ArrayList<Artcat> dataArtcat) {
		// Upserts the links produced by insertUpdateArt. INSERT_artcat must be compiled first. A
		// link is updated when artcat already has the article and category pair, and inserted
		// otherwise.
		for(Artcat _artobj : dataArtcat) {
			String artcatName = isArticleExists(Integer.parseInt(_artobj.article_id),_artobj.catid);
			if(artcatName!=null && artcatName!="") {
				updateArtCat(_artobj);
			} else {
				insertArtCat(_artobj);
			}
		}
	 }
	
	// Update components
	public void insertUpdateCom(ArrayList<ComponentFields> dataComponentFields) {
		// Upsert keyed on article, category and field id. A row counts as existing when its
		// fieldname is non-empty. INSERT_fields must be compiled first.
		for(ComponentFields _comobj : dataComponentFields) {
			if (_comobj.field_id.equalsIgnoreCase("?")) {
				// Modifies the caller's object, so a field sent as "?" is stored and matched as
				// field 0.
				_comobj.field_id="0";
			}
			
			String comName = getComName(Integer.parseInt(_comobj.field_id), Integer.parseInt(_comobj.article_id), Integer.parseInt(_comobj.category_id));
			if(comName!=null && comName!="") {
				updateComponent(_comobj);
			} else {
				insertComponent(_comobj);
			}
		}
	}
	
	/**
	 * Each row is read as [i][1] = article id and [i][2] = category id; [i][0] is not read. An
	 * article id of 0 deletes the category itself. Example: {"a","0","7"} removes category 7,
	 * while {"a","12","7"} removes article 12 from category 7 in both articles and artcat.
	 */
	public void deleteArticleCategory(String[][] trashedData) {
		
		for(int i = 0; i < trashedData.length; i++) {
			if(Integer.parseInt(trashedData[i][1]) == 0) {
				deleteCategory(Integer.parseInt(trashedData[i][2]));
			} else {
				deleteArticle(Integer.parseInt(trashedData[i][1]),Integer.parseInt(trashedData[i][2]));
			}
		}	
	}
	
	// Delete a category
		void deleteCategory(int categoryId) {
			// Removes only the categories row. Articles and links that point at the category stay
			// in place. Errors are logged, not thrown.
			try{
				db.delete("categories", "category_id="+categoryId, null);
			} catch (Exception e) {
				Log.e(TAG, "Error @deleteCategory: " + e.getMessage());
			}
		}
		
	// Delete an article from a category
		void deleteArticle(int articleId, int catid) {
			try{
				// articles.catid is TEXT and may hold a list such as "3;7". Only a row whose catid
				// equals the single id matches, so a multi-category article row stays while its
				// artcat link for this category is removed.
				db.delete("articles", " article_id="+articleId+" AND catid="+catid, null);
				db.delete("artcat", " article_id="+articleId+" AND catid="+catid, null);
			} catch (Exception e) {
				Log.e(TAG, "Error @deleteCategory: " + e.getMessage());
			}
		}	
	
	/**
	 * Binding happens outside the try. bindString throws IllegalArgumentException on a null value,
	 * so a null field escapes to the caller, and only a failure in executeInsert is logged.
	 */
	public void insertCategory(Category category) {
		insertStmt.bindString(1, category.category_id);
		insertStmt.bindString(2, category.parent_id);
		insertStmt.bindString(3, category.title);
		insertStmt.bindString(4, category.icon_path);
		insertStmt.bindString(5, category.sortorder);
		insertStmt.bindString(6, category.favorites_selected);
		insertStmt.bindString(7, category.last_modified_date);
		insertStmt.bindString(8, category.widget);
		try {
			insertStmt.executeInsert();
		} catch (Exception e) {
			Log.e(TAG, "Error @insertCategory: " + e.getMessage());
		}
	}
	
	/**
	 * favorites_selected is left out of the update, so a user's favorites choice survives a sync.
	 * Returns the number of rows changed, which is 0 when the category is not stored.
	 */
	public int updateCategory(Category _category){
		
		ContentValues cv = new ContentValues();
		cv.put("parent_id", _category.parent_id);
		cv.put("title", _category.title);
		cv.put("icon_path", _category.icon_path);
		cv.put("sortorder", _category.sortorder);
		cv.put("last_modified_date", _category.last_modified_date);
		cv.put("widget", _category.widget);
		
		int updatedRows = db.update("categories", cv, "category_id = ?", new String[]{_category.category_id});
		return updatedRows;
	}
	
	/**
	 * Matches on article_id and the exact catid string, so a list catid such as "3;6" must equal
	 * the stored value exactly. readState and datetimeformat are not changed, so read badges
	 * persist across syncs.
	 */
	public int updateArticle(Articles _article){
		
		ContentValues cv = new ContentValues();
		cv.put("title", _article.title);
		cv.put("introtext", _article.introtext);
		cv.put("fulltext", _article.fulltext);
		cv.put("sortorder", _article.sortorder);
		cv.put("last_modified_date", _article.last_modified_date);
		cv.put("widget", _article.widget);
		cv.put("startdate", _article.startdate);
		cv.put("enddate", _article.enddate);
		
		int updatedRows = db.update("articles", cv, "article_id = ? AND catid = ?", new String[]{_article.article_id, _article.catid});
		System.out.println("# do update arcticle "+updatedRows);
		return updatedRows;
	}
	
	/**
	 * Updates the per-category presentation values of one article-category link and returns the
	 * number of rows changed.
	 */
	public int updateArtCat(Artcat _artcat){
		
		ContentValues cv = new ContentValues();
		cv.put("sortorder", _artcat.sortorder);
		cv.put("last_modified_date", _artcat.last_modified_date);
		cv.put("widget", _artcat.widget);
		cv.put("datetimeformat", _artcat.datetimeformat);
		
		int updatedRows = db.update("artcat", cv, "article_id = ? AND catid = ?", new String[]{_artcat.article_id, _artcat.catid});
		return updatedRows;
	}	
	
	/**
	 * The key is all three ids, with field_id already mapped from "?" to "0" by insertUpdateCom.
	 * The ordering column is not touched.
	 */
	public int updateComponent(ComponentFields _com){
		
		ContentValues cv = new ContentValues();
		cv.put("fieldname", _com.fieldname);
		cv.put("fieldtype", _com.fieldtype);
		cv.put("fieldoptions", _com.fieldoptions);
		
		int updatedRows = db.update("fielddetail", cv, "category_id = ? AND article_id = ? AND field_id = ?", new String[]{_com.category_id, _com.article_id, _com.field_id});
		return updatedRows;
	}
	
	
	/**
	 * INSERT_article must be compiled first. If an early bind throws, the outer catch skips the
	 * remaining binds. executeInsert still runs afterwards, so a NOT NULL column left unbound
	 * makes that insert fail and only a log line records it.
	 */
	public void insertArticle(Articles article) {

		// A field that can't be bound stays empty rather than keeping the previous article's value.
		insertStmt.clearBindings();
		try {
			insertStmt.bindString(1, article.article_id);
		    insertStmt.bindString(2, article.catid);  
			insertStmt.bindString(3, article.title);
			
			// Passes the text through unchanged, as its own comment notes.
			String introText = ReplaceFileWith(article.introtext);
			insertStmt.bindString(4, introText);
			String fullText = ReplaceFileWith(article.fulltext);
		    insertStmt.bindString(5, fullText);
		    
		    insertStmt.bindString(6, article.sortorder);
		    insertStmt.bindString(7, article.last_modified_date);
		    insertStmt.bindString(8, article.widget);
		     
		    // bindString throws on null, so a missing start date, end date or format is stored as
		    // an empty string instead of aborting the whole insert.
		    try {
		    	insertStmt.bindString(9, article.startdate);	
		    } catch(Exception ex) {
		    	insertStmt.bindString(9, "");	
		    }
		    try {
		    	insertStmt.bindString(10, article.enddate);	
		    } catch(Exception ex) {
		    	insertStmt.bindString(10, "");	
		    }
		    try {
		    	insertStmt.bindString(11, article.datetimeformat);	
		    } catch(Exception ex) {
		    	insertStmt.bindString(11, "");	
		    }
		    // New articles start with an empty readState, which getBadgerCount and getBadgerState
		    // treat as not viewed.
		    insertStmt.bindString(12, "");
		    
		} catch(Exception ex) {
			// do nothing
		}
	    // Runs even when binding stopped early.
	    try {
			insertStmt.executeInsert();
		} catch (Exception e) {
			Log.e(TAG, "Error @insertArticles: " + e.getMessage());
		}
	   
	}
	
	
	/**
	 * INSERT_artcat must be compiled first. As in insertCategory, a null field throws from
	 * bindString before the try is reached.
	 */
	public void insertArtCat(Artcat artcat) {
		insertStmt.bindString(1, artcat.article_id);
		insertStmt.bindString(2, artcat.catid);
		insertStmt.bindString(3, artcat.sortorder);
		insertStmt.bindString(4, artcat.last_modified_date);
		insertStmt.bindString(5, artcat.widget);
		insertStmt.bindString(6, artcat.datetimeformat);
		try
		{
			insertStmt.executeInsert();
		}catch(Exception e)
		{
			Log.e(TAG, "Error @insertArtCat: " + e.getMessage());
		}
	}
	// Counts the src links in the text; the text itself is returned unchanged
	public String ReplaceFileWith(String data) {
		// Matches each src="..." attribute value, stopping at the next double quote.
		Pattern pattern = Pattern.compile("src=\"([^\"]+)\"");
		Matcher m = pattern.matcher(data);
		int i = 0 ;
		
		while (m.find()) {
			i+=1;
		}
		return data;
	}
	
	public void insertComponent(ComponentFields component) {
		insertStmt.bindString(1, component.field_id);		
		insertStmt.bindString(2, component.article_id);		
		insertStmt.bindString(3, component.category_id);		
		insertStmt.bindString(4, component.fieldname);		
		insertStmt.bindString(5, component.fieldtype);		
		insertStmt.bindString(6, component.fieldoptions);
		try {
			insertStmt.executeInsert();
		} catch (Exception e) {
			Log.e(TAG, "Error @insertComponentFields :" + e.getMessage());
		}
	}
	
	/**
	 * Uses a ContentValues insert and does not touch the shared compiled statement, so it needs no
	 * compileStatement call. response_id is not supplied.
	 */
	public void insertFieldResponse(FieldResponse fr) {
		ContentValues cv = new ContentValues();
		cv.put("field_id", fr.field_id);
		cv.put("article_id", fr.article_id);
		cv.put("category_id", fr.category_id);
		cv.put("response_value", fr.response_value);
		cv.put("parent_article_id", fr.parent_article_id);
		cv.put("response_synced", fr.response_synced);
		db.insert("fieldresponse", null, cv);
	}
	
	/**
	 * The ids are ints, so they are concatenated into the SQL without quoting. hittime takes the
	 * current UTC time in SQLite's datetime() text form.
	 */
	public void insertHitCounts(int category_id,int article_id) {
		String hit_query = "INSERT INTO hitcount(category_id,article_id,hittime) VALUES ("
				+ category_id
				+ ", "
				+ article_id
				+ ", "+"datetime()) ";
		db.execSQL(hit_query);
	}
	
	// Delete all content data
	public void deleteAll() {
		// Clears the synced content only. settings, myschedule, mschedule and notes are kept.
		db.delete("categories", null, null);
		db.delete("articles", null, null);
		db.delete("artcat", null, null);
		db.delete("hitcount", null, null);
		db.delete("fielddetail", null, null);
		db.delete("fieldresponse", null, null);
	}
	
	/**
	 * Closes the shared handle if it is still open and swallows any exception. The instance cannot
	 * be used afterwards.
	 */
	public void closeDB() {
		try {
			if (db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Reads column 2 (title). When no row exists, getString throws and the catch chooses the
	 * result: category 10 gives "" for the "insertUpdate" action and "Help" otherwise, and any
	 * other id gives "". An existing category 10 with an empty title also reads as "Help".
	 */
	public String getCategoryName(int category_id,String action) {
		String cond = "category_id = " + category_id;
		String temp_name="";
		Cursor cursor = db.query("categories", null, cond, null, null, null,null);
		try{
			cursor.moveToFirst();
			temp_name = cursor.getString(2);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			// Stands in for an empty stored title on category 10.
			if(temp_name.equalsIgnoreCase("")&&category_id==10){
				temp_name="Help";
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			// Keeps the sync path from treating a missing category 10 as present.
			if(category_id==10&&action.equalsIgnoreCase("insertUpdate")){
				temp_name="";
			}else if(category_id==10){
				temp_name="Help";
			}else{
				temp_name="";
			}
		}
		return temp_name;	
		
	}
	
	/**
	 * The aggregate always returns one row, so moveToFirst succeeds. The value is null when the
	 * table is empty. max compares text, which matches time order for zero-padded "yyyy-MM-dd
	 * HH:mm:ss" values.
	 */
	public String getCategoryLMD() {
		String cond = "SELECT max(last_modified_date) from categories";
		Cursor cursor = db.rawQuery(cond, null);
		cursor.moveToFirst();
		String temp_lmd = cursor.getString(0);
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return temp_lmd;	
		
	}
	
	/**
	 * Builds a string of "catid_newestDate;" per category from artcat, limited to one category
	 * when catid > 0. It then appends "id_0000-00-00 00:00:00;" for each category that has no
	 * artcat row at all. Example: links only in category 3 and an empty category 5 give "3_<newest
	 * date of 3>;5_0000-00-00 00:00:00;".
	 */
	public String getArticleLMD(int catid) {
		String temp = "";
		String cond = "";
		if (catid>0) {
			cond = " WHERE catid = "+catid;
		}
		String cond1 = "SELECT max(last_modified_date) , min(last_modified_date) ,catid "+
		
				" from artcat "+
				cond+
				" group by catid";
			Cursor cursor = db.rawQuery(cond1, null);
			if (cursor.moveToFirst()) {
				do {
					// Links with a category id of 0 or below are left out.
					if(cursor.getInt(2)>0){
						temp = temp + cursor.getInt(2) + "_" + cursor.getString(0)+";";
					}
				} while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			
			// This second query ignores the catid filter, so every category without links is
			// appended even when a single catid was requested.
			String cond2 = "SELECT category_id from categories where category_id not in(select distinct catid from artcat) group by category_id";
				Cursor cursor2 = db.rawQuery(cond2, null);
				if (cursor2.moveToFirst()) {
					do {
						if(cursor2.getInt(0)>0){
							temp = temp + cursor2.getInt(0) + "_0000-00-00 00:00:00;";
						}
					} while(cursor2.moveToNext());
				}
				if(cursor2 != null && !cursor2.isClosed()){
					cursor2.close();
				}
		return temp;	
	}
	/**
	 * Same shape and rules as getArticleLMD, but reports the oldest last_modified_date of each
	 * category (column 1) instead of the newest.
	 */
	public String getArticleFMD(int catid) {
		String temp = "";
		String cond = "";
		if (catid > 0) {
			cond = " WHERE catid = "+catid;
		}
		String cond1 = "SELECT max(last_modified_date) , min(last_modified_date) ,catid "+
					"  from artcat "+
					cond+
					"  group by catid";
			Cursor cursor = db.rawQuery(cond1, null);
			if (cursor.moveToFirst()) {
				do {
					if(cursor.getInt(2)>0){
						temp = temp + cursor.getInt(2) + "_" + cursor.getString(1)+";";
					}
				} while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			String cond2 = "SELECT category_id from categories where category_id not in(select distinct catid from artcat) group by category_id";
				Cursor cursor2 = db.rawQuery(cond2, null);
				if (cursor2.moveToFirst()) {
					do {
						if(cursor2.getInt(0)>0){
							temp = temp + cursor2.getInt(0) + "_0000-00-00 00:00:00;";
						}
					} while(cursor2.moveToNext());
				}
				if(cursor2 != null && !cursor2.isClosed()){
					cursor2.close();
				}
		return temp;	
	}
	
	/**
	 * Returns the fieldname (column 3) of the matching field, or "" when no row exists, because
	 * getString then throws on the empty cursor.
	 */
	public String getComName(int field_id, int article_id, int category_id) {
		String cond = "field_id = " + field_id + " AND article_id = "+article_id + " AND category_id = "+category_id;
		String temp_name="";
		Cursor cursor = db.query("fielddetail", null, cond, null, null, null, null);
		try{
			cursor.moveToFirst();
			temp_name = cursor.getString(3);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			temp_name="";
		}
		return temp_name;	
		
	}
	
	
	
	/**
	 * Builds one "(article_id = ? AND catid = ?)" group per ';' part of catid, joined with OR.
	 * Example: article 12 with catid "3;6" gives two groups with args [12, 3, 12, 6]. It returns
	 * the catid (column 1) of the first matching artcat row, or "" when none matches.
	 */
	public String isArticleExists(int article_id, String catid) {
		String cond = "";
		ArrayList<String> condArgs = new ArrayList<String>();
		if(catid.contains(";")) {
			String[] catparts=catid.split(";");
			ArrayList<String> list = new ArrayList<String>();
			for(int yy = 0;yy<catparts.length; yy++) {
				String cat_val = " (article_id = ? AND catid = ? ) ";
				list.add(cat_val);	
				condArgs.add(String.valueOf(article_id));
				condArgs.add(catparts[yy]);
			}
			StringBuilder sh = new StringBuilder();
			// The first group is taken out before the loop so OR appears only between groups.
			sh.append(list.remove(0));
			for (String str : list) {
				sh.append(" OR ").append(str);
			}
			cond = sh.toString();
			
		} else {
			cond = " (article_id = ? AND catid = ? ) ";
			condArgs.add(String.valueOf(article_id));
			condArgs.add(catid);
		}
		
		String temp_name="";
		Cursor cursor = db.query("artcat", null, cond, condArgs.toArray(new String[0]), null, null, null);
		try{
			cursor.moveToFirst();
			temp_name = cursor.getString(1);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			temp_name="";
		}
		return temp_name;	
	}
	
	/**
	 * Returns the title of the first joined row ordered by the link's sortorder, or "" when the
	 * article is not linked to that category.
	 */
	public String getArticleName(int article_id, int catid) {
		String cond = "ac.article_id = " + article_id + " AND ac.catid = "+catid;
		String temp_name="";
		String orderby =" ac.sortorder ASC";
		String newRawSql = "SELECT a.article_id, ac.catid, a.title FROM articles a LEFT JOIN artcat ac ON a.article_id=ac.article_id WHERE "+cond+" ORDER BY "+orderby;
		Cursor cursor = db.rawQuery(newRawSql, null);
		try{
			cursor.moveToFirst();
			temp_name = cursor.getString(2);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			temp_name="";
		}
		return temp_name;	
	}
	
	// Select all categories
	public ArrayList<Category> selectAllCategory(int parentId) {
		
		// Returns the direct children of parentId in sortorder. Columns are read by position in
		// onCreate order, and the id passes through getInt, so a non-numeric id reads as "0".
		ArrayList<Category> list = new ArrayList<Category>();
		String cond = "parent_id = " + parentId;
		String orderby = " sortorder ASC ";
		Cursor cursor = db.query("categories", null, cond, null, null, null, orderby);
		if (cursor.moveToFirst()) {
			do {
				String category_id = String.valueOf(cursor.getInt(0));
				String parent_id = cursor.getString(1);
				String title = cursor.getString(2);
				String icon_path = cursor.getString(3);
				String sortorder = cursor.getString(4);
				String favorites_selected = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				System.out.println("parent_id == "+parent_id);
				list.add(new Category(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget ));
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return list;

	}
	
	
	// Select category detail
		public ArrayList<Category> selectCategory(int category_id) {
			
			// Reads the single category row by id. An empty list means the id is not stored,
			// except for id 10 (see the note below).
			ArrayList<Category> list = new ArrayList<Category>();
			String cond = "category_id = " + category_id;
			String orderby = " sortorder ASC ";
			Cursor cursor = db.query("categories", null, cond, null, null, null, orderby);
			if (cursor.moveToFirst()) {
				do {
					String category_id1 = String.valueOf(cursor.getInt(0));
					String parent_id1 = cursor.getString(1);
					String title1 = cursor.getString(2);
					String icon_path1 = cursor.getString(3);
					String sortorder1 = cursor.getString(4);
					String favorites_selected1 = cursor.getString(5);
					String last_modified_date1 = cursor.getString(6);
					String widget1 = cursor.getString(7);
					list.add(new Category(category_id1, parent_id1, title1, icon_path1, sortorder1, favorites_selected1, last_modified_date1, widget1));
				} while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			// The help category is always available
			if(list.size()==0&&category_id==10){
				list.add(new Category("10", "1", "Help", "", "0", "", "", "0"));
			}
			return list;

		}
	
	// Select all categories in favorites
		public ArrayList<Category> selectAllCategoriesSelectedInFavorites(int parent_id) {
			// Returns the favorites under parent_id and then always appends a synthetic "More..."
			// entry with id "12". Example: two favorites give a list of three, and no favorites
			// give just the "More..." entry. The widget column is not read, so every entry carries
			// a null widget.
			ArrayList<Category> list = new ArrayList<Category>();
			String widget=null;
			String cond = "parent_id = " + parent_id +" and favorites_selected = 1";
			String orderby = " sortorder ASC ";
			Cursor cursor = db.query("categories", null, cond, null, null, null, orderby);
			if (cursor.moveToFirst()) {
				do {
					String category_id = String.valueOf(cursor.getInt(0));
					String parent_id1 = cursor.getString(1);
					String title = cursor.getString(2);
					String icon_path = cursor.getString(3);
					String sortorder = cursor.getString(4);
					String favorites_selected = cursor.getString(5);
					String last_modified_date = cursor.getString(6);
					list.add(new Category(category_id, parent_id1, title, icon_path, sortorder, favorites_selected, last_modified_date, widget ));
				} while(cursor.moveToNext());
			}
			
			// This entry is added after the loop whether or not any favorites exist.
			String category_id = "12";
			String parent_id1 = "1";
			String title = "More...";
			String icon_path = "";
			String sortorder = "12";
			String favorites_selected = "1";
			String last_modified_date = "";
			list.add(new Category(category_id, parent_id1, title, icon_path, sortorder, favorites_selected, last_modified_date, widget ));
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			
			return list;

		}
	
	/**
	 * Counts direct children only, not deeper descendants.
	 */
	public int getSubCategoryCount(int parent_id){
		Cursor cursor = db.query("categories", null, "parent_id = " + parent_id, null, null, null, null);
		int ctr=cursor.getCount() ;
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return ctr;
	}
	
	/**
	 * Counts joined rows, not distinct articles. Example: an article with articles.catid "3" and
	 * links to categories 3 and 6 matches both joined rows for catid 3 (one through ac.catid, one
	 * through a.catid), so it is counted twice.
	 */
	public int getArticleCount(int catid){
		String cond = " ac.catid = " + catid + " OR "+ " a.catid = " + catid;
		String orderby =" ac.sortorder ASC";
		String newRawSql = "SELECT a.article_id "+

			" FROM articles a "+
			" LEFT JOIN artcat ac ON a.article_id=ac.article_id "+
			
			" WHERE"+
			" " +
			"   "+
			cond+
			" ORDER BY "+ orderby;
		Cursor cursor = db.rawQuery(newRawSql, null);
		int ctr=cursor.getCount() ;
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return ctr;
	}
	
	public int getComponentFieldCount(int article_id, int category_id){
		Cursor cursor = db.query("fielddetail", null, "article_id = " + article_id+ " AND category_id="+category_id, null, null, null, null);
		int ctr=cursor.getCount() ;
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return ctr;
	}
	
	/**
	 * When several articles share the category, the id of the last row in cursor order wins.
	 * Returns 0 when none exists. The match is exact against the text catid, so list values such
	 * as "3;6" do not match.
	 */
	public int getArticleId(int catid){
		int articleId = 0;
		Cursor cursor = db.query("articles", null, "catid = " + catid, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				articleId = cursor.getInt(0);
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return articleId;
	}
	
	
	/**
	 * Driven by artcat: sortorder, widget and datetimeformat come from the link, and the rest
	 * comes from articles. An articleId of 0 or below returns every article linked to the
	 * category, in link sortorder. Each row runs one extra getBadgerState query to fill the unread
	 * flag.
	 */
	public ArrayList<Articles> getAllArticles(int catetoryId, int articleId){
			
			ArrayList<Articles> list = new ArrayList<Articles>();
			String cond = "";
			if (articleId > 0) {
				cond = " ac.catid = " + catetoryId + " AND ac.article_id = " + articleId;
			} else {
				cond = " ac.catid = " + catetoryId;
			}
			
			String orderby =" ac.sortorder ASC";
			String newRawSql = "SELECT a.article_id, ac.catid, a.title, a.introtext, a.fulltext, ac.sortorder, a.last_modified_date, ac.widget, a.startdate, a.enddate, ac.datetimeformat "+
							
								" FROM articles a "+
								" LEFT JOIN artcat ac ON a.article_id=ac.article_id "+
								
								" WHERE"+
								" " +
								"   "+
								cond+
								" ORDER BY "+ orderby;
			Cursor cursor = db.rawQuery(newRawSql, null);
			
			if (cursor.moveToFirst()) {
				do {
					String article_id = String.valueOf(cursor.getInt(0));
					String catid = cursor.getString(1);
					String title = cursor.getString(2);
					String introtext = cursor.getString(3);
					String fulltext = cursor.getString(4);
					String sortorder = cursor.getString(5);
					String last_modified_date = cursor.getString(6);
					String widget = cursor.getString(7);
					String startdate = cursor.getString(8);
					String enddate = cursor.getString(9);
					String datetimeformat = cursor.getString(10);

					// The unread flag is looked up per article id, so it reflects every stored row
					// for that article, not just this category.
					list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, false,getBadgerState(article_id)));
				} while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			System.out.println(list.size());
			return list;

	}

	/**
	 * Lists scheduled articles ordered by the time they were scheduled. Body texts are left empty.
	 * A schedule entry with no matching link produces null columns, so getInt turns its id into
	 * "0".
	 */
	public ArrayList<Articles> getMySchedule(){

		ArrayList<Articles> list = new ArrayList<Articles>();
		
		String schedule = 
		"SELECT a.article_id, ac.catid,a.title,ac.sortorder,a.last_modified_date,ac.widget,a.startdate,a.enddate,ac.datetimeformat  " +
		"from myschedule s " +
		"LEFT JOIN  artcat ac  ON (s.article_id = ac.article_id AND s.catid = ac.catid) "+
		"LEFT JOIN  articles a ON (a.article_id=ac.article_id)  "+
		"ORDER BY s.startdate";
		
		
		Cursor cursor = db.rawQuery(schedule, null);
		if (cursor.moveToFirst()) {
			do {
				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = "";
				String fulltext = "";
				String sortorder = cursor.getString(3);
				String last_modified_date = cursor.getString(4);
				String widget = cursor.getString(5);
				String startdate = cursor.getString(6);
				String enddate = cursor.getString(7);
				String datetimeformat = cursor.getString(8);
					
				System.out.println(""+article_id+"----"+catid+"---"+title);
				
				list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat));
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return list;
	}			
	
	/**
	 * Maps mschedule columns onto Articles fields: schedule_id becomes catid, description becomes
	 * introtext, schedule_pid becomes sortorder and status becomes last_modified_date. The display
	 * string is built by getDateTimeFormat from startdate and enddate.
	 */
	public ArrayList<Articles> getMSchedule(){

		ArrayList<Articles> list = new ArrayList<Articles>();
		
		String schedule = "SELECT * from mschedule";
		
		Cursor cursor = db.rawQuery(schedule, null);
		System.out.println("@---- getMSchedule " + cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				String article_id = String.valueOf(cursor.getColumnIndex("id"));
				String catid = cursor.getString(cursor.getColumnIndex("schedule_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String introtext = cursor.getString(cursor.getColumnIndex("description"));
				String fulltext = "";
				String sortorder = cursor.getString(cursor.getColumnIndex("schedule_pid"));
				String last_modified_date =  cursor.getString(cursor.getColumnIndex("status"));
				String widget = "";
				String startdate = cursor.getString(cursor.getColumnIndex("startdate"));
				String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
				String datetimeformat = getDateTimeFormat(startdate, enddate);
				
				list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat));
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return list;
	}
	
	/**
	 * The search text is wrapped in % and bound as a parameter, so any % or _ it contains still
	 * acts as a LIKE wildcard. Title or description may match. The field mapping is the same as
	 * getMSchedule().
	 */
	public ArrayList<Articles> getMScheduleByKeyword(String searchText){

		ArrayList<Articles> list = new ArrayList<Articles>();
		String schedule = "SELECT * from mschedule where title like ? OR description like ?";
		String like = "%"+searchText+"%";
		Cursor cursor = db.rawQuery(schedule, new String[]{like, like});
		System.out.println("@---- getMSchedule " + cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				String article_id = String.valueOf(cursor.getColumnIndex("id"));
				String catid = cursor.getString(cursor.getColumnIndex("schedule_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String introtext = cursor.getString(cursor.getColumnIndex("description"));
				String fulltext = "";
				String sortorder = cursor.getString(cursor.getColumnIndex("schedule_pid"));
				String last_modified_date =  cursor.getString(cursor.getColumnIndex("status"));
				String widget = "";
				String startdate = cursor.getString(cursor.getColumnIndex("startdate"));
				String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
				String datetimeformat = getDateTimeFormat(startdate, enddate);
				list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat));
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return list;
	}	
	
	/**
	 * Parses both values as "yyyy-MM-dd HH:mm:ss". It renders the start as a weekday, month, day
	 * and time, and the end as a time only. Example: a Monday 9:30 to 11:00 slot becomes "Monday,
	 * <month> <day> 9:30 am - 11:00 am". Names follow the device's default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	String getDateTimeFormat(String startDate, String endDate){
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startdate = null;
	    Date enddate = null;
		try {
			startdate = dateFormat.parse(startDate);
			enddate = dateFormat.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long starttime = startdate.getTime();
		long endtime = enddate.getTime();
		  
		Date startDateValue = new Date(starttime);
		Date endDateValue = new Date(endtime);
		DateFormat startdateFormat = new SimpleDateFormat("EEEE,    MMMM dd h:mm a");
		DateFormat enddateFormat = new SimpleDateFormat("h:mm a");
		
		String dateTimeFormat = (startdateFormat.format(startDateValue) + " - " + enddateFormat.format(endDateValue));
		// Lower-cases the AM/PM markers produced by the "a" pattern letter.
		return dateTimeFormat.replaceAll("AM", "am").replaceAll("PM", "pm");
	}
	
	/**
	 * Same mapping as getMSchedule(), except sortorder is empty and datetimeformat carries the raw
	 * schedule_pid instead of a formatted time.
	 */
	public ArrayList<Articles> getMSchedule(String pid, String id){

		ArrayList<Articles> list = new ArrayList<Articles>();
		
		String query = "SELECT * from mschedule where schedule_pid = ? AND schedule_id = ?";
		Cursor cursor = db.rawQuery(query, new String[]{pid, id});
		if (cursor.moveToFirst()) {
			do {
				String article_id = String.valueOf(cursor.getColumnIndex("id"));
				String catid = cursor.getString(cursor.getColumnIndex("schedule_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String introtext = cursor.getString(cursor.getColumnIndex("description"));
				String fulltext = "";
				String sortorder = "";
				String last_modified_date =  cursor.getString(cursor.getColumnIndex("status"));
				String widget = "";
				String startdate = cursor.getString(cursor.getColumnIndex("startdate"));
				String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
				// Here the field holds the parent schedule id, not a display string.
				String datetimeformat = cursor.getString(cursor.getColumnIndex("schedule_pid"));
				
				System.out.println(""+article_id+" : "+catid+" : "+title+" : "+startdate+" : "+enddate);
				
				list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat));
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return list;
	}	
	
	/**
	 * Searches article title, intro and full text among scheduled items, leaving out categories 29
	 * and 30. Results are ordered by scheduled time.
	 */
	public ArrayList<Articles> getMyScheduleByKeword(String searchText){
		ArrayList<Articles> list = new ArrayList<Articles>();
		String cond = "";
		String[] args = null;
		
		if (!searchText.equalsIgnoreCase("")) {
			cond = "(a.title like ? OR a.introtext like ? OR a.fulltext like ?)"+
			 "  AND (ac.catid !=29 AND ac.catid != 30) ";
			String like = "%"+searchText+"%";
			args = new String[]{like, like, like};
		} else {
			// An empty search switches to the condition ac.catid = 999999, so the result holds
			// only schedule rows linked to that category id. args stays null because this
			// condition has no placeholders.
			cond = "ac.catid = 999999 ";
		}
		
		String schedule = 
			"SELECT a.article_id, ac.catid,a.title,ac.sortorder,a.last_modified_date,ac.widget,a.startdate,a.enddate,ac.datetimeformat  " +
			"from myschedule s " +
			"LEFT JOIN  artcat ac  ON (s.article_id = ac.article_id AND s.catid = ac.catid) "+
			"LEFT JOIN  articles a ON (a.article_id=ac.article_id)  "+
			" where "+cond+" ORDER BY s.startdate ";
						
		Cursor cursor = db.rawQuery(schedule, args);
		if (cursor.moveToFirst()) {
			do {
				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = "";
				String fulltext = "";
				String sortorder = cursor.getString(3);
				String last_modified_date = cursor.getString(4);
				String widget = cursor.getString(5);
				String startdate = cursor.getString(6);
				String enddate = cursor.getString(7);
				String datetimeformat = cursor.getString(8);
					
				list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat));
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns the fields of one article in one category, in field_id order.
	 */
	public ArrayList<ComponentFields> getAllFields(int articleId, int categoryId){
		ArrayList<ComponentFields> list = new ArrayList<ComponentFields>();
		String cond = "";
		// With articleId 0 or below the condition stays empty, and every row of fielddetail is
		// returned.
		if (articleId>0) {
			cond = "article_id = " + articleId +" and category_id="+categoryId ;
		}
	
		String orderby = " field_id ASC";
		Cursor cursor = db.query("fielddetail", null, cond, null,null, null, orderby);

		if (cursor.moveToFirst()) {
			do {

				String field_id = String.valueOf(cursor.getInt(0));
				String article_id = cursor.getString(1);
				String category_id = cursor.getString(2);
				String fieldname = cursor.getString(3);
				String fieldtype = cursor.getString(4);
				String fieldoptions = cursor.getString(5);
			list.add(new ComponentFields(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}
	
	/**
	 * Removes every stored response of one article in one category under one parent article.
	 */
	public void deletePollSurveyResponse(int article_id,int catid,int parent_article_id) {
		db.delete("fieldresponse", "article_id="+article_id+" AND category_id="+catid+" AND parent_article_id="+parent_article_id, null);
	}
	
	/**
	 * Reads fieldresponse by position: 1 article, 2 field, 3 category, 4 value, 5 synced flag, 6
	 * parent article. field_type is not stored and is returned empty. With articleId 0 or below
	 * all responses are returned.
	 */
	public ArrayList<FieldResponse> getAllFieldsResponse(int articleId,int categoryId, int parentArticleId){
		ArrayList<FieldResponse> list = new ArrayList<FieldResponse>();
		String cond = "";
		if (articleId>0) {
			cond = "article_id = " + articleId +" and category_id="+categoryId + " and parent_article_id="+parentArticleId ;
		}
	
		String orderby = " field_id ASC";
		Cursor cursor = db.query("fieldresponse", null, cond, null, null,null, orderby);

		if (cursor.moveToFirst()) {
			do {
				FieldResponse fr = new FieldResponse();
				fr.field_id = String.valueOf(cursor.getInt(2));
	            fr.article_id = String.valueOf(cursor.getInt(1));
	            fr.category_id = String.valueOf(cursor.getInt(3));
	            fr.response_value = cursor.getString(4);
	            fr.field_type = "";
	            fr.parent_article_id = String.valueOf(cursor.getInt(6));
	            fr.response_synced = String.valueOf(cursor.getInt(5));

		        list.add(fr);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}
	
	/**
	 * Parses the id first, so a non-numeric id throws NumberFormatException before any write.
	 */
	public int updateCategoryForFavorites(String category_id, boolean isSelectedInFavorites){
		return updateCategoryForFavorites(Integer.parseInt(category_id), isSelectedInFavorites);
	}
	
	/**
	 * Stores "1" or "0". selectAllCategoriesSelectedInFavorites then filters on favorites_selected
	 * = 1. Returns the number of rows changed, which is 0 for an unknown id.
	 */
	public int updateCategoryForFavorites(int category_id, boolean isSelectedInFavorites){
		
		ContentValues cv = new ContentValues();
		String SF = "";
		if(isSelectedInFavorites){
			SF= "1";
		}else{
			SF="0";
		}
		cv.put("favorites_selected",SF);
		
		int updatedRows = db.update("categories", cv, "category_id = "+category_id, null);
		return updatedRows;
	}
	
	/**
	 * Returns six slots: id, username, password, token, expiry and usergroups. All slots are null
	 * when no row with setting_id 1 exists. Slot 4 holds the absolute expiry in epoch
	 * milliseconds, as written by updateSetting.
	 */
	public String[] loadSetting() {
		String[] settingArr = new String[6];
		Cursor cursor = db.query("settings", null, "setting_id = 1 ", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				settingArr[0] = Integer.toString(cursor.getInt(0));
				settingArr[1] = cursor.getString(1);
				settingArr[2] = cursor.getString(2);
				settingArr[3] = cursor.getString(3);
				settingArr[4] = Long.toString(cursor.getLong(4));
				settingArr[5] = Integer.toString(cursor.getInt(5));
				
				} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return settingArr;
	}

	/**
	 * With no settings row, slot 4 is null, tokenLimit stays 0 and the token counts as expired. An
	 * expiry equal to the current millisecond also counts as expired.
	 */
	public boolean isTokenExpired() {
		String settings[] = loadSetting();
		Log.e("settingArr:", "" + settings);
		Long tokenLimit = 0L;
		// The array always has six slots, so only the null check on slot 4 decides whether a
		// stored expiry is used.
		if (settings != null && settings.length > 0 && settings[4] != null) {
			Log.e("setting:", "" + settings[4]);
			tokenLimit = Long.parseLong(settings[4]);

		}
		Long currentTime = System.currentTimeMillis();
		Log.e("times:", settings[4] + ":tokenlimi:" + tokenLimit
				+ ":currentTime:" + currentTime);

		if (tokenLimit <= currentTime) {
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Turns a lifetime in hours into an absolute epoch-millisecond expiry. Example: "24" becomes
	 * now + 86,400,000. It updates row 1 when one exists and inserts it otherwise. A non-numeric
	 * hours value throws NumberFormatException before anything is written.
	 */
	public void updateSetting(String email_or_username, String pwd,String token, String expirationhours, String usergroups) {
		
		String[] settingArr = loadSetting();
		Log.e("settingArr", "" + settingArr);
		Long currentTime = System.currentTimeMillis();
		// The multiplication is done in long, so large hour counts do not overflow int.
		Long expirationhoursNew = currentTime
				+ (Long.parseLong(expirationhours) * 60 * 60 * 1000);
		expirationhours = String.valueOf(expirationhoursNew);
		Log.e("time:", "current:" + currentTime + " : exiprationTime:"
				+ expirationhours);

		// The presence of an expiry in slot 4 is what decides between update and insert.
		if (settingArr != null && settingArr.length > 0 && settingArr[4] != null) {
			ContentValues cv = new ContentValues();
			cv.put("setting_id", 1);
			cv.put("username", email_or_username);
			cv.put("password", pwd);
			cv.put("token", token);
			cv.put("expirationhours", expirationhours);
			cv.put("usergroups", usergroups);
			
			db.update("settings", cv, "setting_id = 1", null);
		} else {
			// Recompiling here replaces the shared statement. Any caller that compiled another
			// INSERT_ constant must compile it again after this call.
			insertStmt = db.compileStatement(INSERT_settings);
			insertStmt.bindString(1, "1");
			insertStmt.bindString(2, email_or_username);
			insertStmt.bindString(3, pwd);
			insertStmt.bindString(4, token);
			insertStmt.bindString(5, expirationhours);
			insertStmt.bindString(6, usergroups);
			try {
					insertStmt.executeInsert();
			} catch (Exception e) {
					Log.e(TAG, "Error @insertSetting: " + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Adds the article to myschedule only when doScheduleCheck reports no clash at the same
	 * startdate. Returns the clash message, the success message, or "no" when the insert itself
	 * fails. It recompiles the shared statement.
	 */
	public String setSchedule(int article_id, int catid, String startdate){
		System.out.println("@----setSchedule "+article_id+" : "+catid+" : "+startdate);
		String msg = doScheduleCheck(article_id, catid, startdate);
		System.out.println("@@@"+msg);
		if(msg.equalsIgnoreCase("no")) {
			insertStmt = db.compileStatement(INSERT_myschedule);
			// Position 1 is left unbound, so schedule_id is stored as NULL.
			insertStmt.bindString(2, String.valueOf(article_id));
			insertStmt.bindString(3, String.valueOf(catid));
			insertStmt.bindString(4, startdate);
			
			try {
				insertStmt.executeInsert();
				msg = "Added To My Briefcase";
			} catch(Exception e) {
				
				Log.e(TAG, "Error @insertMySchedule: " + e.getMessage());				
			}
		}
		return msg;
	}
	
	/**
	 * Unlike setSchedule, duplicates are judged by article and category, not by time. Returns one
	 * of three user-facing messages. It recompiles the shared statement.
	 */
	public String insertSchedule(int article_id, int catid, String startdate){
		String msg;
		
		Cursor cursor = db.rawQuery("SELECT * from myschedule WHERE article_id='"+article_id+"' AND catid = '"+catid+"'",null);
		int found = cursor.getCount();
		cursor.close();
		if(found>0) {
			msg = "Already in your My Briefcase";
			System.out.println(msg);
		} else {
			System.out.println(article_id+" ; "+catid+" : "+startdate);
			insertStmt = db.compileStatement(INSERT_myschedule);
			insertStmt.bindString(2, String.valueOf(article_id));
			insertStmt.bindString(3, String.valueOf(catid));
			insertStmt.bindString(4, startdate);
			
			try {
				System.out.println("- "+insertStmt.executeInsert());
				msg = "Added To My Briefcase";
			} catch(Exception e) {
				msg = "Error, Please try again";
				Log.e(TAG, "Error @insertMySchedule: " + e.getMessage());				
			}
		}
		return msg;
	}
	
	/**
	 * Removes every mschedule row under one parent schedule id.
	 */
	public void  clearmScheduleTable(String pid) {
		db.execSQL("delete from mschedule where schedule_pid = ?", new Object[]{pid});
	}

	/**
	 * Deletes only the one row pair identified by parent and schedule id. A following setmSchedule
	 * call can add it back with new values.
	 */
	public void  updatemScheduleTable(String pid, String schedule_id) {
		db.execSQL("delete from mschedule where schedule_pid = ? AND schedule_id = ?", new Object[]{pid, schedule_id});
	}
	
	/**
	 * Inserts one mschedule row and returns the success message, or "" when the insert fails. It
	 * recompiles the shared statement and leaves id unbound, so id is NULL.
	 */
	public String setmSchedule(String scheduleParent_id, String schedule_id, String title, String description, String status, String startdate, String enddate){
		System.out.println("@----saveSchedule "+schedule_id);
		String msg = ""; 
			
			insertStmt = db.compileStatement(INSERT_mschedule);
			insertStmt.bindString(2, scheduleParent_id);
			insertStmt.bindString(3, String.valueOf(schedule_id));
			insertStmt.bindString(4, title);
			insertStmt.bindString(5, description);
			insertStmt.bindString(6, status);
			insertStmt.bindString(7, startdate);
			insertStmt.bindString(8, enddate);
			try {
				insertStmt.executeInsert();
				msg = "Added To Schedule Successfully";
			} catch(Exception e) {
				Log.e(TAG, "Error @saveSchedule: " + e.getMessage());				
			}
			
		
		return msg;
	}

	
	/**
	 * A clash is any myschedule row with the same startdate. The placeholder date 0000-00-00
	 * 00:00:00 is excluded, so undated items never clash with each other.
	 */
	public String doScheduleCheck(int article_id, int catid, String startdate){
		String str = "";
		// On an empty cursor getString throws, the catch closes the cursor, and str stays "",
		// which yields "no".
		Cursor cursor = db.rawQuery("SELECT article_id from myschedule WHERE startdate=? AND startdate != '0000-00-00 00:00:00'", new String[]{startdate});
		System.out.println("@---"+cursor.getCount());
		try{
			cursor.moveToFirst();
			str = cursor.getString(0);
			System.out.println("@ str "+str);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		String msg;
		if(str!=""){
			msg = "There is another article selected for this time already! Please select another article or go to My Schedule to remove existing article first";
		}else{
			msg = "no";
		}
		return msg;
	}
	
	
	/**
	 * Returns true when no myschedule row links this article and category.
	 */
	public boolean isNotScheduledArticle(int article_id, int catid) {
		boolean temp = false;
		String str = "";
		Cursor cursor = db.rawQuery("SELECT article_id from myschedule WHERE article_id='"+article_id+"' AND catid='"+catid+"'",null);
		try{
			cursor.moveToFirst();
			str = cursor.getString(0);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}			
		}
		if(str==""){
			temp = true;
		}else{
			temp = false;
		}
		return temp;
	}
	
	/**
	 * Removes the schedule entry for one article and category pair.
	 */
	public void updateMySchedule(String article_id,String categoryId) {
		db.delete("myschedule", "article_id = ? AND catid = ?", new String[]{article_id, categoryId});
		
	}
	
	/**
	 * Returns a three-slot array of [title, note text, null], or null when no note has this title
	 * or the query fails. When titles repeat, the first row found is used.
	 */
	public String[] getNotesbyTitle(String title) {
		String[] noteData = null;
		try {
			Cursor cursor = db.query("notes", null, "title = ?", new String[]{title}, null, null, null);

			if (cursor.moveToFirst()) {
				noteData = new String[3];
				noteData[0] = cursor.getString(4);
				noteData[1] = cursor.getString(3);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			noteData = null;
		}

		return noteData;
	}
	
	/**
	 * Returns every note, newest update_time first, reading columns by position as laid out in
	 * onCreate.
	 */
	public ArrayList<NoteData> loadNotes() {
		Cursor cursor = db.query("notes", null, null, null, null, null, "update_time DESC");
		NoteData ND;
		ArrayList<NoteData> listND=new ArrayList<NoteData>();

		if (cursor.moveToFirst()) {
			do {
				ND = new NoteData();
				ND.articleId = cursor.getInt(1);
				ND.catid = cursor.getInt(2);
				ND.content = cursor.getString(3);
				ND.title = cursor.getString(4);
				ND.update_time = cursor.getLong(5);

				listND.add(ND);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return listND;
	}
	
	/**
	 * The title is both the match key and a written value, so this cannot rename a note. Every
	 * note sharing the title is overwritten.
	 */
	public void updateNote(String content, String title, long updateTime, int article_id, int catid) {
		ContentValues cv = new ContentValues();

		cv.put("article_id", article_id);
		cv.put("catid", catid);
		cv.put("notes", content);
		cv.put("title", title);
		cv.put("update_time", updateTime);
		db.update("notes", cv, "title = ?", new String[]{title});
	}
	
	/**
	 * Inserts without checking for an existing title. Saving twice under one title creates two
	 * rows, which updateNote and deleteNote then handle together.
	 */
	public void saveNote(String content, String title, long updateTime, int article_id, int catid) {
		try {
			ContentValues cv = new ContentValues();

			cv.put("article_id", article_id);
			cv.put("catid", catid);
			cv.put("notes", content);
			cv.put("title", title);
			cv.put("update_time", updateTime);
			db.insert("notes", null, cv);
		} catch (Exception e) {
			Log.e(TAG, "Error @insertNotes: " + e.getMessage());
		}
	}
	
	/**
	 * Concatenates every note into one HTML string: bold title, intro text, a "Notes" heading, the
	 * note body and a dashed separator. The title and intro come from the article linked to the
	 * note, found through getAllArticles with the note's category and article id.
	 */
	public String loadAllNotes() {
		
		String allNoteData="";
		Cursor cursor = db.query("notes", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			
			do {
				// Column 2 is the note's catid and column 1 its article_id. When no linked article
				// is found, the note's own title is used with an empty intro.
				ArrayList<Articles> articleData = getAllArticles(cursor.getInt(2), cursor.getInt(1));
				Articles article;
				String title,introText;
				if(articleData != null && articleData.size() > 0){
					article = articleData.get(0);
					title = article.title;
					introText = article.introtext;
				}else{
					title = cursor.getString(4);
					introText = "";
				}
				
				String noteData = cursor.getString(3);
				allNoteData += "<strong>"+title+"</strong><br>"+introText+"<br><b>Notes</b><br>" + noteData +"<br>--------------------------------------------------------------------------------------------<br>";
				Log.d("DB", "allNoteData "+allNoteData);
			}
			while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return allNoteData;
	}
	
	/**
	 * Deletes every note with this title.
	 */
	public void deleteNote(String title){
		try {
			db.delete("notes", "title = ?", new String[]{title});
		} catch (Exception e) {
			Log.e(TAG, "Error @deleteNote: " + e.getMessage());
		}
	}
	
	public void deleteAllNote(){
		try {
			db.delete("notes", null, null);
		} catch (Exception e) {
			Log.e(TAG, "Error @deleteNote: " + e.getMessage());
		}
	}
	
	/**
	 * Deletes the database file and clears the session preferences. Fresh tables appear only once
	 * a new DataBaseHelper is constructed, because onCreate runs from the constructor.
	 */
	public void dropDb() {
		context.deleteDatabase(DataBase_NAME);
		saveUpdatedFromLinkedIn(context, false);
		saveLinkedInLogin(null, context, null, null);
	}
	
	// Create data string to get component data on web service :3_2,6_6
	public String createComponentDataWSParamString(ArrayList<Articles> dataArticles){
		String returnStr = "";
		
		for(Articles _artObj:dataArticles) {
			if(!_artObj.catid.contains(";")){
				 if(Integer.parseInt(_artObj.catid) == 30 || Integer.parseInt(_artObj.catid) == 29) {
					 returnStr = returnStr + Integer.parseInt(_artObj.catid) + '_' + Integer.parseInt(_artObj.article_id)+",";
				 }
			}
		}
	 
		if (returnStr.length() > 0 ) {
			returnStr=returnStr.substring(0,returnStr.length()-1);
		}
		return returnStr;
	}
	
	/**
	 * Returns each matching article once, ordered by title. Articles linked to category 29 or 30
	 * are left out. An empty search uses the ac.catid = 999999 condition instead.
	 */
	public ArrayList<Articles> searchAllArticles(String searchText){
		
		
		ArrayList<Articles> list = new ArrayList<Articles>();
		String cond="";
		String[] args = null;
		if (!searchText.equalsIgnoreCase("")) {
			cond = "(a.title like ? OR a.introtext like ? OR a.fulltext like ?)"+
				 "  AND (ac.catid !=29 AND ac.catid != 30) ";
			String like = "%"+searchText+"%";
			args = new String[]{like, like, like};
		} else {
			cond = "ac.catid = 999999 ";
		}
		
		// SORT BY TITLE
		String newRawSql = "SELECT a.article_id, ac.catid, a.title, a.introtext, a.fulltext, ac.sortorder, a.last_modified_date, ac.widget, a.startdate, a.enddate, ac.datetimeformat "+
							
								" FROM articles a "+
								" LEFT JOIN artcat ac ON a.article_id=ac.article_id "+
								
								" WHERE "+
								cond+
								" GROUP BY ac.article_id ORDER BY a.title ASC";
								
		// GROUP BY ac.article_id collapses an article's several links into one row. SQLite picks
		// the link-derived columns (catid, sortorder, widget, datetimeformat) from one of those
		// rows.
		Cursor cursor = db.rawQuery(newRawSql, args);
			
			if (cursor.moveToFirst()) {
				do {
					String article_id = String.valueOf(cursor.getInt(0));
					String catid = cursor.getString(1);
					String title = cursor.getString(2);
					String introtext = cursor.getString(3);
					String fulltext = cursor.getString(4);
					String sortorder = cursor.getString(5);
					String last_modified_date = cursor.getString(6);
					String widget = cursor.getString(7);
					String startdate = cursor.getString(8);
					String enddate = cursor.getString(9);
					String datetimeformat = cursor.getString(10);

					list.add(new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat));
				} while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			return list;

	}
	
	/**
	 * Finds categories whose title contains searchText and returns an empty list for an empty
	 * search. With cat_id 0 every match is returned. Otherwise only matches that sit under cat_id
	 * through a chain of other matches are kept.
	 */
	public ArrayList<Category> getAllCategories(String searchText,int cat_id){
		
		ArrayList<Category> list = new ArrayList<Category>();
		ArrayList<Category> Child_list= new ArrayList<>();
		ArrayList<Category> temp_list= new ArrayList<>();
		
		if(!searchText.equals("") && !searchText.equals(null)){
		
			String newRawSql = "SELECT category_id, parent_id, title, icon_path," +
						" sortorder, favorites_selected, last_modified_date, widget " +
						"FROM categories where " +
						"title like ?" ;
						
						
			// The search text is wrapped in % and bound as a parameter, so % and _ in it act as
			// wildcards.
			Cursor cursor = db.rawQuery(newRawSql, new String[]{"%"+searchText+"%"});
			System.out.println("@----getAllCategories : "+cursor.getCount()+" : "+cat_id);
			if (cursor.moveToFirst()) {
				do {
					 String category_id = String.valueOf(cursor.getInt(0));
					 String parent_id = cursor.getString(1);
					 String title = cursor.getString(2);
					 String icon_path = cursor.getString(3);
					 String sortorder = cursor.getString(4);
					 String widget = cursor.getString(7);
					 String favorites_selected = cursor.getString(5);
					 String last_modified_date = cursor.getString(6);
								
					Category catObj = new Category(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget);
								
					// Direct children of cat_id go straight into the result. Other matches are
					// parked in Child_list until their parent appears in the result.
					if(cat_id == 0) {
						list.add(catObj);
					} else {
								
						if(Integer.parseInt(parent_id) == cat_id) { 
							list.add(catObj);
						} else { 
							Child_list.add(catObj);
						} 
								
					}
				} while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			// Each pass moves every parked category whose parent is already in the result, and
			// stops after a pass that moves nothing. Example: for cat_id 1 with matches A (parent
			// 1), B (parent A), C (parent B) and D (parent 9), pass one moves B, pass two moves C,
			// pass three moves nothing, and D is dropped. A chain breaks where a middle category's
			// title does not match.
			if(cat_id!=0) {
				for(;;) {
					temp_list.clear();
					for(int i=0; i<Child_list.size();i++) {
						for(int j=0;j<list.size();j++) { 
							if(list.get(j).getCategory_id().equals(Child_list.get(i).getParentid())) { 
								temp_list.add(Child_list.get(i)); 
							}
						} 
					}
					list.addAll(temp_list);
					Child_list.removeAll(temp_list);
					if(temp_list.size()==0){
						break;
					}
				}
			}
		}
		
		return list;

	}
	
	/**
	 * Searches the articles table directly, without artcat, by title or intro text. With cat_id 0
	 * every hit is returned. Otherwise an article is kept when any ';' part of its catid equals
	 * cat_id. Integer.parseInt throws on a non-numeric part.
	 */
	public ArrayList<Articles> getAllArticles(String searchText,int cat_id, ArrayList<Category> FilterList){
		
		ArrayList<Articles> list = new ArrayList<Articles>();
		if(!searchText.equals("") && !searchText.equals(null)){
		
		String newRawSql = "SELECT * FROM articles where title like ? "+
								"OR introtext like ?";
		String like = "%"+searchText+"%";
		Cursor cursor = db.rawQuery(newRawSql, new String[]{like, like});
		System.out.println("@----getAllArticles : "+cursor.getCount()+" : "+cat_id);
		
		if (cursor.moveToFirst()) {
			do {
				System.out.println("@-----getAllArticles runnig do");
				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = cursor.getString(3);
				String fulltext = cursor.getString(4);
				String sortorder = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				String startdate = cursor.getString(8);
				String enddate = cursor.getString(9);
				String datetimeformat = cursor.getString(10);

				Articles artObj = new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat);
				System.out.println("--obj in artical "+artObj.getArticle_id());
				// Example: catid "3;6" with cat_id 6 matches on the second part.
				String[] cat=catid.split(";");
				if(cat_id==0){
					System.out.println("--in if");
					list.add(artObj);
				}else{
					for(int i=0;i<cat.length;i++){
						if(Integer.parseInt(cat[i]) == cat_id) {	
							list.add(artObj);
						}
					}
				}
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		}
		return list;

}
	
	/**
	 * Collects cat_id, every category in mAllCategories and all their descendants. It then returns
	 * the articles matching the search whose catid parts hit that id set. An article is added once
	 * per matching part, so "3;6" with both ids collected appears twice.
	 */
	public ArrayList<Articles> getAllArticlesbyCategory(String searchText,int cat_id, ArrayList<Category> FilterList, ArrayList<Category> mAllCategories){
		ArrayList<Integer> cat_id_list = new ArrayList<Integer>();
		ArrayList<Category> child_cat_list = new ArrayList<Category>();
		child_cat_list.addAll(mAllCategories);
		cat_id_list.add(cat_id);
		
		// Children found by selectAllCategory are appended to the list being walked. The loop
		// reads size() on each pass, so it also visits them and walks the whole subtree
		// breadth-first.
		for(int i = 0; i < child_cat_list.size(); i++) {		
			cat_id_list.add(Integer.parseInt(child_cat_list.get(i).category_id));
			int totalSubCategories = getSubCategoryCount(Integer.parseInt(child_cat_list.get(i).category_id));		
			if(totalSubCategories > 0) {
				child_cat_list.addAll(selectAllCategory(Integer.parseInt(child_cat_list.get(i).category_id)));
			}
		}
			
		ArrayList<Articles> list = new ArrayList<Articles>();
		if(!searchText.equals("") && !searchText.equals(null)){
		
		String newRawSql = "SELECT * FROM articles where title like ? "+
								"OR introtext like ?";
		String like = "%"+searchText+"%";
		Cursor cursor = db.rawQuery(newRawSql, new String[]{like, like});
		
		if (cursor.moveToFirst()) {
			do {
				System.out.println("@-----getAllArticles runnig do");
				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = cursor.getString(3);
				String fulltext = cursor.getString(4);
				String sortorder = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				String startdate = cursor.getString(8);
				String enddate = cursor.getString(9);
				String datetimeformat = cursor.getString(10);
					
				Articles artObj = new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat);
				System.out.println("--obj in artical "+artObj.getArticle_id());
				// Each ';' part must be numeric, or Integer.parseInt throws.
				String[] cat=catid.split(";");
				for(int i=0;i<cat.length;i++){
						
					if(cat_id_list.contains(Integer.parseInt(cat[i]))) {	
						list.add(artObj);
					}
				}
			} while(cursor.moveToNext());
		} 
	
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	
	return list;

}
	
	/**
	 * Works like getAllArticlesbyCategory, but the id set is seeded from the catid of each article
	 * in mAllArticles. When such a category has subcategories, its own linked articles are
	 * appended, and their catids join the set too. Each catid walked this way must be a single
	 * numeric id.
	 */
	public ArrayList<Articles> getAllArticlesbyArticle(String searchText,int cat_id, ArrayList<Category> FilterList, ArrayList<Articles> mAllArticles){
		ArrayList<Integer> cat_id_list = new ArrayList<Integer>();
		ArrayList<Articles> child_cat_list = new ArrayList<Articles>();
		child_cat_list.addAll(mAllArticles);
		cat_id_list.add(cat_id);
		
		// The list grows while it is iterated, so articles appended by getAllArticles are visited
		// in turn.
		for(int i = 0; i < child_cat_list.size(); i++) {		
			cat_id_list.add(Integer.parseInt(child_cat_list.get(i).catid));
			int totalSubCategories = getSubCategoryCount(Integer.parseInt(child_cat_list.get(i).catid));		
			if(totalSubCategories > 0) {
				child_cat_list.addAll(getAllArticles(Integer.parseInt(child_cat_list.get(i).catid), 0));
			}
		}
			
		ArrayList<Articles> list = new ArrayList<Articles>();
		if(!searchText.equals("") && !searchText.equals(null)){
		
		String newRawSql = "SELECT * FROM articles where title like ? "+
								"OR introtext like ?";
		String like = "%"+searchText+"%";
		Cursor cursor = db.rawQuery(newRawSql, new String[]{like, like});
		
		if (cursor.moveToFirst()) {
			do {
				System.out.println("@-----getAllArticles runnig do");
				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = cursor.getString(3);
				String fulltext = cursor.getString(4);
				String sortorder = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				String startdate = cursor.getString(8);
				String enddate = cursor.getString(9);
				String datetimeformat = cursor.getString(10);
					
				Articles artObj = new Articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat);
				System.out.println("--obj in artical "+artObj.getArticle_id());
				String[] cat=catid.split(";");
				for(int i=0;i<cat.length;i++){
						
					if(cat_id_list.contains(Integer.parseInt(cat[i]))) {	
						list.add(artObj);
					}
				}
			} while(cursor.moveToNext());
		} 
	
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	
	return list;

}
	
	/**
	 * Returns the category (column 1) of the last matching article row outside categories 29 and
	 * 30, or 0 when none exists.
	 */
	public int getCategoryIdForAtoALinking(int article_id){
		int cat_id = 0;
		Cursor cursor = db.query("articles", null, "article_id = " + article_id+" AND catid NOT IN(29,30) ", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				cat_id = cursor.getInt(1);
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return cat_id;
	}
	
	/**
	 * Returns the widget (column 7) of the category, or "" when the id is not stored.
	 */
	public String getCatWidgetAtoALinking(int cat_id){
		String widget = "";
		Cursor cursor = db.query("categories", null, "category_id = " + cat_id , null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				widget = cursor.getString(7);
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		return widget;
	}
	
	/**
	 * Returns the raw widget string (column 7) stored on the articles row. When the id appears in
	 * several rows, the last row in cursor order wins. Returns "" when none exists.
	 */
	public String getArtWidgetAtoALinking(int article_id){
		
		String widget = "";
		Cursor cursor = db.query("articles", null, "article_id = " + article_id , null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				widget = cursor.getString(7);
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		
		return widget;
	}
	
	/**
	 * Returns the text of the first note for this article and category, or "" when there is none.
	 */
	public String loadNote(int article_id, int cat_id) {
		
		String allNoteData="";
		String cond = " catid = " + cat_id + " AND article_id = "+article_id;
		Cursor cursor = db.query("notes", null,cond, null, null, null, null);
		if (cursor.moveToFirst()) {
			String noteData = cursor.getString(3);
			allNoteData = noteData;
			cursor.close();
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return allNoteData;
	}

	/**
	 * Returns articles.widget, not the link's widget, for the first linked row in sortorder, or ""
	 * when the pair is not linked. showSplash relies on it to decide whether an article carries an
	 * ad.
	 */
	public String getArticleWidget(int article_id, int catid){
		
		String cond = "ac.article_id = " + article_id + " AND ac.catid = "+catid;
		String temp_name="";
		String orderby =" ac.sortorder ASC";
		String newRawSql = "SELECT a.article_id, ac.catid, a.widget FROM articles a LEFT JOIN artcat ac ON a.article_id=ac.article_id WHERE "+cond+" ORDER BY "+orderby;
		Cursor cursor = db.rawQuery(newRawSql, null);
		try{
			cursor.moveToFirst();
			temp_name = cursor.getString(2);
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch(Exception e){
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			temp_name="";
		}
		return temp_name;
	}
	
	/**
	 * Decides from the stored widget whether the category (article_id 0) or the article carries an
	 * ad. If it does, it fetches the ad description on a background thread and hands it to
	 * callback on the calling thread. The Handler binds to the caller's Looper, so this must be
	 * called from a thread that has one, such as the UI thread. callback also touches views there.
	 */
	public void showSplash(final int category_id,final int article_id,final int width,final int height, final Context ctx, final Activity act, final SharedPreferences sp) {
		
		String widget = "";
		boolean isAdWidget = false; 
		// Created here so the background thread below can post results back to the thread that
		// called showSplash.
		final Handler handler = new Handler();

		if(article_id == 0){
			final ArrayList<Category> categoryDetail = selectCategory(category_id);
			if(categoryDetail.size()>0) {
				Category category = categoryDetail.get(0);
				widget = category.widget ;
			}
		}else{
			widget = getArticleWidget(article_id, category_id);
		}
		
		// Widget "9" marks an ad
		String[] widgetParts=widget.split(",");
		// The widget is split on commas. A part of exactly "9" marks an ad, and for articles a
		// part "x#9" does too. Example: article widget "1,3#9" splits into "1" and "3#9", and the
		// second part's value "9" sets the flag.
		for (int yy = 0; yy < widgetParts.length; yy++) {

			if(widgetParts[yy].compareTo("9") ==0) {
				isAdWidget = true;
			} else {
				// The '#' form is checked only for articles, and only when the part splits into
				// exactly two pieces.
				if(article_id>0) {
					String[] artWidgetParts=widgetParts[yy].split("#");
					if(artWidgetParts.length==2) {
						if(artWidgetParts[1].compareTo("9") ==0) {
							isAdWidget = true;
						}
					}
				}
			}
		}
		
		System.out.println("-- isAdWidget "+isAdWidget);
		if(isAdWidget){
	    	// The network request runs off the calling thread. Only the handler posts below touch
	    	// the UI.
	    	new Thread () {
	            public void run () {
	                final RestClient client = new RestClient("http://www.ads-host.example/aona2_ws/webservice.php");
					client.AddParam("task", "getAdsList");
					client.AddParam("category_id", String.valueOf(category_id));
					client.AddParam("article_id", String.valueOf(article_id));
					client.AddParam("widthResolution", String.valueOf(width));
					Log.e("adWsParam", "catid:" +String.valueOf(category_id)+" | artid:" +String.valueOf(article_id)+ " width:" + String.valueOf(width));
					try {
						client.Execute(RestClient.RequestMethod.GET);
						final String response = client.getResponse();
						// The response is handed back to the thread that owns the handler, because
						// callback adds views and shows dialogs.
						handler.post(new Runnable () {
		                    public void run() {
		                    	try {
									callback(response,ctx, act, sp,article_id, category_id);
								} catch (IOException e) {
									e.printStackTrace();
								}
		                    }
		                });
					}catch (final Exception e2) {
						Log.e("Ad XML load error", "Error");
						handler.post(new Runnable () {
		                    public void run() {
		                    	callback(e2);
		                    }
		                });				
					}
	            } 
	    	}.start();
	
		}
	}
	/**
	 * Logs the failure from the ad request. Nothing is shown to the user.
	 */
	private void callback(Exception e1){
		Log.e("Ad xml callback error response", e1.getMessage());
	}
	
	/**
	 * Handles the ad service reply. Nothing happens for a null response, an empty one or one
	 * containing "<error>". Otherwise six fields come from XmlHelper.getAdResponse: display
	 * seconds, frequency minutes, link, type, landscape URL and portrait URL. The ad is shown only
	 * when the per-article, per-category "next allowed" time has passed, and then that time is
	 * pushed forward.
	 */
	private void callback(final String response,final Context ctx, final Activity act, final SharedPreferences sp, final int article_id,final int category_id) throws IOException {
		boolean containsError;
		try{
			// A null response makes contains throw, and the catch turns that into an early return.
			containsError = response.contains("<error>");
		} catch(Exception ex) {
			return;
		}
		if(!containsError && !response.equalsIgnoreCase("")) {
				
			final String[] AdResponse = XmlHelper.getAdResponse(response);
			final String ad_display_time = AdResponse[0];
			final String ad_frequency = AdResponse[1];
			System.out.println("--- ad_frequency "+ad_frequency+" ad_display_time  "+ad_display_time);
			final String ad_link = AdResponse[2];
			final String ad_type = AdResponse[3];
			final String LUrl = AdResponse[4];
			final String PUrl = AdResponse[5];
			System.out.println("Add --- ad_link : LURL : PURL"+ad_link+" : "+LUrl+" : "+PUrl);
			
			String url;
			// The image URL follows the current screen orientation.
			if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				url = LUrl;
			} else {
				url = PUrl;
			}

			Long ts = System.currentTimeMillis()/1000;
			// The preference holds the earliest epoch second when this ad may show again. It
			// defaults to -1, so the first check always passes.
			final Long SharedPref_ad_frequency = sp.getLong("ad_frequency_"+article_id+"_"+category_id,-1);
			System.out.println("--- SharedPref_ad_frequency "+SharedPref_ad_frequency+"  ts >. "+ts);
			// Example: a stored value of 2800 with ts 2000 skips the ad. Once ts passes 2800 it
			// shows again.
			if(SharedPref_ad_frequency<ts){
				Log.e("Ad_type", ""+ad_type);
				if(ad_type.equalsIgnoreCase("banner-top")){
					Log.e("INside", "banner-top");
					// ctx must be an Activity whose content view contains llBannerT. Otherwise the
					// cast or the addView call fails.
					View rootView = ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content);
					final LinearLayout llBannerT = (LinearLayout)rootView.findViewById(R.id.llBannerT);
					final ImageView imgvw = new ImageView(ctx);
					if(!url.equalsIgnoreCase("")){
						new ImageLoader(ctx).DisplayImage(url, act, imgvw);
					}
					imgvw.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {
							if(ad_link.startsWith("http://")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(ad_link));
								ctx.startActivity(intent); 
							}
			    		}
			    	});
					llBannerT.addView(imgvw);
					 
					Handler handler = new Handler(); 
					// Converts display seconds to the removal delay in milliseconds. parseLong
					// falls back to 1, so a bad value keeps the banner for 1000 ms.
					long ad_disp_time = parseLong(ad_display_time)*1000;
				    handler.postDelayed(new Runnable() { 
				        public void run() { 
				        	llBannerT.removeAllViews();
				        }
				    }, ad_disp_time);  
				}else if(ad_type.equalsIgnoreCase("banner-bottom")){
					Log.e("INside", "banner-bottom");
					View rootView = ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content);
					final LinearLayout llBannerB = (LinearLayout)rootView.findViewById(R.id.llBannerB);
					final ImageView imgvw = new ImageView(ctx);
					if(!url.equalsIgnoreCase("")){
						new ImageLoader(ctx).DisplayImage(url, act, imgvw);
					}
					imgvw.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {
							if(ad_link.startsWith("http://")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(ad_link));
								ctx.startActivity(intent); 
							}
			    		}
			    	});
					llBannerB.addView(imgvw);
					 
					Handler handler = new Handler(); 
					long ad_disp_time = Long.parseLong(ad_display_time)*1000;
				    handler.postDelayed(new Runnable() { 
				        public void run() { 
				        	llBannerB.removeAllViews();
				        }
				    }, ad_disp_time);
				} else if(ad_type.equalsIgnoreCase("splash")){
						Log.e("INside", "splash");
						// The dialog cannot be dismissed with the back button. The timer below
						// closes it after the display time.
						final Dialog dialog = new Dialog(ctx);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.splash);
						dialog.setCancelable(false);
						ImageView img = (ImageView) dialog.findViewById(R.id.splashscreen);
				    	img.setOnClickListener(new View.OnClickListener() {
				    		public void onClick(View v) {
				    			if(ad_link.startsWith("http://")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(ad_link));
									ctx.startActivity(intent);
								}
				    		}
				    	});
				    	
				    	if(!url.equalsIgnoreCase("")){
				    		new ImageLoader(ctx).DisplayImage(url, act, img);
				    	}
				    	// show() can throw when the activity is no longer in a state to show a
				    	// window. That failure is ignored and the timer still runs.
				    	try{
						dialog.show();
						}catch(Exception ex){
							// Do nothing
						}
						Handler handler = new Handler(); 
						long ad_disp_time = parseLong(ad_display_time) * 1000;
				        handler.postDelayed(new Runnable() { 
						        public void run() { 
						        	try{
						        		dialog.cancel();
						        		dialog.dismiss();
						            
						        	}catch(Exception ex)
						        	{
						        		// Do nothing
						        	}
						        }
						}, ad_disp_time);  
				}
					// The next-allowed time is written for every ad type, including types that
					// match none of the three branches above.
					SharedPreferences.Editor editor = sp.edit();
					// Frequency minutes become seconds. Example: ts 1000 with frequency "30"
					// stores 2800. A bad frequency falls back to 1 minute.
					Long SharedPref_ad_frequencyNew = ts + parseLong(ad_frequency) * 60;
					System.out.println("-- SharedPref_ad_frequencyNew"+SharedPref_ad_frequencyNew);
				editor.putLong("ad_frequency_"+article_id+"_"+category_id, SharedPref_ad_frequencyNew);
				editor.commit();
					
		    } 
		}
		
	}
	/**
	 * Returns 1 when the text is null or not a whole number. Example: "abc" gives 1 and "15" gives
	 * 15.
	 */
	private Long parseLong(String longString) {
		
		Long l;

		try {
			l=Long.parseLong(longString);
		} catch (final Exception ex) 
		{
			l=1L;
		}

		return l;
	}
	
	/**
	 * With non-null data, stores the data, the matched ids and an expiry in epoch milliseconds in
	 * the "linkedInInfo" preferences file. With null data, removes those keys and the
	 * updatedfromlinkedin flag. commit writes synchronously.
	 */
	public void saveLinkedInLogin(String data, Context ctx, String matchedCatId, String matchedArtId) {
		SharedPreferences savedlinkedInInfo = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = savedlinkedInInfo.edit();
		if(data !=null){
			editor.putString("userinfo", data);
			editor.putString("matchedCatId", matchedCatId);
			editor.putString("matchedArtId", matchedArtId);
			
			// The session is kept for four days
			long expireTime = System.currentTimeMillis() + (4L * 24 * 60 * 60 * 1000);

			// The relative-time text is only printed. It is not stored.
			String result = (String) DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(), expireTime, 0);
			System.out.println("@ result : "+result);

			editor.putLong("expireTime", expireTime);

			editor.commit();
		}else{
			// Clears every key this class writes to "linkedInInfo", so dropDb's earlier flag write
			// is removed here as well.
			editor.remove("userinfo");
			editor.remove("expireTime");
			editor.remove("matchedCatId");
			editor.remove("matchedArtId");
			editor.remove("updatedfromlinkedin");
			editor.commit();
		}
	}
	
	/**
	 * Returns null once the stored expiry has passed, even though the value itself stays stored
	 * until saveLinkedInLogin(null, ...) clears it.
	 */
	public String getLinkedInLoginData(Context ctx){
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		return isLinkedLoginExpired(ctx)? null : savedSession.getString("userinfo", null);
	}
	public String getLinkedInLoginmatchedCatId(Context ctx){
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		return isLinkedLoginExpired(ctx)? null : savedSession.getString("matchedCatId", null);
	}
	public String getLinkedInLoginmatchedArtId(Context ctx){
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		return isLinkedLoginExpired(ctx)? null : savedSession.getString("matchedArtId", null);
	}
	
	/**
	 * A missing expiry reads as 0 and so counts as expired. Expiry starts strictly after the
	 * stored millisecond.
	 */
	public boolean isLinkedLoginExpired(Context ctx){
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		long expiryDate = savedSession.getLong("expireTime", 0);
		long currentDate = System.currentTimeMillis();
		return currentDate > expiryDate;
	}
	
	/**
	 * Reads the flag written by saveUpdatedFromLinkedIn, defaulting to false when it was never
	 * written or has been cleared.
	 */
	public boolean haveUpdatedFromLinkedIn(Context ctx) {
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		return savedSession.getBoolean( "updatedfromlinkedin", false);
	}
	
	/**
	 * Writes the flag synchronously with commit.
	 */
	public void saveUpdatedFromLinkedIn(Context ctx, boolean val) {
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putBoolean("updatedfromlinkedin", val);
		editor.commit();
	}
	
	/**
	 * Counts the articles rows whose catid equals the given text exactly and whose readState
	 * (column 11) is not "viewed". New articles start with "", so they count. A list catid such as
	 * "3;6" is not counted for "3".
	 */
	public int getBadgerCount(String catetoryId){
		
		int count = 0;
		
		String cond = " catid = ?";
		String newRawSql = "SELECT * FROM articles WHERE" +cond;
		Cursor cursor = db.rawQuery(newRawSql, new String[]{catetoryId});
		
		System.out.println(newRawSql+" --- "+cursor.getCount());
		
		if (cursor.moveToFirst()) {
			do {
				// Column 11 is readState in the onCreate layout.
				if(!cursor.getString(11).equals("viewed")) {
					count = count + 1;
				}
	
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Returns true when any stored row for this article id is not marked "viewed". An article
	 * stored under several catid values shows as unread until all of its rows are marked.
	 */
	public boolean getBadgerState(String artId) {
		
		boolean ret = false;
		String cond = " article_id = ?";
		String newRawSql = "SELECT * FROM articles WHERE" +cond;
		Cursor cursor = db.rawQuery(newRawSql, new String[]{artId});
		
		if (cursor.moveToFirst()) {
			do {
				System.out.println(cursor.getString(cursor.getColumnIndex("readState")));
				if(!cursor.getString(cursor.getColumnIndex("readState")).equals("viewed")) {
					ret = true;
				}
	
			} while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		return ret;
	}
	
	/**
	 * Marks every row with this article id as viewed, across all its catid values, and returns the
	 * number of rows changed. updateArticle does not touch readState, so the mark survives later
	 * syncs.
	 */
	public long updateBadgerState(String artId){
		
		ContentValues values = new ContentValues();
		values.put("readState","viewed");
		
		long l = db.update("articles", values, "article_id = ?", new String[]{artId});
		return l;
	}
}
