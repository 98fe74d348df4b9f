/*
 * Realm-stored record of a phone, a social id and a pass code, keyed by a random UUID string. Both
 * constructors create a new UUID, so every instance built in code gets its own primary key. The
 * key has no setter and cannot be replaced afterwards.
 */
package vn.velvatec.member.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class SecurityData extends RealmObject {
    @PrimaryKey
    String id;

    String phone;
    String socialId;
    String passCode;

    public SecurityData() {
        id = UUID.randomUUID().toString();
    }

    public SecurityData(String phone, String socialId, String passCode) {
        id = UUID.randomUUID().toString();
        this.phone = phone;
        this.socialId = socialId;
        this.passCode = passCode;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }
}
