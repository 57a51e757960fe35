// Stand-in for the Crosswalk runtime's XWalkUIClient (Crosswalk is served by no registry here): base behaviour only.
package org.xwalk.core;

public class XWalkUIClient {
    /**
     * This enum has no constants, unlike Crosswalk's, whose console message types include levels
     * such as ERROR and WARNING.
     */
    public enum ConsoleMessageType { }

    /**
     * Only FINISHED exists here; Crosswalk's LoadStatus also has FAILED and CANCELLED, so this
     * stub cannot report a failed or cancelled load.
     */
    public enum LoadStatus { FINISHED }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                    ConsoleMessageType messageType) {
        return false;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }
}
