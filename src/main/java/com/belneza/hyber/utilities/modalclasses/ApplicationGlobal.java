/*
 * Android Application subclass that runs once per process. At startup it installs MultiDex, then
 * initializes Fresco, starts the Aviary content service and initializes Flurry. After that it acts
 * as an in-memory holder that screens reach through the application context to hand each other
 * data: capsule ids and names, a pending multipart request body, picked media with captions, the
 * added-friend list, a selected delivered capsule, a comment notification, and privacy and
 * tutorial flags. Every accessor is a plain read or assignment, so these values last only as long
 * as the process.
 */
package com.belneza.hyber.utilities.modalclasses;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.aviary.android.feather.common.AviaryIntent;
import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.Constants;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.PojoNotificationList;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.mime.MultipartTypedOutput;

public class ApplicationGlobal extends Application {

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isCapsuleCreated, createPrivate;
    private PojoNotificationList commentNotifics;
    private DeliveredCapsule selectedDeliveredCapsule;
    private MultipartTypedOutput data;
    /**
     * Starts as an empty list. The getter returns this live list and the setter stores the
     * caller's reference, so edits made through either one are seen by every other holder of that
     * list.
     */
    private List<MediaFileWithCaptionClass> mFileList = new ArrayList<>();
    private List<String> addedFriend = new ArrayList<>();
    /**
     * The strings start empty rather than null, so readers can compare them without a null check.
     * isPrivate and isTut hold single-letter flags that default to y and n.
     */
    private String liveCapsuleId = "", liveCapsuleName = "", deliveredCapsuleName = "", deliveredCapsuleId = "", commentedAlbumId = "", commentedRefId = "",
            isPrivate = "y", isTut = "n";

    @Override
    public void onCreate() {
        // Lets the framework finish its own Application setup before the libraries below use this
        // context.
        super.onCreate();
        // Fresco has to be initialized before any of its drawee views are inflated, so this is
        // done once at process start.
        Fresco.initialize(getBaseContext());
        // Starts the Aviary content service with the key read from string resources; the third
        // argument is passed as null.
        startService(AviaryIntent.createCdsInitIntent(getBaseContext(), getResources().getString(R.string.aviaryId), null));
        FlurryAgent.init(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes the secondary
        // dex files available before any class in them is touched, including the library classes
        // used in onCreate.
        MultiDex.install(this);
    }

    public MultipartTypedOutput getData() {
        return data;
    }

    public void setData(MultipartTypedOutput data) {
        this.data = data;
    }

    public List<MediaFileWithCaptionClass> getmFileList() {
        return mFileList;
    }

    public void setmFileList(List<MediaFileWithCaptionClass> mFileList) {
        this.mFileList = mFileList;
    }

    public List<String> getAddedFriend() {
        return addedFriend;
    }

    public void setAddedFriend(List<String> addedFriend) {
        this.addedFriend = addedFriend;
    }

    public String getLiveCapsuleId() {
        return liveCapsuleId;
    }

    public void setLiveCapsuleId(String liveCapsuleId) {
        this.liveCapsuleId = liveCapsuleId;
    }

    public String getLiveCapsuleName() {
        return liveCapsuleName;
    }

    public void setLiveCapsuleName(String liveCapsuleName) {
        this.liveCapsuleName = liveCapsuleName;
    }

    public PojoNotificationList getCommentNotifics() {
        return commentNotifics;
    }

    public void setCommentNotifics(PojoNotificationList commentNotifics) {
        this.commentNotifics = commentNotifics;
    }

    public DeliveredCapsule getSelectedDeliveredCapsule() {
        return selectedDeliveredCapsule;
    }

    public void setSelectedDeliveredCapsule(DeliveredCapsule selectedDeliveredCapsule) {
        this.selectedDeliveredCapsule = selectedDeliveredCapsule;
    }

    public String getDeliveredCapsuleName() {
        return deliveredCapsuleName;
    }

    public void setDeliveredCapsuleName(String deliveredCapsuleName) {
        this.deliveredCapsuleName = deliveredCapsuleName;
    }

    public String getDeliveredCapsuleId() {
        return deliveredCapsuleId;
    }

    public void setDeliveredCapsuleId(String deliveredCapsuleId) {
        this.deliveredCapsuleId = deliveredCapsuleId;
    }

    public boolean isCapsuleCreated() {
        return isCapsuleCreated;
    }

    public void setCapsuleCreated(boolean capsuleCreated) {
        isCapsuleCreated = capsuleCreated;
    }

    public String getCommentedAlbumId() {
        return commentedAlbumId;
    }

    public void setCommentedAlbumId(String commentedAlbumId) {
        this.commentedAlbumId = commentedAlbumId;
    }

    public String getCommentedRefId() {
        return commentedRefId;
    }

    public void setCommentedRefId(String commentedRefId) {
        this.commentedRefId = commentedRefId;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getIsTut() {
        return isTut;
    }

    public void setIsTut(String isTut) {
        this.isTut = isTut;
    }

    public boolean isCreatePrivate() {
        return createPrivate;
    }

    public void setCreatePrivate(boolean createPrivate) {
        this.createPrivate = createPrivate;
    }
}
