package com.wellarel.fastscout.fastshare;

import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.GetFileInfoRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.api.service.fastshare.xml.GetFileInfoResponse;
import com.wellarel.commons.Commons;

import java.io.IOException;

/** Abstract base class for FastShare processors.
 */
public abstract class AbstractFastShareProcessor implements FastShareProcessor {

    protected FastShareUI fastShareUI;

    @Override
    public void setFastShareUI(FastShareUI fastShareUI) {
        this.fastShareUI = fastShareUI;
    }

    @Override
    public FastShareUI getFastShareUI() {
        return fastShareUI;
    }
    
            
    @Override
    public abstract void doSynchronization() throws IOException;
            
    /**
     * Get information about the FastShare file with the given UUID.
     * @param fileuid The UID of the FastShare file we are interested in.
     * @return A FastShareFileEx object containing information about the file, if one was fetched.
     * Otherwise returns null.
     * @throws IOException Possibly a server error.
     */
    protected FastShareFileEx getFastShareFileInfo(String fileuid) throws IOException {
                
        FastShareFileEx fileInfo = null;
        
        GetFileInfoRequest request = new GetFileInfoRequest(fileuid,
                    Commons.getAppName(), Commons.getSport().getName()); 
        
        // The request names this application and its current sport, so the server resolves the
        // file in that context.
        GetFileInfoResponse response = Commons.getInstance(FastShareAPI.class).getFileInfo(request);
                
        // A null response yields null rather than an exception, so callers must check the result
        // for null.
        if (response!=null)
            fileInfo = response.getFileInfoEx();       
        
        return fileInfo;
    }
}
