/*
 * Runs at app start. It logs the memory class, applies log-file settings from preferences and
 * opens the P2P bean DAO. It also pauses transfers left running when the previous run did not end
 * through the exit task. Each storage step is wrapped so that a failure is only logged and the
 * task still returns true.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.app.ActivityManager;
import android.content.Context;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PBeanDao;
import com.tw.norvimex.db.P2PStatus;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

import java.util.List;

public class AppStartupServiceTask extends BaseServiceTask<Boolean> {
    
    private static final long serialVersionUID = -3060966810398536166L;
    
    {
        taskID = AppStartupServiceTask.class.getName();
    }
    
    @Override
    protected boolean executeCheck() {
        return true;
    }

    @Override
    protected Boolean execute() {
        
        LogUtil.d(TAG, "Enter into AppStartupTask.");
        appInfo();
        
        int fileSize = MySharedPreference.getInstance().getIntValue("max_log_file_size");
        String writeEneable = MySharedPreference.getInstance().getStringValue("log_enable_write");
        if(fileSize> 0) {
            
            // The preference holds megabytes; for example, 5 becomes 5 * 1024 * 1024 = 5242880
            // bytes. Zero or a negative value leaves the current limit.
            LogUtil.MAX_LOG_FILE_SIZE = fileSize *1024 *1024;
        }
        
        // File logging is enabled only when the stored flag is exactly "1".
        LogUtil.setWriteFile("1".equals(writeEneable), IPCApplication.LOG_FILE_PATH);
        
        try {
            
            DaoFactory.createP2PBeanDao();
        } catch (Exception e) {
            LogUtil.w(TAG, "getP2PDao fail.", e);
        }
        
        //Update p2p task status.
        try {
            updateP2PTaskStatus();
        } catch (Exception e) {
            LogUtil.w(TAG, "updateP2PTaskStatus fail.", e);
        }
        
        LogUtil.d(TAG, "Exit from AppStartupTask.");
        return true;
    }
    
    private void updateP2PTaskStatus() {
        // AppExitServiceTask writes "true" here just before killing the process. Any other value,
        // including a missing one, means the last run ended some other way.
        boolean isAppExitSuccess = Boolean.parseBoolean(MySharedPreference.getInstance().getStringValue(
                "sys.exit.status"));
        if(!isAppExitSuccess) {
            
            MySharedPreference.getInstance().setStringValue("sys.exit.status", "false");
            
            P2PBeanDao p2pDao = DaoFactory.createP2PBeanDao();
            List<P2PBean> list = p2pDao.findByCondition("status !=? and status !=? ",
                    P2PStatus.STATUS_FINISH.toString(), P2PStatus.STATUS_PAUSE.toString());
                    // Every transfer that is neither finished nor paused is set to paused.
                    for(P2PBean bean : list) {
                        p2pDao.updateStatus(bean.getId(), P2PStatus.STATUS_PAUSE);
                    }
        }
        
              // Reset on every start, so a later kill without the exit task is detected on the
              // following start.
              MySharedPreference.getInstance().setStringValue("sys.exit.status", "false");
    }

    private void appInfo() {
        ActivityManager am = (ActivityManager) IPCApplication.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);
        LogUtil.d(TAG, "App max request memory(MB): " + am.getMemoryClass());
    }
}
