/*
 * Declares the Retrofit endpoints of the B2B backend under api/v3. Every method returns an RxJava
 * 1 Observable that performs the call when subscribed and emits the parsed reply. Most replies are
 * wrapped in B2BResponse, with the payload type as its parameter; a few are declared as raw
 * B2BResponse, CustomerResponse, CommentList, Comment or Void. The calls cover iCare member
 * registration and updates, document upload, address and master data lookups, registration, loan
 * and information forms with their comments, sale notes, announcements and request tickets. Ids
 * travel in the path, filters in query strings or JSON bodies, and several routes fix paging in
 * the URL itself.
 */
package vn.velvatec.core.services.b2b;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import vn.velvatec.core.models.b2b.AnnouncementList;
import vn.velvatec.core.models.b2b.ChangeAddressRequestList;
import vn.velvatec.core.models.b2b.ChangeAddressRequestModel;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.models.b2b.CommentB2BRequest;
import vn.velvatec.core.models.b2b.CommentB2BRequestList;
import vn.velvatec.core.models.b2b.CommentList;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.ConsumerFinanceValidate;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.Document;
import vn.velvatec.core.models.b2b.DocumentIds;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.ICareMemberIdentifiers;
import vn.velvatec.core.models.b2b.ICareMemberList;
import vn.velvatec.core.models.b2b.ICarememberKycHistoryList;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.LoanApplicationForm;
import vn.velvatec.core.models.b2b.LoanApplicationFormList;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.SaleOpportunity;
import vn.velvatec.core.models.b2b.SaleOpportunityList;
import vn.velvatec.core.models.b2b.UpdateICarememberForm;
import vn.velvatec.core.models.b2b.UpdateInfoRequestList;
import vn.velvatec.core.models.b2b.UpdateInfoRequestModel;
import vn.velvatec.core.models.b2b.Ward;
import vn.velvatec.core.models.b2b.http.AnnouncementBody;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.CustomerResponse;
import vn.velvatec.core.models.b2b.http.DataBody;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.ICareMemberValidateBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.Bank;

/**
 * Retrofit builds the implementation from these annotations. None of the paths begins with a
 * slash, so each one resolves against the base URL's path rather than the host root.
 */
public interface B2BApi {
    /**
     * The registration and optimization-registration routes take the same body and return the same
     * type, so the caller chooses the server flow by choosing the method.
     */
    @POST("api/v3/registration/icare-member")
    Observable<B2BResponse<ICareMember>> createNewICareMember(@Body ICareMemberBody body);

    @POST("api/v3/optimization-registration/icare-member")
    Observable<B2BResponse<ICareMember>> createNewICareMemberOptimize(@Body ICareMemberBody body);

    /**
     * Updating an existing member also uses POST, with the member id in the path and the same body
     * type as the create call.
     */
    @POST("api/v3/registration/icare-member/{icm_id}")
    Observable<B2BResponse<ICareMember>> updateICareMember(@Path("icm_id") long icmId, @Body ICareMemberBody body);

    @POST("api/v3/optimization-registration/icare-member/{icm_id}")
    Observable<B2BResponse<ICareMember>> updateICareMemberOptimize(@Path("icm_id") long icmId, @Body ICareMemberBody body);

    /**
     * Declared with a raw B2BResponse, so any payload in the reply is not bound to a model type.
     */
    @POST("api/v3/icare-member/validate")
    Observable<B2BResponse> validateNewICareMember(@Body ICareMemberValidateBody body);

    /**
     * This PATCH wraps the member body in DataBody, while the registration calls send
     * ICareMemberBody directly; both the organisation id and the member id are path values.
     */
    @PATCH("api/v3/customers/{org_id}/icare-member/{icm_id}")
    Observable<B2BResponse<ICareMember>> updateDemoGraphic(@Path("org_id") long orgId, @Path("icm_id") long icmId, @Body DataBody<ICareMemberBody> body);

    @GET("api/v3/customers/{org_id}/icare-member/magento/{icm_id}?mode=full")
    Observable<B2BResponse<ICareMember>> getICareMember(@Path("org_id") long orgId, @Path("icm_id") long icmId);

