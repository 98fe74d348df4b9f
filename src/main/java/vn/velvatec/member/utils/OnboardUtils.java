/*
 * Builds the JSON request bodies for the onboarding flow and provides small helpers around them.
 * createOCRRequest merges recognized identity-document text, uploaded document records and
 * optional QR text into one object. createEKYCRequest does the same for face-match and biometric
 * image uploads. Both builders end with the same social id, phone, organization and device id
 * fields. addEKYCData and addPackageCode later copy parts of such a source object into an
 * EKYCOnboardBody, finding keys through the last-segment lookups getValueFromDefaultKey and
 * getStringValueFromDefaultKey. The remaining methods map gender text to a code, show a bounded
 * date picker and pick the closest SelectItem by accent- and case-insensitive text.
 */
package vn.velvatec.member.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.onboard.SelectItem;

public class OnboardUtils {
    public static final String TAG = "OnboardUtils";

    /**
     * Keys read from the parsed OCR object in createOCRRequest; the first value found for each
     * becomes a field of the outgoing request.
     */
    public static final String NAM_SINH = "namSinh";
    public static final String HO_VA_TEN = "hoVaTen";
    public static final String GIOI_TINH = "gioiTinh";
    public static final String SO_CMT = "soCmt";
    public static final String NGAY_CAP = "ngayCap";
    public static final String NOI_CAP = "noiCap";
    /**
     * These four are also reused as the key names inside the permanent_address object, so renaming
     * one changes both what is read and what is sent.
     */
    public static final String PROVINCE = "province";
    public static final String DISTRICT = "district";
    public static final String WARD = "ward";
    public static final String STREET = "street";

    // onboard
    public static final String SOCIAL_DOCUMENT = "socialDocument";
    /**
     * Key under socialDocOcr that holds the whole parsed OCR object; only createOCRRequest writes
     * it, which is why it can stay private.
     */
    private static final String FPT = "FPT";
    public static final String SOCIAL_DOC_OCR = "socialDocOcr";
    public static final String ASSET_SOCIAL_ID_QR_EXTRACTION_ARR = "assetSocialIDQRExtractionArr";
    public static final String ASSET_ID = "assetId";
    public static final String EXTRACTION_DATA = "extractionData";
    public static final String FULL_NAME = "fullName";
    public static final String BIRTH_DATE = "birthDate";
    public static final String GENDER = "gender";
    public static final String ISSUANCE_DATE = "issuanceDate";
    public static final String ISSUANCE_PLACE = "issuancePlace";
    public static final String PERMANENT_ADDRESS = "permanent_address";

    /**
     * Top-level keys written by both request builders, so the OCR and eKYC requests share one
     * identity block.
     */
    public static final String SOCIAL_ID = "social_id";
    public static final String PHONE = "phone";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String DEVICE_ID = "deviceId";
    public static final String SOCIAL_ID_2 = "social_id_2";

    // ekyc
    public static final String RESULT = "result";
    /**
     * Keys of the faceExtraction object that createEKYCRequest nests under ekyc.
     */
    public static final String ASSET_ONE = "assetOne";
    public static final String ASSET_TWO = "assetTwo";
    public static final String MATCHED = "matched";
    public static final String FACE_EXTRACTION = "faceExtraction";
    public static final String E_KYC = "ekyc";
    public static final String BIOMETRIC_DOCUMENT = "biometricDocument";
    public static final String PORTRAIT_DOCUMENT = "portraitDocument";
    /**
     * Read from the source object by addPackageCode and written to the body under the same name.
     */
    public static final String PACKAGE_CODE = "packageCode";

