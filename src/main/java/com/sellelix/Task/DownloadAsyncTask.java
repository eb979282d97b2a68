/*
 * Downloads the file for one ManagerData and resumes from bytes already on disk. loadFile picks
 * the target: with fileState 0 it zeroes the sizes and recreates the file, either under external
 * storage or in the app's files directory; otherwise it reuses the existing file and takes its
 * length as the resume point, or falls back to a fresh start when the file is missing.
 * doInBackground then fetches in 200 KB ranges in a loop when the network type contains "wap", and
 * in one connection otherwise. getFileFromInputStream writes the bytes and keeps fileDownloadSize
 * and fileState current: 1 while bytes flow, 3 at end of stream, 2 after an IOException. Unless
 * the task is cancelled, onPostExecute passes the result to ManagerUtil.finishDownload.
 */
package com.sellelix.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.sellelix.Common.FileUtil;
import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.FileData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Network.HttpUrlConnect;
import com.sellelix.Network.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadAsyncTask extends AsyncTask<ManagerData, ManagerData, ManagerData> {
    private Context mContext;
    /**
     * Set by onCancelled; each callback and each copy loop checks it before doing more work.
     */
    boolean isCancelled = false;

    public DownloadAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        if (isCancelled) {
            return;
        }

        return;
    }

    @Override
    protected ManagerData doInBackground(ManagerData... params) {

        // Only the first argument is used.
        ManagerData data = (ManagerData) params[0];

        if (isCancelled) {
            return data;
        }

        File file = null;

        // loadFile may change fileState, fileSize and fileDownloadSize. It returns null when the
        // target resolves outside its folder or an exception occurs; a null file skips the
        // transfer, and the data is returned unchanged.
        file = loadFile(data);

		/* 文件不存在，创建失败 */
        if (file == null) {
            ;
        } else {

            // Connections whose type name contains "wap" are fetched in ranges; all others use a
            // single request.
            if (NetworkUtil.getNetworkType().indexOf("wap") != -1) {

                InputStream is = null;

                HttpUrlConnect huc = new HttpUrlConnect();

                // 50 * 1024 * 4 = 204,800 bytes per range request.
                int needDownloadSize = 50 * 1024 * 4;

                do {

                    if (isCancelled) {
                        // Saves progress before returning, so a later run can resume from it.
                        ManagerUtil.saveDownloadData(data);
                        return data;
                    }

                    is = huc.openCon(data, needDownloadSize);

                    // Bytes are copied only when fileState is 1 after openCon.
                    if (data.fileState == 1) {

                        getFileFromInputStream(is, data, file);
                    }

                    // getFileFromInputStream sets 3 at the end of each chunk, so the state is put
                    // back to 1 while bytes remain; otherwise the caller would treat one chunk as
                    // the whole file.
                    if (data.fileState != 2 && data.fileDownloadSize < data.fileSize) {

                        data.fileState = 1;

                    }

                    // Shrinks the last range to the bytes still missing. Example: fileSize 500,000
                    // with 409,600 done gives 614,400 >= 500,000, so the next request asks for
                    // 90,400 bytes.
                    if (data.fileSize <= data.fileDownloadSize + needDownloadSize) {

                        needDownloadSize = data.fileSize - (int) data.fileDownloadSize;

                    }

                }
                while (data.fileState != 2 && data.fileDownloadSize < data.fileSize);

            } else {
                InputStream is = null;
                HttpUrlConnect huc = new HttpUrlConnect();
                is = huc.openCon(data);

                if (data.fileState == 1) {
                    // Saved before the copy, so the stored record holds the state openCon left,
                    // not the final one.
                    ManagerUtil.saveDownloadData(data);
                    getFileFromInputStream(is, data, file);
                    System.out.println("data.fileDownloadSize==" + data.fileDownloadSize);
                    System.out.println("data.fileState==" + data.fileState);
                }
            }
        }

        if (isCancelled) {
            ;
        } else {
            ;
        }
        return data;
    }

    @Override
    protected void onProgressUpdate(ManagerData... values) {
        if (isCancelled) {
            return;
        }
        return;
    }

    protected void onPostExecute(ManagerData result) {

        if (isCancelled) {
            return;
        }

        // finishDownload gets the data whatever its fileState, including 2 for a failure.
        ManagerUtil.finishDownload(result);

        return;
    }

    @Override
    public void onCancelled() {

        super.onCancelled();

        isCancelled = true;

        return;

    }

    /**
     * Opens the file in append mode while fileDownloadSize is above 0, so bytes from earlier
     * attempts stay and fileDownloadSize continues from them; a full answer (HTTP 200) has reset
     * it to 0 and overwrites the file. Returns null for a null stream, an early cancel or an IOException, and
     * the partial file on a cancel mid-stream.
     */
    public File getFileFromInputStream(InputStream is, FileData data, File file) {

        FileOutputStream mFileOutputStream = null;

        if (is == null) {
            return null;
        }

        if (isCancelled) {
            return null;
        }

        try {

            byte[] buffer = new byte[1024 * 4];

            int length;

            // Records when this stream began and how many bytes were already present at that
            // point.
            data.fileDownloadingTime = System.currentTimeMillis();

            data.fileDownloadingSize = data.fileDownloadSize;

            // Append mode when bytes are already present; otherwise the file is truncated.
            mFileOutputStream = new FileOutputStream(file, data.fileDownloadSize > 0);

            while (true) {

                length = is.read(buffer);

                if (length == -1) break;

                mFileOutputStream.write(buffer, 0, length);

				/* 累计已下载大小 */
                data.fileDownloadSize += length;
                // Set to 1 after every buffer, so a stream that fails midway still shows bytes
                // counted up to that point.
                data.fileState = 1;

                if (isCancelled) {

                    // Returns with fileState still 1 and fileDownloadSize counting every byte
                    // written, so a later run resumes from there.
                    return file;

                }

            }

            if (is != null) is.close();

            // 3 is reached only at end of stream, not when fileDownloadSize equals fileSize.
            data.fileState = 3;

            return file;

        } catch (IOException e) {
            e.printStackTrace();
            // fileState becomes 2, which ends the range loop in doInBackground; fileOperation is
            // set to 3.
            data.fileState = 2;
            data.fileOperation = 3;
            return null;
        } finally {
            // 关闭写入的文件流
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Picks the target file and the resume point for data. With fileState 0 any old file is
     * deleted; otherwise the file on disk is kept and its length becomes fileDownloadSize.
     */
    private File loadFile(FileData data) {

        File file = null;

        try {

            if (data.fileState == 0) {


				/* 见文件大小清空 */
                data.fileSize = 0;

                data.fileDownloadSize = 0;

                data.fileCreateTime = System.currentTimeMillis();

                if (FileUtil.haveSDCard()) {//SD卡存在

                    // Always the same subfolder of external storage, whatever filePath held
                    // before.
                    data.filePath = Environment.getExternalStorageDirectory()+ "/sellelix/Application/";

                    File dirFile = new File(data.filePath);// 文件路径

                    if (!dirFile.exists()) dirFile.mkdirs();// 不存在创建

                    file = new File(data.filePath + data.fileName + data.fileExtName);// 创建文件

                    // Rejects a name that resolves outside the folder, for example one containing
                    // "../", before any delete happens.
                    if (!isInsideFolder(dirFile, file)) return null;

					/* 删除文件 */
                    if (file.exists()) file.delete();

                } else {//SD卡不存在

                    // Without external storage the file goes to the app's private files directory,
                    // and filePath is that path with the file name taken out.
                    file = mContext.getFileStreamPath(data.fileName + data.fileExtName);

                    data.filePath = file.getPath().replace(data.fileName + data.fileExtName, "");

                    if (file.exists()) {

                        file.delete();
                    }

                }

            } else {
				/* 下载失败后重新下载 */

                if (FileUtil.haveSDCard()) {//SD卡存在

                    file = new File(data.filePath + data.fileName + data.fileExtName);//创建文件

                    if (data.filePath != null && !isInsideFolder(new File(data.filePath), file)) return null;

                    if (file.exists() == true) {

                        // Resumes from the length on disk, not from the stored counter. Example:
                        // 120,000 bytes on disk with fileSize 120,000 sets fileState to 3.
                        data.fileDownloadSize = file.length();

                        if (data.fileDownloadSize == data.fileSize) data.fileState = 3;

                    } else {

                        data.fileState = 0;

                        // The recursive call runs with fileState 0, so it takes the fresh-start
                        // branch once and returns.
                        file = loadFile(data);

                    }

                } else {//SD卡不存在

                    file = mContext.getFileStreamPath(data.fileName + data.fileExtName);

                    data.filePath = file.getPath().replace(data.fileName + data.fileExtName, "");

                    if (file.exists()) {

                        data.fileDownloadSize = file.length();

                        if (data.fileDownloadSize == data.fileSize) data.fileState = 3;

                    } else {

                        data.fileState = 0;

                        file = loadFile(data);

                    }

                }

            }

            return file;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The separator is appended so that folder "/a/b" does not accept "/a/bc/x". getCanonicalPath
     * resolves "..", and its IOException reaches the catch in loadFile, which then returns null.
     */
    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
