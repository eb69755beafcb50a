/*
 * Retrofit 1 interface that describes every server call the app makes; a RestAdapter turns it into
 * an implementation and supplies the base URL. Each method returns void and takes a Callback, so
 * the request runs asynchronously and the result or error arrives in that callback. All endpoints
 * are POST, but they send data in two ways: @Query parameters appended to the URL, or a
 * MultipartTypedOutput body whose fields, including any auth token, the caller must add itself.
 * Replies that only report status are parsed as PojoLogin.
 */
package com.belneza.hyber.web.api;

import com.belneza.hyber.web.pojo.PojoAddPeopleToCapsule;
import com.belneza.hyber.web.pojo.PojoFriendProfile;
import com.belneza.hyber.web.pojo.PojoGetAlbumSling;
import com.belneza.hyber.web.pojo.PojoGetAllMessages;
import com.belneza.hyber.web.pojo.PojoGetCapsuleInfo;
import com.belneza.hyber.web.pojo.PojoGetCapsules;
import com.belneza.hyber.web.pojo.PojoGetComment;
import com.belneza.hyber.web.pojo.PojoGetDeliveredCapsulesInfo;
import com.belneza.hyber.web.pojo.PojoGetNotifications;
import com.belneza.hyber.web.pojo.PojoGetRegistered;
import com.belneza.hyber.web.pojo.PojoGetUserFriends;
import com.belneza.hyber.web.pojo.PojoGetUserLikedAlbum;
import com.belneza.hyber.web.pojo.PojoGetUserMessage;
import com.belneza.hyber.web.pojo.PojoLogin;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

public interface API {

