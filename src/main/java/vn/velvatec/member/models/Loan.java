/*
 * Holds one loan as plain fields. Several nested parts (currency, summary, frequency and type
 * parameters, repayment schedule, product) are kept as objects but set and read as JSON text. Each
 * string setter parses its argument with Constants.GSON only when Utils.isNotEmpty accepts it.
 * Each matching String getter serializes the object back, or returns null when the object is null,
 * so the two make a round trip. The long constructor feeds its strings through those setters, and
 * Period turns the [year, month, day] due-date list into text and epoch milliseconds.
 */
package vn.velvatec.member.models;

import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.utils.Constants;

public class Loan {

    /**
     * Defaults to 0 with the no-arg constructor; Loan(long) sets only this id and leaves every
     * other part null, 0 or false.
     */
    private long id;
    private long clientId;
    private Currency currency;
    private Summary summary;
    private float annualInterestRate;
    private int numberOfRepayments;

    private int repaymentEvery;
    private Parameter repaymentFrequencyType;

    private float interestRatePerPeriod;
    private Parameter interestRateFrequencyType;

    private Parameter amortizationType;

    private Parameter interestType;

    private String transactionProcessingStrategyName;

    private PaymentSchedule repaymentSchedule;

    private String externalId;

    private Product product;
    /**
     * Order is set only as an object; unlike the other nested parts it has no JSON string setter
     * or getter.
     */
    private Order order;

    /**
     * checked and amount are not touched by any constructor, so they start as false and 0 and
     * change only through their setters.
     */
    private boolean checked;

    private double amount;

    public Loan() {
    }

    public Loan(long id) {
        this.id = id;
    }

