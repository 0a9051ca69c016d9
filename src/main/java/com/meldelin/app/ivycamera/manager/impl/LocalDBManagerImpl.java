package com.meldelin.app.ivycamera.manager.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.DeviceModelArch;
import com.meldelin.app.ipcamera.storage.DeviceModelDao;
import com.meldelin.app.ipcamera.storage.PushModel;
import com.meldelin.app.ipcamera.storage.PushModelDao;
import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.entity.ListPage;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.entity.device.GetDeviceListResult;
import com.meldelin.app.ivycamera.manager.BaseManager;
import com.meldelin.app.ivycamera.manager.ILocalDBManager;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the local greenDAO tables for push events, devices and versions.
 */
public class LocalDBManagerImpl extends BaseManager implements ILocalDBManager {

    public LocalDBManagerImpl() {
        super(null);
    }

    protected LocalDBManagerImpl(Handler mHandler) {
        super(mHandler);
    }

    @Override
    public ArrayList<EventInfo> getEventInfo(String dev_id) {
        // Debug mode returns ten made-up events, IPC-1 to IPC-10, all stamped with the current
        // time. It never touches the database.
        if (isDebug()) {
            ArrayList<EventInfo> list = new ArrayList<EventInfo>();
            for (int i = 0; i < 10; i++) {
                EventInfo info = new EventInfo();
                info.setDev_id("8c70bca3b2674a559e73115bcebc5d09");
                info.setDevName("IPC-" + (i+1));
                info.setCreate_time(new Date().getTime());
                list.add(info);
            }
            return list;
        }

        // A null or empty id means events for all devices, delegated to the query without paging.
        if (TextUtils.isEmpty(dev_id)) {
            return getEventInfo(null, dev_id);
        } else {
            PushModelDao pushDao = DaoFactory.createPushMessageDao();
            QueryBuilder<PushModel> qb = pushDao.queryBuilder();
            qb.where(PushModelDao.Properties.Dev_id.eq(dev_id));
            qb.orderDesc(PushModelDao.Properties.Create_time);
            return push2eventInfo(qb.list());
        }
    }

    @Override
    public ArrayList<EventInfo> getEventInfo(ListPage listPage, String dev_id) {
        PushModelDao pushDao = DaoFactory.createPushMessageDao();
        QueryBuilder<PushModel> qb = pushDao.queryBuilder();
        if (listPage != null) {
            qb.offset((listPage.getPageNum() - 1) * listPage.getPageSize());
            qb.limit(listPage.getPageSize());
        }
        if (!TextUtils.isEmpty(dev_id)) {
            qb.where(PushModelDao.Properties.Dev_id.eq(dev_id));
        }
        qb.orderDesc(PushModelDao.Properties.Create_time);
        return push2eventInfo(qb.list());
    }

    /**
     * A null list becomes an empty list, so callers never receive null.
     */
    private ArrayList<EventInfo> push2eventInfo(List<PushModel> list) {
        ArrayList<EventInfo> eventList = null;
        if (list == null) {
            eventList =  new ArrayList<EventInfo>(0);
        } else {
            eventList = new ArrayList<EventInfo>(list.size());
            for (int i=0; i<list.size(); i++) {
                eventList.add(new EventInfo(list.get(i)));
            }
        }
        return eventList;
    }

    @Override
    public ArrayList<DeviceInfo> getDeviceList() {
        DeviceModelDao deviceDao = DaoFactory.createDeviceInfoDao();
        List<DeviceModel> list = deviceDao.loadAll();
        ArrayList<DeviceInfo> devList = null;
        if (null == list || list.isEmpty()) {
            devList = new ArrayList<DeviceInfo>(0);
            return devList;
        } else {
            GetDeviceListResult result = new GetDeviceListResult();
            result.setResultCode("0");
            int len = list.size();
            devList = new ArrayList<DeviceInfo>(list.size());
            for (int i=0; i<len; i++) {
                devList.add(new DeviceInfo(list.get(i)));
            }
            return devList;
        }
    }

    @Override
    public ArrayList<DeviceInfo> getDeviceArchList() {
        // 存档的设备
        List<DeviceModelArch> listArch = DaoFactory.createDeviceInfoArchDao().loadAll();
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        if (listArch != null && !listArch.isEmpty()) {
            DeviceModel model = new DeviceModel();
            for (DeviceModelArch arch : listArch) {
                model.setAlias(arch.getAlias());
                model.setDev_id(arch.getDev_id());
                model.setDev_type(arch.getDev_type());
                model.setFirst_login(arch.getFirst_login());
                model.setIcon(arch.getIcon());
                model.setIs_online(arch.getIs_online());
                model.setLast_login(arch.getLast_login());
                model.setLatitude(arch.getLatitude());
                model.setLongitude(arch.getLongitude());
                model.setMac(arch.getMac());
                model.setRole_level(arch.getRole_level());
                model.setSoftware_ver_id(arch.getSoftware_ver_id());
                model.setUid(arch.getUid());

                list.add(new DeviceInfo(model));
            }
        } else {
            list = new ArrayList<DeviceInfo>(0);
        }

        return list;
    }

    @Override
    public void deleteEventInfo(Long id) {
        PushModelDao pushDao = DaoFactory.createPushMessageDao();
        pushDao.deleteByKey(id);
    }

    public void insertOrUpdateVersionInfo(VersionModel model) {
        DaoFactory.createVersionDao().insertOrReplace(model);
    }

    public List<VersionModel> getVersionList() {
        return DaoFactory.createVersionDao().loadAll();
    }

    public void deleteAllVersionInfo() {
        DaoFactory.createVersionDao().deleteAll();
    }

    public void updatePushEventInfo(EventInfo info) {
        PushModelDao pushDao = DaoFactory.createPushMessageDao();
        pushDao.updateInTx(info);
    }

    public VersionModel getVersionModel(String dev_id) {
        return DaoFactory.createVersionDao().load(dev_id);
    }

    /**
     * Removes every stored push event for the device in a single transaction.
     */
    public void deletePushAlarmEventByDevId(String dev_id) {
        PushModelDao pushDao = DaoFactory.createPushMessageDao();
        QueryBuilder<PushModel> qb = pushDao.queryBuilder();
        qb.where(PushModelDao.Properties.Dev_id.eq(dev_id));
        List<PushModel> list = qb.list();
        pushDao.deleteInTx(list);
    }

    @Override
    public void updateAllDeviceStatus(boolean is_online) {
        DeviceModelDao deviceDao = DaoFactory.createDeviceInfoDao();
        QueryBuilder<DeviceModel> qb = deviceDao.queryBuilder();
        qb.where(DeviceModelDao.Properties.Is_online.notEq(is_online));
        List<DeviceModel> listDevice = qb.list();
        for (DeviceModel deviceModel : listDevice) {
            deviceModel.setIs_online(is_online);
        }
        deviceDao.updateInTx(listDevice);
    }
}
