/*
 * Saves ResData arrays to one file per name under a fixed external-storage directory using Java
 * serialization, and reads them back through a class filter. It can also wipe that directory or a
 * sibling picture directory. Writes run on a new background thread, while reads and deletes run on
 * the caller's thread, so callers must not assume a save has finished when setListData returns.
 */
package com.sellelix.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class ListFireData {
	// 保存出list数据
	public void setListData(final ResData[] rdatas, final String fieName) {
		// 参数1:对象 ; 参数2:文件名
		Thread bitmapThread = new Thread(new Runnable() {
			public void run() {
				try {
					// A null array writes nothing. setListData returns before this thread runs, so
					// a GetListData call made right after it may find no file, the old file, or a
					// partly written one.
					if (rdatas != null) {
						// mkdirs also creates the missing parent directories in the fixed path.
						File filedir = new File("/sdcard/sellelix/res");
						if (!filedir.exists()) {
							filedir.mkdirs();
						}
						File file = new File("/sdcard/sellelix/res/" + fieName
								+ ".txt");
						// The old file is deleted and then recreated, so each save fully replaces
						// the previous array for that name.
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();

						FileOutputStream fos = new FileOutputStream(file);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						// Writes the whole object graph of the array; the transient Bitmap fields
						// of ResData are not written and come back null.
						oos.writeObject(rdatas);
						oos.flush();
						oos.close();
						fos.flush();
						fos.close();
						System.gc();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		bitmapThread.start();
	}

	/**
	 * Runs on the caller's thread and returns null when the file is missing or when any read,
	 * class or cast error occurs, because the catch sets the result to null.
	 */
	public ResData[] GetListData(final String fieName) {
		
		
		ResData[] itemdownLoad = null;
		try {
			File file = new File("/sdcard/sellelix/res/" + fieName + ".txt");
			if (!file.exists()) {
				return null;
			}
			FileInputStream fis = new FileInputStream(file);
			// resolveClass is called for each class descriptor in the stream, so every class in
			// the file must be ResData, a subclass, or an array of them. Any other class throws
			// InvalidClassException and ends up as a null return.
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					Class<?> t = c;
					// Strips array dimensions before the check, e.g. ResData[] becomes ResData and
					// DownListData[][] becomes DownListData.
					while (t.isArray()) {
						t = t.getComponentType();
					}
					if (!ResData.class.isAssignableFrom(t)) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in list data");
					}
					return c;
				}
			};
			// The cast fails if the top object is a single ResData rather than an array, and the
			// catch then returns null.
			itemdownLoad = (ResData[]) ois.readObject();
			ois.close();
			fis.close();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
			itemdownLoad = null;
		}

		return itemdownLoad;
	}

	/**
	 * Deletes every file in the res directory. It returns true whenever the directory exists, even
	 * if some deletes fail, and false if it is missing. If listFiles returns null, the loop throws
	 * and the catch returns false.
	 */
	public boolean RemoveListData() {
		try {
			File filedir = new File("/sdcard/sellelix/res");
			if (filedir != null && filedir.exists() && filedir.isDirectory()) {
				File[] files = filedir.listFiles();
				for (final File file : files) {
					if (file.exists()) {
						file.delete();
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Same as RemoveListData but for the Picture directory; subdirectories that are not empty are
	 * not removed.
	 */
	public boolean RemovePicture() {
		try {
			File filedir = new File("/sdcard/sellelix/Picture");
			if (filedir != null && filedir.exists() && filedir.isDirectory()) {
				File[] files = filedir.listFiles();
				for (final File file : files) {
					if (file.exists()) {
						file.delete();
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return false;
	}

}
