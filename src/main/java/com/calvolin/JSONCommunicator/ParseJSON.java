package com.calvolin.JSONCommunicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.dobbylite_viewer.ProgressObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Talks to the web service: POSTs the callers' JSON to one endpoint URL and parses the answers.
 * No method throws; a failed call leaves the results empty (null body, nothing parsed).
 * The compressed collection download runs in chunks numbered 1..nNofChunk; the DB keeps the last
 * chunk stored, so DBAdapter.getDownloadDetails gives the next one as nStartChunk.
 */
public class ParseJSON {

	public ProgressObserver observer;
	public int nNofChunk;
	public int nStartChunk;
	public String strZipFilePath;

	String m_strURL;
	Context m_context;
	boolean m_bIsValidUser, m_bIsSave, m_bDownloadCompleted;
	String m_strAuthToken, m_strUserId, m_strRollId, m_strIpAddress, m_strMessage;
	String m_strRollProductConfig;
	ArrayList<RollProductConfigResult> m_cRollProductConfig;
	ArrayList<SearchResult> m_cSearchResult = new ArrayList<SearchResult>();
	int m_nDesignCount;
	JSONObject m_jDownloadReq;

	public ParseJSON(String strURL) {
		m_strURL = strURL;
	}

	public ParseJSON(String strURL, Context context) {
		m_strURL = strURL;
		m_context = context;
	}

