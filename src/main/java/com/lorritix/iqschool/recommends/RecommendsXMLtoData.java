/*
 * Holds one recommendation item and normalises values as they are set: an all-space remark, market
 * link, image URL or file-extension value becomes "", then is trimmed. setImagesurl fills two
 * fields from one value, the text as given plus a lower-cased copy cut at the last '.'. Most
 * setters dereference their argument, so a null value throws.
 */
package com.lorritix.iqschool.recommends;

public class RecommendsXMLtoData {
    private Integer id;
    private String title;
    private String subtitle;
    private String marketlink;
    private String imagesurl;
    private String imagesWithFileExtension;
    private String remark1;
    private String remark2;
    private String remark3;

    /**
     * Ignores all its arguments; every field stays null, so getId returns 0.
     */
    public RecommendsXMLtoData(int id, String address, String phone, int mphoto) {
    }

    public RecommendsXMLtoData() {
    }

    /**
     * Unboxing is guarded so an unset id reads as 0 rather than throwing.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title.trim();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMarketlink() {
        return marketlink;
    }

    public void setMarketlink(String marketlink) {
        this.marketlink = deletespace(marketlink).trim();
    }

    public String getImagesWithFileExtension() {
        return imagesWithFileExtension;
    }

    public void setImagesWithFileExtension(String imagesWithFileExtension) {
        this.imagesWithFileExtension = deletespace(imagesWithFileExtension).trim();
    }

    public String getImagesurl() {
        return imagesurl;
    }

    public void setImagesurl(String imagesurl) {
        String temp = deletespace(imagesurl);
        // The full value, extension included, is kept separately from the derived URL.
        this.imagesWithFileExtension = temp;
        // Example: "Img/Logo.PNG" gives imagesurl "img/logo". With no '.' (or an all-space value
        // turned into ""), lastIndexOf is -1 and substring throws StringIndexOutOfBoundsException.
        this.imagesurl = temp.substring(0, temp.lastIndexOf(".")).toLowerCase().trim();
    }

    public String getRemark1() {
        return remark1;
    }

    public void setRemark1(String remark1) {
        this.remark1 = deletespace(remark1).trim();
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = deletespace(remark2).trim();
    }

    public String getRemark3() {
        return remark3;
    }

    public void setRemark3(String remark3) {
        this.remark3 = deletespace(remark3).trim();
    }

    /**
     * Returns an empty string if the given string consists only of spaces.
     *
     * @param string
     * @return the string, or "" if it is all spaces
     */
    public String deletespace(String string) {

        // Builds a run of spaces as long as the input and compares, so "   " becomes "" while " a
        // " is returned unchanged.
        String space = "";
        for (int i = 0; i < string.length(); i++) {
            space += " ";
        }
        return string.equals(space) ? "" : string;
    }
}
