package calbelia.mafamily.model;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mofind.android.base.L;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.utils.SPUtils;

/**
 * 与服务器的TCP通讯：语音、图片、头像文件的上传下载和位置记录查询。
 * <p>
 * 每次交换一个连接：先发一行JSON头（{"op":..,"self":本机账号,...,"size":n[,"psize":m]}）再发文件字节；
 * 服务器回一行JSON头（{"what":code[,"arg1":n][,"data":..][,"size":n]}）再回文件字节。
 * 结果在主线程发给所有注册的Handler。地址：系统属性 mafamily.server.host、mafamily.tcp.port（默认 9601），
 * 超时 mafamily.socket.timeout（毫秒）。请求按调用顺序一个一个处理。
 */
public class TCPSocket {
	private static final String TAG = "TCPSocket";
	public static final String PORT_PROPERTY = "mafamily.tcp.port";
	public static final int DEFAULT_PORT = 9601;

	private static TCPSocket instance;

	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TCPSocket");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized TCPSocket getInstance() {
		if (instance == null) {
			instance = new TCPSocket();
		}
		return instance;
	}

	public void registerCallBackHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void unregisterCallBackHandler(Handler handler) {
		handlers.remove(handler);
	}

	/** 每个Handler得到自己的obj */
	private interface Obj {
		Object make();
	}

	private void dispatch(final int what, final int arg1, final Obj obj) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Handler h : handlers) {
					Message msg = h.obtainMessage(what, arg1, 0, obj == null ? null : obj.make());
					h.sendMessage(msg);
				}
			}
		});
	}

	private static Obj text(final String s) {
		return new Obj() {
			@Override
			public Object make() {
				return s;
			}
		};
	}

	/** 服务器的一次应答：头和文件 */
	private static class Reply {
		JSONObject head;
		byte[] file;
	}

	/** 在工作线程上完成一次交换 */
	private Reply exchange(JSONObject head, byte[] body, byte[] preview) throws Exception {
		int timeout = (int) UDPSocket.timeout();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(UDPSocket.host(), UDPSocket.port(PORT_PROPERTY, DEFAULT_PORT)), timeout);
			s.setSoTimeout(timeout);
			if (body != null) {
				head.put("size", body.length);
			}
			if (preview != null) {
				head.put("psize", preview.length);
			}
			OutputStream out = s.getOutputStream();
			out.write((head.toString() + "\n").getBytes("UTF-8"));
			if (body != null) {
				out.write(body);
			}
			if (preview != null) {
				out.write(preview);
			}
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			Reply r = new Reply();
			r.head = new JSONObject(readLine(in));
			int size = r.head.optInt("size", 0);
			r.file = new byte[size];
			in.readFully(r.file);
			return r;
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			b.write(c);
		}
		if (c == -1 && b.size() == 0) {
			throw new IOException("connection closed");
		}
		return new String(b.toByteArray(), "UTF-8");
	}

	private static JSONObject head(String op) throws Exception {
		JSONObject o = new JSONObject();
		o.put("op", op);
		o.put("self", SPUtils.getUID());
		return o;
	}

	private static byte[] readFile(String path) throws IOException {
		if (path == null) {
			throw new IOException("no file");
		}
		File f = new File(path);
		byte[] b = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			new DataInputStream(in).readFully(b);
		} finally {
			in.close();
		}
		return b;
	}

	private static void writeFile(String path, byte[] data) throws IOException {
		File f = new File(path);
		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(path + ".part");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(f)) {
			throw new IOException("cannot write " + path);
		}
	}

	/** 聊天文件目录（与聊天页面相同：有SD卡时在SD卡上） */
	private static String chatDir(String name) {
		String path = FS.getInstance().getFilesDir().getAbsolutePath() + File.separator + "MABaby" + File.separator
				+ name;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory() + File.separator + "MABaby/" + name;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	private static String cidFileName(String cid) {
		return new File(String.valueOf(cid)).getName();
	}

	private static void chatMeta(JSONObject h, MessageBean bean) throws Exception {
		h.put("fid", bean.getFid());
		h.put("uid", bean.getUid());
		h.put("unickname", bean.getUnickname());
		h.put("time", bean.getTime());
		h.put("text", bean.getText() == null ? "" : bean.getText());
	}

	// ---------------------------------------------------------------- 聊天上传

	/** 上传语音（voice_path 处的文件）：30202，obj 为CID / 30203 失败 */
	public void send_voice(final MessageBean bean) {
		final JSONObject h;
		try {
			h = head("voice_up");
			chatMeta(h, bean);
			h.put("voice_mins", bean.getVoice_mins());
		} catch (Exception e) {
			dispatch(30203, 0, null);
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Reply r = exchange(h, readFile(bean.getVoice_path()), null);
					int what = r.head.optInt("what");
					if (what == 30202) {
						dispatch(30202, 0, text(r.head.optString("data")));
						return;
					}
				} catch (Exception e) {
					L.e(TAG, "send voice failed", e);
				}
				dispatch(30203, 0, null);
			}
		});
	}

	/** 上传图片（image_path 原图和 image_preview_path 缩略图）：30209，obj 为CID / 30210 失败 */
	public void send_image(final MessageBean bean) {
		final JSONObject h;
		try {
			h = head("image_up");
			chatMeta(h, bean);
		} catch (Exception e) {
			dispatch(30210, 0, null);
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] full = readFile(bean.getImage_path());
					byte[] preview = full;
					if (bean.getImage_preview_path() != null && new File(bean.getImage_preview_path()).exists()) {
						preview = readFile(bean.getImage_preview_path());
					}
					Reply r = exchange(h, full, preview);
					if (r.head.optInt("what") == 30209) {
						dispatch(30209, 0, text(r.head.optString("data")));
						return;
					}
				} catch (Exception e) {
					L.e(TAG, "send image failed", e);
				}
				dispatch(30210, 0, null);
			}
		});
	}

	/** 第一张图片的上传，与 send_image 相同 */
	public void send_image2(MessageBean bean) {
		send_image(bean);
	}

	// ---------------------------------------------------------------- 聊天下载

	/** 下载语音到 voice_path（为空时为语音目录/&lt;cid&gt;.pcm）：30204，obj 为带 cid 和 voice_path 的 MessageBean */
	public void get_voice(MessageBean bean) {
		final String cid = bean.getCid();
		final String sort = bean.getSort();
		final String path = bean.getVoice_path() != null ? bean.getVoice_path()
				: chatDir("MAFamilyVoice") + File.separator + cidFileName(cid) + ".pcm";
		download("voice_get", cid, path, 30204, 30207, new Obj() {
			@Override
			public Object make() {
				MessageBean b = new MessageBean(sort == null ? "2" : sort);
				b.setCid(cid);
				b.setVoice_path(path);
				return b;
			}
		});
	}

	/** 下载缩略图到 image_preview_path（为空时为缩略图目录/&lt;cid&gt;.jpg）：30212，obj 为CID */
	public void get_imagepreview(MessageBean bean) {
		String cid = bean.getCid();
		String path = bean.getImage_preview_path() != null ? bean.getImage_preview_path()
				: chatDir("MAFamilyPreviewImage") + File.separator + cidFileName(cid) + ".jpg";
		download("preview_get", cid, path, 30212, 30208, text(cid));
	}

	/** 下载原图到 图片目录/&lt;cid&gt;.jpg：30211，obj 为CID */
	public void get_image(MessageBean bean) {
		String cid = bean.getCid();
		String path = chatDir("MAFamilyImage") + File.separator + cidFileName(cid) + ".jpg";
		download("image_get", cid, path, 30211, 30208, text(cid));
	}

	private void download(String op, final String cid, final String path, final int okWhat, final int failWhat,
			final Obj ok) {
		final JSONObject h;
		try {
			h = head(op);
			h.put("fid", SPUtils.getFID());
			h.put("cid", cid);
		} catch (Exception e) {
			dispatch(failWhat, 0, text(cid));
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Reply r = exchange(h, null, null);
					if (r.head.optInt("what") == okWhat && r.file.length > 0) {
						writeFile(path, r.file);
						dispatch(okWhat, 0, ok);
						return;
					}
				} catch (Exception e) {
					L.e(TAG, "download failed " + cid, e);
				}
				dispatch(failWhat, 0, text(cid));
			}
		});
	}

	// ---------------------------------------------------------------- 头像

	/** 上传头像文件：30205，obj 为服务器上的头像地址 / 30206 失败 */
	public void sendUpdateIcon(String fid, String uid, final String localPath) {
		final JSONObject h;
		try {
			h = head("icon_up");
			h.put("fid", fid);
			h.put("uid", uid);
		} catch (Exception e) {
			dispatch(30206, 0, null);
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Reply r = exchange(h, readFile(localPath), null);
					if (r.head.optInt("what") == 30205) {
						dispatch(30205, 0, text(r.head.optString("data")));
						return;
					}
				} catch (Exception e) {
					L.e(TAG, "icon upload failed", e);
				}
				dispatch(30206, 0, null);
			}
		});
	}

	// ---------------------------------------------------------------- 位置记录

	/**
	 * 成员一天的位置记录（beginTime 为 "yyyy-MM-dd 00:00:00"）：30216，arg1 为条数，obj 为按时间排列的
	 * List&lt;Map&lt;String,String&gt;&gt;（Latitude、Longitude 为百万分之一度的整数，LastTime，LocType），没有记录时为 null；
	 * 30217 失败。
	 */
	public void get_locationdetails(String uid, String beginTime) {
		final JSONObject h;
		try {
			h = head("track");
			h.put("uid", uid);
			h.put("begin", beginTime);
		} catch (Exception e) {
			dispatch(30217, 0, null);
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Reply r = exchange(h, null, null);
					if (r.head.optInt("what") == 30216) {
						final JSONArray ja = r.head.optJSONArray("data");
						final int n = ja == null ? 0 : ja.length();
						dispatch(30216, n, n == 0 ? null : new Obj() {
							@Override
							public Object make() {
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								for (int i = 0; i < n; i++) {
									list.add(UDPSocket.toMap(ja.optJSONObject(i)));
								}
								return list;
							}
						});
						return;
					}
				} catch (Exception e) {
					L.e(TAG, "track failed", e);
				}
				dispatch(30217, 0, null);
			}
		});
	}
}
