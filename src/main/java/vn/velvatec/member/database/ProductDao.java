/*
 * Maps Product entities to rows of the PRODUCT SQLite table for greenDAO's AbstractDao, keyed by a
 * long ID. Most list and object fields pass through the entity's *String getter and setter pairs,
 * which turn them into and out of the text columns. Prices are written through the getters without
 * the fee and read back through the plain setters. createTable, Properties, bindValues and
 * readEntity share one column order, so a new column must go at the same position in all of them.
 * updateKeyAfterInsert and getKey let the base class follow each product by its ID.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.Product;

/**
 * DAO for table "PRODUCT".
*/
public class ProductDao extends AbstractDao<Product, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable and the arguments of the Product
         * constructor that readEntity calls. List and object fields are JSON columns.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        /**
         * The text columns here are nullable, and the reads in readEntity turn a NULL into null.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Sku = new Property(2, String.class, "sku", false, "SKU");
        /**
         * REAL NOT NULL; written from getPriceWithoutFee and read back through setPrice.
         */
        public final static Property Price = new Property(3, double.class, "price", false, "PRICE");
        /**
         * The column is named for the picture URL, but the entity's image getter and setter fill
         * it.
         */
        public final static Property PicUrl = new Property(4, String.class, "picUrl", false, "PIC_URL");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Installments = new Property(6, String.class, "installments", false, "INSTALLMENTS");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Options = new Property(8, String.class, "options", false, "OPTIONS");
        public final static Property Tax = new Property(9, double.class, "tax", false, "TAX");
        public final static Property PriceAfterTax = new Property(10, double.class, "priceAfterTax", false, "PRICE_AFTER_TAX");
        /**
         * A boolean in an INTEGER column: written as 1 or 0 and read back as true for any non-zero
         * value.
         */
        public final static Property IsIncludeTax = new Property(11, boolean.class, "isIncludeTax", false, "IS_INCLUDE_TAX");
        public final static Property TaxInfo = new Property(12, String.class, "taxInfo", false, "TAX_INFO");
        public final static Property Medias = new Property(13, String.class, "medias", false, "MEDIAS");
        public final static Property OptionMatrix = new Property(14, String.class, "optionMatrix", false, "OPTION_MATRIX");
        public final static Property DiscountInfo = new Property(15, String.class, "discountInfo", false, "DISCOUNT_INFO");
        /**
         * Same write and read path as Price: getOrgPriceWithoutFee in, setOrgPrice out.
         */
        public final static Property OrgPrice = new Property(16, double.class, "orgPrice", false, "ORG_PRICE");
        public final static Property PromotionProducts = new Property(17, String.class, "promotionProducts", false, "PROMOTION_PRODUCTS");
        public final static Property Categories = new Property(18, String.class, "categories", false, "CATEGORIES");
        public final static Property StockStatus = new Property(19, String.class, "stockStatus", false, "STOCK_STATUS");
        public final static Property BundleItems = new Property(20, String.class, "bundleItems", false, "BUNDLE_ITEMS");
        /**
         * Ordinal 21 is the last one, so a row has 22 columns and the last bind index is 22.
         */
        public final static Property SoItemId = new Property(21, String.class, "soItemId", false, "SO_ITEM_ID");
    }


    /**
     * Builds the DAO without a session.
     */
    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form so that entities loaded here can reach the session.
     */
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so creating a table that already exists does nothing; false
        // makes that case throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SKU\" TEXT," + // 2: sku
                "\"PRICE\" REAL NOT NULL ," + // 3: price
                "\"PIC_URL\" TEXT," + // 4: picUrl
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"INSTALLMENTS\" TEXT," + // 6: installments
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"OPTIONS\" TEXT," + // 8: options
                "\"TAX\" REAL NOT NULL ," + // 9: tax
                "\"PRICE_AFTER_TAX\" REAL NOT NULL ," + // 10: priceAfterTax
                "\"IS_INCLUDE_TAX\" INTEGER NOT NULL ," + // 11: isIncludeTax
                "\"TAX_INFO\" TEXT," + // 12: taxInfo
                "\"MEDIAS\" TEXT," + // 13: medias
                "\"OPTION_MATRIX\" TEXT," + // 14: optionMatrix
                "\"DISCOUNT_INFO\" TEXT," + // 15: discountInfo
                "\"ORG_PRICE\" REAL NOT NULL ," + // 16: orgPrice
                "\"PROMOTION_PRODUCTS\" TEXT," + // 17: promotionProducts
                "\"CATEGORIES\" TEXT," + // 18: categories
                "\"STOCK_STATUS\" TEXT," + // 19: stockStatus
                "\"BUNDLE_ITEMS\" TEXT," + // 20: bundleItems
                "\"SO_ITEM_ID\" TEXT);"); // 21: soItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // true adds IF EXISTS, so dropping a missing table does nothing instead of throwing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    /**
     * Fills one insert or update statement, with each column at its property ordinal plus one;
     * bind and read must use the same getter and setter pairs for a value to survive a save and
     * load.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // The statement is reused and null strings are skipped below, so clearing first makes each
        // skipped column NULL rather than the previous product's value.
        stmt.clearBindings();
 
        // Always bound, so the row keeps the entity's own id; a plain insert of an id that already
        // exists fails.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sku = entity.getSku();
        if (sku != null) {
            stmt.bindString(3, sku);
        }
 
        // Stored without the signed-in user's service fee: getPrice and getOrgPrice add it on reading.
        stmt.bindDouble(4, entity.getPriceWithoutFee());
 
        // Goes into PIC_URL at index 5; readEntity puts it back through setImage.
        String picUrl = entity.getImage();
        if (picUrl != null) {
            stmt.bindString(5, picUrl);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        // Stored as the text returned by getInstallmentsString; readEntity hands the same text to
        // setInstallmentsString, which must rebuild the field from it.
        String installments = entity.getInstallmentsString();
        if (installments != null) {
            stmt.bindString(7, installments);
        }
 
        // Numeric fields are bound unconditionally to match their NOT NULL columns, so an unset
        // value is stored as 0.
        stmt.bindLong(8, entity.getUpdateTime());
 
        String options = entity.getOptionString();
        if (options != null) {
            stmt.bindString(9, options);
        }
 
        stmt.bindDouble(10, entity.getTax());
 
        stmt.bindDouble(11, entity.getPriceAfterTax());
 
        // SQLite has no boolean type, so the flag becomes 1 or 0 in the INTEGER column.
        stmt.bindLong(12, entity.isIncludeTax() ? 1L: 0L);
 
        String taxInfo = entity.getTaxInfoString();
        if (taxInfo != null) {
            stmt.bindString(13, taxInfo);
        }
 
        String medias = entity.getMediaString();
        if (medias != null) {
            stmt.bindString(14, medias);
        }
 
        String optionMatrix = entity.getOptionMatrixString();
        if (optionMatrix != null) {
            stmt.bindString(15, optionMatrix);
        }
 
        String discountInfo = entity.getDiscountString();
        if (discountInfo != null) {
            stmt.bindString(16, discountInfo);
        }
 
        // Index 17 is ORG_PRICE, ordinal 16.
        stmt.bindDouble(17, entity.getOrgPriceWithoutFee());
 
        String promotionProducts = entity.getPromotionProductsString();
        if (promotionProducts != null) {
            stmt.bindString(18, promotionProducts);
        }
 
        String categories = entity.getCategoriesString();
        if (categories != null) {
            stmt.bindString(19, categories);
        }
 
        String stockStatus = entity.getStockStatusString();
        if (stockStatus != null) {
            stmt.bindString(20, stockStatus);
        }
 
        String bundleItems = entity.getBundleItemsString();
        if (bundleItems != null) {
            stmt.bindString(21, bundleItems);
        }
 
        // Index 22 is the last column; a new column needs a bind at the next index.
        String soItemId = entity.getSoItemId();
        if (soItemId != null) {
            stmt.bindString(22, soItemId);
        }
    }

    /**
     * ID is the first of this entity's columns, at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // Arguments must follow the ordinal order. Nullable text is checked with isNull first, and
        // IS_INCLUDE_TAX is read with getShort and compared with 0, so a stored 1 gives true and 0
        // gives false.
        Product entity = new Product(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sku
            cursor.getDouble(offset + 3), // price
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // installments
            cursor.getLong(offset + 7), // updateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // options
            cursor.getDouble(offset + 9), // tax
            cursor.getDouble(offset + 10), // priceAfterTax
            cursor.getShort(offset + 11) != 0, // isIncludeTax
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // taxInfo
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // medias
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // optionMatrix
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // discountInfo
            cursor.getDouble(offset + 16), // orgPrice
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // promotionProducts
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // categories
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // stockStatus
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // bundleItems
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // soItemId
        );
        // A new Product is returned on each call; any caching is up to the base class.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Refills an existing product in place, including its id, through the same setters that
        // the constructor path mirrors.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSku(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Sets the price from the stored value, the one bindValues wrote from getPriceWithoutFee.
        entity.setPrice(cursor.getDouble(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInstallmentsString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setOptionString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTax(cursor.getDouble(offset + 9));
        entity.setPriceAfterTax(cursor.getDouble(offset + 10));
        // Any non-zero stored value reads as true, matching the constructor path.
        entity.setIncludeTax(cursor.getShort(offset + 11) != 0);
        entity.setTaxInfoString(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMediaString(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOptionMatrixString(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDiscountString(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // ORG_PRICE comes back through setOrgPrice, the counterpart of getOrgPriceWithoutFee in
        // bindValues.
        entity.setOrgPrice(cursor.getDouble(offset + 16));
        entity.setPromotionProductsString(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCategoriesString(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setStockStatusString(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBundleItemsString(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSoItemId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Product entity, long rowId) {
        // The integer primary key is SQLite's rowid, so rowId equals the bound id; copying it
        // keeps the entity in step with its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Product entity) {
        // null only for a null entity; a non-null product always gives its boxed long id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update and refresh products through bindValues and the in-place
        // readEntity.
        return true;
    }
    
}
