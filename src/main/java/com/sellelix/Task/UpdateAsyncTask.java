/*
 * Downloads on the background thread of DownloadAsyncTask by opening a connection for a
 * ManagerData and writing the stream into a private app file.
 */
package com.sellelix.Task;

import android.content.Context;

import com.sellelix.Data.ManagerData;
import com.sellelix.Network.HttpUrlConnect;

import java.io.File;
import java.io.InputStream;

/**
 * 下载商店自身的升级包，存到程序的 files 目录下（fileName + fileExtName）。
 * fileState: 1 下载中, 3 完成, 2 失败
 */
public class UpdateAsyncTask extends DownloadAsyncTask {
    private Context mContext;

    public UpdateAsyncTask(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected ManagerData doInBackground(ManagerData... params) {

        ManagerData data = params[0];

        File file = mContext.getFileStreamPath(data.fileName + data.fileExtName);

        InputStream is = new HttpUrlConnect().openCon(data);

        // Only a state of 1 after openCon leads to the write; any other state is turned into 2.
        if (data.fileState == 1) {
            getFileFromInputStream(is, data, file);
        } else {
            data.fileState = 2;
        }
        return data;
    }

    /**
     * Because this empty override never calls super, the superclass's onPostExecute does not run,
     * so nothing happens on the UI thread afterwards.
     */
    @Override
    protected void onPostExecute(ManagerData result) {
    }
}
