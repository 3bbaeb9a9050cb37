/*
 * Stand-in for the maker's web service (SecurityService/ProductService ".svc/webJson" operations the app
 * POSTs to through com.calvolin.JSONCommunicator.ParseJSON). A small HTTP server that does the work from
 * data it holds in memory, seeded from seed.json (users, roles with product types/groups, designs as .dlt
 * files, collections, colour libraries as .clr files); saves live until it stops.
 * Run from the project root: java -cp <android-all jar> stubs/webservice/WebService.java <port> [seed.json]
 * (org.json comes from the android-all jar). Response layouts are those ParseJSON reads.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebService {

	static JSONArray users, roles, designs, collections, libraries;
	static final Map<String, byte[]> files = new HashMap<>();        // design/library id -> .dlt/.clr bytes, <designId>.m<k> -> colourway k's .jpg
	static final Map<String, JSONObject> tokens = new HashMap<>();   // token -> user
	static final Map<String, byte[]> zips = new HashMap<>();         // zip name -> zip bytes
	public static HttpServer server;                                 // tests stop it to cut the network

	static final String SECURITY = "/SecurityQueryService.svc/webJson/";
	static final String QUERY = "/ProductService/ProductQueryService.svc/webJson/";
	static final String PERSIST = "/ProductService/ProductPersistService.svc/webJson/";
	static final String[] PATHS = {
		"/SecurityService" + SECURITY + "DltValidateUser", "/SecurityServiceForDlt" + SECURITY + "DltValidateUser",
		QUERY + "GetRoleProductConfigurationsForDLT", QUERY + "GetAdvanceTextSearchForDLT",
		QUERY + "SearchCollectionByNameForDLT", QUERY + "GetListOfColorLibraryMasterForDLT",
		QUERY + "GetCollectionMastersForDLT", QUERY + "GetCompressedDesignCollectionsForDLT",
		QUERY + "GetColorMasterbyLibraryIdForDLT",
		PERSIST + "SaveCollectionMastersForAndroid", PERSIST + "SaveDesignCollectionForDltAndroid"};

	public static void main(String[] args) throws Exception {
		File seedFile = new File(args.length > 1 ? args[1] : "stubs/webservice/seed.json");
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
		users = seed.getJSONArray("Users");
		roles = seed.getJSONArray("Roles");
		designs = seed.getJSONArray("Designs");
		collections = seed.getJSONArray("Collections");
		libraries = seed.getJSONArray("ColorLibraries");
		for (int i = 0; i < designs.length(); i++) {
			JSONObject d = designs.getJSONObject(i);
			load(seedFile, d, "DesignId");
			// the design's matching (colourway) images lie beside it: <file>.m1.jpg, .m2.jpg, ...
			String base = new File(seedFile.getParentFile(), d.getString("File")).getPath().replace(".dlt", ".m");
			for (int k = 1; new File(base + k + ".jpg").exists(); k++)
				files.put(d.getString("DesignId") + ".m" + k, Files.readAllBytes(new File(base + k + ".jpg").toPath()));
		}
		for (int i = 0; i < libraries.length(); i++)
			load(seedFile, libraries.getJSONObject(i), "LibraryId");

		server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		for (String path : PATHS)
			server.createContext(path, WebService::handle);
		server.start();
		System.out.println("Web service stand-in listening on port " + args[0]);
	}

	static void load(File seedFile, JSONObject item, String idKey) throws Exception {
		files.put(item.getString(idKey), Files.readAllBytes(new File(seedFile.getParentFile(), item.getString("File")).toPath()));
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String op = path.substring(path.lastIndexOf('/') + 1);
			JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			if (!path.equals(ex.getHttpContext().getPath()) || !"POST".equals(ex.getRequestMethod())) {
				reply(ex, 404, new JSONObject().put("Message", "Unknown operation"));
				return;
			}
			if (op.equals("DltValidateUser")) {
				reply(ex, 200, login(req, ex.getRemoteAddress().getAddress().getHostAddress()));
				return;
			}
			JSONObject tokenHolder = req.has("RoleProductConfigurationFilterDto") ? req.getJSONObject("RoleProductConfigurationFilterDto") : req;
			JSONObject user = tokens.get(String.valueOf(tokenHolder.opt("AuthenticationToken")));
			if (user == null) {
				reply(ex, 401, new JSONObject().put("Message", "Invalid authentication token"));
				return;
			}
			Object resp = answer(op, req, user);
			reply(ex, resp == null ? 404 : 200, resp == null ? new JSONObject().put("Message", "Not found") : resp);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 400, new JSONObject().put("Message", String.valueOf(e)));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	static void reply(HttpExchange ex, int code, Object body) throws Exception {
		byte[] bytes = body.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static JSONObject login(JSONObject req, String ip) throws Exception {
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("UserName").equals(req.optString("UserName")) && user.getString("Password").equals(req.optString("Password"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, user);
				return new JSONObject().put("IsValidUser", true).put("AuthenticationToken", token)
					.put("UserId", user.getString("UserId")).put("RoleId", user.getString("RoleId"))
					.put("IpAddress", ip).put("Message", "Welcome " + user.getString("UserName"));
			}
		}
		return new JSONObject().put("IsValidUser", false).put("Message", "Invalid user name or password");
	}

	static Object answer(String op, JSONObject req, JSONObject user) throws Exception {
		JSONArray out = new JSONArray();
		switch (op) {
		case "GetRoleProductConfigurationsForDLT":
			return role(user).getJSONArray("ProductTypes");
		case "GetAdvanceTextSearchForDLT": {
			JSONObject search = req.getJSONObject("AdvanceTextSearch");
			String text = search.isNull("QueryText") ? "" : search.getString("QueryText").toLowerCase();
			JSONArray found = new JSONArray();
			for (int i = 0; i < designs.length(); i++) {
				JSONObject d = designs.getJSONObject(i);
				if (inGroup(d, search) && d.getString("DesignName").toLowerCase().contains(text))
					found.put(d);
			}
			int start = search.getInt("Start"), end = Math.min(found.length(), start + search.getInt("End"));
			for (int i = start; i < end; i++) {
				JSONObject d = found.getJSONObject(i);
				out.put(new JSONObject().put("DesignId", d.getString("DesignId")).put("DesignName", d.getString("DesignName"))
					.put("ThumbImage", base64(png(files.get(d.getString("DesignId"))))));
			}
			return new JSONObject().put("TotalCount", found.length()).put("DesignMasters", out);
		}
		case "SearchCollectionByNameForDLT": {
			JSONObject search = req.getJSONObject("SearchCollectionByName");
			String text = search.optString("CollectionName").toLowerCase();
			for (int i = 0; i < collections.length(); i++) {
				JSONObject c = collections.getJSONObject(i);
				if (inGroup(c, search) && c.getString("CollectionName").toLowerCase().contains(text))
					out.put(collectionJson(c));
			}
			return new JSONObject().put("CollectionMasters", out);
		}
		case "GetCollectionMastersForDLT": {
			JSONArray types = role(user).getJSONArray("ProductTypes");
			for (int i = 0; i < collections.length(); i++)
				for (int k = 0; k < types.length(); k++)
					if (collections.getJSONObject(i).getString("ProductTypeId").equals(types.getJSONObject(k).getString("ProductTypeId")))
						out.put(collectionJson(collections.getJSONObject(i)));
			return new JSONObject().put("CollectionMasters", out);
		}
		case "GetListOfColorLibraryMasterForDLT":
			for (int i = 0; i < libraries.length(); i++)
				out.put(new JSONObject().put("LibraryId", libraries.getJSONObject(i).getString("LibraryId"))
					.put("LibraryName", libraries.getJSONObject(i).getString("LibraryName")));
			return new JSONObject().put("ColorLibraryMasters", out);
		case "GetColorMasterbyLibraryIdForDLT": {
			JSONArray ids = req.getJSONArray("LibraryIds");
			for (int k = 0; k < ids.length(); k++) {
				JSONObject lib = find(libraries, "LibraryId", ids.getString(k));
				if (lib != null)
					out.put(new JSONObject().put("LibraryId", lib.getString("LibraryId")).put("LibraryName", lib.getString("LibraryName"))
						.put("ClrFile", base64(files.get(lib.getString("LibraryId")))));
			}
			return new JSONObject().put("ColorLibraries", out);
		}
		case "GetCompressedDesignCollectionsForDLT":
			return compressed(req);
		case "SaveCollectionMastersForAndroid":
			return saveCollections(req);
		case "SaveDesignCollectionForDltAndroid":
			return saveDesigns(req);
		}
		return null;
	}

	static JSONObject role(JSONObject user) throws Exception {
		return find(roles, "RoleId", user.getString("RoleId"));
	}

	static boolean inGroup(JSONObject item, JSONObject filter) throws Exception {
		return item.getString("ProductTypeId").equals(filter.optString("ProductTypeId"))
			&& item.getString("ProductGroupId").equals(filter.optString("ProductGroupId"));
	}

	static JSONObject find(JSONArray items, String idKey, String id) throws Exception {
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString(idKey).equals(id))
				return items.getJSONObject(i);
		return null;
	}

	static JSONObject collectionJson(JSONObject c) throws Exception {
		JSONArray ids = c.getJSONArray("DesignIds");
		return new JSONObject().put("CollectionMasterId", c.getString("CollectionMasterId")).put("CollectionName", c.getString("CollectionName"))
			.put("Count", ids.length()).put("CollectionImage", ids.length() == 0 ? JSONObject.NULL : base64(png(files.get(ids.getString(0)))));
	}

	/** The PNG of a .dlt's design block (offset 20 + thumbnail length, then width, height, offset, length). */
	static byte[] png(byte[] dlt) {
		try {
			ByteBuffer b = ByteBuffer.wrap(dlt).order(ByteOrder.LITTLE_ENDIAN);
			int start = 20 + b.getInt(16) + 16;
			return Arrays.copyOfRange(dlt, start, start + b.getInt(start - 4));
		} catch (Exception e) {
			return null;
		}
	}

	static Object base64(byte[] bytes) {
		return bytes == null ? JSONObject.NULL : Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Without "ZipName": zips the collections and answers {"ZipName","TotalChunks"}. The zip holds
	 * collections.json ([{"CollectionMasterId","CollectionName","ProductTypeId","ProductGroupId",
	 * "Designs":[{"DesignId","DesignName"}]}]) and <collId>/<designId>.dlt and .png; with "WithMatchingImages" true
	 * also <collId>/<designId>.m<k>.jpg, the picture of the design's k-th colourway.
	 * With "ZipName" and "ChunkIndex" k (1-based): answers {"Chunk":base64 of bytes (k-1)*size .. k*size}
	 * (a ChunckSize of 0 makes the whole zip one chunk).
	 */
	static JSONObject compressed(JSONObject req) throws Exception {
		long size = req.getLong("ChunckSize");
		if (req.has("ZipName")) {
			byte[] zip = zips.get(req.getString("ZipName"));
			int k = req.getInt("ChunkIndex");
			if (zip == null || k < 1 || (k - 1) * size >= zip.length)
				return null;
			byte[] chunk = Arrays.copyOfRange(zip, (int) ((k - 1) * size), size > 0 ? (int) Math.min(zip.length, k * size) : zip.length);
			return new JSONObject().put("Chunk", base64(chunk));
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zout = new ZipOutputStream(bos);
		JSONArray manifest = new JSONArray(), ids = req.getJSONArray("CollectionMasterIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = find(collections, "CollectionMasterId", ids.getString(i));
			if (c == null)
				return null;
			JSONArray list = new JSONArray(), designIds = c.getJSONArray("DesignIds");
			for (int k = 0; k < designIds.length(); k++) {
				JSONObject d = find(designs, "DesignId", designIds.getString(k));
				byte[] dlt = files.get(d.getString("DesignId")), png = png(dlt);
				list.put(new JSONObject().put("DesignId", d.getString("DesignId")).put("DesignName", d.getString("DesignName")));
				entry(zout, c.getString("CollectionMasterId") + "/" + d.getString("DesignId") + ".dlt", dlt);
				entry(zout, c.getString("CollectionMasterId") + "/" + d.getString("DesignId") + ".png", png == null ? new byte[0] : png);
				for (int m = 1; req.optBoolean("WithMatchingImages") && files.containsKey(d.getString("DesignId") + ".m" + m); m++)
					entry(zout, c.getString("CollectionMasterId") + "/" + d.getString("DesignId") + ".m" + m + ".jpg", files.get(d.getString("DesignId") + ".m" + m));
			}
			manifest.put(new JSONObject().put("CollectionMasterId", c.getString("CollectionMasterId")).put("CollectionName", c.getString("CollectionName"))
				.put("ProductTypeId", c.getString("ProductTypeId")).put("ProductGroupId", c.getString("ProductGroupId")).put("Designs", list));
		}
		entry(zout, "collections.json", manifest.toString().getBytes("UTF-8"));
		zout.close();
		byte[] zip = bos.toByteArray();
		String name = UUID.randomUUID() + ".zip";
		zips.put(name, zip);
		long chunks = size > 0 ? (zip.length + size - 1) / size : 1;
		return new JSONObject().put("ZipName", name).put("TotalChunks", chunks);
	}

	static void entry(ZipOutputStream zout, String name, byte[] bytes) throws Exception {
		zout.putNextEntry(new ZipEntry(name));
		zout.write(bytes);
		zout.closeEntry();
	}

	/** Creates each collection under a new id, linking the referenced existing designs; a taken name is refused. */
	static JSONObject saveCollections(JSONObject req) throws Exception {
		JSONArray masters = req.getJSONArray("CollectionMasters");
		for (int i = 0; i < masters.length(); i++) {
			JSONObject m = masters.getJSONObject(i);
			if (find(collections, "CollectionName", m.getString("CollectionName")) != null)
				return new JSONObject().put("IsSaved", false);
			JSONArray designIds = new JSONArray(), refs = m.optJSONArray("DesignMasters");
			for (int k = 0; refs != null && k < refs.length(); k++)
				if (find(designs, "DesignId", refs.getJSONObject(k).getString("DesignId")) != null)
					designIds.put(refs.getJSONObject(k).getString("DesignId"));
			collections.put(newCollection(UUID.randomUUID().toString(), m, designIds));
		}
		return new JSONObject().put("IsSaved", true);
	}

	static JSONObject newCollection(String id, JSONObject m, JSONArray designIds) throws Exception {
		return new JSONObject().put("CollectionMasterId", id).put("CollectionName", m.getString("CollectionName"))
			.put("CreatedBy", m.getString("CreatedBy")).put("ProductTypeId", m.getString("ProductTypeId"))
			.put("ProductGroupId", m.getString("ProductGroupId")).put("DesignIds", designIds);
	}

	/** Stores each uploaded .dlt as a new design in the collection, creating the collection if it is unknown. */
	static JSONObject saveDesigns(JSONObject req) throws Exception {
		JSONObject m = req.getJSONObject("CollectionMaster");
		String id = m.getString("CollectionMasterId");
		JSONObject c = find(collections, "CollectionMasterId", id);
		if (c == null) {
			c = newCollection(id, m, new JSONArray());
			collections.put(c);
		}
		boolean saved = true;
		JSONArray list = m.getJSONArray("DesignMasters");
		for (int k = 0; k < list.length(); k++) {
			JSONObject dm = list.getJSONObject(k);
			String dlt = dm.optString("strDltFile");
			if (dm.isNull("strDltFile") || dlt.equals("null")) {
				saved = false;
				continue;
			}
			String designId = UUID.randomUUID().toString();
			files.put(designId, Base64.getMimeDecoder().decode(dlt));
			designs.put(new JSONObject().put("DesignId", designId).put("DesignName", dm.getString("DesignName"))
				.put("ProductTypeId", dm.getString("ProductTypeId")).put("ProductGroupId", dm.getString("ProductGroupId")));
			c.getJSONArray("DesignIds").put(designId);
		}
		return new JSONObject().put("IsSaved", saved);
	}
}
