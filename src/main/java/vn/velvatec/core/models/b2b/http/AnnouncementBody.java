/*
 * Request body for an announcement query that names an organization and a customer by id. The
 * three-argument constructor also asks for one page with a fixed size of 20. The two-argument one
 * leaves both paging fields unset.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnnouncementBody {

    @SerializedName("organizationId")
    @Expose
    private Long organizationId;

    @SerializedName("magentoCustomerId")
    @Expose
    private Long magentoCustomerId;

    @SerializedName("pageNumber")
    @Expose
    private Integer pageNumber;

    @SerializedName("pageSize")
    @Expose
    private Integer pageSize;

    /**
     * The int page number is boxed into pageNumber, and pageSize is fixed at 20.
     */
    public AnnouncementBody(Long organizationId, Long magentoCustomerId, int pageNumber) {
        this.organizationId = organizationId;
        this.magentoCustomerId = magentoCustomerId;
        this.pageNumber = pageNumber;
        this.pageSize = 20;
    }

    /**
     * pageNumber and pageSize stay null, so Gson with default settings leaves them out of the
     * JSON.
     */
    public AnnouncementBody(Long organizationId, Long magentoCustomerId) {
        this.organizationId = organizationId;
        this.magentoCustomerId = magentoCustomerId;
    }
}