    @GET("api/v3/customers/{org_id}/icare-member/magento/{icm_id}/document")
    Observable<B2BResponse<Document>> getDocument(@Path("org_id") long orgId, @Path("icm_id") long icmId);

    /**
     * The asset travels as JSON inside UploadBody, which the fixed uploadType=json selects, and an
     * UploadBody comes back inside B2BResponse.
     */
    @POST("api/v3/assets?uploadType=json")
    Observable<B2BResponse<UploadBody>> upload(@Body UploadBody body);

    /**
     * With Observable<Void> the reply body is not parsed, so completion or an error is the only
     * signal.
     */
    @POST("api/v3/assets/extra-data/update")
    Observable<Void> updateDocumentsPosition(@Body JsonObject body);

    /**
     * The request and the reply are both DocumentIds.
     */
    @POST("api/v3/assets/clone")
    Observable<B2BResponse<DocumentIds>> cloneDocuments(@Body DocumentIds body);

    @GET("api/v3/bank-list")
    Observable<B2BResponse<List<Bank>>> getListBank();

    @GET("api/v3/icare-member-bank-list/{icareMemberId}")
    Observable<B2BResponse<List<ICareMemberIdentifiers>>> getIcmIdentifiers(@Path("icareMemberId") long icareMemberId);

    /**
     * The source segment selects the data set for the province, district and ward lists; the
     * district and ward calls take the parent level's id as a String.
     */
    @GET("api/v3/province/{source}/list")
    Observable<B2BResponse<List<City>>> getListCity(@Path("source") String source);

    @GET("api/v3/city/{source}/list/{city_id}")
    Observable<B2BResponse<List<District>>> getListDistrict(@Path("source") String source, @Path("city_id") String cityId);

    @GET("api/v3/ward/{source}/list/{district_id}")
    Observable<B2BResponse<List<Ward>>> getListWard(@Path("source") String source, @Path("district_id") String districtId);

    /**
     * getAllMasterData returns every type for a source in one list, while getMasterDataByType
     * narrows that list by the type path segment.
     */
    @GET("api/v3/master-data/all/{source}")
    Observable<B2BResponse<List<MasterData>>> getAllMasterData(@Path("source") String source);

    @GET("api/v3/master-data/{source}/list/{type}")
    Observable<B2BResponse<List<MasterData>>> getMasterDataByType(@Path("source") String source, @Path("type") String type);

    /**
     * Both company lookups return CustomerResponse directly instead of B2BResponse and request the
     * icare_member statistic. This one keys on the company id, and the next one keys on an org id
     * through a separate route.
     */
    @GET("api/v3/customers/{company_id}?statistic=icare_member")
    Observable<CustomerResponse> getCompanyDetailById(@Path("company_id") long companyId);

    @GET("api/v3/customers/netsuite/{org_id}?statistic=icare_member")
    Observable<CustomerResponse> getCompanyDetailByOrgId(@Path("org_id") long orgId);

    /**
     * Retrofit URL-encodes the name into query q, and a null name leaves the parameter out.
     */
    @GET("api/v3/customers/search")
    Observable<B2BResponse<List<Company>>> searchCustomerByName(@Query("q") String name);

    /**
     * Both registration form reads use the same route for a member id; the fixed rejected=1 in the
     * second one asks for the rejected form instead.
     */
    @GET("api/v3/icare-registration-form/icare-member/{b2b_id}")
    Observable<B2BResponse<RegistrationForm>> getRegistrationForm(@Path("b2b_id") long customer_id);

    @GET("api/v3/icare-registration-form/icare-member/{b2b_id}?rejected=1")
    Observable<B2BResponse<RegistrationForm>> getRejectRegistrationForm(@Path("b2b_id") long customer_id);

    /**
     * Registration forms are created with POST and updated with PATCH plus the form id. Each of
     * these calls has an optimization variant on a parallel route, with the same body and result
     * types.
     */
    @POST("api/v3/icare-registration-form/create")
    Observable<B2BResponse<RegistrationForm>> createRegistrationForm(@Body RegistrationFormBody body);

    @POST("api/v3/optimization-icare-registration-form/create")
    Observable<B2BResponse<RegistrationForm>> createRegistrationFormOptimize(@Body RegistrationFormBody body);

