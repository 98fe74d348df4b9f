/*
 * Maps ProductCategory entities to the CATEGORY table for greenDAO. bindValues writes an entity
 * into insert/update parameters 1 to 5, and readEntity reads the same five columns at offset+0 to
 * offset+4. The Properties ordinals link the two, so the column order in createTable, the bind
 * indexes, the cursor offsets and the constructor arguments must stay in step. The ID column is
 * the key, and an insert writes the row id back into the entity.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.ProductCategory;

/**
 * DAO for table "CATEGORY".
*/
public class CategoryDao extends AbstractDao<ProductCategory, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity ProductCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable and the arguments of the
         * ProductCategory constructor that readEntity calls. The children are not stored: the
         * tree is kept flat, linked by PARENT_ID.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property ParentId = new Property(1, long.class, "parentId", false, "PARENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Level = new Property(3, int.class, "level", false, "LEVEL");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
    }


    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement succeeds on a database that already has the table.
        // DaoMaster.OpenHelper passes false because it only calls this on a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 1: parentId
                "\"NAME\" TEXT," + // 2: name
                "\"LEVEL\" INTEGER NOT NULL ," + // 3: level
                "\"IMAGE_URL\" TEXT);"); // 4: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProductCategory entity) {
        // The statement is reused across entities. Clearing it first means a null name or
        // imageUrl, which is left unbound below, goes in as SQL NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        stmt.bindLong(2, entity.getParentId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        // LEVEL is NOT NULL, so the level is always bound.
        stmt.bindLong(4, entity.getLevel());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; ID is the first of them.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProductCategory readEntity(Cursor cursor, int offset) {
        // NULL text columns become null fields, matching bindValues, which leaves null strings
        // unbound. A null name therefore survives a save and load. For example, a row (5, 1, NULL,
        // 2, NULL) becomes id 5, parent 1, level 2 with null name and image URL.
        ProductCategory entity = new ProductCategory(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // parentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // level
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // imageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProductCategory entity, int offset) {
        // Refreshes an existing object in place, using the same column offsets as the constructing
        // readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setParentId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLevel(cursor.getInt(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProductCategory entity, long rowId) {
        // The table's key is an INTEGER PRIMARY KEY, which SQLite uses as the row id, so the
        // returned rowId is the stored ID.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProductCategory entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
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
