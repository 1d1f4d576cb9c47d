package com.app.data.dao;

import android.content.Context;

import com.app.data.db.PrincipleDeskTable;
import com.google.gson.annotations.SerializedName;

/**
 * The principal's profile. Gson fills it from the keys below; profile_pic is relative to
 * NetworkConfig.ImageURL, and the table stores the full URL.
 */
public class PrincipleDesk {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("profile_pic")
    public String profilePic;
    @SerializedName("description")
    public String description;
    @SerializedName("updated_on")
    public String updatedAT;
    @SerializedName("status")
    public String status;

    public PrincipleDesk(String name, String email, String phone, String profilePic, String description) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.profilePic = profilePic;
        this.description = description;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getProfilePic() { return profilePic; }
    public String getDescription() { return description; }
    public String getUpdatedAT() { return updatedAT; }
    public String getStatus() { return status; }

    /**
     * Null when no active entry is stored for the school.
     */
    public static PrincipleDesk parse(Context context) {
        return new PrincipleDeskTable(context).getPrincipleDesk();
    }
}
