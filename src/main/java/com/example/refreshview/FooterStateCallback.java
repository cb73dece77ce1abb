/*
 * Footer actions CustomRefreshView calls: show a message, show an error, reset.
 */
package com.example.refreshview;

public interface FooterStateCallback {

    public void showFooterMessage(String message);

    public void onError();

    public void resetFooter();
}
