package io.branch.referral;

/**
 * Stand-in for Branch's BranchError.
 */
public class BranchError {

    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
