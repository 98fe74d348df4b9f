/*
 * Collects a flexible onboarding submission. The exposed data JsonObject is created on first use
 * by getData and written through the add helpers. getMapDataFirestore exports it as one JSON
 * string under "data". The other fields hold upload state kept beside the payload: front and back
 * social document uploads, biometric and portrait uploads, a face-extraction result, OCR text, QR
 * data, addresses and contacts, none marked @Expose. setFaceExtraction(double) reads the front
 * social upload and the portrait upload, so those should be set before it is called.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.core.models.b2b.FaceExtraction;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.utils.AppUtils;

public class FlexibleOnboardBody implements Serializable {

    /**
     * Slot indexes into socialUploadBody for the front and back side of the social document.
     */
    public static final int FRONT_SOCIAL_DOC = 0;
    public static final int BACK_SOCIAL_DOC = 1;
    public static final int NEW_ONBOARD = 1;
    public static final String KEY_ASSET_SOCIAL_ID_QR_EXTRACTION_ARR = "assetSocialIDQRExtractionArr";
    public static final String KEY_SOCIAL_DOCUMENT = "socialDocument";
    public static final String KEY_BIOMETRIC_DOCUMENT = "biometricDocument";
    public static final String KEY_PORTRAIT_DOCUMENT = "portraitDocument";
    public static final String KEY_FACE_EXTRACTION = "faceExtraction";
    public static final String KEY_OCR_RESPONSE = "ocrResponse";

    @Expose
    @SerializedName("data")
    private JsonObject data;

    /**
     * Only stored and returned by its accessors; nothing in this class interprets it.
     */
    private int uploadType;

    private List<UploadBody> images = new ArrayList<>();
    private NID nid;
    private List<Long> documents = new ArrayList<>();
    /**
     * Starts with two null slots so that setting positions 0 and 1 works before any upload
     * arrives. The copy into an ArrayList lets the list also grow or shrink.
     */
    private List<UploadBody> socialUploadBody = new ArrayList<>(Arrays.asList(new UploadBody[]{null, null}));
    /**
     * Unlike the list fields above, biometricsBody and the single-upload fields below start null.
     */
    private List<UploadBody> biometricsBody;
    private UploadBody personalPortraitBody;
    private FaceExtraction faceExtraction;
    private List<Address> addresses = new ArrayList<>();
    private String ocrResponse;
    private List<ContactPerson> contacts = new ArrayList<>();
    private JsonObject socialIdQRCodeData;

    public FlexibleOnboardBody() {
    }

    public FlexibleOnboardBody(JsonObject data) {
        this.data = data;
    }

    /**
     * Serializes data with Gson into a JSON string held under the single map key "data".
     */
    public Map<String, Object> getMapDataFirestore() {
        Map<String, Object> docData = new HashMap<>();

        String dataFormat = new Gson().toJson(this.data, new TypeToken<JsonObject>() {
        }.getType());
        docData.put("data", dataFormat);

        return docData;
    }

    public void addProperty(String key, String value) {
        AppUtils.addJsonValues(getData(), key, value);
    }

    public void addObject(String key, JsonObject value) {
        AppUtils.addJsonObject(getData(), key, value);
    }

    public void addArrayObject(String key, JsonArray value) {
        AppUtils.addJsonArray(getData(), key, value);
    }

    /**
     * Creates an empty payload on first use so the add helpers never write into null;
     * setData(null) makes the next call start afresh.
     */
    public JsonObject getData() {
        if (data == null) data = new JsonObject();
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }


    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public List<UploadBody> getImages() {
        return images;
    }

    public void setImages(List<UploadBody> images) {
        this.images = images;
    }

    public NID getNid() {
        return nid;
    }

    public void setNid(NID nid) {
        this.nid = nid;
    }

    public List<Long> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Long> documents) {
        this.documents = documents;
    }

    public List<UploadBody> getSocialUploadBody() {
        return socialUploadBody;
    }

    public void setSocialUploadBody(List<UploadBody> socialUploadBodies) {
        this.socialUploadBody = socialUploadBodies;
    }

    /**
     * Puts the upload into the slot named by its own position; for example, position 1 fills the
     * back side. The list keeps its size, and a position outside the current size throws
     * IndexOutOfBoundsException.
     */
    public void setSocialUploadBody(UploadBody socialUploadBody) {
        this.socialUploadBody.set(socialUploadBody.getPosition(), socialUploadBody);
    }

    public List<UploadBody> getBiometricsBody() {
        return biometricsBody;
    }

    public void setBiometricsBody(List<UploadBody> biometricsBody) {
        this.biometricsBody = biometricsBody;
    }

    public UploadBody getPersonalPortraitBody() {
        return personalPortraitBody;
    }

    public void setPersonalPortraitBody(UploadBody personalPortraitBody) {
        this.personalPortraitBody = personalPortraitBody;
    }

    public FaceExtraction getFaceExtraction() {
        return faceExtraction;
    }

    /**
     * Takes the document id from the front social upload in slot 0 and the portrait id from
     * personalPortraitBody, using 0 for either when missing. The score is truncated by the int
     * cast: 87.9 becomes 87, and values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
     * Requires socialUploadBody to hold at least one slot.
     */
    public void setFaceExtraction(double matchingScore) {
        Long docId = socialUploadBody.get(0) != null ? socialUploadBody.get(0).getId() : 0L;
        Long portraitDocId = personalPortraitBody != null ? personalPortraitBody.getId() : 0L;
        this.faceExtraction = new FaceExtraction(docId, portraitDocId, (int) matchingScore);
    }

    public void setFaceExtraction(FaceExtraction faceExtraction) {
        this.faceExtraction = faceExtraction;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /**
     * Replaces the first address whose field key matches ignoring case, keeping its position;
     * otherwise appends.
     */
    public void addAddress(Address address) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFieldKey().equalsIgnoreCase(address.getFieldKey())) {
                addresses.set(i, address);
                return;
            }
        }
        addresses.add(address);
    }

    /**
     * Removes only the first address with a matching key; no match leaves the list unchanged.
     */
    public void removeAddress(String fieldKey) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFieldKey().equalsIgnoreCase(fieldKey)) {
                addresses.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the first address with a matching key, or null.
     */
    public Address getAddressByFieldKey(String fieldKey) {
        for (Address target : addresses) {
            if (target.getFieldKey().equalsIgnoreCase(fieldKey)) return target;
        }
        return null;
    }

    public String getOcrResponse() {
        return ocrResponse;
    }

    public void setOcrResponse(String ocrResponse) {
        this.ocrResponse = ocrResponse;
    }

    public List<ContactPerson> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactPerson> contacts) {
        this.contacts = contacts;
    }

    /**
     * Same replace-or-append rule as addAddress, applied to contacts.
     */
    public void addContact(ContactPerson contactPerson) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFieldKey().equalsIgnoreCase(contactPerson.getFieldKey())) {
                contacts.set(i, contactPerson);
                return;
            }
        }
        contacts.add(contactPerson);
    }

    /**
     * Removes only the first contact with a matching key.
     */
    public void removeContact(String fieldKey) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFieldKey().equalsIgnoreCase(fieldKey)) {
                contacts.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the first contact with a matching key, or null.
     */
    public ContactPerson getContactByFieldKey(String fieldKey) {
        for (ContactPerson target : contacts) {
            if (target.getFieldKey().equalsIgnoreCase(fieldKey)) return target;
        }
        return null;
    }

    public JsonObject getSocialIdQRCodeData() {
        return socialIdQRCodeData;
    }

    public void setSocialIdQRCodeData(JsonObject socialIdQRCodeData) {
        this.socialIdQRCodeData = socialIdQRCodeData;
    }
}
