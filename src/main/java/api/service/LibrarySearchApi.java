package api.service;

import com.dalnotix.api.Response;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.SearchIndexInfo;

import java.util.List;

import network.ApiCall;

/**
 * Search endpoints for library content and per-bundle search indexes.
 */
public interface LibrarySearchApi {

  /**
   * The parameter named maxSsearch3MajorVersion is sent as maxMajorIndexVersion. publishRevision
   * is passed as a String.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/searchindex")
  ApiCall<Response<SearchIndexInfo>> getSearchIndex(@http.Query("bundleHistoryId") String bundleHistoryId,
                                                    @http.Query("publishRevision") String publishRevision,
                                                    @http.Query("maxMajorIndexVersion") String maxSsearch3MajorVersion);

  /**
   * The highlight tags are sent as query parameters unchanged and are presumably used to mark
   * matches in the suggestions.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/librarysearchsuggestions")
  ApiCall<Response<List<LibrarySuggestionResult>>> getLibrarySearchSuggestions(@http.Query("query") String query,
                                                                               @http.Query("collectionId") String collectionId,
                                                                               @http.Query("highlightPreTag") String highlightPreTag,
                                                                               @http.Query("highlightPostTag") String highlightPostTag);

  /**
   * matchWholePhrase=false is fixed in the path. pageStart and count are Strings here, so the
   * caller formats the paging values.
   */
  @ReauthRequiredAnnotation
  @FlagAnnotation
  @http.Get("/librarysearchresults?matchWholePhrase=false")
  ApiCall<Response<List<LibrarySearchResult>>> getLibrarySearchResults(@http.Query("query") String query,
                                                                       @http.Query("collectionId") String collectionId,
                                                                       @http.Query("pageStart") String pageStart,
                                                                       @http.Query("documentType") String documentType,
                                                                       @http.Query("count") String count,
                                                                       @http.Query("highlightPreTag") String highlightPreTag,
                                                                       @http.Query("highlightPostTag") String highlightPostTag);
}
