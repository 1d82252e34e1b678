package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Stand-in for the vendor's servers (www.vendor.example, www.reciter-updates.example,
 * recitations.example), which don't exist here. A small HTTP server on localhost that the programs
 * reach as their HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so their URLs stay
 * as written. It serves files only: a request for http://HOST/PATH gets FOLDER/HOST/PATH, or 404.
 * It honours "Range: bytes=N-" (206 with the rest of the file). The one computed answer is
 * .../getdownloadlink.php?reciter=R&surah=N: one line, the address .../recitation/R/N.mp3 beside
 * it, when that file is in the folder.
 *
 * Run: java -cp stubs/target/classes stubserver.FileServer PORT FOLDER
 */
public class FileServer implements Runnable
{
	private final Socket socket;
	private final File folder;

	FileServer(Socket socket, File folder) {
		this.socket = socket;
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubserver.FileServer PORT FOLDER");
			System.exit(2);
		}
		File folder = new File(args[1]);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("FileServer on localhost:" + server.getLocalPort() + " serving " + folder.getAbsolutePath());
		while (true) {
			Thread t = new Thread(new FileServer(server.accept(), folder));
			t.setDaemon(true);
			t.start();
		}
	}

	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String line = in.readLine();
			if (line == null) {
				return;
			}
			// Method and version are the first and last words; the address between them may hold
			// spaces that a client sent unencoded.
			int first = line.indexOf(' ');
			int last = line.lastIndexOf(' ');
			String method = line.substring(0, Math.max(first, 0));
			String target = last > first ? line.substring(first + 1, last) : line.substring(first + 1);
			String host = null;
			long start = 0;
			String header;
			while ((header = in.readLine()) != null && header.length() > 0) {
				int colon = header.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = header.substring(0, colon).trim();
				String value = header.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Host")) {
					host = value;
				}
				else if (name.equalsIgnoreCase("Range") && value.startsWith("bytes=") && value.endsWith("-")) {
					start = Long.parseLong(value.substring(6, value.length() - 1).trim());
				}
			}
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				host = target.substring(7, slash < 0 ? target.length() : slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			String query = "";
			int q = target.indexOf('?');
			if (q >= 0) {
				query = target.substring(q + 1);
				target = target.substring(0, q);
			}
			String path = decode(target);
			System.out.println(method + " " + host + path + (query.length() > 0 ? "?" + query : "")
					+ (start > 0 ? " from byte " + start : ""));
			if (host == null || path.contains("..") || host.contains("..")) {
				send(404, "text/plain", null, 0, 0, method);
				return;
			}
			if (path.endsWith("/getdownloadlink.php")) {
				String dir = path.substring(0, path.lastIndexOf('/'));
				String file = dir + "/recitation/" + param(query, "reciter") + "/" + param(query, "surah") + ".mp3";
				if (new File(new File(folder, host), file).isFile()) {
					send(200, "text/plain", ("http://" + host + file + "\r\n").getBytes("UTF-8"), 0, 0, method);
				}
				else {
					send(404, "text/plain", null, 0, 0, method);
				}
				return;
			}
			File file = new File(new File(folder, host), path);
			if (!file.isFile()) {
				send(404, "text/plain", null, 0, 0, method);
				return;
			}
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				long length = raf.length();
				if (start >= length && start > 0) {
					send(416, "text/plain", null, 0, length, method);
					return;
				}
				raf.seek(start);
				send(start > 0 ? 206 : 200, "application/octet-stream", null, start, length, method, raf);
			}
			finally {
				raf.close();
			}
		}
		catch (Exception e) {
			// A client that stops reading (a paused download) ends its connection here.
			System.out.println("connection ended: " + e);
		}
		finally {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	private static String decode(String s) throws IOException {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	private static String param(String query, String name) throws IOException {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	/**
	 * Writes the status line, the headers and the body. A 206 or 416 answer names its range of the
	 * file's total length.
	 */
	private void send(int status, String type, byte[] body, long start, long total, String method) throws IOException {
		send(status, type, body, start, total, method, null);
	}

	/**
	 * As above; with a file, the rest of it from its position is the body.
	 */
	private void send(int status, String type, byte[] body, long start, long total, String method,
			RandomAccessFile file) throws IOException {
		String reason = status == 200 ? "OK" : status == 206 ? "Partial Content" : status == 416
				? "Range Not Satisfiable" : "Not Found";
		long length = file != null ? total - start : body == null ? 0 : body.length;
		StringBuilder h = new StringBuilder("HTTP/1.1 " + status + " " + reason + "\r\n");
		h.append("Content-Type: ").append(type).append("\r\n");
		h.append("Content-Length: ").append(length).append("\r\n");
		h.append("Accept-Ranges: bytes\r\n");
		if (status == 206) {
			h.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total)
					.append("\r\n");
		}
		else if (status == 416) {
			h.append("Content-Range: bytes */").append(total).append("\r\n");
		}
		h.append("Connection: close\r\n\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(h.toString().getBytes("ISO-8859-1"));
		if (method.equals("HEAD")) {
			// headers only
		}
		else if (file != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = file.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
		else if (body != null) {
			out.write(body);
		}
		out.flush();
	}
}
