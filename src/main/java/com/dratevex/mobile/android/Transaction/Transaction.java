package com.dratevex.mobile.android.Transaction;

//=======================================================================
// - Transaction
// Abstract class for transactions
// A transaction commits a change and carries the error message to be
// shown when the commit fails.
//=======================================================================
public abstract class Transaction {

    /**
     * Each setter below overwrites this flag, so whichever setter ran last decides whether the
     * error counts as critical.
     */
    boolean errorCritical;

    private String errorMessage;

    public String getErrorMessage() { return this.errorMessage; }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        // A plain error message always clears the critical flag.
        errorCritical = false;
    }
    public void setCriticalErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        // A critical error message always sets the critical flag.
        errorCritical = true;
    }
    public boolean isErrorCritical() {
        return errorCritical;
    }

    //------------------------------------------------------------------------
    // + commit
    //------------------------------------------------------------------------
    public abstract void commit();

    //------------------------------------------------------------------------
    // + isReady
    //------------------------------------------------------------------------
    public abstract boolean isReady();
    
}
