package com.meldelin.app.ivycamera.manager;

/**
 * Command constants for the local TCP link to the camera. Every request body carries KEY_CMD set
 * to one of the CMD_ values and KEY_TYPE set to TYPE_REQUEST.
 */
public interface ILocalModeManager {

    String TYPE_REQUEST = "request";
    String TYPE_RESPONSE = "response";

    /**
     * Handler message codes run from 4001 to 4012, which keeps them distinct from the 2001 to 2007
     * task codes.
     */
    int HANDLER_RECV_TCP_MSG = 4001;
    int HANDLER_START_VIDEO = 4002;
    int HANDLER_START_AUDIO = 4003;
    int HANDLER_GET_CONF = 4004;
    int HANDLER_STOP_VIDEO = 4005;
    int HANDLER_STOP_AUDIO = 4006;
    int HANDLER_START_SPEAKER = 4007;
    int HANDLER_STOP_SPEAKER = 4008;
    int HANDLER_SET_ROTATE = 4009;
    int HANDLER_SET_MODEL = 4010;
    int HANDLER_SET_RESOLUTION = 4011;
    int HANDLER_IPCAM_RECORD_VOLUME = 4012;

    String CMD_START_VIDEO = "start_video";
    String CMD_STOP_VIDEO = "stop_video";
    String CMD_START_AUDIO = "start_audio";
    String CMD_STOP_AUDIO = "stop_audio";
    String CMD_GET_CONF = "get_conf";
    String CMD_START_SPEAKER = "start_speaker";
    String CMD_STOP_SPEAKER = "stop_speaker";
    String CMD_SET_ROTATE = "set_rotate";
    String CMD_SET_MODEL = "set_model";
    String CMD_SET_RESOLUTION = "set_resolution";

    String KEY_CMD = "cmd";
    String KEY_TYPE = "type";
    String KEY_ROTATE = "rotate";
    String KEY_MODEL = "model";
    String KEY_RESOLUTION = "resolution";

    void sendStartVideoMsg(String ip, int port);

    void sendStartAudioMsg(String ip, int port);

    void sendStartSpeakerMsg();

    void sendStopAudioMsg();

    void sendStopVideoMsg();

    void sendStopSpeakerMsg();

    void sendGetConfMsg();

    void sendSetMirror(int rotate);

    void sendSetModel(int model);

    void sendSetResolution(int resolution);


}
