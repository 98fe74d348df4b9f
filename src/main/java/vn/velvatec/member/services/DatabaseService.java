/*
 * Keeps the app's local cache in two stores. A greenDAO SQLite session, opened once by the lazily
 * created singleton, holds orders, loans, products, categories, care centers, tickets and per-user
 * history. The default Realm holds push notifications, security data and cities. Most greenDAO
 * writes are upserts by primary key, but categories and care centers are replaced as a whole.
 * Per-user lists (recent products, searches, favorites, banks) live inside one UserHistory row
 * keyed by the current user's id: each method loads that row through getUserHistory, edits a list
 * in memory and writes the whole row back. Several Realm writes run asynchronously, so a read made
 * straight after one may not yet see the change.
 */
package vn.velvatec.member.services;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.database.CategoryDao;
import vn.velvatec.member.database.DaoMaster;
import vn.velvatec.member.database.DaoSession;
import vn.velvatec.member.database.ICareCenterDao;
import vn.velvatec.member.database.LoanDao;
import vn.velvatec.member.database.OrderDao;
import vn.velvatec.member.database.ProductDao;
import vn.velvatec.member.database.TicketDao;
import vn.velvatec.member.database.UserHistoryDao;
import vn.velvatec.member.events.RecentlyProductUpdateEvent;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Loan;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.SearchRecent;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserHistory;

public class DatabaseService {
    /**
     * Created on first use by getInstance; the database session it owns is shared by every caller
     * for the life of the process.
     */
    static DatabaseService instance;
    private static final String DATABASE_NAME = "iCareMember-db";

    private DaoSession daoSession;

    public static DatabaseService getInstance() {
        if(instance == null){
            instance = new DatabaseService();
        }
        return instance;
    }

    /**
     * Opens a writable database through greenDAO's DevOpenHelper, which drops and recreates all
     * tables when the schema version changes, so cached rows do not survive a schema upgrade. The
     * single session created here serves every DAO used below.
     */
    private DatabaseService() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, DATABASE_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        // These are static flags on QueryBuilder, so turning SQL and value logging off here
        // affects every query builder in the process.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }


    /**
     * Runs as one transaction; rows whose primary key already exists are replaced, and the others
     * are inserted.
     */
    public void addOrUpdateListOrder(List<Order> orderList) {
        OrderDao orderDao = daoSession.getOrderDao();
        orderDao.insertOrReplaceInTx(orderList);
    }

    public Order getOrderById(Long Id) {
        OrderDao orderDao = daoSession.getOrderDao();
        return orderDao.load(Id);
    }

    /**
     * Returns every order except those with status "canceled", with the most recently updated
     * first.
     */
    public List<Order> getListOrder() {
        OrderDao orderDao = daoSession.getOrderDao();
        return orderDao.queryBuilder().where(OrderDao.Properties.Status.notEq("canceled")).orderDesc(OrderDao.Properties.UpdatedAt).list();
    }

    public List<Order> getListOrderDelivered() {
        OrderDao orderDao = daoSession.getOrderDao();
        return orderDao.queryBuilder().where(OrderDao.Properties.Status.eq("delivered")).orderDesc(OrderDao.Properties.UpdatedAt).list();
    }

    public void removeOrder(Long OrderId) {
        OrderDao orderDao = daoSession.getOrderDao();
        orderDao.deleteByKey(OrderId);
    }

    /**
     * A null id returns null without a query. limit(1) means that, if several rows share an
     * increment id, only the first one found is returned.
     */
    public Order getOrderByIncrementId(String incrementId) {
        if(incrementId == null){
            return null;
        }
        List<Order> orders =  daoSession.getOrderDao().queryBuilder().where(OrderDao.Properties.IncrementId.eq(incrementId)).limit(1).list();
        if(Utils.isNotEmpty(orders)){
            return orders.get(0);
        }
        return null;
    }


    public void addOrUpdateLoan(Loan loan){
        LoanDao loanDao = daoSession.getLoanDao();
        loanDao.insertOrReplace(loan);
    }

