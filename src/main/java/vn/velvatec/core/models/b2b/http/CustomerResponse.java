/*
 * Gson model of a customer response: the JSON key "customer" fills a Company and "statistic" fills
 * the nested Statistic, and both are read through getters only.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.core.models.b2b.Company;

public class CustomerResponse {
    @Expose
    @SerializedName("customer")
    private Company company;

    @Expose
    @SerializedName("statistic")
    private Statistic statistic;

    public Company getCompany() {
        return company;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public class Statistic {
        public int getIcareMember() {
            return icareMember;
        }

        /**
         * Read from "icare_member"; it stays 0 when the key is absent.
         */
        @Expose
        @SerializedName("icare_member")
        private int icareMember;

    }
}
