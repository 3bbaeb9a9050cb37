/*
 * Wraps one SQLite database that keeps users, settings, collections, designs and product roles on
 * the device. The constructor only prepares a DobbyLiteHelper, and open() must run first, because
 * every other method uses the handle it stores in m_mySQLDB. Insert methods each write one row
 * from their string arguments. Query methods return live cursors that the caller reads and closes.
 * Update methods change flags, bookmarks and each user's download progress. All table and column
 * names come from DobbyLiteHelper constants, so the SQL here stays in step with the schema created
 * there.
 */
package com.calvolin.DobbySQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolin.JSONCommunicator.ParseJSON;

import java.security.MessageDigest;

public class DBAdapter {

    Context m_DBContext;
    String m_DBName;
    /**
     * Null until open() is called; every query and write below goes through this one handle.
     */
    SQLiteDatabase m_mySQLDB;
    DobbyLiteHelper m_dobbyLiteHelper;


    public DBAdapter(Context context, String DBName) {

        m_DBContext = context;

        m_DBName = DBName;

        // Version 1 with no cursor factory; the helper's onCreate builds the tables the first time
        // the database file is opened.
        m_dobbyLiteHelper = new DobbyLiteHelper(m_DBContext, DBName, null, 1);

    }

    public SQLiteDatabase open() {
        // getWritableDatabase creates or opens the file and runs DobbyLiteHelper.onCreate on first
        // use; the result is kept for all later calls.
        m_mySQLDB = m_dobbyLiteHelper.getWritableDatabase();

        return m_mySQLDB;
    }

    /**
     * CollectionID is the primary key of CollMaster, so inserting an ID that already exists fails
     * and leaves the old row as it was; insert then returns -1, which is not checked here.
     */
    public void insertCollectionRow(String strCollectionID, String strCollectionName, String strPDTypeID, String strPDGroupID, String strIsNew, String strIsDelete, String strIsCommon) {

        ContentValues collCV = new ContentValues();
        collCV.put(DobbyLiteHelper.COLL_COLLID, strCollectionID);
        collCV.put(DobbyLiteHelper.COLL_COLLNAME, strCollectionName);
        collCV.put(DobbyLiteHelper.PRODUCT_TID, strPDTypeID);
        collCV.put(DobbyLiteHelper.PRODUCT_GID, strPDGroupID);
        collCV.put(DobbyLiteHelper.COLL_ISNEWCOLL, strIsNew);
        collCV.put(DobbyLiteHelper.COLL_ISDELETE, strIsDelete);
        collCV.put(DobbyLiteHelper.COLL_ISCOMMON, strIsCommon);

        m_mySQLDB.insert(DobbyLiteHelper.TABLE_COLLMASTER, null, collCV);
    }

    /**
     * Settings has no key constraint, so calling this twice with the same key stores two rows
     * rather than replacing the value.
     */
    public void insertSettinginRow(String strKey, String strVal) {

        ContentValues userCV = new ContentValues();
        userCV.put(DobbyLiteHelper.SETT_KEY, strKey);
        userCV.put(DobbyLiteHelper.SETT_VAL, strVal);

        m_mySQLDB.insert(DobbyLiteHelper.TABLE_SETTINGS, null, userCV);

    }

    /**
     * The password is hashed before it is stored, so getUserByLogin must hash the typed password
     * the same way for a match.
     */
    public void insertUserMasterRow(String strUserId, String strUserName, String strPasswoord, String strIPAddress) {

        ContentValues UserMastCV = new ContentValues();
        UserMastCV.put(DobbyLiteHelper.USER_ID, strUserId);
        UserMastCV.put(DobbyLiteHelper.USER_NAME, strUserName);
        UserMastCV.put(DobbyLiteHelper.USER_PASSWORD, passwordHash(strPasswoord));
        UserMastCV.put(DobbyLiteHelper.USER_IP_ADDR, strIPAddress);

        // a user who logged in here before keeps the row (and its download state); the password is brought up to date
        if (m_mySQLDB.insert(DobbyLiteHelper.TABLE_USERMASTER, null, UserMastCV) == -1)
            m_mySQLDB.update(DobbyLiteHelper.TABLE_USERMASTER, UserMastCV, DobbyLiteHelper.USER_ID + " = ? ", new String[]{strUserId});

    }

