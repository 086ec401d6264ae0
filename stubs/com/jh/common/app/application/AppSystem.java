/*
 * Stand-in for the maker's framework class AppSystem: holds the application context and reads
 * the app's identity from assets/appId.xml (keys appId, orgId, IweAccount, groupMax).
 */
package com.jh.common.app.application;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppSystem {

	private static AppSystem instance;
	private Context context;
	private final Map<String, Document> documents = new HashMap<String, Document>();

	public static synchronized AppSystem getInstance() {
		if (instance == null) {
			instance = new AppSystem();
		}
		return instance;
	}

	public void setContext(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return readXMLFromAssets("appId.xml", "appId");
	}

	/**
	 * The text of the element named key in the assets xml file, or null.
	 */
	public synchronized String readXMLFromAssets(String file, String key) {
		try {
			Document doc = documents.get(file);
			if (doc == null) {
				InputStream in = context.getAssets().open(file);
				try {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				} finally {
					in.close();
				}
				documents.put(file, doc);
			}
			NodeList nodes = doc.getElementsByTagName(key);
			return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The app's storage folder, ending with "/".
	 */
	public String getAppDirPath() {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public String getAPPName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public String getPackageName() {
		return context.getPackageName();
	}
}
