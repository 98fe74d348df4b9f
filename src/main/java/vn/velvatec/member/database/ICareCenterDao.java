/*
 * Maps ICareCenterModel entities to the ICARE_CENTER table. bindValues writes ten parameters in
 * column order and both readEntity overloads read the same ten columns at offset+0 to offset+9, so
 * the CREATE statement, bind indexes, cursor offsets and constructor arguments must change
 * together. ADDRESS_ID is the key, and an insert writes SQLite's row id back into it. Text fields
 * may be NULL; the numeric and boolean fields are declared NOT NULL.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.ICareCenterModel;

/**
 * DAO for table "ICARE_CENTER".
*/
public class ICareCenterDao extends AbstractDao<ICareCenterModel, Long> {

    /**
     * Matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "ICARE_CENTER";

    /**
     * Properties of entity ICareCenterModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable and the arguments of the
         * ICareCenterModel constructor that readEntity calls.
         */
        public final static Property AddressId = new Property(0, long.class, "addressId", true, "ADDRESS_ID");
        public final static Property FullName = new Property(1, String.class, "fullName", false, "FULL_NAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property City = new Property(3, String.class, "city", false, "CITY");
        public final static Property Telephone = new Property(4, String.class, "telephone", false, "TELEPHONE");
        public final static Property OrganizationId = new Property(5, long.class, "organizationId", false, "ORGANIZATION_ID");
        /**
         * Latitude and longitude are primitive doubles in REAL NOT NULL columns, so a missing
         * coordinate is stored as whatever the entity holds (0.0 for an unset double), never as
         * NULL.
         */
        public final static Property Lat = new Property(6, double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(7, double.class, "lng", false, "LNG");
        /**
         * A boolean property kept in an INTEGER column; bindValues and readEntity convert it.
         */
        public final static Property IcareFactory = new Property(8, boolean.class, "icareFactory", false, "ICARE_FACTORY");
        /**
         * Stored as a plain int; nothing here gives its values meaning.
         */
        public final static Property FreeFactoryDelivery = new Property(9, int.class, "freeFactoryDelivery", false, "FREE_FACTORY_DELIVERY");
    }


    public ICareCenterDao(DaoConfig config) {
        super(config);
    }
    
    public ICareCenterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating over an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four text columns are nullable; the other six, holding primitives, are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ICARE_CENTER\" (" +
                "\"ADDRESS_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: addressId
                "\"FULL_NAME\" TEXT," + // 1: fullName
                "\"ADDRESS\" TEXT," + // 2: address
                "\"CITY\" TEXT," + // 3: city
                "\"TELEPHONE\" TEXT," + // 4: telephone
                "\"ORGANIZATION_ID\" INTEGER NOT NULL ," + // 5: organizationId
                "\"LAT\" REAL NOT NULL ," + // 6: lat
                "\"LNG\" REAL NOT NULL ," + // 7: lng
                "\"ICARE_FACTORY\" INTEGER NOT NULL ," + // 8: icareFactory
                "\"FREE_FACTORY_DELIVERY\" INTEGER NOT NULL );"); // 9: freeFactoryDelivery
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ICARE_CENTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ICareCenterModel entity) {
        // The statement is reused across entities, so clearing first stops an unbound null string
        // below from carrying the previous entity's value; it is written as NULL.
        stmt.clearBindings();
 
        // Bound from the entity; when the entity has no real id yet, SQLite's row id comes back
        // through updateKeyAfterInsert.
        stmt.bindLong(1, entity.getAddressId());
 
        // Each of the four text fields is bound only when non-null, leaving its slot NULL
        // otherwise.
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(2, fullName);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(4, city);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(5, telephone);
        }
 
        // ORGANIZATION_ID is NOT NULL, so it is always bound as a long.
        stmt.bindLong(6, entity.getOrganizationId());
 
        // Latitude and longitude are bound unconditionally as doubles, into parameters 7 and 8.
        stmt.bindDouble(7, entity.getLat());
 
        stmt.bindDouble(8, entity.getLng());
 
        // Stored as 1 or 0, so a factory filter compares ICARE_FACTORY with 1 or 0.
        stmt.bindLong(9, entity.isIcareFactory() ? 1L: 0L);
 
        // Parameter 10 is the last column; the bind index is always one more than the Properties
        // ordinal.
        stmt.bindLong(10, entity.getFreeFactoryDelivery());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; ADDRESS_ID comes first.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ICareCenterModel readEntity(Cursor cursor, int offset) {
        // NULL text columns become null fields, so nulls survive a save and load. For example, a
        // row (12, NULL, 'A', 'B', NULL, 3, 10.5, 106.7, 1, 0) yields addressId 12, null fullName
        // and telephone, organization 3, icareFactory true and freeFactoryDelivery 0.
        ICareCenterModel entity = new ICareCenterModel(
            cursor.getLong(offset + 0), // addressId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fullName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // city
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // telephone
            cursor.getLong(offset + 5), // organizationId
            cursor.getDouble(offset + 6), // lat
            cursor.getDouble(offset + 7), // lng
            cursor.getShort(offset + 8) != 0, // icareFactory
            cursor.getInt(offset + 9) // freeFactoryDelivery
        );
        // ICARE_FACTORY is read back with getShort(...) != 0, so any nonzero value counts as true,
        // mirroring the 1 or 0 written by bindValues.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ICareCenterModel entity, int offset) {
        // Refreshes an existing object in place; the offsets and conversions match the
        // constructing readEntity.
        entity.setAddressId(cursor.getLong(offset + 0));
        entity.setFullName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTelephone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrganizationId(cursor.getLong(offset + 5));
        entity.setLat(cursor.getDouble(offset + 6));
        entity.setLng(cursor.getDouble(offset + 7));
        entity.setIcareFactory(cursor.getShort(offset + 8) != 0);
        entity.setFreeFactoryDelivery(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ICareCenterModel entity, long rowId) {
        // With INTEGER PRIMARY KEY the row id is the stored ADDRESS_ID, so the entity ends up
        // holding the key it was saved under.
        entity.setAddressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ICareCenterModel entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getAddressId();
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