    /**
     * CollectionDesignTable has no primary key, so a design can be linked to many collections and
     * repeated calls add duplicate rows; DesignBookmarked starts at its column default of 0.
     */
    public void insertCollDesignRow(String strFabricID, String strFabricName, String strCollectionID, String strCollectionName, String strIsLoc) {

        ContentValues CollDesCV = new ContentValues();
        CollDesCV.put(DobbyLiteHelper.DES_ID, strFabricID);
        CollDesCV.put(DobbyLiteHelper.DES_NAME, strFabricName);
        CollDesCV.put(DobbyLiteHelper.COLL_COLLID, strCollectionID);
        CollDesCV.put(DobbyLiteHelper.COLL_COLLNAME, strCollectionName);
        CollDesCV.put(DobbyLiteHelper.DES_ISLOC, strIsLoc);

        m_mySQLDB.insert(DobbyLiteHelper.TABLE_COLDES_NAME, null, CollDesCV);
    }

    /**
     * DesignID is the primary key of DesignMaster, so a repeated ID is rejected and insert returns
     * -1 without throwing.
     */
    public void insertDesignRow(String strDesignID, String strDesignName, String strIsNew, String strIsDel, String strIsLoc) {

        ContentValues DesCV = new ContentValues();
        DesCV.put(DobbyLiteHelper.DES_ID, strDesignID);
        DesCV.put(DobbyLiteHelper.DES_NAME, strDesignName);
        DesCV.put(DobbyLiteHelper.DES_ISNEW, strIsNew);
        DesCV.put(DobbyLiteHelper.DES_ISDEL, strIsDel);
        DesCV.put(DobbyLiteHelper.DES_ISLOC, strIsLoc);

        m_mySQLDB.insert(DobbyLiteHelper.TABLE_DESIGN_NAME, null, DesCV);
    }

    /**
     * No key on this table, so the same user and collection pair can be stored more than once.
     */
    public void insertUserCollectionRow(String strUserId, String strCollectionID, String strCollectionName) {

        ContentValues UserCollCV = new ContentValues();
        UserCollCV.put(DobbyLiteHelper.USER_ID, strUserId);
        UserCollCV.put(DobbyLiteHelper.COLL_COLLID, strCollectionID);
        UserCollCV.put(DobbyLiteHelper.COLL_COLLNAME, strCollectionName);

        m_mySQLDB.insert(DobbyLiteHelper.TABLE_USERCOLLECTION, null, UserCollCV);
    }

    /**
     * One row per user, type and group combination; duplicates are kept because the table has no
     * key.
     */
    public void insertRoleProductRow(String strUserId, String strPDTypeID, String strPDTypeName, String strPDGroupID, String strPDGroupName) {

        ContentValues ProductRoleCV = new ContentValues();
        ProductRoleCV.put(DobbyLiteHelper.USER_ID, strUserId);
        ProductRoleCV.put(DobbyLiteHelper.PRODUCT_TID, strPDTypeID);
        ProductRoleCV.put(DobbyLiteHelper.PRODUCT_TNAME, strPDTypeName);
        ProductRoleCV.put(DobbyLiteHelper.PRODUCT_GID, strPDGroupID);
        ProductRoleCV.put(DobbyLiteHelper.PRODUCT_GNAME, strPDGroupName);

        m_mySQLDB.insert(DobbyLiteHelper.TABLE_ROLE_PRODUCT, null, ProductRoleCV);
    }

    /**
     * Clears DesIsLoc in CollectionDesignTable for every collection that holds this design, while
     * DesignMaster's DesIsLoc stays as it was; the integer 0 lands in a text column.
     */
    public void updateFlagSavetoCloud(String strDesignID) {

        ContentValues cv = new ContentValues();
        cv.put(DobbyLiteHelper.DES_ISLOC, 0);

        m_mySQLDB.update(DobbyLiteHelper.TABLE_COLDES_NAME, cv, "DesignID=?", new String[]{String.valueOf(strDesignID)});

    }

