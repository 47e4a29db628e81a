/* Stand-in for the family app's server (UDP, TCP and HTTP on this machine), for runs and tests. */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Starts the three services on loopback and keeps their state in a {@link Store}.
 * <pre>
 *   Server s = Server.start().pointAppHere();  // free ports; sets mafamily.server.host, mafamily.udp.port,
 *                                              // mafamily.tcp.port, http.proxyHost, http.proxyPort
 *   ... s.store().lastSmsCode("13800000000") / s.store().smsOutbox() ...
 *   s.stop();
 * </pre>
 * or alone: {@code java standin.server.Server [udpPort tcpPort httpPort]} (defaults 9600 9601 8080).
 */
public class Server {
	/** Host name put into avatar URLs (the app fetches them through the HTTP proxy). */
	public static final String PUBLIC_HOST = System.getProperty("mafamily.server.host.public", "api.calbelia.com");

	private final Store store = new Store();
	private DatagramSocket udp;
	private ServerSocket tcp;
	private HttpServer http;

	private Server() {
	}

	/** Binds UDP, TCP and HTTP on 127.0.0.1; a port of 0 takes a free one. */
	public static Server start(int udpPort, int tcpPort, int httpPort) throws IOException {
		Server s = new Server();
		// the mall's opening stock
		s.store.addGoods(1, "10元话费充值卡", 1000, 1, 100, false);
		s.store.addGoods(2, "爱奇艺会员月卡", 600, 2, 50, false);
		s.store.addGoods(3, "天天爱定制水杯", 1500, 3, 20, true);
		// All three services bind to loopback only, so unlike the real server they are reachable
		// just from this machine; pointAppHere sends the app's traffic here.
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		s.tcp = new ServerSocket(tcpPort, 50, lo);
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
		s.http.createContext("/", new HttpApi(s.store));
		s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		}));
		s.http.start();
		daemon(new UdpHandler(s.store, s.udp), "standin-udp");
		daemon(new TcpHandler(s.store, s.tcp, PUBLIC_HOST), "standin-tcp-accept");
		return s;
	}

	/** Starts on free loopback ports. */
	public static Server start() throws IOException {
		return start(0, 0, 0);
	}

	/**
	 * Points the app (same JVM) at this server: mafamily.server.host = 127.0.0.1, mafamily.udp.port,
	 * mafamily.tcp.port, and http.proxyHost/http.proxyPort for the app's HTTP calls (any host name).
	 */
	public Server pointAppHere() {
		System.setProperty("mafamily.server.host", "127.0.0.1");
		System.setProperty("mafamily.udp.port", String.valueOf(udpPort()));
		System.setProperty("mafamily.tcp.port", String.valueOf(tcpPort()));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(httpPort()));
		return this;
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The server's state: SMS outbox, accounts, families, locations, records. */
	public Store store() {
		return store;
	}

	public void stop() {
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int u = args.length > 0 ? Integer.parseInt(args[0]) : 9600;
		int t = args.length > 1 ? Integer.parseInt(args[1]) : 9601;
		int h = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
		final Server s = start(u, t, h);
		System.out.println("standin server: udp " + s.udpPort() + ", tcp " + s.tcpPort() + ", http " + s.httpPort()
				+ " on 127.0.0.1");
		int shown = 0;
		while (true) {
			Thread.sleep(500);
			java.util.List<Store.Sms> box = s.store().smsOutbox();
			for (; shown < box.size(); shown++) {
				System.out.println("SMS to " + box.get(shown));
			}
		}
	}
}
