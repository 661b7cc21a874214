/*
 * Callback for a tap or a long press on a list row, given that row's position.
 */
package com.miravio.ifpomarket.message;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
