/*
 * Turns a device id and Wi-Fi credentials into a series of short dotted number strings; getMsgs()
 * prefixes each with 224., giving addresses in the IPv4 multicast range. The constructor splits
 * the hex id into bytes and packs a flag, the auth type, the password and the SSID into bytes,
 * encrypts them with DesUtil and keeps the result as values 0 to 255. createMsg() then steps
 * through one round of b, id, length and data messages, after which flagCount goes up and the
 * counters reset.
 */
package com.meldelin.app.deviceconfig.smartlink;

import android.util.Log;

import com.meldelin.app.ivycamera.util.DesUtil;
import com.meldelin.creative.library.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IpMsgUtils {

	private static final String tag = IpMsgUtils.class.getSimpleName(); 
	private String devId;
	private int index =0 ;
	private int flagB = 0;
	private int flagI = 1 ;
	private int flagL = 0 ;
	private int flagD = 0 ;
	private int flagCount = 0;
	private int ivFlag =0;
	private int dataLength;
	private List<Integer> ids;
	private List<Integer> datas;

	public IpMsgUtils(String Id, String ssid, String pwd, String type) {
		super();
		this.devId = Id;

		this.ids = new ArrayList<Integer>();

		// Split the hex device id into bytes, starting from its end.
		int length = devId.length();
		// Needs an even-length hex id: for A1B2C3 the loop reads C3, B2, A1 and stores 195, 178,
		// 161, so ids[0] is the id's last byte.
		for (int i = length; i > 0; i = i - 2) {
			String str = devId.substring(i - 2, i);
			ids.add(Integer.parseInt(str, 16));
		}

		parse2Content(ssid, pwd, type);

	}
	
	private void parse2Content(String ssid,String pwd,String type) {
		// Only wpa gives 2 and wep gives 1; any other type stays 0 and no password is packed.
		int typeInt = 0;
		if(type.equals("wpa"))
		{
			typeInt = 2;
		}
		if(type.equals("wep"))
		{
			typeInt = 1;
		}
		datas = new ArrayList<Integer>();
		// datas becomes 1, the type, then for a secured network the password byte count and its
		// chars, then the SSID byte count and its chars.
		datas.add(1);
		datas.add(typeInt);
		
		int length = 0;
		
		
		if(typeInt != 0){
			int pwdnum = 0;
			
			char[] arr = pwd.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				int ch = arr[i];
				// Counts UTF-8 bytes: up to 127 is one, 128 to 2047 two, higher three; a password
				// "aé" gives 1 + 2 = 3.
				if(ch > 127)
				{
					pwdnum += ch > 2047 ? 3 : 2;
				}else
				{
					pwdnum += 1;
				}
			}
			datas.add(pwdnum);
			char[] array = pwd.toCharArray();
			for (int i = 0; i < array.length; i++) {
				int ch = array[i];
				datas.add(ch);
			}
		}
		
		int ssidnum = 0;
		
		char[] arr = ssid.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			int ch = arr[i];
			if(ch > 127)
			{
				ssidnum += ch > 2047 ? 3 : 2;
			}else
			{
				ssidnum += 1;
			}
		}
		
		datas.add(ssidnum);
		
		char[] array = ssid.toCharArray();
		for (int i = 0; i < array.length; i++) {
			int ch = array[i];
			datas.add(ch);
		}
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i) > 127)
			{
				length += datas.get(i) > 2047 ? 3 : 2;
			}else
			{
				length += 1;
			}
		}
		byte[] d = new byte[length];
		int j = 0;
		for (int i = 0; i < datas.size(); i++) {
			int temp = datas.get(i);
			
			if(temp > 127)
			{
				char m  = (char) temp;
				String mm  = m + "";
				try {
					// Values above 127 are written as the UTF-8 bytes of that one char, matching
					// the counts made above.
					byte[] b = mm.getBytes("UTF-8");
					for (int k = 0; k < b.length; k++) {
						d[j] = b[k];
						j++;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
			}else
			{
				d[j] = datas.get(i).byteValue();
				j++;
			}
			
		}
		
		LogUtil.d("smartlink","devId="+devId+",iv+"+DesUtil.getIVFlagByDevId(devId));
		byte[] cache = null;
		try {
			
			cache = DesUtil.encode(
					DesUtil.getDeviceIdSub(devId).toLowerCase(), d, 
					DesUtil.getIVFlagByDevId(devId));
			for (int i = 0; i < cache.length; i++) {
				LogUtil.d("encode","cache[i]="+cache[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		datas.clear();
		for (int i = 0; i < cache.length; i++) {
			datas.add(((int) cache[i]) & 0xff);
		}

		// Number of two-byte data messages, rounded up: 9 bytes give 5.
		if(datas.size() % 2 == 0)
		{
			this.dataLength = datas.size()/2;
		}else
		{
			this.dataLength = datas.size()/2 + 1;
		}


	}
	
	// Each round sends a b-message every fourth call, then the id (i), length (l) and data (d) messages.
	public String createMsg() {
		int flagIMax;
		int flagDMax;
		String msg;

		int idSize = ids.size();
		if (idSize % 2 == 0) {
			flagIMax = idSize / 2;
		} else {
			// 8 ids give 4 and 7 ids give 2.
			flagIMax = idSize / 2 - 1;
		}

		int dataSize = datas.size();
		if (dataSize % 2 == 0) {
			flagDMax = dataSize / 2;
		} else {
			flagDMax = dataSize / 2 + 1;
		}

		// Worked round with 8 ids and 3 data bytes: index 0 b, 1 to 3 i for flagI 1 to 3, 4 b, 5
		// l, 6 and 7 d, 8 b, 9 the closing l that bumps flagCount; ten messages in all.
		if (index % 4 == 0) {
			System.out.println("发送b消息");
			Log.d(tag, "发送b消息");
			msg = createBMsg();
			Log.e(tag, "b-msg : "+msg);
		} else if (flagI <= flagIMax-1) {
			System.out.println("flagI = " + flagI+" flagIMax = "+flagIMax);
			msg = createIMsg();
			Log.e(tag, "i-msg : "+msg);
		} else {
			if (flagL == 0) {
				System.out.println("devId消息发完毕,发送contant-------");
				Log.d(tag, "devId消息发完毕,发送contant-------");
				msg = createLMsg();
				Log.e(tag, "l-msg : "+msg);
			} else if(flagL == 1 && flagD < flagDMax){
				msg = createDMsg();
				Log.e(tag, "d-msg : "+msg);
			}else {
				 Log.d(tag, "发送contant完毕-------");
				 System.out.println("发送contant完毕-------");
				 msg = createLMsg();
				 System.out.println("------------------发送完毕,进入下一轮");
				 Log.d(tag, "l-msg : "+msg);
				 Log.d(tag, "------------------发送完毕,进入下一轮");
				flagCount++;
				// After resetFlag, index is incremented below, so the next round's first call has
				// index 1 and flagI 0, sending ids[0] and ids[1] as an i-message.
				resetFlag();
			}
		}

		index++;

		return msg;
	}
	
	public List<String> getMsgs() {
		List<String> msgs = new ArrayList<String>();
		// Collects exactly one round; once flagCount is above 0 a later call returns an empty
		// list.
		while(flagCount == 0)
		{
			String msg = createMsg();
			msgs.add("224." + msg);
		}

		return msgs;

	}

	public int getFlagCount() {
		return flagCount;
	}

	private String createBMsg() {
		String msg;
		flagB++;
		int id0 = ids.get(0);
		int id1 = ids.get(1);
		msg = "120" + "." + id0 + "." + id1;
		return msg;

	}

	private String createDMsg(){
		String msg;
		
		int d1 = 0;
		int d2 = 0;

		System.out.println("size: "+ datas.size()+" flagD: "+(flagD*2));
		// When the data count is odd the last message pairs the final byte with 0, e.g. 3 bytes
		// give 0.a.b then 1.c.0.
		if(flagD*2 + 1 == datas.size())
		{
			d1 = datas.get(flagD*2);
		}else
		{
			d1 = datas.get(flagD*2);
			d2 = datas.get(flagD*2+1);
		}
		
		msg = (flagD+0)+"."+d1+"."+d2;
		flagD++;
		return msg;
	}
	
	private String createIMsg() {
		String msg;
		int id1 = ids.get(flagI*2);
		int id2 = ids.get(flagI*2+1);


		// The first octet is 120 plus the pair number, so flagI 1 gives 121.
		msg = (flagI+120) + "." + id1 + "." + id2;

		flagI++;

		return msg;
	}

	private String createLMsg() {

		flagL++;
		// Carries the two-byte message count, e.g. 119.255.5 for 9 data bytes.
		String msg = "119.255." + dataLength;

		return msg;

	}
	
	private void resetFlag(){
		index = 0 ;
		flagB = 0;
		flagD = 0 ;
		flagI = 0;
		flagL = 0;
	}
	
	public String getRandomStr(int len)
    { 
		Random rd = new Random();
		byte[] bs = new byte[len]; 
		int num;
		for (int i = 0; i < len; i++) { 
			// nextInt(9) gives 0 to 8, so each char is a digit 0 to 8; the first digit is also
			// stored in ivFlag.
			num = rd.nextInt(9)+48; 
			if(i == 0)
			{
				ivFlag = num-48;
			}
			bs[i] = (byte)num; 
		}
		
		return new String(bs);
		
    }

}