    @PATCH("api/v3/icare-registration-form/update/{registration_form_id}")
    Observable<B2BResponse<RegistrationForm>> updateRegistrationForm(@Path("registration_form_id") long id, @Body RegistrationFormBody body);

    @PATCH("api/v3/optimization-icare-registration-form/update/{registration_form_id}")
    Observable<B2BResponse<RegistrationForm>> updateRegistrationFormOptimize(@Path("registration_form_id") long id, @Body RegistrationFormBody body);

    /**
     * This method is overloaded: this version reads a form by the form's own id, and the next one
     * reads by member id plus funding source. Java picks the version from the argument types,
     * (long) against (long, String).
     */
    @GET("api/v3/loan-application-form/{loan_id}")
    Observable<B2BResponse<LoanApplicationForm>> getLoanApplicationForm(@Path("loan_id") long loan_id);

    @GET("api/v3/loan-application-form/icare-member/{icm_id}/bank/{funding_source}")
    Observable<B2BResponse<LoanApplicationForm>> getLoanApplicationForm(@Path("icm_id") long icmId, @Path("funding_source") String fundingSource);

    @POST("api/v3/loan-application-form/update/{loan_form_id}")
    Observable<B2BResponse<LoanApplicationForm>> updateLoanForm(@Path("loan_form_id") long id, @Body LoanApplicationBody body);

    /**
     * Page 1 with size 1000 is fixed in the URL, so one call returns at most 1000 comments.
     * commentType and registrationFormId are boxed, and Retrofit omits a query parameter whose
     * value is null, so either filter can be left off.
     */
    @GET("api/v3/registration/icare-member/{icm_id}/comments?page=1&pageSize=1000")
    Observable<CommentList> getListComment(@Path("icm_id") long icmId, @Query("commentType") Integer commentType, @Query("registrationFormId") Long registrationFormId);

    /**
     * Sale notes are updated with PUT by note id, which returns a raw B2BResponse. They are
     * created with POST, which returns a SaleOpportunity, and searched with a free-form JsonObject
     * filter.
     */
    @PUT("api/v3/note/{id}/update")
    Observable<B2BResponse> updateSaleNote(@Path("id") long id, @Body SaleOpportunity body);

    @POST("api/v3/note/create")
    Observable<B2BResponse<SaleOpportunity>> createSaleNote(@Body SaleOpportunity sale);

    @POST("api/v3/note/search")
    Observable<B2BResponse<SaleOpportunityList>> searchSaleNote(@Body JsonObject body);

    /**
     * This call returns a Comment directly, without the B2BResponse wrapper, as the other comment
     * posts in this interface do.
     */
    @POST("api/v3/registration/icare-member/{icm_id}/comment")
    Observable<Comment> comment(@Path("icm_id") long icmId, @Body Comment comment);

    /**
     * The history is fixed to page 1 with 10 entries, and the method has no paging parameters, so
     * later entries cannot be reached through it.
     */
    @GET("api/v3/history/optimization-form-work-flow/{workflow_id}?page=1&pageSize=10")
    Observable<B2BResponse<ICarememberKycHistoryList>> getIcmKycHistoryList(@Path("workflow_id") long workflowId);

    @GET("api/v3/icare-information-form/detail/{formID}")
    Observable<B2BResponse<UpdateICarememberForm>> getUpdateInformationFormDetails(@Path("formID") long informationFormId);

    /**
     * Both information form lists sort by id, descending, 20 per page; this one filters by creator
     * and the next one by member id. A null state is left out of the query, while page is a
     * primitive int and is always sent.
     */
    @GET("api/v3/icare-information-form/list?sortBy=id&sortOrder=descending&pageSize=20")
    Observable<B2BResponse<ICareMemberList>> getUpdateInformationForm(@Query("createdBy") long userId, @Query("state") String state, @Query("page") int page);

    @GET("api/v3/icare-information-form/list?sortBy=id&sortOrder=descending&pageSize=20")
    Observable<B2BResponse<ICareMemberList>> getUpdateInformationFormByiCareMemberId(@Query("icareMemberId") long icareMemberId, @Query("state") String state, @Query("page") int page);

