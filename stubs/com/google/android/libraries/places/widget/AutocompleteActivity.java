package com.google.android.libraries.places.widget;

/**
 * Stand-in for the Places SDK's AutocompleteActivity: only its result code for a failed search.
 */
public class AutocompleteActivity {

    public static final int RESULT_ERROR = 2;
}
