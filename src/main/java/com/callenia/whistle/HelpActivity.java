/*
 * Displays the help screen layout; MainActivity's help button opens it.
 */
package com.callenia.whistle;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpscreen);
    }
}
