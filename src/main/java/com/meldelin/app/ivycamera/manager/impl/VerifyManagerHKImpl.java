/*
 * Implements IVerifyManager with an eight-digit phone check and a time-first date format.
 */
package com.meldelin.app.ivycamera.manager.impl;

import com.meldelin.app.ivycamera.manager.IVerifyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyManagerHKImpl implements IVerifyManager {

	@Override
	public boolean isCellphone(String phone) {
		// matches() needs the whole string to be digits, exactly eight of them: "1234567" and
		// "123456789" both fail.
		Pattern pattern = Pattern.compile("\\d{8}");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	@Override
	public String verifyTimeForm(Date date) {
		// A new formatter is made on each call and uses the default time zone; hours, minutes and
		// seconds come before year, month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
		return sdf.format(date);
	}
}
