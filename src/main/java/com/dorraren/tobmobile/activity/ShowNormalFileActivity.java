/*
 * Downloads the file attached to a chat file message passed in the intent as msgbody, shows
 * progress in a bar, then opens the file and closes. The local path from the message body is both
 * the download target and the File later opened or deleted. Each SDK callback hops onto the UI
 * thread through runOnUiThread before touching views or finishing.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.dorraren.tobmobile.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载页面，下载后自动打开文件
 *
 */
public class ShowNormalFileActivity extends BaseActivity {

    private File file;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        FileMessageBody fileMessageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");

        file = new File(fileMessageBody.getLocalUrl());
        Map<String, String> maps = new HashMap<String, String>();
        // The share-secret entry goes into the headers map passed to downloadFile, and only when
        // the message carries a non-empty secret.
        if (!TextUtils.isEmpty(fileMessageBody.getSecret())) {
            maps.put("share-secret", fileMessageBody.getSecret());
        }
        // 下载文件
        EMChatManager.getInstance().downloadFile(fileMessageBody.getRemoteUrl(), fileMessageBody.getLocalUrl(), maps,
                new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The file is handed to the viewer first and then this screen
                                // closes, so a successful download leaves no page behind.
                                FileUtils.openFile(file, ShowNormalFileActivity.this);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress, String status) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress value is declared final so this runnable can read
                                // it on the UI thread.
                                progressBar.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed download may leave a partial file at the local path; it
                                // is removed so a later attempt does not find a stale copy, and
                                // the SDK message is appended to the failure text.
                                if (file != null && file.exists() && file.isFile())
                                    file.delete();
                                String strDownload = getResources().getString(R.string.Failed_to_download_file);
                                Toast.makeText(ShowNormalFileActivity.this, strDownload + msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });
    }

}
