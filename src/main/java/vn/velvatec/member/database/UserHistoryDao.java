/*
 * Persists UserHistory records in the USER_HISTORY table, using the same greenDAO pattern as the
 * ticket DAO. Static methods create and drop the schema, while the base class calls bindValues,
 * readEntity, readKey and updateKeyAfterInsert. Most columns are nullable JSON text. A Boolean
 * flag and two Long timestamps are handled differently: they are always bound and always read
 * without a null test. The flag is stored as 1 or 0, and a NULL flag reads back as false.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.UserHistory;

/**
 * DAO for table "USER_HISTORY".
*/
public class UserHistoryDao extends AbstractDao<UserHistory, Long> {

    public static final String TABLENAME = "USER_HISTORY";

    /**
     * Properties of entity UserHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * UserId is the key, marked by the true flag, at ordinal 0. Ordinals match the createTable
         * positions and cursor offsets, and bind indexes are the ordinal plus one.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property ProductRecentsJson = new Property(1, String.class, "productRecentsJson", false, "PRODUCT_RECENTS_JSON");
        public final static Property SearchRecentsJson = new Property(2, String.class, "searchRecentsJson", false, "SEARCH_RECENTS_JSON");
        public final static Property FavoritesProductJson = new Property(3, String.class, "favoritesProductJson", false, "FAVORITES_PRODUCT_JSON");
        public final static Property BanksJson = new Property(4, String.class, "banksJson", false, "BANKS_JSON");
        /**
         * Declared as Boolean but stored in an INTEGER column, with 1 for true and 0 for false.
         */
        public final static Property UpdateDemoGraphic = new Property(5, Boolean.class, "updateDemoGraphic", false, "UPDATE_DEMO_GRAPHIC");
        /**
         * BirthdayTime and WorkAnniversaryTime are Long properties in INTEGER columns. Unlike the
         * text columns, they are bound and read with no null checks.
         */
        public final static Property BirthdayTime = new Property(6, Long.class, "birthdayTime", false, "BIRTHDAY_TIME");
        public final static Property WorkAnniversaryTime = new Property(7, Long.class, "workAnniversaryTime", false, "WORK_ANNIVERSARY_TIME");
    }


    public UserHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public UserHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is INTEGER PRIMARY KEY, so it aliases the SQLite rowid, and a null key on insert
        // gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_HISTORY\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"PRODUCT_RECENTS_JSON\" TEXT," + // 1: productRecentsJson
                "\"SEARCH_RECENTS_JSON\" TEXT," + // 2: searchRecentsJson
                "\"FAVORITES_PRODUCT_JSON\" TEXT," + // 3: favoritesProductJson
                "\"BANKS_JSON\" TEXT," + // 4: banksJson
                "\"UPDATE_DEMO_GRAPHIC\" INTEGER," + // 5: updateDemoGraphic
                "\"BIRTHDAY_TIME\" INTEGER," + // 6: birthdayTime
                "\"WORK_ANNIVERSARY_TIME\" INTEGER);"); // 7: workAnniversaryTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserHistory entity) {
        // Resets earlier bindings so that a JSON field that is null now is written as NULL rather
        // than a previous entity's text.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String productRecentsJson = entity.getProductsRecentJson();
        if (productRecentsJson != null) {
            stmt.bindString(2, productRecentsJson);
        }
 
        String searchRecentsJson = entity.getSearchRecentJson();
        if (searchRecentsJson != null) {
            stmt.bindString(3, searchRecentsJson);
        }
 
        String favoritesProductJson = entity.getFavoritesProductJson();
        if (favoritesProductJson != null) {
            stmt.bindString(4, favoritesProductJson);
        }
 
        String banksJson = entity.getBanksJson();
        if (banksJson != null) {
            stmt.bindString(5, banksJson);
        }
 
        // The flag is always written, binding 1 for true and 0 for false, so this path never
        // leaves the column NULL.
        stmt.bindLong(6, entity.isUpdateDemoGraphic() ? 1L: 0L);
        // Both timestamps go straight from their getters to bindLong without the null check the
        // text fields get.
        stmt.bindLong(7, entity.getBirthdayTime());
        stmt.bindLong(8, entity.getWorkAnniversaryTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserHistory readEntity(Cursor cursor, int offset) {
        // Column 5 becomes true only for a stored value greater than 0: 1 gives true, while 0 and
        // NULL give false. Columns 6 and 7 are read with getLong and no isNull test, unlike every
        // other column.
        UserHistory entity = new UserHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productRecentsJson
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // searchRecentsJson
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // favoritesProductJson
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // banksJson
            cursor.isNull(offset + 5) ? false : cursor.getInt(offset + 5) > 0, // updateDemoGraphic
            cursor.getLong(offset + 6), // birthdayTime
            cursor.getLong(offset + 7) // workAnniversaryTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserHistory entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductsRecentJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearchRecentJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavoritesProductJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBanksJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The flag uses the same mapping as the constructor path: it is true only when the stored
        // integer is positive.
        entity.setUpdateDemoGraphic(cursor.isNull(offset + 5) ? false : cursor.getInt(offset + 5) > 0);
        entity.setBirthdayTime(cursor.getLong(offset + 6));
        entity.setWorkAnniversaryTime(cursor.getLong(offset + 7));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserHistory entity, long rowId) {
        // Copies the SQLite-assigned rowid into userId after insert, since USER_ID aliases the
        // rowid.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserHistory entity) {
        // A null entity yields a null key instead of throwing a NullPointerException.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
