package com.lorritix.iqschool;

/**
 * The game's name for the view animations: com.torvadex.utils.AnimUtils holds the code.
 */
public class AnimUtils extends com.torvadex.utils.AnimUtils {
}
