/*
 * Maps Order entities to rows of the ORDERS SQLite table for greenDAO's AbstractDao, keyed by a
 * long ID. createTable and dropTable manage the schema. bindValues writes an entity's fields into
 * a reused statement, while readKey and both readEntity methods read them back from a cursor row
 * starting at a given column offset. One column order is shared by Properties, createTable,
 * bindValues (ordinal + 1) and readEntity (offset + ordinal), so a new column must go at the same
 * position in all four. updateKeyAfterInsert and getKey let the base class follow each entity by
 * its ID.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Status;

/**
 * DAO for table "ORDERS".
*/
public class OrderDao extends AbstractDao<Order, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable; changing only one of them
     * makes the schema and the queries disagree.
     */
    public static final String TABLENAME = "ORDERS";

    /**
     * Properties of entity Order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable and the arguments of the Order
         * constructor that readEntity calls; bindValues binds each at ordinal + 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property IncrementId = new Property(1, String.class, "incrementId", false, "INCREMENT_ID");
        /**
         * Declared as String because the column is TEXT, even though the entity's getter returns a
         * Status enum.
         */
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        /**
         * Both timestamps are plain longs in NOT NULL INTEGER columns, so a missing time is stored
         * as whatever number the entity holds, never as NULL.
         */
        public final static Property CreatedAt = new Property(3, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(4, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property UserId = new Property(5, long.class, "userId", false, "USER_ID");
        public final static Property LoanId = new Property(6, long.class, "loanId", false, "LOAN_ID");
        public final static Property GrandTotal = new Property(7, double.class, "grandTotal", false, "GRAND_TOTAL");
        public final static Property ShippingInfoJson = new Property(8, String.class, "shippingInfoJson", false, "SHIPPING_INFO_JSON");
        public final static Property Company = new Property(9, String.class, "company", false, "COMPANY");
        public final static Property SaleItemsJson = new Property(10, String.class, "saleItemsJson", false, "SALE_ITEMS_JSON");
        public final static Property FirstName = new Property(11, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(12, String.class, "lastName", false, "LAST_NAME");
        public final static Property ClientId = new Property(13, long.class, "clientId", false, "CLIENT_ID");
        public final static Property SubTotal = new Property(14, double.class, "subTotal", false, "SUB_TOTAL");
        public final static Property ShippingAmount = new Property(15, double.class, "shippingAmount", false, "SHIPPING_AMOUNT");
        public final static Property SavingAccountAmount = new Property(16, double.class, "savingAccountAmount", false, "SAVING_ACCOUNT_AMOUNT");
        /**
         * The only float field. bindValues widens it to double for the REAL column and readEntity
         * narrows it back with getFloat, so a value such as 10.1f comes back as 10.1f.
         */
        public final static Property TaxPercent = new Property(17, float.class, "taxPercent", false, "TAX_PERCENT");
        public final static Property ICareCenterJson = new Property(18, String.class, "iCareCenterJson", false, "I_CARE_CENTER_JSON");
        public final static Property TaxAmount = new Property(19, double.class, "taxAmount", false, "TAX_AMOUNT");
        public final static Property DiscountAmount = new Property(20, double.class, "discountAmount", false, "DISCOUNT_AMOUNT");
        public final static Property CouponCode = new Property(21, String.class, "couponCode", false, "COUPON_CODE");
        /**
         * Ordinal 22 is the last one, so a row has 23 columns and the last bind index is 23.
         */
        public final static Property RatingInfoJson = new Property(22, String.class, "ratingInfoJson", false, "RATING_INFO_JSON");
    }


    /**
     * Builds the DAO without a session, for use outside DaoSession.
     */
    public OrderDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form so that entities loaded here can reach the session.
     */
    public OrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL is CREATE TABLE IF NOT EXISTS "ORDERS" (...), which does
        // nothing if the table is already there; with false, creating an existing table throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is the rowid; Magento's entity_id is stored as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"ORDERS\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"INCREMENT_ID\" TEXT," + // 1: incrementId
                "\"STATUS\" TEXT," + // 2: status
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 3: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL ," + // 4: updatedAt
                "\"USER_ID\" INTEGER NOT NULL ," + // 5: userId
                "\"LOAN_ID\" INTEGER NOT NULL ," + // 6: loanId
                "\"GRAND_TOTAL\" REAL NOT NULL ," + // 7: grandTotal
                "\"SHIPPING_INFO_JSON\" TEXT," + // 8: shippingInfoJson
                "\"COMPANY\" TEXT," + // 9: company
                "\"SALE_ITEMS_JSON\" TEXT," + // 10: saleItemsJson
                "\"FIRST_NAME\" TEXT," + // 11: firstName
                "\"LAST_NAME\" TEXT," + // 12: lastName
                "\"CLIENT_ID\" INTEGER NOT NULL ," + // 13: clientId
                "\"SUB_TOTAL\" REAL NOT NULL ," + // 14: subTotal
                "\"SHIPPING_AMOUNT\" REAL NOT NULL ," + // 15: shippingAmount
                "\"SAVING_ACCOUNT_AMOUNT\" REAL NOT NULL ," + // 16: savingAccountAmount
                "\"TAX_PERCENT\" REAL NOT NULL ," + // 17: taxPercent
                "\"I_CARE_CENTER_JSON\" TEXT," + // 18: iCareCenterJson
                "\"TAX_AMOUNT\" REAL NOT NULL ," + // 19: taxAmount
                "\"DISCOUNT_AMOUNT\" REAL NOT NULL ," + // 20: discountAmount
                "\"COUPON_CODE\" TEXT," + // 21: couponCode
                "\"RATING_INFO_JSON\" TEXT);"); // 22: ratingInfoJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there throws, so pass true when the
        // table may be missing, as in an upgrade that recreates it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORDERS\"";
        db.execSQL(sql);
    }

    /**
     * Fills one insert or update statement from the entity; bind indices are 1-based, so each
     * column binds at its property ordinal plus one.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Order entity) {
        // The base class reuses the compiled statement, and this method skips null strings;
        // without clearing, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // The id is always bound, so the row is stored under the entity's own id rather than one
        // SQLite picks; a plain insert of an id that already exists fails, unlike insertOrReplace.
        stmt.bindLong(1, entity.getId());
 
        // Each nullable text column is bound only when non-null; a skipped index stays unbound
        // after clearBindings, and SQLite stores an unbound parameter as NULL.
        String incrementId = entity.getIncrementId();
        if (incrementId != null) {
            stmt.bindString(2, incrementId);
        }
 
        // The entity gives its status as the Status enum; the constant's name ("canceled",
        // "delivered", ...) is stored, which is what the status queries compare with and what
        // Status.parse reads back.
        Status status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status.name());
        }
 
        // Primitive fields are bound unconditionally, which satisfies their NOT NULL columns; an
        // unset field is stored as 0.
        stmt.bindLong(4, entity.getCreatedAt());
 
        stmt.bindLong(5, entity.getUpdatedAt());
 
        stmt.bindLong(6, entity.getUserId());
 
        stmt.bindLong(7, entity.getLoanId());
 
        stmt.bindDouble(8, entity.getGrandTotal());
 
        // Nested objects are stored as the JSON strings the entity keeps of them.
        String shippingInfoJson = entity.getShippingInfoJson();
        if (shippingInfoJson != null) {
            stmt.bindString(9, shippingInfoJson);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(10, company);
        }
 
        String saleItemsJson = entity.getSaleItemsJson();
        if (saleItemsJson != null) {
            stmt.bindString(11, saleItemsJson);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(12, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(13, lastName);
        }
 
        stmt.bindLong(14, entity.getClientId());
 
        stmt.bindDouble(15, entity.getSubTotal());
 
        stmt.bindDouble(16, entity.getShippingAmount());
 
        stmt.bindDouble(17, entity.getSavingAccountAmount());
 
        // Binds the float widened to double at index 18, the REAL column for ordinal 17.
        stmt.bindDouble(18, entity.getTaxPercent());
 
        String iCareCenterJson = entity.getIcareCenterJson();
        if (iCareCenterJson != null) {
            stmt.bindString(19, iCareCenterJson);
        }
 
        stmt.bindDouble(20, entity.getTaxAmount());
 
        stmt.bindDouble(21, entity.getDiscountAmount());
 
        String couponCode = entity.getCouponCode();
        if (couponCode != null) {
            stmt.bindString(22, couponCode);
        }
 
        String ratingInfoJson = entity.getRatingInfoJson();
        if (ratingInfoJson != null) {
            // Index 23 is the last column; adding a column means adding a bind here at the next
            // index.
            stmt.bindString(23, ratingInfoJson);
        }
    }

    /**
     * Reads the ID from the first of this entity's columns; offset is non-zero when these columns
     * follow other columns in the same cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Order readEntity(Cursor cursor, int offset) {
        // The constructor arguments must be in ordinal order. Text columns are checked with isNull
        // so that a NULL gives null, while NOT NULL numeric columns are read directly. Status
        // comes back as the stored text, not as the enum.
        Order entity = new Order(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // incrementId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.getLong(offset + 3), // createdAt
            cursor.getLong(offset + 4), // updatedAt
            cursor.getLong(offset + 5), // userId
            cursor.getLong(offset + 6), // loanId
            cursor.getDouble(offset + 7), // grandTotal
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // shippingInfoJson
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // company
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // saleItemsJson
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // firstName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lastName
            cursor.getLong(offset + 13), // clientId
            cursor.getDouble(offset + 14), // subTotal
            cursor.getDouble(offset + 15), // shippingAmount
            cursor.getDouble(offset + 16), // savingAccountAmount
            cursor.getFloat(offset + 17), // taxPercent
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // iCareCenterJson
            cursor.getDouble(offset + 19), // taxAmount
            cursor.getDouble(offset + 20), // discountAmount
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // couponCode
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // ratingInfoJson
        );
        // A new Order is returned each time; the base class decides whether to cache it under its
        // key.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Order entity, int offset) {
        // Refills an existing entity in place, overwriting every field including id, with the same
        // offsets as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setIncrementId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.getLong(offset + 3));
        entity.setUpdatedAt(cursor.getLong(offset + 4));
        entity.setUserId(cursor.getLong(offset + 5));
        entity.setLoanId(cursor.getLong(offset + 6));
        entity.setGrandTotal(cursor.getDouble(offset + 7));
        entity.setShippingInfoJson(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCompany(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSaleItemsJson(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFirstName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLastName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setClientId(cursor.getLong(offset + 13));
        entity.setSubTotal(cursor.getDouble(offset + 14));
        entity.setShippingAmount(cursor.getDouble(offset + 15));
        entity.setSavingAccountAmount(cursor.getDouble(offset + 16));
        entity.setTaxPercent(cursor.getFloat(offset + 17));
        entity.setIcareCenterJson(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTaxAmount(cursor.getDouble(offset + 19));
        entity.setDiscountAmount(cursor.getDouble(offset + 20));
        entity.setCouponCode(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRatingInfoJson(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Order entity, long rowId) {
        // ID is the rowid, so the rowId SQLite reports equals the id bound in bindValues; setting
        // it again keeps the entity and its row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Order entity) {
        // Returns null only for a null entity; for any other entity the long id is boxed, so it is
        // never null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh, which rebind through
        // bindValues and reread through readEntity(cursor, entity, offset).
        return true;
    }
    
}
