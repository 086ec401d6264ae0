/*
 * Stand-in for the maker's native packet library com.jh.socketc.jni_socket_api (a JNI library),
 * written in plain Java.
 */
package com.jh.socketc;

import com.jh.common.messagecenter.protocal.SocketApi;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A packet is a table of named fields kept under a {@code long} handle; the values are stored as
 * bytes: SetCommand stores UTF-8, SetCommand_GBK the bytes it is given. The table is shared by the
 * UI, task and socket reader threads.
 */
public class jni_socket_api {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Map<Long, Map<String, byte[]>> PACKETS = new ConcurrentHashMap<Long, Map<String, byte[]>>();
	private static final AtomicLong LAST_ID = new AtomicLong();

	/**
	 * A new empty packet; never 0.
	 */
	public static long CreatePacket() {
		return registerPacket(new LinkedHashMap<String, byte[]>());
	}

	/**
	 * Gives a received field table a handle (used by SocketApi's reader).
	 */
	public static long registerPacket(Map<String, byte[]> fields) {
		long id = LAST_ID.incrementAndGet();
		PACKETS.put(id, Collections.synchronizedMap(fields));
		return id;
	}

	public static void SetCommand(long pack, String name, String value) {
		put(pack, name, value == null ? new byte[0] : value.getBytes(UTF8));
	}

	public static void SetCommand_GBK(long pack, String name, byte[] value) {
		put(pack, name, value == null ? new byte[0] : value);
	}

	/**
	 * Hands the packet to SocketApi to write on the message-center connection and frees it.
	 *
	 * @return 1 when written, 0 when the packet is unknown or there is no connection
	 */
	public static int SendPacket(long pack) {
		Map<String, byte[]> fields = PACKETS.remove(pack);
		if (fields == null) {
			return 0;
		}
		return SocketApi.send(fields) ? 1 : 0;
	}

	/**
	 * The field as text; "" when the packet or the field is absent.
	 */
	public static String GetCommand(long pack, String name) {
		byte[] value = get(pack, name);
		return value == null ? "" : new String(value, UTF8);
	}

	/**
	 * The field's raw bytes (GBK text); an empty array when absent.
	 */
	public static byte[] GetCommand_GBK(long pack, String name) {
		byte[] value = get(pack, name);
		return value == null ? new byte[0] : value;
	}

	/**
	 * Frees a packet; an unknown handle is ignored.
	 */
	public static void DestroyPacket(long pack) {
		PACKETS.remove(pack);
	}

	private static void put(long pack, String name, byte[] value) {
		Map<String, byte[]> fields = PACKETS.get(pack);
		if (fields != null && name != null) {
			fields.put(name, value);
		}
	}

	private static byte[] get(long pack, String name) {
		Map<String, byte[]> fields = PACKETS.get(pack);
		return fields == null ? null : fields.get(name);
	}
}
