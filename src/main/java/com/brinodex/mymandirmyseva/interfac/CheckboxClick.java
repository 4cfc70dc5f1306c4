/*
 * Callback that reports an int position when its check completes.
 */
package com.brinodex.mymandirmyseva.interfac;

public interface CheckboxClick {
    void checkCompleted(int position);
}
