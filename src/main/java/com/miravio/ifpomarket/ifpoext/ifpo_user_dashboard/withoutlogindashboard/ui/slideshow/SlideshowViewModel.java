/*
 * Holds one fixed label in LiveData, set when the ViewModel is constructed and exposed read-only
 * through getText for an observer to display.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SlideshowViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
