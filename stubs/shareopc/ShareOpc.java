/*
 * Every path under /ShareOpc/ goes through handle: query parameters are URL-decoded into a map,
 * and under the object's lock a path that is a key of files is sent back as bytes, with a Range
 * header giving a 206 slice. Any other path goes to call(), and its result is wrapped as JSON.
 * Users, categories and commodities draw ids from one shared counter. Uploads are stored as
 * image/<commodity>_<n>.jpg both in files and in the commodity's photo_list. Transient fields keep
 * owner ids out of the JSON. The lists and the map are public, and the tests edit them directly.
 */
package shareopc;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stub of ShareOpc, the app's server, which can't be had: a small in-memory
 * server on the JDK's HttpServer under /ShareOpc/, with the calls that the app
 * makes (GET query parameters in, JSON with success, error_msg and data out)
 * and the uploaded photos served back with Range. Started by the tests and
 * the start in the same JVM, with one owner account.
 */
public class ShareOpc implements HttpHandler {

	public static class User {
		public int user_id;
		public String user_name;
		public String password;
		public int attach_to;
	}

	public static class Category {
		public int category_id;
		public String category_name;
		public transient int user_id;
	}

	public static class Commodity {
		public int commodity_id;
		public String commodity_description;
		public String update_time;
		public List<String> photo_list = new ArrayList<String>();
		public transient int user_id;
		public transient int category_id;
	}

	public static class Photo {
		public String url;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Commodity> commodities = new ArrayList<Commodity>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1;
	private HttpServer server;

	/** Starts the server on 127.0.0.1:port (0: any free port) with one owner account. */
	public static ShareOpc start(int port, String owner, String password) throws Exception {
		ShareOpc stub = new ShareOpc();
		stub.addUser(owner, password, 0);
		stub.listen(port);
		return stub;
	}

	private void listen(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ShareOpc/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ShareOpc/";
	}

