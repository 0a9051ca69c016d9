package com.meldelin.app.ivycamera.p2p;

/**
 * Constant groups shared by the camera and P2P code.
 */
public class P2PHelper {

	/** 切换频道类型 **/
	public interface Channel {
		int CHANNEL_CAMERA = 1;
		int CHANNEL_SPEAKER = 2;
	}

	/** Handler消息类型定义 **/
	public interface HandlerType {
		int HANDLER_CONNECT_DEVICE = 0;
		int HANDLER_SET_MODE = 1;
		int HANDLER_SET_RESOLUTION = 2;
		int HANDLER_SNAP = 3;
		int HANDLER_REC_START = 4;
		int HANDLER_REC_STOP = 5;

		int HANDLER_TALKBACK_START = 6;
		int HANDLER_TALKBACK_STOP = 7;
		int HANDLER_VIDEO_READY = 8;
		int HANDLER_UPDATE_P2P_SPEED = 9;

		int HANDLER_GET_DEVICE_CONF = 10;
		int HANDLER_UPDATE_PLAY_COUNT = 11;
		int HANDLER_FILL_PLAY_PROGRESS = 12;
		int HANDLER_AUDIO_START = 13;
		int HANDLER_AUDIO_STOP = 14;
		int HANDLER_SET_RESOLUTION_REQ = 15;
		int HANDLER_RECORD_STOP = 16;
		int HANDLER_DISCONNECT_DEVICE = 17;
		int HANDLER_RECORD_CONNECT_FAIL = 18;
		int HANDLER_SPEAKERSTART_REQ = 19;
		int HANDLER_RECORD_END = 20;
		int HANDLER_SET_MODE_REQ = 21;
		int HANDLER_RECORD_CONNECT_SUCCESS = 22;
		int HANDLER_RECORD_PAUSE = 23;
		int HANDLER_SET_MIRROR_REQ = 24;
		int HANDLER_SET_MIRROR = 25;
		int HANDLER_RECORD_SEEK = 26;
		int HANDLER_REMOTE_TIMEOUT = 27;
		int HANDLER_RECORD_FILE_NOT_FOUND = 28;
		int HANDLER_RECORD_IS_SWITCHING = 29;

		// 呼叫门铃
		int HANDLER_CALL_DEVICE = 30;
		int HANDLER_STOP_CALL_DEVICE = 31;
		int HANDLER_CALL_DEVICE_REQ = 32;
		int HANDLER_CALL_DEVICE_ANSWER = 33;
		int HANDLER_CANCEL_CALL_DEVICE_REQ = 34;
		int HANDLER_CANCEL_CALL_DEVICE_ANSWER = 35;

		// 调节设备录音音量
		int HANDLER_IPCAM_RECORD_VOLUME = 0x318;
	}

	public interface Common {
		/**
		 * Capacity of the DecodeTask and SnapshotTask queues; DecodeTask clears its queue past 60
		 * frames, so it rarely comes near this.
		 */
		int DECODE_MAX_QUEUE_SIE = 3000;
		int RESOLUTION_VELOCITY_HIGH = 110;
		int RESOLUTION_VELOCITY_MIDDLE = 44;
		int RESOLUTION_VELOCITY_LOW = 15;

		int SORT_MAX_QUEUE_SIE = 1000;
		int VIDEO_RECV_BUF_SIZE = 30000;

	}

	/**
	 * Command type codes sent to and received from the device; request and response codes come in
	 * pairs, such as GET_CONF_REQ 0x030D and GET_CONF_RSP 0x030E.
	 */
	public interface P2PType {
		int IOTYPE_USER_IPCAM_START = 0x01FF;
		int IOTYPE_USER_IPCAM_STOP = 0x02FF;
		int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
		int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
		int IOTYPE_USER_IPCAM_SEND_MAC = 0X0303;
		int IOTYPE_USER_IPCAM_SPEAKERSTART_RSP = 0x0305;
		int IOTYPE_USER_IPCAM_RECORD_START = 0x0307;
		int IOTYPE_USER_IPCAM_RECORD_STOP = 0x0308;
		int IOTYPE_USER_IPCAM_SNAP = 0x0306;

