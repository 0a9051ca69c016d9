/*
 * Shows the screen that follows a successful sign-up, and passes the user's next step to a
 * SuccessEventListener. onCreateView reads two optional arguments, "isEmailRegister" and "email",
 * and shows the hint line only for an email registration. The start button calls jump2Login on the
 * listener, and onDestroy calls destory on it when one is set. A handler pops the top back-stack
 * entry for each message it handles, and does nothing when the stack is empty.
 */
package com.meldelin.app.ivycamera.layer1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;

public class FragmentSuccess extends CustomFragment implements View.OnClickListener {

	/**
	 * Set through setEventListener; onClick calls it without a null check, so it must be set
	 * before the start button can be tapped.
	 */
	private SuccessEventListener listener;
	private boolean isEmailRegister = false;
	private String email = "";
	private static final int REGISTER_SUCCESS = 1;
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStack();
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.success_page, container, false);
		if(getArguments() != null) {
			Bundle bundle = getArguments();
			// Missing keys fall back to false and "", so a fragment created without arguments
			// hides the hint.
			isEmailRegister = bundle.getBoolean("isEmailRegister", false);
			email = bundle.getString("email", "");
		}
		
		TextView tv = (TextView) view.findViewById(R.id.tv_hint_active);
		
		if(isEmailRegister) {
			String str = getString(R.string.email_success_register);
			// The address is put into the string resource with String.format, so the resource
			// needs a placeholder such as %s for it.
			tv.setText(String.format(str, email));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setText("");
			// GONE rather than INVISIBLE, so the empty hint takes no room in the layout.
			tv.setVisibility(View.GONE);
		}
		
		Button btn = (Button) view.findViewById(R.id.btn_start_app);
		btn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setEventListener(SuccessEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(listener != null)
			listener.destory();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_start_app) {
			listener.jump2Login();
		}
	}

	public interface SuccessEventListener {
		void destory();
		void jump2Login();
	}

	
}
