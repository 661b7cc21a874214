/*
 * Holds one fixed label in LiveData, set when the ViewModel is constructed and exposed read-only
 * through getText for an observer to display.
 */
package com.miravio.ifpomarket.ifpoext.ifpo_user_dashboard.withoutlogindashboard.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is gallery fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