    @POST("api/v3/icare-information-form/create")
    Observable<B2BResponse<UpdateICarememberForm>> createUpdateInformationForm(@Body UpdateICareMemberFormBody body);

    @PATCH("api/v3/icare-information-form/update/{information_form_id}")
    Observable<B2BResponse<UpdateICarememberForm>> updateUpdateInformationForm(@Path("information_form_id") long id, @Body UpdateICareMemberFormBody body);

    /**
     * Reads the form by member id from the icare-update-form route. The edit call below posts to
     * the optimization-update-form route with the same UpdateICareMemberFormBody that create and
     * update use.
     */
    @GET("api/v3/icare-update-form/icare-member/{b2b_id}")
    Observable<B2BResponse<UpdateICarememberForm>> getUpdateICareMemberInfoForm(@Path("b2b_id") long customer_id);

    @POST("api/v3/optimization-update-form/icare-member/{icm_id}")
    Observable<B2BResponse<UpdateICarememberForm>> editUpdateICareMemberInfoForm(@Path("icm_id") long icmId, @Body UpdateICareMemberFormBody body);

    @GET("api/v3/information/icare-member/{icareMemberId}/comments?page=1&pageSize=1000")
    Observable<CommentList> getListCommentInformationForm(@Path("icareMemberId") long icmId, @Query("commentType") Integer commentType, @Query("informationFormId") Long informationFormId);

    @POST("api/v3/information/icare-member/{icareMemberId}/comment")
    Observable<Comment> commentInformationForm(@Path("icareMemberId") long icmId, @Body Comment comment);

    /**
     * Unlike the other comment lists, this one fixes no page size, and loanApplicationFormId is a
     * primitive long, so that filter is always sent.
     */
    @GET("api/v3/loan-application-form/icare-member/{icm_id}/comments")
    Observable<CommentList> getListCommentLoanForm(@Path("icm_id") long icmId, @Query("loanApplicationFormId") long loanApplicationFormId);

    @POST("api/v3/loan-application-form/icare-member/{icm_id}/comment")
    Observable<Comment> commentLoanForm(@Path("icm_id") long icmId, @Body Comment comment);

    /**
     * The method takes no parameter other than the JsonObject body, so any filter, status
     * included, must go in that body.
     */
    @POST("api/v3/loan-application-form/search")
    Observable<B2BResponse<LoanApplicationFormList>> getListLoanFormByStatus(@Body JsonObject body);

