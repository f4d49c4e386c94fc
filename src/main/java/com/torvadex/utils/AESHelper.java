package com.torvadex.utils;

/**
 * The library's name for the app's AES scheme: com.lorritix.lib.AESHelper holds the code.
 */
public class AESHelper extends com.lorritix.lib.AESHelper {
}
