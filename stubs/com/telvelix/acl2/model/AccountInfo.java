// Stand-in for the maker's API client library (acl2): the account details of the logged-in account.
package com.telvelix.acl2.model;

import java.util.List;
import java.util.Set;

public class AccountInfo {
    public static class Voiceplan {
        private String name;
        private String price;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    private String accountId;
    private String email;
    private String accountName;
    private String vpnEmail;
    private String phoneNumber;
    private Integer daysUntilBillingDate;
    private Voiceplan voiceplan;
    private UseType useType;
    private Country country;
    private boolean isCurrentPlanBundle;
    private Set<Entitlement> entitlements;
    private List<BasicAccountInfo> accounts;
    private AccountStatusAndMessage accountStatusAndMessage;
    private PurchaseOption purchaseOption;

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getVpnEmail() {
        return vpnEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getDaysUntilBillingDate() {
        return daysUntilBillingDate;
    }

    public Voiceplan getVoiceplan() {
        return voiceplan;
    }

    public UseType getUseType() {
        return useType;
    }

    public Country getCountry() {
        return country;
    }

    public boolean getIsCurrentPlanBundle() {
        return isCurrentPlanBundle;
    }

    public Set<Entitlement> getEntitlements() {
        return entitlements;
    }

    public List<BasicAccountInfo> getAccounts() {
        return accounts;
    }

    public AccountStatusAndMessage getAccountStatusAndMessage() {
        return accountStatusAndMessage;
    }

    public PurchaseOption getPurchaseOption() {
        return purchaseOption;
    }
}
