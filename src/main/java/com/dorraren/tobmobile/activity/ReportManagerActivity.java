/*
 * Report management menu whose two entries both open ScanCodeCountActivity, each passing a
 * different "title" extra value.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorraren.tobmobile.R;

/**
 * 报表管理
 */
public class ReportManagerActivity extends BaseActivity{
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.report_manager_activity);
	        initView();
	    }

	    private void initView() {
	        initBackView();
	        // Sets the back button and the header text, 报表管理 (report management).
	        initTitle("报表管理");
	        LinearLayout scan_code_count = (LinearLayout) findViewById(R.id.scan_code_count);
	        LinearLayout scan_code_report = (LinearLayout) findViewById(R.id.scan_code_report);
	        scan_code_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportManagerActivity.this,ScanCodeCountActivity.class);
					// This entry passes "values" as the title extra.
					intent.putExtra("title", "values");
					startActivity(intent);
				}
			});
	        scan_code_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportManagerActivity.this,ScanCodeCountActivity.class);
					// The same screen as above, told apart only by the title extra, here "value"
					// instead of "values".
					intent.putExtra("title", "value");
					startActivity(intent);
				}
			});
	    }
}
