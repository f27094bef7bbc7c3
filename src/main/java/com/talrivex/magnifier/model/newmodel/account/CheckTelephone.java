/*
 * Verification status from CheckStatus plus a phone number string, read through getTele.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class CheckTelephone extends CheckStatus {
    /**
     * 预留电话
     */
    private String tele;

    public String getTele() {
        return tele;
    }
}
