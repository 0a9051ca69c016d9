/*
 * Implements IVerifyManager with a nine-digit phone check.
 */
package com.meldelin.app.ivycamera.manager.impl;

import com.meldelin.app.ivycamera.manager.IVerifyManager;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyManagerIrelandImpl implements IVerifyManager {

	@Override
	public boolean isCellphone(String phone) {
		// The whole input must be exactly nine digits; eight digits, spaces or a leading plus sign
		// make it fail.
		Pattern pattern = Pattern.compile("\\d{9}");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	@Override
	public String verifyTimeForm(Date date) {
		return null;
	}
}