    /**
     * This is the only list here that takes pageSize as a parameter; the form lists fix it at 20
     * in the URL.
     */
    @GET("api/v3/registration/icare-member/created-by/{fs_id}")
    Observable<B2BResponse<ICareMemberList>> getListPendingICareMember(
            @Path("fs_id") long id, @Query("state") String state,
            @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The two overloads differ in the second argument. A String state sorts by requested_date,
     * descending, and an Integer isICareFormApproved leaves the order to the server. A bare null
     * literal in that position does not compile, because both overloads accept it.
     */
    @GET("api/v3/icare-registration-form/list?sortBy=requested_date&sortOrder=descending&pageSize=20")
    Observable<B2BResponse<ICareMemberList>> getListRegistrationForm(
            @Query("requestedBy") long requestedBy, @Query("state") String state, @Query("page") int page);

    @GET("api/v3/icare-registration-form/list?pageSize=20")
    Observable<B2BResponse<ICareMemberList>> getListRegistrationForm(
            @Query("requestedBy") long requestedBy, @Query("isICareFormApproved") Integer isICareFormApproved, @Query("page") int page);

    /**
     * The district and ward searches post to the same route; only the body the caller builds and
     * the declared element type of the reply differ.
     */
    @POST("api/v3/search-administrative-units/name")
    Observable<B2BResponse<List<District>>> getListDistrictMaster(@Body JsonObject body);

    @POST("api/v3/search-administrative-units/name")
    Observable<B2BResponse<List<Ward>>> getListWardMaster(@Body JsonObject body);

    /**
     * SMS sending, grey-list marking, ticket updates and rejections take a caller-built
     * JsonObject, so this interface does not fix the shape of their requests.
     */
    @POST("api/v3/sms/generate-send")
    Observable<B2BResponse> sendSMS(@Body JsonObject body);

    /**
     * mode=mobile selects a different view from getICareMember's mode=full, and this call needs
     * only the member id, with no organisation id.
     */
    @GET("api/v3/icare-member/{icm_id}?mode=mobile")
    Observable<B2BResponse<ICareMember>> getICareMemberById(@Path("icm_id") long icmId);

    @POST("api/v3/icare-member/mark-grey-list")
    Observable<B2BResponse> addToGreyList(@Body JsonObject body);

    /**
     * Both validations are GETs keyed by member id: the cash advance check returns a Message, and
     * the consumer finance check returns a ConsumerFinanceValidate.
     */
    @GET("api/v3/icare-member/{icm_id}/cash-advance-validate")
    Observable<B2BResponse<Message>> validateCashAdvance(@Path("icm_id") long icmId);

    @GET("api/v3/icare-member/{icm_id}/cash-services-validate")
    Observable<B2BResponse<ConsumerFinanceValidate>> validateConsumerFinance(@Path("icm_id") long icmId);

    /**
     * Announcements are listed with a POST, and the same AnnouncementBody type is sent when
     * marking one read or unread; both marking calls leave the reply body unparsed.
     */
    @POST("api/v3/announcement/publish/by-org")
    Observable<B2BResponse<AnnouncementList>> getListAnnouncements(@Body AnnouncementBody body);

    @POST("api/v3/announcement/{announcement_id}/mark-as-read")
    Observable<Void> markReadAnnouncement(@Path("announcement_id") long announcementId, @Body AnnouncementBody announcementBody);

    @POST("api/v3/announcement/{announcement_id}/mark-unread")
    Observable<Void> markUnreadAnnouncement(@Path("announcement_id") long announcementId, @Body AnnouncementBody announcementBody);

    @POST("api/v3/icare-member/cancel-order-note/{id}")
    Observable<B2BResponse> cancelPreOrderNote(@Path("id") long preOrderNoteId, @Body JsonObject body);

    /**
     * Sends many documents in one JsonArray to the massive-upload route and receives a single
     * UploadBody back.
     */
    @POST("api/v3/customers/{orgId}/icare-member/magento/{customerId}/massive-upload-document")
    Observable<B2BResponse<UploadBody>> uploadIcmPhoto(@Path("orgId") long orgId, @Path("customerId") long customerId, @Body JsonArray body);

    /**
     * Change-address tickets and update-info tickets share the create and search routes. Only the
     * body the caller builds and the model type each method reads the reply into differ.
     */
    @POST("api/v3/request-ticket/create")
    Observable<B2BResponse<ChangeAddressRequestModel>> createChangeAddressRequest(@Body JsonObject body);

    @POST("api/v3/request-ticket/comment/create")
    Observable<B2BResponse<CommentB2BRequest>> createCommentB2BRequest(@Body CommentB2BRequest body);

    @POST("api/v3/request-ticket/comment/search")
    Observable<B2BResponse<CommentB2BRequestList>> searchCommentB2BRequest(@Body JsonObject body);

    @POST("api/v3/request-ticket/search")
    Observable<B2BResponse<ChangeAddressRequestList>> searchChangeAddressRequest(@Body JsonObject body);

    /**
     * A ticket is updated with PATCH by request id, and the reply is read as
     * CommentB2BRequestList.
     */
    @PATCH("api/v3/request-ticket/update/{requestId}")
    Observable<B2BResponse<CommentB2BRequestList>> updateB2BRequest(@Path("requestId") long requestId, @Body JsonObject body);

    @POST("api/v3/request-ticket/create")
    Observable<B2BResponse<UpdateInfoRequestModel>> createUpdateInfoRequest(@Body JsonObject body);

    @POST("api/v3/request-ticket/search")
    Observable<B2BResponse<UpdateInfoRequestList>> searchUpdateInfoRequest(@Body JsonObject body);

    @POST("api/v3/icare-member/{icareMemberId}/reject-registration-forms")
    Observable<B2BResponse> rejectRegistrationForm(@Path("icareMemberId") long icmId, @Body JsonObject body);
}
