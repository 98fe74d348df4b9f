/*
 * Maps Loan entities to the LOAN table. For writing, bindValues pulls the nested parts (currency,
 * summary, the frequency, amortization and interest types, the repayment schedule and the product)
 * from Loan's *String getters and binds them as text. For reading, readEntity hands the raw column
 * text to the Loan constructor or to its setters. Loan owns the conversion between its object
 * fields and that text in both directions, so the getters and setters must agree on the format.
 * Sixteen columns are kept in step across createTable, the bind indexes, the cursor offsets and
 * the constructor arguments.
 */
package vn.velvatec.member.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.velvatec.member.models.Loan;

/**
 * DAO for table "LOAN".
*/
public class LoanDao extends AbstractDao<Loan, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "LOAN";

    /**
     * Properties of entity Loan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable and the arguments of the Loan
         * constructor that readEntity calls. The nested parts (currency, summary, the types,
         * the schedule and the product) are JSON columns.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property ClientId = new Property(1, long.class, "clientId", false, "CLIENT_ID");
        public final static Property Currency = new Property(2, String.class, "currency", false, "CURRENCY");
        public final static Property Summary = new Property(3, String.class, "summary", false, "SUMMARY");
        /**
         * Float properties live in REAL columns. bindValues widens the float to double and
         * readEntity narrows it back with getFloat, and both steps are exact for float values. For
         * example, 12.5f is stored as 12.5 and read back as 12.5f.
         */
        public final static Property AnnualInterestRate = new Property(4, float.class, "annualInterestRate", false, "ANNUAL_INTEREST_RATE");
        /**
         * The two counts are primitive ints in INTEGER NOT NULL columns, so an unset value is
         * stored as 0 rather than NULL.
         */
        public final static Property NumberOfRepayments = new Property(5, int.class, "numberOfRepayments", false, "NUMBER_OF_REPAYMENTS");
        public final static Property RepaymentEvery = new Property(6, int.class, "repaymentEvery", false, "REPAYMENT_EVERY");
        /**
         * Unlike the rates, the frequency types are TEXT, converted by Loan through its *String
         * accessors.
         */
        public final static Property RepaymentFrequencyType = new Property(7, String.class, "repaymentFrequencyType", false, "REPAYMENT_FREQUENCY_TYPE");
        public final static Property InterestRatePerPeriod = new Property(8, float.class, "interestRatePerPeriod", false, "INTEREST_RATE_PER_PERIOD");
        public final static Property InterestRateFrequencyType = new Property(9, String.class, "interestRateFrequencyType", false, "INTEREST_RATE_FREQUENCY_TYPE");
        public final static Property AmortizationType = new Property(10, String.class, "amortizationType", false, "AMORTIZATION_TYPE");
        public final static Property InterestType = new Property(11, String.class, "interestType", false, "INTEREST_TYPE");
        public final static Property TransactionProcessingStrategyName = new Property(12, String.class, "transactionProcessingStrategyName", false, "TRANSACTION_PROCESSING_STRATEGY_NAME");
        public final static Property RepaymentSchedule = new Property(13, String.class, "repaymentSchedule", false, "REPAYMENT_SCHEDULE");
        public final static Property Product = new Property(14, String.class, "product", false, "PRODUCT");
        /**
         * Read and written as a plain string through getExternalId and setExternalId, with no
         * conversion in Loan.
         */
        public final static Property ExternalId = new Property(15, String.class, "externalId", false, "EXTERNAL_ID");
    }


    public LoanDao(DaoConfig config) {
        super(config);
    }
    
    public LoanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating over an existing table does not fail;
        // DaoMaster.OpenHelper passes false on a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Six columns fed from primitives are NOT NULL: ID, CLIENT_ID, the two rates and the two
        // counts. The ten text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOAN\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CLIENT_ID\" INTEGER NOT NULL ," + // 1: clientId
                "\"CURRENCY\" TEXT," + // 2: currency
                "\"SUMMARY\" TEXT," + // 3: summary
                "\"ANNUAL_INTEREST_RATE\" REAL NOT NULL ," + // 4: annualInterestRate
                "\"NUMBER_OF_REPAYMENTS\" INTEGER NOT NULL ," + // 5: numberOfRepayments
                "\"REPAYMENT_EVERY\" INTEGER NOT NULL ," + // 6: repaymentEvery
                "\"REPAYMENT_FREQUENCY_TYPE\" TEXT," + // 7: repaymentFrequencyType
                "\"INTEREST_RATE_PER_PERIOD\" REAL NOT NULL ," + // 8: interestRatePerPeriod
                "\"INTEREST_RATE_FREQUENCY_TYPE\" TEXT," + // 9: interestRateFrequencyType
                "\"AMORTIZATION_TYPE\" TEXT," + // 10: amortizationType
                "\"INTEREST_TYPE\" TEXT," + // 11: interestType
                "\"TRANSACTION_PROCESSING_STRATEGY_NAME\" TEXT," + // 12: transactionProcessingStrategyName
                "\"REPAYMENT_SCHEDULE\" TEXT," + // 13: repaymentSchedule
                "\"PRODUCT\" TEXT," + // 14: product
                "\"EXTERNAL_ID\" TEXT);"); // 15: externalId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Loan entity) {
        // The statement is reused across loans; clearing first makes every text slot skipped below
        // go in as NULL rather than keep the previous loan's value.
        stmt.clearBindings();
 
        // ID and CLIENT_ID are primitives and always bound. When the id is not a real key yet,
        // updateKeyAfterInsert replaces it with SQLite's row id.
        stmt.bindLong(1, entity.getId());
 
        stmt.bindLong(2, entity.getClientId());
 
        // Each text column is bound only when its getter returns non-null; a null leaves the slot
        // NULL after clearBindings.
        String currency = entity.getCurrencyString();
        if (currency != null) {
            stmt.bindString(3, currency);
        }
 
        String summary = entity.getSummaryString();
        if (summary != null) {
            stmt.bindString(4, summary);
        }
 
        // The float rate is widened to double for the REAL column. For example, 0.075f goes in as
        // the double nearest to that float.
        stmt.bindDouble(5, entity.getAnnualInterestRate());
 
        // Parameters 6 and 7 are NOT NULL integer columns, so both counts are always bound.
        stmt.bindLong(6, entity.getNumberOfRepayments());
 
        stmt.bindLong(7, entity.getRepaymentEvery());
 
        String repaymentFrequencyType = entity.getRepaymentFrequencyTypeString();
        if (repaymentFrequencyType != null) {
            stmt.bindString(8, repaymentFrequencyType);
        }
 
        // Parameter 9 carries the second float rate, widened to double for its REAL column.
        stmt.bindDouble(9, entity.getInterestRatePerPeriod());
 
        String interestRateFrequencyType = entity.getInterestRateFrequencyTypeString();
        if (interestRateFrequencyType != null) {
            stmt.bindString(10, interestRateFrequencyType);
        }
 
        String amortizationType = entity.getAmortizationTypeString();
        if (amortizationType != null) {
            stmt.bindString(11, amortizationType);
        }
 
        String interestType = entity.getInterestTypeString();
        if (interestType != null) {
            stmt.bindString(12, interestType);
        }
 
        // Unlike its neighbours, this field is already a String on Loan and is bound as is.
        String transactionProcessingStrategyName = entity.getTransactionProcessingStrategyName();
        if (transactionProcessingStrategyName != null) {
            stmt.bindString(13, transactionProcessingStrategyName);
        }
 
        // The schedule and the product come from their *String getters, like currency and summary
        // above.
        String repaymentSchedule = entity.getRepaymentScheduleString();
        if (repaymentSchedule != null) {
            stmt.bindString(14, repaymentSchedule);
        }
 
        String product = entity.getProductString();
        if (product != null) {
            stmt.bindString(15, product);
        }
 
        // Parameter 16 is the last column; each bind index is one more than its Properties
        // ordinal.
        String externalId = entity.getExternalId();
        if (externalId != null) {
            stmt.bindString(16, externalId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this loan's columns start in the cursor row; ID is the first.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Loan readEntity(Cursor cursor, int offset) {
        // Text columns are passed to the constructor as raw strings, or null for NULL, and Loan
        // turns them back into its nested objects. The float columns use getFloat and the counts
        // use getInt, matching how bindValues wrote them.
        Loan entity = new Loan(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // clientId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // currency
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // summary
            cursor.getFloat(offset + 4), // annualInterestRate
            cursor.getInt(offset + 5), // numberOfRepayments
            cursor.getInt(offset + 6), // repaymentEvery
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // repaymentFrequencyType
            cursor.getFloat(offset + 8), // interestRatePerPeriod
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // interestRateFrequencyType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // amortizationType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // interestType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // transactionProcessingStrategyName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // repaymentSchedule
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // product
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // externalId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Loan entity, int offset) {
        // Refreshes an existing loan in place from the same sixteen offsets as the constructing
        // readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setClientId(cursor.getLong(offset + 1));
        // Nested parts go through setters that take the column text, the reverse of the *String
        // getters used in bindValues.
        entity.setCurrency(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSummary(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // REAL columns are narrowed back to float, so a rate written by bindValues comes back
        // unchanged.
        entity.setAnnualInterestRate(cursor.getFloat(offset + 4));
        entity.setNumberOfRepayments(cursor.getInt(offset + 5));
        entity.setRepaymentEvery(cursor.getInt(offset + 6));
        entity.setRepaymentFrequencyType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInterestRatePerPeriod(cursor.getFloat(offset + 8));
        entity.setInterestRateFrequencyType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // The amortization column goes through setAmortizationTypeString while its neighbours use
        // setters without that suffix; each receives the raw column text.
        entity.setAmortizationTypeString(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setInterestType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Read as a plain string, matching the plain getter used in bindValues.
        entity.setTransactionProcessingStrategyName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRepaymentSchedule(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProduct(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // NULL in EXTERNAL_ID gives a null externalId, the reverse of leaving parameter 16
        // unbound.
        entity.setExternalId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Loan entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so the row id returned by SQLite is the stored ID and
        // becomes the loan's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Loan entity) {
        // A null loan gives a null key instead of throwing.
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
