/*
 * Blocking HTTP client for the app's mobile JSON API. Each public static method builds a URL under
 * the GlobalContext base, takes its headers from ReqBuilder, runs the call synchronously on one
 * shared OkHttpClient and maps the JSON reply to domain objects with one shared Gson. Every call
 * passes through the client's interceptor, which makes up to three attempts until a 2xx arrives.
 * Most read calls pass the reply through body(), which throws on a non-2xx status. Several write
 * calls close the reply unread, while the two sign-in calls and PostCommentMark parse it directly.
 * The session cookie is read from GlobalContext each time a request is built, not cached here.
 */
package com.velralio.velralio.Client;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.velralio.velralio.DomainModel.AuthUser;
import com.velralio.velralio.DomainModel.CatalogGroup;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.DomainModel.CollectionList;
import com.velralio.velralio.DomainModel.CollectionMark;
import com.velralio.velralio.DomainModel.Color;
import com.velralio.velralio.DomainModel.Comment;
import com.velralio.velralio.DomainModel.CommentMark;
import com.velralio.velralio.DomainModel.CommentTree;
import com.velralio.velralio.DomainModel.Favorite;
import com.velralio.velralio.DomainModel.Fon;
import com.velralio.velralio.DomainModel.FonFull;
import com.velralio.velralio.DomainModel.FonList;
import com.velralio.velralio.DomainModel.Mark;
import com.velralio.velralio.DomainModel.Report;
import com.velralio.velralio.DomainModel.Tag;
import com.velralio.velralio.DomainModel.User;
import com.velralio.velralio.DomainModel.UserAbout;
import com.velralio.velralio.DomainModel.UserList;
import com.velralio.velralio.GlobalContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VelraLioApi {

    /**
     * Sent unchanged as the Token header on every request built by ReqBuilder.
     */
    private static final String SECRET_KEY = "YOUR_API_TOKEN";

    /**
     * One Gson for all replies. Date fields are expected in this pattern, with no time zone and no
     * fractional seconds, and any other date text makes fromJson throw.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

    /**
     * Shared by all methods so they reuse its connection pool. Each attempt may wait up to 30
     * seconds per phase, and the interceptor allows three attempts, so one call can block its
     * thread for several minutes in the worst case.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)   // connect timeout
            .writeTimeout(30, TimeUnit.SECONDS)     // write timeout
            .readTimeout(30, TimeUnit.SECONDS)      // read timeout
            .addInterceptor(new Interceptor() {
                // Re-sends the same request until a 2xx arrives or three attempts have been made.
                // A non-2xx response from the last attempt is passed on as it is. If every
                // attempt throws, the last exception is passed on.
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The same Request object is sent on every attempt, so a multipart body is
                    // sent again in full. A vote, report or comment may therefore reach the server
                    // up to three times.
                    Request request = chain.request();

                    // try the request up to three times
                    Response response = null;
                    // Keeps only the most recent exception. Earlier ones are logged and dropped.
                    Exception failure = null;
                    // Becomes true only for a 2xx status, which ends the loop early.
                    boolean responseOK = false;
                    int tryCount = 0;
                    // Trace: a 503, then a thrown IOException, then a 503 returns the third 503.
                    // If the third attempt throws instead, the method throws, even though the
                    // first attempt got a reply.
                    while(!responseOK && tryCount < 3) {
                        try {
                            // An unsuccessful answer is closed before the request is sent again.
                            if (response != null) {
                                response.close();
                                response = null;
                            }
                            // The previous reply was closed and nulled just above. If this call
                            // throws, response stays null, so a later null check means that the
                            // last attempt failed.
                            response = chain.proceed(request);
                            responseOK = response.isSuccessful();
                        } catch (Exception e) {
                            // Logs the zero-based attempt index, so the messages read 0, 1 and 2.
                            Log.d("intercept", "Request is not successful - " + tryCount);
                            failure = e;
                        } catch (Throwable t) {
                            // Errors that are not Exceptions, such as OutOfMemoryError, skip the
                            // retries and propagate at once.
                            throw t;
                        }

                        // Counted for failures and non-2xx replies alike. A 2xx on the first
                        // attempt leaves the loop after one pass.
                        tryCount++;
                    }

                    // Null here only when the final attempt threw, so failure is set at this
                    // point.
                    if (response == null) {
                        // OkHttp's intercept may throw only IOException, so a runtime exception
                        // from proceed is wrapped rather than rethrown as it is.
                        throw failure instanceof IOException ? (IOException) failure : new IOException(failure);
                    }
                    // otherwise just pass the last response on
                    return response;
                }
            })
            .build();

    /**
     * The text of a successful reply. Any other status throws with its code, so an error is not
     * read as an empty result.
     */
    private static String body(Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        // string() reads the whole body into memory and closes the reply, so callers need no close
        // of their own.
        return response.body().string();
    }

    /**
     * Reads GlobalContext on each call, so a changed base URL applies to the next request. The
     * result must parse as an absolute http or https URL, or HttpUrl.parse returns null and
     * newBuilder throws.
     */
    private static String getBaseUrl() {

        return GlobalContext.GetBaseURL() + "/api/mobile/";
    }

    /**
     * Returns a fresh builder per request, so headers never leak between calls. Callers add only
     * the URL and method.
     */
    private static Request.Builder ReqBuilder() {
        Request.Builder builder = new Request.Builder()
                .addHeader("Token", SECRET_KEY)
                .addHeader("Id", GlobalContext.GetAndroidId());

        // The Cookie header is added only while signed in. Anonymous requests carry just the Token
        // and Id headers.
        if (GlobalContext.IsAuth()) {
            builder.addHeader("Cookie", "sessionid=" + GlobalContext.GetUser().session_key);
        }

        return builder;
    }

    /**
     * page must be non-null, because toString is called on it directly. catalog_id is optional and
     * is left out of the query when null.
     */
    public static List<Fon> GetList(Integer page, String order, String published_on, Integer catalog_id) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "fon/").newBuilder();

        urlBuilder.addQueryParameter("page", page.toString());
        urlBuilder.addQueryParameter("ordering", order);
        urlBuilder.addQueryParameter("published_on", published_on);

        // The size filter is on unless the wallpaper_size preference is set to false. With a pair
        // of 1080 and 1920 the query gains width__gte=1080&height__gte=1920, so only images at
        // least that large come back.
        if (GlobalContext.GetSharedPreferences().getBoolean("wallpaper_size", true)) {
            Pair<Integer, Integer> size = GlobalContext.GetSize();

            urlBuilder.addQueryParameter("width__gte", Integer.toString(size.first));
            urlBuilder.addQueryParameter("height__gte", Integer.toString(size.second));
        }

        if (catalog_id != null) {
            urlBuilder.addQueryParameter("catalog", catalog_id.toString());
        }

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        // An error status throws. A successful body is parsed as a FonList, and only its results
        // are returned.
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        // Only the current page is returned. Any paging fields in FonList are discarded here.
        return fonlist.results;
    }

    /**
     * Lists one user's uploads through the same endpoint as the catalogue list, filtered by
     * created_by with no ordering parameter. Both arguments must be non-null.
     */
    public static List<Fon> GetList(Integer page, Integer userId) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "fon/").newBuilder();

        urlBuilder.addQueryParameter("page", page.toString());
        urlBuilder.addQueryParameter("created_by", userId.toString());

        if (GlobalContext.GetSharedPreferences().getBoolean("wallpaper_size", true)) {
            Pair<Integer, Integer> size = GlobalContext.GetSize();

            urlBuilder.addQueryParameter("width__gte", Integer.toString(size.first));
            urlBuilder.addQueryParameter("height__gte", Integer.toString(size.second));
        }

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * The color id is part of the path rather than the query. The size preference applies as in
     * GetList.
     */
    public static List<Fon> GetColorList(Integer page, Integer colorId) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "fon/color/" + colorId + "/").newBuilder();
        urlBuilder.addQueryParameter("page", page.toString());

        if (GlobalContext.GetSharedPreferences().getBoolean("wallpaper_size", true)) {
            Pair<Integer, Integer> size = GlobalContext.GetSize();

            urlBuilder.addQueryParameter("width__gte", Integer.toString(size.first));
            urlBuilder.addQueryParameter("height__gte", Integer.toString(size.second));
        }

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * Same shape as GetColorList, but filtered by a tag id in the path.
     */
    public static List<Fon> GetTagList(Integer page, Integer tagId) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "fon/tag/" + tagId + "/").newBuilder();
        urlBuilder.addQueryParameter("page", page.toString());

        if (GlobalContext.GetSharedPreferences().getBoolean("wallpaper_size", true)) {
            Pair<Integer, Integer> size = GlobalContext.GetSize();

            urlBuilder.addQueryParameter("width__gte", Integer.toString(size.first));
            urlBuilder.addQueryParameter("height__gte", Integer.toString(size.second));
        }

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * Fetches a single item by id as the fuller FonFull type, with no size filter.
     */
    public static FonFull Get(long fonId) throws Exception {

        Request request = ReqBuilder()
                .url(getBaseUrl() + "fon/" + fonId + "/")
                .build();

        Response response = client.newCall(request).execute();
        FonFull fon = gson.fromJson(body(response), FonFull.class);

        return fon;
    }

    /**
     * The catalog reply is one CatalogGroup object, not a paged FonList.
     */
    public static CatalogGroup GetCatalogList() throws Exception {

        Request request = ReqBuilder()
                .url(getBaseUrl() + "catalog/")
                .build();

        Response response = client.newCall(request).execute();
        CatalogGroup groups = gson.fromJson(body(response), CatalogGroup.class);

        return groups;
    }

    /**
     * The reply is a bare JSON array, not a paged wrapper.
     */
    public static List<Color> GetColorList() throws Exception {
        Request request = ReqBuilder()
                .url(getBaseUrl() + "colors/")
                .build();

        Response response = client.newCall(request).execute();

        // The TypeToken keeps the element type, which erasure would otherwise lose, so Gson builds
        // Color objects rather than untyped maps.
        Type listType = new TypeToken<List<Color>>(){}.getType();
        List<Color> colors = gson.fromJson(body(response), listType);

        return colors;
    }

    /**
     * Sent as multipart form fields login and password. The email is passed in the login field.
     */
    public static AuthUser LogIn(String email, String password) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("login", email)
                .addFormDataPart("password", password)
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "auth/signin/")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        // The status is not checked through body(), so any reply that survives the retries is
        // parsed as an AuthUser, whatever its status.
        AuthUser authUser = gson.fromJson(response.body().string(), AuthUser.class);

        return authUser;
    }

    /**
     * Exchanges a token for a session through the oauth endpoint. Its reply is handled in the same
     * way as LogIn.
     */
    public static AuthUser OAuthIn(String token) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "auth/oauth/")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        AuthUser authUser = gson.fromJson(response.body().string(), AuthUser.class);

        return authUser;
    }

    /**
     * Favorites are addressed by user id in the path. Unlike the other list calls, no size filter
     * is applied.
     */
    public static List<Fon> GetFavorite(Integer userId, Integer page, String ordering) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "favorite/" + userId.toString() + "/").newBuilder();

        urlBuilder.addQueryParameter("page", page.toString());
        urlBuilder.addQueryParameter("ordering", ordering);

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * Free-text search. q and ordering go into the query string, and the size filter follows the
     * wallpaper_size preference.
     */
    public static List<Fon> GetSearchList(Integer page, String query, String ordering) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "search/").newBuilder();

        urlBuilder.addQueryParameter("page", page.toString());
        urlBuilder.addQueryParameter("q", query);
        urlBuilder.addQueryParameter("ordering", ordering);

        if (GlobalContext.GetSharedPreferences().getBoolean("wallpaper_size", true)) {
            Pair<Integer, Integer> size = GlobalContext.GetSize();

            urlBuilder.addQueryParameter("width__gte", Integer.toString(size.first));
            urlBuilder.addQueryParameter("height__gte", Integer.toString(size.second));
        }

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    public static List<Fon> GetByIdList(List<Integer> ids) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "fon/ids/").newBuilder();

        // The ids are joined with commas into one parameter, so a list of 3, 7 and 12 is sent as
        // ids=3,7,12, with the commas percent-encoded by HttpUrl.
        urlBuilder.addQueryParameter("ids", TextUtils.join(",", ids));

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * Posts a vote for one item as the fon and mark form fields.
     */
    public static void PostMark(Mark mark) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fon", Long.toString(mark.getFonId()))
                .addFormDataPart("mark", Long.toString(mark.getMark()))
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "fonvote/")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        // Closing frees the connection. The status is not read, so a final error reply ends the
        // method normally.
        response.close();
    }

    /**
     * Adds a favorite with a POST to the trigger endpoint. DeleteFavorite removes one with a
     * DELETE to the same URL, so only the HTTP method tells the two apart.
     */
    public static void AddFavorite(Favorite favorite) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fon", Long.toString(favorite.getFonId()))
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "favorite/trigger/")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        response.close();
    }

    public static void DeleteFavorite(Favorite favorite) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fon", Long.toString(favorite.getFonId()))
                .build();

        // OkHttp allows a DELETE to carry a body, and the fon id travels in it rather than in the
        // URL.
        Request request = ReqBuilder()
                .url(getBaseUrl() + "favorite/trigger/")
                .delete(formBody)
                .build();

        Response response = client.newCall(request).execute();
        response.close();
    }

    /**
     * Looks tags up by text for suggestions. The reply is a bare array parsed like the colors
     * list.
     */
    public static List<Tag> GetTagList(String query) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "tags/").newBuilder();

        urlBuilder.addQueryParameter("q", query);

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();

        Type listType = new TypeToken<List<Tag>>(){}.getType();
        List<Tag> tags = gson.fromJson(body(response), listType);

        return tags;
    }

    /**
     * The reason is sent as the decimal text of a short. Its meaning is set by the server.
     */
    public static void PostReport(Report report) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fon", Long.toString(report.getFonId()))
                .addFormDataPart("reason", Short.toString(report.getReason()))
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "report/")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        response.close();
    }

    /**
     * Takes no paging or size parameters and returns whatever page the fon/last endpoint serves.
     */
    public static List<Fon> GetLast() throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "fon/last/").newBuilder();

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * id is unboxed by Integer.toString, so a null id throws before any request is sent.
     */
    public static List<User> GetFriendsList(Integer id) throws Exception {

        Request request = ReqBuilder()
                .url(getBaseUrl() + "user/" + Integer.toString(id) + "/friends/")
                .build();

        Response response = client.newCall(request).execute();
        UserList userList = gson.fromJson(body(response), UserList.class);

        return userList.results;
    }

    /**
     * Uses the same user path as GetFriendsList without the friends suffix, and the reply is
     * parsed as a UserAbout.
     */
    public static UserAbout GetAbout(Integer id) throws Exception {

        Request request = ReqBuilder()
                .url(getBaseUrl() + "user/" + Integer.toString(id) + "/")
                .build();

        Response response = client.newCall(request).execute();
        UserAbout about = gson.fromJson(body(response), UserAbout.class);

        return about;
    }

    /**
     * Returns one page of collections. As in the fon lists, only the results field is kept.
     */
    public static List<Collection> GetCollectionList(Integer page) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "collection/").newBuilder();

        urlBuilder.addQueryParameter("page", page.toString());

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        CollectionList collectionList = gson.fromJson(body(response), CollectionList.class);

        return collectionList.results;
    }

    /**
     * Fetches one collection's own data. Its items come from GetCollectionFons, which is paged
     * separately.
     */
    public static Collection GetCollection(Integer collectionId) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "collection/" + collectionId.toString() + "/").newBuilder();

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        Collection collection = gson.fromJson(body(response), Collection.class);

        return collection;
    }

    public static List<Fon> GetCollectionFons(Integer collectionId, Integer page) throws Exception {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + "collection/" + collectionId.toString() + "/fons/").newBuilder();

        urlBuilder.addQueryParameter("page", page.toString());

        Request request = ReqBuilder()
                .url(urlBuilder.build())
                .build();

        Response response = client.newCall(request).execute();
        FonList fonlist = gson.fromJson(body(response), FonList.class);

        return fonlist.results;
    }

    /**
     * The collection id is placed in the URL and only the mark goes in the form. The vote is sent
     * as a PUT, unlike the POST used for item votes.
     */
    public static void CollectionMark(CollectionMark collectionMark) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mark", Short.toString(collectionMark.getMark()))
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "collection/" + Long.toString(collectionMark.getCollectionId()) + "/vote/")
                .put(formBody)
                .build();

        Response response = client.newCall(request).execute();
        response.close();
    }

    /**
     * The reply is parsed as one CommentTree for the item. fonId is unboxed into the path and must
     * be non-null.
     */
    public static CommentTree GetCommentList(Integer fonId) throws Exception {

        Request request = ReqBuilder()
                .url(getBaseUrl() + "comment/" + Integer.toString(fonId) + "/")
                .build();

        Response response = client.newCall(request).execute();
        CommentTree commentTree = gson.fromJson(body(response), CommentTree.class);

        return commentTree;
    }

    public static void PostComment(Comment comment) throws Exception {

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fon", Long.toString(comment.fon_id))
                .addFormDataPart("comment", comment.comment);

        // A null parent_id posts a top-level comment. A set value sends parent and posts a reply
        // to that comment.
        if (comment.parent_id != null) {
            builder.addFormDataPart("parent", Long.toString(comment.parent_id));
        }

        RequestBody body = builder.build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "comment/add/")
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        // A refused comment fails like a lost connection.
        body(response);
    }

    /**
     * Returns the number the server sends back as plain text. A body of 5 gives 5, and any
     * non-numeric body, such as an error page, throws NumberFormatException.
     */
    public static Integer PostCommentMark(CommentMark commentMark) throws Exception {

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("comment", Long.toString(commentMark.comment))
                .addFormDataPart("mark", Long.toString(commentMark.mark))
                .build();

        Request request = ReqBuilder()
                .url(getBaseUrl() + "comment/vote/")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        // The status is not checked first, so the body of whatever reply survives the retries is
        // parsed. string() also closes the reply.
        return Integer.parseInt(response.body().string());
    }

}
