// Resource ids looked up by name, state drawables, log, files and the library's settings.
package com.pellevel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PellevelTools {

	private static final String TAG = "pellevel";
	// 资源所在的R类的包名
	private static final String R_PACKAGE = "com.game.sns";
	// 随应用发布的配置文件(类路径上)
	private static final String PROPERTIES = "pellevel.properties";

	/**
	 * Loaded by the first getProperty call and then kept for the process; if loading fails it
	 * stays empty, so every key gives null.
	 */
	private static Properties properties;

	/**
	 * 按名字取得R类中的资源id
	 * @param rType	R的内部类名, 如style、layout、id、drawable、styleable
	 * @param name	资源名
	 */
	public static int getFieldValue(String rType, String name) {
		try {
			// For example, rType "layout" resolves the class com.game.sns.R$layout, and the static
			// int field with that name is read reflectively.
			return Class.forName(R_PACKAGE + ".R$" + rType).getField(name).getInt(null);
		} catch (Exception e) {
			writeLog(e);
			// 0 means no resource to Android; the cause of the failure reaches only the log.
			return 0;
		}
	}

	/**
	 * 取得自定义属性数组, 如R.styleable.PellevelButton
	 */
	public static int[] getStyleable(String name) throws ClassNotFoundException {
		// A missing R$styleable class is thrown to the caller, while a missing field is only
		// logged and gives null.
		Class<?> c = Class.forName(R_PACKAGE + ".R$styleable");
		try {
			return (int[]) c.getField(name).get(null);
		} catch (Exception e) {
			writeLog(e);
			return null;
		}
	}

	public static int getLayout(String name) {
		return getFieldValue("layout", name);
	}

	public static int getId(String name) {
		return getFieldValue("id", name);
	}

	public static int getDrawable(String name) {
		return getFieldValue("drawable", name);
	}

	/**
	 * 按下时显示pressed, 其他时候显示normal
	 */
	public static Drawable getStateDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable sld = new StateListDrawable();
		// Pressed has to go in before the empty state set, because StateListDrawable picks the
		// first matching entry and an empty set matches every state.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sld.addState(new int[] {}, normal);
		return sld;
	}

	public static void writeLog(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	/**
	 * 数据存放的目录, SD卡不可用时为null
	 */
	public static String getDataPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	public static byte[] inputStreamTobyte(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when reading fails, so the caller hands it over and must
			// not reuse it.
			is.close();
		}
		return bos.toByteArray();
	}

	/**
	 * 读取pellevel.properties中的配置
	 */
	public static synchronized String getProperty(String key) {
		// Synchronized so that two concurrent first calls cannot both load the file into the
		// shared field.
		if (properties == null) {
			properties = new Properties();
			InputStream is = PellevelTools.class.getClassLoader().getResourceAsStream(PROPERTIES);
			try {
				// A missing resource leaves is null, so load throws; the error is logged, and
				// lookups then return null.
				properties.load(is);
				is.close();
			} catch (Exception e) {
				writeLog(e);
			}
		}
		return properties.getProperty(key);
	}

	/**
	 * 把流写入文件
	 */
	public static void writeToSDcard(String path, InputStream is) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			// The input is closed only when the copy succeeds; the output is closed in finally
			// whether or not the copy worked.
			is.close();
		} catch (Exception e) {
			writeLog(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					writeLog(e);
				}
			}
		}
	}
}