    /**
     * Removes the collection from the per-user list, the master table and its design links;
     * DesignMaster rows are not touched, so getOfflineDesignID still lists those designs.
     */
    public void deleteCollection(String strCollectionID) {

        m_mySQLDB.delete(DobbyLiteHelper.TABLE_USERCOLLECTION, "CollectionID=?", new String[]{String.valueOf(strCollectionID)});
        m_mySQLDB.delete(DobbyLiteHelper.TABLE_COLLMASTER, "CollectionID=?", new String[]{String.valueOf(strCollectionID)});
        m_mySQLDB.delete(DobbyLiteHelper.TABLE_COLDES_NAME, "CollectionID=?", new String[]{String.valueOf(strCollectionID)});
    }

    public int getRowCount() {

        // Counts by fetching every CollMaster row and reading the cursor size, so the result is 0
        // when the table is empty.
        String countQuery = "SELECT  * FROM " + DobbyLiteHelper.TABLE_COLLMASTER;

        Cursor cursor = m_mySQLDB.rawQuery(countQuery, null);

        int cnt = cursor.getCount();

        cursor.close();

        return cnt;

    }

    /**
     * Every cursor returned by these query methods belongs to the caller, which must close it when
     * done.
     */
    public Cursor getUserWiseCollections(String strUserId) {

        Cursor collCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_USERCOLLECTION + " where " +
                DobbyLiteHelper.USER_ID + " = ?", new String[]{String.valueOf(strUserId)});

