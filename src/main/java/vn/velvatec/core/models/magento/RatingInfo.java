/*
 * Stores a rating record that Gson fills from JSON, Realm persists as a RealmObject and Parceler
 * passes through RatingInfo$$Parcelable. Public getters read through the realmGet$ accessors
 * rather than the fields. There is no public setter; the parcel reader writes through the
 * realmSet$ methods.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.vn_velvatec_core_models_magento_RatingInfoRealmProxyInterface;

import org.parceler.Parcel;

@Parcel
public class RatingInfo extends RealmObject implements vn_velvatec_core_models_magento_RatingInfoRealmProxyInterface {
    @SerializedName("id")
    @Expose
    long id;
    @SerializedName("page_id")
    @Expose
    long pageId;
    @SerializedName("customer_id")
    @Expose
    long customerId;
    @SerializedName("rating")
    @Expose
    int rating;
    @SerializedName("data")
    @Expose
    String data;
    @SerializedName("creation_time")
    @Expose
    long creationTime;

    /**
     * The no-arg constructor is the one RatingInfo$$Parcelable.read calls; when the instance is a
     * RealmObjectProxy, it first receives its object context.
     */
    public RatingInfo(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
    /**
     * Going through realmGet$id instead of id means that a subclass which overrides the accessor,
     * such as a Realm proxy, is read instead of the plain field.
     */
    public long getId() {
        return realmGet$id();
    }

    public long getPageId() {
        return realmGet$pageId();
    }

    public long getCustomerId() {
        return realmGet$customerId();
    }

    public int getRating() {
        return realmGet$rating();
    }

    public String getData() {
        return realmGet$data();
    }

    public long getCreationTime() {
        return realmGet$creationTime();
    }

    @Override
    public long realmGet$creationTime() {
        return creationTime;
    }

    @Override
    public long realmGet$customerId() {
        return customerId;
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$pageId() {
        return pageId;
    }

    @Override
    public int realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$creationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public void realmSet$customerId(long customerId) {
        this.customerId = customerId;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$pageId(long pageId) {
        this.pageId = pageId;
    }

    @Override
    public void realmSet$rating(int rating) {
        this.rating = rating;
    }
}
