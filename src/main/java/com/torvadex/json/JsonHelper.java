package com.torvadex.json;

/**
 * The library's name for the app's HTTP JSON helpers: com.lorritix.iqschool.JsonHelper holds the
 * code.
 */
public class JsonHelper extends com.lorritix.iqschool.JsonHelper {
}