    /**
     * No AUTH parameter; every registration field travels inside the multipart body built by the
     * caller.
     */
    @POST("/register.php")
    void register(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    /**
     * The username and password are sent as URL query parameters, not in a request body.
     */
    @POST("/login.php")
    void loginUsingEmail(@Query("username") String username, @Query("password") String password, Callback<PojoLogin> response);


    /**
     * fbId is sent under the server name third_party_id and the image URL under image_url.
     */
    @POST("/third_party_login.php")
    void facebookLogin(@Query("email") String email, @Query("name") String name, @Query("username") String username,
                       @Query("third_party_id") String fbId, @Query("image_url") String image, Callback<PojoLogin> response);

    @POST("/forgot.php")
    void forgotPassword(@Query("email") String theEmail, Callback<PojoLogin> response);

    @POST("/logout.php")
    void logout(@Query("AUTH") String tokenId, Callback<PojoLogin> response);

    @POST("/search_user.php")
    void search_friend(@Query("AUTH") String tokenId, @Query("user_keywords") String theSearch, Callback<PojoFriendProfile> response);

    /**
     * type and cancel_invite are passed through as strings exactly as the caller gives them, so
     * the same endpoint serves both sending and cancelling an invite.
     */
    @POST("/invite_friend.php")
    void invite_friends(@Query("AUTH") String tokenId, @Query("friend_id") String friendId,
                        @Query("type") String type, @Query("cancel_invite") String cancel, Callback<PojoLogin> response);

    @POST("/get_user_friends.php")
    void getUserFriends(@Query("AUTH") String tokenId, Callback<PojoGetUserFriends> response);

    /**
     * Keyed by friend_id, unlike friend_request_response, which targets the same kind of decision
     * by invite_id on a different endpoint.
     */
    @POST("/action_friend.php")
    void acceptRequest(@Query("AUTH") String tokenId, @Query("friend_id") String friendId,
                       @Query("accept") String actionFlag, Callback<PojoLogin> response);

    @POST("/unfriend.php")
    void unFriend(@Query("AUTH") String tokenId, @Query("friend_id") String friendId, Callback<PojoLogin> response);

    @POST("/view_user_profile.php")
    void view_user_profile(@Query("AUTH") String tokenId, @Query("user_id") String user_id, Callback<PojoFriendProfile> response);

    @POST("/set_regid.php")
    void setRegId(@Query("AUTH") String tokenId, @Query("reg_id") String theRegId, Callback<PojoLogin> response);

    @POST("/create_album.php")
    void createAlbumWithFriends(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    @POST("/add_media_to_album.php")
    void addAlbumToCapsule(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    /**
     * current_time is an opaque string, so the caller decides its format.
     */
    @POST("/get_notification.php")
    void getUserNotifications(@Query("AUTH") String tokenId, @Query("current_time") String current_time, Callback<PojoGetNotifications> response);

    @POST("/mark_notification_read.php")
    void markNotification(@Query("AUTH") String tokenId, @Query("notification_id") String notificationId, Callback<PojoLogin> response);

    /**
     * Goes to clear_all_notification.php but carries a single notification_id chosen by the
     * caller.
     */
    @POST("/clear_all_notification.php")
    void deleteNotification(@Query("AUTH") String tokenId, @Query("notification_id") String notificationId, Callback<PojoLogin> response);

    /**
     * zone carries the caller's time zone as a string, presumably so the server can express times
     * in it.
     */
    @POST("/get_capsules.php")
    void getCapsules(@Query("AUTH") String tokenId, @Query("zone") String time_zone, Callback<PojoGetCapsules> response);

    @POST("/get_capsule_info.php")
    void getCapsuleInfo(@Query("AUTH") String tokenId, @Query("album_id") String albumId, Callback<PojoGetCapsuleInfo> response);

    /**
     * The page number is sent as a string, so callers paging through results must convert and
     * increment it themselves.
     */
    @POST("/get_delivered_capsules.php")
    void getDeliveredCapsules(@Query("AUTH") String tokenId, @Query("page") String pageno, @Query("zone") String time_zone, Callback<PojoGetDeliveredCapsulesInfo> response);

    @POST("/update_user_info.php")
    void updateUserInfo(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    @POST("/post_like.php")
    void post_like(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    @POST("/post_comment.php")
    void postComment(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    @POST("/get_comment.php")
    void getComment(@Body MultipartTypedOutput data, Callback<PojoGetComment> response);

    @POST("/get_likes.php")
    void getLikesUser(@Body MultipartTypedOutput data, Callback<PojoGetUserLikedAlbum> response);

    @POST("/add_members_to_album.php")
    void add_people_to_album(@Body MultipartTypedOutput data, Callback<PojoAddPeopleToCapsule> response);

    @POST("/get_album_sling.php")
    void getAlbumSlings(@Query("AUTH") String tokenId, @Query("album_id") String album, Callback<PojoGetAlbumSling> response);

    /**
     * A single endpoint, delete_album.php, backs both deleting and leaving a capsule; which one
     * happens is left to the server.
     */
    @POST("/delete_album.php")
    void delete_n_exit_capsule(@Query("AUTH") String tokenId, @Query("album_id") String album, Callback<PojoLogin> response);

    @POST("/get_all_messages.php")
    void getAllMessages(@Query("AUTH") String tokenId, Callback<PojoGetAllMessages> response);

    /**
     * Together with getEarlierMessages, this splits message history into newer ("after") and older
     * ("before") loads; both parse into PojoGetUserMessage.
     */
    @POST("/get_user_message_after.php")
    void getUserMessages(@Body MultipartTypedOutput data, Callback<PojoGetUserMessage> response);

    @POST("/get_user_message_before.php")
    void getEarlierMessages(@Body MultipartTypedOutput data, Callback<PojoGetUserMessage> response);

    @POST("/delete_chat.php")
    void deleteChat(@Query("AUTH") String tokenId, @Query("friend_id") String receiverId, Callback<PojoLogin> response);

    @POST("/send_message.php")
    void sendMessage(@Body MultipartTypedOutput data, Callback<PojoLogin> response);

    @POST("/is_username_available.php")
    void checkUsernameAvailability(@Query("username") String username, Callback<PojoLogin> response);

    /**
     * Reuses the delivered-capsules reply type, so search results parse the same way as
     * getDeliveredCapsules.
     */
    @POST("/search_album.php")
    void searchAlbum(@Query("AUTH") String tokenId, @Query("search_key") String key, @Query("zone") String time_zone, Callback<PojoGetDeliveredCapsulesInfo> response);

    @POST("/get_registered.php")
    void getRegisteredUser(@Body MultipartTypedOutput data, Callback<PojoGetRegistered> response);

    /**
     * Group messages share the PojoGetUserMessage reply type with one-to-one messages.
     */
    @POST("/get_group_message_after.php")
    void getGroupMessages(@Body MultipartTypedOutput data, Callback<PojoGetUserMessage> response);

    /**
     * members is a single query string, so several members must be encoded into it by the caller.
     */
    @POST("/delete_members.php")
    void deleteMembers(@Query("AUTH") String tokenId, @Query("album_id") String album_id, @Query("members") String members, Callback<PojoLogin> response);

    /**
     * Answers a request by invite_id, where acceptRequest uses friend_id.
     */
    @POST("/respond_friend_request.php")
    void friend_request_response(@Query("AUTH") String tokenId, @Query("invite_id") String inviteId, @Query("accept") String action, Callback<PojoLogin> response);
}
