package data;

import commons.Commons;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * Realm-persisted account of the logged-in user, filled from the server's login answer.
 */
public class User extends RealmObject {

    private String username;
    private String companyName;
    private String admincompname;
    private String info;
    /**
     * 1 hides the vehicle addresses in the lists.
     */
    private int adrshide;
    private int accId;
    /**
     * True while the account has no paid subscription; the app then stops at login.
     */
    private boolean paymentpopup;

    public User() {
    }

    public String getUsername() {
        return username;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAdmincompname() {
        return admincompname;
    }

    public String getInfo() {
        return info;
    }

    public int getAdrshide() {
        return adrshide;
    }

    public int getAccId() {
        return accId;
    }

    public String getAccIdStr() {
        return String.valueOf(accId);
    }

    public boolean isPaymentpopup() {
        return paymentpopup;
    }

    /**
     * Overwrites every field read from JSON. Call it inside a write transaction of the Realm that
     * manages this instance.
     */
    public void copyFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        this.username = Commons.getString(jsonObject, "UserName");
        this.companyName = Commons.getString(jsonObject, "CompanyName");
        this.admincompname = Commons.getString(jsonObject, "AdminCompName");
        this.info = Commons.getString(jsonObject, "Info");
        this.adrshide = jsonObject.optInt("AdrsHide");
        this.accId = jsonObject.optInt("AccId");
        this.paymentpopup = jsonObject.optBoolean("PaymentPopup");
    }
}