	/** POSTs the body as application/json; returns the response text, or null on any failure. */
	String post(String strBody) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(m_strURL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(strBody.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			String strResp = new String(readAll(in), "UTF-8");
			in.close();
			conn.disconnect();
			return strResp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	public String readJSON(JSONObject jReq) {
		return post(jReq.toString());
	}

	public void readLoginAuthJSON(String strUserName, String strPassword) {
		m_bIsValidUser = false;
		m_strMessage = null;
		try {
			JSONObject jReq = new JSONObject();
			jReq.put("UserName", strUserName);
			jReq.put("Password", strPassword);
			JSONObject jObj = new JSONObject(post(jReq.toString()));
			m_bIsValidUser = jObj.optBoolean("IsValidUser");
			m_strAuthToken = jObj.optString("AuthenticationToken", null);
			m_strUserId = jObj.optString("UserId", null);
			m_strRollId = jObj.optString("RoleId", null);
			m_strIpAddress = jObj.optString("IpAddress", null);
			m_strMessage = jObj.optString("Message", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getIsValidUser() { return m_bIsValidUser; }
	public String getAuthToken() { return m_strAuthToken; }
	public String getUserId() { return m_strUserId; }
	public String getRollId() { return m_strRollId; }
	public String getIpAddress() { return m_strIpAddress; }
	public String getMessage() { return m_strMessage; }

	public void readRoleProductConfig(JSONObject jReq) {
		m_strRollProductConfig = post(jReq.toString());
	}

	public String getRollProductConfig() { return m_strRollProductConfig; }

	/** [{"ProductTypeId","ProductTypeName","ProductGroups":[{"ProductGroupId","ProductGroupName"}]}] */
	public void parseRoleProductConfig(String strRaw) {
		m_cRollProductConfig = null;
		try {
			JSONArray jTypes = new JSONArray(strRaw);
			ArrayList<RollProductConfigResult> list = new ArrayList<RollProductConfigResult>();
			for (int i = 0; i < jTypes.length(); i++) {
				JSONObject jType = jTypes.getJSONObject(i);
				RollProductConfigResult result = new RollProductConfigResult();
				result.strProductTypeId = jType.getString("ProductTypeId");
				result.strProductTypeName = jType.getString("ProductTypeName");
				result.productGroup = new ArrayList<RollProductConfigResult.ProductGroup>();
				JSONArray jGroups = jType.getJSONArray("ProductGroups");
				for (int j = 0; j < jGroups.length(); j++) {
					RollProductConfigResult.ProductGroup group = result.new ProductGroup();
					group.strProductGroupId = jGroups.getJSONObject(j).getString("ProductGroupId");
					group.strProductGroupName = jGroups.getJSONObject(j).getString("ProductGroupName");
					result.productGroup.add(group);
				}
				list.add(result);
			}
			if (list.size() > 0)
				m_cRollProductConfig = list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<RollProductConfigResult> getRollProductConfigResults() { return m_cRollProductConfig; }

	/** Adds one result per entry of jArr[strIdKey/strNameKey]; a base64 PNG under strImageKey becomes thunbList.get(0). */
	void addResults(JSONArray jArr, String strIdKey, String strNameKey, String strImageKey, boolean bIsNew) throws Exception {
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jObj = jArr.getJSONObject(i);
			SearchResult result = new SearchResult();
			result.strCollectionId = jObj.getString(strIdKey);
			result.strCollectionName = jObj.getString(strNameKey);
			result.nCount = jObj.optInt("Count");
			result.isNew = bIsNew;
			result.thunbList = new ArrayList<Bitmap>();
			String strImage = strImageKey == null || jObj.isNull(strImageKey) ? null : jObj.getString(strImageKey);
			byte[] bImage = strImage == null ? null : Base64.decode(strImage, Base64.DEFAULT);
			result.thunbList.add(bImage == null ? null : BitmapFactory.decodeByteArray(bImage, 0, bImage.length));
			m_cSearchResult.add(result);
		}
	}

	/** {"TotalCount":n,"DesignMasters":[{"DesignId","DesignName","ThumbImage"}]}; pages add up. */
	public void parseTextSearch(String strJson) {
		try {
			JSONObject jObj = new JSONObject(strJson);
			m_nDesignCount = jObj.getInt("TotalCount");
			addResults(jObj.getJSONArray("DesignMasters"), "DesignId", "DesignName", "ThumbImage", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDesignCount() { return m_nDesignCount; }

	/** {"CollectionMasters":[{"CollectionMasterId","CollectionName","Count","CollectionImage"}]} */
	public void parseCollectionMaster(String strJson) {
		try {
			addResults(new JSONObject(strJson).getJSONArray("CollectionMasters"), "CollectionMasterId", "CollectionName", "CollectionImage", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseGetCollection(String strJson) {
		parseCollectionMaster(strJson);
	}

	/** {"ColorLibraryMasters":[{"LibraryId","LibraryName"}]} */
	public void parseGetListOfColorLibraryMaster(String strJson) {
		try {
			addResults(new JSONObject(strJson).getJSONArray("ColorLibraryMasters"), "LibraryId", "LibraryName", null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<SearchResult> getCollectionMastSearch() { return m_cSearchResult; }

	public void clearJson() {
		m_cSearchResult.clear();
		m_nDesignCount = 0;
	}

	/** {"IsSaved":bool} */
	public void parseSaveDsnForDLT(String strJson) {
		m_bIsSave = false;
		try {
			m_bIsSave = new JSONObject(strJson).getBoolean("IsSaved");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getIsSave() { return m_bIsSave; }

	/** {"ColorLibraries":[{"LibraryId","LibraryName","ClrFile":base64}]} -> dirPath/<LibraryName>.clr */
	public void parseColorPalleteForDLT(String strJson, String strDirPath) {
		m_bIsSave = false;
		try {
			JSONArray jLibs = new JSONObject(strJson).getJSONArray("ColorLibraries");
			new File(strDirPath).mkdirs();
			for (int i = 0; i < jLibs.length(); i++) {
				JSONObject jLib = jLibs.getJSONObject(i);
				String strName = new File(jLib.getString("LibraryName") + ".clr").getName();
				FileOutputStream out = new FileOutputStream(new File(strDirPath, strName));
				out.write(Base64.decode(jLib.getString("ClrFile"), Base64.DEFAULT));
				out.close();
			}
			m_bIsSave = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a compressed download: the server answers {"ZipName","TotalChunks"}; the zip path and
	 * total are stored for the logged-in user with 0 chunks done. strZipFilePath stays null until
	 * this succeeds, and downloadFiles() retries it then.
	 */
	public void startZipDownload(JSONObject jReq, Context context) {
		m_context = context;
		m_jDownloadReq = jReq;
		m_bDownloadCompleted = false;
		strZipFilePath = null;
		try {
			JSONObject jObj = new JSONObject(post(jReq.toString()));
			String strPath = new File(m_context.getFilesDir(), new File(jObj.getString("ZipName")).getName()).getAbsolutePath();
			nNofChunk = jObj.getInt("TotalChunks");
			nStartChunk = 1;
			DBAdapter db = new DBAdapter(m_context, "DobbyLiteDB");
			db.open();
			db.updateDownloadInfo(UserInfo.getInstance().strUserId, 0, strPath, nNofChunk);
			strZipFilePath = strPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches chunks nStartChunk..nNofChunk (the start request plus "ZipName" and 1-based "ChunkIndex";
	 * answer {"Chunk":base64}) and appends them to the zip. A failure stops here; the next call resumes.
	 */
	public void downloadFiles() {
		if (strZipFilePath == null)
			startZipDownload(m_jDownloadReq, m_context);
		if (strZipFilePath == null)
			return;
		String strUserId = UserInfo.getInstance().strUserId;
		DBAdapter db = new DBAdapter(m_context, "DobbyLiteDB");
		db.open();
		db.getDownloadDetails(strUserId, this);
		for (int k = nStartChunk; k <= nNofChunk; k++) {
			try {
				JSONObject jReq = new JSONObject(m_jDownloadReq.toString());
				jReq.put("ZipName", new File(strZipFilePath).getName());
				jReq.put("ChunkIndex", k);
				byte[] bChunk = Base64.decode(new JSONObject(post(jReq.toString())).getString("Chunk"), Base64.DEFAULT);
				FileOutputStream out = new FileOutputStream(strZipFilePath, true);
				out.write(bChunk);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			db.updateDownloadedChunks(strUserId, k);
			nStartChunk = k + 1;
			if (observer != null)
				observer.publishProgress(k * 100 / nNofChunk);
		}
		m_bDownloadCompleted = true;
	}

	public boolean isDownloadCompleted() { return m_bDownloadCompleted; }

	public void setDownloadCompleted(boolean bCompleted) { m_bDownloadCompleted = bCompleted; }

	/**
	 * Unpacks the zip: "collections.json" = [{"CollectionMasterId","CollectionName","ProductTypeId",
	 * "ProductGroupId","Designs":[{"DesignId","DesignName"}]}], and per design <collId>/<designId>.dlt
	 * and .png. Writes files/DobbyCollection/<collId>/<name>.dlt, <name>.png, BestFit/ and ZoomImage/
	 * copies of the png, and the DB rows, as a stored collection.
	 */
	public void CopyFromZip() {
		try {
			HashMap<String, byte[]> entries = new HashMap<String, byte[]>();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(strZipFilePath));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
				entries.put(entry.getName(), readAll(zin));
			zin.close();

			UserInfo cUserInfo = UserInfo.getInstance();
			DBAdapter db = new DBAdapter(m_context, "DobbyLiteDB");
			db.open();
			JSONArray jColls = new JSONArray(new String(entries.get("collections.json"), "UTF-8"));
			for (int i = 0; i < jColls.length(); i++) {
				JSONObject jColl = jColls.getJSONObject(i);
				String strCollId = new File(jColl.getString("CollectionMasterId")).getName();
				String strCollName = jColl.getString("CollectionName");
				File collDir = new File(m_context.getFilesDir(), "DobbyCollection/" + strCollId);
				new File(collDir, "BestFit").mkdirs();
				new File(collDir, "ZoomImage").mkdirs();
				if (!cUserInfo.m_strArrayCollIDs.contains(strCollId)) {
					db.insertUserCollectionRow(cUserInfo.strUserId, strCollId, strCollName);
					cUserInfo.m_strArrayCollName.add(strCollName);
					cUserInfo.m_strArrayCollIDs.add(strCollId);
				}
				db.insertCollectionRow(strCollId, strCollName, jColl.getString("ProductTypeId"), jColl.getString("ProductGroupId"), "1", "0", "0");
				JSONArray jDesigns = jColl.getJSONArray("Designs");
				for (int k = 0; k < jDesigns.length(); k++) {
					String strDesId = jDesigns.getJSONObject(k).getString("DesignId");
					String strDesName = new File(jDesigns.getJSONObject(k).getString("DesignName")).getName();
					byte[] bPng = entries.get(strCollId + "/" + strDesId + ".png");
					writeFile(new File(collDir, strDesName + ".dlt"), entries.get(strCollId + "/" + strDesId + ".dlt"));
					writeFile(new File(collDir, strDesName + ".png"), bPng);
					writeFile(new File(collDir, "BestFit/" + strDesName + ".png"), bPng);
					writeFile(new File(collDir, "ZoomImage/" + strDesName + ".png"), bPng);
					for (int m = 1; entries.containsKey(strCollId + "/" + strDesId + ".m" + m + ".jpg"); m++) {
						byte[] bJpg = entries.get(strCollId + "/" + strDesId + ".m" + m + ".jpg");
						writeFile(new File(collDir, strDesName + ".m" + m + "t.jpg"), bJpg);
						writeFile(new File(collDir, "BestFit/" + strDesName + ".m" + m + "b.jpg"), bJpg);
						writeFile(new File(collDir, "ZoomImage/" + strDesName + ".m" + m + "z.jpg"), bJpg);
					}
					db.insertDesignRow(strDesId, strDesName, "1", "0", "0");
					if (db.isDesignBookmarked(strDesName, strCollId).getCount() == 0)
						db.insertCollDesignRow(strDesId, strDesName, strCollId, strCollName, "0");
				}
			}
			new File(strZipFilePath).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void writeFile(File file, byte[] data) throws java.io.IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
