/*
 * Exposes the fields of a decoded License through getters that read its package-private fields
 * directly, and answers whether a named feature of a named product is still valid. Getters return
 * the license's own objects and lists, so a change made to a returned list changes the license
 * itself.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.license.admin.xml.RoleList;
import com.wellarel.commons.dictionary.ProductLevel;

import java.util.List;

/**
 * Read access to a decoded license.
 */
public class LicenseWrapper {

    private final License license;

    public LicenseWrapper(License license) {
        this.license = license;
    }

    public License getLicenseInstance() {
        return license;
    }

    public String getCode() {
        return license.code;
    }

    public String getSecret() {
        return license.secret;
    }

    public String getActivationId() {
        return license.activationId;
    }

    public String getComputerId() {
        return license.computerId;
    }

    public String getComputerName() {
        return license.computerName;
    }

    public String getSalesForceId() {
        return license.salesForceId;
    }

    public String getEmail() {
        return license.email;
    }

    public String getAccountUserId() {
        return license.accountUserId;
    }

    public int getSeatId() {
        return license.seatId;
    }

    public UserDetails getUser() {
        return license.user;
    }

    public Customer getCustomer() {
        return license.customer;
    }

    public SupportLevel getSupportLevel() {
        return license.supportLevel;
    }

    public List<RoleList.Role> getRoles() {
        return license.roles;
    }

    public ProductLevel getProductLevel() {
        return license.productLevel;
    }

    public List<Product> getProduct() {
        return license.products;
    }

    /**
     * @return true if the named product holds the named feature and it has not expired
     */
    public boolean isAuthorizedFeature(String productName, String featureName) {
        // Names match ignoring case, and every product of that name is searched, so a feature
        // under a second product with the same name still counts.
        for (Product product : license.products) {
            if (product.getName().equalsIgnoreCase(productName)) {
                for (Feature feature : product.getFeatures()) {
                    // A feature counts only while its expiry date plus its grace days lies in the
                    // future; for example, expires on the 1st with offset 3 stays valid until the
                    // 4th.
                    if (feature.getName().equalsIgnoreCase(featureName) && !feature.hasExpired()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
