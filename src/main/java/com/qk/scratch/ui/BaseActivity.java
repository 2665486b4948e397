package com.qk.scratch.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the scratch module's screens; a FragmentActivity so the screens can host the module's
 * androidx fragments.
 */
public class BaseActivity extends FragmentActivity {
}