    /**
     * Creates a new Loan; the JSON string arguments are parsed into their objects.
     *
     * @param id
     * @param clientId
     * @param currency
     * @param summary
     * @param repaymentFrequencyType
     * @param interestRateFrequencyType
     * @param amortizationType
     * @param transactionProcessingStrategyName
     */
    public Loan(long id, long clientId, String currency, String summary,
                float annualInterestRate,
                int numberOfRepayments, int repaymentEvery,
                String repaymentFrequencyType, float interestRatePerPeriod,
                String interestRateFrequencyType, String amortizationType,
                String interestType, String transactionProcessingStrategyName,
                String repaymentSchedule, String product, String externalId) {
        this.id = id;
        this.clientId = clientId;
        // Because these go through the setters, malformed JSON in any of these strings makes Gson
        // throw and aborts construction, while an empty string leaves that part null.
        setCurrency(currency);
        setSummary(summary);
        this.annualInterestRate = annualInterestRate;
        this.numberOfRepayments = numberOfRepayments;
        this.repaymentEvery = repaymentEvery;
        setRepaymentFrequencyType(repaymentFrequencyType);
        this.interestRatePerPeriod = interestRatePerPeriod;
        setInterestRateFrequencyType(interestRateFrequencyType);
        // The amortization setter is named setAmortizationTypeString; there is no
        // setAmortizationType.
        setAmortizationTypeString(amortizationType);
        setInterestType(interestType);
        this.transactionProcessingStrategyName = transactionProcessingStrategyName;
        setRepaymentSchedule(repaymentSchedule);
        // With a String argument this call resolves to the String overload of setProduct, which
        // parses the JSON.
        setProduct(product);
        this.externalId = externalId;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the clientId
     */
    public long getClientId() {
        return clientId;
    }

    /**
     * @param clientId the clientId to set
     */
    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the currency
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Builds a fresh JSON string on each call, so later changes to the Currency object show up in
     * the next call.
     */
    public String getCurrencyString() {
        String result = null;
        if (this.currency != null) {
            result = Constants.GSON
                    .toJson(this.currency);
        }
        return result;
    }

    /**
     * @param currency the currency JSON to set
     */
    public void setCurrency(String currency) {
        // When the string is rejected the method does nothing, so an earlier currency is kept
        // rather than cleared; no setter here takes a null to clear it.
        if (Utils.isNotEmpty(currency)) {
            this.currency = Constants.GSON
                    .fromJson(currency, Currency.class);
        }
    }

    /**
     * @return the summary
     */
    public Summary getSummary() {
        return summary;
    }

    public String getSummaryString() {
        String result = null;
        if (this.summary != null) {
            result = Constants.GSON
                    .toJson(this.summary);
        }
        return result;
    }

    /**
     * @param summary the summary JSON to set
     */
    public void setSummary(String summary) {
        // Same keep-on-empty rule as setCurrency: only a string that passes Utils.isNotEmpty
        // replaces the current summary.
        if (Utils.isNotEmpty(summary)) {
            this.summary = Constants.GSON
                    .fromJson(summary, Summary.class);
        }
    }

    /**
     * @return the annualInterestRate
     */
    public float getAnnualInterestRate() {
        return annualInterestRate;
    }

    /**
     * @param annualInterestRate the annualInterestRate to set
     */
    public void setAnnualInterestRate(float annualInterestRate) {
        this.annualInterestRate = annualInterestRate;
    }

    /**
     * @return the numberOfRepayments
     */
    public int getNumberOfRepayments() {
        return numberOfRepayments;
    }

    /**
     * @param numberOfRepayments the numberOfRepayments to set
     */
    public void setNumberOfRepayments(int numberOfRepayments) {
        this.numberOfRepayments = numberOfRepayments;
    }

    /**
     * @return the repaymentEvery
     */
    public int getRepaymentEvery() {
        return repaymentEvery;
    }

    /**
     * @param repaymentEvery the repaymentEvery to set
     */
    public void setRepaymentEvery(int repaymentEvery) {
        this.repaymentEvery = repaymentEvery;
    }

    /**
     * @return the repaymentFrequencyType
     */
    public Parameter getRepaymentFrequencyType() {
        return repaymentFrequencyType;
    }

    public String getRepaymentFrequencyTypeString() {
        String result = null;
        if (this.repaymentFrequencyType != null) {
            result = Constants.GSON
                    .toJson(this.repaymentFrequencyType);
        }
        return result;
    }

    /**
     * @param repaymentFrequencyType the repaymentFrequencyType to set
     */
    public void setRepaymentFrequencyType(String repaymentFrequencyType) {
        if (Utils.isNotEmpty(repaymentFrequencyType)) {
            this.repaymentFrequencyType = Constants.GSON
                    .fromJson(repaymentFrequencyType,
                            Parameter.class);
        }
    }

    /**
     * @return the interestRatePerPeriod
     */
    public float getInterestRatePerPeriod() {
        return interestRatePerPeriod;
    }

    /**
     * @param interestRatePerPeriod the interestRatePerPeriod to set
     */
    public void setInterestRatePerPeriod(float interestRatePerPeriod) {
        this.interestRatePerPeriod = interestRatePerPeriod;
    }

    /**
     * @return the interestRateFrequencyType
     */
    public Parameter getInterestRateFrequencyType() {
        return interestRateFrequencyType;
    }

    public String getInterestRateFrequencyTypeString() {
        String result = null;
        if (this.interestRateFrequencyType != null) {
            result = Constants.GSON
                    .toJson(this.interestRateFrequencyType);
        }
        return result;
    }

    /**
     * @param interestRateFrequencyType the interestRateFrequencyType to set
     */
    public void setInterestRateFrequencyType(String interestRateFrequencyType) {
        if (Utils.isNotEmpty(interestRateFrequencyType)) {
            this.interestRateFrequencyType = Constants.GSON
                    .fromJson(interestRateFrequencyType,
                            Parameter.class);
        }
    }

    /**
     * @return the amortizationType
     */
    public Parameter getAmortizationType() {
        return amortizationType;
    }

    public String getAmortizationTypeString() {
        String result = null;
        if (this.amortizationType != null) {
            result = Constants.GSON
                    .toJson(this.amortizationType);
        }
        return result;
    }

    /**
     * @param amortizationType the amortizationType to set
     */
    public void setAmortizationTypeString(String amortizationType) {
        // Parses into the shared Parameter type, like the two frequency types and the interest
        // type, so all four keep just a value string.
        if (Utils.isNotEmpty(amortizationType)) {
            this.amortizationType = Constants.GSON
                    .fromJson(amortizationType,
                            Parameter.class);
        }
    }

    /**
     * @return the interestType
     */
    public Parameter getInterestType() {
        return interestType;
    }

    public String getInterestTypeString() {
        String result = null;
        if (this.interestType != null) {
            result = Constants.GSON
                    .toJson(this.interestType);
        }
        return result;
    }

    /**
     * @param interestType the interest type to set.
     */
    public void setInterestType(String interestType) {
        if (Utils.isNotEmpty(interestType)) {
            this.interestType = Constants.GSON
                    .fromJson(interestType,
                            Parameter.class);
        }
    }

    /**
     * @return the transactionProcessingStrategyName
     */
    public String getTransactionProcessingStrategyName() {
        return transactionProcessingStrategyName;
    }

    /**
     * @param transactionProcessingStrategyName the
     *                                          transactionProcessingStrategyName to set
     */
    public void setTransactionProcessingStrategyName(
            String transactionProcessingStrategyName) {
        this.transactionProcessingStrategyName = transactionProcessingStrategyName;
    }

    /**
     * @return the repaymentSchedule
     */
    public PaymentSchedule getRepaymentSchedule() {
        return repaymentSchedule;
    }

    public String getRepaymentScheduleString() {
        String result = null;
        if (this.repaymentSchedule != null) {
            result = Constants.GSON
                    .toJson(this.repaymentSchedule);
        }
        return result;
    }

    /**
     * @param repaymentSchedule the repaymentSchedule to set
     */
    public void setRepaymentSchedule(String repaymentSchedule) {
        // Parses the whole schedule, periods included, in one call, so each set costs one full
        // Gson pass over it.
        if (Utils.isNotEmpty(repaymentSchedule)) {
            this.repaymentSchedule = Constants.GSON
                    .fromJson(repaymentSchedule, PaymentSchedule.class);
        }
    }

    /**
     * @return the product
     */
    public Product getProduct() {
        return product;
    }

    public String getProductString() {
        String result = null;
        if (this.product != null) {
            result = Constants.GSON
                    .toJson(this.product);
        }
        return result;
    }

    /**
     * @param product the product to set
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * A literal null passed to setProduct does not compile, because it matches both overloads;
     * cast it to Product or String to pick one.
     */
    public void setProduct(String product) {
        // Only this overload checks for emptiness; setProduct(Product) stores whatever it is
        // given, null included.
        if (Utils.isNotEmpty(product)) {
            this.product = Constants.GSON
                    .fromJson(product, Product.class);
        }
    }

    /**
     * @return the externalId
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * @param externalId the externalId to set
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * The nested classes have no setters or constructors, so their fields are filled by Gson
     * reflection when parsed, and a missing key leaves 0 or null.
     */
    public static class Currency {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    public static class Summary {
        /**
         * A missing totalOutstanding leaves 0.0, which reads the same as a loan with nothing owed.
         */
        private double totalOutstanding;

        public double getTotalOutstanding() {
            return totalOutstanding;
        }
    }

    public static class Parameter {
        /**
         * Only the value string is kept; Gson ignores other keys in a parameter object, so they
         * are dropped when the Loan serializes it back.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class PaymentSchedule {
        /**
         * Package-private and null when the schedule JSON has no periods key; getPeriods returns
         * this same list.
         */
        List<Period> periods;

        public List<Period> getPeriods() {
            return periods;
        }
    }

    /**
     * One schedule row; the date methods read dueDate positions 0 to 2, so a null list throws
     * NullPointerException and a shorter one throws IndexOutOfBoundsException.
     */
    public static class Period {
        private long period;
        private double principalDue;
        private double totalPaidForPeriod;
        private double principalPaid;
        // [year, month, day]
        private List<Integer> dueDate;

        public long getPeriod() {
            return period;
        }

        public double getPrincipalDue() {
            return principalDue;
        }

        public double getTotalPaidForPeriod() {
            return totalPaidForPeriod;
        }

        public double getPrincipalPaid() {
            return principalPaid;
        }

        public String getDueMonthString() {
            // Formats month/year with no zero padding, so month 3 prints as 3, not 03.
            return String.format("%d/%d", dueDate.get(1), dueDate.get(0));
        }

        public String getDueDateString() {
            // Day, month, year order with no padding; the month is printed as stored, one-based.
            return String.format("%d/%d/%d", dueDate.get(2), dueDate.get(1), dueDate.get(0));
        }

        public long getDueDateMillis() {
            Calendar mCalendar = Calendar.getInstance();
            // Calendar months count from zero, so the stored one-based month is reduced by one: a
            // stored 3 becomes index 2. Hours, minutes and seconds are set to 0 in the default
            // time zone, and Calendar's lenient default rolls out-of-range values forward instead
            // of failing.
            mCalendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
            // set(...) keeps the milliseconds of the current time taken by getInstance(), so they
            // are cleared here; without this the same due date would give different millis on each
            // call.
            mCalendar.set(Calendar.MILLISECOND, 0);
            return mCalendar.getTimeInMillis();
        }
    }
}
