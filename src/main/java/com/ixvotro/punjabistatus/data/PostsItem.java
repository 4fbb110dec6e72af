/*
 * Mutable bean for one row of a posts list, built with the no-argument constructor and filled
 * field by field through setters. PostsUtils.fillList sets the post fields from each JSON post.
 * Server values are kept as Strings, except postliked, which is a boolean. Counts such as
 * likescount therefore stay text and must be parsed by any code that does arithmetic on them.
 */
package com.ixvotro.punjabistatus.data;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * One row of a posts list: a post from the server (PostsUtils.fillList) or an ad row.
 */
public class PostsItem {

    /**
     * fillList sets postid but not id, so items built there leave id null.
     */
    private String postid;
    private String id;
    private String type;
    private String userid;
    private String username;
    private String fullname;
    private String saying;
    private String post;
    private String profilepicture;
    private String docsverified;
    /**
     * Kept as text; fillList stores "0" when the JSON key is absent, so such a post carries "0"
     * rather than an empty string.
     */
    private String likescount;
    /**
     * Like likescount, defaults to "0" in fillList when the key is missing.
     */
    private String sharescount;
    /**
     * Primitive, so a new item reads false until set; fillList uses optBoolean, which also yields
     * false when the key is missing or not readable as a boolean.
     */
    private boolean postliked;
    /**
     * Copied as the raw string from the JSON "dt" key; no date parsing happens here.
     */
    private String dt;
    private String pic;
    private String timeinmillis;
    private String views;
    private String pos;
    private String postcolor;
    /**
     * Parts of a native ad for an ad row; fillList never sets these, so post rows built there
     * leave them null.
     */
    private NativeAd.Image ad_icon;
    private NativeAd.AdChoicesInfo ad_choices;
    private UnifiedNativeAd ad_native;

    /**
     * Every object field starts null and postliked false until a setter runs.
     */
    public PostsItem() {
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getSaying() {
        return saying;
    }

    public void setSaying(String saying) {
        this.saying = saying;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public void setProfilepicture(String profilepicture) {
        this.profilepicture = profilepicture;
    }

    public String getDocsverified() {
        return docsverified;
    }

    public void setDocsverified(String docsverified) {
        this.docsverified = docsverified;
    }

    public String getLikescount() {
        return likescount;
    }

    public void setLikescount(String likescount) {
        this.likescount = likescount;
    }

    public String getSharescount() {
        return sharescount;
    }

    public void setSharescount(String sharescount) {
        this.sharescount = sharescount;
    }

    public boolean isPostliked() {
        return postliked;
    }

    public void setPostliked(boolean postliked) {
        this.postliked = postliked;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTimeinmillis(String timeinmillis) {
        this.timeinmillis = timeinmillis;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setPostcolor(String postcolor) {
        this.postcolor = postcolor;
    }

    public void setAd_icon(NativeAd.Image ad_icon) {
        this.ad_icon = ad_icon;
    }

    public void setAd_choices(NativeAd.AdChoicesInfo ad_choices) {
        this.ad_choices = ad_choices;
    }

    public void setAd_native(UnifiedNativeAd ad_native) {
        this.ad_native = ad_native;
    }
}
