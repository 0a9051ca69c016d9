package com.meldelin.app.ivycamera.layer3;

import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;

/**
 * About page opened from UserAboutPage: the app's name, icon and version.
 */
public class AboutUsPage extends NavigationPage {

	@Override
	public void initContent() {
		super.initContent();
		setTitle(getString(R.string.connect_us));
		ViewGroup group = setContentView(R.layout.about_us_page);
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView version = (TextView) group.findViewById(R.id.tv_app_version);
		version.setText(getString(R.string.app_version) + " " + versionName);
	}
}
