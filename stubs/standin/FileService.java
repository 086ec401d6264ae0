package standin;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's file server (Pelmedor.JAP.BaseApp.FileServer.UI/FileManage): UploadFile
 * takes a multipart/form-data POST with part "file" and answers the stored file name as text;
 * GetFile?fileURL=<stored name> answers the bytes. Files are kept in a temporary folder.
 */
final class FileService {

	private static Path folder;

	private FileService() {
	}

	static void register(HttpServer server) throws IOException {
		folder = Files.createTempDirectory("standin-files");
		WebServer.route(server, "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/", FileService::handle);
	}

	private static void handle(WebServer.Call call) throws IOException {
		if ("UploadFile".equals(call.method())) {
			upload(call);
		} else if ("GetFile".equals(call.method())) {
			String name = call.query("fileURL");
			Path file = name == null ? null : folder.resolve(name).normalize();
			if (file == null || !file.getParent().equals(folder) || !Files.isRegularFile(file)) {
				call.text(404, "file not found");
				return;
			}
			String type = URLConnection.guessContentTypeFromName(name);
			call.send(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
		} else {
			call.text(404, "no such method");
		}
	}

	/** Stores the part named "file" under a new name that keeps the file's extension. */
	private static void upload(WebServer.Call call) throws IOException {
		String contentType = call.exchange.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			call.text(400, "multipart/form-data expected");
			return;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] body = call.body();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			if (head.matches("(?is).*content-disposition:[^\r\n]*[;\\s]name=\"file\".*")) {
				String fileName = param(head, "filename");
				int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
				String stored = Store.guid() + (dot < 0 ? "" : fileName.substring(dot));
				Files.write(folder.resolve(stored), Arrays.copyOfRange(body, headEnd + 4, next));
				call.text(200, stored);
				return;
			}
			start = next + 2;
		}
		call.text(400, "no file part");
	}

	private static String param(String head, String name) {
		int i = head.indexOf(name + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 2;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
