/*
 * Carries the signed-in user's profile and session values between processes as a Parcelable of
 * fifteen strings. writeToParcel writes uid first and ssoToken last, and the Parcel constructor
 * read through CREATOR reads in the same sequence. Because every field is a String, a mismatch in
 * order would not fail. It would quietly put values into the wrong fields.
 */
package com.branoro.plugin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as {@link IMideaUser#getUser()} hands it to a native module.
 */
public class UserInfo implements Parcelable {

    String uid;
    String mail;
    String userIcon;
    String ou;
    String employeenumber;
    String positionName;
    String cn;
    String uniqueIdentifier;
    String departmentName;
    String telephonenumber;
    String gender;
    String mobile;
    String cookie;
    String sessionkey;
    String ssoToken;

    /**
     * Leaves every field null. The setters fill fields one at a time, and any left unset are
     * parceled as null and read back as null.
     */
    public UserInfo() {
    }

    /**
     * Reads must match writeToParcel one for one; a read added here without its write would
     * consume the next field's value.
     */
    protected UserInfo(Parcel in) {
        uid = in.readString();
        mail = in.readString();
        userIcon = in.readString();
        ou = in.readString();
        employeenumber = in.readString();
        positionName = in.readString();
        cn = in.readString();
        uniqueIdentifier = in.readString();
        departmentName = in.readString();
        telephonenumber = in.readString();
        gender = in.readString();
        mobile = in.readString();
        cookie = in.readString();
        sessionkey = in.readString();
        ssoToken = in.readString();
    }

    /**
     * Must stay public, static and named CREATOR, since the framework finds it by that name when
     * it unparcels a UserInfo.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, fifteen strings in all. The session values come last,
        // after the profile fields.
        dest.writeString(uid);
        dest.writeString(mail);
        dest.writeString(userIcon);
        dest.writeString(ou);
        dest.writeString(employeenumber);
        dest.writeString(positionName);
        dest.writeString(cn);
        dest.writeString(uniqueIdentifier);
        dest.writeString(departmentName);
        dest.writeString(telephonenumber);
        dest.writeString(gender);
        dest.writeString(mobile);
        dest.writeString(cookie);
        dest.writeString(sessionkey);
        dest.writeString(ssoToken);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public void setEmployeenumber(String employeenumber) {
        this.employeenumber = employeenumber;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }
}
