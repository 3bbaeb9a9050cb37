/*
 * Names every table and column that DBAdapter uses and creates the schema when the database file
 * is first made. SQLiteOpenHelper calls onCreate once on an empty database and onUpgrade when the
 * version passed in differs from the stored one; DBAdapter always passes 1. Flag, counter and ID
 * columns are declared text, except DesignBookmarked, which is an integer defaulting to 0.
 */
package com.calvolin.DobbySQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DobbyLiteHelper extends SQLiteOpenHelper {

    /**
     * These constants must spell exactly the same names as the literal column names in onCreate;
     * changing one side only makes DBAdapter's SQL fail with a missing column.
     */
    public static final String SETT_KEY = "SettingKey";
    public static final String SETT_VAL = "SettingVal";
    public static final String USER_ID = "UserID";
    public static final String USER_NAME = "UserName";
    public static final String USER_PASSWORD = "UsrerPassword";
    public static final String USER_IP_ADDR = "UsrerIPAddress";
    public static final String DES_NAME = "DesignName";
    public static final String DES_ID = "DesignID";
    public static final String DES_ISLOC = "DesIsLoc";    //1:Is located at Device, 0: Is located at Cloud
    public static final String DES_ISNEW = "DesIsNew";    //1:Is New Design, 0: Is not New Design
    public static final String DES_BOOKMARKED = "DesignBookmarked";    //1:Is Bookmarked Design
    public static final String DES_ISDEL = "DesIsDel";    //1:Is Deleted Design, 0: Is not Deleted Design
    public static final String COLL_COLLNAME = "CollectionName";
    public static final String COLL_COLLID = "CollectionID";
    public static final String COLL_ISNEWCOLL = "IsNewCollection";  //1: New Collection, 0 : Not New Collection
    public static final String COLL_ISDELETE = "IsDelCollection";   //1: Deleted Collection, 0 : Not Deleted Collection
    public static final String COLL_ISCOMMON = "IsCommonCollection";    //1: Common Collection, 0 : Not Common Collection
    public static final String PRODUCT_TID = "ProductTypeID";
    public static final String PRODUCT_TNAME = "ProductTName";
    public static final String PRODUCT_GID = "ProductGrpID";
    public static final String PRODUCT_GNAME = "ProductGrpName";
    public static final String DES_FILENAME = "DesFileName";
    /**
     * Download progress columns are declared text, although DBAdapter writes and reads them as
     * ints.
     */
    public static final String USER_CHUNKDOWNLOADED = "user_chunkDownload";
    public static final String USER_TOTALNUMCHUNKS = "user_totalnumChunks";
    public static final String USER_ZIPFILENAME = "user_zipfilename";
    public static final String TABLE_SETTINGS = "Settings";
    public static final String TABLE_USERMASTER = "UserMaster";
    public static final String TABLE_DESIGN_NAME = "DesignMaster";
    public static final String TABLE_USERCOLLECTION = "UserCollectionTable";
    public static final String TABLE_COLDES_NAME = "CollectionDesignTable";
    public static final String TABLE_COLLMASTER = "CollMaster";
    public static final String TABLE_ROLE_PRODUCT = "RoleProductConfig";

    /**
     * Passes everything straight to SQLiteOpenHelper; no file is opened until getWritableDatabase
     * is called.
     */
    public DobbyLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Settings, the user-collection, collection-design and role tables have no primary key and
        // accept duplicate rows, while UserMaster, CollMaster and DesignMaster use their ID as
        // primary key and reject repeats.
        db.execSQL("create table Settings(SettingKey text not null,SettingVal text )");
        db.execSQL("create table UserMaster(UserID text primary key,UserName text not null,UsrerPassword text ,UsrerIPAddress text, user_totalnumChunks text, user_chunkDownload text, user_zipfilename text )");
        db.execSQL("create table CollMaster(CollectionID text primary key,CollectionName text not null,ProductTypeID text ,ProductGrpID text ,IsNewCollection text ,IsDelCollection text ,IsCommonCollection text )");
        db.execSQL("create table UserCollectionTable(UserID text not null,CollectionID text not null,CollectionName text not null)");
        // DesignBookmarked defaults to 0, so inserts that leave it out start unbookmarked.
        db.execSQL("create table CollectionDesignTable(DesignID text not null,DesignName text not null,CollectionID text not null,CollectionName text ,DesIsLoc text,DesignBookmarked INTEGER DEFAULT 0 )");
        db.execSQL("create table DesignMaster(DesignID text primary key,DesignName text not null,DesIsNew text ,DesIsDel text ,DesIsLoc text )");
        db.execSQL("create table RoleProductConfig(UserID text not null,ProductTypeID text not null,ProductTName text not null,ProductGrpID text not null,ProductGrpName text not null)");
    }

    /**
     * Nothing runs here, so a higher version number leaves the existing tables and data as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