        return collCur;
    }

    public Cursor getCommonCollections() {

        // Matches the text '1' in IsCommonCollection; rows holding any other value, or null, are
        // left out.
        Cursor collCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLLMASTER + " where " +
                DobbyLiteHelper.COLL_ISCOMMON + " = '1'", null);

        return collCur;
    }

    public Cursor getCollections() {

        Cursor collCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLLMASTER, null);

        return collCur;
    }

    /**
     * The typed password goes through passwordHash and is compared with the stored hash, so a row
     * comes back only when both name and password match; an empty cursor means no such user or a
     * wrong password.
     */
    public Cursor getUserByLogin(String Username, String Password) {
        Cursor offlineCollCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_USERMASTER + " where " +
                DobbyLiteHelper.USER_NAME + " = ? and " + DobbyLiteHelper.USER_PASSWORD + " = ?",
                new String[]{String.valueOf(Username), passwordHash(Password)});
        return offlineCollCur;
    }

    // The database keeps a password only as its SHA-256 hash (hex), never the typed text
    public static String passwordHash(String strPassword) {
        try {
            // Each digest byte becomes two lower-case hex digits, for example byte -1 gives "ff",
            // so the result is always 64 characters. String.valueOf turns a null password into the
            // text "null" before hashing. Checked exceptions from the digest or the charset are
            // rethrown unchecked.
            StringBuilder strHex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(strPassword).getBytes("UTF-8")))
                strHex.append(String.format("%02x", b));
            return strHex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up by name alone, with no password; UserName is not unique, so several rows can come
     * back.
     */
    public Cursor getUserByName(String Username) {
        Cursor offlineColl_NameCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_USERMASTER + " where " +
                DobbyLiteHelper.USER_NAME + " = ?", new String[]{String.valueOf(Username)});
        return offlineColl_NameCur;
    }

    public Cursor isDesignBookmarked(String designName, String CollectionId) {

        // Returns only the bookmark flag for this design name within one collection; an empty
        // cursor means the pair is not stored.
        Cursor isBookmarked = m_mySQLDB.rawQuery("select " + DobbyLiteHelper.DES_BOOKMARKED + " from " + DobbyLiteHelper.TABLE_COLDES_NAME +
                " where " + DobbyLiteHelper.DES_NAME + " = ? and " + DobbyLiteHelper.COLL_COLLID + " = ?",
                new String[]{String.valueOf(designName), String.valueOf(CollectionId)});
        return isBookmarked;
    }

    public Cursor getAllDesignBookmarked() {

        // DesignBookmarked is an INTEGER column that defaults to 0, so only rows set to 1 through
        // updateDesignBookmarked are listed.
        Cursor All_Bookmarked = m_mySQLDB.rawQuery("select " + DobbyLiteHelper.DES_ID + "," + DobbyLiteHelper.DES_NAME + "," + DobbyLiteHelper.COLL_COLLID + "," + DobbyLiteHelper.COLL_COLLNAME +
                " from " + DobbyLiteHelper.TABLE_COLDES_NAME + " where " + DobbyLiteHelper.DES_BOOKMARKED + " = 1", null);
        return All_Bookmarked;
    }

    public void updateDesignBookmarked(String designName, String CollectionId, int book) {

        ContentValues bookmarkCV = new ContentValues();
        bookmarkCV.put(DobbyLiteHelper.DES_BOOKMARKED, book);

        // Matches on name and collection, so every row with that design name in that collection
        // gets the same value; any int is stored, though the reads here treat only 1 as
        // bookmarked.
        m_mySQLDB.update(DobbyLiteHelper.TABLE_COLDES_NAME, bookmarkCV, "DesignName=? and " + DobbyLiteHelper.COLL_COLLID + " = ?",
                new String[]{String.valueOf(designName), String.valueOf(CollectionId)});
    }

    public void removeAllDesignBookmarked() {

        ContentValues bookmarkCV = new ContentValues();
        bookmarkCV.put(DobbyLiteHelper.DES_BOOKMARKED, 0);

        // A null where clause updates every row, clearing bookmarks in all collections at once.
        m_mySQLDB.update(DobbyLiteHelper.TABLE_COLDES_NAME, bookmarkCV, null, null);
    }

    public Cursor getOfflineDesignID() {
        // DesIsLoc has text affinity, so SQLite compares the literal 1 as text and rows stored as
        // "1" match.
        Cursor OfflineDesign_IDCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_DESIGN_NAME + " where " +
                DobbyLiteHelper.DES_ISLOC + " = 1", null);
        return OfflineDesign_IDCur;
    }

    public Cursor getOfflineDesignCollID() {
        // Applies the same device-only filter as above, but to design-to-collection links rather
        // than DesignMaster.
        Cursor OfflineDesignColl_IDCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLDES_NAME + " where " +
                DobbyLiteHelper.DES_ISLOC + " = 1", null);
        return OfflineDesignColl_IDCur;
    }

    public Cursor getOfflineCollDesignID(String CollDesignID) {
        // The argument is matched against CollectionID, so the cursor lists every design row
        // linked to that collection.
        Cursor OfflineCollDesign_IDCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLDES_NAME + " where " +
                DobbyLiteHelper.COLL_COLLID + " = ?", new String[]{String.valueOf(CollDesignID)});
        return OfflineCollDesign_IDCur;
    }

    public Cursor getOfflineProdIDGrpID(String CollID) {
        // Returns at most one row because CollectionID is the primary key; its ProductTypeID and
        // ProductGrpID columns come back with it.
        Cursor OfflineProdIDGrpIDCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLLMASTER + " where " +
                DobbyLiteHelper.COLL_COLLID + " = ?", new String[]{String.valueOf(CollID)});
        return OfflineProdIDGrpIDCur;
    }

    public Cursor getCollectionFORProductRole(String strPDTypeID, String strPDGroupID) {
        // Both the type ID and the group ID must match for a collection to be returned.
        Cursor collCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLLMASTER + " where " +
                DobbyLiteHelper.PRODUCT_TID + " = ? and " + DobbyLiteHelper.PRODUCT_GID + " = ?",
                new String[]{String.valueOf(strPDTypeID), String.valueOf(strPDGroupID)});

        return collCur;
    }

    public Cursor getFabrics() {
        Cursor fabCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLDES_NAME, null);

        return fabCur;
    }

    public String getCollectionID(String strCollectionName) {

        Cursor collCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLLMASTER + " where " +
                DobbyLiteHelper.COLL_COLLNAME + " = ?", new String[]{String.valueOf(strCollectionName)});

        // The empty string is returned when no collection has this name or reading fails; with
        // duplicate names, the first row the cursor gives wins.
        String strID = "";

        try {
            if (collCur.moveToFirst()) {
                int nPos = collCur.getColumnIndex(DobbyLiteHelper.COLL_COLLID);
                strID = collCur.getString(nPos);
            }
        } catch (Exception e) {
            e.toString();
        }

        return strID;
    }

    public Cursor getProductGroupName() {

        Cursor productGrpNameCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_ROLE_PRODUCT, null);
        return productGrpNameCur;
    }

    public Cursor getProductName(String strProductType) {

        // Filters role rows on the product type name, not its ID.
        Cursor productNameCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_ROLE_PRODUCT + " where " +
                DobbyLiteHelper.PRODUCT_TNAME + " = ?", new String[]{String.valueOf(strProductType)});

        return productNameCur;
    }

    public Cursor getOfflineCollectionWithoutLogIn() {

        // Selects collections whose product type ID and group ID are both the literal text
        // 'LogOut'.
        Cursor collCur = m_mySQLDB.rawQuery("select * from " + DobbyLiteHelper.TABLE_COLLMASTER + " where " +
                DobbyLiteHelper.PRODUCT_TID + " = 'LogOut' and " + DobbyLiteHelper.PRODUCT_GID + " = 'LogOut'", null);

        return collCur;
    }

    /**
     * Writes all three download fields for one user; with no UserMaster row for this ID the update
     * changes nothing and no row is created.
     */
    public void updateDownloadInfo(String strUSerID, int nDwnLoadedChunk, String strZipFileName, int nTotalChunk) {

        ContentValues cv = new ContentValues();
        cv.put(DobbyLiteHelper.USER_CHUNKDOWNLOADED, nDwnLoadedChunk);
        cv.put(DobbyLiteHelper.USER_ZIPFILENAME, strZipFileName);
        cv.put(DobbyLiteHelper.USER_TOTALNUMCHUNKS, nTotalChunk);

        m_mySQLDB.update(DobbyLiteHelper.TABLE_USERMASTER, cv, DobbyLiteHelper.USER_ID + " = ? ", new String[]{strUSerID});
    }



    /**
     * Stores the value as the downloaded count, so passing 4 makes the next getDownloadDetails
     * report start chunk 5.
     */
    public void updateDownloadedChunks(String strUserId, int nStartChunk) {

        ContentValues cv = new ContentValues();
        cv.put(DobbyLiteHelper.USER_CHUNKDOWNLOADED, nStartChunk);

        m_mySQLDB.update(DobbyLiteHelper.TABLE_USERMASTER, cv, DobbyLiteHelper.USER_ID + " = ? ", new String[]{strUserId});

    }

    public void getDownloadDetails(String strUserId, ParseJSON parseJson) {

        // The column order in this select fixes the indexes 0, 1 and 2 read below.
        Cursor mCursorDownloadinfo = m_mySQLDB.rawQuery("select " + DobbyLiteHelper.USER_TOTALNUMCHUNKS + "," + DobbyLiteHelper.USER_CHUNKDOWNLOADED + "," + DobbyLiteHelper.USER_ZIPFILENAME +
                " from " + DobbyLiteHelper.TABLE_USERMASTER + " where " + DobbyLiteHelper.USER_ID + " = ? ", new String[]{strUserId});

        // UserID is the primary key, so at most one row comes back; when none does, parseJson
        // keeps its earlier values.
        if (mCursorDownloadinfo.moveToFirst()) {
            do {
                parseJson.nNofChunk = mCursorDownloadinfo.getInt(0);
                // resume from the chunk after the last downloaded one
                parseJson.nStartChunk = mCursorDownloadinfo.getInt(1) + 1;
                parseJson.strZipFilePath = mCursorDownloadinfo.getString(2);
            } while (mCursorDownloadinfo.moveToNext());
        }

    }
}
