// Stand-in for the com.luck.picture.lib picture selector (not the original library): a small
// working replacement that hands the pick to the platform, with only the members this app calls.
package com.luck.picture.lib.engine;

/**
 * The image loader that loadImageEngine takes. The stand-in shows no picture grid of its own (the
 * platform picker does), so it calls no loading member.
 */
public interface ImageEngine {
}
