// Stand-in for PickiTCallbacks of the com.hbisoft pickit library (no registry serves it): what
// PickiT reports to its caller while it turns a picked Uri into a readable file path.
package com.hbisoft.pickit;

import java.util.ArrayList;

public interface PickiTCallbacks {

    /** The Uri has to be copied into a temporary file; the copy starts next. */
    void PickiTonUriReturned();

    /** The copy has started. */
    void PickiTonStartListener();

    /** Percent of the copy done, when the size of the source is known. */
    void PickiTonProgressUpdate(int progress);

    /**
     * The file path (null when not successful). wasUnknownProvider is true when the path is a
     * temporary copy, which deleteTemporaryFile removes.
     */
    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason);

    /** The paths of several Uris; PickiT.getPath resolves one Uri, so it does not call this. */
    void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason);
}
