/*
 * Talks to the license client's fast-locker service to list, upload and download stored files for
 * a product and sport. Each call looks up the shared ClientSupportAPI through Commons.getInstance
 * when it runs; the instance does not keep it. saveFile compresses the bytes before sending. Both
 * transfer methods turn the numeric sport id into its name with Sport.getByIndex and ask for
 * BINARY format. The progress bar and cancel flag held by the instance are handed unchanged to
 * each upload and download, so set them by constructor or setters before a transfer that should
 * use them.
 */
package com.wellarel.commons.ui.fastlocker;

import com.wellarel.api.license.client.ClientSupportAPI;
import com.wellarel.api.license.client.request.FastLockerGetFileRequest;
import com.wellarel.api.license.client.request.FastLockerSaveFileRequest;
import com.wellarel.api.license.client.xml.FastLockerAvailableFilesResponse;
import com.wellarel.api.license.client.xml.FastLockerGetFileResponse;
import com.wellarel.api.license.client.xml.FastLockerSaveFileResponse;
import com.wellarel.api.service.DataFormat;
import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.fastlocker.FastLockerFileInfo;
import com.wellarel.commons.util.ByteArray;
import com.wellarel.commons.util.MutableBoolean;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.JProgressBar;

public class FastLockerApi implements IFastLockerApi {
    
    /**
     * Passed to saveFastLockerFile and getFastLockerFile; stays null until set when the no-arg
     * constructor is used.
     */
    protected JProgressBar progressBar;
    /**
     * Shared flag handed to both transfers alongside the progress bar; also null until set after
     * the no-arg constructor.
     */
    protected MutableBoolean cancelled;
    
    public FastLockerApi() {
    }
    
    public FastLockerApi(JProgressBar progressBar, MutableBoolean cancelled) {
        this.progressBar = progressBar;
        this.cancelled = cancelled;
    }
    
    public void setProgressBar(JProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    
    public void setCancelled(MutableBoolean cancelled) {
        this.cancelled = cancelled;
    }

    public FastLockerFileInfo save(FastLockerFileInfo fileInfo) throws IOException {
        return null;
    }

    public boolean load(FastLockerFileInfo fileInfo) throws Exception {
        return false;
    }

    /**
     * Returns the list held by the service response for the given product name and sport name; no
     * filtering happens here.
     */
    public List<FastLockerFileInfo> getAvailableFiles(String productName, String sport) throws IOException {
        ClientSupportAPI clientApi = Commons.getInstance(ClientSupportAPI.class);
        FastLockerAvailableFilesResponse result = clientApi.getAvailableFastLockerFiles(productName, sport);
        return result.getFastLockerFileInfos();
    }
    
    protected FastLockerFileInfo saveFile(FastLockerFileInfo fileInfo, byte[] data) throws IOException {
        // With no data, returns null without contacting the service.
        if (data == null)
            return null;

        // Only the compressed bytes go into the request.
        byte[] dataCompress = ByteArray.compress(data);

        ClientSupportAPI clientApi = Commons.getInstance(ClientSupportAPI.class);
        // The request carries the sport's name, not its numeric id; Sport.getByIndex maps the id
        // stored in fileInfo.
        String sportName = Sport.getByIndex(fileInfo.getSportId()).getName();
        FastLockerSaveFileRequest request = new FastLockerSaveFileRequest(
                fileInfo.getFileName(),
                fileInfo.getFileId(),
                dataCompress,
                fileInfo.getFileDescription(),
                fileInfo.getHistoryNote(),
                fileInfo.getProductName(),
                sportName,
                DataFormat.BINARY);
        // The result is the file info from the service's response, not the fileInfo passed in.
        FastLockerSaveFileResponse result = clientApi.saveFastLockerFile(request, progressBar, cancelled);
        return result.getFastLockerFileInfo();
    }
    
    protected byte[] getFile(FastLockerFileInfo fileInfo) throws IOException, DataFormatException {
        ClientSupportAPI clientApi = Commons.getInstance(ClientSupportAPI.class);
        // A download identifies the file by id, product name and sport name only; file name and
        // description are not sent.
        FastLockerGetFileRequest request = new FastLockerGetFileRequest(
                fileInfo.getFileId(),
                fileInfo.getProductName(),
                Sport.getByIndex(fileInfo.getSportId()).getName(),
                DataFormat.BINARY);
        FastLockerGetFileResponse result = clientApi.getFastLockerFile(request, progressBar, cancelled);
        return result.getData();
    }

}
