/*
 * Static help page that loads the page_smartlink_no_red layout and sets the middle title to
 * red_no_flicker_1; it has no state or handlers.
 */
package com.meldelin.app.ivycamera.layer2;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;

/**
 * 一键配置数量红灯不闪帮助
 */
public class SmartLinkHelpNoRedPage extends NavigationPage {

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_smartlink_no_red);
		tvMiddleTitle.setText(getString(R.string.red_no_flicker_1));
	}
}
