package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A support topic (a Magento CMS page): its type code ("hd1", "hd_cancel_order", "system_rate01",
 * "terms_ecommerce"...) picks the ticket form and the ticket type, its category the default ticket
 * type. Passed between screens as a Serializable extra ("Issue", "ECommerce").
 */
public class IssueModel implements Serializable {
    @SerializedName("page_id")
    @Expose
    private long pageId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * HTML.
     */
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Values filled in for the customer (amounts, dates, bank account), read by key.
     */
    @SerializedName("variables")
    @Expose
    private List<Variable> variables;

    public long getPageId() {
        return pageId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Lets a ticket form fill its placeholders ("[installament_count]") into the text shown.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public static class Variable implements Serializable {
        @SerializedName("key")
        @Expose
        private String key;
        @SerializedName("value")
        @Expose
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
