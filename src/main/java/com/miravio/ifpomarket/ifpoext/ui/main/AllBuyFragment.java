/*
 * Shows the all-buy tab by inflating fragment_all_buy with no data or listeners attached. The view
 * is inflated without attaching it, so the fragment manager adds it to the container.
 */
package com.miravio.ifpomarket.ifpoext.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miravio.ifpomarket.R;

public class AllBuyFragment extends Fragment {
    GridView myGridView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_buy, container, false);
    }
}
