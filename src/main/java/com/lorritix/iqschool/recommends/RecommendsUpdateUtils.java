/*
 * Downloads remote files into the app cache directory and fetches an XML feed whose item elements
 * become RecommendsXMLtoData beans. downloadAdsImages names the cache file after the URL's last
 * path segment and reuses that file when it already exists. requestEmo runs an HTTP GET and hands
 * the body to parserEmoXml. parserEmoXml starts a fresh static mEmoList and calls getEmoItem for
 * each item tag, and getEmoItem appends one bean per closed item. requestEmo returns whatever
 * mEmoList holds afterwards, which is the previous call's list, or null before any parse, when the
 * request fails before parsing starts.
 */
package com.lorritix.iqschool.recommends;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description：同步Emo项目工具类
 */

public class RecommendsUpdateUtils {
    private final static String TAG = "RecommendsUpdateUtils";
    private static final String XML_Recommends_ID = "id";
    private static final String XML_Recommends_Title = "title";
    private static final String XML_Recommends_Subtitle = "subtitle";
    private static final String XML_Recommends_marketlink = "marketurl";
    private static final String XML_Recommends_Images = "imageurl";
    private static final String XML_Recommends_Remark1 = "remark1";
    private static final String XML_Recommends_Remark2 = "remark2";
    private static final String XML_Recommends_Remark3 = "remark3";
    private static final String XML_ITEM = "item";
    /**
     * Shared by parserEmoXml, getEmoItem and requestEmo; a new list replaces it at the start of
     * each parse, so lists returned earlier keep their own contents.
     */
    private static ArrayList<RecommendsXMLtoData> mEmoList = null;

    /**
     * Download the file at strPath into the cache directory, unless it is cached already.
     *
     * @return the cached file, or null if strPath is not a network URL
     * @throws Exception
     */
    public static File downloadAdsImages(Context context, String strPath) throws Exception {
        File myTempFile = null;
        Log.i(TAG, "downloadSource: " + strPath);
        // For a non-network path myTempFile stays null, so null is returned without touching the
        // cache.
        if (!URLUtil.isNetworkUrl(strPath)) {
            Log.i(TAG, strPath + " 不是網址");
        } else {
            // default Save/Load cache path
            File outputDir = context.getCacheDir();
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            String targetPath = outputDir + "/" + getFileName(strPath);
            myTempFile = new File(targetPath);
            // An existing file counts as cached and is returned without any connection, so this
            // method never re-downloads it.
            if (myTempFile.exists()) {
                return myTempFile;
            } else {
                URL myURL = new URL(strPath);
                URLConnection conn = myURL.openConnection();
                // Only the connect step is bounded to 1000 ms.
                conn.setConnectTimeout(1000);
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is == null) {
                    throw new RuntimeException("stream is null");
                }
                try {
                    FileOutputStream fos = new FileOutputStream(myTempFile);

                    byte buf[] = new byte[128];
                    // Copies in 128-byte chunks until read reports no more bytes (-1, or 0 here).
                    do {
                        int numread = is.read(buf);
                        if (numread <= 0) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (true);
                    fos.close();

                } catch (Exception ex) {
                    // Removing the partial file keeps the next call from treating it as cached.
                    // The error is logged, not rethrown, and the returned File then names a path
                    // that may not exist.
                    DeleteFile(targetPath);
                    Log.e(TAG, "downloaderror " + ex.getMessage(), ex);
                }
                // Closed in its own try, so the stream is released whether or not the copy
                // succeeded.
                try {
                    is.close();
                } catch (Exception ex) {
                    Log.e(TAG, "error: " + ex.getMessage(), ex);
                }
            }
        }
        return myTempFile;
    }

    /**
     * 取得檔名
     *
     * @param strFileName
     * @return lower-case file name
     */
    private static String getFileName(String strFileName) {
        File myFile = new File(strFileName);
        String fileName = myFile.getName();
        // Whatever follows the last '/' is kept and lower-cased, so the name matches no matter how
        // the URL was capitalised.
        fileName = fileName.substring(fileName
                .lastIndexOf("/") + 1).toLowerCase();
        if (fileName == "") {
            fileName = "dat";
        }
        return fileName;
    }

