/*
 * Declares the FastShare calls as a contract, each taking one request object and returning its
 * matching response type. All are declared to throw Exception, so implementations may narrow that
 * to IOException, as FastShareAPI does for most. The nested Action interface holds the action name
 * strings.
 */
package com.wellarel.api.service.fastshare;

import com.wellarel.api.service.fastshare.request.CheckMergeStatusRequest;
import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.ListFastShareFilesRequest;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.CheckMergeStatusResponse;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.api.service.fastshare.xml.GetLatestVersionResponse;
import com.wellarel.api.service.fastshare.xml.ListFastShareFilesResponse;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;

public interface IFastShareAPI
{
    /**
     * Fields of an interface are implicitly public static final, so these strings are compile-time
     * constants usable, for example, as switch case labels.
     */
    public interface Action
    {
        String getLatestVersion = "get-latest-version";
        String postChanges = "post-changes";
        String checkMergeStatus = "check-merge-status";
        String getFileInfo = "get-file-info";
        String listFastShareFiles = "list-fast-share-files";
    }

    GetLatestVersionResponse getLatestVersion(GetLatestVersionRequest request) throws Exception;

    /**
     * The FastShareAPI implementation compresses the request data in place before sending.
     */
    PostChangesResponse postChanges(PostChangesRequest request) throws Exception;
    
    CheckMergeStatusResponse checkMergeStatus(CheckMergeStatusRequest request) throws Exception;

    GetFileInfoResponse getFileInfo(GetFileInfoRequest request) throws Exception;

    ListFastShareFilesResponse listFastShareFiles(ListFastShareFilesRequest request) throws Exception;
}
