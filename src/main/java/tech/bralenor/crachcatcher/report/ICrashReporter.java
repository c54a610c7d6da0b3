package tech.bralenor.crachcatcher.report;

/**
 * This class is used to report crash info to backend
 * You can implements it to report information by yourself
 * such as simply print crash info without upload it, or upload the crash info by you protocol
 */
public interface ICrashReporter {
    /**
     * define the report callback listener
     * You must call one of these two methods whatever report successfully or not
     */
    interface ReportCallback {
        /**
         * after report successfully, remove the crash info you saved before
         * DO NOT remove in onFailure
         */
        void onSuccess();

        /**
         * call this if report failed
         * reserve crash info if report failed then we have a chance to report next time
         *
         * @param statCode error code
         * @param msg error message
         */
        void onFailure(int statCode, String msg);
    }

    /**
     * report crash info
     * 
     * @param crashInfo the crash information
     * @param callback result callback
     * @see ReportCallback
     */
    void report(String crashInfo, ReportCallback callback);
}