    /**
     * 讀XML
     */
    public static ArrayList<RecommendsXMLtoData> requestEmo(Context context, String url) {
        InputStream input = null;
        XmlPullParser parser = null;
        HttpClient mHttpClient;
        HttpResponse mHttpResponse;
        HttpGet request = new HttpGet(url);
        try {
            mHttpClient = new DefaultHttpClient();
            // Any status code is accepted; the entity body is parsed as UTF-8 XML regardless.
            mHttpResponse = mHttpClient.execute(request);
            HttpEntity entity = mHttpResponse.getEntity();
            input = entity.getContent();

            if (input != null) {
                parser = Xml.newPullParser();
                if (input != null) {
                    parser.setInput(input, "UTF-8");
                    parserEmoXml(parser);
                }
            }
            mHttpClient.getConnectionManager().shutdown();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared static list itself, not a copy.
        return mEmoList;
    }

    /**
     * 取得xml資料
     *
     * @param parser
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws IOException
     */
    private static boolean parserEmoXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        int iEventID = 0;
        boolean bContinue = true;
        mEmoList = new ArrayList<RecommendsXMLtoData>();
        int depth = parser.getDepth();
        iEventID = XmlPullParser.END_DOCUMENT;
        Log.i("parserEmoXml", "XmlPullParser.END_DOCUMENT:" + iEventID);
        // Pulls events until END_DOCUMENT; each start tag named item, in any case, hands the
        // parser to getEmoItem, which consumes events through the matching end tag.
        while (bContinue) {
            String name = null;
            switch (iEventID = parser.next()) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase(XML_ITEM)) {
                        try {
                            getEmoItem(parser);
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    bContinue = false;
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 取出XML內容
     *
     * @param parser
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws IOException
     */
    private static void getEmoItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean bContinue = true;
        int iEventID = 0;
        // A fresh bean per item, so fields never leak from one item into the next.
        RecommendsXMLtoData mEmoBean = new RecommendsXMLtoData();
        while (bContinue) {
            String name = null;
            switch (iEventID = parser.next()) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    bContinue = false;
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Field tags are matched case-insensitively. nextText reads the element's text
                    // and leaves the parser on its end tag, so that end tag never reaches the
                    // END_TAG case, and unknown tags are skipped.
                    if (name.equalsIgnoreCase(XML_Recommends_ID)) {
                        try {
                            // A non-numeric id leaves the id null, which getId reports as 0.
                            mEmoBean.setId(Integer.parseInt(parser.nextText()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (name.equalsIgnoreCase(XML_Recommends_Title)) {
                        mEmoBean.setTitle(parser.nextText());
                    } else if (name.equalsIgnoreCase(XML_Recommends_Subtitle)) {
                        mEmoBean.setSubtitle(parser.nextText());
                    } else if (name.equalsIgnoreCase(XML_Recommends_marketlink)) {
                        mEmoBean.setMarketlink(parser.nextText());
                    } else if (name.equalsIgnoreCase(XML_Recommends_Images)) {
                        // setImagesurl needs a '.' in the text; without one its substring throws,
                        // which escapes both loops and ends in requestEmo's catch.
                        mEmoBean.setImagesurl(parser.nextText());
                    } else if (name.equalsIgnoreCase(XML_Recommends_Remark1)) {
                        mEmoBean.setRemark1(parser.nextText());
                    } else if (name.equalsIgnoreCase(XML_Recommends_Remark2)) {
                        mEmoBean.setRemark2(parser.nextText());
                    } else if (name.equalsIgnoreCase(XML_Recommends_Remark3)) {
                        mEmoBean.setRemark3(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // The bean is added only on the closing item tag; if the document ends first,
                    // the partial bean is dropped.
                    if (name.equalsIgnoreCase(XML_ITEM)) {
                        mEmoList.add(mEmoBean);
                        bContinue = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 刪除檔案
     *
     * @param fileName
     * @return true if the file is gone afterwards
     */
    public static boolean DeleteFile(String fileName) {
        // Returns true when the file is already absent, delete's result otherwise, and false if an
        // exception is thrown.
        try {
            File file = new File(fileName);
            if (!file.exists())
                return true;

            return file.delete();
        } catch (Exception e) {
        }
        return false;
    }
}
