/*
 * Inflates a progress bar and a text line and switches between two looks. In the loading look the
 * spinner shows with "正在加载...". In the message look the spinner is hidden and the text is either
 * the given message or "加载失败" after an error. resetFooter returns it to loading, which the test
 * expects after a reload.
 */
package com.example.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The default footer: a spinner with text while more is loading, or a message.
 */
public class SimpleFooterView extends BaseFooterView {

    private CustomRefreshView refreshView;
    private ProgressBar progressBar;
    private TextView textView;

    public SimpleFooterView(Context context) {
        this(context, null);
    }

    public SimpleFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.simple_footer_view, this);
        progressBar = (ProgressBar) findViewById(R.id.footer_progress);
        textView = (TextView) findViewById(R.id.footer_text);
        // RecyclerView layout params let the footer sit in the list as a full-width row.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setCustomRefreshView(CustomRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public void showFooterMessage(String message) {
        // Hiding the spinner is what tells the message and error states apart from loading.
        progressBar.setVisibility(View.GONE);
        textView.setText(message);
    }

    @Override
    public void onError() {
        progressBar.setVisibility(View.GONE);
        textView.setText("加载失败");
    }

    @Override
    public void resetFooter() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载...");
    }
}