    /**
     * Filters only by client id; no sort order is applied, so the list comes back in storage
     * order.
     */
    public List<Loan> getListLoan(Long ClientId){
        LoanDao loanDao = daoSession.getLoanDao();
        return loanDao.queryBuilder().where(LoanDao.Properties.ClientId.eq(ClientId)).list();
    }

    /**
     * Empties the order, loan, notification, product, care center, category, ticket and city
     * stores. User history, such as favorites, recent items and banks, and security data are left
     * in place.
     */
    public void clearDatabase() {
        clearOrder();
        clearLoan();
        clearNotification();
        clearProduct();
        clearICareCenters();
        clearProductCategories();
        clearTickets();
        clearListMasterDataCity();
    }

    private void clearTickets() {
        TicketDao ticketDao  = daoSession.getTicketDao();
        ticketDao.deleteAll();
    }

    /**
     * Runs a synchronous write transaction on the calling thread's default Realm. The query is
     * made before the transaction begins and is then deleted inside it.
     */
    private void clearNotification() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PushNotification> notifications = realm.where(PushNotification.class).findAll();
        realm.beginTransaction();
        notifications.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public void clearOrder() {
        OrderDao orderDao = daoSession.getOrderDao();
        orderDao.deleteAll();
    }

    public void clearLoan() {
        LoanDao loanDao = daoSession.getLoanDao();
        loanDao.deleteAll();
    }

    public void addOrUpdateOrder(Order order) {
        OrderDao orderDao = daoSession.getOrderDao();
        orderDao.insertOrReplace(order);
    }

