/*
 * Turns XML text into the app's data: category, article and field lists, trash rows, auth and ad
 * values, an error message, and stored schedule rows. Each public method first parses the text
 * with getDocument, then finds all elements with one tag name and reads the text of named child
 * elements through getCharacterDataFromElement. Results come back as Category, Articles or
 * ComponentFields lists or as plain string arrays, except getScheduleList, which writes rows
 * through DataBaseHelper and returns nothing. The methods are static and share no state, so they
 * can be called in any order.
 */
package com.pelsaria.aagapp.util;

import android.content.Context;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {
	
	/**
	 * Parses the whole string into a DOM tree, returning null instead of throwing when the builder
	 * can't be created or the text isn't well-formed XML.
	 */
	private static Document getDocument(String xml)
    {
        Document doc = null;
        try
        {   
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed document where the parser supports it
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The string is turned into UTF-8 bytes, which matches XML's default encoding when the
            // text carries no encoding declaration.
            ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes("UTF-8")); 
            doc = documentBuilder.parse(bis);
 
        } catch (Exception e)
        {
            return null;
        }
        return doc;     
    }
	
	/**
	 * Returns the data of the element's first child only if that child is character data (text,
	 * CDATA or a comment). An empty element, or one whose first child is another element, gives
	 * "?". Text split over several child nodes yields only the first piece.
	 */
	private static String getCharacterDataFromElement(Element e){
		String content = "?";
		Node child = e.getFirstChild();
 
		if (child instanceof CharacterData){
			CharacterData cd = (CharacterData) child;
			content = cd.getData();
		}
		return content;
	}
	
	/**
	 * Same lookup as getCharacterDataFromElement, but gives 0 when there is no character data;
	 * Integer.parseInt throws NumberFormatException for any non-digit text, including surrounding
	 * whitespace.
	 */
	private static int getCharacterDataFromElementInt(Element e){
		int content = 0;
		Node child = e.getFirstChild();
 
		if (child instanceof CharacterData){
			CharacterData cd = (CharacterData) child;
			content = Integer.parseInt(cd.getData());
		}
		return content;
	}
	
	public static ArrayList<Category> getCategoryList(String xml){
		
		Document doc = getDocument(xml);
		// Document-level getElementsByTagName matches at any depth and in document order, so list
		// order follows the XML.
		NodeList nodes = doc .getElementsByTagName("category");
		
		ArrayList<Category> categoryList = new ArrayList<Category>();
		// Counts categories already marked as favorites, capping the defaults at 11.
		int total_top_level = 0;
		
		// loop through each category(top level) node
		for (int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element) nodes.item(i);
			
			NodeList category_id = element.getElementsByTagName("category_id");
			// item(0) is the first matching descendant of this category; when there is no such
			// element it is null.
			Element line = (Element) category_id.item(0);
			String category_id_string = getCharacterDataFromElement(line);
			
			NodeList parent_id = element.getElementsByTagName("parent_id");
			line = (Element) parent_id.item(0);
			String parent_id_string = getCharacterDataFromElement(line);
			
			NodeList title = element.getElementsByTagName("title");
			line = (Element) title.item(0);
			String title_string = getCharacterDataFromElement(line);
			
			NodeList iconpath = element.getElementsByTagName("iconpath");
			line = (Element) iconpath.item(0);
			String iconpath_string = getCharacterDataFromElement(line);
			
			NodeList last_modified_date = element.getElementsByTagName("last_modified_date");
			line = (Element) last_modified_date.item(0);
			String last_modified_date_string = getCharacterDataFromElement(line);
			
			// The value passed in the sortorder position is read from the "default" element.
			NodeList sortorder = element.getElementsByTagName("default");
			line = (Element) sortorder.item(0);
			String sortorder_string = getCharacterDataFromElement(line);
			
			NodeList widget = element.getElementsByTagName("widget");
			line = (Element) widget.item(0);
			String widget_string = getCharacterDataFromElement(line);
			
			String favorites_selected_string = "0";
			// parent_id must parse as an int, so a missing or empty parent_id ("?") throws
			// NumberFormatException and ends the whole call. Example: parents 1, 5, 1 give
			// favorites "1", "0", "1" and leave the counter at 2; a twelfth parent-1 category
			// would get "0".
			if((Integer.parseInt(parent_id_string) == 1) && (total_top_level < 11)) { // check if parent id of a category is 1
				favorites_selected_string = "1";  // select this category by default into favorites
				total_top_level ++;
			}   
			
			categoryList.add(new Category(category_id_string, parent_id_string, title_string, iconpath_string, sortorder_string, 
			favorites_selected_string, last_modified_date_string, widget_string));
		}
		return categoryList;
	}
	
	/**
	 * Builds one Articles per article element. Start date, end date and date format are optional
	 * and get defaults when absent; every other field falls back to "?" when its element is empty.
	 */
	public static ArrayList<Articles> getArticleList(String xml){
		
		Document doc = getDocument(xml);
		NodeList nodes = doc .getElementsByTagName("article");
		
		ArrayList<Articles> articleList = new ArrayList<Articles>();
		
		// loop through each article(top level) node
		for (int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element) nodes.item(i);
			
			NodeList article_id = element.getElementsByTagName("id");
			Element line = (Element) article_id.item(0);
			String article_id_string = getCharacterDataFromElement(line);
			
			NodeList cat_id = element.getElementsByTagName("catid");
			line = (Element) cat_id.item(0);
			String cat_id_string = getCharacterDataFromElement(line);
			
			NodeList title = element.getElementsByTagName("title");
			line = (Element) title.item(0);
			String title_string = getCharacterDataFromElement(line);
			
			NodeList introtext = element.getElementsByTagName("introtext");
			line = (Element) introtext.item(0);
			String introtext_string = getCharacterDataFromElement(line);
			
			NodeList fulltext = element.getElementsByTagName("fulltext");
			line = (Element) fulltext.item(0);
			String fulltext_string = getCharacterDataFromElement(line);
			
			NodeList sortorder = element.getElementsByTagName("sortorder");
			line = (Element) sortorder.item(0);
			String sortorder_string = getCharacterDataFromElement(line);
			
			NodeList last_modified_date = element.getElementsByTagName("last_modified_date");
			line = (Element) last_modified_date.item(0);
			String last_modified_date_string = getCharacterDataFromElement(line);
			
			NodeList widget = element.getElementsByTagName("widget");
			line = (Element) widget.item(0);
			String widget_string = getCharacterDataFromElement(line);
			
			NodeList startdate = element.getElementsByTagName("startdate");
			line = (Element) startdate.item(0);
			// The default applies only when the element is absent; an empty startdate element
			// still yields "?".
			String startdate_string = "0000:00:00 00:00:00";
			if(line != null){
				startdate_string = getCharacterDataFromElement(line);
			}
			
			NodeList enddate = element.getElementsByTagName("enddate");
			line = (Element) enddate.item(0);
			String enddate_string = "0000:00:00 00:00:00";
			if(line != null){
				enddate_string = getCharacterDataFromElement(line);
			}
			
			NodeList datetimeformat = element.getElementsByTagName("datetimeformat");
			line = (Element) datetimeformat.item(0);
			// With no datetimeformat element the format is an empty string rather than "?".
			String datetimeformat_string = "";
			if(line != null){
				datetimeformat_string = getCharacterDataFromElement(line);
			}
			
			// The comparison ignores case, so "30;30;30" in any letter case becomes the single id
			// "30"; other multi-part ids pass through unchanged.
			if(cat_id_string.equalsIgnoreCase("30;30;30")){
				cat_id_string = "30";
			}
			
			articleList.add(new Articles(article_id_string, cat_id_string, title_string, introtext_string, fulltext_string, 
				sortorder_string, last_modified_date_string, widget_string, startdate_string, enddate_string,datetimeformat_string));
		}
		return articleList;
	}
	
	/**
	 * Reads only the first error element in the document; an empty one returns "?".
	 */
	public static String getErrorMessage(String xml){
		Document doc = getDocument(xml);
		Element e = (Element) doc.getElementsByTagName("error").item(0);
		String errormsg = getCharacterDataFromElement(e);
		return errormsg;
	}
	
	/**
	 * Produces one ComponentFields per field element, with each child's text read as-is and "?"
	 * for empty children.
	 */
	public static ArrayList<ComponentFields> getComponentData(String xml){
		
		Document doc = getDocument(xml);
		NodeList nodes = doc .getElementsByTagName("field");
		ArrayList<ComponentFields> componentFieldsList = new ArrayList<ComponentFields>();
		
		for (int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element) nodes.item(i);			
			
			NodeList field_id = element.getElementsByTagName("field_id");
			Element line = (Element) field_id.item(0);
			String field_id_string = getCharacterDataFromElement(line);
			
			NodeList article_id = element.getElementsByTagName("article_id");
			line = (Element) article_id.item(0);
			String article_id_string = getCharacterDataFromElement(line);
			
			NodeList category_id = element.getElementsByTagName("category_id");
			line = (Element) category_id.item(0);
			String category_id_string = getCharacterDataFromElement(line);
			
			NodeList fieldname = element.getElementsByTagName("fieldname");
			line = (Element) fieldname.item(0);
			String fieldname_string = getCharacterDataFromElement(line);
			
			NodeList fieldtype = element.getElementsByTagName("fieldtype");
			line = (Element) fieldtype.item(0);
			String fieldtype_string = getCharacterDataFromElement(line);
			
			NodeList fieldoptions = element.getElementsByTagName("fieldoptions");
			line = (Element) fieldoptions.item(0);
			String fieldoptions_string = getCharacterDataFromElement(line);
			
			componentFieldsList.add(new ComponentFields(field_id_string, article_id_string, category_id_string, 
					fieldname_string, fieldtype_string, fieldoptions_string));
		}
		
		return componentFieldsList;
	}
	
	public static String[][] getTrashData(String xml){
		Document doc = getDocument(xml);
		NodeList nodes = doc .getElementsByTagName("item");
		// One row per item element with four columns; a reply with no items gives a zero-length
		// array.
		String trashXmlData[][] = new String[nodes.getLength()][4];
		
		for (int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element) nodes.item(i);			
			
			NodeList id = element.getElementsByTagName("id");
			Element line = (Element) id.item(0);
			String id_string = getCharacterDataFromElement(line);
			
			NodeList article_id = element.getElementsByTagName("article_id");
			line = (Element) article_id.item(0);
			String article_id_string = getCharacterDataFromElement(line);
			
			NodeList category_id = element.getElementsByTagName("category_id");
			line = (Element) category_id.item(0);
			String category_id_string = getCharacterDataFromElement(line);

			NodeList item_type = element.getElementsByTagName("item_type");
			line = (Element) item_type.item(0);
			String item_type_string = getCharacterDataFromElement(line);
			
			// Column order is fixed: 0 id, 1 article_id, 2 category_id, 3 item_type.
			trashXmlData[i][0] = id_string;
			trashXmlData[i][1] = article_id_string;
			trashXmlData[i][2] = category_id_string;
			trashXmlData[i][3] = item_type_string;
		}
		return trashXmlData;
	}
	
	public static String[] getAuthResponse(String xml){
		Document doc = getDocument(xml);
		NodeList nodes = doc .getElementsByTagName("auth");
		// Slots are 0 token, 1 expirationhours, 2 usergroups; they stay null when the reply has no
		// auth element.
		String[] auth = new String[3];
		
		for (int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element) nodes.item(i);			
			
			NodeList token = element.getElementsByTagName("token");
			Element line = (Element) token.item(0);
			String token_string = getCharacterDataFromElement(line);
			
			NodeList expirationhours = element.getElementsByTagName("expirationhours");
			line = (Element) expirationhours.item(0);
			String expirationhours_string = getCharacterDataFromElement(line);
			
			NodeList usergroups = element.getElementsByTagName("usergroups");
			line = (Element) usergroups.item(0);
			String usergroups_string = getCharacterDataFromElement(line);
			
			// Each auth element overwrites the same slots, so with several, the last one in
			// document order wins.
			auth[0] = token_string;
			auth[1] = expirationhours_string;
			auth[2] = usergroups_string;
		}
		return auth;
	}
	
	public static String[] getAdResponse(String xml){
		Document doc = getDocument(xml);
		NodeList nodes = doc .getElementsByTagName("ad");
		// Slots 0 to 5 hold display time, frequency, link, type, landscape image and portrait
		// image; they stay null with no ad element, and a later ad element overwrites an earlier
		// one.
		String[] ad = new String[6];
		
		for (int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element) nodes.item(i);			
			
			NodeList ad_display_time = element.getElementsByTagName("ad_display_time");
			Element line = (Element) ad_display_time.item(0);
			String ad_display_time_string = getCharacterDataFromElement(line);
			
			NodeList ad_frequency = element.getElementsByTagName("ad_frequency");
			line = (Element) ad_frequency.item(0);
			String ad_frequency_string = getCharacterDataFromElement(line);
			
			NodeList ad_link = element.getElementsByTagName("ad_link");
			line = (Element) ad_link.item(0);
			String ad_link_string = getCharacterDataFromElement(line);
			
			NodeList ad_type = element.getElementsByTagName("ad_type");
			line = (Element) ad_type.item(0);
			String ad_type_string = getCharacterDataFromElement(line);
			
			NodeList ad_image_landscape = element.getElementsByTagName("ad_image_landscape");
			line = (Element) ad_image_landscape.item(0);
			String ad_image_land_string = getCharacterDataFromElement(line);
			
			NodeList ad_image_portrait = element.getElementsByTagName("ad_image_portrait");
			line = (Element) ad_image_portrait.item(0);
			String ad_image_port_string = getCharacterDataFromElement(line);
			
			ad[0] = ad_display_time_string;
			ad[1] = ad_frequency_string;
			ad[2] = ad_link_string;
			ad[3] = ad_type_string;
			ad[4] = ad_image_land_string;
			ad[5] = ad_image_port_string;
		}
		
		return ad;
	}
	
	/**
	 * Replaces the stored schedule for pid with the schedule elements in xml, writing one database
	 * row per element through DataBaseHelper.
	 */
	public static void getScheduleList(String pid, String xml, Context ctx){
		
		DataBaseHelper dbHelper= new DataBaseHelper(ctx);
		Document doc = getDocument(xml);
		NodeList nodes = doc .getElementsByTagName("schedule");
		// The stored schedule for pid is cleared only once the XML has parsed, so a reply that
		// can't be read leaves it in place.
		dbHelper.clearmScheduleTable(pid);
		
		// loop through each schedule node
		for (int i = 0; i < nodes.getLength(); i++) {
            // Each schedule element gets its own try block, so an element that throws is skipped
            // while the others are still stored; the table has already been cleared by then.
            try {
                Element element = (Element) nodes.item(i);

                NodeList article_id = element.getElementsByTagName("id");
                Element line = (Element) article_id.item(0);
                String article_id_string = getCharacterDataFromElement(line);

                NodeList title = element.getElementsByTagName("title");
                line = (Element) title.item(0);
                String title_string = getCharacterDataFromElement(line);

                // The description element's text is held in introtext_string and passed on in that
                // position.
                NodeList introtext = element.getElementsByTagName("description");
                line = (Element) introtext.item(0);
                String introtext_string = getCharacterDataFromElement(line);

                // The status element's text is held in last_modified_date_string and passed on in
                // that position.
                NodeList last_modified_date = element.getElementsByTagName("status");
                line = (Element) last_modified_date.item(0);
                String last_modified_date_string = getCharacterDataFromElement(line);

                NodeList startdate = element.getElementsByTagName("schedule_start_time");
                line = (Element) startdate.item(0);
                // Start and end times fall back to this placeholder only when the element is
                // absent; an empty element gives "?".
                String startdate_string = "0000:00:00 00:00:00";
                if(line != null){
                    startdate_string = getCharacterDataFromElement(line);
                }

                NodeList enddate = element.getElementsByTagName("schedule_end_time");
                line = (Element) enddate.item(0);
                String enddate_string = "0000:00:00 00:00:00";
                if(line != null){
                    enddate_string = getCharacterDataFromElement(line);
                }

                // Arguments go in this order: pid, id, title, description, status, start time, end
                // time.
                dbHelper.setmSchedule(pid, article_id_string, title_string, introtext_string, last_modified_date_string, startdate_string, enddate_string);
            }catch(Exception e){

            }
		}
	}
}
