/*
 * Holds one greenDAO session over a single SQLiteDatabase, with one DAO for each of the six entity
 * tables. The constructor copies each table's DaoConfig from the supplied map and gives the copy
 * an identity scope of the requested type. It then builds each DAO on its copy, with this session
 * as owner. Finally it registers each DAO under its entity class so the base session's generic
 * entity calls can find it. clear() empties those per-session scopes, and the getters hand out the
 * DAOs built once here.
 */
package com.meldelin.app.ipcamera.storage;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushModelDaoConfig;
    private final DaoConfig deviceModelDaoConfig;
    private final DaoConfig inviteModelDaoConfig;
    private final DaoConfig deviceModelArchDaoConfig;
    private final DaoConfig versionModelDaoConfig;
    private final DaoConfig functionConfigDaoConfig;

    private final PushModelDao pushModelDao;
    private final DeviceModelDao deviceModelDao;
    private final InviteModelDao inviteModelDao;
    private final DeviceModelArchDao deviceModelArchDao;
    private final VersionModelDao versionModelDao;
    private final FunctionConfigDao functionConfigDao;

    /**
     * The map must hold an entry for each of the six DAO classes, or get returns null and the
     * clone call throws. Configs are prepared first, then DAOs, then registration, because each
     * step needs the result of the one before it.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session instead
        // of installing it on the map's shared config.
        pushModelDaoConfig = daoConfigMap.get(PushModelDao.class).clone();
        pushModelDaoConfig.initIdentityScope(type);

        deviceModelDaoConfig = daoConfigMap.get(DeviceModelDao.class).clone();
        deviceModelDaoConfig.initIdentityScope(type);

        inviteModelDaoConfig = daoConfigMap.get(InviteModelDao.class).clone();
        inviteModelDaoConfig.initIdentityScope(type);

        deviceModelArchDaoConfig = daoConfigMap.get(DeviceModelArchDao.class).clone();
        deviceModelArchDaoConfig.initIdentityScope(type);

        versionModelDaoConfig = daoConfigMap.get(VersionModelDao.class).clone();
        versionModelDaoConfig.initIdentityScope(type);

        functionConfigDaoConfig = daoConfigMap.get(FunctionConfigDao.class).clone();
        functionConfigDaoConfig.initIdentityScope(type);

        // Each DAO takes its cloned config, so it shares this session's identity scope for its
        // table.
        pushModelDao = new PushModelDao(pushModelDaoConfig, this);
        deviceModelDao = new DeviceModelDao(deviceModelDaoConfig, this);
        inviteModelDao = new InviteModelDao(inviteModelDaoConfig, this);
        deviceModelArchDao = new DeviceModelArchDao(deviceModelArchDaoConfig, this);
        versionModelDao = new VersionModelDao(versionModelDaoConfig, this);
        functionConfigDao = new FunctionConfigDao(functionConfigDaoConfig, this);

        // Registration keys each DAO by entity class. For example, a FunctionConfig passed to the
        // base session's insert is routed to functionConfigDao.
        registerDao(PushModel.class, pushModelDao);
        registerDao(DeviceModel.class, deviceModelDao);
        registerDao(InviteModel.class, inviteModelDao);
        registerDao(DeviceModelArch.class, deviceModelArchDao);
        registerDao(VersionModel.class, versionModelDao);
        registerDao(FunctionConfig.class, functionConfigDao);
    }
    
    /**
     * Drops cached entity instances from all six scopes, so later loads read rows fresh. It relies
     * on initIdentityScope having left a scope in each config.
     */
    public void clear() {
        pushModelDaoConfig.getIdentityScope().clear();
        deviceModelDaoConfig.getIdentityScope().clear();
        inviteModelDaoConfig.getIdentityScope().clear();
        deviceModelArchDaoConfig.getIdentityScope().clear();
        versionModelDaoConfig.getIdentityScope().clear();
        functionConfigDaoConfig.getIdentityScope().clear();
    }

    public PushModelDao getPushModelDao() {
        return pushModelDao;
    }

    public DeviceModelDao getDeviceModelDao() {
        return deviceModelDao;
    }

    public InviteModelDao getInviteModelDao() {
        return inviteModelDao;
    }

    public DeviceModelArchDao getDeviceModelArchDao() {
        return deviceModelArchDao;
    }

    public VersionModelDao getVersionModelDao() {
        return versionModelDao;
    }

    public FunctionConfigDao getFunctionConfigDao() {
        return functionConfigDao;
    }

}