    /**
     * Callers pass OCR output as JSON text, the uploaded document records, and optionally the QR
     * document with its decoded text. Missing text fields become empty strings and a missing
     * gender becomes 1, so the request keeps one fixed shape whenever the OCR text parses to an
     * object.
     */
    public static JsonObject createOCRRequest(String fptOCR, List<UploadDocument> uploadDocuments, UploadDocument qrCodeDocument, String qrCodeData,
                                              String socialId, String phone, String customerId) {
        JsonObject ocrRequest = new JsonObject();

        JsonObject socialDocOcr = new JsonObject();
        // Gson returns null for null or empty text; the parsed object is then null and the whole
        // block of personal fields further down is skipped.
        JsonObject jFPT = Constants.GSON.fromJson(fptOCR, new TypeToken<JsonObject>() {
        }.getType());

        JsonUtils.addJsonObject(socialDocOcr, FPT, jFPT);

        // Round-trips the list through Gson text to get a JsonArray of the records' serialized
        // fields; uploadDocuments must be non-null, since null serializes to a JSON null that
        // cannot be read as an array.
        String socialDocument = Constants.GSON.toJson(uploadDocuments,
                new TypeToken<ArrayList<UploadDocument>>() {
                }.getType());

        JsonUtils.addJsonArray(socialDocOcr, SOCIAL_DOCUMENT, JsonParser.parseString(socialDocument)
                .getAsJsonArray());

        // The QR asset is sent whenever a QR document exists, but extractionData only when the QR
        // text yields a non-empty social id, and what goes there is the raw QR text rather than
        // the extracted id.
        if (qrCodeDocument != null) {
            JsonObject assetQrCode = new JsonObject();
            if (qrCodeData != null && !qrCodeData.isEmpty()) {
                String socialIdFromQr = AppUtils.getSocialIdFromQRCode(qrCodeData);
                if (socialIdFromQr != null && !socialIdFromQr.isEmpty()) {
                    assetQrCode.addProperty(EXTRACTION_DATA, qrCodeData);
                }
            }
            assetQrCode.addProperty(ASSET_ID, qrCodeDocument.getId());
            JsonUtils.addJsonObject(socialDocOcr, ASSET_SOCIAL_ID_QR_EXTRACTION_ARR, assetQrCode);
        }
        JsonUtils.addJsonObject(ocrRequest, SOCIAL_DOC_OCR, socialDocOcr);

        if (jFPT != null) {
            String fullName = "";
            // getStringValuesInJsonObject can return several matches; only the first is kept, and
            // an empty list leaves fullName as the empty string.
            List<String> fullNames = JsonUtils.getStringValuesInJsonObject(jFPT, HO_VA_TEN);
            if (fullNames.size() > 0) {
                fullName = fullNames.get(0);
            }
            String birthDate = "";
            List<String> birthDates = JsonUtils.getStringValuesInJsonObject(jFPT, NAM_SINH);
            if (birthDates.size() > 0) {
                // Passes a day-first source pattern and an ISO target pattern, so a value written
                // as 05/03/1990 is requested as 1990-03-05.
                birthDate = Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd",
                        birthDates.get(0));
            }
            // 1 = male (default), 2 = female
            int genderCode = 1;
            List<String> genderValues = JsonUtils.getStringValuesInJsonObject(jFPT, GIOI_TINH);
            if (genderValues.size() > 0) {
                String genderTextValue = genderValues.get(0);
                // Text such as "Nu" is mapped to 2 through getGender; any unrecognized value still
                // ends up as 1.
                genderCode = getGender(genderTextValue);
            }
            String issuanceDate = "";
            List<String> issuanceDates = JsonUtils.getStringValuesInJsonObject(jFPT, NGAY_CAP);
            if (issuanceDates.size() > 0) {
                issuanceDate = Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd",
                        issuanceDates.get(0));
            }
            String issuancePlace = "";
            List<String> issuancePlaces = JsonUtils.getStringValuesInJsonObject(jFPT, NOI_CAP);
            if (issuancePlaces.size() > 0) {
                issuancePlace = issuancePlaces.get(0);
            }
            String province = "";
            List<String> provinces = JsonUtils.getStringValuesInJsonObject(jFPT, PROVINCE);
            if (provinces.size() > 0) {
                province = provinces.get(0);
            }
            String district = "";
            List<String> districts = JsonUtils.getStringValuesInJsonObject(jFPT, DISTRICT);
            if (districts.size() > 0) {
                district = districts.get(0);
            }
            String ward = "";
            List<String> wards = JsonUtils.getStringValuesInJsonObject(jFPT, WARD);
            if (wards.size() > 0) {
                ward = wards.get(0);
            }
            String street = "";
            List<String> streets = JsonUtils.getStringValuesInJsonObject(jFPT, STREET);
            if (streets.size() > 0) {
                street = streets.get(0);
            }

