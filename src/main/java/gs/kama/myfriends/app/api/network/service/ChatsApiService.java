/*
 * Declares the Retrofit endpoints for private chats. They cover listing chats and folders, loading
 * history, sending text, photo and giphy messages, reporting delivered, seen and writing state,
 * deleting messages or histories, and moving chats between folders. Each call blocks and returns a
 * Result-wrapped reply. Conversations are addressed by opponent id as a String, single messages
 * and folders by numeric ids.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatDeleteBody;
import gs.kama.myfriends.app.api.model.chats.ChatDeleteResult;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatMessagesDeleteBody;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingGiphyMessagePayload;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingMessagePayload;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingPhotoMessagePayload;
import gs.kama.myfriends.app.api.model.chats.ChatSeenBody;
import gs.kama.myfriends.app.api.model.chats.ChatSeenResult;
import gs.kama.myfriends.app.api.model.chats.ChatWritingBody;
import gs.kama.myfriends.app.api.model.chats.ChatsDeliveredBody;
import gs.kama.myfriends.app.api.model.chats.ChatsDeliveredResult;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveBody;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveResult;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ChatsApiService {

    /**
     * Deletes whole histories in bulk and answers with a list of results.
     */
    @POST("/chats/history/delete")
    Result<ChatDeleteResult.List> chatsDelete(@Body ChatDeleteBody body);

    /**
     * Deletes one message by id; chatsDeleteMessages removes several within one conversation via
     * POST with a body.
     */
    @DELETE("/chats/{messageId}")
    Result<Boolean> chatsDeleteMessage(@Path("messageId") long messageId);

    @POST("/chats/{opponentId}/messages/delete")
    Result<Boolean> chatsDeleteMessages(@Path("opponentId") String opponentId,
                                        @Body ChatMessagesDeleteBody body);

    /**
     * Batch report answered with a result list, like chatsSeen below.
     */
    @POST("/chats/delivered")
    Result<ChatsDeliveredResult.List> chatsDelivered(@Body ChatsDeliveredBody body);

    @POST("/chats/seen")
    Result<ChatSeenResult.List> chatsSeen(@Body ChatSeenBody body);

    @POST("/chats/writing")
    Result<Boolean> chatsWriting(@Body ChatWritingBody body);

    @GET("/chats/{opponentId}")
    Result<Chat> getChat(@Path("opponentId") String opponentId);

    /**
     * types is one filter string; from is omitted when null, while limit is always sent.
     */
    @GET("/chats/{opponentId}/recent")
    Result<ChatMessage.List> getChatRecent(@Path("opponentId") String opponentId,
                                           @Query("types") String types,
                                           @Query("from") Long from,
                                           @Query("limit") int limit);

    @GET("/chats/unseen")
    Result<Chat.List> getUnseenChats(@Query("from") Long from,
                                     @Query("limit") int limit,
                                     @Query("prefix") String prefix);

    /**
     * Same parameters as getUnseenChats plus an online filter, which is omitted when null.
     */
    @GET("/chats")
    Result<Chat.List> getChats(@Query("from") Long from,
                               @Query("limit") int limit,
                               @Query("prefix") String prefix,
                               @Query("online") Boolean online);

    /**
     * Each send returns a Long; the three send routes differ only in the last path segment and
     * payload type.
     */
    @POST("/chats/{opponentId}/message")
    Result<Long> sendNewMessage(@Path("opponentId") String opponentId,
                                @Body ChatOutgoingMessagePayload body);

    @POST("/chats/{opponentId}/photo")
    Result<Long> sendPhotoMessage(@Path("opponentId") String opponentId,
                                  @Body ChatOutgoingPhotoMessagePayload body);

    @POST("/chats/{opponentId}/giphy")
    Result<Long> sendGiphyMessage(@Path("opponentId") String opponentId,
                                  @Body ChatOutgoingGiphyMessagePayload body);

    @GET("/chats/folders")
    Result<ChatsFolder.List> getChatsFolders();

    /**
     * Same filters as getChats, limited to one folder; the path ends with a slash, as does
     * chatsMove's.
     */
    @GET("/chats/folders/{folderId}/")
    Result<Chat.List> getChatsFolder(@Path("folderId") long folderId,
                                     @Query("from") Long from,
                                     @Query("limit") int limit,
                                     @Query("prefix") String prefix,
                                     @Query("online") Boolean online);

    /**
     * Moving into a folder is a PUT on its path; removing from folders is a POST to a fixed route
     * with the same body type.
     */
    @PUT("/chats/folders/{folderId}/")
    Result<ChatsMoveResult.List> chatsMove(@Path("folderId") long folderId,
                                            @Body ChatsMoveBody body);

    @POST("/chats/folders/delete")
    Result<ChatsMoveResult.List> chatsDeleteFromFolder(@Body ChatsMoveBody body);
}
