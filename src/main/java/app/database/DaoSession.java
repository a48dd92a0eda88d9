/*
 * Holds one greenDAO session. It copies the master's config for LPMSResponseBodyBeanDao, gives the
 * copy its own identity scope and builds the DAO on it. It then registers that DAO so
 * session-level calls for LPMSResponseBodyBean go to it.
 */
package app.database;

import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;
import com.zentalia.lpmdpkit.database.dao.LPMSResponseBodyBeanDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lpmsResponseBodyBeanDaoConfig;

    private final LPMSResponseBodyBeanDao lpmsResponseBodyBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache separate from other sessions built from the
        // same map.
        lpmsResponseBodyBeanDaoConfig = daoConfigMap.get(LPMSResponseBodyBeanDao.class).clone();
        lpmsResponseBodyBeanDaoConfig.initIdentityScope(type);

        lpmsResponseBodyBeanDao = new LPMSResponseBodyBeanDao(lpmsResponseBodyBeanDaoConfig, this);

        registerDao(LPMSResponseBodyBean.class, lpmsResponseBodyBeanDao);
    }

    /**
     * Empties the entity cache, so later loads read their rows from the database again.
     */
    public void clear() {
        lpmsResponseBodyBeanDaoConfig.clearIdentityScope();
    }

    public LPMSResponseBodyBeanDao getLpmsResponseBodyBeanDao() {
        return lpmsResponseBodyBeanDao;
    }

}
