/*
 * Callback that passes the clicked AttachmentModel to its listener.
 */
package com.brinodex.mymandirmyseva.interfac;

import com.brinodex.mymandirmyseva.model.AttachmentModel;

public interface OnItemClickListener {
    void onItemClick(AttachmentModel item);
}
