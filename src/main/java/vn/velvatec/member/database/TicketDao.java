/*
 * Maps ticket records between TicketModel objects and the 22-column TICKET table in SQLite,
 * through the greenDAO base class. The static createTable and dropTable methods manage the schema.
 * The base class drives the instance methods: bindValues fills prepared insert and update
 * statements, readEntity and readKey turn cursor rows back into objects, and updateKeyAfterInsert
 * copies the generated row id back into the model. Four things share one column order: the
 * Properties ordinals, the CREATE TABLE text, the bind indexes and the cursor offsets. Adding or
 * moving a column therefore means changing all four together. Every non-key field round-trips a
 * Java null as SQL NULL.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.TicketModel;

/**
 * DAO for table "TICKET".
*/
public class TicketDao extends AbstractDao<TicketModel, Long> {

    /**
     * The SQL strings in createTable and dropTable spell this name literally, so renaming the
     * table means editing them as well as this constant.
     */
    public static final String TABLENAME = "TICKET";

    /**
     * Properties of entity TicketModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag. Each ordinal equals the column's
         * position in createTable and its cursor offset from the row start. It is one less than
         * the column's bind index in bindValues.
         */
        public final static Property TicketId = new Property(0, Long.class, "ticketId", true, "TICKET_ID");
        public final static Property MaskId = new Property(1, String.class, "maskId", false, "MASK_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property DepartmentId = new Property(4, String.class, "departmentId", false, "DEPARTMENT_ID");
        /**
         * StatusId is an Integer stored in an INTEGER column, distinct from the TEXT Status column
         * at ordinal 18. The DAO keeps both exactly as given and never relates one to the other.
         */
        public final static Property StatusId = new Property(5, Integer.class, "statusId", false, "STATUS_ID");
        public final static Property PriorityId = new Property(6, String.class, "priorityId", false, "PRIORITY_ID");
        public final static Property CustomerId = new Property(7, String.class, "customerId", false, "CUSTOMER_ID");
        public final static Property CustomerName = new Property(8, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property CustomerEmail = new Property(9, String.class, "customerEmail", false, "CUSTOMER_EMAIL");
        public final static Property StaffId = new Property(10, String.class, "staffId", false, "STAFF_ID");
        public final static Property StaffName = new Property(11, String.class, "staffName", false, "STAFF_NAME");
        public final static Property StaffEmail = new Property(12, String.class, "staffEmail", false, "STAFF_EMAIL");
        public final static Property OrderId = new Property(13, String.class, "orderId", false, "ORDER_ID");
        /**
         * CreateTime and UpdateTime are Long values in INTEGER columns, bound and read as they
         * are, with no unit conversion here.
         */
        public final static Property CreateTime = new Property(14, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(15, Long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * MessageJson and RatingInfoJson are plain TEXT to this DAO. It stores and returns the
         * strings without parsing or validating them.
         */
        public final static Property MessageJson = new Property(16, String.class, "messageJson", false, "MESSAGE_JSON");
        public final static Property CustomerTelephone = new Property(17, String.class, "customerTelephone", false, "CUSTOMER_TELEPHONE");
        public final static Property Status = new Property(18, String.class, "status", false, "STATUS");
        public final static Property IncrementOrderId = new Property(19, String.class, "incrementOrderId", false, "INCREMENT_ORDER_ID");
        /**
         * Like StatusId, TicketType is an Integer in Java but is bound with bindLong and read back
         * with getInt.
         */
        public final static Property TicketType = new Property(20, Integer.class, "ticketType", false, "TICKET_TYPE");
        public final static Property RatingInfoJson = new Property(21, String.class, "ratingInfoJson", false, "RATING_INFO_JSON");
    }


    /**
     * Hands the config to the base class without a session.
     */
    public TicketDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware constructor. The session is only forwarded to the base class here.
     */
    public TicketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "TICKET" (...).
        // Running it against an existing schema then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TICKET_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the
        // rowid. Inserting a null id therefore lets SQLite assign one. The trailing comments give
        // the Properties ordinal of each column.
        db.execSQL("CREATE TABLE " + constraint + "\"TICKET\" (" +
                "\"TICKET_ID\" INTEGER PRIMARY KEY ," + // 0: ticketId
                "\"MASK_ID\" TEXT," + // 1: maskId
                "\"TITLE\" TEXT," + // 2: title
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"DEPARTMENT_ID\" TEXT," + // 4: departmentId
                "\"STATUS_ID\" INTEGER," + // 5: statusId
                "\"PRIORITY_ID\" TEXT," + // 6: priorityId
                "\"CUSTOMER_ID\" TEXT," + // 7: customerId
                "\"CUSTOMER_NAME\" TEXT," + // 8: customerName
                "\"CUSTOMER_EMAIL\" TEXT," + // 9: customerEmail
                "\"STAFF_ID\" TEXT," + // 10: staffId
                "\"STAFF_NAME\" TEXT," + // 11: staffName
                "\"STAFF_EMAIL\" TEXT," + // 12: staffEmail
                "\"ORDER_ID\" TEXT," + // 13: orderId
                "\"CREATE_TIME\" INTEGER," + // 14: createTime
                "\"UPDATE_TIME\" INTEGER," + // 15: updateTime
                "\"MESSAGE_JSON\" TEXT," + // 16: messageJson
                "\"CUSTOMER_TELEPHONE\" TEXT," + // 17: customerTelephone
                "\"STATUS\" TEXT," + // 18: status
                "\"INCREMENT_ORDER_ID\" TEXT," + // 19: incrementOrderId
                "\"TICKET_TYPE\" INTEGER," + // 20: ticketType
                "\"RATING_INFO_JSON\" TEXT);"); // 21: ratingInfoJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this yields DROP TABLE "TICKET", and execSQL throws an SQLException
        // if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TICKET\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity's 22 fields into a prepared statement. SQLite parameter indexes are
     * 1-based, so each field binds at its Properties ordinal plus one. For example, ratingInfoJson
     * has ordinal 21 and binds at index 22.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, TicketModel entity) {
        // A statement can carry bindings from an earlier execution. Without this reset, a field
        // that is null now would keep the value bound for a previous entity. An unbound parameter
        // is written as NULL.
        stmt.clearBindings();
 
        // A null ticketId is left unbound, so the key column receives NULL and SQLite generates
        // the rowid. updateKeyAfterInsert then stores that rowid back.
        Long ticketId = entity.getTicketId();
        if (ticketId != null) {
            stmt.bindLong(1, ticketId);
        }
 
        String maskId = entity.getMaskId();
        if (maskId != null) {
            stmt.bindString(2, maskId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(5, departmentId);
        }
 
        // The Integer is unboxed and widened to long for bindLong. readEntity reads it back with
        // getInt.
        Integer statusId = entity.getStatusId();
        if (statusId != null) {
            stmt.bindLong(6, statusId);
        }
 
        String priorityId = entity.getPriorityId();
        if (priorityId != null) {
            stmt.bindString(7, priorityId);
        }
 
        String customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindString(8, customerId);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(9, customerName);
        }
 
        String customerEmail = entity.getCustomerEmail();
        if (customerEmail != null) {
            stmt.bindString(10, customerEmail);
        }
 
        String staffId = entity.getStaffId();
        if (staffId != null) {
            stmt.bindString(11, staffId);
        }
 
        String staffName = entity.getStaffName();
        if (staffName != null) {
            stmt.bindString(12, staffName);
        }
 
        String staffEmail = entity.getStaffEmail();
        if (staffEmail != null) {
            stmt.bindString(13, staffEmail);
        }
 
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(14, orderId);
        }
 
        // A null timestamp leaves the column NULL rather than writing 0, so "unset" stays
        // distinguishable from the epoch.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(16, updateTime);
        }
 
        String messageJson = entity.getMessageJson();
        if (messageJson != null) {
            stmt.bindString(17, messageJson);
        }
 
        String customerTelephone = entity.getCustomerTelephone();
        if (customerTelephone != null) {
            stmt.bindString(18, customerTelephone);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(19, status);
        }
 
        String incrementOrderId = entity.getIncrementOrderId();
        if (incrementOrderId != null) {
            stmt.bindString(20, incrementOrderId);
        }
 
        Integer ticketType = entity.getTicketType();
        if (ticketType != null) {
            stmt.bindLong(21, ticketType);
        }
 
        String ratingInfoJson = entity.getRatingInfoJson();
        if (ratingInfoJson != null) {
            stmt.bindString(22, ratingInfoJson);
        }
    }

