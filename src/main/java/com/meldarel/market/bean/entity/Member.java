/*
 * Holds a member's profile: contact details, identity, invite code, market and store names, score
 * and balance. It is read only through getters.
 */
package com.meldarel.market.bean.entity;

/**
 * 会员
 */
public class Member {
    private String member_id;
    private String telephone;
    private String nickname;
    private String fullname;
    /**
     * Both image and image_url are kept; MyInvitationAdapter loads the avatar from image_url.
     */
    private String image;
    private String image_url;
    private String identity;
    private String invite_code;
    private String market_name;
    private String store_name;
    /**
     * The score is an int, while the balance is kept as a String, so callers parse the balance
     * themselves before doing any arithmetic.
     */
    private int score;
    private String balance;

    public String getMember_id() {
        return member_id;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFullname() {
        return fullname;
    }

    public String getImage() {
        return image;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIdentity() {
        return identity;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getMarket_name() {
        return market_name;
    }

    public String getStore_name() {
        return store_name;
    }

    public int getScore() {
        return score;
    }

    public String getBalance() {
        return balance;
    }
}
