/*
 * Declares Retrofit calls for library search: search index information for a bundle history
 * revision, search suggestions and pages of search results, each scoped by query parameters. Every
 * call is marked ReauthRequiredAnnotation and FlagAnnotation and only builds a Call until it is
 * executed.
 */
package api.service;

import com.dalnotix.api.Response;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.SearchIndexInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.*;

public interface LibrarySearchApi {

  /**
   * The maxSsearch3MajorVersion argument is sent as maxMajorIndexVersion. Every argument is a
   * String, and Retrofit drops any null one from the query.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/searchindex")
  Call<Response<SearchIndexInfo>> getSearchIndex(@Query("bundleHistoryId") String bundleHistoryId,
                                                    @Query("publishRevision") String publishRevision,
                                                    @Query("maxMajorIndexVersion") String maxSsearch3MajorVersion);

  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/librarysearchsuggestions")
  Call<Response<List<LibrarySuggestionResult>>> getLibrarySearchSuggestions(@Query("query") String query,
                                                                               @Query("collectionId") String collectionId,
                                                                               @Query("highlightPreTag") String highlightPreTag,
                                                                               @Query("highlightPostTag") String highlightPostTag);

  /**
   * matchWholePhrase=false is fixed in the path. The highlight tags are passed through as given,
   * and count and pageStart are strings, unlike the int count in CoreApi.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @GET("/librarysearchresults?matchWholePhrase=false")
  Call<Response<List<LibrarySearchResult>>> getLibrarySearchResults(@Query("query") String query,
                                                                       @Query("collectionId") String collectionId,
                                                                       @Query("pageStart") String pageStart,
                                                                       @Query("documentType") String documentType,
                                                                       @Query("count") String count,
                                                                       @Query("highlightPreTag") String highlightPreTag,
                                                                       @Query("highlightPostTag") String highlightPostTag);
}