		int IOTYPE_USER_IPCAM_MODEL_SET_REQ = 0x030A;
		int IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ = 0x0309;

		int IOTYPE_USER_IPCAM_GET_CONF_REQ = 0x030D;
		int IOTYPE_USER_IPCAM_GET_CONF_RSP = 0x030E;

		int IOTYPE_USER_IPCAM_ROTATE_SET_REQ = 0x0311;
		int IOTYPE_USER_IPCAM_ROTATE_SET_RSP = 0x0312;

		int IOTYPE_USER_IPCAM_CALLDEVICE_REQ = 0x0314;
		int IOTYPE_USER_IPCAM_CALLDEVICE_RSP = 0x0315;// 响应消息
		int IOTYPE_USER_IPCAM_CALLDEVICE_STOP_REQ = 0x0316;// 通知设备停止呼叫动作
		int IOTYPE_USER_IPCAM_ANSWER_CALLS = 0x0317;// 设备响应手机已经可以进行音视频数据传输
		// 录像回放控制
		int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x31A;
		int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x31B;

		int IOTYPE_USER_IPCAM_NETSATE_APP = 0X030B;
		int IOTYPE_USER_IPCAM_NETSATE_DEV = 0X030C;

		int IOTYPE_USER_IPCAM_MODE_SET_RSP = 0x0310;
		int IOTYPE_USER_IPCAM_RESOLUTION_SET_RSP = 0x030F;

		int IOTYPE_USER_IPCAM_LOST_PACKAGE_STATE = 0x313;

		int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x350;
		int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x351;

	}

	public interface ModeType {
		int MODEL_SET_DAY = 1;
		int MODEL_SET_NIGHT = 2;
		int MODEL_SET_AUTO = 3;
	}

	/**
	 * Levels 1 to 3 follow the same order as ResolutionType high, middle and low, and 0 means the
	 * level is ignored.
	 */
	public interface AutoResolutionLevel {
		int AUTO_LEVEL_IGNORE = 0;
		int AUTO_LEVEL_HIGH = 1;
		int AUTO_LEVEL_MIDDLE = 2;
		int AUTO_LEVEL_LOW = 3;

	}

	public interface ResolutionType {
		int RESOLUTION_SET_HIGH = 1;
		int RESOLUTION_SET_MIDDLE = 2;
		int RESOLUTION_SET_LOW = 3;
		/**
		 * Auto is the only value here with no matching level in AutoResolutionLevel.
		 */
		int RESOLUTION_SET_AUTO = 4;
	}

	public interface MirrorType {
		int MIRROR_ORIGINAL = 0;
		int MIRROR_HORIZONTAL = 1;
		int MIRROR_VERTICAL = 2;
		/**
		 * 3 is the bitwise OR of horizontal (1) and vertical (2).
		 */
		int MIRROR_ALL = 3;
	}

	// P2P命令结果定义
	public interface P2PState {
		/**
		 * Here failure is 0 and success is 1, the reverse of UdpToolsForOnce, where STATE_SUCCESS
		 * is 0, so the two must not be mixed.
		 */
		int STATE_FAIL = 0;
		int STATE_SUCCESS = 1;
	}

	public interface RecPlayControl {

		int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
		int AVIOCTRL_RECORD_PLAY_STOP = 1;

		int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 2;
		int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 3;

		int AVIOCTRL_RECORD_PLAY_FORWARD = 4;
		int AVIOCTRL_RECORD_PLAY_BACKWARD = 5;

		int AVIOCTRL_RECORD_PLAY_SEEKTIME = 6;
		int AVIOCTRL_RECORD_PLAY_END = 7;
		/**
		 * Start is 16, not the next number after END (7).
		 */
		int AVIOCTRL_RECORD_PLAY_START = 16;

	}
}
