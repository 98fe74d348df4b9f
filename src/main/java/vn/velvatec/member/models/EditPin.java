/*
 * Carries one is_occupied flag, mapped by Gson, that is given at construction and can be changed
 * later through its setter.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditPin {
    @SerializedName("is_occupied")
    @Expose
    private boolean isOccupied;

    public boolean isOccupied() {
        return isOccupied;
    }

    public void setOccupied(boolean occupied) {
        isOccupied = occupied;
    }

    public EditPin(boolean isOccupied){
        this.isOccupied = isOccupied;
    }
}
