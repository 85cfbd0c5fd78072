/*
 * Holds one customer record as plain strings that are filled in one at a time through setters. It
 * has no getters, no validation and no behaviour of its own, only storage.
 */
package com.ixdelio.estoor.BeanCollection;

public class User_detail {

    /**
     * Every value, ids and flags included, is kept as an unparsed String.
     */
    private String customer_id;
    private String store_id;
    private String firstname;
    private String lastname;
    private String email;
    private String telephone;
    private String fax;
    /**
     * Stored exactly as set, together with salt below; no hashing or checking happens in this
     * class.
     */
    private String password;
    private String salt;
    /**
     * Cart and wishlist are held as opaque strings with no structure imposed here.
     */
    private String cart;
    private String wishlist;
    private String newsletter;
    private String address_id;
    private String customer_group_id;
    private String ip;
    private String status;
    private String approved;
    private String token;
    /**
     * Kept as received, with no date parsing.
     */
    private String date_added;
    private String smshare_sms_code;
    private String telephone_tmp;
    private String smshare_email_code;

    /**
     * Leaves every field null until its setter is called.
     */
    public User_detail() {
    }

    /**
     * Like every setter below, this stores the argument unchanged, null included, with no trimming
     * or checks.
     */
    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public void setWishlist(String wishlist) {
        this.wishlist = wishlist;
    }

    public void setNewsletter(String newsletter) {
        this.newsletter = newsletter;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setCustomer_group_id(String customer_group_id) {
        this.customer_group_id = customer_group_id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setSmshare_sms_code(String smshare_sms_code) {
        this.smshare_sms_code = smshare_sms_code;
    }

    public void setTelephone_tmp(String telephone_tmp) {
        this.telephone_tmp = telephone_tmp;
    }

    public void setSmshare_email_code(String smshare_email_code) {
        this.smshare_email_code = smshare_email_code;
    }
}
