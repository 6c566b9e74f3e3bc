/*
 * Static helpers for Android file storage. They resolve a storage root (mounted external storage,
 * or the app's private files directory), create files together with their parent directories, and
 * write, append, copy, move and delete files. They also turn Serializable objects into byte arrays
 * and back, read text files, and query device figures from /proc and StatFs. Several write methods
 * call createSDdirs and then getFile before opening a stream, so the directory and file exist
 * first. Most failures are printed or logged and then swallowed, and the method returns null, an
 * empty string or -1.
 */
package com.quaronix.gbb.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.quaronix.gbb.data.ConfigDatas;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.textmining.text.extraction.WordExtractor;

public class SDFiletools {
	/**
	 * Assigned only by getCardRoot. It stays null until one of its branches runs, and it keeps its
	 * previous value when neither branch matches.
	 */
	private static String SDROOT;
	/**
	 * Filled on the first getMemoryRoot call and then reused, so the Context passed on later calls
	 * is ignored.
	 */
	private static String MEMROYROOT;

	/**
	 * SDCard或缓存路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getCardRoot(Context context) {
		// Mounted external storage takes priority. If storage is not mounted and
		// ConfigDatas.hasSDCard is true, neither branch runs and the last stored SDROOT, possibly
		// null, is returned. Both paths end with a separator so callers can append file names
		// directly.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDROOT = Environment.getExternalStorageDirectory().getPath() + "/"
					+ ConfigDatas.CLENTNAME + "/";
		} else if (!ConfigDatas.hasSDCard) {
			SDROOT = context.getFilesDir().getAbsolutePath()
					+ File.separator
					+ ConfigDatas.CLENTNAME
					+ File.separator;
		}
		return SDROOT;
	}

	/**
	 * 
	 * @param key_values
	 * @return
	 * @methodName: GetBuildProproperties
	 * @methodDesc: 获取build.prop内的属性值
	 */
	public static String GetBuildProproperties(String key_values) {
		InputStream mInputStream = null;
		BufferedReader mInputStreamReader = null;
		String return_values = null;
		try {
			// 读取key的值
			mInputStream = new BufferedInputStream(new FileInputStream(new File(
					"/system/build.prop")));
			mInputStreamReader = new BufferedReader(new InputStreamReader(
					mInputStream));

			String strTemp = null;
			while ((strTemp = mInputStreamReader.readLine()) != null) {
				// The key is matched anywhere in the line, so a longer key containing it or a
				// comment line can match; the first hit wins. The value is everything after the
				// first '='. If there is no '=', indexOf gives -1 and the whole line is returned.
				if (strTemp.indexOf(key_values) != -1) {
					return_values = strTemp.substring(strTemp.indexOf("=") + 1);
					break;
				}
			}
		} catch (Exception e) {
			// The result stays null when the file cannot be read or no line contains the key.
			if (e.getMessage() != null) {
				e.printStackTrace();
			}
		} finally {
			if (mInputStreamReader != null) {
				try {
					mInputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return return_values;
	}

	public static String getMemoryRoot(Context context) {
		if (MEMROYROOT == null) {
			MEMROYROOT = context.getFilesDir().getAbsolutePath()
					+ File.separator
					+ ConfigDatas.CLENTNAME
					+ File.separator;
		}
		return MEMROYROOT;
	}

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static File createNewFile(String fileName) throws IOException {
		File f = new File(fileName);
		// File.deleteOnExit only schedules removal at normal VM exit. An existing file is not
		// removed now, so getFile returns it with its old contents.
		f.deleteOnExit();
		return getFile(fileName);
	}

	/**
	 * 得到文件
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static File getFile(String fileName) throws IOException {
		File f = new File(fileName);
		if (f.exists()) {
			return f;
		}
		// fileName needs a directory part, because getParentFile returns null for a bare name.
		File parent = f.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// The boolean result of createNewFile is ignored; the File is returned either way.
		f.createNewFile();
		return f;
	}

	/**
	 * 序列化JAVA VO对象
	 * 
	 * @param vo
	 * @return 序列化后的二进制数据
	 * @throws IOException 流操作异常
	 */
	public static byte[] serializeVo(Serializable vo) throws IOException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new ObjectOutputStream(baos);

			// vo and every object reachable from it must be Serializable, otherwise the
			// serialization exception propagates to the caller.
			dos.writeObject(vo);
			return baos.toByteArray();
		} finally {
			closeStream(dos);
			closeStream(baos);
		}
	}

	/**
	 * 反序列化JAVA VO对象
	 * 
	 * @param data 二进制数据
	 * @return 反序列国化的对象
	 * @throws IOException 流操作异常
	 */
	public static Object deserializeVo(byte[] data) throws IOException {
		ByteArrayInputStream bais = null;
		ObjectInputStream dis = null;
		Object object;
		try {
			bais = new ByteArrayInputStream(data);
			dis = new ObjectInputStream(bais);
			object = dis.readObject();
		} catch (ClassNotFoundException e) {
			// The cause is dropped, so callers see only an IOException with this fixed message.
			throw new IOException("class not found exception.");
		} finally {
			closeStream(dis);
			closeStream(bais);
		}
		return object;
	}

	/**
	 * Accepts null so finally blocks can pass streams that were never opened; errors on close are
	 * discarded.
	 */
	public static void closeStream(Closeable closeAble) {
		if (null != closeAble) {
			try {
				closeAble.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean fileExists(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

	/*--------以下追加对SDCard中的文件操作方法--------*/
	/**
	 * 将一个byte数组里面的数据写入到SD卡中
	 */
	public static void saveData(String path, String name, byte[] buffer)
			throws IOException {
		try {
			// Failures here are only printed; getFile below creates parent directories anyway.
			// path is concatenated directly with name, so it must end with a separator.
			createSDdirs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFile(path + name);
		File file1 = new File(path + name);
		DataOutputStream dos = null;
		try {
			// The stream opens without the append flag, so any previous content of the file is
			// replaced.
			dos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file1), 10240));
			dos.write(buffer);
			dos.flush();
		} finally {
			closeStream(dos);
		}
	}

	/**
	 * Unlike saveData, creates no directories; the file's parent must already exist.
	 */
	public static void saveTempFile(File file, byte[] buffer)
			throws IOException {
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file), 10240));
			dos.write(buffer);
			dos.flush();
		} finally {
			closeStream(dos);
		}
	}

	/**
	 * 向一个文件的指定位置追加数据
	 * 
	 * @param src 要追加的数据
	 * @param to 说追加的文件
	 * @param offset 位置
	 * @throws Exception
	 */
	public static void fileAppend(File src, File to, int offset)
			throws Exception {
		// Returns silently when the target is missing, while a missing src throws
		// FileNotFoundException.
		if (to == null || !to.exists()) {
			return;
		}

		RandomAccessFile rf = null;
		BufferedInputStream fis = null;
		try {
			rf = new RandomAccessFile(to, "rw");
			// Overwrites in place from offset; bytes beyond the copied range stay. Example: a
			// 100-byte target, offset 40 and a 30-byte src replace bytes 40–69, and the length
			// stays 100.
			rf.seek(offset);

			fis = new BufferedInputStream(new FileInputStream(src), 20480);
			int bufferSize = 20480;
			byte[] buffer = new byte[bufferSize];
			int readSize;
			// Copying stops as soon as the buffered stream reports no bytes available.
			while (fis.available() > 0) {
				readSize = fis.read(buffer);
				rf.write(buffer, 0, readSize);
			}

		} finally {
			closeStream(rf);
			closeStream(fis);
		}
	}

	/**
	 * 把文件移到一个新文件去，注：非备份文件，会删除源文件的
	 * 
	 * @param src
	 * @param toDirPath
	 * @return
	 * @throws Exception
	 */
	public static File moveFile(File src, String toDirPath) throws Exception {
		String fileName = src.getName();
		// toDirPath is concatenated with the file name, so it must end with a separator.
		File dest = getFile(toDirPath + fileName);
		// The destination is created before the rename; if the rename fails, the content is
		// copied into dest and the source is removed.
		if (!src.renameTo(dest)) {
			copyFile(src, dest.getPath());
			src.delete();
		}
		return dest;
	}

	/**
	 * 重命命名
	 * 
	 * @param file
	 * @param name
	 * @return
	 */
	public static boolean renameTo(File file, String name) {
		// The new file stays in the same parent directory as file.
		File tmpFile = new File(file.getParent() + '/' + name);
		return file.renameTo(tmpFile);
	}

	/**
	 * 删除文件夹下所有文件或文件夹
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {

		// Children are deleted depth-first, so a directory is empty by the time its own delete
		// runs. A missing path only prints a message.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {

				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}

			}
			// Also runs for plain files, where it is a second, no-op delete.
			file.delete();
		} else {
			System.out.println("所删除的文件不存在！" + '\n');

		}
	}

	/**
	 * 删除指定文件
	 * 
	 * @param fileName 文件路径
	 */
	public static void deleteOnExit(String fileName) {
		// Deletes immediately, unlike File.deleteOnExit used in createNewFile and copyTo.
		File dest = new File(fileName);
		if (dest.exists())
			dest.delete();
	}

	/**
	 * 复制file到file
	 * 
	 * @param src
	 * @param disc
	 * @throws IOException
	 */
	public static void copyTo(File src, File disc) throws IOException {
		if (src == null || !src.exists()) {
			return;
		}

		File parent = disc.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// Only schedules deletion at exit. The FileOutputStream opened below truncates disc before
		// copying.
		disc.deleteOnExit();

		disc.createNewFile();

		FileOutputStream fout = null;
		BufferedInputStream fis = null;
		try {
			fout = new FileOutputStream(disc);
			fis = new BufferedInputStream(new FileInputStream(src), 20480);
			int bufferSize = 20480;
			byte[] buffer = new byte[bufferSize];
			int readSize;
			while (fis.available() > 0) {
				readSize = fis.read(buffer);
				fout.write(buffer, 0, readSize);
			}
			fout.flush();
		} finally {
			closeStream(fout);
			closeStream(fis);
		}
	}

	/**
	 * 将一个byte数组里面的数据写入到 SD卡中
	 * 
	 * @param dir : 路径
	 * @param name : 文件名
	 * @param bytes : 内容
	 * @param isover :是否覆盖
	 * @return 写入成功，返回1。
	 */
	public static int saveByteTofile(String dir, String name, byte[] bytes,
			boolean isover) {
		String path = "";
		// Returns 1 after writing, 0 when the file exists and isover is false, and -1 on any
		// exception. With isover, deleteFile removes the path recursively, even when it is a
		// directory.
		if (dir.equals("")) {
			path = name;
		} else {
			path = dir + name;
		}
		FileOutputStream os = null;
		File file1;
		try {
			if (isover) {
				File file = new File(path);
				deleteFile(file);
				Log.v("up", " 覆盖下载" + path);
			} else if (fileExists(path)) {
				return 0;
			}
			// With an empty dir the mkdirs call has nothing to create, and dir + name equals the
			// path above.
			createSDdirs(dir);
			file1 = getFile(dir + name);
			os = new FileOutputStream(file1);
			os.write(bytes);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * 通过复制文件操作重命文件名
	 * 
	 * @param oldFile 原文件
	 * @param toPath 新路径
	 * @throws Exception
	 */
	public static void copyFile(File oldFile, String toPath) throws Exception {
		// Maps the whole source read-only and writes it in one channel write. The parent directory
		// of toPath must already exist, and an existing target is truncated.
		FileInputStream fIn = new FileInputStream(oldFile);
		FileOutputStream fOut = new FileOutputStream(toPath);
		FileChannel fIChan = fIn.getChannel();
		FileChannel fOChan = fOut.getChannel();
		long fSize = fIChan.size();
		MappedByteBuffer mBuf = fIChan.map(FileChannel.MapMode.READ_ONLY, 0,
				fSize);
		fOChan.write(mBuf);
		fIChan.close();
		fIn.close();
		fOChan.close();
		fOut.close();
	}

	/**
	 * 修改文件名
	 * 
	 * @param old
	 * @param newpath
	 */
	public static void reName(File old, File newpath) {

		// The rename result is only logged, so callers cannot detect a failure.
		boolean isOk = old.renameTo(newpath);
		Log.d("reNameImage", String.valueOf(isOk));

	}

	/**
	 * 在SD卡上创建文件夹
	 *
	 * @param dirname
	 * @return
	 * @throws Exception
	 */
	public static File createSDdirs(String dirname) throws Exception {

		// Returns the File whether or not mkdirs succeeded, and an existing directory is fine.
		// Callers wrap the call in try/catch because of the declared Exception.
		File dir = new File(dirname);
		// mkdirs()创建文件夹
		dir.mkdirs();
		return dir;
	}

	/**
	 * 返回文件路径集合
	 * 
	 * @param dir
	 * @param suffixs
	 * @return
	 */
	public static List<String> namePathlist(String[] dir, String[] suffixs) {
		// Each entry is dir[i] + name, so directories should end with a separator. Example: "/a/"
		// with ".mp3" and song.mp3 gives "/a/song.mp3". A file matching two suffixes is listed
		// twice.
		List<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < dir.length; i++) {
				File home = new File(dir[i]);
				if (!home.isDirectory()) {
					continue;
				}

				for (int j = 0; j < suffixs.length; j++) {
					// The directory is listed twice per suffix. A dir[i] that is not an existing
					// directory is skipped above.
					if (home.listFiles(new Filter(suffixs[j])).length > 0) {
						for (File file : home.listFiles(new Filter(suffixs[j]))) {
							list.add(dir[i] + file.getName());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 判断SDCard上的空闲空间
	 * 
	 * @param fileAvailable
	 * @return
	 */
	public static boolean hasSDCardAvailable(int fileAvailable) {
		// 外部存储目录（比如SD卡）
		File sd = Environment.getExternalStorageDirectory();
		// 创建一个存储空间状态“问询器”，传入路径
		StatFs statFs = new StatFs(sd.getPath());

		// 返回存储器上可用的空白块数目
		int available = statFs.getAvailableBlocks();

		// Compares block counts, not bytes, so fileAvailable must be given in blocks.
		return fileAvailable <= available;
	}

	public static boolean CardMemory() {
		boolean isbool = false;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Computes free bytes as a long product. An IllegalArgumentException from StatFs
			// leaves the result false.
			long sdAvail = blockSize * availableBlocks;
			if (ConfigDatas.CARD_MIN_SIZE < sdAvail) {
				isbool = true;
			}
		} catch (IllegalArgumentException e) {
		}
		return isbool;
	}

	/**
	 * @return 获取系统运行内存大小
	 */
	public static String getRamSize() {

		String path = "/proc/meminfo";
		String ramSize = "";
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		try {
			fr = new FileReader(path);
			localBufferedReader = new BufferedReader(fr, 8192);

			String line;
			// Only the first line of /proc/meminfo is read, because of the break below. The last
			// number in that line is kept, so "MemTotal: 2048000 kB" yields "2048000". An
			// IOException leaves "".
			while ((line = localBufferedReader.readLine()) != null) {
				Pattern numbers = Pattern.compile("(\\d+)");
				Matcher matcher = numbers.matcher(line);

				while (matcher.find()) {
					ramSize = matcher.group();
				}
				break;

			}

		} catch (IOException e) {

		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException ee) {
					ee.printStackTrace();
				}
			}
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (Exception e) {

				}
			}
		}

		return ramSize;
	}

	/**
	 * @return 获取系统ROM存放大小
	 */
	public static String getRomSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		// Total size of the data partition in bytes, as a decimal string, not the free space.
		String romSize = String.valueOf(blockSize * blockCount);
		return romSize;
	}

	/**
	 * @return 获取CUP型号
	 */
	public static String getCUP() {
		// Returns the model words taken from the first line of /proc/cpuinfo.
		String CUP = getCpuInfo()[0];
		return CUP;
	}

	/**
	 * @return 获得CUP件及全部内容
	 */
	public static String[] getCpuInfo() {
		String path = "/proc/cpuinfo";
		// result[0] joins the tokens from index 2 onward of the first line, each followed by a
		// space. For example, "Processor : ARMv7 rev 2" gives "ARMv7 rev 2 ". result[1] is the
		// third token of the second line. Only IOException is caught, and it leaves the strings
		// partly filled.
		String[] result = { "", "" };

		try {
			FileReader fr = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);

			String[] cpuInfo = localBufferedReader.readLine().split(
					"\\s+");
			for (int i = 2; i < cpuInfo.length; i++) {
				result[0] = result[0] + cpuInfo[i] + " ";
			}
			cpuInfo = localBufferedReader.readLine().split("\\s+");
			result[1] += cpuInfo[2];

			localBufferedReader.close();
		} catch (IOException e) {
		}

		return result;
	}

	public static String getSDSize() {
		String state = Environment.getExternalStorageState();
		String sdSize = "";
		// 判断是否有sdcard
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long bSize = sf.getBlockSize();
			long bCount = sf.getBlockCount();
			// Total capacity in bytes; an empty string when storage is not mounted.
			sdSize = (bSize) * (bCount) + "";
		}

		return sdSize;
	}

	/**
	 * 往SD卡写入文件的方法
	 *
	 * @param path
	 * @param name
	 * @param buffer
	 * @param isappend
	 * @throws IOException
	 */
	public static void saveData(String path, String name, byte[] buffer,
			boolean isappend) throws IOException {
		try {
			createSDdirs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFile(path + name);
		File file1 = new File(path + name);
		DataOutputStream dos = null;
		try {
			// Once the file exceeds 1024000 bytes, append is turned off and the file is rewritten
			// with only this buffer, which caps its growth.
			if (file1.length() > 1024000) {
				isappend = false;
			}
			dos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file1, isappend), buffer.length));
			dos.write(buffer);
			dos.flush();
		} finally {
			closeStream(dos);
		}
	}

	/**
	 * 读取Sdcard
	 * 
	 * @param path
	 * @param name
	 * @return
	 */
	public static String readFileDataFromAll(String path, String name) {

		// Keeps line structure by adding "\n" after every line, including the last: "a\nb" becomes
		// "a\nb\n". Returns null when the file is missing or cannot be opened.
		BufferedReader br = null;
		String myString = null;
		File myFile = new File(path + name);
		if (myFile.exists()) {
			try {
				br = new BufferedReader(new FileReader(myFile));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return myString;
			}

			StringBuffer sb = new StringBuffer();
			try {
				// If the FileReader failed above, the method has already returned null.
				String temp = br.readLine();
				while (temp != null) {

					sb.append(temp).append("\n");
					temp = br.readLine();

				}
				myString = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return myString;
	}

	/**
	 * 读取Sdcard
	 * 
	 * @param path
	 * @param name
	 * @return
	 */
	public static String readFileData(String path, String name) {

		// Unlike readFileDataFromAll, joins lines with no separator, so "a\nb" becomes "ab".
		// Returns null when the file is missing or cannot be opened.
		BufferedReader br = null;
		String myString = null;
		File myFile = new File(path + name);
		if (myFile.exists()) {
			try {
				br = new BufferedReader(new FileReader(myFile));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return myString;
			}

			StringBuffer sb = new StringBuffer();
			try {
				String temp = br.readLine();
				while (temp != null) {
					sb.append(temp);
					temp = br.readLine();
				}
				myString = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return myString;
	}

	/**
	 * Opens the asset by name and extracts plain text from a Word document with WordExtractor.
	 * Returns null on any failure, which is logged.
	 */
	public static String getStrFromAssetsWordFile(String Filename,
			Context mContext) {
		String mText = null;
		InputStream mInputStream = null;
		try {
			mInputStream = mContext.getAssets().open(Filename);
			WordExtractor mExtractor = new WordExtractor();
			mText = mExtractor.extractText(mInputStream);
		} catch (Exception e) {
			Log.d("FileHelper", e.toString());
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mText;

	}

	/**
	 * Matches by case-sensitive filename suffix; the directory argument is ignored and an empty
	 * suffix accepts every name.
	 */
	public static class Filter implements FilenameFilter {

		private String suffix = "";

		public Filter(String artype) {
			suffix = artype;

		}

		@Override
		public boolean accept(File dir, String filename) {
			return (filename.endsWith(suffix));

		}
	}
}
