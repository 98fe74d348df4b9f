/*
 * Maps a search reply holding a total count and a list of records. The user data sits two levels
 * down, at records[i]._source.user_info, and is reached through getRecords, getSource and
 * getUserInfo.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.velvatec.core.models.magento.FieldSale;

public class Nearby {

    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("records")
    @Expose
    private List<Record> records;

    public int getTotal() {
        return total;
    }

    public List<Record> getRecords() {
        return records;
    }


    public class Source {

        @SerializedName("user_info")
        @Expose
        private FieldSale userInfo;

        public FieldSale getUserInfo() {
            return userInfo;
        }
    }

    public class Record {

        @SerializedName("_source")
        @Expose
        private Source source;

        public Source getSource() {
            return source;
        }
    }
}