    /**
     * Returns the key from the first of this entity's columns, or null when that column is NULL.
     * The offset is where the entity's columns start in the cursor row, so it is non-zero when
     * other columns come before them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TicketModel readEntity(Cursor cursor, int offset) {
        // Builds a new model through the all-fields constructor, whose parameter order must follow
        // the column order above. Each column becomes null when it is SQL NULL and its typed value
        // otherwise. For example, a row whose STATUS_ID is NULL yields statusId null, not 0.
        TicketModel entity = new TicketModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ticketId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // maskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // departmentId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // statusId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // priorityId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // customerId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // customerName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // customerEmail
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // staffId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // staffName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // staffEmail
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // orderId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // createTime
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // updateTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // messageJson
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // customerTelephone
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // status
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // incrementOrderId
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // ticketType
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // ratingInfoJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TicketModel entity, int offset) {
        // Overwrites every field of an existing instance from the row, with the same offsets and
        // null handling as the constructor version. A NULL column therefore clears the field
        // instead of keeping its old value.
        entity.setTicketId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDepartmentId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatusId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPriorityId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCustomerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCustomerName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCustomerEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStaffId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStaffName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStaffEmail(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOrderId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setMessageJson(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCustomerTelephone(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setStatus(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIncrementOrderId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTicketType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setRatingInfoJson(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TicketModel entity, long rowId) {
        // Called after an insert with the rowid SQLite assigned. Because TICKET_ID aliases the
        // rowid, this number is the ticket's key, and setting it on the model lets later updates
        // and deletes target the same row.
        entity.setTicketId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TicketModel entity) {
        // A null entity yields a null key instead of throwing a NullPointerException.
        if(entity != null) {
            return entity.getTicketId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be updated in place and refreshed
        // from the database.
        return true;
    }
    
}