	public synchronized User addUser(String name, String password, int attachTo) {
		User u = new User();
		u.user_id = nextId++;
		u.user_name = name;
		u.password = password;
		u.attach_to = attachTo;
		users.add(u);
		return u;
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String call = ex.getRequestURI().getPath().substring("/ShareOpc/".length());
			Map<String, String> p = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int i = pair.indexOf('=');
					p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			byte[] body = read(ex.getRequestBody());
			Object data;
			synchronized (this) {
				if (files.containsKey(call)) {
					sendFile(ex, files.get(call));
					return;
				}
				data = call(call, p, body);
			}
			Map<String, Object> resp = new LinkedHashMap<String, Object>();
			if (data instanceof String) {
				resp.put("success", false);
				resp.put("error_msg", data);
			} else {
				resp.put("success", true);
				resp.put("data", data);
			}
			send(ex, HttpURLConnection.HTTP_OK, new Gson().toJson(resp).getBytes("UTF-8"), "application/json;charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, new byte[0], "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	/** Does one call; a String answer is the error message. */
	private Object call(String call, Map<String, String> p, byte[] body) throws Exception {
		int userId = p.containsKey("user_id") ? Integer.parseInt(p.get("user_id")) : 0;
		int type = p.containsKey("type") ? Integer.parseInt(p.get("type")) : 0;
		if (call.equals("login")) {
			for (User u : users) {
				if (u.user_name.equals(p.get("userName")) && u.password.equals(p.get("password"))) {
					return u;
				}
			}
			return "用户名或密码错误";
		} else if (call.equals("user_list")) {
			List<User> list = new ArrayList<User>();
			for (User u : users) {
				if (u.attach_to == userId) {
					list.add(u);
				}
			}
			return list;
		} else if (call.equals("maintain_user")) {
			if (type == 1) {
				for (User u : users) {
					if (u.user_name.equals(p.get("user_name"))) {
						return "用户名已存在";
					}
				}
				return addUser(p.get("user_name"), p.get("password"),
						Integer.parseInt(p.get("attach_to_id")));
			}
			for (Iterator<User> it = users.iterator(); it.hasNext();) {
				User u = it.next();
				if (u.user_id == userId) {
					if (type == 2) {
						u.user_name = p.get("user_name");
						u.password = p.get("password");
					} else {
						it.remove();
					}
					return u;
				}
			}
			return "用户不存在";
		} else if (call.equals("category_list")) {
			List<Category> list = new ArrayList<Category>();
			for (Category c : categories) {
				if (c.user_id == userId) {
					list.add(c);
				}
			}
			return list;
		} else if (call.equals("maintain_category")) {
			if (type == 1) {
				Category c = new Category();
				c.category_id = nextId++;
				c.category_name = p.get("category_name");
				c.user_id = userId;
				categories.add(c);
				return c;
			}
			for (Iterator<Category> it = categories.iterator(); it.hasNext();) {
				Category c = it.next();
				if (c.category_id == Integer.parseInt(p.get("category_id")) && c.user_id == userId) {
					if (type == 2) {
						c.category_name = p.get("category_name");
					} else {
						it.remove();
					}
					return c;
				}
			}
			return "分类不存在";
		} else if (call.equals("add_commodity")) {
			Commodity c = new Commodity();
			c.commodity_id = nextId++;
			c.user_id = userId;
			c.category_id = Integer.parseInt(p.get("category_id"));
			c.commodity_description = p.get("commodity_description");
			c.update_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
			commodities.add(c);
			return c;
		} else if (call.equals("upload_photo")) {
			Commodity c = find(userId, Integer.parseInt(p.get("commodity_id")));
			if (c == null || body.length == 0) {
				return "上传失败";
			}
			String path = "image/" + c.commodity_id + "_" + (c.photo_list.size() + 1) + ".jpg";
			files.put(path, body);
			c.photo_list.add(path);
			return null;
		} else if (call.equals("maintain_commodity")) {
			Commodity c = find(userId, Integer.parseInt(p.get("commodity_id")));
			if (c == null || type != 1) {
				return "删除失败";
			}
			commodities.remove(c);
			return null;
		} else if (call.equals("commodity_list")) {
			List<Commodity> list = list(userId, type == 1, Integer.parseInt(p.get("category_id")));
			int size = Integer.parseInt(p.get("page_size"));
			int from = (Integer.parseInt(p.get("page_no")) - 1) * size;
			return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
		} else if (call.equals("photo_list")) {
			List<Photo> list = new ArrayList<Photo>();
			for (Commodity c : list(userId, true, -1)) {
				for (String path : c.photo_list) {
					Photo photo = new Photo();
					photo.url = path;
					list.add(photo);
				}
			}
			return list;
		}
		throw new Exception("no such call: " + call);
	}

	private Commodity find(int userId, int commodityId) {
		for (Commodity c : commodities) {
			if (c.commodity_id == commodityId && c.user_id == userId) {
				return c;
			}
		}
		return null;
	}

	/** The user's commodities, newest first; today's only, or of one category (-1 all). */
	private List<Commodity> list(int userId, boolean today, int categoryId) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		List<Commodity> list = new ArrayList<Commodity>();
		for (Commodity c : commodities) {
			if (c.user_id == userId && (!today || c.update_time.startsWith(day))
					&& (categoryId == -1 || c.category_id == categoryId)) {
				list.add(0, c);
			}
		}
		Collections.sort(list, new Comparator<Commodity>() {
			public int compare(Commodity a, Commodity b) {
				return b.update_time.compareTo(a.update_time);
			}
		});
		return list;
	}

	private void sendFile(HttpExchange ex, byte[] file) throws Exception {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null) {
			send(ex, HttpURLConnection.HTTP_OK, file, "image/jpeg");
			return;
		}
		String[] r = range.substring("bytes=".length()).split("-");
		int start = Integer.parseInt(r[0]);
		int end = r.length > 1 ? Math.min(Integer.parseInt(r[1]), file.length - 1) : file.length - 1;
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
		byte[] part = new byte[end - start + 1];
		System.arraycopy(file, start, part, 0, part.length);
		send(ex, HttpURLConnection.HTTP_PARTIAL, part, "image/jpeg");
	}

	private void send(HttpExchange ex, int code, byte[] body, String contentType) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
