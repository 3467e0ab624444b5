/*
 * Profile of one user, stored by ORMLite in the UserTable table with uid as the primary key, and
 * also mapped by Gson. Most fields use their own names as JSON keys. All string fields default to
 * empty strings, so a freshly built instance has no null values until a setter or deserializer
 * sets one. Equality and hashing depend on uid alone, which lets a stored user and a freshly
 * parsed one with the same uid compare equal.
 */
package com.branoro.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="UserTable")
public class UserInfo extends BaseDaoEnabled<UserInfo, String> implements Serializable {

    /**
     * The primary key is supplied by the code rather than generated, and it is stored in the
     * column user_id. Saving a second instance with an existing uid refers to the same row.
     */
    @DatabaseField(columnName = "user_id", id = true)
    private String uid = "";
    @DatabaseField
    private String mail = "";
    @DatabaseField
    private String ou = "";
    @DatabaseField
    private String employeenumber = "";
    /**
     * Gson uses the key named in the annotation instead of the field name. The same is done for
     * departmentName and gender. The database column still uses the field name.
     */
    @DatabaseField
    @SerializedName("midea-positionName")
    private String positionName = "";
    @DatabaseField
    private String cn = "";
    @DatabaseField
    private String uniqueIdentifier = "";
    @DatabaseField
    @SerializedName("midea-departmentName")
    private String departmentName = "";
    @DatabaseField
    private String telephonenumber = "";
    @DatabaseField
    @SerializedName("midea-gender")
    private String gender = "";
    @DatabaseField
    private String mobile = "";
    /**
     * Stored as an int that defaults to 0. Nothing in this class gives the other values a meaning.
     */
    @DatabaseField
    private int ldapSource = 0;

    public int getLdapSource() {
        return ldapSource;
    }

    public void setLdapSource(int ldapSource) {
        this.ldapSource = ldapSource;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }
    
    /**
     * This value is not used as a full address. IMideaUserImpl.getUser passes it through
     * URL.getDownloadUrl before handing it to plugins.
     */
    @DatabaseField
    private String headicon = "";
    
    /**
     * 是否可以修改密码
     */
    @DatabaseField
    private boolean enablePWD = false;
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public String getOu() {
		return ou;
	}
	
	public void setOu(String ou) {
		this.ou = ou;
	}
	
	public String getEmployeenumber() {
		return employeenumber;
	}
	
	public void setEmployeenumber(String employeenumber) {
		this.employeenumber = employeenumber;
	}
	
	public String getPositionName() {
		return positionName;
	}
	
	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
	
	public String getCn() {
		return cn;
	}
	
	public void setCn(String cn) {
		this.cn = cn;
	}
	
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	
	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
	
	public String getDepartmentName() {
		return departmentName;
	}
	
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	
	public String getTelephonenumber() {
		return telephonenumber;
	}
	
	public void setTelephonenumber(String telephonenumber) {
		this.telephonenumber = telephonenumber;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	

	public boolean isEnablePWD() {
		return enablePWD;
	}

	public void setEnablePWD(boolean enablePWD) {
		this.enablePWD = enablePWD;
	}

	/**
	 * Two users match when their uid strings are equal; every other field is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(o!=null && o instanceof UserInfo){
			if(((UserInfo) o).getUid().equals(this.uid)){
				return true;
			} 
		}
		return false;
	}

	/**
	 * Null-safe, returning 0 for a null uid. Users that equals treats as equal always share a hash
	 * because both methods use uid alone.
	 */
	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}

	/**
	 * Lists every profile field except enablePWD.
	 */
	@Override
	public String toString() {
		return "UserInfo [uid=" + uid + ", mail=" + mail + ", ou=" + ou
				+ ", employeenumber=" + employeenumber + ", positionName="
				+ positionName + ", cn=" + cn + ", uniqueIdentifier="
				+ uniqueIdentifier + ", departmentName=" + departmentName
				+ ", telephonenumber=" + telephonenumber + ", gender=" + gender 
				+ ", mobile=" + mobile + ", ldapSource=" + ldapSource + ", headicon=" + headicon + "]";
	}
	
	
}