    /**
     * Keeps only the ORDER, TICKET and REPAYMENT message types, matched without regard to case,
     * with the newest time first. The results are copied out of Realm before it closes, so the
     * returned objects stay usable afterwards.
     */
    public List<PushNotification> getListNotifications() {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<PushNotification> realmResults = realm.where(PushNotification.class).in("messageType",  new String[]{"ORDER", "TICKET", "REPAYMENT"}, Case.INSENSITIVE).sort("time", Sort.DESCENDING).findAll();
            return realm.copyFromRealm(realmResults);
        } finally {
            realm.close();
        }
    }

    public void addOrUpdateNotification(final PushNotification item) {
        // Stores the time in seconds, not milliseconds. The write runs asynchronously, so this
        // method returns before the notification is saved.
        item.setTime(System.currentTimeMillis()/1000);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealmOrUpdate(item);
            }
        });
    }

    public void addOrUpdateNotification(final PushNotification item, final long time) {
        // A time of 0 means "now in seconds"; any other value is stored as given. For example,
        // 1500000000 is kept unchanged, and 0 becomes the current epoch second.
        item.setTime(time == 0 ? System.currentTimeMillis()/1000 : time);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealmOrUpdate(item);
            }
        });
    }

    /**
     * Fetches a live Realm object by id and sets its read flag inside a synchronous transaction,
     * which persists the change. An unknown id does nothing.
     */
    public void setNotificationRead(long id) {
        final PushNotification item = getNotificationById(id);
        if (item != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    item.setRead(true);
                }
            });
        }
    }

    /**
     * Returns a live, managed object, not a copy, or null when no notification has that id.
     */
    public PushNotification getNotificationById(long id) {
        return Realm.getDefaultInstance().where(PushNotification.class).equalTo("id", id).findFirst();
    }

    /**
     * Deletes, in an asynchronous transaction, every notification tagged with the given member id.
     */
    public void removeNotificationByICareMemberId(final long iCareMemberId) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                List<PushNotification> notifications = Realm.getDefaultInstance().where(PushNotification.class).equalTo("iCareMemberId", iCareMemberId).findAll();
                if (Utils.isNotEmpty(notifications)) {
                    for (PushNotification notification : notifications) {
                        notification.deleteFromRealm();
                    }
                }
            }
        });
    }

    /**
     * The count is a long in Realm and is cast down to int here.
     */
    public int getNotificationCountByICareMemberId(long iCareMemberId) {
        return (int) Realm.getDefaultInstance().where(PushNotification.class).equalTo("iCareMemberId", iCareMemberId).count();
    }

    public Product getProductById(Long Id) {
        return daoSession.getProductDao().load(Id);
    }

    public void deleteProduct(long id) {
        ProductDao productDao = daoSession.getProductDao();
        productDao.deleteByKey(id);
    }

    /**
     * Upserts all products in one transaction, keyed by product id.
     */
    public void addOrUpdateListProduct(List<Product> productList){
        ProductDao productDao = daoSession.getProductDao();
        productDao.insertOrReplaceInTx(productList);
    }

    public void clearProduct() {
        ProductDao productDao = daoSession.getProductDao();
        productDao.deleteAll();
    }

    public int countOrders() {
        return (int) daoSession.getOrderDao().count();
    }

    /**
     * unique() expects at most one order per loan id and returns null when there is none.
     */
    public Order getOrderByLoanId(long loanId) {
        return daoSession.getOrderDao().queryBuilder().where(OrderDao.Properties.LoanId.eq(loanId)).unique();
    }


    /**
     * Deletes all categories first, so after this call the table holds exactly the given list and
     * nothing older.
     */
    public void addOrUpdateCategories(List<ProductCategory> productCategories) {
        clearProductCategories();
        daoSession.getCategoryDao().insertOrReplaceInTx(productCategories);
    }

    /**
     * Returns every category whose parent id is not 1, which leaves out the direct children of the
     * id-1 node.
     */
    public List<ProductCategory> getProductCategories() {
        return daoSession.getCategoryDao().queryBuilder().where(CategoryDao.Properties.ParentId.notEq(1)).list();
    }

    /**
     * Parent id 1 is handled with one extra level. The single category whose parent is 1 is found
     * first, and that category's own children are returned instead. If no such category exists,
     * the result is an empty list. Any other id returns its direct children.
     */
    public List<ProductCategory> getProductCategories(long category_parent_id) {
        if(category_parent_id == 1){
            ProductCategory topCat = daoSession.getCategoryDao().queryBuilder().where(CategoryDao.Properties.ParentId.eq(1)).unique();
            if(topCat != null){
                return daoSession.getCategoryDao().queryBuilder().where(CategoryDao.Properties.ParentId.eq(topCat.getId())).list();
            } else {
                return new ArrayList<>();
            }
        }
        return daoSession.getCategoryDao().queryBuilder().where(CategoryDao.Properties.ParentId.eq(category_parent_id)).list();
    }

    private void clearProductCategories() {
        daoSession.getCategoryDao().deleteAll();
    }

    /**
     * Replaces the whole care center table with the given list.
     */
    public void addOrUpdateICareCenters(List<ICareCenterModel> iCareCenterModels){
        clearICareCenters();
        daoSession.getICareCenterDao().insertOrReplaceInTx(iCareCenterModels);
    }

    public List<ICareCenterModel> getICareCenters(){
        return daoSession.getICareCenterDao().loadAll();
    }

    /**
     * Keeps only centers whose IcareFactory column equals 0.
     */
    public List<ICareCenterModel> getICareCentersWithOutFactory(){
        return daoSession.getICareCenterDao().queryBuilder().where(ICareCenterDao.Properties.IcareFactory.eq(0)).list();
    }

    private void clearICareCenters() {
        daoSession.getICareCenterDao().deleteAll();
    }

    public void addOrUpdateUserHistory(UserHistory userHistory){
        daoSession.getUserHistoryDao().insertOrReplace(userHistory);
    }

    /**
     * Returns null only when no user is signed in. Otherwise it returns the stored row for the
     * current user's id, or a new, unsaved UserHistory that is persisted once a caller writes it
     * back through addOrUpdateUserHistory.
     */
    public UserHistory getUserHistory(){

        if(MOVIMemberApp.getInstance().getCurrentUser() == null){
            return null;
        }

        UserHistory userHistory = daoSession.getUserHistoryDao().queryBuilder()
                .where(UserHistoryDao.Properties.UserId.eq(MOVIMemberApp.getInstance().getCurrentUser().getId())).unique();
        if(userHistory == null){
            userHistory = new UserHistory();
        }
        return userHistory;
    }

    /**
     * Works on a clone with the selected option cleared, so the caller's product is not changed.
     * The product moves to the front of a list capped at five. For example, [A,B,C,D,E] plus F
     * becomes [F,A,B,C,D], while adding C gives [C,A,B,D,E]. Subscribers are notified through
     * EventBus, and any exception cancels the whole update without a message.
     */
    public void addProductRecent(Product p) {
        try {
            Product product = p.clone();
            product.setOptionSelected(null);
            UserHistory userHistory = getUserHistory();
            if(userHistory == null){ return; }
            List<Product> productsRecent = userHistory.getProductsRecent();
            // check trong List Products Recent hay chua.
            for (int i = 0; i < productsRecent.size(); i++) {
                if (productsRecent.get(i).getId() == product.getId()) {
                    productsRecent.remove(i);
                    break;
                }
            }
            // The check runs after any duplicate has been removed, so re-adding a product already
            // in the list never drops another entry.
            if (productsRecent.size() >= 5) {
                productsRecent.remove(productsRecent.size() - 1);
            }
            // add San pham vao dau tien
            productsRecent.add(0, product);
            userHistory.setProductRecent(productsRecent);
            addOrUpdateUserHistory(userHistory);
            EventBus.getDefault().post(new RecentlyProductUpdateEvent());

        } catch (Exception ex) {
        }
    }

    public List<Product> getListRecentProduct() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return new ArrayList<>(); }
        return userHistory.getProductsRecent();
    }

    /**
     * The keyword "_all_" and blank keywords are never recorded. recent must not be null, because
     * trim is called on it. Matching ignores case, a repeated keyword moves to the front, and the
     * list is capped at ten entries, with the oldest dropped.
     */
    public void addSearchProductRecent(ProductCategory category, String recent) {
        if("_all_".equalsIgnoreCase(recent) || TextUtils.isEmpty(recent.trim())){
            return;
        }
        UserHistory userHistory = getUserHistory();

        if(userHistory == null){ return; }
        List<SearchRecent> searchRecent = userHistory.getSearchRecent();
        // check trong List search recent hay chua.
        for (int i = 0; i < searchRecent.size(); i++) {
            if (searchRecent.get(i).getKeyword().equalsIgnoreCase(recent)) {
                searchRecent.remove(i);
                break;
            }
        }

        if (searchRecent.size() >= 10) {
            searchRecent.remove(searchRecent.size() - 1);
        }
        searchRecent.add(0, new SearchRecent(recent, category));
        userHistory.setSearchRecent(searchRecent);
        addOrUpdateUserHistory(userHistory);
    }

    public List<SearchRecent> getSearchProductRecent() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return new ArrayList<>(); }
        return userHistory.getSearchRecent();
    }

    /**
     * Removes the first entry whose keyword matches, ignoring case, and saves the history even
     * when nothing matched.
     */
    public void removeSearchProductRecent(String keyword) {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return; }
        List<SearchRecent> searchRecent = userHistory.getSearchRecent();
        // check trong List search Product recent hay chua.
        for (int i = 0; i < searchRecent.size(); i++) {
            if (searchRecent.get(i).getKeyword().equalsIgnoreCase(keyword)) {
                searchRecent.remove(i);
                break;
            }
        }
        userHistory.setSearchRecent(searchRecent);
        addOrUpdateUserHistory(userHistory);
    }

    /**
     * Removes the product locally by id and then always calls the remote service to remove the
     * favorite, even if the product was not in the local list.
     */
    public void removeFavorite(Product p) {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return; }
        List<Product> favoritesProduct = userHistory.getFavoritesProduct();
        // xoa product o trong List
        for (int i = 0; i < favoritesProduct.size(); i++) {
            if (favoritesProduct.get(i).getId() == p.getId()) {
                favoritesProduct.remove(i);
                break;
            }
        }
        userHistory.setFavoritesProduct(favoritesProduct);
        addOrUpdateUserHistory(userHistory);
        MagentoService.getInstance().removeFavoriteProduct(p.getId());
    }

    /**
     * A product already in favorites returns early, so neither the save nor the remote add
     * happens. New favorites go to the front of the list, without a size limit. Any exception ends
     * the method without a message.
     */
    public void addFavorite(Product p) {

        try {
            Product product = p.clone();
            product.setOptionSelected(null);
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return; }
        List<Product> favoritesProduct = userHistory.getFavoritesProduct();
        // check xem co Product nay trong List favoriteProducts chua, neu co return;
        for (int i = 0; i < favoritesProduct.size(); i++) {
            if (favoritesProduct.get(i).getId() == product.getId()) {
                return;
            }
        }
        favoritesProduct.add(0, product);
        userHistory.setFavoritesProduct(favoritesProduct);
        addOrUpdateUserHistory(userHistory);
        MagentoService.getInstance().addFavoriteProduct(product.getId());
        }catch (Exception ex){}
    }

    /**
     * Returns the millisecond time stored by setHappyBirthday, or 0 when no user is signed in.
     */
    public long getHappyBirthday() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){
            return 0;
        }
        return userHistory.getBirthdayTime();
    }

    /**
     * Stores the current time in milliseconds, unlike notifications, which store seconds.
     */
    public void setHappyBirthday() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){
            return;
        }
        userHistory.setBirthdayTime(System.currentTimeMillis());
        addOrUpdateUserHistory(userHistory);
    }

    public long getHappyWorkAnniversary() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){
            return 0;
        }
        return userHistory.getWorkAnniversaryTime();
    }

    public void setHappyWorkAnniversary() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){
            return;
        }
        userHistory.setWorkAnniversaryTime(System.currentTimeMillis());
        addOrUpdateUserHistory(userHistory);
    }

    /**
     * Compares ids against the current user's favorites. The result is false when no user is
     * signed in.
     */
    public boolean isFavorite(long productId) {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return false; }
        List<Product> favoritesProduct = userHistory.getFavoritesProduct();
        // check xem co Product nay trong List favoriteProducts chua, neu co return true;
        for (int i = 0; i < favoritesProduct.size(); i++) {
            if (favoritesProduct.get(i).getId() == productId) {
                return true;
            }
        }
        return false;
    }

    public List<Product> getFavoritesProduct() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return new ArrayList<>(); }
        return userHistory.getFavoritesProduct();
    }

    /**
     * Stamps the bank with the current time in milliseconds and moves it to the front of the list,
     * replacing an entry with the same account number (compared ignoring case). The list has no
     * size cap. If anything throws, the saved bank list is emptied, and the history is saved in
     * either case.
     */
    public void addBank(BankModel bankModel) {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){ return; }
        try {

            bankModel.setTime(System.currentTimeMillis());

            List<BankModel> banks = userHistory.getBanks();

            for(int i = 0; i < banks.size(); i++){
                if(banks.get(i).getAccountNumber().equalsIgnoreCase(bankModel.getAccountNumber())){
                    banks.remove(i);
                    break;
                }
            }

            banks.add(0, bankModel);
            userHistory.setBanks(banks);
        } catch (Exception ex) {
            userHistory.getBanks().clear();
        }
        addOrUpdateUserHistory(userHistory);
    }

    public List<BankModel> getListBank() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){
            return new ArrayList<>();
        }
        return userHistory.getBanks();
    }

    /**
     * The front entry is the most recently added bank, because addBank always inserts at index 0.
     */
    public BankModel getLastBank() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null){
            return null;
        }
        if(Utils.isNotEmpty(userHistory.getBanks())){
            return userHistory.getBanks().get(0);
        }
        return null;
    }

    public ProductCategory getProductCategory(Long categoryId) {
        return daoSession.getCategoryDao().load(categoryId);
    }

    /**
     * Upserts by primary key without clearing first, so tickets missing from the list stay stored.
     */
    public void addOrUpdateTickets(List<TicketModel> tickets) {
        daoSession.getTicketDao().insertOrReplaceInTx(tickets);

    }

    /**
     * Returns any one ticket matching the filter. There is no ordering, so which ticket is
     * returned is not defined when several match.
     */
    public TicketModel getTicketsNeedRating() {

        // closed, unrated tickets updated after a fixed Unix time (seconds)
        List<TicketModel> tickets = daoSession.getTicketDao().queryBuilder()
                .where(TicketDao.Properties.Status.eq("Closed"),
                        TicketDao.Properties.RatingInfoJson.isNull(), TicketDao.Properties.UpdateTime.gt(1496233279))
                .limit(1).list();
        if(Utils.isNotEmpty(tickets)){
            return tickets.get(0);
        }

        return null;
    }

    /**
     * CreateTime is compared in seconds, so the cutoff in milliseconds is divided by 1000. Of the
     * open field-sales nearby tickets created after it, the most recently updated is returned, or
     * null when there is none.
     */
    public TicketModel getTicketFSNearbyOpen() {

        Calendar calendar = Calendar.getInstance();

        // months are zero-based: 16 August 2017, local time
        calendar.set(2017, 7, 16, 0, 0, 0);

        List<TicketModel> tickets = daoSession.getTicketDao().queryBuilder()
                .where(TicketDao.Properties.Status.eq("Open"),
                        TicketDao.Properties.TicketType.eq(TicketType.FIELDSALES_NEAR_BY.getId()),
                        TicketDao.Properties.CreateTime.gt(calendar.getTimeInMillis() / 1000))
                .orderDesc(TicketDao.Properties.UpdateTime).list();
        if(Utils.isNotEmpty(tickets)){
            return tickets.get(0);
        }

        return null;
    }

    public void addOrUpdateTicket(TicketModel ticket) {
        daoSession.getTicketDao().insertOrReplace(ticket);
    }

    public List<Product> getListProduct(){
        return daoSession.getProductDao().loadAll();
    }

    public boolean isUpdateDemoGraphic() {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null) { return false; }
        return userHistory.isUpdateDemoGraphic();
    }

    public void setUpdateDemoGraphic(boolean updateDemoGraphic) {
        UserHistory userHistory = getUserHistory();
        if(userHistory == null) { return; }
        userHistory.setUpdateDemoGraphic(updateDemoGraphic);
        addOrUpdateUserHistory(userHistory);
    }

    /**
     * Marks the ticket with this mask id as "Closed" and saves it. An unknown mask id does
     * nothing, and unique() expects at most one match.
     */
    public void updateTicketClosed(String maskId) {
        TicketModel ticket = daoSession.getTicketDao().queryBuilder().where(TicketDao.Properties.MaskId.eq(maskId)).unique();
        if(ticket != null){
            ticket.setStatus("Closed");
            addOrUpdateTicket(ticket);
        }
    }

    /**
     * An asynchronous upsert keyed by the object's primary key. The record may not be readable yet
     * when this returns.
     */
    public void addOrUpdateSecurityData(final SecurityData data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(r -> r.copyToRealmOrUpdate(data));
    }

    /**
     * Finds a record whose phone or socialId equals the argument and returns a detached copy, or
     * null when none matches.
     */
    public SecurityData getSecurityData(String phoneOrSocialId) {
        Realm realm = Realm.getDefaultInstance();
        SecurityData securityData =realm.where(SecurityData.class)
                .equalTo("phone", phoneOrSocialId).or().equalTo("socialId", phoneOrSocialId)
                .findFirst();

        if(securityData != null){
            return realm.copyFromRealm(securityData);
        }

        return null;
    }

    /**
     * Deletes by id in an asynchronous transaction. An id with no matching record does nothing.
     */
    public void removeSecurityData(final String id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(r -> {
            SecurityData securityData =r.where(SecurityData.class)
                    .equalTo("id", id)
                    .findFirst();
            if(securityData != null){
                securityData.deleteFromRealm();
            }
        });
    }

    public void addOrUpdateMasterDataCity(final List<City> data) {
        Realm realm = Realm.getDefaultInstance();
        // Adds the cities, or updates a stored one with the same id, without clearing the others
        // first; clearListMasterDataCity must be called to replace them.
        realm.executeTransactionAsync(r->r.copyToRealmOrUpdate(data));
    }

    /**
     * Returns detached copies of all stored cities, so the list stays valid outside Realm.
     */
    public List<City> getListMasterDataCity() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<City> cities = realm.where(City.class).findAll();
        if(cities != null){
            return realm.copyFromRealm(cities);
        }
        return new ArrayList<>();
    }

    /**
     * Deletes all cities in a synchronous transaction on the calling thread's default Realm.
     */
    public void clearListMasterDataCity() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<City> cities = realm.where(City.class).findAll();
        realm.beginTransaction();
        cities.deleteAllFromRealm();
        realm.commitTransaction();
    }
}
