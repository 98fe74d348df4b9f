/*
 * Accumulates an eKYC onboarding submission. The exposed data JsonObject is the JSON payload, and
 * getData creates it on first use. The constructors and the add helpers all write through getData,
 * and getMapDataFirestore turns the payload into a one-entry map holding it as a JSON string.
 * Beside it the class keeps addresses, contacts, bank details and groups of uploaded documents,
 * each matched by a case-insensitive field key, so adding the same key again replaces rather than
 * duplicates. These lists carry no @Expose, so a Gson set to require @Expose leaves them out of
 * the body.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.core.models.mobilegateway.BankInformation;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.core.utils.AppUtils;

public class EKYCOnboardBody implements Serializable {

    /**
     * Property names that the constructors write into data.
     */
    public static final String SOCIAL_ID = "social_id";
    public static final String PHONE = "phone";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String IS_REWORK = "isRework";
    public static final String FORM_REWORK_ID = "formReworkId";
    public static final String FORM_REWORK_TYPE = "formReworkType";
    public static final String DEVICE_ID = "deviceId";

    @Expose
    @SerializedName("data")
    private JsonObject data;

    /**
     * Field keys are compared with equalsIgnoreCase, and add, remove and lookup all stop at the
     * first match.
     */
    private List<Address> addresses = new ArrayList<>();
    private List<ContactPerson> contacts = new ArrayList<>();
    /**
     * This list has no getter or setter; it changes only through addBank and removeBank and is
     * read through getBankByFieldKey.
     */
    private final List<BankInformation> bankInformation = new ArrayList<>();
    /**
     * Each inner list is one group of documents, and a group is identified by the field key of its
     * first element.
     */
    private final List<List<UploadDocument>> uploadDocument = new ArrayList<>();


    public EKYCOnboardBody(JsonObject data) {
        this.data = data;
    }

    /**
     * Goes through getData so the payload object exists before the four identifying properties are
     * written.
     */
    public EKYCOnboardBody(String socialId, String phone, String organizationId, String deviceId) {
        JsonObject jsonObject = getData();
        jsonObject.addProperty(SOCIAL_ID, socialId);
        jsonObject.addProperty(PHONE, phone);
        jsonObject.addProperty(ORGANIZATION_ID, organizationId);
        jsonObject.addProperty(DEVICE_ID, deviceId);
    }

    /**
     * Same as the four-argument constructor plus the rework flag, form id and form type; isRework
     * is stored as a JSON boolean, not a string.
     */
    public EKYCOnboardBody(String socialId, String phone, String organizationId, String deviceId, boolean isRework, String formId, String type) {
        JsonObject jsonObject = getData();
        jsonObject.addProperty(SOCIAL_ID, socialId);
        jsonObject.addProperty(PHONE, phone);
        jsonObject.addProperty(ORGANIZATION_ID, organizationId);
        jsonObject.addProperty(DEVICE_ID, deviceId);
        jsonObject.addProperty(IS_REWORK, isRework);
        jsonObject.addProperty(FORM_REWORK_ID, formId);
        jsonObject.addProperty(FORM_REWORK_TYPE, type);
    }

    /**
     * Serializes data with Gson into one JSON string and returns it under the single key "data".
     * The whole payload therefore travels as one string value, not as nested fields.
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
     * Creates an empty payload on first use so the constructors and add helpers never write into
     * null. After setData(null), the next call starts a new empty object.
     */
    public JsonObject getData() {
        if (data == null) data = new JsonObject();
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /**
     * Replaces, in place, the first entry whose field key matches, keeping its position; otherwise
     * appends. For example, with [Home, Work], adding an address keyed "HOME" gives [new Home,
     * Work].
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
     * Removes only the first match and then stops scanning, so any later entry with the same key
     * stays. An unknown key leaves the list unchanged.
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
     * Returns the first entry whose field key matches ignoring case, or null when none does.
     */
    public Address getAddressByFieldKey(String fieldKey) {
        for (Address target : addresses) {
            if (target.getFieldKey().equalsIgnoreCase(fieldKey)) return target;
        }
        return null;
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
     * Removes the first contact with a matching key; no match leaves the list unchanged.
     */
    public void removeContact(String fieldKey) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFieldKey().equalsIgnoreCase(fieldKey)) {
                contacts.remove(i);
                return;
            }
        }
    }

    public ContactPerson getContactByFieldKey(String fieldKey) {
        for (ContactPerson target : contacts) {
            if (target.getFieldKey().equalsIgnoreCase(fieldKey)) return target;
        }
        return null;
    }

    /**
     * Replace-or-append by field key, as for addresses; the parameter shadows the field, so the
     * list is reached through this.
     */
    public void addBank(BankInformation bankInformation) {
        for (int i = 0; i < this.bankInformation.size(); i++) {
            if (this.bankInformation.get(i).getFieldKey().equalsIgnoreCase(bankInformation.getFieldKey())) {
                this.bankInformation.set(i, bankInformation);
                return;
            }
        }
        this.bankInformation.add(bankInformation);
    }

    public void removeBank(String fieldKey) {
        for (int i = 0; i < this.bankInformation.size(); i++) {
            if (this.bankInformation.get(i).getFieldKey().equalsIgnoreCase(fieldKey)) {
                this.bankInformation.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the first bank entry whose key matches ignoring case, or null.
     */
    public BankInformation getBankByFieldKey(String fieldKey) {
        for (BankInformation target : this.bankInformation) {
            if (target.getFieldKey().equalsIgnoreCase(fieldKey)) return target;
        }
        return null;
    }


    /**
     * Merges documents into the group whose first element shares the field key of documents' first
     * element. With isFaceExtract the group's contents are replaced; otherwise the new documents
     * are appended. Example: a group [a1] keyed "front" and documents [a2] keyed "FRONT" give [a2]
     * with isFaceExtract and [a1, a2] without. With no matching group, the passed list itself, not
     * a copy, becomes a new group, so later edits to that group also show in the caller's list.
     */
    public void addUploadDocument(List<UploadDocument> documents, boolean isFaceExtract) {
        for (List<UploadDocument> documentList : uploadDocument) {
            if (documentList != null && documentList.get(0) != null
                    && documents.get(0) != null && documentList.get(0).getFieldKey().equalsIgnoreCase(documents.get(0).getFieldKey())) {
                if (isFaceExtract) {
                    documentList.clear();
                    documentList.addAll(documents);
                } else {
                    documentList.addAll(documents);
                }

                return;
            }
        }
        uploadDocument.add(documents);
    }

    /**
     * Rebuilds the outer list instead of removing inside the for-each, which would raise
     * ConcurrentModificationException. The return right after clear and addAll is needed for the
     * same reason. Every group with the key is dropped, and so are null groups and groups whose
     * first element is null.
     */
    public void removeUploadDocument(String fieldKey) {
        for (List<UploadDocument> documentList : uploadDocument) {
            if (documentList != null && documentList.get(0) != null &&
                    documentList.get(0).getFieldKey().equalsIgnoreCase(fieldKey)) {
                List<List<UploadDocument>> temp = new ArrayList<>();
                for (List<UploadDocument> uploadDocument : uploadDocument) {
                    if (uploadDocument != null && uploadDocument.get(0) != null &&
                            !uploadDocument.get(0).getFieldKey().equalsIgnoreCase(fieldKey)) {
                        temp.add(uploadDocument);
                    }
                }
                this.uploadDocument.clear();
                this.uploadDocument.addAll(temp);
                return;
            }
        }
    }

    /**
     * Within the first group matching fieldKey, keeps the documents whose id differs from id.
     * Example: ids [5, 7] with id 5 leave [7], while ids [5] with id 5 leave nothing, so the group
     * is dropped through removeUploadDocument. Otherwise contents are replaced in place, so the
     * group object, possibly shared with a caller, keeps its identity. Returning at once matters
     * because the outer list may have just been rebuilt.
     */
    public void removeUploadDocumentWithId(String fieldKey, int id) {
        for (List<UploadDocument> documentList : uploadDocument) {
            if (documentList != null && documentList.get(0) != null &&
                    documentList.get(0).getFieldKey().equalsIgnoreCase(fieldKey)) {
                List<UploadDocument> temp = new ArrayList<>();
                for (int i = 0; i < documentList.size(); i++) {
                    if (documentList.get(i).getId() != id) {
                        temp.add(documentList.get(i));
                    }
                }
                if (temp.isEmpty()) {
                    removeUploadDocument(fieldKey);
                } else {
                    documentList.clear();
                    documentList.addAll(temp);
                }
                return;
            }
        }
    }

    /**
     * Same as removeUploadDocumentWithId but drops the element at position: [a, b, c] with
     * position 1 gives [a, c]. A position outside the group copies every element, leaving the
     * group unchanged.
     */
    public void removeUploadDocumentWithPosition(String fieldKey, int position) {
        for (List<UploadDocument> documentList : uploadDocument) {
            if (documentList != null && documentList.get(0) != null &&
                    documentList.get(0).getFieldKey().equalsIgnoreCase(fieldKey)) {
                List<UploadDocument> temp = new ArrayList<>();
                for (int i = 0; i < documentList.size(); i++) {
                    if (position != i) {
                        temp.add(documentList.get(i));
                    }
                }
                if (temp.isEmpty()) {
                    removeUploadDocument(fieldKey);
                } else {
                    documentList.clear();
                    documentList.addAll(temp);
                }
                return;
            }
        }
    }

    /**
     * Returns the element at position in the first group whose key matches, or null if no group
     * matches; position must lie within that group's size.
     */
    public UploadDocument getUploadDocument(String fieldKey, int position) {
        for (List<UploadDocument> target : uploadDocument) {
            if (target.get(0).getFieldKey().equalsIgnoreCase(fieldKey)) {
                return target.get(position);
            }
        }
        return null;
    }

    /**
     * Returns the live group list, so edits to it change the stored documents. Returns null when
     * no non-empty group has the key.
     */
    public List<UploadDocument> getUploadDocument(String fieldKey) {
        for (List<UploadDocument> target : uploadDocument) {
            if (!target.isEmpty() && target.get(0) != null && target.get(0).getFieldKey().equalsIgnoreCase(fieldKey)) {
                return target;
            }
        }
        return null;
    }
}
