package me.dm7.barcodescanner.zbar;

/**
 * Device stand-in for the zbar scanner's result: the text of the decoded code.
 */
public class Result {
    private String mContents;

    Result(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
