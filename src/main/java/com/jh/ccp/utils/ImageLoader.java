/*
 * Loads bitmaps into ImageViews through an LRU memory cache, a disk cache of downloaded files and
 * three worker threads. DisplayImage and DisplayGroupHeader record the key each view wants in
 * imageViews. They show a cached bitmap at once, or a placeholder, and queue a worker that
 * decodes, caches and hands the result to show. show posts to the main looper and drops results
 * the view no longer wants.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.dao.UserInfoDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：内存缓存，网络图片在后台下载到缓存文件后显示；本地路径直接读文件。
 * imageViews记着每个ImageView最后要显示的地址，View被复用后旧的结果不再显示。
 */
public class ImageLoader {

	/** 头像的边长（像素） */
	private static final int PHOTO_SIZE = 160;

	/** 群头像的边长（像素） */
	private static final int GROUP_SIZE = 150;

	private static ImageLoader instance;

	private Context context;

	private final LruCache<String, Bitmap> memoryCache;

	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Cache capacity in bytes is an eighth of the heap limit, e.g. 8 MB for a 64 MB heap, with
		// each entry weighed by its byte count.
		int max = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/** 每个ImageView最后要显示的地址 */
	public Map<ImageView, String> getImageViews() {
		return imageViews;
	}

	/** 显示图片，加载中和失败时显示defRes */
	public void DisplayImage(String url, ImageView imageView, int defRes) {
		DisplayImage(url, imageView, defRes, defRes, ImageLoaderType.Normal);
	}

	/** 显示图片，加载中显示loading，失败时显示error */
	public void DisplayImage(String url, ImageView imageView, int loading, int error) {
		DisplayImage(url, imageView, loading, error, ImageLoaderType.Normal);
	}

	/** 显示图片，loading为0时加载中也显示defRes；Photo类型按头像大小读取 */
	public void DisplayImage(final String url, final ImageView imageView, int loading,
			final int defRes, final ImageLoaderType type) {
		// Recorded before any early return, so a pending load for this view's previous URL is
		// dropped; an empty URL is stored as "".
		imageViews.put(imageView, url == null ? "" : url);
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defRes);
			return;
		}
		// The type prefix keeps the Photo and Normal decodes of one URL apart, since they are
		// decoded at different sizes.
		final String key = type + url;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// This line and the cache hit above touch the view directly, so this method must be called
		// on the UI thread.
		imageView.setImageResource(loading != 0 ? loading : defRes);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Photos decode at 160 pixels and other images at the screen width. A width of 0
				// or less becomes Integer.MAX_VALUE, so decodeFile keeps the full size.
				int size = type == ImageLoaderType.Photo ? PHOTO_SIZE : CCPApplication.screenWidth;
				if (size <= 0) {
					size = Integer.MAX_VALUE;
				}
				final Bitmap result = getBitmap(url, size, size, type);
				if (result != null) {
					memoryCache.put(key, result);
				}
				// Also called with null, so a failure replaces the placeholder with defRes.
				show(imageView, url, result, defRes);
			}
		});
	}

	/** 群头像：最多9个成员的头像拼成九宫格 */
	public void DisplayGroupHeader(Context context, final ImageView imageView, final String members) {
		// The members string serves as the view tag and, prefixed with "group", as the cache key.
		imageViews.put(imageView, members);
		final String key = "group" + members;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.group_header);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap result = getGroupHeader(StringUtils.json2List(members));
				if (result != null) {
					memoryCache.put(key, result);
				}
				show(imageView, members, result, R.drawable.group_header);
			}
		});
	}

	/** 在主线程显示结果，ImageView已改为显示别的地址时不显示 */
	private void show(final ImageView imageView, final String url, final Bitmap bitmap,
			final int defRes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// url must not be null here; a view whose tag has changed since the request keeps
				// its newer image.
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(defRes);
				}
			}
		});
	}

	/** 群成员（最多前9个）的头像拼成的图片；没有成员时为null。没有头像的成员用默认头像 */
	public Bitmap getGroupHeader(ArrayList<String> userIds) {
		List<String> urls = UserInfoDao.getInstance(context).getUserUrls(userIds);
		int count = urls.size();
		if (count == 0) {
			return null;
		}
		// One member fills the square, 2 to 4 members use a 2x2 grid, and 5 or more use 3x3; cell
		// is then 150, 75 or 50 pixels.
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		int cell = GROUP_SIZE / columns;
		Bitmap header = Bitmap.createBitmap(GROUP_SIZE, GROUP_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(header);
		Bitmap defBitmap = null;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = getBitmap(urls.get(i), cell, cell, ImageLoaderType.Photo);
			if (bitmap == null) {
				// The default avatar is decoded at most once per call and reused for every member
				// without a photo.
				if (defBitmap == null) {
					defBitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_contact_picture);
				}
				bitmap = defBitmap;
			}
			// Cells are filled row by row; with 5 members, index 4 lands at left 50, top 50.
			int left = (i % columns) * cell;
			int top = (i / columns) * cell;
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, new Rect(left, top, left + cell, top + cell), null);
			}
		}
		return header;
	}

	/** 同步取图片（网络图片先下载到缓存文件），宽高不超过width、height的大致尺寸；失败时为null */
	public Bitmap getBitmap(String url, int width, int height) {
		return getBitmap(url, width, height, ImageLoaderType.Normal);
	}

	private Bitmap getBitmap(String url, int width, int height, ImageLoaderType type) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Anything that is not an http or https URL is read as a local file path.
		if (!URLUtil.isNetworkUrl(url)) {
			return decodeFile(new File(url), width, height);
		}
		String dir = type == ImageLoaderType.Photo ? Constants.STORAGE_PATH_CACHE_PHOTO_IMAGE
				: Constants.STORAGE_PATH_CACHE_IMAGE;
		// The cache file is named by url.hashCode(); an existing file is reused without
		// downloading again.
		File file = new File(dir, String.valueOf(url.hashCode()));
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		return decodeFile(file, width, height);
	}

	/** 下载到文件，先写临时文件，完整下载后改名 */
	private boolean download(String url, File file) {
		file.getParentFile().mkdirs();
		// Writing to a .tmp file and renaming it only after a full copy means a partial download
		// never appears as a cached file.
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Integer division keeps only the hundreds digit, so 200 to 299 pass and, for example,
			// 404 fails.
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			FileUtils.copy(in, out);
			out.close();
			in.close();
			return temp.renameTo(file);
		} catch (IOException e) {
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读图片文件，按2的幂缩小到不小于width、height（不大于0时不缩小）；文件不存在或不是图片时为null */
	public static Bitmap decodeFile(File file, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int scale = 1;
		// Doubles scale while the next halving still covers width by height; 4000x3000 with a
		// 1280x1280 target stops at 2. Targets of 0 or less leave scale at 1. For an unreadable
		// file the second decode returns null.
		while (width > 0 && height > 0 && options.outWidth / (scale * 2) >= width
				&& options.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
