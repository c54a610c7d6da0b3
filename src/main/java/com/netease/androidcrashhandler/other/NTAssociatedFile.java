/*
 * Plain holder that pairs a source file path or content with a destination file name; toString
 * prints all three fields.
 */
package com.netease.androidcrashhandler.other;

public class NTAssociatedFile {
    public String srcFilePath;
    public String srcContent;
    public String desFileName;
    @Override
    public String toString(){
        return "mSrcFilePath="+srcFilePath+", mSrcContent="+srcContent+", mDesFileName="+desFileName;
    }
}
