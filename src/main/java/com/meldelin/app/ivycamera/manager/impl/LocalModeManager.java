package com.meldelin.app.ivycamera.manager.impl;

import com.meldelin.app.ivycamera.entity.localmode.LocalMsg;
import com.meldelin.app.ivycamera.manager.ILocalModeManager;
import com.meldelin.app.ivycamera.socket.TCPClient;

/**
 * Builds each local-mode command as a JSON body and writes it to the TCP client given at
 * construction. Sends are fire-and-forget, and no reply is handled here.
 */
public class LocalModeManager implements ILocalModeManager {

    private TCPClient mTcpClient;

    /**
     * The client is never null-checked, so every send method needs a non-null one.
     */
    public LocalModeManager(TCPClient tcpClient) {
        mTcpClient = tcpClient;
    }

    /**
     * The body holds cmd, type, port and ip, telling the camera where to send the video stream.
     */
    @Override
    public void sendStartVideoMsg(String ip, int port) {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_START_VIDEO);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        msg.addBodyElement("port", port);
        msg.addBodyElement("ip", ip);
        mTcpClient.sendData(msg.createJsonObject());
    }

    @Override
    public void sendGetConfMsg() {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_GET_CONF);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        mTcpClient.sendData(msg.createJsonObject());
    }

    @Override
    public void sendStopVideoMsg() {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_STOP_VIDEO);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        mTcpClient.sendData(msg.createJsonObject());
    }

    /**
     * Same layout as start_video, with the audio command.
     */
    @Override
    public void sendStartAudioMsg(String ip, int port) {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_START_AUDIO);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        msg.addBodyElement("port", port);
        msg.addBodyElement("ip", ip);
        mTcpClient.sendData(msg.createJsonObject());
    }

    @Override
    public void sendStopAudioMsg() {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_STOP_AUDIO);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        mTcpClient.sendData(msg.createJsonObject());
    }

    @Override
    public void sendStartSpeakerMsg() {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_START_SPEAKER);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        mTcpClient.sendData(msg.createJsonObject());
    }

    @Override
    public void sendStopSpeakerMsg() {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_STOP_SPEAKER);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        mTcpClient.sendData(msg.createJsonObject());
    }

    /**
     * The flag is passed through unchanged under the "rotate" key.
     */
    @Override
    public void sendSetMirror(int mirrored_flag) {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_SET_ROTATE);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        msg.addBodyElement(KEY_ROTATE, mirrored_flag);
        mTcpClient.sendData(msg.createJsonObject());
    }

    @Override
    public void sendSetModel(int model) {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_SET_MODEL);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        msg.addBodyElement(KEY_MODEL, model);
        mTcpClient.sendData(msg.createJsonObject());
    }

    /**
     * The value is sent as given under the "resolution" key.
     */
    @Override
    public void sendSetResolution(int type) {
        LocalMsg msg = new LocalMsg();
        msg.addBodyElement(KEY_CMD, CMD_SET_RESOLUTION);
        msg.addBodyElement(KEY_TYPE, TYPE_REQUEST);
        msg.addBodyElement(KEY_RESOLUTION, type);
        mTcpClient.sendData(msg.createJsonObject());
    }
}
