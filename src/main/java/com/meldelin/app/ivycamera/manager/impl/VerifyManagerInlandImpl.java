package com.meldelin.app.ivycamera.manager.impl;

import com.meldelin.app.ivycamera.manager.IVerifyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules for mainland China, the default region.
 */
public class VerifyManagerInlandImpl implements IVerifyManager {

	@Override
	public boolean isCellphone(String phone) {
		// A mainland mobile number has 11 digits and starts with 1 followed by 3 to 9.
		Pattern pattern = Pattern.compile("1[3-9]\\d{9}");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	@Override
	public String verifyTimeForm(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}
