package com.jh.ccp.message;

import com.jh.ccp.Constants;
import com.jh.ccp.bean.MicroShareDTO;
import com.jh.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the JSON fields of message-center packets: group list rows (grplist), offline message
 * batches (msgjson) and share notices. Bad input gives null, never a checked exception.
 */
public class CCPMessageParse {

	public CCPMessageParse() {
	}

	/**
	 * An array of rows, each row an array: scalars come back as their text, nested arrays as
	 * ArrayList&lt;String&gt;. Elements that are not arrays are skipped.
	 *
	 * @return null if the text is not such an array
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<List> parseListData(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<List> rows = new ArrayList<List>();
			for (int i = 0; i < array.length(); i++) {
				JSONArray item = array.optJSONArray(i);
				if (item == null) {
					continue;
				}
				List row = new ArrayList();
				for (int j = 0; j < item.length(); j++) {
					JSONArray inner = item.optJSONArray(j);
					if (inner != null) {
						ArrayList<String> values = new ArrayList<String>();
						for (int k = 0; k < inner.length(); k++) {
							values.add(inner.optString(k));
						}
						row.add(values);
					} else {
						row.add(item.optString(j));
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * msgjson of a single-chat offline batch:
	 * [{"msgid","fromuid","sendtime","msg":"{\"content\":…,\"filetype\":N}"}, …].
	 */
	public List<MsgEntity> parseSingleOffMessageJson(String msgjson) {
		return parseOffMessageJson(msgjson);
	}

	/**
	 * msgjson of a group offline batch; same form, each entry naming its sender.
	 */
	public List<MsgEntity> parseGroupOffMessageJson(String msgjson) {
		return parseOffMessageJson(msgjson);
	}

	private List<MsgEntity> parseOffMessageJson(String msgjson) {
		try {
			JSONArray array = new JSONArray(msgjson);
			List<MsgEntity> entities = new ArrayList<MsgEntity>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// msg is the text sent with SEND_MSG; an object is taken as well
				JSONObject msg = item.optJSONObject("msg");
				if (msg == null) {
					msg = new JSONObject(item.optString("msg", "{}"));
				}
				MsgEntity entity = new MsgEntity();
				entity.msgId = item.optString("msgid");
				entity.fromuId = item.optString("fromuid");
				entity.date = item.optString("sendtime");
				int filetype = msg.optInt("filetype", 0);
				entity.fileType = String.valueOf(filetype);
				entity.content = msg.optString("content");
				if (Constants.MES_PICTXT == filetype) {
					entity.content = parsePicTxt(msg, entity.content);
				}
				entities.add(entity);
			}
			return entities;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Content of a picture+text message (file type 7): the content field as sent.
	 */
	public static String parsePicTxt(JSONObject msg, String content) throws JSONException {
		return content;
	}

	/**
	 * The share notice {type, uid, time, noticeId}; null if unreadable.
	 */
	public static MicroShareDTO parseShareJson(String msg) {
		return GsonUtil.parseMessage(msg, MicroShareDTO.class);
	}

	/**
	 * One message of an offline batch.
	 */
	public static class MsgEntity {
		private String msgId;
		private String content;
		private String date;
		private String fileType;
		private String fromuId;

		public String getMsgId() {
			return msgId;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Send time, yyyy-MM-dd HH:mm:ss.SSS.
		 */
		public String getDate() {
			return date;
		}

		/**
		 * File type as a decimal string.
		 */
		public String getFileType() {
			return fileType;
		}

		public String getFromuId() {
			return fromuId;
		}
	}
}
