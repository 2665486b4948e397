/*
 * Shows a clickable full-size launcher icon as a page's only content.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tordelia.pupolar.R;

public class PrePageFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.ic_launcher);
        // Being clickable, the image consumes touches so they don't reach views underneath.
        imageView.setClickable(true);
        return imageView;
    }
}
