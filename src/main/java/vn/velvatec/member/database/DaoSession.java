/*
 * Holds one DAO per entity type for a single session over the shared database. The constructor
 * builds the DAOs from the config map filled by DaoMaster. For each one it clones the config,
 * initialises the clone's identity scope with the requested type, builds the DAO on it and
 * registers the DAO under its entity class. That registration lets the generic session methods
 * route an entity to its DAO, while the getters give typed access to the same instances.
 */
package vn.velvatec.member.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Loan;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserHistory;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, each holding this session's identity scope for one table.
     */
    private final DaoConfig orderDaoConfig;
    private final DaoConfig loanDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig iCareCenterDaoConfig;
    private final DaoConfig ticketDaoConfig;
    private final DaoConfig userHistoryDaoConfig;

    /**
     * Built once in the constructor; every getter call returns the same instance for the session's
     * lifetime.
     */
    private final OrderDao orderDao;
    private final LoanDao loanDao;
    private final ProductDao productDao;
    private final CategoryDao categoryDao;
    private final ICareCenterDao iCareCenterDao;
    private final TicketDao ticketDao;
    private final UserHistoryDao userHistoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session works on its own copy of the configs, so its identity scope (the cache of
        // loaded entities by key) is not shared with other sessions.
        orderDaoConfig = daoConfigMap.get(OrderDao.class).clone();
        // The type decides the caching, for example IdentityScopeType.Session keeps loaded
        // entities by key until the session is discarded.
        orderDaoConfig.initIdentityScope(type);

        loanDaoConfig = daoConfigMap.get(LoanDao.class).clone();
        loanDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        iCareCenterDaoConfig = daoConfigMap.get(ICareCenterDao.class).clone();
        iCareCenterDaoConfig.initIdentityScope(type);

        ticketDaoConfig = daoConfigMap.get(TicketDao.class).clone();
        ticketDaoConfig.initIdentityScope(type);

        userHistoryDaoConfig = daoConfigMap.get(UserHistoryDao.class).clone();
        userHistoryDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config's identity scope is set, because each DAO
        // takes its identity scope from the config when it is constructed.
        orderDao = new OrderDao(orderDaoConfig, this);
        loanDao = new LoanDao(loanDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        iCareCenterDao = new ICareCenterDao(iCareCenterDaoConfig, this);
        ticketDao = new TicketDao(ticketDaoConfig, this);
        userHistoryDao = new UserHistoryDao(userHistoryDaoConfig, this);

        // Entity classes and DAO names differ in places: ProductCategory goes to categoryDao,
        // ICareCenterModel to iCareCenterDao and TicketModel to ticketDao. A generic call with an
        // unregistered class has no DAO to route to.
        registerDao(Order.class, orderDao);
        registerDao(Loan.class, loanDao);
        registerDao(Product.class, productDao);
        registerDao(ProductCategory.class, categoryDao);
        registerDao(ICareCenterModel.class, iCareCenterDao);
        registerDao(TicketModel.class, ticketDao);
        registerDao(UserHistory.class, userHistoryDao);
    }

    public OrderDao getOrderDao() {
        return orderDao;
    }

    public LoanDao getLoanDao() {
        return loanDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public ICareCenterDao getICareCenterDao() {
        return iCareCenterDao;
    }

    public TicketDao getTicketDao() {
        return ticketDao;
    }

    public UserHistoryDao getUserHistoryDao() {
        return userHistoryDao;
    }

}
