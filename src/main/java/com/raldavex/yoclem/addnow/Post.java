/*
 * Immutable value for one feed row: the constructor sets every field once and the getters return
 * them unchanged, so a Post never changes after it is built.
 */
package com.raldavex.yoclem.addnow;

import java.util.Date;

/**
 * One row of the feed, built by MainFeed from a Posts document. The reaction is the post's
 * category code ("1" to "4").
 */
public class Post {
    private final String username;
    private final String age;
    private final Date timestamp;
    private final String reaction;
    private final String gender;
    /**
     * Boxed Boolean, so it can hold null as well as true or false.
     */
    private final Boolean vip;

    public Post(String username, String age, Date timestamp, String reaction, String gender, Boolean vip) {
        this.username = username;
        this.age = age;
        this.timestamp = timestamp;
        this.reaction = reaction;
        this.gender = gender;
        this.vip = vip;
    }

    public String getUsername() {
        return username;
    }

    public String getAge() {
        return age;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getReaction() {
        return reaction;
    }

    public String getGender() {
        return gender;
    }

    public Boolean getVip() {
        return vip;
    }
}
