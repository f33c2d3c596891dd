/*
 * Answers content queries under its authority with fixed text rows rather than stored data. A
 * static UriMatcher maps the paths "search", "search_suggest_query" and "details" to three codes,
 * and query builds a one-column "description" MatrixCursor for each of them. insert, delete and
 * update change nothing, and getType returns null.
 */
package com.brirovex.mob;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

public class SearchContentProvider extends ContentProvider{
	private static final int SEARCH = 1;
	   private static final int SUGGESTIONS = 2;
	   private static final int DETAILS = 3;

	   public static final String AUTHORITY =
	         "com.brirovex.mob.SearchContentProvider";
	   public static final Uri SEARCH_URI =
	         Uri.parse("content://" + AUTHORITY + "/search");
	   public static final Uri DETAILS_URI =
	         Uri.parse("content://" + AUTHORITY + "/details");

	   /**
	    * Built once when the class loads and shared by every query.
	    */
	   private static final UriMatcher mUriMatcher = buildUriMatcher();
	   String mKey = "key=YOUR_BROWSER_KEY";
	   
	   private static UriMatcher buildUriMatcher() {
	      UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	      matcher.addURI(AUTHORITY, "search", SEARCH);
	      matcher.addURI(AUTHORITY, "search_suggest_query", SUGGESTIONS);
	      matcher.addURI(AUTHORITY, "details", DETAILS);
	      return matcher;
	   }

	   @Override
	   public boolean onCreate() {
	      return false;
	   }

	   @Override
	   public String getType(Uri uri) {
	      return null;
	   }

	   @Override
	   public Cursor query(Uri uri, String[] projection, String selection,
	         String[] selectionArgs, String sortOrder) {

	      ArrayList<String> resultList = new ArrayList<String>();
		  String[] values = new String[] {"Personal Info", "General Info", "Password Info", "Remove Wholesale","Cache Settings"};

	      Cursor c = null;
	      // A URI matching none of the paths leaves c null, so the caller gets a null cursor.
	      switch (mUriMatcher.match(uri)) {
	         case SEARCH:
	         {
	        	 MatrixCursor mCursor = new MatrixCursor(
	        			 new String[] { "description" });
	        	 for (final String s : values) {
	                 // selectionArgs must hold at least one element, or this line throws.
	                 if (s.toLowerCase().contains(selectionArgs[0].toLowerCase())) {			 
	                     resultList.add(s);
	                 }
	                 // The row is added whether or not the name matched, so a search for "pass"
	                 // still yields five rows, each "case search".
	                 mCursor.addRow(new String[] { "case search" });

	             }
	             c = mCursor;
	            break;
	         }
	         case SUGGESTIONS:
	         {
	        	 MatrixCursor mCursor = new MatrixCursor(
	        			 new String[] { "description" });
	        	 for (final String s : values) {
	                 if (s.toLowerCase().contains(selectionArgs[0].toLowerCase())) {			 
	                     resultList.add(s);
	                 }
	                 // As in the search case, each of the five names adds one "suggestions" row.
	                 mCursor.addRow(new String[] { "suggestions" });

	             }
	             c = mCursor;
	            break;
	         }
	         case DETAILS:
	         {
	        	 MatrixCursor mCursor = new MatrixCursor(
	        			 new String[] { "description" });
	        	 for (final String s : values) {
	                 if (s.toLowerCase().contains(selectionArgs[0].toLowerCase())) {			 
	                     resultList.add(s);
	                 }
	                 // Each of the five names adds one "Details" row.
	                 mCursor.addRow(new String[] { "Details" });

	             }
	             c = mCursor;
	            break;
	         }
	      }
	      return c;
	   }
	   
	   private String getPlaces(String[] params) {
           return "";
       }

       private String getPlaceDetails(String reference) {
    	   return "";
       }

	   /**
	    * Writes are not supported: insert returns null and delete and update report zero rows.
	    */
	   @Override
	   public Uri insert(Uri uri, ContentValues values) {
	      return null;
	   }

	   @Override
	   public int delete(Uri uri, String selection, String[] selectionArgs) {
	      return 0;
	   }

	   @Override
	   public int update(Uri uri, ContentValues values, String selection,
	         String[] selectionArgs) {
	      return 0;
	   }

}