            ocrRequest.addProperty(FULL_NAME, fullName);
            ocrRequest.addProperty(BIRTH_DATE, birthDate);
            ocrRequest.addProperty(GENDER, genderCode);
            ocrRequest.addProperty(ISSUANCE_DATE, issuanceDate);
            ocrRequest.addProperty(ISSUANCE_PLACE, issuancePlace);

            // Address parts go into a nested object rather than the top level, each defaulting to
            // an empty string when the OCR had no value.
            JsonObject jsPermanentAddress = new JsonObject();
            jsPermanentAddress.addProperty(STREET, street);
            jsPermanentAddress.addProperty(DISTRICT, district);
            jsPermanentAddress.addProperty(WARD, ward);
            jsPermanentAddress.addProperty(PROVINCE, province);
            ocrRequest.add(PERMANENT_ADDRESS, jsPermanentAddress);
        }

        ocrRequest.addProperty(SOCIAL_ID, socialId);
        ocrRequest.addProperty(PHONE, phone);
        ocrRequest.addProperty(ORGANIZATION_ID, customerId);

        // The device id comes from the application singleton, so the app instance must exist
        // before a request is built.
        String deviceId2 = MOVIMemberApp.getInstance().getDeviceId_2();
        ocrRequest.addProperty(DEVICE_ID, deviceId2);

        // The QR text is parsed again here; social_id_2 receives the extracted id, not the raw
        // text, or an empty string when there is no QR text or no id in it.
        String qrCode = "";
        if (qrCodeData != null && !qrCodeData.isEmpty()) {
            String socialIdFromQr = AppUtils.getSocialIdFromQRCode(qrCodeData);
            if (socialIdFromQr != null && !socialIdFromQr.isEmpty()) {
                qrCode = socialIdFromQr;
            }
        }
        ocrRequest.addProperty(SOCIAL_ID_2, qrCode);

        return ocrRequest;
    }

    /**
     * A faceExtraction record is sent only when faceRecognizeResult is positive and a portrait
     * photo is present. With result 0, the portrait and biometric entries are still added but no
     * match record is.
     */
    public static JsonObject createEKYCRequest(int faceRecognizeResult, long portraitDocumentId, UploadDocument portraitPhoto, List<UploadDocument> biometricVideoImages,
                                               String socialId, String phone, String customerId) {
        JsonObject ekycRequest = new JsonObject();

        JsonObject objectEkyc = new JsonObject();
        if (faceRecognizeResult > 0 && portraitPhoto != null) {
            JsonObject faceExtraction = new JsonObject();
            faceExtraction.addProperty(RESULT, faceRecognizeResult);
            // assetOne is the caller's portrait document id and assetTwo the id of the uploaded
            // photo, linking the two compared assets.
            faceExtraction.addProperty(ASSET_ONE, portraitDocumentId);
            faceExtraction.addProperty(ASSET_TWO, portraitPhoto.getId());
            // matched is fixed at 1 whenever this block is written, whatever the value of result.
            faceExtraction.addProperty(MATCHED, 1);
            objectEkyc.add(FACE_EXTRACTION, faceExtraction);
        }

        // A null list omits biometricDocument entirely, while an empty list sends an empty array.
        if (biometricVideoImages != null) {
            String biometricVideoImagesString = Constants.GSON.toJson(biometricVideoImages,
                    new TypeToken<ArrayList<UploadDocument>>() {
                    }.getType());
            JsonArray juBiometricDocument = Constants.GSON.fromJson(biometricVideoImagesString, JsonArray.class);
            JsonUtils.addJsonArray(objectEkyc, BIOMETRIC_DOCUMENT, juBiometricDocument);
        }

        // Serialized to text and read back so the record is stored as a JsonObject tree inside the
        // request.
        if (portraitPhoto != null) {
            String portraitDocumentString = Constants.GSON.toJson(portraitPhoto,
                    new TypeToken<UploadDocument>() {
                    }.getType());
            JsonObject jePortraitDocument = Constants.GSON.fromJson(portraitDocumentString, JsonObject.class);
            objectEkyc.add(PORTRAIT_DOCUMENT, jePortraitDocument);
        }

        // All asset data sits under ekyc; the identity fields below stay at the top level, the
        // same as in createOCRRequest.
        ekycRequest.add(E_KYC, objectEkyc);

        ekycRequest.addProperty(SOCIAL_ID, socialId);
        ekycRequest.addProperty(PHONE, phone);
        ekycRequest.addProperty(ORGANIZATION_ID, customerId);
        String deviceId2 = MOVIMemberApp.getInstance().getDeviceId_2();
        ekycRequest.addProperty(DEVICE_ID, deviceId2);

        return ekycRequest;
    }

    /**
     * data may be any object whose Gson form is a JSON object; the round trip through text lets a
     * model class and a JsonObject be handled the same way.
     */
    public static void addEKYCData(EKYCOnboardBody body, Object data) {
        try {
            String jsonSource = Constants.GSON.toJson(data);
            JsonObject jOnboardBody = Constants.GSON.fromJson(jsonSource, JsonObject.class);
            JsonObject jSocialDocOcr = getValueFromDefaultKey(jOnboardBody, SOCIAL_DOC_OCR,
                    new TypeToken<JsonObject>() {
                    }.getType());
            JsonObject jEkyc = getValueFromDefaultKey(jOnboardBody, E_KYC,
                    new TypeToken<JsonObject>() {
                    }.getType());
            body.addObject(SOCIAL_DOC_OCR, jSocialDocOcr);
            body.addObject(E_KYC, jEkyc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same round trip as addEKYCData, but copies only the packageCode string, which is null when
     * the key is absent or the source object is null.
     */
    public static void addPackageCode(EKYCOnboardBody body, Object data) {
        try {
            String jsonSource = Constants.GSON.toJson(data);
            JsonObject jOnboardBody = Constants.GSON.fromJson(jsonSource, JsonObject.class);
            String packageCode = getStringValueFromDefaultKey(jOnboardBody, PACKAGE_CODE);
            body.addProperty(PACKAGE_CODE, packageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns 2 for female ("NU"), 1 for anything else
    public static int getGender(String genderTextValue) {
        int gender = 1;
        // Upper-casing before accent removal means the case labels only need plain upper-case
        // forms; genderTextValue must be non-null.
        String genderValue = Utils.removeAccent(genderTextValue.toUpperCase());
        switch (genderValue) {
            case "NAM":
                gender = 1;
                break;
            case "NU":
                gender = 2;
                break;
        }
        return gender;
    }

    /**
     * Only the part after the last dot is used, so "a.b.packageCode" looks up "packageCode"
     * directly in object; earlier segments are ignored rather than walked as a path. Returns null
     * when either argument is null.
     */
    public static String getStringValueFromDefaultKey(JsonObject object, String keyWithDefault) {
        if (object == null || keyWithDefault == null) {
            return null;
        }
        String[] keys = keyWithDefault.split("\\.");
        String key = keys[keys.length - 1];
        return JsonUtils.getStringValueInJsonObject(object, key);
    }

    /**
     * Same last-segment rule as getStringValueFromDefaultKey, with the value converted to typeOf
     * by JsonUtils; the generic result takes whatever type the caller assigns it to.
     */
    public static <T> T getValueFromDefaultKey(JsonObject object, String keyWithDefault, Type typeOf) {
        if (object == null || keyWithDefault == null) {
            return null;
        }
        String[] keys = keyWithDefault.split("\\.");
        String key = keys[keys.length - 1];
        return JsonUtils.getValueInJsonObject(object, key, typeOf);
    }

    /**
     * A null date opens the picker on today; a null minDate or maxDate leaves that side unbounded.
     */
    public static void showDialogDatePicker(Context context, Calendar date, Calendar minDate, Calendar maxDate,
                                            DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = date;
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is made.
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(context, listener, year, month, dayOfMonth);
        DatePicker datePicker = dateDialog.getDatePicker();

        // Limits are set before show so the picker opens already bounded.
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }

        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        dateDialog.show();
    }

    /**
     * Matching ignores accents and case. An item matches when either string contains the other,
     * and the longest matched length wins. An exact match is returned at once; otherwise, because
     * ties use >=, a later item wins. For input "Quan 1" with items "Quan 1" then "Quan 10", "Quan
     * 1" is returned. Returns null when value is null, empty, or nothing matches.
     */
    public static SelectItem getSelectItemByValue(List<SelectItem> selectItems, String value) {
        long sizeOfText = 0;
        SelectItem selectItemChosen = null;

        if (value != null && !value.isEmpty()) {
            // selectItems must be non-null here, unlike getSelectItemByText, which checks it.
            for (SelectItem selectItem : selectItems) {
                // Normalizing the input is repeated for each item but gives the same text every
                // time.
                String valueParam = Utils.removeAccent(value).toLowerCase();
                String selectItemValue = Utils.removeAccent(selectItem.getValue()).toLowerCase();
                if (selectItemValue.equals(valueParam)) {
                    return selectItem;
                }

                // Item text inside the input scores the item's length; for example, input "quan 10
                // phuong" with item "quan 10" scores 7.
                if (valueParam.contains(selectItemValue)) {
                    if (selectItemValue.length() >= sizeOfText) {
                        sizeOfText = selectItemValue.length();
                        selectItemChosen = selectItem;
                    }
                }
                // Input inside the item scores the input's length, so every item containing it
                // ties; input "quan" against "quan 1" then "quan 2" gives 4 for both, and "quan 2"
                // wins.
                if (selectItemValue.contains(valueParam)) {
                    if (valueParam.length() >= sizeOfText) {
                        sizeOfText = valueParam.length();
                        selectItemChosen = selectItem;
                    }
                }
            }
        }
        return selectItemChosen;
    }

    /**
     * Same matching and tie rules as getSelectItemByValue, but compares against each item's
     * display text and also returns null for a null list.
     */
    public static SelectItem getSelectItemByText(List<SelectItem> selectItems, String value) {
        long sizeOfText = 0;
        SelectItem selectItemChosen = null;

        if (selectItems != null && value != null && !value.isEmpty()) {
            for (SelectItem selectItem : selectItems) {
                String valueParam = Utils.removeAccent(value).toLowerCase();
                String selectItemValue = Utils.removeAccent(selectItem.getText()).toLowerCase();
                if (selectItemValue.equals(valueParam)) {
                    return selectItem;
                }

                if (valueParam.contains(selectItemValue)) {
                    if (selectItemValue.length() >= sizeOfText) {
                        sizeOfText = selectItemValue.length();
                        selectItemChosen = selectItem;
                    }
                }
                if (selectItemValue.contains(valueParam)) {
                    if (valueParam.length() >= sizeOfText) {
                        sizeOfText = valueParam.length();
                        selectItemChosen = selectItem;
                    }
                }
            }
        }
        return selectItemChosen;
    }
}
