/*
 * Shows a grid of recommended apps. onCreate sets the layout, then initViews sets the title text,
 * makes the title bar's cancel button close the screen, reads the PushModel list from the
 * RuiyouPre instance and hands it to a GridAdapter bound to the grid.
 */
package com.galtato.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galtato.ImageStudio.R;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.util.RuiyouPre;

import java.util.List;

public class DownloadPage extends Activity{

	private List<PushModel> allList;/*所有的列表数据*/
	private GridView gridview;/*显示数据列表*/
	private GridAdapter gridAdapter;/*gridview的apdapter*/
	private RuiyouPre ruiyouPre = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.downloadpage);
		this.initViews();
	}
	private void initViews(){
		TextView tv = (TextView)findViewById(R.id.title_bar).findViewById(R.id.title);
		tv.setText(getResources().getString(R.string.apps_tuijian));
		findViewById(R.id.title_bar).findViewById(R.id.caceleditPic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ruiyouPre = RuiyouPre.getInstance(this);
		allList = ruiyouPre.getPushModelList();
		gridview=(GridView)findViewById(R.id.gridview);
		// The adapter also gets the grid itself, so its icon callbacks can find cells by tag.
		gridAdapter = new GridAdapter(this, allList, gridview);
		gridview.setAdapter(gridAdapter);
	}
	    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen directly and returns true, so the default back handling does
            // not also run.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
