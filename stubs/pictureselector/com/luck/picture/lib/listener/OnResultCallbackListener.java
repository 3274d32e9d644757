// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib.listener;

import java.util.List;

/** Receives the pick: onResult with the chosen items, onCancel when the user backed out. */
public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
