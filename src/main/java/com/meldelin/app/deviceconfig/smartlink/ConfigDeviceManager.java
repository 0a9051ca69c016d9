/*
 * Builds one multicast socket and one Flag and gives both, with the device id, Wi-Fi name,
 * password, auth mode, the remaining constructor strings and the ConfigListener, to a coded
 * sender, an uncoded sender and a receiver. start() runs the receiver and then just one of the two
 * senders, chosen by the bind way. close() clears both fields of the Flag that all three objects
 * share, under the Flag's lock. The static address() helper reads an address setting and falls
 * back to a default.
 */
package com.meldelin.app.deviceconfig.smartlink;

import android.text.TextUtils;

import com.meldelin.app.ivycamera.MySharedPreference;

import java.io.IOException;
import java.net.MulticastSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDeviceManager {
	/**
	 * Receives the config IP as an int, a device id and a user name; the instance given to the
	 * constructor is passed on to both senders and the receiver.
	 */
	public interface ConfigListener {
		void onConfig(int configIp, String devId, String usrName);
	}

	public interface AddListener {
		void onAdd(int result);
	}

	public static final int ADD_DEVICE_SUCCESS = 1;
	public static final int ADD_DEVICE_TIMEOUT = 2;
	public static final int CONFIG_DEVICE_SUCCESS = 3;
	public static final int BIND_DEVICE_FAILED = 4;
	public static final int CONFIG_DEVICE_FAILED = 5;

	/** Setting: where the config message goes (default the LAN broadcast address). */
	public static final String KEY_BROADCAST_IP = "lan_broadcast_ip";
	/** Setting: one host that takes the whole multicast address list (default: each address itself). */
	public static final String KEY_MULTICAST_IP = "smartlink_multicast_ip";

	/** Setting: the camera's own access point in soft-AP mode (default 192.168.1.1, as smartlink.TcpTools). */
	public static final String KEY_CAMERA_AP_IP = TcpTools.KEY_HOST;

	/** The address a setting gives, or the default when it is not set. */
	public static String address(String key, String defaultAddress) {
		String ip = MySharedPreference.getInstance().getStringValue(key);
		// TextUtils.isEmpty is true for both null and an empty string, so an unset or blank
		// setting gives the default.
		return TextUtils.isEmpty(ip) ? defaultAddress : ip;
	}
	
	private String devId;
	private MulticastSocket multicastSocket;
	private Sender sender ;
	private SenderNoCode senderNoCode;
	/**
	 * Replaced by the constructor argument; only the value 1 picks the uncoded sender.
	 */
	private int mBindWay = 2;
	private Reciver reciver;
	private AddListener addListener;
	private Flag flag;
	private ConfigListener configListener;
	private String userName;

	public ConfigDeviceManager(int bindway,String devId , String ssid ,
            String pwd, String userName, String ethstr, String authmod, ConfigListener l) {
		super ();
		try {
			this.mBindWay = bindway;
			this.devId = devId;
			this.addListener = addListener;
			// The same socket goes to both senders and the receiver, so they all send and receive
			// through it.
			multicastSocket = new MulticastSocket();
			this.userName = userName;
			
			this.configListener = l;
			// One Flag is shared by both senders and the receiver; it starts with both fields
			// true.
			flag = new Flag();
			
			sender = new Sender(
					devId,
					ssid,
					pwd,
					authmod,
					ethstr, 
					multicastSocket, 
					flag, 
					configListener);
				senderNoCode = new SenderNoCode(
	                    devId,
	                    ssid,
	                    pwd,
	                    authmod,
	                    ethstr, 
	                    multicastSocket, 
	                    flag, 
	                    configListener);
			reciver = new Reciver(multicastSocket,devId,flag,configListener);
		} catch (IOException e) {
			// If the socket cannot be made, the exception is only printed and the senders and
			// receiver are left null, so start() would then fail.
			e.printStackTrace();
		}
	}

	public void start(){
		stepOne();
		
	}
	
	public void stop(){
		
	}

	// Bind way 1 sends without the code, any other value uses the coded sender.
	private void stepOne(){
		// The receiver is started first; then exactly one sender runs, never both.
		reciver.start();
		if(1 == mBindWay){    
		    senderNoCode.start();
		}
		else{
		    sender.start();
		}
	}
	
	private void stepTwo(String ip){
		
				TcpTools tcpTools = new TcpTools();
				tcpTools.setSendData(UDPMsgFactory.createBindMsg(ip, devId,userName).toString());
				tcpTools.setOnReciveDataListener(new TcpTools.OnReciveDataListener() {
					@Override
					public void onReciveData(TcpTools.E_TYPE_TCP resultbind, String jsondata) {

					    if(resultbind == TcpTools.E_TYPE_TCP.OK){
	                        try {
	                                JSONObject  body = new JSONObject(jsondata).getJSONObject("body");
	                                String  result_code = body.optString("result_code");
	                                if("0".equals(result_code)){
	                                    addListener.onAdd(ADD_DEVICE_SUCCESS);
	                                }else{
	                                    addListener.onAdd(BIND_DEVICE_FAILED);
	                                }
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                            addListener.onAdd(BIND_DEVICE_FAILED);
	                        }
					    }else{
	                        addListener.onAdd(BIND_DEVICE_FAILED);
					    }
					}
					
				});
				tcpTools.startConnect();
	}
	
	
	
	public MulticastSocket getMulticastSocket() {
		return multicastSocket;
	}

	public void setMulticastSocket(MulticastSocket multicastSocket) {
		this.multicastSocket = multicastSocket;
	}

	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public Reciver getReciver() {
		return reciver;
	}

	public void setReciver(Reciver reciver) {
		this.reciver = reciver;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	/**
	 * Both flags are cleared inside one synchronized block, so a thread locking the same Flag sees
	 * them change together; the socket itself stays open.
	 */
	public void close() {
		synchronized (flag) {
			flag.continualReciving = false;
			flag.continualSending = false;
		}
	}
	/**
	 * Mutable holder shared by reference; clearing a field here is seen by every object given this
	 * instance.
	 */
	class Flag {
		Boolean continualSending;
		Boolean continualReciving;

		public Flag() {
			super();
			this.continualSending = true;
			this.continualReciving = true;
		}
	}

}
