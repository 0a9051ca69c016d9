/*
 * Final page of the smart-link flow. Its Next button opens HomePage as the root of a new, cleared
 * task.
 */
package com.meldelin.app.ivycamera.layer2;

import android.content.Intent;
import android.view.View;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.layer1.HomePage;

public class SmartLinkSuccessPage extends NavigationPage {

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_smartlink_success);
		setTitle(getString(R.string.link_success));
		// The back arrow is hidden; clickBackBtn, when called, opens HomePage without the task
		// flags and finishes the activity.
		backArrow.setVisibility(View.GONE);
		findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// CLEAR_TASK together with NEW_TASK clears the existing task, so HomePage
						// starts with no pages under it.
						int flag[] = { Intent.FLAG_ACTIVITY_CLEAR_TASK,
								Intent.FLAG_ACTIVITY_NEW_TASK };
						pageManager.startLayer1Page(HomePage.class, null, flag);
						finish();
					}
				});
	}

	@Override
	protected void clickBackBtn() {
		pageManager.startLayer1Page(HomePage.class, null);
		getActivity().finish();
	}

}
