/*
 * Callback that passes the link string of a clicked item to its listener.
 */
package com.brinodex.mymandirmyseva.interfac;

public interface DownloadItemClickListener {
    void onLinkClick(String link);
}
