/* Stand-in for the family server's TCP side: files (voice, images, avatars) and day tracks. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One exchange per connection. Request: a JSON header line ({"op":..,"self":phone,...,"size":n[,"psize":m]})
 * then the raw bytes it announces. Reply: a JSON header line ({"what":code[,"arg1":n][,"data":..][,"size":n]})
 * then the raw bytes it announces.
 */
class TcpHandler implements Runnable {
	private final Store store;
	private final ServerSocket server;
	private final String publicHost;

	TcpHandler(Store store, ServerSocket server, String publicHost) {
		this.store = store;
		this.server = server;
		this.publicHost = publicHost;
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "standin-tcp");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("standin tcp: " + e);
				}
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			b.write(c);
		}
		if (c == -1 && b.size() == 0) {
			throw new IOException("closed");
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] read(DataInputStream in, JsonObject h, String key) throws IOException {
		int n = h.has(key) ? h.get(key).getAsInt() : 0;
		if (n < 0 || n > 32 * 1024 * 1024) {
			throw new IOException("bad size");
		}
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private void serve(Socket sock) {
		try {
			sock.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			JsonObject h = JsonParser.parseString(readLine(in)).getAsJsonObject();
			byte[] body = read(in, h, "size");
			byte[] preview = read(in, h, "psize");
			JsonObject r = new JsonObject();
			byte[] file = handle(h, body, preview, r);
			if (file != null) {
				r.addProperty("size", file.length);
			}
			out.write((r.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			if (file != null) {
				out.write(file);
			}
			out.flush();
		} catch (Exception e) {
			System.err.println("standin tcp serve: " + e);
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private byte[] handle(JsonObject h, byte[] body, byte[] preview, JsonObject r) throws Exception {
		String op = s(h, "op");
		synchronized (store) {
			Store.Account me = store.account(s(h, "self"));
			Store.Family fam = store.familyOf(me);
			if ("voice_up".equals(op) || "image_up".equals(op)) {
				boolean voice = "voice_up".equals(op);
				if (fam == null || body.length == 0) {
					r.addProperty("what", voice ? 30203 : 30210);
					return null;
				}
				Store.Msg m = voice
						? store.addMessage(me, "2", s(h, "text"), s(h, "time"), s(h, "unickname"), s(h, "voice_mins"),
								body, null, null)
						: store.addMessage(me, "3", s(h, "text"), s(h, "time"), s(h, "unickname"), null, null, body,
								preview.length > 0 ? preview : body);
				r.addProperty("what", voice ? 30202 : 30209);
				r.addProperty("data", String.valueOf(m.cid));
				return null;
			}
			if ("voice_get".equals(op) || "preview_get".equals(op) || "image_get".equals(op)) {
				Store.Msg m = store.message(fam, s(h, "cid"));
				byte[] f = m == null ? null
						: "voice_get".equals(op) ? m.voice : "image_get".equals(op) ? m.image : m.preview;
				if (f == null) {
					r.addProperty("what", "voice_get".equals(op) ? 30207 : 30208);
					r.addProperty("data", s(h, "cid"));
					return null;
				}
				r.addProperty("what", "voice_get".equals(op) ? 30204 : "image_get".equals(op) ? 30211 : 30212);
				r.addProperty("data", s(h, "cid"));
				return f;
			}
			if ("icon_up".equals(op)) {
				if (me == null || body.length == 0) {
					r.addProperty("what", 30206);
					return null;
				}
				me.avatarBytes = body;
				store.oneTime(me, 8);
				me.avatar = "http://" + publicHost + "/avatar/" + me.uid + "_" + Integer.toHexString(
						java.util.Arrays.hashCode(body)) + ".jpg";
				r.addProperty("what", 30205);
				r.addProperty("data", me.avatar);
				return null;
			}
			if ("track".equals(op)) {
				Store.Account m = store.account(s(h, "uid"));
				if (m == null || !store.sameFamily(me, m)) {
					r.addProperty("what", 30217);
					return null;
				}
				JsonArray ja;
				try {
					ja = store.dayTrack(m.phone, s(h, "begin"));
				} catch (Exception e) {
					r.addProperty("what", 30217);
					return null;
				}
				r.addProperty("what", 30216);
				r.addProperty("arg1", ja.size());
				r.add("data", ja);
				return null;
			}
			r.addProperty("what", 0);
			return null;
		}
	}
}
