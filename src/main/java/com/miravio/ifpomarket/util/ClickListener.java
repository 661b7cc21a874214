package com.miravio.ifpomarket.util;

/**
 * The row tap and long-press callback under the name the util package uses; it is
 * message.ClickListener, so one RecyclerTouchListener serves both.
 */
public interface ClickListener extends com.miravio.ifpomarket.message.ClickListener {
}
