/*
 * Request body for validating a member of an organization. The nine-argument constructor adds full
 * name and birth date to the seven-argument set. The three-argument one sets only phone, social id
 * and full name. Unset object fields stay null, which Gson omits by default. organizationId is a
 * primitive, so it is always written, as 0 when not given.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ICareMemberValidateBody {

    @SerializedName("organizationId")
    @Expose
    private long organizationId;

    @SerializedName("employeeId")
    @Expose
    private String employeeId;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("socialId")
    @Expose
    private String socialId;

    @SerializedName("salary")
    @Expose
    private Double salary;

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("fullName")
    @Expose
    private String fullName;

    @SerializedName("birthDate")
    @Expose
    private String birthDate;

    /**
     * The name argument is stored as fullName and serialized under "fullName".
     */
    public ICareMemberValidateBody(Long id, long organizationId, String employeeId, String phone, String email, String socialId, Double salary, String name, String birthDate) {
        this.organizationId = organizationId;
        this.employeeId = employeeId;
        this.phone = phone;
        this.email = email;
        this.socialId = socialId;
        this.salary = salary;
        this.id = id;
        this.fullName = name;
        this.birthDate = birthDate;
    }

    public ICareMemberValidateBody(Long id, long organizationId, String employeeId, String phone, String email, String socialId, Double salary) {
        this.organizationId = organizationId;
        this.employeeId = employeeId;
        this.phone = phone;
        this.email = email;
        this.socialId = socialId;
        this.salary = salary;
        this.id = id;
    }

    public ICareMemberValidateBody(String phone, String socialId, String fullName) {
        this.phone = phone;
        this.socialId = socialId;
        this.fullName = fullName;
    }
}
